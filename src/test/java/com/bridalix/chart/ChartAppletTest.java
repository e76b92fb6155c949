package com.bridalix.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.awt.Color;

import org.junit.Test;

import strings.StringTable;

public class ChartAppletTest {

    /** Each child applet builds its chart, then BorderLayout rejects the hidden constraint 2439. */
    @Test
    public void childAppletsStopAtHiddenConstraint() {
        assertThrows(IllegalArgumentException.class, SubChartApplet::new);
        assertThrows(IllegalArgumentException.class, NestedChartApplet::new);
        assertThrows(IllegalArgumentException.class, EmbeddedChartApplet::new);
    }

    @Test
    public void parseColorComponents() {
        // A value holding the list delimiter (590) is split on the characters of entry 3039;
        // the first three tokens are the components, the delimiter's own token comes after them.
        String sep = StringTable.get(3039);
        assertEquals(new Color(44, 66, 77), ChartApplet.parseColor("44" + sep + "66" + sep + "77" + StringTable.get(590)));
        // A component that is not a number: null.
        assertNull(ChartApplet.parseColor("44" + sep + "x" + sep + "77" + StringTable.get(590)));
    }

    @Test
    public void parseColorHexAndNames() {
        // Characters 1 to 6 after the hex prefix (3541) are read, which with the placeholder
        // prefix take in its own digits: "_3541" + "80" gives 0x35, 0x41, 0x80.
        assertEquals(new Color(0x35, 0x41, 0x80), ChartApplet.parseColor(StringTable.get(3541) + "80"));
        assertNull(ChartApplet.parseColor(StringTable.get(3541)));
        assertEquals(Color.black, ChartApplet.parseColor(StringTable.get(3742)));
        assertNull(ChartApplet.parseColor("zzz"));
        assertNull(ChartApplet.parseColor(""));
    }

    @Test
    public void parseDoublesKeepsNonNumbersAsNull() {
        String sep = StringTable.get(590);
        assertArrayEquals(new Double[] {1.0, null, 2.5, null},
                ChartApplet.parseDoubles("1" + sep + "x" + sep + "2.5" + sep));
        assertNull(ChartApplet.parseDoubles(null));
    }
}
