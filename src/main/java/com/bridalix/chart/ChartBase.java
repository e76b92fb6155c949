/*
 * The base of every chart: an AWT component that holds a series x samples table of ChartSample
 * objects with their labels, the settings that BarChart, PieChart and LineChart share (fonts, angles,
 * texts, axes, legend, depth, overlays) and the flags that tell a subclass what to recompute.
 * paint hands over to the subclass's drawChart. A mouse click runs the subclass's hit test
 * (findSampleAt), toggles the selection of the sample found and sends it to the item listeners.
 */
package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import strings.StringTable;

/**
 * ChartBase stores the data and the shared settings of a chart and leaves
 * the layout and the drawing to its subclasses.
 */
public abstract class ChartBase extends Canvas implements ItemSelectable {

	/** Colors given to series or samples by index, repeated when there are more. */
	private static final Color[] DEFAULT_COLORS = {
		new Color(0x4f, 0x81, 0xbd), new Color(0xc0, 0x50, 0x4d), new Color(0x9b, 0xbb, 0x59),
		new Color(0x80, 0x64, 0xa2), new Color(0x4b, 0xac, 0xc6), new Color(0xf7, 0x96, 0x46),
		new Color(0x2c, 0x4d, 0x75), new Color(0x77, 0x2c, 0x2a), new Color(0x5f, 0x75, 0x30),
		new Color(0xff, 0xcc, 0x00)
	};
	/** Set once an offscreen image could not be created; charts then paint unbuffered. */
	private static boolean imageFailed;

	/** Name of the chart kind, set by each subclass. */
	String chartType;

	// The data: one ChartSample per series and sample.
	private int seriesCount;
	private int sampleCount;
	ChartSample[][] samples;
	/** Whole series selected through their legend entries. */
	private boolean[] seriesSelected = new boolean[0];
	private int[] seriesAxis = new int[0];

	// Labels and texts.
	private String[] seriesLabels = new String[0];
	private String[] sampleLabels = new String[0];
	/** Legend texts that replace the series or sample labels, or null. */
	String[] legendLabels;
	/** Category labels of a bar chart, or null for the sample labels. */
	String[] barLabels;
	private Color[] seriesLabelColors = new Color[0];
	private Color[] sampleLabelColors = new Color[0];
	/** Texts such as titles, prefixes and suffixes, keyed by their name. */
	private Hashtable properties = new Hashtable();
	private Hashtable labelFonts = new Hashtable();
	private Hashtable labelAngles = new Hashtable();
	Hashtable axisDescriptions = new Hashtable();
	Vector headerLabels = new Vector();

	// Label switches and positions (0 inside, 1 beyond, 2 along the axis, 3 popup, 4 axis and popup).
	int orientation;
	int layout;
	int seriesLabelPosition;
	int sampleLabelPosition;
	boolean seriesLabelsOn;
	boolean sampleLabelsOn;
	boolean labelsOn;
	boolean multiSeriesOn;
	boolean wideTickGap;
	private boolean valueLabelsOn;
	private int valuePrecision;
	private boolean seriesHighlightOn;

	// Colors.
	private Color[] sampleColors;
	private Color lineColor;
	private Color[] axisColors;
	private Color selectionColor;

	// The value axes, indexed by axis (0 and 1).
	double[] scaleMax;
	double[] scaleMin;
	double[] rangeMax;
	double[] rangeMin;
	private boolean[] autoScale;
	boolean[] axisOn;
	boolean[] axisLabelsOn;
	int[] axisSide;
	boolean[] axisMarkersOn;
	int[] axisMarkerSide;
	private int[] axisPrecision;
	/** Pixel position of each axis' zero line, set by updateAxisPositions. */
	int[] axisPositions = new int[2];
	/** First visible sample and the number of visible samples. */
	int[] visibleRange;

	// Legend.
	private boolean legendOn;
	/** Hit boxes of the legend entries as last drawn. */
	Rectangle[] legendBounds;

	// Depth.
	boolean mode3DOn;
	/** Depth in pixels, or -1 to derive it from the bar thickness. */
	int depthSize;
	/** Offset of the back plane: x to the right, y upwards (negative). */
	Point depth = new Point();

	// Overlays.
	/** Charts drawn in the same plot as this one. */
	Vector overlays = new Vector();
	/** The chart this one is drawn on, or null. */
	ChartBase parentChart;

	// Selection.
	int selectedIndex;
	int selectedSeries;
	Point selectionPoint;
	private transient ItemListener itemListener;

	// Painting state.
	boolean needsRedraw;
	boolean layoutChanged;
	boolean boundsChanged;
	boolean useExternalGraphics;
	Graphics externalGraphics;
	Image offscreenImage;
	Rectangle plotBounds;
	long paintTime;
	private Insets plotInsets;
	private boolean updateEnabled = true;

	/**
	 * Create a chart with as many series as samples. A subclass then sets the one
	 * of the two counts that it was given apart (BarChart the samples, LineChart the series).
	 * @param count The number of series and of samples.
	 */
	public ChartBase(int count) {
		this(count, count);
	}

