/*
 * Serializable record of a named contact group with its numbers, ids and label. Its fields hold
 * only String and Vector values, matching the readers' class filter, which otherwise admits just
 * this class and Object[].
 */
package com.galnotor.flashalerts;

import java.io.Serializable;
import java.util.Vector;

public class ContactGroup implements Serializable {
	private String name = null;
	private Vector<String> numbers = null;
	private Vector<String> ids = null;
	private String label = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumbers(Vector<String> numbers) {
		this.numbers = numbers;
	}

	public Vector<String> getNumbers() {
		return numbers;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setIds(Vector<String> ids) {
		this.ids = ids;
	}
	public Vector<String> getIds() {
		return ids;
	}

	public String getLabel() {
		return label;
	}
}
