/*
 * A table component loaded from a text resource (see the README, "Grid resource format"). Data
 * rows are kept in load order in values (NaN for no number) and in the cells; visibleRows lists
 * the rows that pass every enabled filter, in display order, and the page shows as many of them
 * as fit from the top row on. Every selection, popup request, finished load, scroll and row or
 * filter change is queued as a DelayedTask, which reaches fireEvent and the GridListeners on the
 * AWT event thread, outside the grid's lock.
 */
package app.table;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import strings.StringTable;

public class GridView extends Canvas {

    private static final int PAD = 4; // space on each side of a cell's text

    private static final int PRECISION = 1; // decimals the grid asks formatNumber for

    private static final long REFRESH = 60000; // milliseconds between the refresh thread's loads

    /**
     * The entries naming the parameters collectParameters reads: the reset key and the commands.
     */
    private static final int[] PARAMETERS = {3420, 7159, 8966, 8971, 8987, 9000, 9013, 9026};

    /**
     * [data row][column]; NaN where a cell holds no number.
     */
    protected double[][] values = new double[0][];

    /**
     * The data rows that pass every enabled filter, in display order.
     */
    protected int[] visibleRows = new int[0];

    /**
     * The grid body below the header, set by findCellAt. The grid draws no other parts of its
     * own, so cellBounds and bounds stay empty.
     */
    protected Rectangle cellArea = new Rectangle();

    protected Rectangle cellBounds = new Rectangle();

    protected Rectangle bounds = new Rectangle();

    private Object[][] cells = new Object[0][]; // the cells as given, after convertValue

    private int rowCount; // data rows held

    private String[] columnNames; // the header; a null (empty) name hides its column

    private int[] columnTypes = new int[0];

    private Color[] columnColors = new Color[0];

    private int[] widths; // measured column widths, null when they must be measured again

    private Hashtable filters = new Hashtable(); // column -> pattern

    private BitSet enabledFilters = new BitSet();

    private int topRow;

    private int selectedRow = -1;

    private int hoverRow = -1; // display position under the pointer

    private boolean refreshNeeded = true;

    private boolean flagged;

    private boolean active;

    private boolean interactive;

    private boolean advancedGui = true;

    private Vector listeners = new Vector();

    private Hashtable paramValues = new Hashtable();

    private Hashtable parameters = new Hashtable(); // collected by init, applied by every load

    private Applet applet;

    private String resourceName;

    private volatile Thread loader; // the refresh thread while started

    private Frame textFrame;

    public GridView() {
        setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
        setBackground(Color.white);
        setForeground(Color.black);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
                | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    }

    public void addClickListener(GridListener l) {
        listeners.addElement(l);
    }

    /**
     * Runs on the event thread for every task the grid raises.
     */
    protected void fireEvent(DelayedTask task) {
        for (int i = 0; i < listeners.size(); i++) {
            ((GridListener)listeners.elementAt(i)).handleClick(task);
        }
    }

    private void raise(int id, int column, Point p, Object[] rowData) {
        EventQueue.invokeLater(new DelayedTask(this, id, column, p, rowData));
    }

    // ----- data -----

    public int getColumnCount() {
        return columnNames == null ? 0 : columnNames.length;
    }

    public int getLastRowIndex() {
        return rowCount - 1;
    }

    public synchronized double numberAt(int row, int col) {
        if (row < 0 || row >= rowCount || col < 0 || col >= values[row].length)
            return Double.NaN;
        return values[row][col];
    }

    /**
     * The number through formatNumber in a numeric column, otherwise the cell as given.
     */
    public synchronized String stringValueAt(int row, int col) {
        if (row < 0 || row >= rowCount || col < 0 || col >= cells[row].length)
            return null;
        if (typeFlag(getColumnType(col)) == 1 && !Double.isNaN(values[row][col]))
            return formatNumber(values[row][col], PRECISION, getColumnType(col));
        if (cells[row][col] != null)
            return cells[row][col].toString();
        if (Double.isNaN(values[row][col]))
            return null;
        return formatNumber(values[row][col], PRECISION, getColumnType(col));
    }

    public synchronized Object[] getRowValues(int row) {
        if (row < 0 || row >= rowCount)
            return null;
        Object[] data = new Object[cells[row].length];
        for (int i = 0; i < data.length; i++) {
            data[i] = stringValueAt(row, i);
        }
        return data;
    }