	/**
	 * Create a chart with the given numbers of series and samples.
	 * @param series The number of series.
	 * @param samples The number of samples per series.
	 */
	public ChartBase(int series, int samples) {
		// The settings come first, as a subclass's resizeArrays may lay the chart out (LineChart does).
		reset();
		seriesCount = series;
		sampleCount = samples;
		resizeArrays();
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	/**
	 * Reset this chart: clear all values and labels and restore the shared
	 * settings to their defaults.
	 */
	public void reset() {
		for (int s = 0; s < seriesCount; s++) {
			seriesSelected[s] = false;
			seriesLabels[s] = null;
			for (int i = 0; i < sampleCount; i++) {
				samples[s][i].value = null;
				samples[s][i].selected = false;
			}
		}
		Arrays.fill(sampleLabels, null);
		legendLabels = null;
		barLabels = null;
		properties.clear();
		labelFonts.clear();
		labelAngles.clear();
		axisDescriptions.clear();
		headerLabels.removeAllElements();
		orientation = 1;
		labelsOn = true;
		sampleLabelsOn = false;
		seriesLabelsOn = false;
		multiSeriesOn = false;
		wideTickGap = false;
		valueLabelsOn = false;
		valuePrecision = -1;
		seriesHighlightOn = false;
		sampleColors = DEFAULT_COLORS;
		lineColor = Color.black;
		axisColors = new Color[2];
		selectionColor = null;
		scaleMax = new double[] {100.0, 100.0};
		rangeMax = new double[] {100.0, 100.0};
		scaleMin = new double[2];
		rangeMin = new double[2];
		autoScale = new boolean[2];
		axisOn = new boolean[] {true, false};
		axisLabelsOn = new boolean[] {true, true};
		axisSide = new int[] {0, 1};
		axisMarkersOn = new boolean[2];
		axisMarkerSide = new int[] {0, 1};
		axisPrecision = new int[2];
		visibleRange = new int[] {0, sampleCount};
		legendOn = false;
		mode3DOn = false;
		depthSize = -1;
		selectedIndex = -1;
		selectedSeries = -1;
		selectionPoint = new Point(-1, -1);
		plotInsets = new Insets(-1, -1, -1, -1);
		ChangeTracker.markChanged();
		needsRedraw = layoutChanged = boundsChanged = true;
		requestRepaint();
	}

	/**
	 * Re-sizes the arrays kept per series and per sample to the current
	 * counts, keeping the samples and labels that still fit.
	 */
	protected void resizeArrays() {
		ChartSample[][] old = samples;
		samples = new ChartSample[seriesCount][sampleCount];
		for (int s = 0; s < seriesCount; s++)
			for (int i = 0; i < sampleCount; i++) {
				if (old != null && s < old.length && i < old[s].length)
					samples[s][i] = old[s][i];
				else {
					samples[s][i] = new ChartSample(i);
					samples[s][i].setSeries(s);
				}
			}
		seriesSelected = Arrays.copyOf(seriesSelected, seriesCount);
		seriesAxis = Arrays.copyOf(seriesAxis, seriesCount);
		seriesLabels = Arrays.copyOf(seriesLabels, seriesCount);
		seriesLabelColors = Arrays.copyOf(seriesLabelColors, seriesCount);
		sampleLabels = Arrays.copyOf(sampleLabels, sampleCount);
		sampleLabelColors = Arrays.copyOf(sampleLabelColors, sampleCount);
		visibleRange = new int[] {0, sampleCount};
	}

	/** Paints the chart through the subclass's drawChart. */
	public void paint(Graphics g) {
		drawChart(g);
	}

	/** Paints without clearing first; drawChart covers the whole component. */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Draws the chart on the given graphics context.
	 * @param g Graphics context to draw on.
	 */
	public abstract void drawChart(Graphics g);

	/**
	 * Lays out the chart in the given plot area.
	 * @param bounds The plot area.
	 * @param trueBounds The area the samples are spread over (see getInnerBounds).
	 */
	protected abstract void layoutBars(Rectangle bounds, Rectangle trueBounds);

	/**
	 * Draws the data of the chart in the given plot area.
	 */
	protected abstract void drawLayers(Graphics g, Rectangle bounds, Rectangle trueBounds);

	/** A new size needs a new layout. */
	public void setBounds(int x, int y, int width, int height) {
		Dimension size = getSize();
		super.setBounds(x, y, width, height);
		if (size.width != width || size.height != height)
			needsRedraw = layoutChanged = boundsChanged = true;
	}

	/** A new font changes the label sizes and so the layout. */
	public void setFont(Font font) {
		super.setFont(font);
		needsRedraw = layoutChanged = boundsChanged = true;
	}

	public void setBackground(Color color) {
		super.setBackground(color);
		needsRedraw = true;
	}

	public void setForeground(Color color) {
		super.setForeground(color);
		needsRedraw = true;
	}

	/**
	 * Turns the repaints that setters request on or off, so that many
	 * settings can be changed with a single repaint at the end.
	 */
	public void setUpdateEnabled(boolean enabled) {
		updateEnabled = enabled;
	}

	public boolean isUpdateEnabled() {
		return updateEnabled;
	}

	/** Repaints the chart unless updates are turned off. */
	void requestRepaint() {
		if (updateEnabled)
			repaint();
	}

	/** True when the chart paints straight onto the screen instead of through an image. */
	boolean isUnbuffered() {
		return imageFailed;
	}

	/** Called when an offscreen image cannot be created: later paints go unbuffered. */
	static void reportImageFailure() {
		imageFailed = true;
	}

	/** Draws the chart's own decoration over its background color; no setting defines one yet. */
	void drawBackground(Graphics g, Dimension size) {
	}

	// --- Data ---

	public int getSeriesCount() {
		return seriesCount;
	}

	public int getSampleCount() {
		return sampleCount;
	}

	/** Sets the number of series, keeping the values that still fit. */
	public void setSeriesCount(int count) {
		seriesCount = count;
		dataChanged();
	}

	/** Sets the number of samples per series, keeping the values that still fit. */
	public void setSampleCount(int count) {
		sampleCount = count;
		dataChanged();
	}

	/** Resizes the store after a count change and has everything recomputed. */
	private void dataChanged() {
		resizeArrays();
		ChangeTracker.markChanged();
		needsRedraw = layoutChanged = boundsChanged = true;
		requestRepaint();
	}

	/**
	 * Returns the sample of the given series and index.
	 * @throws IllegalArgumentException for an index outside the data.
	 */
	public ChartSample getSample(int series, int index) {
		if (series < 0 || series >= seriesCount)
			throw new IllegalArgumentException(StringTable.get(102) + series);
		if (index < 0 || index >= sampleCount)
			throw new IllegalArgumentException(StringTable.get(125) + index);
		return samples[series][index];
	}

	/**
	 * Returns the value of the given series and index, or NaN when it has none.
	 * @throws IllegalArgumentException for an index outside the data.
	 */
	public double getValue(int series, int index) {
		return getSample(series, index).getFloatValue();
	}

	/** Returns the values of a series, NaN where there is none. */
	public double[] getSampleValues(int series) {
		double[] values = new double[sampleCount];
		for (int i = 0; i < sampleCount; i++)
			values[i] = getValue(series, i);
		return values;
	}

	/**
	 * Sets the values of a series; samples beyond the given values are cleared.
	 * @param values The values, or null to clear the series.
	 */
	public void setSampleValues(int series, double[] values) {
		for (int i = 0; i < sampleCount; i++) {
			ChartSample sample = getSample(series, i);
			if (values != null && i < values.length)
				sample.value = Double.valueOf(values[i]);
			else
				sample.clearValue();
		}
		ChangeTracker.markChanged();
		needsRedraw = layoutChanged = boundsChanged = true;
		requestRepaint();
	}

	/**
	 * True when the sample is selected; an index of -1 asks for the whole
	 * series, selected through its legend entry.
	 */
	public boolean isSelected(int series, int index) {
		if (index < 0)
			return seriesSelected[series];
		return getSample(series, index).isSelected();
	}

	/** Returns the axis (0 or 1) the series is drawn against. */
	public int getSeriesAxis(int series) {
		return seriesAxis[series];
	}

	/** Largest value on the given axis, and at least 0. */
	double maxStackedTotal(int axis) {
		double max = 0;
		for (int s = 0; s < seriesCount; s++)
			if (seriesAxis[s] == axis)
				for (int i = 0; i < sampleCount; i++)
					if (samples[s][i].hasValue())
						max = Math.max(max, samples[s][i].value.doubleValue());
		return max;
	}

	/** Smallest value on the given axis, and at most 0. */
	double minStackedTotal(int axis) {
		double min = 0;
		for (int s = 0; s < seriesCount; s++)
			if (seriesAxis[s] == axis)
				for (int i = 0; i < sampleCount; i++)
					if (samples[s][i].hasValue())
						min = Math.min(min, samples[s][i].value.doubleValue());
		return min;
	}

	// --- Labels and texts ---

	public String[] getSeriesLabels() {
		return seriesLabels;
	}

	public String[] getSampleLabels() {
		return sampleLabels;
	}

	public String getSeriesLabel(int series) {
		return seriesLabels[series];
	}

	public String getSampleLabel(int index) {
		return sampleLabels[index];
	}

	/**
	 * Returns the legend texts: the legend labels if set, else the sample
	 * labels for a single series (each sample has its own color), else the
	 * series labels.
	 */
	public String[] getSeriesNames() {
		if (legendLabels != null)
			return legendLabels;
		else if (getSeriesCount() <= 1 && !multiSeriesOn)
			return getSampleLabels();
		else
			return getSeriesLabels();
	}

	/** Returns the text set under the given name, or null. */
	public String getProperty(String key) {
		return (String) properties.get(key);
	}

	public String getAxisDescription(String key) {
		return (String) axisDescriptions.get(key);
	}

	/** Returns the font set for the given kind of label, or the chart font. */
	public Font getLabelFont(String key) {
		Font font = (Font) labelFonts.get(key);
		return (font != null) ? font : getChartFont();
	}

	/** The component font, or a plain 12 point font while the chart has none. */
	private Font getChartFont() {
		Font font = getFont();
		return (font != null) ? font : new Font(StringTable.get(3144), Font.PLAIN, 12);
	}

	/**
	 * Sets the font for the given kind of label.
	 * @param font The font, or null for the chart font.
	 */
	public void setFont(String key, Font font) {
		if (font != null)
			labelFonts.put(key, font);
		else
			labelFonts.remove(key);
		needsRedraw = layoutChanged = boundsChanged = true;
		requestRepaint();
	}

	/** Returns the rotation in degrees set for the given kind of label. */
	public int getLabelAngle(String key) {
		Integer angle = (Integer) labelAngles.get(key);
		return (angle != null) ? angle.intValue() : 0;
	}

	/** Sets the rotation in degrees for the given kind of label. */
	public void setTextAngle(String key, int angle) {
		labelAngles.put(key, Integer.valueOf(angle));
		needsRedraw = layoutChanged = boundsChanged = true;
		requestRepaint();
	}

	public Color getSampleLabelColor(int index) {
		return sampleLabelColors[index];
	}

	public Color getSeriesLabelColor(int series) {
		return seriesLabelColors[series];
	}

	/**
	 * Returns the width and height of a text whose lines are separated by
	 * line breaks, before any rotation.
	 */
	public Dimension getTextSize(String text, FontMetrics fm) {
		if (text == null)
			return new Dimension(0, 0);
		String[] lines = text.split("\n", -1);
		int width = 0;
		for (int i = 0; i < lines.length; i++)
			width = Math.max(width, fm.stringWidth(lines[i]));
		return new Dimension(width, lines.length * fm.getHeight());
	}

	/** Returns the bounding box of a text block of the given size rotated by angle degrees. */
	public Dimension getRotatedSize(Dimension size, int angle) {
		double radians = Math.toRadians(angle);
		double cos = Math.abs(Math.cos(radians));
		double sin = Math.abs(Math.sin(radians));
		return new Dimension((int) Math.round(size.width * cos + size.height * sin),
				(int) Math.round(size.width * sin + size.height * cos));
	}

	/**
	 * Draws a text block in the current font and color.
	 * @param x Left edge.
	 * @param y Baseline of the first line when the angle is a multiple of 180,
	 *          otherwise the top of the rotated block.
	 * @param size The size from getTextSize.
	 * @param align 0 aligns the lines left, 1 right.
	 * @param angle Clockwise rotation in degrees.
	 */
	public void drawText(Graphics g, String text, int x, int y, Dimension size, int align, int angle) {
		if (text == null)
			return;
		FontMetrics fm = g.getFontMetrics();
		String[] lines = text.split("\n", -1);
		if (angle % 360 == 0) {
			for (int i = 0; i < lines.length; i++) {
				int lineX = (align == 1) ? x + size.width - fm.stringWidth(lines[i]) : x;
				g.drawString(lines[i], lineX, y + i * fm.getHeight());
			}
			return;
		}
		// Rotate about the middle of the rotated block...
		Dimension box = getRotatedSize(size, angle);
		int top = (angle % 180 == 0) ? y - fm.getAscent() : y;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.translate(x + box.width / 2.0, top + box.height / 2.0);
		g2.rotate(Math.toRadians(angle));
		for (int i = 0; i < lines.length; i++) {
			int lineX = -size.width / 2;
			if (align == 1)
				lineX += size.width - fm.stringWidth(lines[i]);
			g2.drawString(lines[i], lineX, -size.height / 2 + fm.getAscent() + i * fm.getHeight());
		}
		g2.dispose();
	}

	/** Returns the label without the blanks around it, so a marker at its ends is found. */
	static String cleanLabel(String label) {
		int start = 0;
		int end = label.length();
		while (start < end && label.charAt(start) == ' ')
			start++;
		while (end > start && label.charAt(end - 1) == ' ')
			end--;
		return label.substring(start, end);
	}

	/**
	 * Formats a number with the given number of decimals; a negative count
	 * uses as many as the number needs. NaN gives an empty string.
	 */
	public String formatNumber(double value, int decimals) {
		if (Double.isNaN(value))
			return "";
		if (Double.isInfinite(value))
			return String.valueOf(value);
		BigDecimal number = BigDecimal.valueOf(value);
		if (decimals < 0)
			return number.stripTrailingZeros().toPlainString();
		return number.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	/** Decimals of the value labels of a series; -1 for as many as needed. */
	public int getValuePrecision(int series) {
		return valuePrecision;
	}

	/**
	 * Sets the decimals of the value labels.
	 * @param decimals The number of decimals, or -1 for as many as needed.
	 */
	public void setDecimalCount(int decimals) {
		valuePrecision = decimals;
		needsRedraw = layoutChanged = boundsChanged = true;
		requestRepaint();
	}

	public int getAxisPrecision(int axis) {
		return axisPrecision[axis];
	}

	public boolean hasValueLabels() {
		return valueLabelsOn;
	}

	public boolean isValueLabelsOn(int series) {
		return valueLabelsOn;
	}

	/** Turns the value labels on or off. */
	public void setValueLabelsOn(boolean on) {
		valueLabelsOn = on;
		needsRedraw = layoutChanged = boundsChanged = true;
		requestRepaint();
	}

	/** True when selecting a whole series highlights each of its samples. */
	public boolean isSeriesHighlightOn() {
		return seriesHighlightOn;
	}

	// --- Colors ---

	/** Returns the color of the series or sample with the given index. */
	public Color getSampleColor(int index) {
		return sampleColors[index % sampleColors.length];
	}

	public Color getLineColor() {
		return lineColor;
	}

	/** Returns the color of an axis, or the line color when none is set. */
	public Color getAxisColor(int axis) {
		return (axisColors[axis] != null) ? axisColors[axis] : getLineColor();
	}

	/** Returns the color of selected labels, or null. */
	public Color getSelectionColor() {
		return selectionColor;
	}

	/** Returns the insets set for the plot; -1 keeps the computed margin. */
	public Insets getPlotInsets() {
		return plotInsets;
	}

	// --- Axes ---

	/**
	 * Turns automatic scaling of an axis on or off. An auto-scaled axis
	 * reaches from the smallest to the largest value on it, 0 included.
	 */
	public void setAxisAutoScale(int axis, boolean on) {
		autoScale[axis] = on;
		needsRedraw = layoutChanged = boundsChanged = true;
		requestRepaint();
	}

	/** Sets the limits of the auto-scaled axes from the values. */
	private void scaleAxes() {
		for (int axis = 0; axis < autoScale.length; axis++)
			if (autoScale[axis]) {
				scaleMax[axis] = rangeMax[axis] = maxStackedTotal(axis);
				scaleMin[axis] = rangeMin[axis] = minStackedTotal(axis);
			}
	}

	/**
	 * Sets the pixel position of the zero line of each axis in the plot;
	 * a zero outside the range lies on the nearer edge.
	 */
	void updateAxisPositions(Rectangle bounds) {
		scaleAxes();
		for (int axis = 0; axis < axisPositions.length; axis++) {
			double span = scaleMax[axis] - scaleMin[axis];
			double zero = Math.min(Math.max(0, scaleMin[axis]), scaleMax[axis]);
			double part = (span == 0) ? 0 : (zero - scaleMin[axis]) / span;
			if (orientation == 1)
				axisPositions[axis] = bounds.y + bounds.height - (int) Math.round(part * bounds.height);
			else
				axisPositions[axis] = bounds.x + (int) Math.round(part * bounds.width);
		}
	}

	/**
	 * Returns the area the samples are spread over: the plot itself, or a
	 * larger area when only part of the samples is visible, placed so that the
	 * visible samples fill the plot.
	 */
	public Rectangle getInnerBounds(Rectangle bounds) {
		Rectangle inner = new Rectangle(bounds);
		int first = visibleRange[0];
		int count = visibleRange[1];
		if (count > 0 && (first > 0 || count < sampleCount)) {
			if (orientation == 1) {
				inner.width = bounds.width * sampleCount / count;
				inner.x = bounds.x - bounds.width * first / count;
			}
			else {
				inner.height = bounds.height * sampleCount / count;
				inner.y = bounds.y - bounds.height * first / count;
			}
		}
		return inner;
	}

	/** Returns the axis label text of a value: prefix, number and suffix. */
	private String getAxisLabel(int axis, double value) {
		String prefix = getProperty(StringTable.get(axis == 0 ? 5090 : 5125));
		String suffix = getProperty(StringTable.get(axis == 0 ? 5107 : 5144));
		String label = formatNumber(value, getAxisPrecision(axis));
		label = (prefix != null) ? prefix + label : label;
		return (suffix != null) ? label + suffix : label;
	}

	/**
	 * Draws the value axes with their highest and lowest labels (inside the
	 * ends of a vertical axis, centred on the ends of a horizontal one), the
	 * category axis along the zero line of axis 0, and the axis names.
	 */
	void drawAxes(Graphics g, Rectangle bounds) {
		g.setFont(getLabelFont(StringTable.get(5075)));
		FontMetrics fm = g.getFontMetrics();
		int right = bounds.x + bounds.width;
		int bottom = bounds.y + bounds.height;
		for (int axis = 0; axis < axisOn.length; axis++) {
			if (!axisOn[axis])
				continue;
			g.setColor(getAxisColor(axis));
			String max = getAxisLabel(axis, rangeMax[axis]);
			String min = getAxisLabel(axis, rangeMin[axis]);
			if (orientation == 1) {
				int x = (axisSide[axis] == 0) ? bounds.x : right;
				g.drawLine(x, bounds.y, x, bottom);
				if (axisLabelsOn[axis]) {
					int maxX = (axisSide[axis] == 0) ? x - 2 - fm.stringWidth(max) : x + 2;
					int minX = (axisSide[axis] == 0) ? x - 2 - fm.stringWidth(min) : x + 2;
					g.drawString(max, maxX, bounds.y + fm.getAscent());
					g.drawString(min, minX, bottom);
				}
			}
			else {
				int y = (axisSide[axis] == 0) ? bottom : bounds.y;
				g.drawLine(bounds.x, y, right, y);
				if (axisLabelsOn[axis]) {
					int baseline = (axisSide[axis] == 0) ? y + fm.getMaxAscent() : y - fm.getDescent();
					g.drawString(max, right - fm.stringWidth(max) / 2, baseline);
					g.drawString(min, bounds.x - fm.stringWidth(min) / 2, baseline);
				}
			}
		}
		g.setColor(getLineColor());
		if (orientation == 1)
			g.drawLine(bounds.x, axisPositions[0], right, axisPositions[0]);
		else
			g.drawLine(axisPositions[0], bounds.y, axisPositions[0], bottom);

		// The axis names sit at the outer edges, where getPlotBounds left room for them.
		Dimension size = getSize();
		g.setColor(getForeground());
		String name = getProperty(StringTable.get(5164));
		if (name != null) {
			g.setFont(getLabelFont(StringTable.get(5180)));
			fm = g.getFontMetrics();
			int angle = (orientation == 1) ? 0 : getLabelAngle(StringTable.get(5200));
			Dimension textSize = getTextSize(name, fm);
			Dimension box = getRotatedSize(textSize, angle);
			if (orientation == 1)
				drawText(g, name, bounds.x + (bounds.width - box.width) / 2,
						size.height - box.height + fm.getAscent() - 1, textSize, 0, angle);
			else
				drawText(g, name, 1, bounds.y + (bounds.height - box.height) / 2
						+ (angle % 180 == 0 ? fm.getAscent() : 0), textSize, 0, angle);
		}
		g.setFont(getLabelFont(StringTable.get(5253)));
		fm = g.getFontMetrics();
		for (int axis = 0; axis < 2; axis++) {
			name = getProperty(StringTable.get(axis == 0 ? 5221 : 5236));
			if (name == null || !axisOn[axis])
				continue;
			int angle = (orientation != 1) ? 0
					: getLabelAngle(StringTable.get(axis == 0 ? 5272 : 5292));
			Dimension textSize = getTextSize(name, fm);
			Dimension box = getRotatedSize(textSize, angle);
			int ascent = (angle % 180 == 0) ? fm.getAscent() : 0;
			if (orientation == 1) {
				// A name on the right stays clear of the legend.
				int edge = size.width;
				if (isLegendOn() && legendBounds != null && legendBounds.length > 0)
					edge = legendBounds[0].x - 5;
				int x = (axisSide[axis] == 0) ? 1 : edge - box.width - 1;
				drawText(g, name, x, bounds.y + (bounds.height - box.height) / 2 + ascent,
						textSize, 0, angle);
			}
			else {
				int y = (axisSide[axis] == 0) ? size.height - box.height - 1 : 1;
				drawText(g, name, bounds.x + (bounds.width - box.width) / 2, y + ascent,
						textSize, 0, angle);
			}
		}
	}

	// --- Legend ---

	public boolean isLegendOn() {
		return legendOn;
	}

	/** Turns the legend on or off. */
	public void setLegendOn(boolean on) {
		legendOn = on;
		needsRedraw = layoutChanged = boundsChanged = true;
		requestRepaint();
	}

	/** Width of the legend for the given texts: a color box and the text per entry. */
	private int getLegendWidth(String[] labels, FontMetrics fm) {
		int width = 0;
		for (int i = 0; i < labels.length; i++)
			width = Math.max(width, getTextSize(labels[i], fm).width);
		return fm.getAscent() + width + 15;
	}

	/**
	 * Returns the area of the component left for the plot and its margins
	 * once the legend, on the right, has its room.
	 */
	Rectangle getBoundsForLegend(String[] labels) {
		scaleAxes();
		Dimension size = getSize();
		Rectangle bounds = new Rectangle(0, 0, size.width, size.height);
		legendSize.width = (isLegendOn() && labels != null)
				? getLegendWidth(labels, getFontMetrics(getChartFont())) : 0;
		bounds.width -= legendSize.width;
		return bounds;
	}

	/**
	 * Draws the legend right of the plot, one entry per text in the color of
	 * the series or sample with the same index, and keeps the entries' bounds
	 * for hit testing.
	 */
	void drawLegend(Graphics g, Rectangle bounds, String[] labels) {
		if (labels == null)
			return;
		g.setFont(getChartFont());
		FontMetrics fm = g.getFontMetrics();
		int box = fm.getAscent();
		int width = getLegendWidth(labels, fm);
		int x = getSize().width - width + 5;
		int height = 0;
		for (int i = 0; i < labels.length; i++)
			height += Math.max(box, getTextSize(labels[i], fm).height) + 5;
		int y = bounds.y + (bounds.height - height) / 2;
		Rectangle[] entries = new Rectangle[labels.length];
		for (int i = 0; i < labels.length; i++) {
			Dimension textSize = getTextSize(labels[i], fm);
			int rowHeight = Math.max(box, textSize.height);
			g.setColor(getSampleColor(i));
			g.fillRect(x, y + (rowHeight - box) / 2, box, box);
			g.setColor(getLineColor());
			g.drawRect(x, y + (rowHeight - box) / 2, box, box);
			g.setColor(getForeground());
			drawText(g, labels[i], x + box + 5, y + (rowHeight - textSize.height) / 2 + fm.getAscent(),
					textSize, 0, 0);
			entries[i] = new Rectangle(x, y, width - 5, rowHeight);
			y += rowHeight + 5;
		}
		legendBounds = entries;
	}

	// --- Depth ---

	public boolean is3DModeOn() {
		return mode3DOn;
	}

	// --- Overlays ---

	/** Adds a chart to be drawn in the plot of this one. */
	public void addSubChart(ChartBase chart) {
		overlays.addElement(chart);
		chart.parentChart = this;
		needsRedraw = layoutChanged = boundsChanged = true;
		requestRepaint();
	}

	/** True when the overlay with the given index is visible. */
	boolean isOverlayVisible(int i) {
		return ((ChartBase) overlays.elementAt(i)).isVisible();
	}

	// --- Selection ---

	/**
	 * Finds a sample at the given chart coordinate: first in the overlays,
	 * then among the legend entries, where a hit stands for the whole series
	 * (index -1), or for a sample when a single series has one entry per
	 * sample. The hit is remembered for drawHighlight.
	 * @param point Point to test.
	 */
	public ChartSample findSampleAt(Point point) {
		if (point == null)
			return null;
		ChartSample sample = null;
		for (int i = overlays.size() - 1; i >= 0 && sample == null; i--) {
			ChartBase chart = (ChartBase) overlays.elementAt(i);
			if (chart != null)
				sample = chart.findSampleAt(point);
		}
		if (sample == null && isLegendOn() && legendBounds != null)
			for (int entry = 0; entry < legendBounds.length; entry++)
				if (legendBounds[entry] != null && legendBounds[entry].contains(point)) {
					if (getSeriesCount() > 1 || multiSeriesOn) {
						sample = new ChartSample(-1);
						sample.setSeries(entry);
					}
					else if (entry < getSampleCount())
						sample = getSample(0, entry);
					break;
				}
		if (sample != null) {
			selectedIndex = sample.getIndex();
			selectedSeries = sample.getSeries();
			selectionPoint = point;
		}
		else {
			selectedIndex = -1;
			selectedSeries = -1;
		}
		return sample;
	}

	/**
	 * Draws the highlights of the overlays, from the last added to the first,
	 * until one draws.
	 * @return true if a highlight was drawn.
	 */
	boolean drawHighlight(Graphics g, Rectangle bounds) {
		boolean drawn = false;
		for (int i = overlays.size() - 1; i >= 0 && !drawn; i--) {
			ChartBase chart = (ChartBase) overlays.elementAt(i);
			if (chart != null && isOverlayVisible(i))
				drawn = chart.drawHighlight(g, bounds);
		}
		return drawn;
	}

	/**
	 * A click runs the hit test and toggles the selection of the sample found
	 * (of the whole series for a legend entry). The listeners then get an
	 * ItemEvent whose item is the sample and whose source is the chart that
	 * holds it; it is always SELECTED, as it tells which sample was clicked,
	 * so two such events for one sample in a short time make a double click.
	 */
	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_CLICKED) {
			ChartSample sample = findSampleAt(e.getPoint());
			if (sample != null) {
				if (sample.getIndex() >= 0)
					sample.selected = !sample.selected;
				else if (sample.getSeries() < seriesCount) {
					seriesSelected[sample.getSeries()] = !seriesSelected[sample.getSeries()];
					sample.selected = seriesSelected[sample.getSeries()];
				}
				if (itemListener != null)
					itemListener.itemStateChanged(new ItemEvent(getOwner(sample),
							ItemEvent.ITEM_STATE_CHANGED, sample, ItemEvent.SELECTED));
			}
			needsRedraw = true;
			requestRepaint();
		}
		super.processMouseEvent(e);
	}

