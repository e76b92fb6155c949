/*
 * Lays out and paints a bar chart with one rectangle per series and sample, drawn side by side
 * (plotMode 0) or stacked (plotMode 1), vertically or horizontally, and optionally with depth.
 * Setters only change settings and raise the needsRedraw, boundsChanged and layoutChanged flags
 * before requesting a repaint. paintChart then runs in a fixed order: getPlotBounds (cached until
 * boundsChanged) fixes the plot margins, layoutBars fills the shared bars array, and the
 * background, legend, axes, labels, bars, overlays and popups are drawn. findSampleAt hit-tests
 * against that same bars array and leaves selectedIndex, selectedSeries and selectionPoint set for
 * drawHighlight to read on the next paint.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Enumeration;

import strings.StringTable;

/**
 * BarChart draws the samples of one or more series as rectangular bars,
 * side by side or stacked, as vertical or horizontal bars and optionally
 * with depth.
 */
public class BarChart extends ChartBase {

	/**
	 * When true, drawBar colors each bar by its series, or by its sample when the chart shows a
	 * single plain series; when false every bar uses sample color 0.
	 */
	private boolean multiColorOn;
	/**
	 * Where value labels go: 0 inside the bar, 1 beyond its end, 3 in the popup. formatLabel
	 * compares it with the same position codes used by sampleLabelPosition and
	 * seriesLabelPosition.
	 */
	private int valueLabelPosition;
	private boolean barOutline;
	private Color outlineColor;
	/**
	 * Read only by drawCategoryLabels, where it makes labels that would overlap the previous one
	 * be skipped.
	 */
	private boolean skipOverlappingLabels;
	/**
	 * Share of each category's thickness taken by its bars, kept in 0..1 by setBarRatio. With 0.4
	 * and a 100 px category, the bars fill 40 px and 30 px of gap sits on each side.
	 */
	private double barRatio;
	/**
	 * 0 draws the series side by side within a category; 1 stacks them, positives upward from the
	 * axis and negatives downward.
	 */
	private int plotMode;
	/**
	 * Bar rectangles indexed [series][sample], built by layoutBars and read by hit testing,
	 * drawing, label placement and popups. It stays null until the first layout.
	 */
	private Rectangle bars[][];


	/**
	 * Create a new BarChart.
	 */
	public BarChart() {
		this(1);
	}
	/**
	 * Create a new BarChart with a given number of series.
	 * @param series The initial number of series.
	 */
	public BarChart(int series) {
		this(series, 100.0);
	}
	/**
	 * Create a new BarChart with the given number of series and the
	 * y-axis maximum limit (i.e., the value for the top of the plot area).
	 * @param series The initial number of series.
	 * @param maxY The y-axis maximum limit.
	 */
	public BarChart(int series, double maxY) {
		this(series, maxY, 0.0);
	}
	/**
	 * Create a new BarChart with the given number of series and the
	 * y-axis maximum and minimum limits (i.e., the top and bottom of
	 * the plot area).
	 * @param series The initial number of series.
	 * @param maxY The y-axis maximum limit.
	 * @param minY The y-axis minimum limit.
	 */
	public BarChart(int series, double maxY, double minY) {
		// Starts the chart with a single sample per series.
		this(1, series, maxY, minY);
	}
	/**
	 * Create a new BarChart with the given number of series and the
	 * y-axis maximum and minimum limits (i.e., the top and bottom of
	 * the plot area).
	 * @param samples The number of samples per series.
	 * @param series The initial number of series.
	 * @param maxY The y-axis maximum limit.
	 * @param minY The y-axis minimum limit.
	 */
	public BarChart(int samples, int series, double maxY, double minY) {
		super(series);
		// Auto repaint is off while the defaults are set so that no setter call repaints a
		// half-built chart; it is turned back on at the end.
		setUpdateEnabled(false);
		setSampleCount(samples);
		chartType = StringTable.get(2649);
		// Both the scale and the range limits of axis 0 start at the given bounds.
		scaleMax[0] = maxY;
		rangeMax[0] = maxY;
		scaleMin[0] = minY;
		rangeMin[0] = minY;
		multiColorOn = false;
		// Layout 2 puts the category labels along the axis (see setLayout).
		layout = 2;
		valueLabelPosition = 1;
		// Position 1 places series and sample labels beyond the end of the bars.
		seriesLabelPosition = 1;
		sampleLabelPosition = 1;
		barOutline = true;
		skipOverlappingLabels = false;
		barRatio = 0.4;
		plotMode = 0;
		multiSeriesOn = false;
		barRatio = 0.4;
		outlineColor = null;
		seriesLabelsOn = false;
		setUpdateEnabled(true);
	}

	/**
	 * Reset this chart: clear all data and restore settings to default.
	 */
	public final void reset() {
		// The base class resets shared state first, and then the values owned by this class go
		// back to the same defaults the constructor sets.
		super.reset();
		// Restore class specific values to defaults...
		multiColorOn = false;
		layout = 2;
		valueLabelPosition = 1;
		seriesLabelPosition = 1;
		sampleLabelPosition = 1;
		barOutline = true;
		skipOverlappingLabels = false;
		barRatio = 0.4;
		plotMode = 0;
		multiSeriesOn = false;
		outlineColor = null;
		seriesLabelsOn = false;
	}

	/** Max value for the given axis, including the totals of stacked bars. */
	final double maxStackedTotal(int axis) {
		// Only stacked charts whose series 0 is on the requested axis need more than the base
		// maximum. For each sample the positive values of every series are summed, and the largest
		// sum wins. Example: values 3, -2 and 5 give 8, so the result is max(base, 8).
		if (plotMode != 0 && getSeriesAxis(0) == axis) {
			double dMax = super.maxStackedTotal(axis);
			int nr = getSampleCount();
			int ns = getSeriesCount();
			for (int r = 0; r < nr; r++) {
				double dTotal = 0;
				for (int s = 0; s < ns; s++) {
					ChartSample sample = getSample(s, r);
					if (sample != null && sample.value != null
							&& !sample.value.isNaN() && sample.value > 0)
						dTotal += sample.value;
				}
				dMax = Math.max(dMax, dTotal);
			}
			return dMax;
		} else
			return super.maxStackedTotal(axis);
	}
	/** Min value for the given axis, including the totals of stacked bars. */
	final double minStackedTotal(int axis) {
		// Mirrors maxStackedTotal for negatives, but without the axis check. In stacked mode the
		// negative values of each sample are summed, so -2 and -4 in one sample give -6 as a
		// candidate minimum.
		if (plotMode == 0)
			return super.minStackedTotal(axis);
		else {
			double dMin = super.minStackedTotal(axis);
			int nr = getSampleCount();
			int ns = getSeriesCount();
			for (int r = 0; r < nr; r++) {
				double dTotal = 0;
				for (int s = 0; s < ns; s++) {
					ChartSample sample = getSample(s, r);
					if (sample != null && sample.value != null
							&& !sample.value.isNaN() && sample.value < 0)
						dTotal += sample.value;
				}
				dMin = Math.min(dMin, dTotal);
			}
			return dMin;
		}
	}

	/**
	 * Shrinks the given bounds to make room for the labels drawn beyond
	 * the ends of the bars.
	 */
	private Rectangle shrinkForLabels(Rectangle bounds) {
		// The non-short-circuit | tests every condition. Room is taken only when value, sample or
		// series labels are placed beyond the bars (position 1).
		if (!((isValueLabelsOn(0) && valueLabelPosition == 1)
				| (sampleLabelsOn && sampleLabelPosition == 1)
				| (seriesLabelsOn && seriesLabelPosition == 1)))
			return bounds;
		// Stacked charts without value labels show no label beyond the stacks, so the bounds stay
		// as they are.
		if (plotMode == 1 && !hasValueLabels())
			return bounds;

		// Works on a copy so the caller's rectangle is left unchanged.
		Rectangle rect = new Rectangle(bounds);

		// The angle starts at 0 and the font at the series label font. Value labels beyond the
		// bars then replace the angle, and sample labels beyond the bars replace both, so sample
		// label settings win when both apply.
		int labelAngle = 0;
		Font seriesLabelFont = getLabelFont(StringTable.get(6260));
		if (valueLabelPosition == 1 && isValueLabelsOn(0)) {
			labelAngle = getLabelAngle(StringTable.get(3649));
			seriesLabelFont = getLabelFont(StringTable.get(6260));
		}
		if (sampleLabelPosition == 1 && sampleLabelsOn) {
			labelAngle = getLabelAngle(StringTable.get(3671));
			seriesLabelFont = getLabelFont(StringTable.get(5059));
		}
		FontMetrics fontMetrics = getFontMetrics(seriesLabelFont);

		// Find the depth of the labels at the largest and smallest values...
		int maxLabelDepth = 0;
		int minLabelDepth = 0;
		int ns = getSeriesCount();
		int nr = getSampleCount();
		double max = 0;
		double min = 0;
		// Walks every value to find the largest and the smallest, and records the space the label
		// of each needs along the value axis. That is the rotated height for vertical bars and the
		// plain string width for horizontal bars.
		for (int series = 0; series < ns; series++) {
			for (int season = 0; season < nr; season++) {
				String label = formatLabel(series, season, 1, seriesLabelsOn, null);
				// Stacked bars get one label with the sample label and value...
				if (plotMode == 1) {
					String valueLabel = formatNumber(getValue(series, season), getValuePrecision(0));

					String prefix = getProperty(StringTable.get(6084));
					String suffix = getProperty(StringTable.get(6120));
					String label2 = (prefix != null) ? prefix + valueLabel : valueLabel;
					label2 = (suffix != null) ? label2 + suffix : label2;

					String label1 = "";
					if (sampleLabelsOn && sampleLabelPosition == 1) {
						label1 = getSampleLabel(season);
						if (label1 != null && !label1.endsWith(StringTable.get(1))
								&& label2 != null && valueLabelPosition == 1)
							label1 += StringTable.get(6062);
					}
					label = (valueLabelPosition == 1) ? label1 + label2 : label1;
				}
				Dimension tmpdim = getRotatedSize(getTextSize(label, fontMetrics), labelAngle);
				double value = getValue(series, season);
				// On a tie with the current maximum the larger depth is kept, so the widest label
				// among equal values decides.
				if (value == max) {
					if (orientation == 1)
						maxLabelDepth = Math.max(maxLabelDepth, tmpdim.height);
					else
						maxLabelDepth = Math.max(maxLabelDepth, fontMetrics.stringWidth(label));
				}
				// max starts at 0, so a chart with no positive values only gets a top depth from
				// labels of values exactly 0. In the same way, min starts at 0, so only negative
				// values give a bottom depth.
				if (value > max) {
					max = value;
					if (orientation == 1)
						maxLabelDepth = tmpdim.height;
					else
						maxLabelDepth = fontMetrics.stringWidth(label);
				}

				if (getValue(series, season) < min) {
					min = getValue(series, season);
					if (orientation == 1)
						minLabelDepth = tmpdim.height;
					else
						minLabelDepth = fontMetrics.stringWidth(label);
				}
			}
		}
		// An unrotated label under a negative vertical bar needs no room for its descent, so that
		// part is given back.
		if (labelAngle % 180 == 0 && orientation == 1)
			minLabelDepth -= fontMetrics.getDescent();

		// For vertical bars the top moves down by the depth of the largest label, and the height
		// also loses the depth of the smallest. Example: depths 14 and 12 with descent 3 give y +
		// 14 and height - 23. Horizontal bars put negative labels on the left and positive ones on
		// the right.
		if (orientation == 1) {
			rect.y += maxLabelDepth;
			rect.height -= maxLabelDepth + minLabelDepth;
		}
		else {
			rect.x += minLabelDepth;
			rect.width -= maxLabelDepth + minLabelDepth;
		}
		return rect;
	}

	/**
	 * Sets whether the bars are colored per series (or per sample when
	 * there is a single series) instead of all with the first color.
	 * @param on true for one color per series or sample.
	 */
	public void setMultiColorOn(boolean on) {
		// Only an actual change triggers a repaint.
		if (on != multiColorOn) {
			multiColorOn = on;
			needsRedraw = true;
			requestRepaint();
		}
	}
	/**
	 * Sets the labels shown along the category axis.
	 * @param labels An array with a String for each category.
	 */
	public final void setLabels(String[] labels) {
		// Stores the given array itself. All three flags are raised because label sizes feed the
		// margins computed in getPlotBounds.
		barLabels = labels;
		needsRedraw = boundsChanged = layoutChanged = true;
		requestRepaint();
	}
	/** Returns the category labels as set by setLabels(), or the sample
	   labels if none were set. */
	public final String[] getLabels() {
		// Labels set through setLabels take priority over the sample labels.
		if (barLabels != null)
			return barLabels;
		else
			return getSampleLabels();
	}
	/**
	 * Turns the category labels on or off.
	 * @param visible true to show the labels.
	 */
	public final void setLabelsVisible(boolean visible) {
		labelsOn = visible;
		needsRedraw = boundsChanged = layoutChanged = true;
		requestRepaint();
	}

