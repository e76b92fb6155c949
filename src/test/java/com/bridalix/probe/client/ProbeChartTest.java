package com.bridalix.probe.client;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

import strings.StringTable;

public class ProbeChartTest {

	/** 3 samples, the last 3,145,728, in unit mode 100 over 5-minute intervals. */
	private static ProbeChart chart() {
		ProbeChart chart = new ProbeChart();
		chart.setSampleCount(3);
		chart.setSampleValues(0, new double[] {1000, 2000, 3145728});
		chart.setUnitLabel("_9189");
		chart.setUnitMode(100);
		chart.setIntervalMinutes(5);
		chart.setTimestamps(new long[] {60000, 360000, 660000});
		chart.setSize(300, 200);
		return chart;
	}

	@Test
	public void labelTextHoldsTimeRangeAndRate() {
		ProbeChart chart = chart();
		String label = chart.getLabelText(0, 2, false, 5);
		// The time format's pattern is a placeholder entry, so each time shows as that entry.
		assertTrue(label.startsWith(StringTable.get(7282) + StringTable.get(7293) + StringTable.get(7282)
				+ StringTable.get(1) + "3145728" + StringTable.get(3) + "_9189"));
		assertTrue(label.contains(StringTable.get(7297) + "3.0" + StringTable.get(7305)));
		assertTrue(label.endsWith(StringTable.get(1) + "84" + StringTable.get(7315)));
		// Sample 0 has no predecessor: only its own time.
		assertTrue(chart.getLabelText(0, 0, false, 5).startsWith(StringTable.get(7282) + StringTable.get(1) + "1000"));
		assertEquals("", chart.getLabelText(0, 3, false, 5));
	}

	@Test
	public void timestampsSetTheRateOfAxis1AndItsDecimals() {
		ProbeChart chart = chart();
		// The axis maximum of 100 over 300 s gives 100 * 8 / 300 / 1000, below 0.1: 3 decimals.
		assertEquals(100 * 8.0 / 300 / 1000, chart.getUpperRange(1), 1e-12);
		assertEquals(3, chart.getAxisPrecision(1));
		chart.setUpperRange(0, 100000);
		chart.setTimestamps(new long[] {60000, 360000, 660000});
		assertEquals(1, chart.getAxisPrecision(1));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownUnitModeIsRejected() {
		new ProbeChart().setUnitMode(7);
	}

	@Test
	public void withoutChartOnlyTheNoticeIsPainted() {
		ProbeChart chart = chart();
		chart.setSeriesColors(new Color[] {Color.blue});
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 300, 200);
		chart.paint(g);
		int cleared = image.getRGB(0, 0);
		int notice = 0;
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 200; y++) {
				int rgb = image.getRGB(x, y);
				assertTrue(rgb == cleared || rgb == Color.darkGray.getRGB());
				if (rgb == Color.darkGray.getRGB())
					notice++;
			}
		assertTrue(notice > 0);
		// With the chart shown the series is drawn.
		chart.setShowChart(true);
		chart.setUpperRange(0, 4000000);
		chart.paint(g);
		boolean blue = false;
		for (int x = 0; x < 300 && !blue; x++)
			for (int y = 0; y < 200 && !blue; y++)
				blue = image.getRGB(x, y) == Color.blue.getRGB();
		assertTrue(blue);
	}

	@Test
	public void hoverHighlightsTheSampleUnderThePoint() {
		ProbeChart chart = chart();
		chart.setShowChart(true);
		chart.setValueLabelsOn(true);
		chart.setValueLabelStyle(3);
		chart.setUpperRange(0, 4000000);
		Rectangle plot = chart.getPlotBounds();
		// 3 samples share 2 gaps: the last sample owns the column around the right edge, and its
		// highlight is drawn as a tooltip.
		chart.findSampleAt(new Point(plot.x + plot.width - 5, plot.y + 10));
		assertTrue(tooltip(chart));
		// Above the plot no sample is under the point: the highlight goes.
		chart.findSampleAt(new Point(plot.x + plot.width - 5, plot.y - 5));
		assertFalse(tooltip(chart));
	}

	private static boolean tooltip(ProbeChart chart) {
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		chart.paint(g);
		g.dispose();
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 200; y++)
				if (image.getRGB(x, y) == new Color(255, 255, 231).getRGB())
					return true;
		return false;
	}
}
