/*
 * A ChartApplet that shows a pie chart (PieChart). A page can use it directly, and ChartApplet
 * creates one as the child applet of a sub-chart of this type.
 */
package com.bridalix.chart;

public class EmbeddedChartApplet extends ChartApplet
{
	protected ChartBase createChart(String key)
	{
		return new PieChart();
	}
}