	/**
	 * Sets where the category labels are shown.
	 * @param barLayout 2 = along the axis, 3 = in the popup, 4 = both.
	 */
	public final void setLayout(int barLayout) {
		// Any layout code other than 2, 3 or 4 is rejected before state changes.
		if (! (barLayout == 2
				|| barLayout == 3
				|| barLayout == 4))
			throw new IllegalArgumentException(StringTable.get(4561) + barLayout);

		if (barLayout != layout) {
			layout = barLayout;
			needsRedraw = boundsChanged = layoutChanged = true;
			requestRepaint();
		}
	}
	/**
	 * Sets where the value labels are shown.
	 * @param arrangement 0 = inside the bars, 1 = beyond the bars,
	 *    3 = in the popup.
	 */
	public final void setValueLabelStyle(int arrangement) {
		// Only 0, 1 and 3 are accepted, matching the positions that drawValueLabels and buildLabel
		// handle.
		if (arrangement != 0
				&& arrangement != 1
				&& arrangement != 3)
			throw new IllegalArgumentException(StringTable.get(4535) + arrangement);

		if (arrangement != valueLabelPosition) {
			valueLabelPosition = arrangement;
			needsRedraw = boundsChanged = layoutChanged = true;
			requestRepaint();
		}
	}
	/**
	 * Sets whether the bars are drawn with an outline.
	 * @param enabled true to outline the bars.
	 */
	public final void setBarOutline(boolean enabled) {
		if (barOutline != enabled) {
			this.barOutline = enabled;
			needsRedraw = true;
			requestRepaint();
		}
	}
	/**
	 * Sets the color of the bar outlines.
	 * @param color
	 *    Color, or null to use the chart's line color.
	 */
	public final void setOutlineColor(Color color) {
		// Colors are compared by reference, so an equal but distinct Color object still causes a
		// repaint.
		if (color != outlineColor) {
			this.outlineColor = color;
			needsRedraw = true;
			requestRepaint();
		}
	}
	/**
	 * Sets the orientation of the bars.
	 * @param alignment 1 for vertical bars, 0 for horizontal bars.
	 */
	public final void setOrientation(int alignment) {
		// An unchanged value returns without validation; an invalid code throws only when it
		// differs from the current orientation.
		if (alignment != orientation) {
			if (alignment == 0
					|| alignment == 1)
				orientation = alignment;
			else
				throw new IllegalArgumentException(StringTable.get(4494));
			needsRedraw = boundsChanged = layoutChanged = true;
			requestRepaint();
		}
	}
	/**
	 * Sets whether the bars of the series are drawn side by side or
	 * stacked.
	 * @param mode
	 *    0 = side by side, 1 = stacked.
	 */
	public final void setPlotMode(int mode) {
		// Switching between side by side and stacked changes bar widths and offsets, so the layout
		// is rebuilt on the next paint.
		if (mode != plotMode) {
			if (mode == 0
					|| mode == 1)
				plotMode = mode;
			else
				throw new IllegalArgumentException(StringTable.get(4475) + mode);

			needsRedraw = true;
			boundsChanged = layoutChanged = true;
			requestRepaint();
		}
	}
	/**
	 * Sets whether category labels that would overlap the previous label
	 * are left out.
	 * @param enabled
	 *    true = skip overlapping labels, false = draw all labels.
	 */
	public final void setSkipOverlappingLabels(boolean enabled) {
		if (enabled != skipOverlappingLabels) {
			this.skipOverlappingLabels = enabled;
			needsRedraw = true;
			requestRepaint();
		}
	}
	/**
	 * Sets the part of each category's room that its bars take up.
	 * @param ratio
	 *    A value from 0 to 1; values outside are clamped.
	 */
	public final void setBarRatio(double ratio) {
		// The comparison uses the raw argument while the stored value is clamped. A ratio of 1.5
		// is stored as 1.0, and a second call with 1.5 raises the flags again.
		if (ratio != barRatio) {
			barRatio = Math.min(1.0, Math.max(0.0, ratio));
			needsRedraw = true;
			boundsChanged = layoutChanged = true;
			requestRepaint();
		}
	}
	/**
	 * Sets whether the legend, the colors and the hit testing follow the
	 * series even when the chart has a single series.
	 * @param enabled
	 *    true = treat a single series as a series.
	 */
	public final void setCompact(boolean enabled) {
		// Stored in multiSeriesOn, which getSeriesNames, drawBar, findSampleAt and the label color
		// choice consult to treat a single series as a series.
		if (enabled != multiSeriesOn) {
			multiSeriesOn = enabled;
			needsRedraw = boundsChanged = layoutChanged = true;
			requestRepaint();
		}
	}


	/**
	 * Finds a sample at the given chart coordinate. It will first check
	 * all overlay charts, then the legend entries and then the bars,
	 * including their sides when drawn with depth.
	 * @param point Point to test.
	 */
	public final ChartSample findSampleAt(Point point) {
		// A null point never selects anything and leaves the current selection as it was.
		if (point == null)
			return null;
		// Check all overlay charts, grab any value...
		ChartSample sample = null;
		// Overlays are tested from the last added to the first, and the first one that reports a
		// sample wins. This chart's own selection is then cleared so that only the overlay
		// highlights.
		if (overlays != null)
			for (int i = overlays.size() - 1; i >= 0 && sample == null; i--) {
				ChartBase chart = (ChartBase)overlays.elementAt(i);
				if (chart != null)
					sample = chart.findSampleAt(point);
			}
		if (sample != null) {
			selectedIndex = -1;
			selectedSeries = -1;
			return sample;
		}

		// Check the legend entries...
		int ns = getSeriesCount();
		int nr = getSampleCount();
		boolean legendHit = false;
		// A legend hit selects a whole series (a sample with index -1) when entries stand for
		// series. When there is one plain series the entries stand for samples, so the entry index
		// picks the sample of series 0.
		if (isLegendOn() && legendBounds != null)
			for (int entry = 0; entry < legendBounds.length; entry++) {
				if (legendBounds[entry] != null && legendBounds[entry].contains(point)) {
					if (ns > 1 || plotMode == 1 || multiSeriesOn) {
						sample = new ChartSample(-1);
						sample.setSeries(entry);
					}
					else if (entry < nr) {
						sample = getSample(0, entry);
					}
					legendHit = true;
					break;
				}
			}
		// Passes the legend selection on to the overlays. The selectionPoint copied here is the
		// one stored before this call, since it is only replaced further down. The coordinate
		// across the category axis is set to -1.
		if (sample != null && overlays != null)
			for (int i = overlays.size() - 1; i >= 0; i--) {
				ChartBase overlay = (ChartBase)overlays.elementAt(i);
				if (overlay != null) {
					overlay.selectedIndex = sample.getIndex();
					overlay.selectedSeries = sample.getSeries();
					if (orientation == 1) {
						overlay.selectionPoint.x = selectionPoint.x;
						overlay.selectionPoint.y = -1;
					}
					else {
						overlay.selectionPoint.x = -1;
						overlay.selectionPoint.y = selectionPoint.y;
					}
				}
			}

		// Find topmost bar with rectangle containing point...
		if (bars != null) {
			// Bars are tested in the reverse of drawBars' painting order, so a bar painted over
			// another is found first. For vertical bars ro runs nr-1 down to 0 (nr = 3 gives 2, 1,
			// 0); for horizontal bars it runs 0 up to nr-1.
			int r = getSampleCount();
			while (sample == null && r != 0) {
				int ro = (orientation == 0) ? getSampleCount() - r : r - 1;
				r--;
				int v = getSeriesCount();
				while (sample == null && v != 0) {
					// Stacked charts and vertical side-by-side charts test the highest series
					// first. Horizontal side-by-side charts test series 0 first.
					int vo = (plotMode == 1)
							? v - 1
							: (orientation == 0)
									? getSeriesCount() - v
									: v - 1;
					v--;
					Rectangle bar = null;
					// A missing row or a short array simply means there is no bar to test at this
					// index.
					try {
						bar = bars[vo][ro]; // Indexed by series, then sample
					}
					catch (NullPointerException e) {
					}
					catch (IndexOutOfBoundsException e) {
					}
					if (bar == null)
						continue;
					Rectangle testBar = new Rectangle(bar);
					// Enlarge thin bars to make them easier to hit...
					if (plotMode != 1 || getSeriesCount() <= 1) {
						if (orientation == 1 && testBar.height < 3) {
							testBar.y -= (3 - testBar.height);
							testBar.height = 6;
						}
						else if (orientation == 0 && testBar.width < 3) {
							testBar.x -= (3 - testBar.width);
							testBar.width = 6;
						}
					}
					if (testBar.contains(point))
						sample = getSample(vo, ro);

					// Picks the top and right side of a bar with depth...
					if (sample == null && is3DModeOn()) {
						// The top face is not tested for non-positive vertical stacked bars of
						// series other than 0.
						if (orientation != 1 || plotMode != 1
								|| getSampleValues(vo)[ro] > 0 || vo == 0) {
							// Top side...
							Polygon side = new Polygon();
							side.addPoint(bar.x, bar.y);
							side.addPoint(side.xpoints[0] + depth.x, side.ypoints[0] + depth.y);
							side.addPoint(side.xpoints[1] + bar.width, side.ypoints[1]);
							side.addPoint(bar.x + bar.width, bar.y);
							if (side.contains(point))
								sample = getSample(vo, ro);
						}
						// For horizontal stacked bars that are not positive, only series 0 has its
						// right face tested.
						if (orientation == 0 && plotMode == 1
								&& !(getSampleValues(vo)[ro] > 0) && vo != 0)
							continue;
						// Right side...
						Polygon side = new Polygon();
						side.addPoint(bar.x + bar.width - 1, bar.y);
						side.addPoint(bar.x + depth.x + bar.width, bar.y + depth.y);
						side.addPoint(bar.x + depth.x + bar.width, bar.y + depth.y + bar.height);
						side.addPoint(bar.x + bar.width-1, bar.y + bar.height);
						if (side.contains(point))
							sample = getSample(vo, ro);
					}
				}
			}
		}

		// Remember the selection for the popup...
		if (sample != null) {
			// The point is stored by reference, and for legend hits one coordinate is set to -1.
			// That makes drawPopup centre the popup on the bar along that axis instead of
			// following the pointer.
			selectedIndex = sample.getIndex();
			selectedSeries = sample.getSeries();
			selectionPoint = point;
			if (legendHit) {
				if (orientation == 1)
					selectionPoint.y = -1;
				else
					selectionPoint.x = -1;
			}
		}
		else {
			selectedIndex = -1;
			selectedSeries = -1;
		}
		return sample;
	}

	/**
	 * Returns the labels shown in the legend.
	 *
	 * @return The legend labels.
	 */
	public final String[] getSeriesNames() {
		// With one plain series each bar is its own legend entry, matching drawBar, which colors
		// bars per sample in that case.
		if (legendLabels != null)
			return legendLabels;
		else if (getSeriesCount() <= 1 && plotMode != 1 && !multiSeriesOn)
			return getSampleLabels();
		else
			return getSeriesLabels();
	}

	/**
	 * Draws the bar chart on the given graphics context.
	 */
	public final void drawChart(Graphics g) {
		// Draws through the offscreen image unless the chart is unbuffered.
		paintChart(g, ! isUnbuffered());
	}

	/**
	 * Draws the bar chart on the given graphics context.
	 * @param g Graphics context to draw on;
	 * @param buffered true to draw through the offscreen image,
	 *                  false to draw straight on g.
	 */
	final void paintChart(Graphics g, boolean buffered) {
		// getPlotBounds returns the cached rectangle unless boundsChanged is set.
		Rectangle bounds = getPlotBounds();
		Rectangle trueBounds = getInnerBounds(bounds);
		// layoutBars returns at once unless the layout changed or the chart is unbuffered, so the
		// bars array may be reused from an earlier paint.
		layoutBars(bounds, trueBounds);
		// Lay out the overlay charts...
		paintTime = System.currentTimeMillis();
		for (int i = 0; i < overlays.size(); i++) {
			ChartBase ol = (ChartBase)overlays.elementAt(i);
			if (ol != null && isOverlayVisible(i)) {
				// Overlays get copies of the bounds shifted back by the depth so they line up with
				// the front faces of the bars. Line charts are narrowed so their points fall on
				// the centres of the first and last bar groups.
				Rectangle newBounds = new Rectangle(bounds);
				Rectangle newTrueBounds = new Rectangle(trueBounds);
				if (is3DModeOn()) {
					newBounds.x -= depth.x;
					newBounds.y -= depth.y;
					newTrueBounds.x -= depth.x;
					newTrueBounds.y -= depth.y;
				}
				if (ol instanceof LineChart)
					ol.layoutBars(newBounds, alignToBars(newTrueBounds));
				else
					ol.layoutBars(newBounds, newTrueBounds);
			}
		}
		Dimension size = this.getSize();

		// Make double-buffer if we need to...
		if (buffered && (offscreenImage == null
				|| offscreenImage.getWidth(this) < size.width
				|| offscreenImage.getHeight(this) < size.height)) {
			try {
				offscreenImage = createImage(Math.max(1, size.width), Math.max(1, size.height));
			}
			catch (Throwable e) {
				System.out.println(StringTable.get(6222));
				ChartBase.reportImageFailure();
			}
			needsRedraw = true;
		}

		// Draw on double buffered image...
		if (!buffered || needsRedraw || offscreenImage == null) {
			Graphics g2 = g;
			// Draws into the offscreen image when buffering, into the external graphics when an
			// external buffer is set up, and otherwise straight onto g.
			if (offscreenImage != null && buffered && ! useExternalGraphics)
				g2 = offscreenImage.getGraphics();
			else if (useExternalGraphics && externalGraphics != null && offscreenImage != null) {
				g2 = externalGraphics;
			}
			// Draw background rectangle first...
			g2.setColor(getBackground());
			g2.fillRect(0, 0, size.width, size.height);
			drawBackground(g2, size);
			if (isLegendOn())
				drawLegend(g2, bounds, getSeriesNames());
			drawAxes(g2, bounds);
			drawCategoryLabels(g2, bounds);
			if (rangeMax[0] != rangeMin[0]) {
				drawLayers(g2, bounds, trueBounds);
				// When drawing, the overlay bounds are shifted by the depth for line and pie
				// overlays. Other overlay kinds get the unshifted bounds.
				for (int i = 0; i < overlays.size(); i++) {
					ChartBase ol = (ChartBase)overlays.elementAt(i);
					if (ol != null && isOverlayVisible(i)) {
						Rectangle newBounds = new Rectangle(bounds);
						Rectangle newTrueBounds = new Rectangle(trueBounds);
						newBounds.x -= depth.x;
						newBounds.y -= depth.y;
						newTrueBounds.x -= depth.x;
						newTrueBounds.y -= depth.y;
						if (ol instanceof LineChart)
							ol.drawLayers(g2, newBounds, alignToBars(newTrueBounds));
						else if (ol instanceof PieChart)
							ol.drawLayers(g2, newBounds, newTrueBounds);
						else
							ol.drawLayers(g2, bounds, trueBounds);
					}
				}
			}
			// Only a Graphics created here from the offscreen image is disposed; the caller's g
			// and the external graphics are left open.
			if (!useExternalGraphics && g2 != g)
				g2.dispose();
			// needsRedraw is cleared only if the change tracker reports no change since
			// paintTime.
			if (!ChangeTracker.hasChangedSince(paintTime))
				needsRedraw = false;
		}
		if (buffered || useExternalGraphics) {
			// Draw the offscreen image in one go...
			if (offscreenImage != null) {
				g.drawImage(offscreenImage, 0, 0, this);
			}
		}
		// Highlights are drawn on g after the image is copied, so popups never enter the buffer
		// and are repainted on every paint.
		drawHighlight(g, bounds);
	}