	/** Returns the overlay that holds the sample, or this chart. */
	private ChartBase getOwner(ChartSample sample) {
		for (int i = 0; i < overlays.size(); i++) {
			ChartBase chart = (ChartBase) overlays.elementAt(i);
			for (int s = 0; chart != null && s < chart.seriesCount; s++)
				for (int j = 0; j < chart.sampleCount; j++)
					if (chart.samples[s][j] == sample)
						return chart;
		}
		return this;
	}

	public void addItemListener(ItemListener listener) {
		itemListener = AWTEventMulticaster.add(itemListener, listener);
	}

	public void removeItemListener(ItemListener listener) {
		itemListener = AWTEventMulticaster.remove(itemListener, listener);
	}

	/** Returns the selected samples, or null when none is selected. */
	public Object[] getSelectedObjects() {
		Vector selected = new Vector();
		for (int s = 0; s < seriesCount; s++)
			for (int i = 0; i < sampleCount; i++)
				if (samples[s][i].isSelected())
					selected.addElement(samples[s][i]);
		return selected.isEmpty() ? null : selected.toArray();
	}

	// Members that LineChart and ProbeChart use; MonitorPanel, PercentLabel and ChartApplet call several too.

	/** True when the last sample with a value of each series sits at the right edge. */
	boolean rightAligned;
	/** Size of the legend when it sits right of the plot. */
	Dimension legendSize = new Dimension();
	/** Position of the legend; 1 is right of the plot. */
	private int legendPosition;
	/** Marker images by name. */
	Hashtable images = new Hashtable();
	/** Name of the marker image of each series, or null for a drawn marker. */
	private String[] sampleImages = new String[0];
	/** Fill color of hollow markers. */
	private Color markerColor = Color.lightGray;
	/** Pixels a hit area reaches beyond the plot. */
	private int hitTolerance;

