/*
 * Tests BarChart through the pictures it paints and the events it fires. bars() finds each bar as
 * a run of image columns in one series color, so positions and heights can be compared with the
 * sample values. Clicks are dispatched as MOUSE_CLICKED events and checked through ItemEvents and
 * isSelected. Scale fields are read after a paint.
 */
package com.bridalix.chart;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BarChartTest {

	/** 2 series x 3 samples with category labels, colored per series, on a 0..100 axis. */
	private static BarChart chart() {
		BarChart chart = new BarChart(3, 2, 100, 0);
		chart.setBackground(Color.white);
		chart.setForeground(Color.black);
		// With multi-color on each series has one color, which getSampleColor(series) returns and
		// bars() searches for.
		chart.setMultiColorOn(true);
		chart.setLabels(new String[] {"a", "b", "c"});
		chart.setSampleValues(0, new double[] {20, 80, 50});
		chart.setSampleValues(1, new double[] {60, 10, 40});
		chart.setSize(300, 200);
		return chart;
	}

	/** Paints the chart into an image of the chart's size (LineChartTest and PieChartTest use it too). */
	static BufferedImage paint(ChartBase chart) {
		// The chart must be sized first, because BufferedImage throws on a width or height of 0.
		BufferedImage image = new BufferedImage(chart.getWidth(), chart.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		chart.paint(g);
		g.dispose();
		return image;
	}

	/** Heights of the runs of columns holding the color, one per bar, left to right. */
	private static List<int[]> bars(BufferedImage image, Color color) {
		// Each bar is recorded as {left x, top y, matching pixels in its first column}. Columns 10
		// to 19 colored in rows 50 to 149 give {10, 50, 100}. Touching bars of one color merge
		// into one run, and the color anywhere else in that first column adds to the count.
		List<int[]> bars = new ArrayList<>();
		int[] run = null;
		for (int x = 0; x < image.getWidth(); x++) {
			int count = 0, top = -1;
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) == color.getRGB()) {
					count++;
					if (top < 0)
						top = y;
				}
			if (count > 0 && run == null) {
				run = new int[] {x, top, count};
				bars.add(run);
			}
			else if (count == 0)
				run = null;
		}
		return bars;
	}

	private static void click(ChartBase chart, int x, int y) {
		// A single click with no button set, delivered synchronously to the chart's listeners.
		chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, x, y, 1, false));
	}

	private static List<ItemEvent> listen(ChartBase chart) {
		List<ItemEvent> events = new ArrayList<>();
		// Collects every ItemEvent the chart fires, in order.
		chart.addItemListener(events::add);
		return events;
	}

	@Test
	public void barsTakeSeriesColorsAndHeightsFollowValues() {
		BarChart chart = chart();
		BufferedImage image = paint(chart);
		// Heights should follow values: 80 / 20 gives 4 and 60 / 10 gives 6, with tolerances for
		// pixel rounding.
		List<int[]> first = bars(image, chart.getSampleColor(0));
		List<int[]> second = bars(image, chart.getSampleColor(1));
		assertEquals(3, first.size());
		assertEquals(3, second.size());
		// Values 20, 80, 50 and 60, 10, 40 on the same axis.
		assertEquals(4.0, (double) first.get(1)[2] / first.get(0)[2], 0.25);
		assertEquals(6.0, (double) second.get(0)[2] / second.get(1)[2], 0.6);
		// Within category a, series 0 is drawn to the left of series 1.
		assertTrue(first.get(0)[0] < second.get(0)[0]);
	}

	@Test
	public void stackedHorizontalAnd3DModesPaintOtherPictures() {
		// Plot mode 1, orientation 0 and mode3DOn each change the picture painted with the default
		// settings.
		int[] plain = pixels(paint(chart()));
		BarChart stacked = chart();
		stacked.setPlotMode(1);
		BarChart horizontal = chart();
		horizontal.setOrientation(0);
		BarChart depth = chart();
		depth.mode3DOn = true;
		for (BarChart chart : new BarChart[] {stacked, horizontal, depth})
			assertFalse(Arrays.equals(plain, pixels(paint(chart))));
		// Stacked: the second series sits on top of the first in one column per sample.
		assertEquals(bars(paint(stacked), stacked.getSampleColor(0)).get(0)[0],
				bars(paint(stacked), stacked.getSampleColor(1)).get(0)[0]);
	}

	@Test
	public void titleIsDrawnWhileOn() {
		BarChart chart = chart();
		int[] plain = pixels(paint(chart));
		// A title changes the picture, and turning the title off gives back exactly the first
		// picture, so it takes no room while off.
		chart.setTitle("_1");
		assertFalse(Arrays.equals(plain, pixels(paint(chart))));
		chart.setTitleOn(false);
		assertArrayEquals(plain, pixels(paint(chart)));
	}

	private static int[] pixels(BufferedImage image) {
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	@Test
	public void clickOnBarTogglesItsSelection() {
		BarChart chart = chart();
		List<ItemEvent> events = listen(chart);
		int[] bar = bars(paint(chart), chart.getSampleColor(1)).get(0);
		// Clicks 2 pixels inside the left edge of series 1's first bar, halfway down.
		click(chart, bar[0] + 2, bar[1] + bar[2] / 2);
		assertEquals(1, events.size());
		ChartSample sample = (ChartSample) events.get(0).getItem();
		assertEquals(1, sample.getSeries());
		assertEquals(0, sample.getIndex());
		assertSame(chart, events.get(0).getSource());
		// Only the clicked sample is selected. A second click on it clears the selection and fires
		// a second event.
		assertTrue(chart.isSelected(1, 0));
		assertFalse(chart.isSelected(0, 0));
		click(chart, bar[0] + 2, bar[1] + bar[2] / 2);
		assertFalse(chart.isSelected(1, 0));
		assertEquals(2, events.size());
		// A click on the background selects nothing.
		click(chart, 299, 0);
		// A click in the corner at (299, 0) fires no event.
		assertEquals(2, events.size());
	}

	@Test
	public void legendEntrySelectsWholeSeries() {
		BarChart chart = chart();
		chart.setLegendOn(true);
		BufferedImage image = paint(chart);
		// legendBounds is filled by the paint above. Each entry's left edge shows its series
		// color, where the click lands.
		Rectangle entry = chart.legendBounds[1];
		assertEquals(chart.getSampleColor(1).getRGB(), image.getRGB(entry.x + 2, entry.y + entry.height / 2));
		List<ItemEvent> events = listen(chart);
		click(chart, entry.x + 2, entry.y + entry.height / 2);
		ChartSample sample = (ChartSample) events.get(0).getItem();
		// A legend hit reports index -1, which stands for the whole series.
		assertEquals(-1, sample.getIndex());
		assertEquals(1, sample.getSeries());
		assertTrue(chart.isSelected(1, -1));
		// The bars leave room for the legend.
		int[] last = bars(image, chart.getSampleColor(1)).get(2);
		// The last bar of series 1 ends to the left of the legend entry.
		assertTrue(last[0] < entry.x);
	}

	@Test
	public void emptyChartPaints() {
		// Neither a default chart nor one with zero samples and series may throw while painting.
		// The second paints into a 1 x 1 image although its own size is 0.
		BarChart chart = new BarChart();
		chart.setSize(300, 200);
		paint(chart);
		new BarChart(0, 0, 100, 0).paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
	}

	@Test
	public void autoScaleReachesLargestValueOrStackTotal() {
		BarChart chart = chart();
		paint(chart);
		// Without auto-scale the axis keeps the maximum of 100 given to the constructor.
		assertEquals(100.0, chart.scaleMax[0], 0);
		chart.setAxisAutoScale(0, true);
		paint(chart);
		// Auto-scale takes the largest single value, 80, with the minimum at 0.
		assertEquals(80.0, chart.scaleMax[0], 0);
		assertEquals(0.0, chart.scaleMin[0], 0);
		chart.setPlotMode(1);
		paint(chart);
		// Sample totals 80, 90 and 90.
		assertEquals(90.0, chart.scaleMax[0], 0);
		// The tallest stack now reaches the top of the plot.
		int[] top = bars(paint(chart), chart.getSampleColor(1)).get(1);
		// Series 1's bar at sample b tops the stack 80 + 10 = 90, the scale maximum, so it should
		// touch the top of the plot within 2 pixels.
		assertTrue(top[1] <= chart.getPlotBounds().y + 2);
	}
}