    /**
     * The numbers of a column at display positions start to start+count-1, cut to the filtered
     * rows; null for an invalid column.
     */
    protected synchronized double[] columnValues(int col, int start, int count) {
        if (col < 0 || col >= getColumnCount())
            return null;
        int from = Math.max(0, start);
        double[] result = new double[Math.max(0, Math.min(getFilteredRowCount(), start + count) - from)];
        for (int i = 0; i < result.length; i++) {
            result[i] = numberAt(visibleRows[from + i], col);
        }
        return result;
    }

    /**
     * As columnValues, with the cells' text.
     */
    public synchronized String[] rangeValues(int col, int start, int count) {
        if (col < 0 || col >= getColumnCount())
            return null;
        int from = Math.max(0, start);
        String[] result = new String[Math.max(0, Math.min(getFilteredRowCount(), start + count) - from)];
        for (int i = 0; i < result.length; i++) {
            result[i] = stringValueAt(visibleRows[from + i], col);
        }
        return result;
    }

    public synchronized int getFilteredRowCount() {
        return visibleRows.length;
    }

    public synchronized int getTopRow() {
        return topRow;
    }

    /**
     * The rows drawn from the top row on: as many as fit below the header.
     */
    public synchronized int getVisibleRowCount() {
        return Math.max(0, Math.min(pageSize(), getFilteredRowCount() - topRow));
    }

    private int pageSize() {
        return Math.max(0, getSize().height / rowHeight() - 1);
    }

    private int rowHeight() {
        return getFontMetrics(getFont()).getHeight() + 2;
    }

    public synchronized int rowIndexAt(int pos) {
        return pos >= 0 && pos < visibleRows.length ? visibleRows[pos] : -1;
    }

    public synchronized int localIndexOf(int row) {
        for (int i = 0; i < visibleRows.length; i++) {
            if (visibleRows[i] == row)
                return i;
        }
        return -1;
    }

    /**
     * The column's sum over the filtered rows.
     */
    public synchronized double getColumnTotal(int col) {
        double sum = 0;
        for (int i = 0; i < visibleRows.length; i++) {
            double d = numberAt(visibleRows[i], col);
            if (!Double.isNaN(d))
                sum += d;
        }
        return sum;
    }

    public synchronized String getSeriesName(int col) {
        return col >= 0 && col < getColumnCount() ? columnNames[col] : null;
    }

    // ----- changing data -----

    /**
     * Stores the cells as data row rowIndex; each column's number comes from convertValue. The
     * rows keep load order, so the key does not move them.
     */
    public synchronized int insertRow(int rowIndex, Object key, Object[] obj) {
        if (rowIndex >= cells.length) {
            int size = Math.max(rowIndex + 1, 2 * cells.length);
            Object[][] newCells = new Object[size][];
            double[][] newValues = new double[size][];
            System.arraycopy(cells, 0, newCells, 0, rowCount);
            System.arraycopy(values, 0, newValues, 0, rowCount);
            cells = newCells;
            values = newValues;
        }
        int numCols = getColumnCount();
        Object[] rowCells = new Object[numCols];
        double[] rowValues = new double[numCols];
        for (int i = 0; i < numCols; i++) {
            rowValues[i] = convertValue(obj, i, getColumnType(i));
            rowCells[i] = obj != null && i < obj.length ? obj[i] : null;
        }
        cells[rowIndex] = rowCells;
        values[rowIndex] = rowValues;
        rowCount = Math.max(rowCount, rowIndex + 1);
        return rowIndex;
    }

    /**
     * Replaces all rows with the given cell arrays; null empties the grid.
     */
    public synchronized void setValues(Object[] rows) {
        cells = new Object[0][];
        values = new double[0][];
        rowCount = 0;
        for (int i = 0; rows != null && i < rows.length; i++) {
            insertRow(i, Integer.valueOf(i), (Object[])rows[i]);
        }
        updateRows();
        refreshNeeded = true;
        raise(8, -1, null, null);
        repaint();
    }

    public void removeAll() {
        setValues(null);
    }

    public synchronized void refreshIfNeeded() {
        repaint();
    }

    /**
     * True from the moment the rows were replaced until a load brings rows again.
     */
    public synchronized boolean isRefreshNeeded() {
        return refreshNeeded;
    }

    public synchronized boolean isFlagged() {
        return flagged;
    }

    public synchronized void setFlagged(boolean b) {
        flagged = b;
    }

