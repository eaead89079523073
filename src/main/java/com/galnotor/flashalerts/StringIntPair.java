/*
 * Holds a text with an integer count as a plain mutable pair.
 */
package com.galnotor.flashalerts;

class StringIntPair {
	String text;
	int count;
	public StringIntPair(String text, int count) {
		this.text = text;
		this.count = count;
	}
}