	/** Draws the bars, the axis base lines and the value labels. */
	protected final void drawLayers(Graphics g, Rectangle bounds, Rectangle trueBounds) {
		// Bars come first, then the base lines of each axis (from the last axis to axis 0) when
		// depth is on, and value labels last so they stay on top.
		drawBars(g, bounds);
		if (is3DModeOn()) {
			for (int axis = axisOn.length - 1; axis >= 0; axis--)
				drawReference(g, bounds, axis);
		}
		drawValueLabels(g, bounds);
	}

	/** Narrows the bounds to run from the middle of the first bar group. */
	private Rectangle alignToBars(Rectangle b) {
		Rectangle bounds = new Rectangle(b);
		// The group width is one bar in stacked mode and ns bars side by side.
		int seriesPerItem = (plotMode == 1)
						? 1
						: getSeriesCount();
		if (getSampleCount() > 1 && bars != null && bars.length > 0 && bars[0] != null && bars[0].length > 0) {
			// The offset reaches from the left of b to the middle of the first bar group, and the
			// same amount comes off the right. Example: b.x 20, bars[0][0].x 30, width 10 and 3
			// series give 30 + 15 - 20 = 25, so x grows by 25 and width shrinks by 50.
			int offset = bars[0][0].x + bars[0][0].width * seriesPerItem / 2 - b.x;
			bounds.x += offset;
			bounds.width -= offset * 2;
		}
		return bounds;
	}

	/**
	 * Get the bounds of the plot area, leaving room for the legend,
	 * axes, labels and depth around it.
	 * @return The bounds to actually draw the chart on.
	 */
	public final Rectangle getPlotBounds() {
		// Returns the cached rectangle until something sets boundsChanged.
		if (! boundsChanged && plotBounds != null)
			return plotBounds;
		// Left margin...
		int w1 = 0;
		// Right margin...
		int w2 = 0;
		// Top margin...
		int h1 = 0;
		// Bottom margin...
		int h2 = 0;
		// The rectangle left after the legend is taken. If there is none, an empty rectangle is
		// returned and nothing is cached.
		Rectangle bounds = super.getBoundsForLegend(getSeriesNames());
		if (bounds == null) {
			return new Rectangle(0, 0);
		}

		Dimension size = this.getSize();
		// Converts the legend rectangle into four margins so the following steps can add to each
		// side.
		w1 = bounds.x;
		w2 = size.width - bounds.width - bounds.x;
		h1 = bounds.y;
		h2 = size.height - bounds.height - bounds.y;

		// Add room for the axis markers...
		for (int a = 0; axisMarkersOn != null && a < axisMarkersOn.length; a++){
			if (axisMarkersOn[a]) {
				if (orientation == 1)
					if (axisMarkerSide != null && a < axisMarkerSide.length && axisMarkerSide[a] == 0)
						w1 += 6;
					else
						w2 += 6;
				else
					if (axisMarkerSide != null && a < axisMarkerSide.length && axisMarkerSide[a] == 0)
						h2 += 6;
					else
						h1 += 6;
			}
		}

		// Add room for the category labels...
		if (labelsOn && (layout == 2 || layout == 4)) {
			FontMetrics fm = getFontMetrics(getLabelFont(StringTable.get(4733)));
			int angle = getLabelAngle(StringTable.get(3688));
			if (orientation == 1)
			{
				int catSize = 0;
				String[] labels = getLabels();
				for (int i = 0; labels != null && i < labels.length; i++)
				{
					Dimension dimension = getRotatedSize(getTextSize(labels[i], fm), angle);
					if (dimension != null)
						catSize = Math.max(dimension.height, catSize);
				}
				h2 += catSize;
				if (angle % 180 == 0)
					h2 -= fm.getMaxDescent();
			}
			else
			{
				int catSize = 0;
				String[] labels = getLabels();
				for(int i = 0; labels != null && i < labels.length; i++)
				{
					Dimension dimension = getRotatedSize(getTextSize(labels[i], fm), angle);
					if(dimension != null)
						catSize = Math.max(catSize, dimension.width);
				}
				w1 += catSize;
			}
		}

		boolean valueLegend = false;
		// The value axis labels need room when any axis is on or an axis description exists.
		for(int axis = 0; axisOn != null && axis < axisOn.length; axis++)
			valueLegend = axisOn[axis] ? true : valueLegend;
		if (valueLegend || this.axisDescriptions.size() > 0)
		{
			FontMetrics legendFm = getFontMetrics(getLabelFont(StringTable.get(5075)));
			if (orientation == 1)
			{
				int maxL = 0;
				int maxR = 0;
				// Check for descriptions...
				Enumeration axisKeys = this.axisDescriptions.keys();
				while (axisKeys.hasMoreElements())
				{
					Object key = axisKeys.nextElement();
					String description = getAxisDescription((String)key);
					if (description != null && description.length() > 0)
					{
						if (axisSide != null && axisSide[0] == 0)
							maxL = Math.max(maxL, legendFm.stringWidth(description));
						else
							maxR = Math.max(maxR, legendFm.stringWidth(description));
					}
				}
				// The widest of the formatted axis maximum and minimum, including prefix and
				// suffix, sets the width needed on the side of axis 0.
				if (axisLabelsOn != null && axisLabelsOn[0] && axisOn != null && axisOn[0])
				{
					int precision = getAxisPrecision(0);
					String max = formatNumber(rangeMax[0], precision);
					String min = formatNumber(rangeMin[0], precision);
					String prefix = getProperty(StringTable.get(5090));
					String suffix = getProperty(StringTable.get(5107));
					String maxLabel = (prefix != null) ? prefix + max : max;
					String minLabel = (prefix != null) ? prefix + min : min;
					maxLabel = (suffix != null) ? maxLabel + suffix : maxLabel;
					minLabel = (suffix != null) ? minLabel + suffix : minLabel;
					if (axisSide != null && axisSide[0] == 0)
					{
						maxL = Math.max(Math.max(maxL, legendFm.stringWidth(maxLabel)),
								legendFm.stringWidth(minLabel));
					}
					else
					{
						maxR = Math.max(Math.max(maxR, legendFm.stringWidth(maxLabel)),
								legendFm.stringWidth(minLabel));
					}
				}
				// The second axis does the same with its own range, precision, prefix and suffix,
				// on the side given by axisSide[1].
				if (axisLabelsOn[1] && axisOn[1])
				{
					int precision = getAxisPrecision(1);
					String max = formatNumber(rangeMax[1], precision);
					String min = formatNumber(rangeMin[1], precision);
					String prefix = getProperty(StringTable.get(5125));
					String suffix = getProperty(StringTable.get(5144));
					String maxLabel = (prefix != null) ? prefix + max : max;
					String minLabel = (prefix != null) ? prefix + min : min;
					maxLabel = (suffix != null) ? maxLabel + suffix : maxLabel;
					minLabel = (suffix != null) ? minLabel + suffix : minLabel;
					if (axisSide != null && axisSide.length >= 2 && axisSide[1] == 0)
					{
						maxL = Math.max(Math.max(maxL, legendFm.stringWidth(maxLabel)),
								legendFm.stringWidth(minLabel));
					}
					else
					{
						maxR = Math.max(Math.max(maxR, legendFm.stringWidth(maxLabel)),
								legendFm.stringWidth(minLabel));
					}
				}
				// Left always gets 2 px of padding; right gets padding only when labels sit there.
				w1 += maxL + 2;
				w2 += (maxR > 0) ? maxR + 2 : 0;
			}
			else
			{
				// Horizontal bars put the value labels above or below the plot, so heights are
				// added instead of widths.
				if (headerLabels.size() > 0)
					h1 += legendFm.getMaxAscent();
				// Stretch for labels on top/bottom
				if (axisLabelsOn != null && axisLabelsOn[0] && axisOn != null && axisOn[0])
				{
					if (axisSide != null && axisSide[0] == 0)
					{
						h2 += legendFm.getMaxAscent();
						if (axisDescriptions.size() > 0)
							h2 += legendFm.getHeight();
					}
					else
					{
						h1 += legendFm.getMaxAscent();
						if (axisDescriptions.size() > 0)
							h1 += legendFm.getHeight();
					}
					// The end labels reach half their width past the plot...
					int precision = getAxisPrecision(0);
					String max = formatNumber(rangeMax[0], precision);
					String prefix = getProperty(StringTable.get(5090));
					String suffix = getProperty(StringTable.get(5107));
					String label = (prefix != null) ? prefix + max : max;
					w2 = Math.max(w2, legendFm.stringWidth((suffix != null) ? label + suffix : label) / 2 + 5);
					String min = formatNumber(rangeMin[0], precision);
					label = (prefix != null) ? prefix + min : min;
					w1 = Math.max(w1, legendFm.stringWidth((suffix != null) ? label + suffix : label) / 2 + 5);
				}

				// Stretch for secondary labels on top/bottom
				if (axisLabelsOn[1] && axisOn[1])
				{
					if (axisSide != null
							&& axisSide.length >= 2
							&& axisSide[1] == 0)
					{
						h2 += legendFm.getMaxAscent();
					}
					else
						h1 += legendFm.getMaxAscent();

					// The end labels reach half their width past the plot...
					int precision = getAxisPrecision(1);
					String max = formatNumber(rangeMax[1], precision);
					String prefix = getProperty(StringTable.get(5125));
					String suffix = getProperty(StringTable.get(5144));
					String label = (prefix != null) ? prefix + max : max;
					w2 = Math.max(w2, legendFm.stringWidth((suffix != null) ? label + suffix : label) / 2 + 5);
					String min = formatNumber(rangeMin[1], precision);
					label = (prefix != null) ? prefix + min : min;
					w1 = Math.max(w1, legendFm.stringWidth((suffix != null) ? label + suffix : label) / 2 + 5);
				}
			}
		}

		// Recalculate margins after shrinking to fit the bar labels...
		Rectangle labelBounds = shrinkForLabels(new Rectangle(w1, h1,
				size.width - w1 - w2, size.height - h1 - h2));
		w1 = labelBounds.x;
		w2 = size.width - labelBounds.width - labelBounds.x;
		h1 = labelBounds.y;
		h2 = size.height - labelBounds.height - labelBounds.y;
		// Add X-axis name...
		String label = getProperty(StringTable.get(5164));
		if (label != null)
		{
			FontMetrics fm = getFontMetrics(getLabelFont(StringTable.get(5180)));
			int angle = getLabelAngle(StringTable.get(5200));
			if (orientation == 1)
				angle = 0;
			Dimension labelSize = getRotatedSize(getTextSize(label, fm), angle);
			if(orientation == 1)
				h2 += labelSize.height + 3;
			else
				w1 += labelSize.width + 5;
		}
		// Add left and right Y-axis names...
		for (int yAxis = 0; yAxis < 2; yAxis++)
		{
			// Each y-axis name counts only when its axis is on, and goes on the side that axisSide
			// gives for that axis.
			if (yAxis == 0)
				label = getProperty(StringTable.get(5221));
			else
				label = getProperty(StringTable.get(5236));
			if (label != null && axisOn != null && yAxis < axisOn.length && axisOn[yAxis])
			{
				int angle = (yAxis == 0)
						? getLabelAngle(StringTable.get(5272))
						: getLabelAngle(StringTable.get(5292));
				if (orientation != 1)
					angle = 0;
				FontMetrics fm = getFontMetrics(getLabelFont(StringTable.get(5253)));
				Dimension labelSize = getRotatedSize(getTextSize(label, fm), angle);
				if (labelSize != null)
					if (orientation == 1) {
						if (axisSide != null && yAxis < axisSide.length && axisSide[yAxis] == 0)
						{
							w1 += labelSize.width + 20;
						}
						else
						{
							w2 += labelSize.width + 20;
						}
					}
					else
					{
						if (axisSide != null && yAxis < axisSide.length && axisSide[yAxis] == 0)
						{
							// An unrotated name at the bottom does not need its descent.
							h2 += labelSize.height + 5 - (angle % 360 == 0 ? fm.getDescent() : 0);
						}
						else
						{
							h1 += labelSize.height + 5;
						}
					}
			}
		}

		// Make room for the depth of the bars...
		if (is3DModeOn())
		{
			// A fixed depthSize adds the same amount at the bottom and on the left, matching the
			// offset that layoutBars uses.
			if (depthSize >= 0)
			{
				h2 += depthSize;
				w1 += depthSize;
			}
			else
			{
				// A derived depth depends on the bar thickness, so it first counts how many bar
				// thicknesses share the width: samples, times series when side by side.
				int contentsWidth = Math.max(1, getSampleCount());
				if (plotMode == 0)
					contentsWidth *= Math.max(1, getSeriesCount());

				if (orientation == 1)
				{
					// Example: width 400, 4 samples, 2 series side by side (contentsWidth 8) and
					// barRatio 0.4 give 400 * 0.5 / 8.5 = 23 px on the left. If the new width is
					// 377, the integer division 377 / 8 = 47 gives 47 * 0.4 = 18.8, and round(18.8
					// / 1.25) = 15 px at the bottom. These are the same factors layoutBars uses
					// for depth.
					int depthMargin = 0;
					if (contentsWidth + barRatio * 1.25 > 0)
						depthMargin = (int)(bounds.width * barRatio * 1.25
								/ (contentsWidth + barRatio * 1.25));
					w1 += depthMargin;
					bounds.width = size.width - w1 - w2;
					double averageWidth = 0;
					if (contentsWidth > 0)
						averageWidth = bounds.width / contentsWidth * barRatio;
					h2 += (int)Math.round(averageWidth / 1.25);
				}
				else
				{
					int depthMargin = 0;
					// Horizontal bars repeat the vertical case with the 0.75 factor layoutBars
					// uses for horizontal depth. bounds.height / contentsWidth is again an integer
					// division.
					if (1.25F * contentsWidth + barRatio * 0.75 > 0)
						depthMargin = (int)(bounds.height * barRatio * 0.75
								/ (1.25F * contentsWidth + barRatio * 0.75));
					h2 += depthMargin;
					bounds.height = size.height - h1 - h2;
					w1 += (int)Math.round(bounds.height / contentsWidth * barRatio * 1.25 * 0.75);
				}
			}
		}

		// Explicit insets override the calculated margins...
		Insets i = getPlotInsets();
		if (i != null)
		{
			h1 = (i.top == -1) ? h1 : i.top;
			w1 = (i.left == -1) ? w1 : i.left;
			h2 = (i.bottom == -1) ? h2 : i.bottom;
			w2 = (i.right == -1) ? w2 : i.right;
		}
		// The rectangle from getBoundsForLegend is reused for the result. One pixel is taken from
		// width and height so the right and bottom edges fall inside the component.
		bounds.x = w1;
		bounds.width = size.width - w1 - w2 - 1;
		bounds.y = h1;
		bounds.height = size.height - h1 - h2 - 1;
		boundsChanged = false;
		plotBounds = bounds;
		return bounds;
	}

