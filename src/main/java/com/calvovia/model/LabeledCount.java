/*
 * Has the same shape as LabeledAmount, but holds an int count in public fields. compareTo orders
 * by name only; a null name, or an argument that is not a LabeledCount, makes it throw.
 */
package com.calvovia.model;

public class LabeledCount implements Comparable {
	public String name;
	public int count;

	public LabeledCount(String name, int count) {
		this.name = name;
		this.count = count;
	}
	
	public LabeledCount(int count, String name) {
		this.count = count;
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}

	public String getName() {
		return name;
	}
	
	public String getLabel() {
		return name;
	}
	
	public int getCount() {
		return count;
	}

	public int getTotal() {
		return count;
	}

	@Override
	public int compareTo(Object o) {
		LabeledCount al = (LabeledCount) o;
		return this.name.compareTo(al.name);
	}

}