    /**
     * Recomputes visibleRows from the filters, and keeps the top row and the selection inside the
     * data.
     */
    private void updateRows() {
        int[] rows = new int[rowCount];
        int n = 0;
        for (int r = 0; r < rowCount; r++) {
            if (passes(r))
                rows[n++] = r;
        }
        visibleRows = new int[n];
        System.arraycopy(rows, 0, visibleRows, 0, n);
        topRow = Math.max(0, Math.min(topRow, n - pageSize()));
        if (selectedRow >= rowCount)
            selectedRow = -1;
        widths = null;
    }

    /**
     * A row passes an enabled filter when its cell's text followed by entry 5698 starts with the
     * pattern: a pattern matches the start of the text, and entry 5698 at its end marks where the
     * text must end.
     */
    private boolean passes(int row) {
        for (Enumeration e = filters.keys(); e.hasMoreElements();) {
            int col = ((Integer)e.nextElement()).intValue();
            String text = stringValueAt(row, col);
            if (enabledFilters.get(col) && !((text != null ? text : "") + StringTable.get(5698))
                    .startsWith((String)filters.get(Integer.valueOf(col))))
                return false;
        }
        return true;
    }

    // ----- columns -----

    public synchronized int getColumnType(int col) {
        return col >= 0 && col < columnTypes.length ? columnTypes[col] : 0;
    }

    public synchronized void setColumnType(int col, int type) {
        columnTypes[col] = type;
        widths = null;
    }

    public synchronized String[] getColumnNames() {
        return columnNames;
    }

    /**
     * The widest text of the column, header included, plus padding; 0 for a hidden column.
     */
    public synchronized int getColumnWidth(int col) {
        if (widths == null) {
            FontMetrics fm = getFontMetrics(getFont());
            widths = new int[getColumnCount()];
            for (int i = 0; i < widths.length; i++) {
                if (!isColumnHidden(i)) {
                    int w = fm.stringWidth(columnNames[i]);
                    for (int r = 0; r < rowCount; r++) {
                        String s = stringValueAt(r, i);
                        if (s != null)
                            w = Math.max(w, fm.stringWidth(s));
                    }
                    widths[i] = w + 2 * PAD;
                }
            }
        }
        return col >= 0 && col < widths.length ? widths[col] : 0;
    }

    public synchronized boolean isColumnHidden(int col) {
        return col >= 0 && col < getColumnCount() && columnNames[col] == null;
    }

    /**
     * Whether the column is shown.
     */
    public synchronized boolean isColumnVisible(int col) {
        return col >= 0 && col < getColumnCount() && !isColumnHidden(col);
    }

    /**
     * Shades a column; null brings back the background.
     */
    public synchronized void setColumnColor(int col, Color color) {
        if (col >= 0 && col < columnColors.length) {
            columnColors[col] = color;
            repaint();
        }
    }

    private void setColumns(String[] names) {
        if (names.length != getColumnCount()) {
            columnTypes = new int[names.length];
            columnColors = new Color[names.length];
        }
        columnNames = names;
        widths = null;
    }

    // ----- selection -----

    public synchronized int getPointIndex() {
        return selectedRow;
    }

    /**
     * Selects or deselects a data row; a change raises task 0 with no column.
     */
    public synchronized void setRowSelected(int row, boolean on) {
        if (select(row, on))
            raise(0, -1, null, null);
    }

    private synchronized boolean select(int row, boolean on) {
        int old = selectedRow;
        if (row >= 0 && row < rowCount) {
            if (on)
                selectedRow = row;
            else if (selectedRow == row)
                selectedRow = -1;
        }
        if (old == selectedRow)
            return false;
        repaint();
        return true;
    }

    // ----- filters -----

    public synchronized void setFilter(int col, String pattern) {
        filters.put(Integer.valueOf(col), pattern);
        filtersChanged();
    }

    /**
     * Switches a column's filter; -1 switches every column's.
     */
    public synchronized void setFilterEnabled(int col, boolean on) {
        if (col >= 0)
            enabledFilters.set(col, on);
        else if (on)
            enabledFilters.set(0, getColumnCount());
        else
            enabledFilters.clear();
        filtersChanged();
    }

    /**
     * Whether a column's filter is on; -1 asks whether any is.
     */
    public synchronized boolean isFilterEnabled(int col) {
        return col >= 0 ? enabledFilters.get(col) : !enabledFilters.isEmpty();
    }

    private void filtersChanged() {
        updateRows();
        raise(6, -1, null, null);
        repaint();
    }

    // ----- hooks -----