	/**
	 * Returns the samples of a series.
	 * @throws IllegalArgumentException for a series outside the data.
	 */
	public ChartSample[] getSamples(int series) {
		if (series < 0 || series >= seriesCount)
			throw new IllegalArgumentException(StringTable.get(102) + series);
		return samples[series];
	}

	/** Returns the largest value of a series, of all series for -1, or NaN when there is none. */
	public double getSeriesMax(int series) {
		double max = Double.NaN;
		for (int s = 0; s < seriesCount; s++)
			if (series < 0 || s == series)
				for (int i = 0; i < sampleCount; i++)
					if (samples[s][i].hasValue() && (Double.isNaN(max) || samples[s][i].value > max))
						max = samples[s][i].value.doubleValue();
		return max;
	}

	/** Sets the highest value of an axis. */
	public void setUpperRange(int axis, double value) {
		scaleMax[axis] = value;
		rangeMax[axis] = value;
		needsRedraw = layoutChanged = boundsChanged = true;
		requestRepaint();
	}

	/** Returns the highest value of an axis. */
	public double getUpperRange(int axis) {
		return rangeMax[axis];
	}

	/** Sets the lowest value of an axis. */
	public void setLowerRange(int axis, double value) {
		scaleMin[axis] = value;
		rangeMin[axis] = value;
		needsRedraw = layoutChanged = boundsChanged = true;
		requestRepaint();
	}

