/*
 * Remembers when chart data last changed. A chart notes the time before it paints and keeps its
 * redraw flag when the data changed after that, so data set while painting is not lost.
 */
package com.bridalix.chart;

public class ChangeTracker {

	private static long lastChange;

	/** Notes that chart data changed now. */
	static void markChanged() {
		lastChange = System.currentTimeMillis();
	}

	/**
	 * Returns true when data changed at or after the given time.
	 * @param time A time from System.currentTimeMillis().
	 */
	public static boolean hasChangedSince(long time) {
		return lastChange >= time;
	}
}
