/*
 * One value slot of a chart: the value of a series at a sample index, and whether the user has
 * selected it. ChartBase keeps one per series and sample and hands them to its item listeners; an
 * index of -1 stands for a whole series (a click on its legend entry).
 */
package com.bridalix.chart;

public class ChartSample {

	/** The value, or null (or NaN) when the slot holds none. */
	public Double value;
	/** Set and cleared by ChartBase when the sample is clicked. */
	boolean selected;
	private int index;
	private int series;

	/**
	 * Create a sample for the given sample index.
	 * @param index The sample index, or -1 for a whole series.
	 */
	public ChartSample(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public int getSeries() {
		return series;
	}

	public void setSeries(int series) {
		this.series = series;
	}

	public boolean isSelected() {
		return selected;
	}

	/** Returns the value, or NaN when there is none. */
	public double getFloatValue() {
		return (value == null) ? Double.NaN : value.doubleValue();
	}

	public boolean hasValue() {
		return value != null && !value.isNaN();
	}

	/** Leaves the sample without a value. */
	public void clearValue() {
		value = null;
	}
}