	/** Sets the decimals of the labels of an axis. */
	public void setAxisDecimals(int axis, int decimals) {
		axisPrecision[axis] = decimals;
		needsRedraw = layoutChanged = boundsChanged = true;
		requestRepaint();
	}

	/**
	 * Sets the colors of the series or samples by index.
	 * @param colors The colors, or null for the default colors.
	 */
	public void setSeriesColors(Color[] colors) {
		sampleColors = ((colors != null) ? colors : DEFAULT_COLORS).clone();
		needsRedraw = true;
		requestRepaint();
	}

	/**
	 * Sets the color of the series or sample with the given index.
	 * @param color The color, or null for the default color.
	 */
	public void setSeriesColor(int index, Color color) {
		if (index >= sampleColors.length) {
			Color[] colors = new Color[index + 1];
			for (int i = 0; i < colors.length; i++)
				colors[i] = getSampleColor(i);
			sampleColors = colors;
		}
		sampleColors[index] = (color != null) ? color : DEFAULT_COLORS[index % DEFAULT_COLORS.length];
		needsRedraw = true;
		requestRepaint();
	}

	/** Sets the label of a series; the labels grow to hold it. */
	public void setSeriesLabel(int series, String label) {
		if (series >= seriesLabels.length)
			seriesLabels = Arrays.copyOf(seriesLabels, series + 1);
		seriesLabels[series] = label;
		needsRedraw = layoutChanged = boundsChanged = true;
		requestRepaint();
	}

