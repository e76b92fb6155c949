/*
 * Tests PieChart with one series of three values. Slice sizes are checked by counting pixels of
 * each sample color, and clicks inside a slice, outside the pie and on legend entries are checked
 * through selection and ItemEvents. The tests also cover label text under a decimal count, a
 * per-slice label color, and painting of empty charts.
 */
package com.bridalix.chart;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PieChartTest {

	/** One series of 3 values, 1, 2 and 3, in a 200 x 200 chart. */
	private static PieChart chart() {
		PieChart chart = new PieChart(3);
		chart.setBackground(Color.white);
		chart.setForeground(Color.black);
		chart.setSampleValues(0, new double[] {1, 2, 3});
		chart.setSize(200, 200);
		return chart;
	}

	private static int count(BufferedImage image, Color color) {
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) == color.getRGB())
					n++;
		return n;
	}

	@Test
	public void slicesFollowValues() {
		PieChart chart = chart();
		BufferedImage image = BarChartTest.paint(chart);
		int[] area = new int[3];
		for (int i = 0; i < 3; i++)
			area[i] = count(image, chart.getSampleColor(i));
		int total = area[0] + area[1] + area[2];
		// Slice areas follow the values' shares of the total 6 within 2 percent.
		assertEquals(1 / 6.0, (double) area[0] / total, 0.02);
		assertEquals(2 / 6.0, (double) area[1] / total, 0.02);
		assertEquals(3 / 6.0, (double) area[2] / total, 0.02);
		// Slices run clockwise from the top: the last one fills the left half.
		assertEquals(chart.getSampleColor(2).getRGB(), image.getRGB(50, 100));
		// (130, 70) is 30 pixels right of and above the centre (100, 100), 45 degrees clockwise
		// from the top. That lies inside the first slice, which spans 60 degrees (1/6 of 360).
		assertEquals(chart.getSampleColor(0).getRGB(), image.getRGB(130, 70));
	}

	@Test
	public void clickInSliceSelectsIt() {
		PieChart chart = chart();
		BarChartTest.paint(chart);
		List<ItemEvent> events = new ArrayList<>();
		chart.addItemListener(events::add);
		// (50, 100) lies left of the centre in the slice of sample 2, which fills the left half.
		chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_CLICKED, 0, 0, 50, 100, 1, false));
		ChartSample sample = (ChartSample) events.get(0).getItem();
		assertEquals(0, sample.getSeries());
		assertEquals(2, sample.getIndex());
		assertTrue(chart.isSelected(0, 2));
		// Outside the pie nothing is hit.
		chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false));
		// (2, 2) lies outside the circle, so no second event is fired.
		assertEquals(1, events.size());
	}

	@Test
	public void singleSeriesLegendListsTheSlices() {
		PieChart chart = chart();
		chart.setLegendOn(true);
		BarChartTest.paint(chart);
		// With one series the legend holds one entry per slice.
		assertEquals(3, chart.legendBounds.length);
		java.awt.Rectangle entry = chart.legendBounds[2];
		chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_CLICKED, 0, 0,
				entry.x + 2, entry.y + 2, 1, false));
		// A click on legend entry 2 selects sample 2 of the single series.
		assertTrue(chart.isSelected(0, 2));
	}

	@Test
	public void valueLabelsUseThePrecision() {
		PieChart chart = chart();
		// Value of category 1, then value and percentage joined by entry 6062.
		assertEquals("2", chart.getLabelText(0, 1, false, false, true, false));
		chart.setDecimalCount(2);
		assertEquals("2.00", chart.getLabelText(0, 1, false, false, true, false));
		// The last flag adds the percentage. 2 of 6 is written as 33 with no decimals, between
		// entries 6062 and 6138.
		assertEquals("2.00_606233_6138", chart.getLabelText(0, 1, false, false, true, true));
	}

	@Test
	public void sliceLabelTakesTheColorSetForItsCategory() {
		PieChart chart = chart();
		chart.setShowPercent(true);
		chart.setPercentLabelStyle(0);
		Color label = new Color(1, 2, 3);
		chart.setSliceColor(2, label);
		// The color set for category 2 must show up among the painted pixels.
		assertTrue(count(BarChartTest.paint(chart), label) > 0);
	}

	@Test
	public void emptyChartPaints() {
		// A default chart, and one built with (2, 3) and its legend on, must paint without
		// throwing.
		PieChart chart = new PieChart();
		chart.setSize(200, 200);
		BarChartTest.paint(chart);
		PieChart pies = new PieChart(2, 3);
		pies.setSize(200, 200);
		pies.setLegendOn(true);
		BarChartTest.paint(pies);
	}
}
