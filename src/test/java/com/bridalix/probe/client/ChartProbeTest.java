package com.bridalix.probe.client;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import strings.StringTable;

/**
 * ChartProbe as the client builds it, on the table in src/test/resources/probe-grid.txt: columns
 * host (type 2), bytes (100, the selected column) and hits (1), value columns {0, 1}, four rows.
 */
public class ChartProbeTest {

    private ChartProbe probe;
    private final List<Integer> ids = new ArrayList<Integer>();
    private final Map<String, String> parameters = new HashMap<String, String>();

    private ChartProbe load(String resource) throws Exception {
        probe = new ChartProbe(0, "_10404");
        Applet applet = new Applet();
        final URL base = new File("src/test/resources/").toURI().toURL();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            public String getParameter(String name) { return parameters.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        probe.setApplet(applet);
        probe.setResourceName(resource);
        probe.addClickListener(task -> ids.add(task.getId()));
        probe.init();
        probe.start();
        flush();
        return probe;
    }

    /** Tasks are delivered on the event thread, and a task may queue another. */
    private static void flush() throws Exception {
        for (int i = 0; i < 3; i++)
            EventQueue.invokeAndWait(() -> { });
    }

    /** A point inside the cell of column col at display position pos. */
    private static int[] cell(ChartProbe p, int col, int pos) {
        int[] hit = new int[3];
        int x = 0;
        int y = 0;
        for (p.findCellAt(x, y, hit); hit[2] != pos; p.findCellAt(x, ++y, hit))
            assertTrue(y < p.getHeight());
        for (; hit[0] != col; p.findCellAt(++x, y, hit))
            assertTrue(x < p.getWidth());
        return new int[] {x + 1, y + 1};
    }

    /** The data rows on display, in order. */
    private int[] shown() {
        int[] rows = new int[probe.getFilteredRowCount()];
        for (int i = 0; i < rows.length; i++)
            rows[i] = probe.rowIndexAt(i);
        return rows;
    }

    private void press(int button, int[] at) throws Exception {
        probe.dispatchEvent(new MouseEvent(probe, MouseEvent.MOUSE_PRESSED, 0, 0, at[0], at[1], 1, false, button));
        flush();
    }

    @After
    public void tearDown() {
        if (probe != null)
            probe.destroy();
        for (Frame f : Frame.getFrames())
            f.dispose();
    }

    @Test
    public void loadsResourceAndSelectsFirstRowOnce() throws Exception {
        load("probe-grid.txt");
        assertEquals(4, probe.getFilteredRowCount());
        assertEquals(3, probe.getLastRowIndex());
        assertTrue(ids.contains(4));
        assertEquals(0, probe.getPointIndex());
        assertEquals(1, probe.getSelectedIndex());
        assertEquals(187, probe.getTotal(), 0);
        assertEquals(100, probe.getMaxValue(), 0);
        assertEquals(12, probe.numberAt(3, 1), 0);
        assertArrayEquals(new double[] {3, 4}, probe.getValuesAt(3), 0);

        // A later load keeps the selection: the first row is selected only once.
        probe.setRowSelected(0, false);
        probe.setRowSelected(2, true);
        probe.reload(false);
        flush();
        assertEquals(2, probe.getPointIndex());
        assertFalse(probe.isRefreshNeeded());
    }

    @Test
    public void filtersLeaveMatchingRows() throws Exception {
        load("probe-grid.txt");
        probe.reset();
        assertEquals(0, probe.getFilteredRowCount());
        assertTrue(probe.isRefreshNeeded());
        probe.setFilter(0, "a" + StringTable.get(5698));
        probe.setFilterEnabled(0, true);
        probe.reload(false);
        assertArrayEquals(new int[] {0, 2}, shown());
        assertTrue(probe.isFilterEnabled(-1));
        assertEquals(125, probe.getColumnTotal(1), 0);
        assertEquals(187, probe.getTotal(), 0);

        probe.setFilterEnabled(-1, false);
        assertArrayEquals(new int[] {0, 1, 2, 3}, shown());
        assertFalse(probe.isFilterEnabled(-1));
    }

    @Test
    public void clicksSelectColumnAndOpenPopup() throws Exception {
        load("probe-grid.txt");
        ProbeMenuItem resetItem = probe.addMenuItem("_11178", StringTable.get(6710));
        ProbeMenuItem dataItem = probe.addMenuItemWithData("_10535", new int[] {0}, probe, new int[] {0});
        probe.setInteractive(true);
        Frame frame = new Frame();
        frame.add(probe);
        frame.setSize(400, 300);
        frame.setVisible(true);
        while (!probe.isShowing())
            Thread.sleep(20);

        // Left click on a cell of the type-1 column: row 1 selected, the column becomes the
        // selected one and is shaded instead of the old one.
        press(MouseEvent.BUTTON1, cell(probe, 2, 1));
        assertEquals(1, probe.getPointIndex());
        assertEquals(2, probe.getSelectedIndex());
        BufferedImage image = new BufferedImage(probe.getWidth(), probe.getHeight(), BufferedImage.TYPE_INT_RGB);
        probe.paint(image.getGraphics());
        int[] shaded = cell(probe, 2, 0);
        int[] plain = cell(probe, 1, 0);
        assertEquals(new Color(225, 225, 225).getRGB(), image.getRGB(shaded[0], shaded[1]));
        assertEquals(Color.white.getRGB(), image.getRGB(plain[0], plain[1]));

        // Right click: the row is selected, task 3 opens the popup with the items PopupMenuThread
        // enables (no filter is on, so the reset item stays off).
        ids.clear();
        press(MouseEvent.BUTTON3, cell(probe, 0, 2));
        assertEquals(2, probe.getPointIndex());
        assertTrue(ids.contains(3));
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof PopupMenuThread)
                t.join();
        assertSame(probe, ChartProbe.getPopupMenu(probe).getParent());
        assertFalse(resetItem.isEnabled());
        assertTrue(dataItem.isEnabled());
    }