	/**
	 * Lays out a rectangle for each bar, indexed by series and then
	 * sample. The depth offset is calculated first, then each bar gets
	 * its position along the category axis and its length from its value.
	 */
	protected final void layoutBars(Rectangle bounds, Rectangle trueBounds) {
		// Nothing is laid out again unless the layout changed, except for unbuffered charts, which
		// lay out on every paint.
		if (bounds == null || trueBounds == null
				|| (! layoutChanged && ! isUnbuffered()))
			return;

		// axisPositions, the pixel position of each value axis zero line, is updated before any
		// bar is measured against it.
		updateAxisPositions(bounds);
		int nr = getSampleCount();
		int ns = getSeriesCount();

		// Calculate the depth offset from the bar thickness...
		if (is3DModeOn() && nr > 0 && ns > 0) {
			// Example of a derived depth for vertical bars: width 400, 4 samples, barRatio 0.4 and
			// 2 series side by side give a 20 px bar, so depth.x is 25 and depth.y is -16. depth.y
			// is negative, so the depth runs up and to the right.
			if (depthSize >= 0) {
				depth.x = depthSize;
				depth.y = -depthSize;
			}
			else if (orientation == 1) {
				double width = bounds.width / (double)nr * barRatio;
				if (plotMode == 0)
					width /= ns;
				depth.x = (int) Math.round(width * 1.25);
				depth.y = (int) Math.round(-width / 1.25);
			}
			else {
				double height = bounds.height / (double)nr * barRatio;
				if (plotMode == 0)
					height /= ns;
				depth.x = (int) Math.round(height * 1.25 * 0.75);
				depth.y = (int) Math.round(-(height / 1.25 * 0.75));
			}
		}

		// Resize the bar array, keeping the existing rectangles...
		if (bars == null
				|| bars.length != ns
				|| bars[0].length != nr) {
			Rectangle[][] tmp = new Rectangle[ns][nr];
			for (int i = 0; i < ns; i++)
				for (int j = 0; j < nr; j++)
					if (bars != null
						&& i < bars.length && j < bars[0].length
						&& bars[i][j] != null)
						tmp[i][j] = bars[i][j];
			bars = tmp;
		}
		// Set empty rectangle for each bar, will set x/y & w/h below...
		try {
			// Every slot gets a rectangle, so the loops below only find null where the array is
			// shorter than expected.
			for (int j = 0; j < nr; j++)
				for (int i = 0; i < ns; i++) {
					if (bars[i][j] == null)
						bars[i][j] = new Rectangle();
				}
		} catch (Exception e) {
		}


		// Thickness of a category and of a bar...
		double thickness = 0;
		// Category thickness is the plot extent divided by the sample count. Bar thickness is
		// barRatio of that, split among the series when side by side. Example: 400 px and 4
		// samples give 100 px categories, 40 px of bars, and with 2 series 20 px each. The gap ht
		// is then 60 px.
		double length = trueBounds.width;
		if (nr > 0 && ns > 0) {
			if (orientation == 1)
				thickness = trueBounds.width / (double) nr;
			else
				thickness = trueBounds.height / (double) nr;
			length = thickness * barRatio;
			if (plotMode == 0)
				length /= ns;
		}
		// Gap between categories...
		double ht = thickness * (1 - barRatio);

		double start = 0;
		boolean hasDepth = is3DModeOn();
		if (orientation == 1) {
			// The first bar starts half a gap in, so each category has ht / 2 on either side. With
			// depth the bars start further left (vertical) or lower (horizontal) so the faces fit
			// inside the plot.
			start = trueBounds.x + ht / 2;
			if (hasDepth)
				start -= depth.x;
		}
		else {
			start = trueBounds.y + ht / 2;
			if (hasDepth)
				start -= depth.y;
		}

		if (orientation == 1) {
			// Vertical bars: x from the category, y and height from the value...
			for (int j = 0; j < nr; j++) {
				for (int i = 0; i < ns; i++) {
					Rectangle bar = null;
					try {
						bar = bars[i][j];
					} catch (Exception e) {
					}
					if (bar == null)
						continue;
					// Rounding goes half away from zero, and the width comes from the rounded end,
					// so neighbouring bars meet exactly. Example: start 30.4 with length 20 gives
					// x 30 and width (int)50.9 - 30 = 20; the next bar starting at 50.4 begins at
					// 50.
					if (start >= 0) {
						bar.x = (int)(start + 0.5);
						bar.width = (int)(start + length + 0.5) - bar.x;
					}
					else {
						bar.x = (int)(start - 0.5);
						bar.width = (int)(start + length - 0.5) - bar.x;
					}
					boolean offset = plotMode == 1;
					int axis = getSeriesAxis(i);
					double value = 0;
					try {
						value = getValue(i, j);
					} catch (Exception e) {
					}
					// Positive...
					if (value >= 0) {
						double length1 = (scaleMax[axis] == 0)
							? 0
							: value / scaleMax[axis] * (axisPositions[axis] - trueBounds.y);
						bar.height = (int)(length1 + 0.5);
						bar.y = axisPositions[axis] - bar.height;
						bar.height = Math.max(0, bar.height);
						// A stacked bar sits on the sum of the positive values of the series
						// before it. Example: 30 already below with the numbers above gives
						// floatingStart 60, so tmpStart = 300 - 60 - 100 = 140.
						if (offset && i > 0) {
							// Stack on top of the positive values of the series before...
							double floatingLength = 0;
							for (int y = 0; y < i; y++) {
								try {
									double tmpValue = getValue(y, j);
									if (tmpValue >= 0)
										floatingLength += tmpValue;
								} catch (Exception e) {
								}
							}
							// A scale limit of 0 would divide by zero, so the offset is taken as
							// 0.
							double floatingStart = (scaleMax[axis] == 0)
								? 0
								: floatingLength / scaleMax[axis] * (axisPositions[axis] - trueBounds.y);
							double tmpStart = axisPositions[axis] - floatingStart - length1;
							if (tmpStart >= 0)
								bar.y = (int)(tmpStart + 0.5);
							else
								bar.y = (int)(tmpStart - 0.5);
							// The height is taken from the unrounded end, so the bottom of this
							// bar meets the top of the one beneath it.
							double tmpHeight = length1 + tmpStart - bar.y;
							if (tmpHeight >= 0)
								bar.height = (int)(tmpHeight + 0.5);
							else
								bar.height = (int)(tmpHeight - 0.5);
						}
						// The bar is cut at the bottom of the plot when it starts below it.
						int barEnd = bar.y + bar.height;
						int boundsEnd = trueBounds.y + trueBounds.height;
						if (barEnd > boundsEnd)
							bar.height -= barEnd - boundsEnd;
					}
					// Negative...
					else {
						// Dividing a negative value by a negative scaleMin gives a positive length
						// that runs down from the axis line toward the plot bottom.
						double length1 = (scaleMin[axis] == 0)
							? 0
							: value / scaleMin[axis] * (trueBounds.y + trueBounds.height - axisPositions[axis]);
						bar.height = (int)(length1 + 0.5);
						bar.y = axisPositions[axis];
						if (offset && i > 0) {
							// Stack below the negative values of the series before...
							double floatingLength = 0;
							for (int y = 0; y < i; y++) {
								if (getValue(y, j) < 0)
									floatingLength += getValue(y, j);
							}
							double floatingStart = (scaleMin[axis] == 0)
								? 0
								: floatingLength / scaleMin[axis] * (trueBounds.y + trueBounds.height - axisPositions[axis]);
							// The negative values of earlier series push the stacked bar further
							// down by their scaled total.
							double tmpStart = axisPositions[axis] + floatingStart;
							if (tmpStart >= 0)
								bar.y = (int)(tmpStart + 0.5);
							else
								bar.y = (int)(tmpStart - 0.5);
							double tmpHeight = length1 + tmpStart - bar.y;
							if (tmpHeight >= 0)
								bar.height = (int)(tmpHeight + 0.5);
							else
								bar.height = (int)(tmpHeight - 0.5);
						}
						// A bar reaching above the plot is cut at the top.
						if (bar.y < trueBounds.y) {
							bar.height -= trueBounds.y - bar.y;
							bar.y = trueBounds.y;
						}
					}
					// With depth every bar moves down by -depth.y, making room above the plot for
					// the top faces.
					if (hasDepth)
						bar.y -= depth.y;
					// Side by side bars each move the start, stacked bars once per category
					if (plotMode == 0 || i == (ns - 1))
						start += length;
				}
				// Skip the gap to the next category...
				start += ht;
			}
		}
		else {
			// Horizontal bars: y from the category, x and width from the value...
			for (int j = 0; j < nr; j++) {
				for (int i = 0; i < ns; i++) {
					Rectangle bar = null;
					try {
						bar = bars[i][j];
					} catch (Exception e) {
					}
					if (bar == null)
						continue;
					if (start >= 0) {
						bar.y = (int)(start + 0.5);
						bar.height = (int)(start + length + 0.5) - bar.y;
					}
					else {
						bar.y = (int)(start - 0.5);
						bar.height = (int)(start + length - 0.5) - bar.y;
					}
					boolean offset = plotMode == 1;
					int axis = 0;
					try {
						axis = getSeriesAxis(i);
					} catch (Exception e) {
					}
					double value = 0;
					try {
						value = getValue(i, j);
					} catch (Exception e) {
					}
					// Positive...
					if (value >= 0) {
						double length1 = (scaleMax[axis] == 0)
							? 0
							: value / scaleMax[axis] * ((trueBounds.x + trueBounds.width) - axisPositions[axis]);
						bar.width = (int)(length1 + 0.5);
						bar.x = axisPositions[axis];
						if (offset && i > 0) {
							double floatingLength = 0;
							for (int y = 0; y < i; y++) {
								try {
									double tmpValue = getValue(y, j);
									if (tmpValue >= 0)
										floatingLength += tmpValue;
								} catch (Exception e) {
								}
							}
							double floatingStart = (scaleMax[axis] == 0)
								? 0
								: floatingLength / scaleMax[axis] * (trueBounds.x + trueBounds.width - axisPositions[axis]);
							// Stacked positive bars start where the positive values of the earlier
							// series end.
							double tmpStart = axisPositions[axis] + floatingStart;
							if (tmpStart >= 0)
								bar.x = (int)(tmpStart + 0.5);
							else
								bar.x = (int)(tmpStart - 0.5);
							double tmpWidth = length1 + tmpStart - bar.x;
							if (tmpWidth >= 0)
								bar.width = (int)(tmpWidth + 0.5);
							else
								bar.width = (int)(tmpWidth - 0.5);
						}
						// A bar starting left of the plot is cut at the left edge.
						if (bar.x < trueBounds.x) {
							bar.width -= trueBounds.x - bar.x;
							bar.x = trueBounds.x;
						}
					}
					// Negative...
					else {
						// Negative values run left from the axis, scaled against the pixels down
						// to the left edge.
						double length1 = (scaleMin[axis] == 0)
							? 0
							: value / scaleMin[axis] * (axisPositions[axis] - trueBounds.x);
						bar.width = (int)(length1 + 0.5);
						bar.x = axisPositions[axis] - bar.width;
						if (offset && i > 0) {
							double floatingLength = 0;
							for (int y = 0; y < i; y++) {
								try {
									if (getValue(y, j) < 0)
										floatingLength += getValue(y, j);
								} catch (Exception e) {
								}
							}
							double floatingStart = (scaleMin[axis] == 0)
								? 0
								: floatingLength / scaleMin[axis] * (axisPositions[axis] - trueBounds.x);
							// Stacked negative bars end where the negative values of the earlier
							// series begin.
							double tmpStart = axisPositions[axis] - floatingStart - length1;
							if (tmpStart >= 0)
								bar.x = (int)(tmpStart + 0.5);
							else
								bar.x = (int)(tmpStart - 0.5);
							double tmpWidth = length1 + tmpStart - bar.x;
							if (tmpWidth >= 0)
								bar.width = (int)(tmpWidth + 0.5);
							else
								bar.width = (int)(tmpWidth - 0.5);
						}
						// A bar reaching past the right edge is cut there.
						int tmpEnd = bar.x + bar.width;
						int boundsEnd = trueBounds.x + trueBounds.width;
						if (tmpEnd > boundsEnd)
							bar.width -= tmpEnd - boundsEnd;
					}
					// With depth every bar moves left by depth.x.
					if (hasDepth)
						bar.x -= depth.x;
					// Side by side bars each move the start, stacked bars once per category
					if (plotMode == 0 || i == (ns - 1))
						start += length;
				}
				// Skip the gap to the next category...
				start += ht;
			}
		}
		// The layout is marked current only after every bar has been placed.
		layoutChanged = false;
	}