	/**
	 * Sets the text kept under the given name (see getProperty).
	 * @param value The text, or null to remove it.
	 */
	public void setLabel(String key, String value) {
		if (value != null)
			properties.put(key, value);
		else
			properties.remove(key);
		needsRedraw = layoutChanged = boundsChanged = true;
		requestRepaint();
	}

	/**
	 * Highlights the sample of the given series and index without selecting
	 * it; (-1, -1) removes the highlight.
	 */
	public void setHighlight(int series, int index) {
		selectedSeries = series;
		selectedIndex = index;
		requestRepaint();
	}

	/**
	 * Selects or deselects the sample of the given series and index, or every
	 * sample of the series for index -1; the item listeners hear of each
	 * sample changed only when notify is true.
	 */
	public void setHighlight(int series, int index, boolean selected, boolean notify) {
		for (int i = 0; i < sampleCount; i++)
			if ((index < 0 || i == index) && samples[series][i].selected != selected) {
				samples[series][i].selected = selected;
				if (notify && itemListener != null)
					itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
							samples[series][i], selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
			}
		needsRedraw = true;
		requestRepaint();
	}

	/** Returns the pixels a hit area reaches beyond the plot. */
	protected int getHitTolerance() {
		return hitTolerance;
	}

	/** Returns the position of the legend; 1 is right of the plot. */
	public int getLegendPosition() {
		return legendPosition;
	}

