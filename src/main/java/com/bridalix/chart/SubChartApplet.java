/*
 * A ChartApplet that shows a line chart (LineChart). A page can use it directly, and ChartApplet
 * creates one as the child applet of a sub-chart of this type.
 */
package com.bridalix.chart;

public class SubChartApplet extends ChartApplet
{
	protected ChartBase createChart(String key)
	{
		return new LineChart();
	}
}
