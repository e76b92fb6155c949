package com.bridalix.probe.client;

import static org.junit.Assert.*;

import org.junit.Test;

public class ClientTest {

	/** A label over three slices 37, 200 and 63 of a total of 300, as MonitorPanel fills it. */
	private static PercentLabel label(String unit) {
		PercentLabel label = new PercentLabel();
		label.setSampleCount(3);
		label.setSampleValues(0, new double[] {37, 200, 63});
		label.setSampleLabels(new String[] {"_11", "_12", "_13"});
		label.setTotal(300);
		label.setOtherTotal(100);
		label.setUnit(unit);
		return label;
	}

	@Test
	public void percentLabelShowsOneOrTwoPercentagesOfTheSelectedSlice() {
		PercentLabel label = label("_20");
		label.setHighlight(0, 0, true, false);
		// name, value and unit, then 37 / 300 = 12.33 percent
		String one = "_11_137_3_20_112.33_9195_20";
		assertEquals(one, label.getLabelText(0, 0, true, false, true, true));
		label.setSecondPercent(true);
		// then 37 / 100 = 37 percent of the other total
		assertEquals(one + "_137.0_9207_20_9213", label.getLabelText(0, 0, true, false, true, true));
		// a column outside the slices gives no text
		assertEquals("", label.getLabelText(0, 3, true, false, true, true));
	}

	@Test
	public void percentLabelAddsTheScaledValueForItsOneUnit() {
		PercentLabel label = label("_9189");
		label.setSampleValues(0, new double[] {3145728, 200, 63});
		// 3,145,728 is 3 times 1024 * 1024
		assertTrue(label.getLabelText(0, 0, true, false, true, true)
				.startsWith("_11_13145728_3_9189_72973.0_7305_1"));
	}

	@Test
	public void popupEnablesTheDataItemsOnlyWithRowValues() {
		ChartProbe probe = new ChartProbe(0, "_10404");
		ProbeMenuItem linked = probe.addMenuItemWithData("_10535", new int[] {0},
				new ChartProbe(1, "_10414"), new int[] {2});
		ProbeMenuItem reset = probe.addMenuItem("_11178", "_6710");
		ProbeMenuItem frame = probe.addMenuItem("_11187", "_6714");

		new PopupMenuThread(probe, null, null, null).run();
		assertFalse(linked.isEnabled());
		// the reset item follows the probe's filters (none are on), the frame item has no probe
		assertFalse(reset.isEnabled());
		assertTrue(frame.isEnabled());

		new PopupMenuThread(probe, null, null, new Object[] {"_1"}).run();
		assertTrue(linked.isEnabled());
		assertFalse(reset.isEnabled());
	}
}
