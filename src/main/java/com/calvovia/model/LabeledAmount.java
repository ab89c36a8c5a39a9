/*
 * Pairs a label with a double amount; the two constructors set the same fields with the argument
 * order swapped. Sorting compares labels alone with String.compareTo, so amounts never change the
 * order and equal labels compare as 0.
 */
package com.calvovia.model;

public class LabeledAmount implements Comparable {
	private String label;
	private double amount;

	public LabeledAmount(String label, double amount) {
		this.label = label;
		this.amount = amount;
	}
	
	public LabeledAmount(double amount, String label) {
		this.amount = amount;
		this.label = label;
	}
	
	@Override
	public String toString() {
		return label;
	}

	public String getLabel() {
		return label;
	}
	
	public String getName() {
		return label;
	}
	
	public double getAmount() {
		return amount;
	}

	public double getValue() {
		return amount;
	}

	@Override
	public int compareTo(Object o) {
		LabeledAmount al = (LabeledAmount) o;
		return this.label.compareTo(al.getName());
	}

}