	/** Returns the fill color of hollow markers. */
	public Color getMarkerColor() {
		return markerColor;
	}

	/** Returns the name of the marker image of a series, or null. */
	public String getSampleImage(int series) {
		return (series < sampleImages.length) ? sampleImages[series] : null;
	}

	/** Returns the size of the named image; 0 by 0 when there is none. */
	Dimension getImageSize(String name) {
		Image image = (name != null) ? (Image) images.get(name) : null;
		if (image == null)
			return new Dimension(0, 0);
		return new Dimension(image.getWidth(this), image.getHeight(this));
	}

	// Setters that ChartApplet and MonitorPanel call.

	/** The applet that shows this chart, or null. */
	ChartApplet ownerApplet;
	/** Set by the applet's special-mode key; no chart reads it. */
	public boolean specialMode;
	/** An integer option given to all charts at once. */
	private static int globalOption;

	// Settings that the applet passes on and the charts keep.
	private double[] targetValues;
	private int[] seriesOverlap = new int[0];
	private boolean[] seriesLabelsShown = new boolean[0];
	private Color[] defaultPointColors;
	private Color[] defaultPointPatterns;
	private Color pointColor;
	private Color sumColor;
	private Color chartBackground = Color.white;
	private Color plotBackground;
	private boolean autoRange;
	private double autoRangeMin;
	private double autoRangeMax;
	private int[] axisStyles = new int[2];
	private int[] axisLabelStyles = new int[2];
	private boolean[] axisReversed = new boolean[2];
	private int[] gridModes = new int[2];
	private double[] percentRange = {0.0, 100.0};
	private String title;
	private boolean titleOn = true;
	private int labelDirection = 1;
	private boolean insideLabelsOn;
	private boolean labelClippingOn = true;
	private Hashtable counts = new Hashtable();
	private boolean[] borderSides = new boolean[4];
	private boolean multiColorOn;
	private boolean zoomOn;
	private boolean valueLinesOn;
	/** Per series name: the width, color and style of its value line. */
	private Hashtable valueLines = new Hashtable();

	/** Sets the option shared by all charts. */
	public static void setGlobalOption(int option) {
		globalOption = option;
	}

	/**
	 * Splits a text at each occurrence of the delimiter; empty parts are
	 * kept, so a text without the delimiter gives one part.
	 * @return The parts, or null for a null text.
	 */
	public static String[] split(String s, String delim) {
		if (s == null)
			return null;
		return s.split(java.util.regex.Pattern.quote(delim), -1);
	}

	/** A setting changed: everything is recomputed and repainted. */
	private void settingChanged() {
		needsRedraw = layoutChanged = boundsChanged = true;
		requestRepaint();
	}

	public void setSampleValue(int series, int index, double value) {
		getSample(series, index).value = Double.valueOf(value);
		ChangeTracker.markChanged();
		settingChanged();
	}

	/** @param values The target values, or null for none. */
	public void setTargetValues(double[] values) {
		targetValues = values;
		settingChanged();
	}

	public void setSeriesOverlap(int series, int mode) {
		if (series >= seriesOverlap.length)
			seriesOverlap = Arrays.copyOf(seriesOverlap, series + 1);
		seriesOverlap[series] = mode;
		settingChanged();
	}

	/**
	 * Puts a series on a value axis (0 or 1).
	 * @param series The series, or -1 for all series.
	 */
	public void setSeriesRange(int series, int axis) {
		if (series < 0)
			Arrays.fill(seriesAxis, axis);
		else
			seriesAxis[series] = axis;
		settingChanged();
	}

	public void setDefaultPointColors(Color[] colors) {
		defaultPointColors = colors;
		settingChanged();
	}

	public void setDefaultPointPatterns(Color[] patterns) {
		defaultPointPatterns = patterns;
		settingChanged();
	}

	/**
	 * Sets the color of the label of a sample.
	 * @param color The color, or null for the foreground color.
	 */
	public void setSampleLabelColor(int index, Color color) {
		if (index >= sampleLabelColors.length)
			sampleLabelColors = Arrays.copyOf(sampleLabelColors, index + 1);
		sampleLabelColors[index] = color;
		settingChanged();
	}

	/**
	 * Sets where the value labels go.
	 * @param style 0, 1, or 3 for the popup only.
	 */
	public abstract void setValueLabelStyle(int style);

	public void setPointColor(Color color) {
		pointColor = color;
		settingChanged();
	}

	public void setSumColor(Color color) {
		sumColor = color;
		settingChanged();
	}

	public void setMarkerColor(Color color) {
		markerColor = color;
		settingChanged();
	}

	public void setLineColor(Color color) {
		lineColor = color;
		settingChanged();
	}

	public void setChartBackground(Color color) {
		chartBackground = color;
		settingChanged();
	}

	/** @param color The color behind the plot, or null for none. */
	public void setPlotBackground(Color color) {
		plotBackground = color;
		settingChanged();
	}

	/** @param color The color of the axis, or null for the line color. */
	public void setAxisColor(int axis, Color color) {
		axisColors[axis] = color;
		settingChanged();
	}

	// The range setters take a factor that scales the range; the applet always passes 1.0.

	/** Sets the highest value of an axis to limit times factor. */
	public void setUpperRangeBound(int axis, double factor, double limit) {
		setUpperRange(axis, limit * factor);
	}

	/** Sets the lowest value of an axis to minus limit times factor. */
	public void setLowerRangeBound(int axis, double factor, double limit) {
		setLowerRange(axis, -limit * factor);
	}

	/** Sets the highest value of an axis back to its default (100) times factor. */
	public void resetUpperRange(int axis, double factor) {
		setUpperRange(axis, 100.0 * factor);
	}