    /**
     * The number in a cell of a numeric type, or NaN.
     */
    protected double convertValue(Object[] obj, int index, int type) {
        if (typeFlag(type) == 1 && obj != null && index < obj.length && obj[index] instanceof String) {
            try {
                return Double.valueOf(((String)obj[index]).trim()).doubleValue();
            } catch (NumberFormatException ex) {
            }
        }
        return Double.NaN;
    }

    protected String formatNumber(double d, int precision, int type) {
        if (Double.isNaN(d) || Double.isInfinite(d))
            return String.valueOf(d);
        return BigDecimal.valueOf(d).setScale(precision, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 1 for a numeric type: converted, formatted and right-aligned. Of the grid's own types (1 to
     * 4) only type 1 is numeric.
     */
    protected int typeFlag(int type) {
        return type == 1 ? 1 : 0;
    }

    /**
     * 1 for a type whose total is a count of rows; every type of the grid's own is counted.
     */
    protected int typeGroup(int type) {
        return 1;
    }

    /**
     * Key 7177, ChartProbe's copy of the value-columns parameter, goes to the value-columns command
     * (entry 7159). What the grid itself does with 8987 is unknown; it ignores that and any other
     * command.
     */
    public void applyCommand(String name, String value) {
        if (name != null && name.trim().equalsIgnoreCase(StringTable.get(7177)))
            applyCommand(StringTable.get(7159), value);
    }

    /**
     * Puts each parameter the grid applies (the reset key 3420 and the commands) that getParameter
     * answers into the map.
     */
    public void collectParameters(Hashtable map) {
        for (int i = 0; i < PARAMETERS.length; i++) {
            String value = getParameter(StringTable.get(PARAMETERS[i]));
            if (value != null)
                map.put(StringTable.get(PARAMETERS[i]), value);
        }
    }

    /**
     * Applies each entry of the map as a command.
     */
    public void applyParameters(Hashtable map) {
        for (Enumeration e = map.keys(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            applyCommand(key, (String)map.get(key));
        }
    }

    // ----- parameters and resources -----

    public void setApplet(Applet a) {
        applet = a;
    }

    public void setResourceName(String name) {
        resourceName = name;
    }

    /**
     * A value kept by setParamValue, otherwise the applet's parameter with the resource name in
     * front of the key.
     */
    public String getParameter(String key) {
        String value = (String)paramValues.get(key);
        if (value == null && applet != null)
            value = applet.getParameter(resourceName != null ? resourceName + key : key);
        return value;
    }

    public void setParamValue(String key, String value) {
        if (value != null)
            paramValues.put(key, value);
        else
            paramValues.remove(key);
    }

    /**
     * Hands the command to the page's scripting bridge, the same way ChartApplet.runCommand
     * reaches it. Every failure comes back as an InvocationTargetException.
     */
    public void runCommand(String command) throws InvocationTargetException {
        try {
            Class cls = Class.forName(StringTable.get(520));
            Method main = cls.getMethod(StringTable.get(549), new Class[] {Class.forName(StringTable.get(559))});
            Object window = main.invoke(null, new Object[] {applet});
            Method call = cls.getMethod(StringTable.get(578), new Class[] {String.class, Object[].class});
            call.invoke(window, new Object[] {command, new Object[0]});
        } catch (InvocationTargetException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new InvocationTargetException(ex);
        }
    }

    /**
     * Splits at every sep; empty fields are null.
     */
    protected static String[] splitString(String s, String sep) {
        if (s == null)
            return null;
        Vector fields = new Vector();
        int start = 0;
        for (int i = s.indexOf(sep); i >= 0; i = s.indexOf(sep, start)) {
            fields.addElement(start < i ? s.substring(start, i) : null);
            start = i + sep.length();
        }
        fields.addElement(start < s.length() ? s.substring(start) : null);
        String[] result = new String[fields.size()];
        fields.copyInto(result);
        return result;
    }

    /**
     * Splits at the list delimiter (entry 590); an entry that is no number is null.
     */
    protected static Long[] parseLongs(String s) {
        String[] fields = splitString(s, StringTable.get(590));
        if (fields == null)
            return null;
        Long[] result = new Long[fields.length];
        for (int i = 0; i < fields.length; i++) {
            try {
                if (fields[i] != null)
                    result[i] = Long.valueOf(fields[i].trim());
            } catch (NumberFormatException ex) {
            }
        }
        return result;
    }

    /**
     * A path relative to the applet's code base, or an absolute URL; null when it cannot be made.
     */
    public URL resolveUrl(String s) {
        if (s == null)
            return null;
        try {
            return applet != null ? new URL(applet.getCodeBase(), s) : new URL(s);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Loads the image through the applet and waits for it; null when it cannot be loaded.
     */
    protected Image loadImage(String s) {
        URL url = resolveUrl(s);
        if (url == null)
            return null;
        Image image = applet.getImage(url);
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try {
            tracker.waitForID(0);
        } catch (InterruptedException ex) {
            return null;
        }
        return tracker.isErrorID(0) ? null : image;
    }

    /**
     * Reads the resource and replaces the header, commands and rows with its own, then raises
     * task 4. The parameters init collected are applied after the header and commands, before the
     * first row. A resource that cannot be read is reported, and the grid keeps what it had.
     */
    private void load() {
        Vector lines = new Vector();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    resolveUrl(resourceName).openStream(), StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                lines.addElement(line);
            }
            in.close();
        } catch (Exception ex) {
            System.out.println(ex);
            return;
        }
        synchronized (this) {
            cells = new Object[0][];
            values = new double[0][];
            rowCount = 0;
            boolean header = false;
            for (int i = 0; i < lines.size(); i++) {
                String line = (String)lines.elementAt(i);
                if (line.trim().length() == 0 || line.charAt(0) == '#')
                    continue;
                String[] fields = splitString(line, String.valueOf('\t'));
                if (line.charAt(0) == '!') {
                    applyCommand(fields[0].substring(1), fields.length > 1 ? fields[1] : null);
                } else if (!header) {
                    setColumns(fields);
                    header = true;
                } else {
                    if (rowCount == 0)
                        applyParameters(parameters);
                    insertRow(rowCount, Integer.valueOf(rowCount), fields);
                }
            }
            if (rowCount == 0)
                applyParameters(parameters);
            updateRows();
            refreshNeeded = rowCount == 0;
        }
        raise(4, -1, null, null);
        repaint();
    }

    // ----- text export -----

    /**
     * The filtered rows in display order, one line each, ended by entry 5; the shown columns'
     * cells are joined by sep.
     */
    public synchronized String toText(char sep) {
        StringBuffer text = new StringBuffer();
        for (int p = 0; p < visibleRows.length; p++) {
            int k = 0;
            for (int i = 0; i < getColumnCount(); i++) {
                if (isColumnVisible(i) && getColumnWidth(i) > 5 && !isColumnHidden(i)) {
                    if (k++ > 0)
                        text.append(sep);
                    String s = stringValueAt(visibleRows[p], i);
                    if (s != null)
                        text.append(s);
                }
            }
            text.append(StringTable.get(5));
        }
        return text.toString();
    }

    /**
     * Shows a frame of the given size whose first component is a TextArea holding toText(sep);
     * closing the frame disposes it.
     */
    public Frame showAsFrame(int width, int height, char sep) {
        textFrame = new Frame();
        textFrame.add(new TextArea(toText(sep)));
        textFrame.setSize(width, height);
        textFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                e.getWindow().dispose();
            }
        });
        textFrame.setVisible(true);
        return textFrame;
    }

    // ----- lifecycle -----

    /**
     * Collects the parameters, then loads the resource once.
     */
    public void init() {
        collectParameters(parameters);
        load();
    }

    /**
     * Starts the refresh thread, which loads the resource again every REFRESH milliseconds while
     * the grid is active.
     */
    public synchronized void start() {
        if (loader == null) {
            loader = new Thread() {
                public void run() {
                    while (loader == this) {
                        try {
                            Thread.sleep(REFRESH);
                        } catch (InterruptedException ex) {
                        }
                        if (active && loader == this)
                            load();
                    }
                }
            };
            loader.start();
        }
    }

    public synchronized void stop() {
        Thread t = loader;
        loader = null;
        if (t != null)
            t.interrupt();
    }

    public void destroy() {
        stop();
        if (textFrame != null)
            textFrame.dispose();
    }

    /**
     * Loads the resource again. Its only caller passes false; what true meant is unknown.
     */
    public void reload(boolean b) {
        load();
    }

    public void setActive(boolean b) {
        active = b;
    }

    /**
     * Whether clicks select, open the popup and scroll.
     */
    public void setInteractive(boolean b) {
        interactive = b;
    }

    /**
     * Whether the row under the pointer is highlighted.
     */
    public void setAdvancedGui(boolean b) {
        advancedGui = b;
        repaint();
    }

    // ----- mouse and painting -----

    /**
     * hit[0] becomes the column under x, hit[2] the display position of the row under y and hit[1]
     * its data row, each -1 where there is none. Also sets cellArea.
     */
    public synchronized void findCellAt(int x, int y, int[] hit) {
        int h = rowHeight();
        cellArea.setBounds(0, h, getSize().width, getSize().height - h);
        hit[0] = -1;
        int left = 0;
        for (int i = 0; i < getColumnCount(); i++) {
            if (isColumnVisible(i)) {
                int w = getColumnWidth(i);
                if (x >= left && x < left + w)
                    hit[0] = i;
                left += w;
            }
        }
        int p = y >= h ? topRow + (y - h) / h : -1;
        hit[2] = p >= 0 && p < topRow + getVisibleRowCount() ? p : -1;
        hit[1] = rowIndexAt(hit[2]);
    }

    /**
     * Called on every pointer move and exit; remembers the row under the pointer.
     */
    protected void updateHover(MouseEvent e) {
        int[] hit = new int[3];
        findCellAt(e.getX(), e.getY(), hit);
        if (hit[2] != hoverRow) {
            hoverRow = hit[2];
            if (advancedGui)
                repaint();
        }
    }

    /**
     * A left press selects the row and raises task 0 with the column; a middle or right press
     * selects the row and raises task 2 or 3 with the point and the row's cells.
     */
    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED && interactive) {
            requestFocus();
            int[] hit = new int[3];
            findCellAt(e.getX(), e.getY(), hit);
            if (e.getButton() == MouseEvent.BUTTON1) {
                select(hit[1], true);
                if (hit[0] >= 0 || hit[1] >= 0)
                    raise(0, hit[0], null, null);
            } else if (e.getButton() == MouseEvent.BUTTON2 || e.getButton() == MouseEvent.BUTTON3) {
                setRowSelected(hit[1], true);
                raise(e.getButton() == MouseEvent.BUTTON2 ? 2 : 3, hit[0], e.getPoint(),
                        getRowValues(hit[1]));
            }
        } else if (e.getID() == MouseEvent.MOUSE_EXITED) {
            updateHover(e);
        }
        super.processMouseEvent(e);
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        updateHover(e);
        super.processMouseMotionEvent(e);
    }

    /**
     * The wheel scrolls the page and raises task 5.
     */
    protected void processMouseWheelEvent(MouseWheelEvent e) {
        if (interactive) {
            synchronized (this) {
                int top = Math.max(0, Math.min(topRow + e.getWheelRotation(), visibleRows.length - pageSize()));
                if (top != topRow) {
                    topRow = top;
                    raise(5, -1, null, null);
                    repaint();
                }
            }
        }
        super.processMouseWheelEvent(e);
    }

    /**
     * The header with the column names, then the page's rows; the selected row is highlighted,
     * then the row under the pointer, then the shaded columns.
     */
    public synchronized void paint(Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        int h = rowHeight();
        Dimension size = getSize();
        g.setColor(SystemColor.control);
        g.fillRect(0, 0, size.width, h);
        int left = 0;
        for (int i = 0; i < getColumnCount(); i++) {
            if (!isColumnVisible(i))
                continue;
            int w = getColumnWidth(i);
            g.setColor(getForeground());
            g.drawString(columnNames[i], left + PAD, h - 1 - fm.getDescent());
            for (int p = topRow; p < topRow + getVisibleRowCount(); p++) {
                int r = visibleRows[p];
                int y = h * (1 + p - topRow);
                Color back = columnColors[i] != null ? columnColors[i] : getBackground();
                if (r == selectedRow)
                    back = SystemColor.textHighlight;
                else if (p == hoverRow && advancedGui)
                    back = SystemColor.controlHighlight;
                g.setColor(back);
                g.fillRect(left, y, w, h);
                String s = stringValueAt(r, i);
                if (s != null) {
                    g.setColor(r == selectedRow ? SystemColor.textHighlightText : getForeground());
                    int x = typeFlag(getColumnType(i)) == 1 ? left + w - PAD - fm.stringWidth(s) : left + PAD;
                    g.drawString(s, x, y + h - 1 - fm.getDescent());
                }
            }
            g.setColor(SystemColor.controlShadow);
            g.drawLine(left + w - 1, 0, left + w - 1, h * (1 + getVisibleRowCount()) - 1);
            left += w;
        }
    }
}