    @Test
    public void hoverAndWheel() throws Exception {
        load("probe-grid.txt");
        probe.setInteractive(true);
        probe.setSize(300, 400);
        int rowHeight = cell(probe, 0, 0)[1] - 1;
        List<ProbeEvent> events = new ArrayList<ProbeEvent>();
        probe.addListener(events::add);
        int[] at = cell(probe, 1, 2);
        probe.dispatchEvent(new MouseEvent(probe, MouseEvent.MOUSE_MOVED, 0, 0, at[0], at[1], 0, false));
        assertEquals(1, events.size());
        assertEquals(1, events.get(0).getKind());
        assertEquals(2, events.get(0).getColIndex());

        // With room for two rows the wheel scrolls one row down, and the page follows.
        probe.setSize(300, 3 * rowHeight);
        ids.clear();
        probe.dispatchEvent(new MouseWheelEvent(probe, MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
        flush();
        assertEquals(1, probe.getTopRow());
        assertEquals(2, probe.getVisibleRowCount());
        assertEquals(75, probe.getSumOfSelected(), 0);
        assertTrue(ids.contains(5));
    }

    /**
     * A fraction in the selected column stays in the total (100 + 50 + 25 + 12.5), and extra
     * values keep their decimal point and sign.
     */
    @Test
    public void fractionsAndSignsAreKept() throws Exception {
        load("probe-grid.txt");
        probe.insertRow(3, "c", new Object[] {"c", "12.5:2.5:-4", "4"});
        assertEquals(187.5, probe.getTotal(), 0);
        assertArrayEquals(new double[] {2.5, -4}, probe.getValuesAt(3), 0);
    }

    /** A thresholds command without a value (a resource line ending in its TAB) clears them. */
    @Test
    public void emptyThresholdsCommandClearsThem() {
        ChartProbe p = new ChartProbe();
        p.applyCommand(StringTable.get(9026), "10");
        p.applyCommand(StringTable.get(9026), null);
        assertNull(p.getThresholds());
    }

    /** The hits cell 7.0 is shown through ChartProbe's formatNumber, with 0 decimals. */
    @Test
    public void textExport() throws Exception {
        load("probe-grid.txt");
        String eol = StringTable.get(5);
        assertEquals("a,100,2" + eol + "b,50,7" + eol + "a,25,1" + eol + "c,12,4" + eol, probe.toText(','));
        assertEquals("a;100", probe.formatRow(0, ";"));
        assertArrayEquals(new String[] {"a;100", "b;50", "a;25", "c;12"}, probe.formatColumns(";", 10));
    }

    /** Applet parameters under the resource name reach the probe at init, after the resource's commands. */
    @Test
    public void appletParametersReachProbe() throws Exception {
        parameters.put("probe-grid.txt_7159", "1");
        parameters.put("probe-grid.txt_3420", "");
        load("probe-grid.txt");
        assertEquals("100", probe.formatRow(0, ";"));
        assertTrue(probe.consumeResetPending());
    }

    @Test
    public void missingResourceAndBadNumberAreReported() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            load("missing.txt");
            assertTrue(buffer.toString().contains("missing.txt"));
            assertEquals(0, probe.getFilteredRowCount());
            assertEquals("", probe.toText(','));
            assertFalse(ids.contains(4));

            // The same probe loads a good resource afterwards; its bad scale is reported and the
            // scale before it is kept.
            buffer.reset();
            probe.setResourceName("probe-grid.txt");
            probe.reload(false);
            assertTrue(buffer.toString().contains(StringTable.get(2721) + StringTable.get(9000)));
            assertEquals(5, probe.getScale());
            assertEquals(4, probe.getFilteredRowCount());
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void showAsFrameStopsAtHiddenConstraint() throws Exception {
        load("probe-grid.txt");
        try {
            probe.showAsFrame(620, 400, '|');
            fail();
        } catch (IllegalArgumentException expected) {
        }
        TextArea text = null;
        for (Frame f : Frame.getFrames())
            if (f.isDisplayable() && f.getComponentCount() > 0 && f.getComponent(0) instanceof TextArea)
                text = (TextArea)f.getComponent(0);
        assertEquals(probe.toText('|'), text.getText());
    }
}