	/**
	 * Draws the bars.<br>
	 *
	 * @param bounds Bounds of the plot area.
	 */
	private void drawBars(Graphics g, Rectangle bounds) {
		// Nothing is drawn for a negative plot size.
		if (g == null || bounds == null || bounds.width < 0 || bounds.height < 0)
			return;
		int ns = getSeriesCount();
		int nr = getSampleCount();

		// Clip to the plot area, including the depth...
		boolean hasDepth = is3DModeOn();
		// With depth the clip reaches left by depth.x and down by -depth.y, so the shifted bars
		// and their faces show. An overlay on a 3D parent uses the parent's shift. Otherwise the
		// clip starts 1 px inside the plot edge so the axis lines stay visible.
		if (hasDepth)
			g.setClip(bounds.x - depth.x + 1, bounds.y + 1,
					bounds.width + depth.x - 1, bounds.height - depth.y - 1);
		else if (parentChart != null && parentChart.is3DModeOn())
			g.setClip(bounds.x + 1 - parentChart.depth.x, bounds.y + 1 - parentChart.depth.y,
					bounds.width - 1, bounds.height - 1);
		else
			g.setClip(bounds.x + 1, bounds.y + 1,
					bounds.width - 1, bounds.height - 1);

		// Draw the visible categories from back to front...
		int start = Math.max(visibleRange[0] - 1, 0);
		int end = Math.min(start + visibleRange[1] + 1, nr);
		if (orientation == 1) {
			// Side by side, categories go left to right and series in order, so each bar is
			// painted after the bar to its left.
			if (plotMode == 0) {
				for (int r = start; r < end; r++) {
					for (int s = 0; s < ns; s++) {
						drawBar(g, s, r);
					}
				}
			} else {
				// Draw negatives prior to positives...
				for (int r = start; r < end; r++) { // Category
					for (int s = ns - 1; s >= 0; s--) { // Series
						try {
							if (getValue(s, r) < 0)
								drawBar(g, s, r);
						} catch (IllegalArgumentException iex) {}
					}
				}
				// Drawing positives
				for (int r = start; r < end; r++) { // Category
					for (int s = 0; s < ns; s++) { // Series
						try {
							if (getValue(s, r) >= 0)
								drawBar(g, s, r);
						} catch (IllegalArgumentException iex) {}
					}
				}
			}
		}
		else {
			// Horizontal bars are drawn from the last category to the first, with series in
			// reverse for side by side, so bars lower on screen are painted first.
			if (plotMode == 0) {
				for (int r = end - 1; r >= start; r--) { // Category
					for (int s = ns - 1; s >= 0; s--) { // Series
						drawBar(g, s, r);
					}
				}
			} else {
				// Draw negatives prior to positives...
				for (int r = end - 1; r >= start; r--) { // Category
					for (int s = ns - 1; s >= 0; s--) { // Series
						try {
							if (getValue(s, r) < 0)
								drawBar(g, s, r);
						} catch (IllegalArgumentException iex) {}
					}
				}
				// Draw positives
				for (int r = end - 1; r >= start; r--) {
					for (int s = 0; s < ns; s++) {
						try {
							if (getValue(s, r) >= 0)
								drawBar(g, s, r);
						} catch (IllegalArgumentException iex) {}
					}
				}
			}

		}
		// With depth the corner triangles past the plot at bottom right and top left are filled
		// with the background and finished with a depth edge line. The same polygon is reused for
		// the second corner by overwriting its three points.
		if (hasDepth) { // Clear the depth corners outside the plot area
			g.setColor(getBackground());
			Polygon depthCorner = new Polygon();
			depthCorner.addPoint(bounds.x + bounds.width, bounds.y + bounds.height);
			depthCorner.addPoint(bounds.x + bounds.width, bounds.y + bounds.height - depth.y + 1);
			depthCorner.addPoint(bounds.x + bounds.width - depth.x - 1, bounds.y + bounds.height - depth.y + 1);
			g.fillPolygon(depthCorner);
			g.setColor(getLineColor());
			g.drawLine(bounds.x + bounds.width, bounds.y + bounds.height,
					bounds.x + bounds.width - depth.x, bounds.y + bounds.height - depth.y);
			// Same for the top left corner...
			depthCorner.xpoints[0] = bounds.x;
			depthCorner.ypoints[0] = bounds.y;
			depthCorner.xpoints[1] = bounds.x - depth.x;
			depthCorner.ypoints[1] = bounds.y;
			depthCorner.xpoints[2] = bounds.x - depth.x;
			depthCorner.ypoints[2] = bounds.y - depth.y;
			g.setColor(getBackground());
			g.fillPolygon(depthCorner);
			g.setColor(getLineColor());
			g.drawLine(bounds.x, bounds.y, bounds.x - depth.x, bounds.y - depth.y);
		}
	}

	/** Draws the bar of the given series and sample. */
	private void drawBar(Graphics g, int series, int season) {
		if (g == null)
			return;
		ChartSample sample = null;
		try {
			sample = getSample(series, season);
		} catch (Exception e) {
			return;
		}
		int sn = getSeriesCount();
		// Skip empty samples and zero values in stacks...
		if (sample == null
				|| sample.value == null
				|| sample.value.isNaN()
				|| (sample.getFloatValue() == 0
					&& plotMode == 1
					&& sn > 1) )
			return;
		int a = getSeriesAxis(series);
		// Side by side bars entirely outside the axis range aren't drawn
		if (plotMode != 1) {
			double value = sample.getFloatValue();
			if ( (value < scaleMin[a] && scaleMin[a] > 0)
				|| (value > scaleMax[a] && scaleMax[a] < 0) )
				return;
		}

		// With a single plain series the bars take their sample's color, otherwise their series'
		// color; when multiColorOn is off all use color 0.
		if (multiColorOn) {
			if (getSeriesCount() <= 1 && plotMode != 1 && !multiSeriesOn) {
				g.setColor(getSampleColor(season));
			}
			else {
				g.setColor(getSampleColor(series));
			}
		}
		else {
			g.setColor(getSampleColor(0));
		}

		Rectangle bar = null;
		if (bars != null
				&& series < bars.length && bars[series] != null
				&& season < bars[series].length)
			bar = bars[series][season];
		if (bar == null)
			return;
		boolean selected = (sample != null)
								? sample.isSelected()
								: false;
		Color lineColor = getLineColor();
		// The fill is 1 px wider because drawRect covers width + 1 pixels, so the fill reaches the
		// right outline. A selected bar gets a second rectangle 1 px inside the first.
		if (barOutline) {
			g.fillRect(bar.x, bar.y, bar.width + 1, bar.height);
			// The fill color is restored afterwards because drawSides darkens the current color
			// for the faces.
			Color previousColor = g.getColor();
			if (outlineColor != null)
				g.setColor(outlineColor);
			else
				g.setColor(lineColor);
			g.drawRect(bar.x, bar.y, bar.width, bar.height);
			if (selected)
				g.drawRect(bar.x + 1, bar.y + 1, Math.max(bar.width - 2, 1),
					(bar.height == 2) ? 1 : bar.height - 2);
			g.setColor(previousColor);
		}
		else {
			if (orientation == 1)
				g.fillRect(bar.x, bar.y, bar.width, bar.height);
			else
				g.fillRect(bar.x, bar.y, bar.width, bar.height);
			// Without outlines, only a selected bar gets an outline rectangle.
			if (selected) {
				Color previousColor = g.getColor();
				if (outlineColor != null)
					g.setColor(outlineColor);
				else
					g.setColor(lineColor);
				if (orientation == 1)
					g.drawRect(bar.x, bar.y, bar.width - 1, bar.height);
				else
					g.drawRect(bar.x, bar.y, bar.width - 1, bar.height - 1);
				g.setColor(previousColor);
			}
		}

		// Draw depth for bar...
		if (is3DModeOn())
			drawSides(g, bar, selected, sample.getFloatValue());
	}

	/** Draw the sides for the given bar rectangle. */
	private void drawSides(Graphics g, Rectangle bar, boolean selected, double value) {
		if (g == null || bar == null)
			return;

		// Top side
		Polygon side = new Polygon();
		// The top face runs from the bar's top-left corner along the depth offset, across the bar
		// width, and back to the top-right corner.
		side.addPoint(bar.x, bar.y);
		side.addPoint(side.xpoints[0] + depth.x, side.ypoints[0] + depth.y);
		side.addPoint(side.xpoints[1] + bar.width, side.ypoints[1]);
		side.addPoint(bar.x + bar.width, bar.y);
		// Right side
		Polygon rightSide = new Polygon();
		// The right face starts at the bar's top-right corner, goes to the far corner of the top
		// face, then down by the bar height.
		rightSide.addPoint(bar.x + bar.width, bar.y);
		rightSide.addPoint(side.xpoints[2], side.ypoints[2]);
		rightSide.addPoint(side.xpoints[2], side.ypoints[2] + bar.height);
		rightSide.addPoint(bar.x + bar.width, bar.y + bar.height);

		// Top side darker than the front, right side darker still
		g.setColor(g.getColor().darker());
		g.fillPolygon(side);
		g.setColor(g.getColor().darker());
		g.fillPolygon(rightSide);
		if (barOutline) {
			if (outlineColor != null)
				g.setColor(outlineColor);
			else
				g.setColor(getLineColor());
			g.drawPolygon(side);
			g.drawPolygon(rightSide);
			// For a selected bar extra lines are drawn 1 px inside the face edges to double them.
			// Zero-height or zero-width bars use a different closing line.
			if (selected) {
				// Double the outline of a selected bar...
				g.drawLine(rightSide.xpoints[1] - 1, rightSide.ypoints[1] + 1,
						rightSide.xpoints[2] - 1, rightSide.ypoints[2]);
				g.drawLine(side.xpoints[1], side.ypoints[1] + 1,
						side.xpoints[2] - 1, side.ypoints[2] + 1);
				if (orientation == 1) {
					g.drawLine(rightSide.xpoints[2] - 1, rightSide.ypoints[2],
						rightSide.xpoints[3] - 1, rightSide.ypoints[3]);
					g.drawLine(side.xpoints[0] + 1, side.ypoints[0],
						side.xpoints[1] + 1, side.ypoints[1]);
					if (bar.height != 0)
						g.drawLine(rightSide.xpoints[0], rightSide.ypoints[0] + 1,
							rightSide.xpoints[1], rightSide.ypoints[1] + 1);
					else
						g.drawLine(side.xpoints[3] - 1, side.ypoints[3] - 1,
							side.xpoints[0] + 1, side.ypoints[0] - 1);
				}
				else {
					g.drawLine(rightSide.xpoints[2], rightSide.ypoints[2] - 1,
						rightSide.xpoints[3], rightSide.ypoints[3] - 1);
					g.drawLine(side.xpoints[0], side.ypoints[0] + 1,
						side.xpoints[1], side.ypoints[1] + 1);
					if (bar.width != 0)
						g.drawLine(side.xpoints[2] - 1, side.ypoints[2],
							side.xpoints[3] - 1, side.ypoints[3]);
					else
						g.drawLine(rightSide.xpoints[3] + 1, rightSide.ypoints[3] - 1,
							rightSide.xpoints[0] + 1, rightSide.ypoints[0] + 1);
				}
			}
		}
		else if (selected) {
			if (outlineColor != null)
				g.setColor(outlineColor);
			else
				g.setColor(getLineColor());
			g.drawPolygon(side);
			g.drawLine(rightSide.xpoints[1], rightSide.ypoints[1],
				rightSide.xpoints[2], rightSide.ypoints[2]);
			if (orientation == 1)
				g.drawLine(rightSide.xpoints[2], rightSide.ypoints[2],
					rightSide.xpoints[3], rightSide.ypoints[3]);
			else {
				g.drawLine(rightSide.xpoints[2], rightSide.ypoints[2] - 1,
					rightSide.xpoints[3], rightSide.ypoints[3] - 1);
				g.drawLine(rightSide.xpoints[3] - 1, rightSide.ypoints[3] - 1,
					rightSide.xpoints[0] - 1, rightSide.ypoints[0]);
			}
		}
	}