	/** Sets the lowest value of an axis back to its default (0). */
	public void resetLowerRange(int axis, double factor) {
		setLowerRange(axis, 0.0);
	}

	/** Sets the ranges of both axes back to their defaults. */
	public void resetRange(double factor) {
		for (int axis = 0; axis < 2; axis++) {
			resetUpperRange(axis, factor);
			resetLowerRange(axis, factor);
		}
	}

	public void setAutoRange(boolean on) {
		autoRange = on;
		settingChanged();
	}

	public void setAutoRangeBounds(boolean on, double min, double max) {
		autoRangeMin = min;
		autoRangeMax = max;
		setAutoRange(on);
	}

	public void setAxisVisible(int axis, boolean visible) {
		axisOn[axis] = visible;
		settingChanged();
	}

	public void setAxisStyle(int axis, int style) {
		axisStyles[axis] = style;
		settingChanged();
	}

	public void setAxisLabelStyle(int axis, int style) {
		axisLabelStyles[axis] = style;
		settingChanged();
	}

	public void setAxisReversed(int axis, boolean reversed) {
		axisReversed[axis] = reversed;
		settingChanged();
	}

	/** @param mode 0, 1 or 2. */
	public void setGridMode(int axis, int mode) {
		gridModes[axis] = mode;
		settingChanged();
	}

	public void setPercentRange(double min, double max) {
		percentRange = new double[] {min, max};
		settingChanged();
	}

	/**
	 * Shows only the samples from start to end.
	 * @param end The last sample shown, or -1 for the last one.
	 */
	public void setSampleRange(int start, int end) {
		visibleRange = new int[] {start, ((end < 0) ? sampleCount - 1 : end) - start + 1};
		settingChanged();
	}

	/** @param labels The series labels, or null for none. */
	public void setSeriesLabels(String[] labels) {
		seriesLabels = (labels != null) ? Arrays.copyOf(labels, seriesCount) : new String[seriesCount];
		settingChanged();
	}

	/** @param labels The sample labels, or null for none. */
	public void setSampleLabels(String[] labels) {
		sampleLabels = (labels != null) ? Arrays.copyOf(labels, sampleCount) : new String[sampleCount];
		settingChanged();
	}

	/** @param labels The legend texts, or null for the series or sample labels. */
	public void setLegendLabels(String[] labels) {
		legendLabels = labels;
		settingChanged();
	}

	/** @param position 0 to 4. */
	public void setLegendPosition(int position) {
		legendPosition = position;
		settingChanged();
	}

	/**
	 * Turns the series labels on or off.
	 * @param series The series, or -1 for all series.
	 */
	public void setSeriesLabelsOn(int series, boolean on) {
		if (series < 0)
			seriesLabelsOn = on;
		else {
			if (series >= seriesLabelsShown.length)
				seriesLabelsShown = Arrays.copyOf(seriesLabelsShown, series + 1);
			seriesLabelsShown[series] = on;
		}
		settingChanged();
	}

	/** @param text The header, or null or empty for none. */
	public void setHeader(String text) {
		headerLabels.removeAllElements();
		if (text != null && text.length() > 0)
			headerLabels.addElement(text);
		settingChanged();
	}

	/** The title is the label under entry 5164, which the charts draw while the title is on. */
	public void setTitle(String text) {
		title = text;
		setLabel(StringTable.get(5164), titleOn ? title : null);
	}

	public void setTitleOn(boolean on) {
		titleOn = on;
		setLabel(StringTable.get(5164), titleOn ? title : null);
	}

	/** @param direction 0 to 3. */
	public void setLabelDirection(int direction) {
		labelDirection = direction;
		settingChanged();
	}

	public void setInsideLabelsOn(boolean on) {
		insideLabelsOn = on;
		settingChanged();
	}

	public void setLabelClippingOn(boolean on) {
		labelClippingOn = on;
		settingChanged();
	}

	/** Sets the number of the given name. */
	public void setCount(String key, int count) {
		counts.put(key, Integer.valueOf(count));
		settingChanged();
	}

	/**
	 * Sets the margins around the plot; -1 keeps the computed one.
	 */
	public void setMargins(int left, int bottom, int right, int top) {
		plotInsets = new Insets(top, left, bottom, right);
		settingChanged();
	}

	/** @param side 0 to 3. */
	public void setBorderSide(int side, boolean on) {
		borderSides[side] = on;
		settingChanged();
	}

	public void setMultiColorOn(boolean on) {
		multiColorOn = on;
		settingChanged();
	}

	/**
	 * Highlights the sample of the first series with the given index.
	 * @param index The sample, or -1 for none.
	 */
	public void setSelectedIndex(int index) {
		setHighlight((index < 0) ? -1 : 0, index);
	}

	public void setSeriesHighlightOn(boolean on) {
		seriesHighlightOn = on;
		settingChanged();
	}

	public void setZoomOn(boolean on) {
		zoomOn = on;
		settingChanged();
	}

	public void setValueLinesOn(boolean on) {
		valueLinesOn = on;
		settingChanged();
	}

	/**
	 * Sets the value line of a series.
	 * @param color The color, or null to remove the line.
	 */
	public void setValueLine(String series, double width, Color color, int style) {
		if (color != null)
			valueLines.put(series, new Object[] {Double.valueOf(width), color, Integer.valueOf(style)});
		else
			valueLines.remove(series);
		settingChanged();
	}

	/**
	 * Sets the image of the markers of a series.
	 * @param name The name of the image in images, or null for a drawn marker.
	 */
	public void setSampleImage(int series, String name) {
		if (series >= sampleImages.length)
			sampleImages = Arrays.copyOf(sampleImages, series + 1);
		sampleImages[series] = name;
		settingChanged();
	}

	/** Loads an image from a file name, for charts shown without an applet host. */
	public Image loadImage(String name) {
		return java.awt.Toolkit.getDefaultToolkit().getImage(name);
	}

	public void putImage(String name, Image image) {
		images.put(name, image);
		settingChanged();
	}

	// Switches that MonitorPanel sets on its line chart and that fit every chart.

	/** Grid on; stored only, as no chart draws a grid yet. */
	private boolean gridOn;

	/** Turns the grid on or off; stored only, as no chart draws a grid yet. */
	public void setShowGrid(boolean on) {
		gridOn = on;
	}

	/** Turns the value labels of every axis on or off. */
	public void setShowAxes(boolean on) {
		Arrays.fill(axisLabelsOn, on);
		settingChanged();
	}

	/** Shows or hides every axis. */
	public void setAxisVisible(boolean visible) {
		for (int axis = 0; axis < axisOn.length; axis++)
			setAxisVisible(axis, visible);
	}
}
