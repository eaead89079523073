package com.galnotor.flashalerts;

/**
 * Plain holder pairing a text with an int; the fields are package-visible and mutable.
 */
class StringIntPair {
	String s;
	int i;
	public StringIntPair(String text , int c) {
		s = text;
		i = c;
	}
}
