/*
 * Tests LineChart through painted pixels located by point(), which maps a sample index and value
 * to where the chart should draw it from its plot and inner bounds. The tests cover line
 * positions, per-series and global markers, and a missing value with the filled, stepped and 3D
 * modes. They also cover click hit testing, a line sub-chart kept inside a bar chart's plot, and
 * the stacked maximum. Every picture is painted by BarChartTest.paint.
 */
package com.bridalix.chart;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LineChartTest {

	/** 2 series x 5 samples on a 0..100 axis: blue rises 10..50, red falls 50..10. */
	private static LineChart chart() {
		LineChart chart = new LineChart(2, 5, 100);
		chart.setBackground(Color.white);
		chart.setForeground(Color.black);
		// The two series get plain blue and red so that their pixels can be found by exact color.
		chart.setSeriesColors(new Color[] {Color.blue, Color.red});
		chart.setSampleValues(0, new double[] {10, 20, 30, 40, 50});
		chart.setSampleValues(1, new double[] {50, 40, 30, 20, 10});
		chart.setSize(400, 300);
		return chart;
	}

	/** Where sample i of value v lies in the plot: x spread over the inner box, y by value. */
	private static Point point(LineChart chart, int i, double v) {
		// This only fits chart()'s five samples and 0..100 axis. With box.x 50 and width 300, i =
		// 1 gives x 125. With plane.y 20 and height 200, v = 20 gives y 20 + 200 - 40 = 180.
		Rectangle plane = chart.getPlotBounds();
		Rectangle box = chart.getInnerBounds(plane);
		return new Point((int) Math.round(box.x + i * box.width / 4.0),
				(int) Math.round(plane.y + plane.height - v / 100 * plane.height));
	}

	/**
	 * The bounds are inclusive and must lie inside the image, or getRGB throws.
	 */
	private static int count(BufferedImage image, Color color, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int x = x0; x <= x1; x++)
			for (int y = y0; y <= y1; y++)
				if (image.getRGB(x, y) == color.getRGB())
					n++;
		return n;
	}

	/** Topmost row of the color in column x. */
	private static int top(BufferedImage image, Color color, int x) {
		// Returns -1 when the column holds none of the color.
		for (int y = 0; y < image.getHeight(); y++)
			if (image.getRGB(x, y) == color.getRGB())
				return y;
		return -1;
	}

	@Test
	public void linesRunThroughTheValuesInSeriesColorsWithMarkersWhereOn() {
		LineChart chart = chart();
		BufferedImage image = BarChartTest.paint(chart);
		// Samples 1 and 3; at sample 2 the lines cross.
		for (int i = 1; i < 4; i += 2) {
			// At sample 1 blue is at 20 and red at 40, and at sample 3 it is the other way round.
			// The topmost pixel in each column must lie within 1 pixel of the point.
			Point blue = point(chart, i, 10 + 10 * i);
			Point red = point(chart, i, 50 - 10 * i);
			assertEquals(blue.y, top(image, Color.blue, blue.x), 1);
			assertEquals(red.y, top(image, Color.red, red.x), 1);
		}
		// No markers yet: nothing blue just above the point of sample 1.
		Point p = point(chart, 1, 20);
		// The band from 4 to 2 pixels above the point is off the line, so color there can come
		// only from a marker.
		assertEquals(0, count(image, Color.blue, p.x - 4, p.y - 4, p.x + 4, p.y - 2));
		chart.setMarkersVisible(0, true);
		image = BarChartTest.paint(chart);
		assertTrue(count(image, Color.blue, p.x - 4, p.y - 4, p.x + 4, p.y - 2) > 0);
		Point q = point(chart, 1, 40);
		// Markers were turned on for series 0 only, so the red band at sample 1 (value 40) stays
		// empty.
		assertEquals(0, count(image, Color.red, q.x - 4, q.y - 4, q.x + 4, q.y - 2));
	}

	@Test
	public void showMarkersAndMarkerStyleApplyToEverySeries() {
		LineChart chart = chart();
		int[] plain = pixels(BarChartTest.paint(chart));
		// setShowMarkers puts markers on both series at once, unlike the per-series switch.
		chart.setShowMarkers(true);
		BufferedImage image = BarChartTest.paint(chart);
		Point p = point(chart, 1, 20);
		Point q = point(chart, 1, 40);
		assertTrue(count(image, Color.blue, p.x - 4, p.y - 4, p.x + 4, p.y - 2) > 0);
		assertTrue(count(image, Color.red, q.x - 4, q.y - 4, q.x + 4, q.y - 2) > 0);
		// Shape 3 draws squares where shape 0 drew circles; markers off gives the plain picture.
		chart.setMarkerStyle(3);
		// Marker shape 3 must change the picture, and turning markers off must restore it pixel
		// for pixel.
		assertFalse(Arrays.equals(pixels(image), pixels(BarChartTest.paint(chart))));
		chart.setShowMarkers(false);
		assertArrayEquals(plain, pixels(BarChartTest.paint(chart)));
	}

	/** chart() with no value for sample 2 of the blue series. */
	private static LineChart gapChart() {
		LineChart chart = chart();
		// NaN leaves sample 2 of the blue series without a value.
		chart.setSampleValues(0, new double[] {10, 20, Double.NaN, 40, 50});
		return chart;
	}

	private static int[] pixels(BufferedImage image) {
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	@Test
	public void stackedSteppedAnd3DModesPaintOtherPictures() {
		int[] plain = pixels(BarChartTest.paint(gapChart()));
		LineChart stacked = gapChart();
		stacked.setFilled(true);
		LineChart stepped = gapChart();
		stepped.setStepped(-1, true);
		LineChart depth = gapChart();
		depth.mode3DOn = true;
		for (LineChart chart : new LineChart[] {stacked, stepped, depth})
			assertFalse(Arrays.equals(plain, pixels(BarChartTest.paint(chart))));
		// A stepped series bridges its gap: blue runs from sample 1 on to sample 3.
		BufferedImage image = BarChartTest.paint(stepped);
		// Sample 2 lies in the gap, where the plain gap chart draws no blue in that column and the
		// stepped one does.
		Point p = point(stepped, 2, 30);
		assertTrue(top(image, Color.blue, p.x) >= 0);
		assertEquals(-1, top(BarChartTest.paint(gapChart()), Color.blue, p.x));
	}

	@Test
	public void clickNearAPointSelectsItsSample() {
		LineChart chart = chart();
		BarChartTest.paint(chart);
		List<ItemEvent> events = new ArrayList<>();
		chart.addItemListener(events::add);
		Point p = point(chart, 1, 20);
		// The click lands 2 pixels right of and above the point of series 0, sample 1.
		chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_CLICKED, 0, 0, p.x + 2, p.y - 2, 1, false));
		assertEquals(1, events.size());
		ChartSample sample = (ChartSample) events.get(0).getItem();
		assertEquals(0, sample.getSeries());
		assertEquals(1, sample.getIndex());
		assertSame(chart, events.get(0).getSource());
		assertTrue(chart.isSelected(0, 1));
		// Far from every point nothing is selected and no event is sent.
		chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_CLICKED, 0, 0, p.x + 20, p.y - 40, 1, false));
		// A click 20 pixels right and 40 above the point fires no event. It still resets
		// selectedIndex and selectedSeries to -1, so a miss clears the earlier selection without
		// telling listeners.
		assertEquals(1, events.size());
		assertEquals(-1, chart.selectedIndex);
		assertEquals(-1, chart.selectedSeries);
	}

	@Test
	public void subChartOfABarChartIsDrawnInItsPlot() {
		BarChart bars = new BarChart(3, 2, 100, 0);
		bars.setBackground(Color.white);
		bars.setSampleValues(0, new double[] {20, 80, 50});
		bars.setSampleValues(1, new double[] {60, 10, 40});
		bars.setSize(400, 300);
		LineChart line = new LineChart(1, 3, 100);
		line.setSeriesColors(new Color[] {Color.magenta});
		line.setSampleValues(0, new double[] {30, 60, 90});
		// The magenta line is added as a sub-chart and painted by the bar chart.
		bars.addSubChart(line);
		BufferedImage image = BarChartTest.paint(bars);
		Rectangle plot = bars.getPlotBounds();
		int all = count(image, Color.magenta, 0, 0, 399, 299);
		assertTrue(all > 0);
		// Every magenta pixel of the image must lie inside the plot, clamped to the image's last
		// column and row.
		assertEquals(all, count(image, Color.magenta, plot.x, plot.y, Math.min(399, plot.x + plot.width),
				Math.min(299, plot.y + plot.height)));
	}

	@Test
	public void stackedMaximumAddsThePositiveValuesOfEachSample() {
		// Here 3 series of 2 samples. Sample 0 holds 3, -2 and 5, and sample 1 holds 1 in each
		// series.
		LineChart chart = new LineChart(3, 2, 100);
		chart.setSampleValues(0, new double[] {3, 1});
		chart.setSampleValues(1, new double[] {-2, 1});
		chart.setSampleValues(2, new double[] {5, 1});
		// Unfilled, the maximum is the largest single value, 5.
		assertEquals(5, chart.getSeriesMax(-2), 0);
		assertEquals(5, chart.maxStackedTotal(0), 0);
		chart.setFilled(true);
		// Filled, positive values add up per sample. Sample 0 gives 3 + 5 = 8, leaving out the -2,
		// and sample 1 gives 3, so the maximum is 8.
		assertEquals(8, chart.getSeriesMax(-2), 0);
		assertEquals(8, chart.maxStackedTotal(0), 0);
	}
}