	/** Draws the base line of the given axis along the depth of the plot. */
	private void drawReference(Graphics g, Rectangle bounds, int axis) {
		if (g == null || bounds == null)
			return;
		// Axis indices within the axisOn array are clamped to it; an axis that is off draws
		// nothing.
		if (axisOn != null && axis < axisOn.length) {
			axis = Math.min(axisOn.length - 1, Math.max(0, axis));
			if (!axisOn[axis])
				return;
		}
		g.setColor((axis == 0) ? getLineColor() : getAxisColor(axis));
		if (orientation == 1) {
			// Clip against the plot area...
			int x = Math.min(Math.max(axisPositions[axis], bounds.y), bounds.y + bounds.height);
			int y = bounds.x - depth.x;
			int z = x - depth.y;
			g.drawLine(y, z, y + bounds.width, z);
			g.drawLine(y + bounds.width, z, bounds.x + bounds.width, x);
		}
		else {
			// Clip against the plot area...
			int x = Math.min(Math.max(axisPositions[axis], bounds.x), bounds.x + bounds.width);
			int y = bounds.y - depth.y;
			int z = x - depth.x;
			g.drawLine(z, y, z, y + bounds.height);
			g.drawLine(z, y, x, bounds.y);
		}
	}

	/**
	 * Draw the labels inside and beyond each bar.
	 */
	private void drawValueLabels(Graphics g, Rectangle bounds) {
		if (g == null || bounds == null)
			return;
		// drawBars left a clip around the plot. It is widened so labels beyond the bars can reach
		// the margins.
		g.setClip(0, 0, 32767, 32767);
		int nr = getSampleCount();
		int ns = getSeriesCount();
		if (nr == 0 || ns == 0)
			return;

		// Stacked bars get a single label with the total beyond the stack...
		boolean stackedTotals = (valueLabelPosition == 1
				|| sampleLabelPosition == 1
				|| seriesLabelPosition == 1)
				&& plotMode == 1 && ns > 1;
		boolean hasDepth = is3DModeOn();

		// The edges used to hide labels are extended by the depth on the left and bottom.
		int top = bounds.y;
		int bottom = top + bounds.height - (hasDepth ? depth.y : 0);
		int left = bounds.x - (hasDepth ? depth.x : 0);
		int right = bounds.x + bounds.width;

		// Three fonts are prepared: the value label font with its metrics, the sample label font,
		// and a 12 point default for labels with no font of their own.
		Font font = getLabelFont(StringTable.get(4746));
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		int valueLabelAngle = getLabelAngle(StringTable.get(3649));
		int labelHeight = fm.getHeight();
		int labelDescent = fm.getDescent();
		int labelAscent = fm.getAscent();
		int precision = getValuePrecision(0);
		Font sampleFont = getLabelFont(StringTable.get(5059));
		g.setFont(sampleFont);
		g.getFontMetrics();
		int sampleLabelAngle = getLabelAngle(StringTable.get(3671));
		Font defaultFont = new Font(StringTable.get(3144), Font.PLAIN, 12);
		g.setFont(defaultFont);
		FontMetrics defaultFontMetrics = g.getFontMetrics();

		int start = Math.max(visibleRange[0] - 1, 0);
		int end = Math.min(start + visibleRange[1] + 1, nr);
		for (int r = start; r < end; r++) { // Category
			boolean visible = true;
			for (int s = 0; s < ns; s++) { // Series
				if (!(isValueLabelsOn(0) || sampleLabelsOn || seriesLabelsOn))
					continue;
				// A series-specific prefix or suffix overrides the general one. Stack totals
				// always use the general one, since the label covers several series.
				String prefix = getProperty(StringTable.get(6066) + s);
				if (prefix == null || stackedTotals)
					prefix = getProperty(StringTable.get(6084));
				String suffix = getProperty(StringTable.get(6101) + s);
				if (suffix == null || stackedTotals)
					suffix = getProperty(StringTable.get(6120));
				double value = 0;
				double negativeValue = 0;
				Rectangle bar = null;
				Rectangle lowestBar = null;
				if (bars != null) {
					if (s < bars.length && bars[s] != null && r < bars[s].length)
						bar = bars[s][r];
					if (bars.length > 0 && bars[0] != null && r < bars[0].length)
						lowestBar = bars[0][r];
				}
				// lowestBar becomes the bar that reaches furthest down (vertical) or furthest left
				// (horizontal), which the negative total label is placed against. Positive and
				// negative values are summed apart; values 4, -3, 2 and -1 give 6 and -4. A stack
				// without any value gets no label.
				if (stackedTotals && bar != null && lowestBar != null) {
					// Find the bar of the stack reaching furthest down or left...
					for (int n = 0; bars != null && n < bars.length; n++) {
						Rectangle other = null;
						try {
							other = bars[n][r];
						} catch (Exception e) {
						}
						if (other != null) {
							if (orientation == 1) {
								if (other.y + other.height > lowestBar.y + lowestBar.height)
									lowestBar = other;
							}
							else if (other.x < lowestBar.x)
								lowestBar = other;
						}
					}
					// Sum the positive and the negative values of the stack...
					boolean found = false;
					for (int n = 0; n < ns; n++) {
						ChartSample sample = null;
						try {
							sample = getSample(n, r);
						} catch (Exception e) {
						}
						if (sample != null && sample.value != null && !sample.value.isNaN()) {
							found = true;
							double sampleValue = sample.getFloatValue();
							if (sampleValue >= 0)
								value += sampleValue;
							else
								negativeValue += sampleValue;
						}
					}
					if (!found)
						continue;
				}
				else {
					ChartSample sample = null;
					try {
						sample = getSample(s, r);
					} catch (Exception e) {
					}
					if (sample == null || sample.value == null || sample.value.isNaN())
						continue;
					value = sample.getFloatValue();
				}

				// Labels inside the bar...
				if (bar != null && (seriesLabelPosition == 0
						|| sampleLabelPosition == 0
						|| valueLabelPosition == 0)) {
					int angle = 0;
					Color labelColor = null;
					Font labelFont = defaultFont;
					if (valueLabelPosition == 0 && isValueLabelsOn(s)) {
						angle = valueLabelAngle;
						labelFont = font;
					}
					if (sampleLabelPosition == 0 && sampleLabelsOn) {
						angle = sampleLabelAngle;
						labelColor = getSampleLabelColor(r);
						labelFont = sampleFont;
					}
					if (seriesLabelPosition == 0 && seriesLabelsOn && labelColor == null) {
						labelColor = getSeriesLabelColor(s);
					}
					g.setFont(labelFont);
					// Pick black or white to contrast with the bar color...
					if (labelColor == null) {
						Color barColor = getSampleColor(0);
						if (multiColorOn) {
							if (ns <= 1 && plotMode != 1 && !multiSeriesOn)
								barColor = getSampleColor(r);
							else
								barColor = getSampleColor(s);
						}
						if ((barColor.getRed() + barColor.getGreen() + barColor.getBlue()) / 3 > 110)
							g.setColor(Color.black);
						else
							g.setColor(Color.white);
					}
					String label = formatLabel(s, r, 0, seriesLabelsOn, null);
					Dimension labelSize = getTextSize(label, getFontMetrics(labelFont));
					Dimension rotatedSize = getRotatedSize(labelSize, angle);
					int xPos;
					int yPos;
					// Vertical labels are centred across the bar. Positive bars put the text just
					// below the bar top, and negative ones near the bar bottom, clamped within the
					// plot.
					if (orientation == 1) {
						xPos = bar.x + bar.width / 2 - rotatedSize.width / 2 + 1;
						if (value >= 0) {
							if (angle % 180 == 0)
								yPos = Math.min(
										Math.max(bar.y + defaultFontMetrics.getAscent(),
										bounds.y + rotatedSize.height - 1),
										bounds.y + bounds.height - 2);
							else
								yPos = Math.max(Math.min(bar.y + 3,
										bar.y + bar.height - rotatedSize.height - 2),
										bounds.y + 3);
						}
						else if (angle % 180 == 0)
							yPos = Math.max(
									Math.min(bar.y + bar.height - 2,
									bounds.y + bounds.height - 2 - (hasDepth ? depth.y : 0)),
									bounds.y + rotatedSize.height - 1);
						else
							yPos = Math.max(
									Math.min(bar.y + bar.height - rotatedSize.height - 2,
									bounds.y + bounds.height - rotatedSize.height - 2
									- (hasDepth ? depth.y : 0)),
									bounds.y + 3 - (hasDepth ? depth.y : 0));
						// Stacked labels only show when they fit in the bar...
						if (plotMode == 1 && ns > 1)
							visible = rotatedSize.height < bar.height;
					}
					else {
						// Horizontal labels are centred on the bar vertically and placed at its
						// outer end, clamped within the plot.
						if (angle % 180 == 0)
							yPos = bar.y + bar.height / 2 + rotatedSize.height / 2 - 1;
						else
							yPos = bar.y + bar.height / 2 - rotatedSize.height / 2 + 1;
						if (value >= 0)
							xPos = Math.min(
									Math.max(bar.x + bar.width - rotatedSize.width - 1,
									bar.x + 2),
									bounds.x + bounds.width - rotatedSize.width - 1);
						else
							xPos = Math.min(
									Math.max(bar.x + 2, bounds.x + 2 - (hasDepth ? depth.x : 0)),
									bounds.x + bounds.width - rotatedSize.width - 1 - (hasDepth ? depth.x : 0));
						// Stacked labels only show when they fit in the bar...
						if (plotMode == 1 && ns > 1)
							visible = rotatedSize.width < bar.width;
					}
					// A label whose centre is more than 3 px outside the plot is hidden.
					if (orientation == 1) {
						if (xPos + rotatedSize.width / 2 < left - 3
								|| xPos + rotatedSize.width / 2 > right + 3)
							visible = false;
					}
					else if (angle % 180 == 0) {
						if (yPos - labelHeight / 2 < top - 3
								|| yPos - labelHeight / 2 > bottom)
							visible = false;
					}
					else if (yPos + rotatedSize.height / 2 < top - 3
							|| yPos + rotatedSize.height / 2 > bottom)
						visible = false;
					if (visible) {
						g.setColor(labelColor);
						drawText(g, label, xPos, yPos, labelSize, 0, angle);
					}
				}

				// Labels beyond the end of the bar, once per stack for totals...
				if (bar != null
						&& (seriesLabelPosition == 1
						|| sampleLabelPosition == 1
						|| valueLabelPosition == 1)
						&& (! stackedTotals || s >= ns - 1)) {
					int angle = 0;
					Color labelColor = null;
					Font labelFont = defaultFont;
					if (valueLabelPosition == 1 && isValueLabelsOn(s)) {
						angle = valueLabelAngle;
						labelFont = font;
					}
					if (sampleLabelPosition == 1 && sampleLabelsOn) {
						angle = sampleLabelAngle;
						labelColor = getSampleLabelColor(r);
						labelFont = sampleFont;
					}
					if (seriesLabelPosition == 1 && seriesLabelsOn && labelColor == null) {
						labelColor = getSeriesLabelColor(s);
					}
					g.setFont(labelFont);
					// Labels beyond the bars default to the line color, since they lie on the
					// background rather than on a bar.
					if (labelColor == null)
						labelColor = getLineColor();
					String label = formatLabel(s, r, 1, seriesLabelsOn, null);
					Dimension negativeSize = null;
					Dimension negativeRotatedSize = null;
					// The totals label is the sample label, then the string from
					// StringTable.get(6062) unless the label already ends with StringTable.get(1),
					// then the prefixed and suffixed positive total. The negative total is
					// measured now so the same position code can draw it later.
					if (stackedTotals) {
						String number = formatNumber(value, precision);
						String valueLabel = (prefix != null) ? prefix + number : number;
						valueLabel = (suffix != null) ? valueLabel + suffix : valueLabel;
						String sampleLabel = "";
						if (sampleLabelsOn && sampleLabelPosition == 1) {
							try {
								sampleLabel = getSampleLabel(r);
							} catch (Exception e) {
							}
							if (sampleLabel != null && !sampleLabel.endsWith(StringTable.get(1))
									&& valueLabel != null && valueLabelPosition == 1)
								sampleLabel += StringTable.get(6062);
						}
						label = (valueLabelPosition == 1) ? sampleLabel + valueLabel : sampleLabel;
						if (negativeValue < 0) {
							number = formatNumber(negativeValue, precision);
							String negativeLabel = (prefix != null) ? prefix + number : number;
							negativeSize = getTextSize((suffix != null) ? negativeLabel + suffix : negativeLabel,
									getFontMetrics(font));
							negativeRotatedSize = getRotatedSize(negativeSize, angle);
						}
						// Stack totals always use the value label angle and font.
						angle = valueLabelAngle;
						g.setFont(font);
					}
					Dimension labelSize = getTextSize(label, getFontMetrics(labelFont));
					Dimension rotatedSize = getRotatedSize(labelSize, angle);

					// Positive...
					if (value >= 0) {
						int xPos;
						int yPos;
						if (orientation == 1) {
							xPos = bar.x + bar.width / 2 - rotatedSize.width / 2;
							if (angle % 180 == 0) {
								// An unrotated label has its baseline 2 px above the bar plus the
								// descent, clamped between the plot top and bottom. Example: bar.y
								// 120 with equal heights and descent 3 gives 115.
								int aboveBar = bar.y - 2 - rotatedSize.height + labelHeight - labelDescent;
								int belowTop = Math.max(top - 2 - rotatedSize.height + labelHeight - labelDescent,
										aboveBar);
								yPos = Math.min(bottom - 2 - rotatedSize.height + labelHeight - labelDescent,
										belowTop);
							}
							else
								yPos = Math.min(
										Math.max(bar.y - 2 - rotatedSize.height,
										top - rotatedSize.height - 2),
										bottom - rotatedSize.height - 2);
							// Rotated labels line up with the right edge of the bar for angles of
							// 0 to 90 and with its left edge for angles over 90.
							if (angle % 180 > 0 && angle % 180 < 90)
								xPos = bar.x + bar.width - rotatedSize.width + 1;
							else if (angle % 180 > 90)
								xPos = bar.x - 1;
							// Move the label along with the top of the bar's depth...
							if (hasDepth && (ns == 1 || stackedTotals)) {
								int raised = yPos + depth.y;
								xPos += depth.x;
								if (angle % 180 == 0)
									yPos = Math.max(top - 2, raised);
								else
									yPos = Math.max(top - rotatedSize.height - 2, raised);
							}
							if (xPos + rotatedSize.width / 2 < left - 3
									|| xPos + rotatedSize.width / 2 > right + 3)
								visible = false;
						}
						else {
							// Horizontal labels go 3 px past the bar end, kept between the left
							// edge and 3 px past the right edge.
							yPos = bar.y - (rotatedSize.height - bar.height) / 2
								+ labelHeight - labelDescent - 1;
							int barEnd = bar.x + bar.width + 3;
							xPos = Math.max(left + 3, Math.min(bounds.x + bounds.width + 3, barEnd));
							if (hasDepth && ns == 1) {
								yPos += depth.y;
								int shifted = xPos + depth.x;
								xPos = Math.min(bounds.x + bounds.width + 3, shifted);
							}
							if (yPos - labelHeight / 2 < top - 3
									|| yPos - labelHeight / 2 > bottom)
								visible = false;
						}
						// A positive label shows only when the axis range reaches positive values.
						// A zero positive total in a stack that has negatives is not drawn, so
						// only the negative total appears.
						if (visible && rangeMax[0] > 0
								&& (value != 0 || ! (negativeValue < 0))) {
							g.setColor(labelColor);
							drawText(g, label, xPos, yPos, labelSize, 0,
								(orientation == 1) ? angle : 0);
						}
					}
					// Switch to the negative total of the stack...
					if (stackedTotals && negativeValue < 0) {
						value = negativeValue;
						String number = formatNumber(value, precision);
						String valueLabel = (prefix != null) ? prefix + number : number;
						valueLabel = (suffix != null) ? valueLabel + suffix : valueLabel;
						String sampleLabel = "";
						if (sampleLabelsOn && sampleLabelPosition == 1) {
							try {
								sampleLabel = getSampleLabel(r);
							} catch (Exception e) {
							}
							if (sampleLabel != null && !sampleLabel.endsWith(StringTable.get(1))
									&& valueLabel != null && valueLabelPosition == 1)
								sampleLabel += StringTable.get(6062);
						}
						label = (valueLabelPosition == 1) ? sampleLabel + valueLabel : sampleLabel;
						labelSize = negativeSize;
						rotatedSize = negativeRotatedSize;
					}
					// Negative...
					if (value < 0) {
						int xPos;
						int yPos;
						if (orientation == 1) {
							xPos = bar.x + bar.width / 2 - rotatedSize.width / 2;
							// Negative labels go below the lower end of lowestBar for vertical
							// bars, kept between the plot top and bottom (with depth adjustment).
							if (angle % 180 == 0)
								yPos = Math.max(Math.min(bottom + labelAscent,
										lowestBar.y + lowestBar.height + labelAscent),
										hasDepth ? top - depth.y + labelAscent : top + labelAscent);
							else
								yPos = Math.max(Math.min(bottom + 3, bar.y + bar.height + 3),
										hasDepth ? top - depth.y + 2 : top + 2);
							if (angle % 180 > 0 && angle % 180 < 90)
								xPos = bar.x - 1;
							else if (angle % 180 > 90)
								xPos = bar.x + bar.width - rotatedSize.width + 1;
							if (xPos + rotatedSize.width / 2 < left - 3
									|| xPos + rotatedSize.width / 2 > right + 3)
								visible = false;
						}
						else {
							// Horizontal negative labels end 3 px before the bar start, within the
							// plot width.
							yPos = bar.y + bar.height / 2 + labelHeight / 2 - labelDescent + 1;
							int beforeBar = bar.x - labelSize.width - 3;
							int afterLeft = Math.max(left - labelSize.width - 3, beforeBar);
							xPos = Math.min(left + bounds.width - labelSize.width - 3, afterLeft);
							if (yPos - labelHeight / 2 < top - 3
									|| yPos - labelHeight / 2 > bottom)
								visible = false;
						}
						// A negative label shows only when the axis range reaches negative values.
						if (visible && rangeMin[0] < 0) {
							g.setColor(labelColor);
							drawText(g, label, xPos, yPos, labelSize, 0,
								(orientation == 1) ? angle : 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Draw the category labels along the category axis.
	 */
	private void drawCategoryLabels(Graphics g, Rectangle bounds) {
		// Layout 3 shows category labels only in the popup, so nothing is drawn along the axis.
		if (g == null || bounds == null || (! labelsOn || layout == 3))
			return;

		String[] labels = getLabels();
		if (labels == null)
			return;
		Font myFont = getLabelFont(StringTable.get(4733));
		g.setFont(myFont);
		FontMetrics fm = g.getFontMetrics();

		if (orientation == 1) {
			int angle = getLabelAngle(StringTable.get(3688));
			// End of the last label drawn...
			int startSide = 0;
			int start = Math.max(visibleRange[0] - 1, 0);
			int end = Math.min(start + visibleRange[1] + 1, labels.length);
			for (int seasonNr = start; seasonNr < end; seasonNr++) {
				if (labels[seasonNr] == null)
					continue;
				// A category with any selected sample draws its label in the selection color, if
				// one is set.
				boolean seriesBad = false;
				int seriesMax = getSeriesCount();
				if (seasonNr < getSampleCount())
					for (int i = 0; i < seriesMax; i++) {
						if (isSelected(i, seasonNr)) {
							seriesBad = true;
							break;
						}
					}
				Color seasonColor = getSampleLabelColor(seasonNr);
				if (seriesBad && getSelectionColor() != null)
					g.setColor(getSelectionColor());
				else if (seasonColor != null)
					g.setColor(seasonColor);
				else
					g.setColor(getForeground());
				Dimension labelSize = getTextSize(labels[seasonNr], fm);
				Dimension labelSize2 = getRotatedSize(labelSize, angle);
				// The label is centred on the whole group, from the first series bar to the end of
				// the last. Without bars thick stays Integer.MIN_VALUE, which puts the centre far
				// left so the range test below skips the label.
				int thick = Integer.MIN_VALUE;
				int length = 0;
				if (bars != null && bars.length > 0 &&
						seasonNr < bars[0].length) {
					thick = bars[0][seasonNr].x;
					length = bars[bars.length - 1][seasonNr].x + bars[bars.length - 1][seasonNr].width - thick;
				}
				int center = thick + length / 2;
				int labelPosX;
				// Labels at multiples of 90 degrees are centred. Labels over 90 are right-aligned
				// to the group end; other angles start at the group start.
				if (angle % 90 == 0)
					labelPosX = center - labelSize2.width / 2;
				else if (angle % 180 > 90)
					labelPosX = center + length / 2 - labelSize2.width;
				else
					labelPosX = center - length / 2;
				if (center >= bounds.x - 2 - (is3DModeOn() ? depth.x : 0)
						&& center <= bounds.x + bounds.width + 2) {
					// Labels start 6 px below the plot. Unrotated labels also add the ascent less
					// 4, and the position moves down for depth and for wide tick gaps.
					int labelPosY = bounds.y + bounds.height + 6;
					if (angle % 180 == 0)
						labelPosY += fm.getMaxAscent() - 4;
					if (is3DModeOn())
						labelPosY -= depth.y;
					if (wideTickGap)
						labelPosY += 10;
					// Move below any negative bars with labels...
					if (hasValueLabels() && valueLabelPosition == 1
							&& rangeMin[0] < 0) {
						int maxY = bounds.y;
						int limit = axisPositions[0] - (is3DModeOn() ? depth.y : 0);
						for (int j = 0; j < bars.length; j++) {
							int y = bars[j][seasonNr].y + bars[j][seasonNr].height;
							if (y > maxY && y > limit)
								maxY = y;
						}
						labelPosY = Math.min(Math.max(labelPosY, maxY + fm.getMaxAscent() + 10),
								bounds.y + bounds.height - (is3DModeOn() ? depth.y : 0) + fm.getMaxAscent() + 10);
					}
					// Skip labels that would overlap the previous one, except the first...
					if (this.skipOverlappingLabels) {
						if (labels[seasonNr] != null
								&& labels[seasonNr].trim().length() > 0
								&& (labelPosX > startSide || seasonNr == 0)) {
							drawText(g, labels[seasonNr], labelPosX, labelPosY,
								labelSize, 0, angle);
							startSide = labelPosX + labelSize2.width;
						}
					}
					else
						drawText(g, labels[seasonNr], labelPosX, labelPosY,
							labelSize, 0, angle);
				}
			}
			return;
		}

		int angle = getLabelAngle(StringTable.get(3688));
		// Horizontal bars label only categories that have both a label and a sample.
		int count = Math.min(labels.length, getSampleCount());
		int start = Math.max(visibleRange[0] - 1, 0);
		int end = Math.min(start + visibleRange[1] + 1, count);
		for (int seasonNr = start; seasonNr < end; seasonNr++) {
			if (labels[seasonNr] == null)
				continue;
			boolean seriesBad = false;
			int seriesMax = getSeriesCount();
			for (int i = 0; i < seriesMax; i++) {
				if (isSelected(i, seasonNr)) {
					seriesBad = true;
					break;
				}
			}
			Color seasonColor = getSampleLabelColor(seasonNr);
			if (seriesBad && getSelectionColor() != null)
				g.setColor(getSelectionColor());
			else if (seasonColor != null)
				g.setColor(seasonColor);
			else
				g.setColor(getForeground());
			Dimension labelSize = getTextSize(labels[seasonNr], fm);
			Dimension labelSize2 = getRotatedSize(labelSize, angle);
			// Thickness of the category...
			int thick = labelSize2.height;
			// The category thickness runs from the first series bar to the end of the last one,
			// and the label is centred on it.
			if (bars.length > 0 && seasonNr < bars[bars.length - 1].length &&
					seasonNr < bars[0].length) {
				thick = bars[bars.length - 1][seasonNr].y + bars[bars.length - 1][seasonNr].height -
					bars[0][seasonNr].y;
			}
			int center = 0;
			if (seasonNr < bars[0].length)
				center = bars[0][seasonNr].y + thick / 2;
			// startOnLine is the text position across the category: centred with the ascent for
			// unrotated text, or aligned to the start or end of the category for other angles.
			int startOnLine = center - labelSize2.height / 2;
			if (angle % 180 == 0)
				startOnLine += fm.getAscent() - 1;
			else if (angle % 180 > 90)
				startOnLine = center - thick / 2;
			else if (angle % 180 != 90)
				startOnLine = center + thick / 2 - labelSize2.height;
			// Only categories whose centre lies within the plot, depth included, are labelled.
			if (center >= bounds.y
					&& center <= bounds.y + bounds.height - (is3DModeOn() ? depth.y : 0)) {
				int labelPosX = bounds.x - labelSize2.width - 3;
				if (is3DModeOn())
					labelPosX -= depth.x;
				if (wideTickGap)
					labelPosX -= 10;
				// Move left of any negative bars and their value labels...
				if (hasValueLabels() && valueLabelPosition == 1
						&& rangeMin[0] < 0) {
					int minX = bounds.x + bounds.width;
					int valueWidth = 0;
					double value = 0;
					for (int j = 0; j < bars.length; j++) {
						if (!(getValue(j, seasonNr) >= 0)) {
							if (plotMode == 1)
								value += getValue(j, seasonNr);
							else
								value = getValue(j, seasonNr);
							try {
								if (bars[j][seasonNr].x < minX) {
									String prefix = getProperty(StringTable.get(6084));
									String suffix = getProperty(StringTable.get(6120));
									minX = bars[j][seasonNr].x;
									String valueLabel = formatNumber(value, getValuePrecision(0));
									valueLabel = (prefix != null) ? prefix + valueLabel : valueLabel;
									valueWidth = fm.stringWidth((suffix != null) ? valueLabel + suffix : valueLabel);
								}
							} catch (Exception e) {
							}
						}
					}
					int closest = Math.min(labelPosX, minX - valueWidth - labelSize2.width - 3);
					int miminum = bounds.x - (is3DModeOn() ? depth.x : 0);
					labelPosX = Math.min(Math.max(closest, miminum - valueWidth - labelSize2.width - 3),
							miminum - (wideTickGap ? 10 : 0) - labelSize2.width - 3);
				}
				drawText(g, labels[seasonNr], labelPosX, startOnLine,
					labelSize, 1, angle);
			}
		}
	}

	/**
	 * Builds the label of a bar from the series name, the sample label and
	 * the value, each included when shown at the given position.
	 */
	final private String formatLabel(int series, int season,
			int aligned, boolean includeSeriesLabel,
			String rangeSuffix) {
		// Indices outside the data give an empty label.
		if (series < 0 || series >= getSeriesCount()
				 || season < 0 || season >= getSampleCount())
			return "";
		// The series label is included when series labels are on at the requested position and the
		// caller allows it.
		boolean withSeriesLabel = (includeSeriesLabel
				&& seriesLabelsOn
				&& seriesLabelPosition == aligned)
					? true : false;
		// Sample label position 4 counts as the popup position 3.
		int i = sampleLabelPosition;
		if (sampleLabelPosition == 4)
			i = 3;
		boolean categoryLabels = (sampleLabelsOn
				&& i == aligned)
					? true : false;
		// The value is included when this series has value labels and valueLabelPosition equals the
		// requested position.
		boolean withValue = (isValueLabelsOn(series)
				&& valueLabelPosition == aligned)
					? true : false;

		// Parts are joined with the string from StringTable.get(6062) for popup labels and from
		// StringTable.get(57) otherwise. No joining string is added after a part that ends with
		// the string from StringTable.get(1).
		String seasonSuffix = (aligned == 3)
					? StringTable.get(6062)
					: StringTable.get(57);

		String labelValue = "";
		// Parts come in a fixed order: series label, sample label, then the prefixed and suffixed
		// value.
		if (withSeriesLabel) {
			String seasonValue = getSeriesLabel(series);
			if (seasonValue != null) {
				labelValue += seasonValue;
				if (! seasonValue.endsWith(StringTable.get(1))
						&& categoryLabels
						&& getSampleLabel(season) != null)
					labelValue += seasonSuffix;
			}
		}
		if (categoryLabels
				&& getSampleLabel(season) != null) {
			labelValue += getSampleLabel(season);
		}
		if (withValue) {
			String prefix = getProperty(StringTable.get(6066) + series);
			if (prefix == null)
				prefix = getProperty(StringTable.get(6084));
			String suffix = getProperty(StringTable.get(6101) + series);
			if (suffix == null)
				suffix = getProperty(StringTable.get(6120));
			String valueLabel = formatNumber(getValue(series, season), getValuePrecision(series));
			String label2 = (prefix != null) ? prefix + valueLabel : valueLabel;
			label2 = (suffix != null) ? label2 + suffix : label2;
			if (labelValue.length() > 0) {
				if (labelValue.endsWith(StringTable.get(1)))
					labelValue += label2;
				else
					labelValue += seasonSuffix
							+ label2;
			}
			else {
				labelValue = label2;
			}
		}
		// A rangeSuffix is added after the string from StringTable.get(6062) when the label is not
		// empty.
		if (rangeSuffix != null) {
			if (! labelValue.equals("")) {
				if (! labelValue.endsWith(StringTable.get(1)))
					labelValue += StringTable.get(6062);
			}
			labelValue += rangeSuffix;
		}
		return labelValue;
	}

	/**
	 * Highlights the selected sample, or all samples of the selected
	 * series, with a popup when popups are enabled.
	 * @param g Graphics to paint on.
	 * @param bounds <code>Rectangle</code> with the area on which highlights
	 *               should be drawn.
	 * @return true if a popup was drawn, otherwise false.
	 */
	final boolean drawHighlight(Graphics g, Rectangle bounds) {
		// Let the overlay charts draw their highlights first...
		int sa = overlays.size();
		boolean overlaySelection = false;
		// Overlays draw their highlights first, from the last added to the first. The first one
		// that draws stops the rest.
		for (int i = sa - 1; i >= 0; i--) {
			ChartBase ol = (ChartBase)overlays.elementAt(i);
			if (ol != null && isOverlayVisible(i) && ! overlaySelection)
				overlaySelection = ol.drawHighlight(g, bounds);
		}

		// Popups are drawn only when some label kind is set to appear in the popup: value labels
		// at valueLabelPosition 3, category labels in layout 3 or 4, or sample or series labels at
		// position 3.
		boolean showingValueHint = false;
		if (hasValueLabels() && valueLabelPosition == 3)
			showingValueHint = true;
		if (labelsOn && (layout == 3
				|| layout == 4))
			showingValueHint = true;
		if (sampleLabelsOn && sampleLabelPosition == 3)
			showingValueHint = true;
		if (seriesLabelsOn && seriesLabelPosition == 3)
			showingValueHint = true;
		if (! showingValueHint
				|| selectedIndex < -1 || selectedSeries < -1)
			return false;

		Font f = getLabelFont(StringTable.get(6044));
		g.setFont(f);
		FontMetrics fm = g.getFontMetrics();
		// One selected sample gets one popup, which may include the series name. A selected series
		// with series highlighting on gets a popup on each non-NaN sample, without the series
		// name.
		if (selectedIndex >= 0) {
			String label = buildLabel(selectedSeries, selectedIndex, true);
			drawPopup(g, bounds, selectedSeries, selectedIndex, label, f, fm);
			overlaySelection = true;
		}
		else if (selectedSeries >= 0 && isSeriesHighlightOn()) { // Whole series
			int nr = getSampleCount();
			for (int j = 0; j < nr; j++) {
				try {
					double d = getValue(selectedSeries, j);
					if (! Double.isNaN(d)) {
						String label = buildLabel(selectedSeries, j, false);
						drawPopup(g, bounds, selectedSeries, j, label, f, fm);
						overlaySelection = true;
					}
				}
				catch(IllegalArgumentException iex) {
				}
			}
		}
		// The result is true if any popup was drawn here or by an overlay.
		return overlaySelection;
	}

	/** Build popup label for the given indices. */
	private String buildLabel(int series, int season, boolean withAxisLabel) {
		if (series < 0 || series >= getSeriesCount()
				|| season < 0 || season >= getSampleCount())
			return "";

		// The popup's category text comes from the sample labels when they are set to the popup,
		// otherwise from the category labels for layout 3, or from the sample labels for layout 4.
		String[] labels = null;
		if (sampleLabelsOn && (sampleLabelPosition == 3
				|| sampleLabelPosition == 4))
			labels = getSampleLabels();
		else if (labelsOn && layout == 3)
			labels = getLabels();
		else if (labelsOn && layout == 4)
			labels = getSampleLabels();

		// Combine the series name, the category label and the value...
		String label = "";
		String series_name = getSeriesLabel(series);
		// The series name appears only for multi-series charts, and only when the caller asks and
		// series labels are set to the popup.
		if (getSeriesCount() > 1
				&& withAxisLabel
				&& seriesLabelsOn
				&& seriesLabelPosition == 3
				&& series_name != null) {
			label = series_name;
		}
		if (labels != null
				&& season < labels.length
				&& labels[season] != null) {
			// No joining string is used when the label so far ends with, or the category label
			// starts with, the string from StringTable.get(1) once cleaned. Otherwise the string
			// from StringTable.get(6062) joins them.
			if (label != null
					&& (ChartBase.cleanLabel(label).endsWith(StringTable.get(1))
						|| ChartBase.cleanLabel(labels[season]).startsWith(StringTable.get(1))) ) {
				label = label + labels[season];
			}
			else if (label != null
					&& label.trim().length() > 0) {
				label = label + StringTable.get(6062) + labels[season];
			}
			else {
				label = labels[season];
			}
		}
		// The value is added only when value labels are set to the popup. A NaN or unreadable
		// value adds nothing.
		if (hasValueLabels()
				&& valueLabelPosition == 3) {
			String prefix = getProperty(StringTable.get(6066) + series);
			if (prefix == null)
				prefix = getProperty(StringTable.get(6084));
			String suffix = getProperty(StringTable.get(6101) + series);
			if (suffix == null)
				suffix = getProperty(StringTable.get(6120));
			String percentage = "";
			double value = Double.NaN;
			try {
				value = getValue(series, season);
			}
			catch(IllegalArgumentException iex) {
			}

			if (! Double.isNaN(value)) {
				percentage = formatNumber(value, getValuePrecision(series));
				if (prefix != null)
					percentage = prefix + percentage;
				if (suffix != null)
					percentage = percentage + suffix;
			}
			if (percentage != null
					&& percentage.trim().length() > 0) {
				if (label != null
						&& ChartBase.cleanLabel(label).endsWith(StringTable.get(1))) {
					label = label + percentage;
				}
				else if (label != null
						&& label.trim().length() > 0) {
					label = label + StringTable.get(6062) + percentage;
				}
				else {
					label = percentage;
				}
			}
		}
		return label;
	}

	/**
	 * Draw the popup for the given bar near the selection point.
	 */
	private void drawPopup(Graphics g, Rectangle bounds, int series, int season,
		String label, Font f, FontMetrics fm) {
		if (series < 0 || series >= getSeriesCount()
			|| season < 0 || season >= getSampleCount()
			|| fm == null)
			return;

		// Reads the bars array directly, so a layout must already have run.
		Rectangle bar = bars[series][season];
		if (bar == null)
			return;

		// Skip bars outside the visible plot area...
		if (orientation == 1) {
			if (bar.x + bar.width < bounds.x - depth.x
				|| bar.x > bounds.x + bounds.width)
				return;
			if (bar.y + bar.height < bounds.y
				|| bar.y > bounds.y + bounds.height - depth.y)
				return;
		}
		else {
			if (bar.y + bar.height < bounds.y
				|| bar.y > bounds.y + bounds.height - depth.y)
				return;
			if (bar.x + bar.width < bounds.x - depth.x
				|| bar.x > bounds.x + bounds.width)
				return;
		}

		Dimension size = getTextSize(label, fm);
		// Vertical bars centre the popup on the bar. Horizontal bars centre it when
		// selectionPoint.x is -1 (a legend hit) and otherwise put it left of the pointer.
		int x = selectionPoint.x + 3;
		if (orientation == 1) {
			// Center above bar...
			x = bar.x + bar.width / 2 - size.width / 2 + 1;
		}
		else {
			if (selectionPoint.x < 0)
				x = bar.x + bar.width / 2 - size.width / 2;
			else
				x = selectionPoint.x - size.width - 3;
		}
		// The popup sits just above the pointer, or at the bar's vertical centre for horizontal
		// bars and legend hits.
		int y = selectionPoint.y - size.height + fm.getAscent();
		if (orientation == 0
				|| selectionPoint.y < 0)
			y = bar.y + bar.height / 2 - size.height / 2 + fm.getAscent();

		// In stacks the popup is kept from starting above the top of its bar segment.
		if (plotMode == 1
				&& (y - size.height / 2 < bar.y)) {
			y = bar.y + size.height / 2 + 1;
		}
		else if (is3DModeOn()
				&& depth.y != 0) {
			if (orientation == 1
					&& selectionPoint.y < bar.y
					&& selectionPoint.y >= 0) {
				// Follow the slope of the depth, but stay left of the next bar...
				x += (-depth.x * (bar.y - selectionPoint.y)) / depth.y;
				// The popup is then kept 10 px left of the next bar: the next series in the
				// category, or series 0 of the next category. When the popup is above that bar,
				// its slope offset is included.
				Rectangle testBar = null;
				if (series < getSeriesCount() - 1)
					testBar = bars[series + 1][season];
				else if (season < getSampleCount() - 1)
					testBar = bars[0][season + 1];
				if (testBar != null) {
					int offset = (-depth.x * (testBar.y - selectionPoint.y)) / depth.y;
					if (y >= testBar.y
							&& x > testBar.x - 10)
						x = testBar.x - 10;
					else if (y < testBar.y
							&& x > testBar.x + offset - 10)
						x = testBar.x + offset - 10;
				}
			}
		}
		Dimension sz = getSize();
		// The popup is kept 3 px inside the component on both sides and fully within its height.
		x = Math.min(Math.max(x, 3), sz.width - size.width - 3);
		y = Math.min(Math.max(y, fm.getAscent() + 1),
			sz.height - size.height + fm.getAscent() - 1);

		// Clear background of the popup...
		int h = fm.getHeight();
		int d = fm.getDescent();
		// The background is pale. The outline uses the line color, or the darkened bar color when
		// bars are colored per sample or series.
		g.setColor(new Color(0xff, 0xff, 0xe7));
		g.fillRect(x - 2, y - h + d * 2 - 2, size.width + 5, size.height);
		// Outline the area
		g.setColor(getLineColor());
		if (getSeriesCount() == 1
				&& multiColorOn)
			g.setColor(getSampleColor(season).darker());
		else if (multiColorOn)
			g.setColor(getSampleColor(series).darker());
		g.drawRect(x - 3, y - h + d * 2 - 3, size.width + 5, size.height + 1);
		// Draw the text...
		g.setColor(Color.black);
		drawText(g, label, x, y, size, 0, 0);
	}

}
