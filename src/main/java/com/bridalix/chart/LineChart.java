/*
 * Draws a line chart, optionally stacked, stepped or with depth, on top of the shared chart base
 * ChartBase, and answers clicks with the sample under the pointer. Painting runs in a fixed order.
 * getPlotBounds() computes and caches the plot rectangle. layoutBars(Rectangle, Rectangle) turns
 * sample values into pixel points kept in pointTable, and category x positions kept in categoryX.
 * The painting and hit-test methods then read only those cached arrays. Setters change a field,
 * raise needsRedraw (which renderChart(Graphics, boolean) treats as a redraw request) and, where
 * point positions depend on the change, layoutChanged (which lets the points be recomputed), then
 * call requestRepaint(). resizeArrays() runs after data changes and resizes the per-series arrays
 * and pointTable so they match getSeriesCount() and getSampleCount().
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Enumeration;

import strings.StringTable;

/**
 * Line chart. Allows multiple series to be plotted. Stacked line chart.
 */
public class LineChart extends ChartBase {
  private int valueLabelMode; // Value label mode.
  private boolean skipOverlappingLabels; // Skip category labels that would overlap the previous one.
  private int[] lineWidths; // Line width per series.
  private boolean stacked; // Stacked.
  private boolean[][] itemMarkers; // Marker visibility per series and item.
  private boolean[] seriesMarkers; // Marker visibility per series.
  private int[] markerShapes; // Marker shape per series.
  private int[] markerSizes; // Marker size per series.
  private boolean[] linesVisible; // Line visibility per series.
  private boolean[] steppedSeries; // Stepped line style per series.
  private String[] seriesLabels; // Series labels.
  /**
   * Painting table. Holds the points of all series for quick painting.
   * <ul type=circle>
   * <li>1st index = series.
   * <li>2nd index = item.
   * <li>3rd index = 0,1 ( 0 = x, 1 = y ).
   * </ul>
   */
  private int[][][] pointTable;
  private int[] categoryX; // X coordinates of the categories.
  /**
   * Set inside drawSeries() whenever isSelected(series, -1) is true for the series being drawn, and reset to -1
   * in resizeArrays() when that series no longer exists.
   */
  private int highlightedSeries; // Series drawn last for highlighting, or -1.

  /**
   * One series, five items, and 100 passed on as the width argument.
   */
  public LineChart() {
    this(1, 5, 100);
  }

  /**
   * Delegates with 0 as the low value.
   */
  public LineChart(int numSeries, int numItems, double width) {
    this(numSeries, numItems, width, 0d);
  }

  /**
   * Every per-series array is sized from numSeries here; resizeArrays() later rebuilds them whenever the
   * series or item count changes.
   */
  public LineChart(int numSeries, int numItems, double width, double low) {
    super(numItems); // Set default values in base-class.

    // The remaining setup runs between setUpdateEnabled(false) and setUpdateEnabled(true).
    setUpdateEnabled(false);

    chartType = StringTable.get(2644);
    // All per-item marker flags start false, so no markers are shown until setMarkersVisible() or
    // resizeArrays() sets them.
    itemMarkers = new boolean[numSeries][numItems];
    seriesMarkers = new boolean[numSeries];
    markerShapes = new int[numSeries];
    markerSizes = new int[numSeries];
    linesVisible = new boolean[numSeries];
    lineWidths = new int[numSeries];

    // New series get a marker size of 6, a visible line and a line width of 2, which are the same
    // defaults resizeArrays() gives series added later.
    for (int i = 0; i < markerSizes.length; i++) {
      markerSizes[i] = 6;
      linesVisible[i] = true;
      lineWidths[i] = 2;
    }

    steppedSeries = new boolean[numSeries];
    categoryX = new int[numItems];

    setSeriesCount(numSeries);
    setUpperRange(0, width);
    setLowerRange(0, low);
    // Passing null lets the override below install the base-class colors and then replace slot 2
    // with a fixed color.
    setSeriesColors((Color[]) null);

    // No series is highlighted yet.
    highlightedSeries = -1;
    // With valueLabelMode 1, drawValueLabels() places each point's value label above or below the point
    // rather than centred on it.
    valueLabelMode = 1;

    // sampleLabelPosition 2 makes getPlotBounds() reserve room for category labels and
    // drawCategoryLabels() paint them along the axis; seriesLabelPosition 3 limits series names to
    // the highlight tooltips built by drawHighlight(Graphics, Rectangle).
    sampleLabelPosition = 2;
    seriesLabelPosition = 3;
    skipOverlappingLabels = false;
    multiSeriesOn = true;
    setUpdateEnabled(true);
  }

  /**
   * Reset this chart. Set all settings pertaining to this specific chart type
   * to their default values.
   */
  public final void reset() {
    // Restores the same four line-chart settings the constructor sets; per-series arrays such as
    // widths, markers and stepping keep their values.
    super.reset();
    valueLabelMode = 1;

    sampleLabelPosition = 2;
    seriesLabelPosition = 3;
    skipOverlappingLabels = false;
    multiSeriesOn = true;
  }

  /**
   * Returns the array of labels.
   */
  public final String[] getSeriesNames() {
    // An array stored in legendLabels takes precedence over whatever getSeriesLabels() returns.
    if (legendLabels != null) {
      return legendLabels;
    } else {
      return getSeriesLabels();
    }
  }

  /**
   * In stacked mode the result is raised to at least getSeriesMax(-2), the largest stacked total, so the top
   * of the tallest stack fits within it.
   */
  final double maxStackedTotal(int series) {
    if (stacked) {
      return Math.max(super.maxStackedTotal(series), getSeriesMax(-2));
    } else {
      return super.maxStackedTotal(series);
    }
  }

  /**
   * Get the maximum stacked value. This is the max value of all possible
   * stacked values of all samples, series.
   *
   * @param item
   *          index of item to query, below -1 to query all items when stacked.
   */
  public final double getSeriesMax(int item) {
    // The stacked maximum is only computed for an item below -1 while stacking is on; every other
    // call defers to the base class.
    if (item < -1 && stacked) {
      double max = 0d;
      int numSamples = getSampleCount();
      int numSeries = getSeriesCount();

      for (int i = 0; i < numSamples; i++) {
        double cumulativeValue = 0d;

        for (int j = 0; j < numSeries; j++) {
          ChartSample tmpSample = getSample(j, i);

          // Null, NaN, zero and negative values add nothing; for one item with values 3, -2 and 5
          // the total is 8.
          if (tmpSample != null && tmpSample.value != null
              && tmpSample.value.isNaN() == false
              && tmpSample.value > 0d) {
            cumulativeValue += tmpSample.value.doubleValue();
          }
        }

        // max starts at 0, so a chart whose values are all negative returns 0.
        max = Math.max(max, cumulativeValue);
      }

      return max;
    } else {
      return super.getSeriesMax(item);
    }
  }

  /**
   * Set the colors of this chart, to the array of specified colors. The array
   * may be null.
   */
  public final void setSeriesColors(Color[] newColor) {
    // The base class stores the new colors first; only then can slot 2 be overwritten.
    super.setSeriesColors(newColor);

    if (newColor == null) {
      // Applied only when the colors are cleared, so an explicit array is never altered.
      setSeriesColor(2, new Color(132, 255, 198));
    }

    requestRepaint();
  }

  /**
   * The mode is read by drawValueLabels() (0 centres labels on points, 1 places them beside
   * points) and by drawHighlight(Graphics, Rectangle) (3 shows them only on highlight); nothing happens if the
   * mode is unchanged.
   */
  public final void setValueLabelStyle(int mode) {
    if (valueLabelMode != mode) {
      valueLabelMode = mode;
      needsRedraw = true;
      requestRepaint();
    }
  }

  /**
   * Read by drawCategoryLabels(), which drops a category label that would start before the previous one ends.
   */
  public final void setSkipOverlappingLabels(boolean skipOverlapping) {
    if (skipOverlappingLabels != skipOverlapping) {
      skipOverlappingLabels = skipOverlapping;
      needsRedraw = true;
      requestRepaint();
    }
  }

  /**
   * layoutChanged is raised as well because in stacked mode each point's y is the sum of all series up to it,
   * so every cached point moves.
   */
  public final void setFilled(boolean stacked) {
    if (this.stacked != stacked) {
      this.stacked = stacked;
      needsRedraw = true;
      layoutChanged = true;
      requestRepaint();
    }
  }

  /**
   * Set the width of the series line, specified as the number of pixels. A
   * negative index sets the width of all series.
   */
  public final void setLineWidth(int index, int lineWidth) {
    // An index past the last series is ignored, but needsRedraw is still raised and requestRepaint() still called.
    if (index >= 0 && index < lineWidths.length) {
      lineWidths[index] = lineWidth;
    } else if (index < 0) {
      for (int i = 0; i < lineWidths.length; i++) {
        lineWidths[i] = lineWidth;
      }
    }

    needsRedraw = true;
    requestRepaint();
  }

  /**
   * Return the width of the series line, specified as the number of pixels.
   */
  public final int getLineWidth(int index) {
    // Any out-of-range index, negative or too large, returns the width of series 0.
    if (index >= 0 && index < lineWidths.length) {
      return lineWidths[index];
    } else {
      return lineWidths[0];
    }
  }

  /**
   * Set whether markers are shown for all items of the series.
   */
  public final void setMarkersVisible(int seriesIndex, boolean visible) {
    // Any out-of-range index is reported as an IllegalArgumentException built from StringTable.get(148)
    // and the index.
    try {
      seriesMarkers[seriesIndex] = visible;

      // Every per-item flag of the series is overwritten, discarding any earlier per-item choice.
      for (int i = 0; i < itemMarkers[seriesIndex].length; i++) {
        itemMarkers[seriesIndex][i] = visible;
      }
    } catch (IndexOutOfBoundsException e) {
      throw new IllegalArgumentException(StringTable.get(148) + seriesIndex);
    }

    needsRedraw = true;
    requestRepaint();
  }

  /**
   * Set an individual marker shape and size. The size is never negative.
   */
  public final void setMarkerStyle(int seriesIndex, int shape, int markerSize) {
    // There is no range check here, so an out-of-range index raises the array's own exception; a
    // negative size is stored as 0, so -3 becomes 0.
    this.markerSizes[seriesIndex] = Math.max(0, markerSize);
    this.markerShapes[seriesIndex] = shape;
    needsRedraw = true;
    requestRepaint();
  }

  /**
   * Return the marker shape used for the specified series.
   */
  public final int getMarkerShape(int seriesIndex) {
    // Wraps an out-of-range index the same way setMarkersVisible() does.
    try {
      return markerShapes[seriesIndex];
    } catch (IndexOutOfBoundsException e) {
      throw new IllegalArgumentException(StringTable.get(148) + seriesIndex);
    }
  }

  /**
   * Return the marker size used for the specified series.
   */
  public final int getMarkerSize(int seriesIndex) {
    // Same wrapping as getMarkerShape().
    try {
      return markerSizes[seriesIndex];
    } catch (IndexOutOfBoundsException e) {
      throw new IllegalArgumentException(StringTable.get(148) + seriesIndex);
    }
  }

  /**
   * Set the series label.
   */
  public final void setSeriesLabel(int seriesIndex, String seriesLabel) {
    // Indices outside 0 to 999 are dropped silently, before the base class is told anything.
    if (seriesIndex < 0 || seriesIndex >= 1000) {
      // Cannot have series of negative indexes, but we set a basic maximum
      // value.
      return;
    }

    super.setSeriesLabel(seriesIndex, seriesLabel);

    // The label array grows to exactly seriesIndex + 1 and keeps earlier labels; with length 2 and
    // index 4 it becomes length 5, with slots 2 and 3 null.
    if (seriesLabels == null) {
      seriesLabels = new String[seriesIndex + 1];
    }

    if (seriesIndex >= seriesLabels.length) {
      // Expand array;
      String[] tmpArray = new String[seriesIndex + 1];
      System.arraycopy(seriesLabels, 0, tmpArray, 0, seriesLabels.length);
      seriesLabels = tmpArray;
    }

    seriesLabels[seriesIndex] = seriesLabel;

    // boundsChanged makes getPlotBounds() recompute the plot rectangle instead of returning the
    // cached one, and layoutChanged makes
    // the points follow the new rectangle.
    needsRedraw = true;
    boundsChanged = true;
    layoutChanged = true; // Require recalculation of points.
    requestRepaint();
  }

  /**
   * Toggle visibility of all series lines.
   */
  public final void setLinesVisible(boolean visible) {
    // Overwrites every series, so per-series settings from the constructor are lost.
    for (int i = 0; i < linesVisible.length; i++) {
      linesVisible[i] = visible;
    }

    needsRedraw = true;
    requestRepaint();
  }

  /**
   * Toggle visibility of a specific series line.
   */
  public final void setLineVisible(int seriesIndex, boolean visible) {
    // No range check, so an out-of-range index raises the array's own exception; nothing is
    // flagged when the value is unchanged.
    if (linesVisible[seriesIndex] != visible) {
      linesVisible[seriesIndex] = visible;

      needsRedraw = true;
      requestRepaint();
    }
  }

  /**
   * Set whether series has stepped line style. An index of -1 sets all
   * series.
   */
  public final void setStepped(int seriesIndex, boolean stepped) {
    // -1 sets every series; any other negative value or an index past the end changes nothing,
    // though needsRedraw is still raised.
    if (seriesIndex >= 0 && seriesIndex < this.steppedSeries.length) {
      this.steppedSeries[seriesIndex] = stepped;
    } else if (seriesIndex == -1) {
      for (int i = 0; i < this.steppedSeries.length; i++) {
        this.steppedSeries[i] = stepped;
      }
    }

    needsRedraw = true;
    requestRepaint();
  }

  /**
   * Return sample within clicking distance from point.
   */
  public ChartSample findSampleAt(Point p) {
    // A null point returns null without touching the stored selection in selectedIndex and selectedSeries.
    if (p == null) {
      return null;
    }

    ChartSample sample = null;

    // Coupled charts are searched from last to first, the reverse of the order they are painted
    // in, so the chart drawn on top wins.
    if (overlays != null) {
      for (int i = overlays.size() - 1; i >= 0 && sample == null;
          i--) {
        // We search backwards, from highest priority to lowest, because of
        // the painting order.
        ChartBase tmpChart = (ChartBase) overlays.elementAt(i);

        if (tmpChart != null) {
          sample = tmpChart.findSampleAt(p);
        }
      }
    }

    if (sample != null) {
      // We found one.
      selectedIndex = -1;
      selectedSeries = -1;
      return sample;
    }

    // Check if user clicked on a category line.
    if (isLegendOn() && legendBounds != null) {
      for (int i = 0; i < legendBounds.length; i++) {
        if (legendBounds[i] != null && legendBounds[i].contains(p)) {
          sample = new ChartSample(-1);
          sample.setSeries(i);
          break;
        }
      }

      // Every coupled chart receives the same selection; orientation == 1 decides whether the x or
      // the y of selectionPoint is copied, and the other coordinate is set to -1.
      if (sample != null && overlays != null) {
        // If we found a category-line, tell all the coupled charts of this
        // fact.
        for (int i = overlays.size() - 1; i >= 0; i--) {
          ChartBase b = (ChartBase) overlays.elementAt(i);

          if (b != null) {
            b.selectedIndex = sample.getIndex();
            b.selectedSeries = sample.getSeries();

            if (orientation == 1) {
              b.selectionPoint.x = selectionPoint.x;
              b.selectionPoint.y = -1; // Reset other coordinate.
            } else {
              b.selectionPoint.x = -1; // Reset other coordinate.
              b.selectionPoint.y = selectionPoint.y;
            }
          }
        }
      }
    }

    // Own points are tested last, and only once pointTable has been computed.
    if (sample == null && points() != null) {
      // A point matches within 3 pixels on each axis, a 7 by 7 box; a point at (100, 50) matches
      // clicks with x from 97 to 103 and y from 47 to 53.
      int tolerance = 3;

      // Search own series.
      for (int i = 0; sample == null && i < pointTable.length; i++) {
        for (int j = 0; sample == null && j < pointTable[i].length; j++) {
          Point point = new Point(pointTable[i][j][0],
              pointTable[i][j][1]);

          // With depth on, the stored x is moved left by depth.x; for non-stacked charts the
          // per-series share is added back, so with depth.x 30, 3 series and series 2 the net change
          // is -30 + 20 = -10.
          if (is3DModeOn()) {
            point.x -= depth.x;

            if (!stacked) {
              int offset = (int) Math
                  .round((double) depth.x
                      / getSeriesCount() * i);
              point.x += offset;
            }
          }

          // The single & evaluates all four comparisons, but the result is the same as with &&;
          // the loops end at the first match, testing series 0 first.
          if (p.x >= point.x - tolerance
              & p.x <= point.x + tolerance
                  & p.y >= point.y - tolerance
                  & p.y <= point.y + tolerance) {
            sample = getSample(i, j);
          }
        }
      }
    }

    // A hit records its item in selectedIndex, its series in selectedSeries and the click point in
    // selectionPoint; a miss clears selectedIndex and selectedSeries.
    if (sample != null) {
      selectedIndex = sample.getIndex();
      selectedSeries = sample.getSeries();
      selectionPoint = p;
    } else {
      // Failed in finding something to click on.
      selectedIndex = -1;
      selectedSeries = -1;
    }

    return sample;
  }

  /**
   * Returns null until the points have been computed at least once.
   */
  private int[][][] points() {
    return pointTable;
  }

  /**
   * Paint this chart. If buffered is enabled, we paint the chart to the buffer
   * and then paint the image.
   *
   * @param g
   *          graphics context to paint to.
   */
  public void drawChart(Graphics g) {
    // Passes !isUnbuffered() as useBuffer, so the buffer is used only while isUnbuffered() is false.
    renderChart(g, !isUnbuffered());
  }

  /**
   * Convenience method to paint the chart, optionally using buffer.
   */
  final void renderChart(Graphics g, boolean useBuffer) {
    // The plot rectangle and category box are fixed first, and the points are brought up to date
    // before anything is drawn.
    Dimension chartSize = getSize();
    Rectangle chartPlane = getPlotBounds();
    Rectangle categoryBox = getInnerBounds(chartPlane);

    layoutBars(chartPlane, categoryBox);
    // The timestamp taken here is compared with the data's change time after painting, to find
    // updates that arrive while painting.
    paintTime = System.currentTimeMillis();

    // Notify any charts that sits above us that they should resize.
    for (int i = 0; i < overlays.size(); i++) {
      // Coupled charts get their points computed against this chart's boxes before painting, moved
      // by depth when depth is on.
      if (overlays.elementAt(i) != null) {
        Rectangle tmpBoxOne = new Rectangle(chartPlane);
        Rectangle tmpBoxTwo = new Rectangle(categoryBox);

        if (is3DModeOn()) {
          tmpBoxOne.x -= depth.x;
          tmpBoxOne.y -= depth.y;
          tmpBoxTwo.x -= depth.x;
          tmpBoxTwo.y -= depth.y;
        }

        ((ChartBase) overlays.elementAt(i)).layoutBars(tmpBoxOne, tmpBoxTwo);
      }
    }

    if (useBuffer) {
      // The buffer is recreated only when it is smaller than the component, so it grows but never
      // shrinks, and it is at least 1 by 1 pixel.
      if (offscreenImage == null
          || offscreenImage.getWidth(this) < chartSize.width
          || offscreenImage.getHeight(this) < chartSize.height) {
        // If creating the image throws, reportImageFailure() is called and offscreenImage keeps its previous value.
        try {
          offscreenImage = createImage(Math.max(1, chartSize.width),
              Math.max(1, chartSize.height));
        } catch (Throwable t) {
          ChartBase.reportImageFailure();
        }

        // Force redraw of buffer also.
        needsRedraw = true;
      }
    }

    // The chart is redrawn in full when nothing is buffered, when needsRedraw is set, or when no buffer
    // exists; otherwise the old buffer is shown as it is.
    if (!useBuffer || needsRedraw || offscreenImage == null) {
      // We redraw the entire chart if data or properties have changed, but
      // also if we don't use buffer or there is no buffer.
      Graphics bufferGraphics = g;

      // The target is the buffer's own graphics when buffering without useExternalGraphics,
      // externalGraphics when useExternalGraphics is set and both externalGraphics and
      // offscreenImage exist, and otherwise g itself.
      if (offscreenImage != null && useBuffer && useExternalGraphics == false) {
        bufferGraphics = offscreenImage.getGraphics();
      } else if (useExternalGraphics && externalGraphics != null && offscreenImage != null) {
        bufferGraphics = externalGraphics;
      }

      // Each later step draws over the earlier ones: background, drawAxes(), category labels,
      // drawBackground(Graphics, Dimension), the legend, the series, coupled charts, then reference
      // lines.
      bufferGraphics.setColor(getBackground());
      bufferGraphics.fillRect(0,
          0,
          chartSize.width,
          chartSize.height);
      drawAxes(bufferGraphics, chartPlane);
      drawCategoryLabels(bufferGraphics,
          chartPlane,
          categoryBox);
      drawBackground(bufferGraphics, chartSize);

      if (isLegendOn()) {
        drawLegend(bufferGraphics,
            chartPlane,
            getSeriesNames());
      }

      drawLayers(bufferGraphics,
          chartPlane,
          categoryBox);

      // Paint any charts that have been added to the chart.
      for (int i = 0; i < overlays.size(); i++) {
        ChartBase tmpChart = (ChartBase) overlays.elementAt(i);

        // Only coupled charts for which isOverlayVisible(i) is true are painted.
        if (tmpChart != null && isOverlayVisible(i)) {
          Rectangle tmpBoxOne = new Rectangle(chartPlane);
          Rectangle tmpBoxTwo = new Rectangle(categoryBox);

          tmpBoxOne.x -= depth.x;
          tmpBoxOne.y -= depth.y;
          tmpBoxTwo.x -= depth.x;
          tmpBoxTwo.y -= depth.y;

          // LineChart and PieChart overlays receive boxes moved back by depth, matching the boxes they got before
          // painting; other chart types receive this chart's boxes unchanged.
          if (tmpChart instanceof LineChart
              || tmpChart instanceof PieChart) {
            tmpChart.drawLayers(bufferGraphics,
                tmpBoxOne,
                tmpBoxTwo);
          } else {
            tmpChart.drawLayers(bufferGraphics,
                chartPlane,
                categoryBox);
          }
        }
      }

      // In depth mode the reference lines are painted after all series so they appear in front,
      // walking axisOn from its last index down to 0.
      if (is3DModeOn()) {
        // Paint any reference lines to the front.
        for (int r = axisOn.length - 1; r >= 0; r--) {
          drawReferenceLine(bufferGraphics,
              chartPlane,
              r);
        }
      }

      // Only graphics created here from the buffer are disposed; g and externalGraphics are left for whoever owns
      // them.
      if (useExternalGraphics == false && bufferGraphics != g) {
        bufferGraphics.dispose();
      }

      // If the data changed after the timestamp, needsRedraw stays set so the next paint draws the new data.
      if (ChangeTracker.hasChangedSince(paintTime) == false) {
        // Don't change needsRedraw if the data changed while painting.
        needsRedraw = false;
      }
    }

    // The buffer is copied to the screen whenever buffering or useExternalGraphics is in use, even when it was not
    // redrawn this time.
    if ((useBuffer || useExternalGraphics) && offscreenImage != null) {
      g.drawImage(offscreenImage, 0, 0, this);
    }

    // Paint any highlight objects on top.
    drawHighlight(g, chartPlane);
  }

  /**
   * Compute and cache points for this chart.
   *
   * @param chartPlane
   *          the actual chart plane where series are plotted.
   * @param categoryBox
   *          rectangle that bounds the area where category labels are painted.
   */
  protected final void layoutBars(
      Rectangle chartPlane,
      Rectangle categoryBox) {
    // Points are reused unless layoutChanged is set or isUnbuffered() is true; when it is true
    // they are recomputed on
    // every call.
    if (layoutChanged == false
        && isUnbuffered() == false) {
      // The points do not have to be recomputed.
      return;
    }

    int numSamples = getSampleCount();
    int numSeries = getSeriesCount();

    // updateAxisPositions(chartPlane) runs before any point is computed.
    updateAxisPositions(chartPlane);

    boolean depth = is3DModeOn();

    // With depthSize set, the depth is fixed at depth.x = depthSize and depth.y = -depthSize;
    // otherwise it scales with the
    // plane width.
    if (depth) {
      if (this.depthSize > -1) {
        this.depth.x = this.depthSize;
        this.depth.y = -this.depthSize;
      } else {
        // Automatically scale depth.
        int n = Math.max(numSamples, 20);

        // Example: plane width 400, 10 samples and 2 unstacked series give n = max(10, 20) = 20,
        // then max(20 / 2, 4) = 10, 40 pixels per sample, depth.x = 50 and depth.y = -32.
        if (numSeries > 1 && !stacked) {
          n = Math.max(n / numSeries, 4);
        }

        double pixelsPerSample = ((double) chartPlane.width / n);

        this.depth.x = (int) Math.round(pixelsPerSample * 1.25);
        this.depth.y = (int) Math.round(-pixelsPerSample / 1.25);
      }
    }

    // pointTable is reallocated when its shape no longer matches the series and item counts; every
    // old point is discarded and rebuilt below.
    if (pointTable == null
        || (pointTable.length != numSeries)
        || (pointTable.length == 0)
        || (pointTable[0] == null)
        || (pointTable[0].length != numSamples)) {
      // Either uninitialized, or number of series or items has changed, so
      // we reallocate the points.
      pointTable = new int[numSeries][numSamples][2];
    }

    // Index of the last item with a value in each series, used when aligned
    // to the right.
    int[] lastItems = new int[numSeries];

    // Only for right alignment (rightAligned): finds each series' last item that has a value, leaving 0 for a
    // series that is empty or whose lookup throws.
    if (this.rightAligned) {
      for (int i = 0; i < lastItems.length; i++) {
        ChartSample[] sampleTable = null;

        try {
          sampleTable = getSamples(i);
        } catch (IllegalArgumentException e) {
          // Ignore and leave the default value in place.
        }

        if (sampleTable != null) {
          for (int k = sampleTable.length - 1; k >= 0; k--) {
            if (sampleTable[k] != null && sampleTable[k].hasValue() == true) {
              lastItems[i] = Math.max(lastItems[i], k);
              break;
            }
          }
        }
      }
    }

    // Compute x coordinates of the categories.
    final double pixelsPerStep = (double) categoryBox.width;
    final double autoScrollOffset = this.depth.x;
    double step = pixelsPerStep;

    if (numSamples > 2) {
      // Avoid dividing with zero.
      step = pixelsPerStep / (numSamples - 1);
    }

    // categoryX only grows and keeps earlier entries, so it can be longer than the current item
    // count.
    if (categoryX == null || categoryX.length < numSamples) {
      int tmpX[] = new int[numSamples];

      if (categoryX != null) {
        System.arraycopy(categoryX, 0, tmpX, 0,
            Math.min(categoryX.length, tmpX.length));
      }

      categoryX = tmpX;
    }

    double x = categoryBox.x;

    // With rightAligned set, categories are placed so the last non-null label sits at the right edge; width
    // 300, step 100 and last label index 2 start x at categoryBox.x + 100.
    if (this.rightAligned) {
      // Align on the last category label.
      int longestSeries = 0;
      String[] labels = getSampleLabels();

      if (labels != null) {
        for (int j = labels.length - 1; j >= 0; j--) {
          if (labels[j] != null) {
            longestSeries = Math.max(longestSeries, j);
            break;
          }
        }
      }

      x = categoryBox.x + pixelsPerStep - (step * longestSeries);
    }

    for (int h = 0; h < numSamples && h < categoryX.length; h++) {
      // Rounds halves away from zero: 12.5 gives 13 and -12.5 gives -13.
      int realX = (x >= 0 ? (int) (x + .5) : (int) (x - .5));
      categoryX[h] = realX;
      x += step;
    }

    for (int j = 0; j < numSeries && pointTable != null && j < pointTable.length;
        j++) {
      x = categoryBox.x;

      // Each series is right-aligned by its own last valued item; with width 300, step 100 and
      // last item 2, x starts at categoryBox.x + 100, so item 2 lands at the right edge.
      if (this.rightAligned) {
        // Align the last item of this series to the right.
        x = categoryBox.x + categoryBox.width
            - (step * lastItems[j]);
      }

      for (int i = 0; i < numSamples && pointTable[j] != null
          && i < pointTable[j].length; i++) {
        double value = 0;
        int realX = (x >= 0 ? (int) (x + .5) : (int) (x - .5));

        try {
          pointTable[j][i][0] = realX;
        } catch (Exception e) {
          // Don't accept this index;
        }

        // Unstacked depth charts spread series across the depth; with depth.x 30 and 3 series, series
        // 2 moves 20 pixels right.
        if (depth && !stacked) {
          double offset = (double) this.depth.x
              / (double) numSeries
              * j;

          try {
            pointTable[j][i][0] += offset;
          } catch (Exception e) {
            // Don't accept this index;
          }
        }

        // Stacked y values use the sum of series 0 through j at this item; a series without the
        // item adds nothing.
        if (j >= 0 && stacked) {
          // Stacked.
          for (int k = 0; k <= j; k++) {
            try {
              value += getValue(k, i);
            } catch (IllegalArgumentException e) {
              // Happens when a series has no items.
            }
          }
        } else if (j >= 0) {
          // Not stacked.
          try {
            value = getValue(j, i);
          } catch (IllegalArgumentException e) {
            // Happens when a series has no items.
          }
        }

        // Maps the value linearly between scaleMin and scaleMax at index getSeriesAxis(j):
        // scaleMin lands on the plane's bottom edge and scaleMax on its top. With scaleMin 0,
        // scaleMax 100, value 50 and a plane from y 20 with height 200,
        // y = 20 + 200 - 100 = 120.
        int j_offset = getSeriesAxis(j);
        double offset = 0d;

        try {
          offset = (value - scaleMin[j_offset])
              / (scaleMax[j_offset] - scaleMin[j_offset]);
        } catch (Exception e) {
          // Only an exception, such as a bad index, leads here; equal bounds produce an infinite
          // or NaN result without one, and a NaN converts to 0 in the int cast below.
          offset = Double.NaN;
        }

        double unscaledOffset = chartPlane.y
            + chartPlane.height
            - offset
            * chartPlane.height;

        try {
          int realY = (unscaledOffset >= 0 ? (int) (unscaledOffset + .5)
              : (int) (unscaledOffset - .5));

          pointTable[j][i][1] = realY;
        } catch (Exception e) {
          // Don't accept this index;
        }

        // Adjust for depth.
        try {
          // depth.y is negative, so subtracting it moves every point down into the depth;
          // unstacked series are then lifted by their share, so with depth.y -30 and 3 series, series 2 ends 30
          // - 20 = 10 pixels lower.
          if (depth && stacked) {
            pointTable[j][i][1] -= this.depth.y;
          } else if (depth) {
            pointTable[j][i][1] -= this.depth.y;
            double dY4J = (double) this.depth.y
                / (double) getSeriesCount()
                * j;

            pointTable[j][i][1] += (int) Math.round(dY4J);
          }
        } catch (Exception e) {
          // Don't accept this index;
        }

        x += step;
      }
    }

    // Cleared only after every point is filled, so an early return leaves it set for the next
    // call.
    layoutChanged = false;
  }

  /**
   * Paint series using values, styles and color.
   */
  protected final void drawLayers(Graphics g,
      Rectangle chartPlane,
      Rectangle categoryBox) {
    // Delegates to drawAllSeries(), which draws the lines, markers and value labels.
    drawAllSeries(g, chartPlane, categoryBox);
  }

  /**
   * Perform postprocessing at the conclusion of the add/set/remove method.
   */
  protected final void resizeArrays() {
    // The base class is updated first, so getSeriesCount() and getSampleCount() already give the new counts.
    super.resizeArrays();

    // Check consistency of the per series and per item arrays.
    int numSeries = getSeriesCount();
    int numItems = getSampleCount();
    // Old counts come from the marker-flag table; with no table yet the chart counts as one series
    // with no items.
    int oldNumberOfSeries = itemMarkers != null ? itemMarkers.length
        : 1;
    int oldNumberOfSamples = oldNumberOfSeries > 0
        && itemMarkers != null
            ? itemMarkers[0].length
            : 0;

    // When the counts changed, the points are rebuilt at once against a fresh plane, so the hit
    // test and painting never read a pointTable of the wrong shape.
    if (pointTable == null
        || (pointTable.length != numSeries)
        || (pointTable.length == 0)
        || (pointTable[0].length != numItems)) {
      // Either not yet initialized or the dimensions of the points array
      // have changed.
      pointTable = new int[numSeries][numItems][2];
      Rectangle drawingBox = getPlotBounds();
      Rectangle categoryBox = getInnerBounds(drawingBox);

      layoutChanged = true; // Force fresh points.
      layoutBars(drawingBox, categoryBox);
    }

    // The per-series arrays are rebuilt only when the series or item count differs from the marker
    // table.
    if (numSeries != oldNumberOfSeries
        || numItems != oldNumberOfSamples) {
      boolean[][] tmpReference = new boolean[numSeries][numItems];
      boolean[] tmpSeriesFilled = new boolean[numSeries];

      // Existing flags are copied; new items of an existing series inherit its series-wide marker
      // flag, and new series start with all markers off.
      for (int series = 0; series < numSeries; series++) {
        if (series < oldNumberOfSeries
            && seriesMarkers != null) {
          try {
            tmpSeriesFilled[series] = seriesMarkers[series];
          } catch (Exception e) {
            // Ignore.
          }

          for (int k = 0; k < numItems; k++) {
            try {
              if (k < oldNumberOfSamples) {
                tmpReference[series][k] = itemMarkers[series][k];
              } else // k >= oldNumberOfSamples.
              {
                tmpReference[series][k] = seriesMarkers[series];
              }
            } catch (Exception e) {
              // Ignore.
            }
          }
        }
      }

      itemMarkers = tmpReference;
      seriesMarkers = tmpSeriesFilled;

      int tmpShapes[] = new int[numSeries];
      int tmpSizes[] = new int[numSeries];
      boolean tmpLines[] = new boolean[numSeries];
      boolean tmpSteps[] = new boolean[numSeries];
      int tmpWidths[] = new int[numSeries];

      // New series, or any missing array, get marker size 6, a visible line and width 2; shape 0
      // and no stepping come from the new arrays' zero defaults.
      for (int i = 0; i < numSeries; i++) {
        if (i >= oldNumberOfSeries
            || markerShapes == null
            || markerSizes == null
            || linesVisible == null
            || steppedSeries == null
            || lineWidths == null) {
          tmpSizes[i] = 6;
          tmpLines[i] = true;
          tmpWidths[i] = 2;
        } else {
          tmpShapes[i] = markerShapes[i];
          tmpSizes[i] = markerSizes[i];
          tmpLines[i] = linesVisible[i];
          tmpSteps[i] = steppedSeries[i];
          tmpWidths[i] = lineWidths[i];
        }
      }

      markerShapes = tmpShapes;
      markerSizes = tmpSizes;
      linesVisible = tmpLines;
      steppedSeries = tmpSteps;
      lineWidths = tmpWidths;
      // Points are rebuilt on the next paint because the series layout changed.
      layoutChanged = true; // Force fresh points.
    }

    // A highlighted series that was removed is forgotten, so drawAllSeries() never repaints a missing
    // series.
    if (highlightedSeries >= numSeries) {
      highlightedSeries = -1;
    }
  }

  /**
   * Compute and return the plot area such that the chart uses all the
   * available real estate.
   */
  public final Rectangle getPlotBounds() {
    // Returns the cached rectangle until boundsChanged is set; the setters and this method's own last line
    // manage that flag.
    if (boundsChanged == false && plotBounds != null) {
      return plotBounds;
    }

    // Starts from the base-class bounds and turns them into four margins that the steps below
    // enlarge.
    Rectangle bounds = super.getBoundsForLegend(getSeriesNames());
    Dimension size = getSize();
    int left = bounds.x;
    int right = size.width - bounds.width
        - bounds.x;
    int top = bounds.y;
    int bottom = size.height - bounds.height
        - bounds.y;

    // Space out for any reference lines;
    for (int ref = 0; ref < axisMarkersOn.length; ref++) {
      if (axisMarkersOn[ref] != false) {
        if (axisMarkerSide[ref] == 0) {
          left += 6;
        } else {
          right += 6;
        }
      }
    }

    // Room for category labels is added only when sampleLabelsOn is set, items exist and
    // sampleLabelPosition is 2 or 4, the same modes in which drawCategoryLabels() paints them.
    if (sampleLabelsOn && getSampleCount() > 0
        && (sampleLabelPosition == 2
            || sampleLabelPosition == 4)) {
      // Adjust for the category labels.
      Font font = getLabelFont(StringTable.get(5059));
      FontMetrics metrics = getFontMetrics(font);
      int height = 0;
      int angle = getLabelAngle(StringTable.get(3671));
      String[] labels = getSampleLabels();

      for (int h = 0; h < labels.length; h++) {
        // The tallest label after rotation sets the extra height, plus 6 pixels; horizontal labels
        // then give back the font's maximum descent.
        int rH = getRotatedSize(getTextSize(labels[h], metrics), angle).height;

        height = Math.max(rH, height);
      }

      bottom += height + 6;

      if (angle % 180 == 0) {
        bottom -= metrics.getMaxDescent();
      }

      // Adjust for the right half of the last category label.
      String lastLabel = null;

      try {
        lastLabel = getSampleLabel(getSampleCount() - 1);
      } catch (IllegalArgumentException e) {
        // No last label.
      }

      // Half of the last label's rotated width, minus 5, may stick out past the last category; a
      // label 60 wide sticks out 25 pixels.
      int protrudeRight = 0;

      if (lastLabel != null) {
        protrudeRight = getRotatedSize(
            getTextSize(lastLabel, metrics),
            angle).width
            / 2
            - 5;
      }

      int included = 0;

      // If the space at legendSize.width is already reserved on the right (isLegendOn() with
      // getLegendPosition() == 1), only the
      // remainder is added.
      if (isLegendOn() && getLegendPosition() == 1) {
        included = legendSize.width;
      }

      if (protrudeRight > included) {
        right += protrudeRight - included;
      }
    }

    // Space out for the axis value labels and legends.
    boolean hasLabels = false;

    for (int i = 0; i < axisOn.length; i++) {
      hasLabels = axisOn[i] != false ? true : hasLabels;
    }

    // Axis value labels and legend keys in axisDescriptions are measured only if some axis label is enabled or a
    // legend exists.
    if (hasLabels != false || axisDescriptions.size() > 0) {
      Font font = getLabelFont(StringTable.get(5075));
      FontMetrics metrics = getFontMetrics(font);

      String prefixTop = getProperty(StringTable.get(5090));
      String postfixTop =
          getProperty(StringTable.get(5107));
      String prefix =
          getProperty(StringTable.get(5125));
      String postfix =
          getProperty(StringTable.get(5144));

      int leftOffset = 0;
      int rightOffset = 0;

      // Compute from legends.
      Enumeration keys = axisDescriptions.keys();

      while (keys.hasMoreElements()) {
        String label = getAxisDescription(
            (String) keys.nextElement());

        if (label != null && label.length() > 0) {
          // axisSide[0] == 0 puts axis 0 on the left, so its labels widen the left margin; otherwise the
          // right.
          if (axisSide[0] == 0) {
            leftOffset = Math.max(leftOffset,
                metrics.stringWidth(label));
          } else {
            rightOffset = Math.max(rightOffset,
                metrics.stringWidth(label));
          }
        }
      }

      // Compute from axis limits.
      if (axisLabelsOn[0] && axisOn[0]) {
        // The widest of the maximum and minimum labels, with axis 0's own prefix and postfix,
        // decides the margin for axis 0.
        int fracLength = getAxisPrecision(0);

        String maxLabel = formatNumber(rangeMax[0],
            fracLength);
        String minLabel = formatNumber(rangeMin[0],
            fracLength);

        if (prefixTop != null) {
          maxLabel = prefixTop + maxLabel;
          minLabel = prefixTop + minLabel;
        }

        if (postfixTop != null) {
          maxLabel += postfixTop;
          minLabel += postfixTop;
        }

        if (axisSide[0] == 0) {
          leftOffset = Math.max(leftOffset,
              metrics.stringWidth(maxLabel));
          leftOffset = Math.max(leftOffset,
              metrics.stringWidth(minLabel));
        } else {
          rightOffset = Math.max(rightOffset,
              metrics.stringWidth(maxLabel));
          rightOffset = Math.max(rightOffset,
              metrics.stringWidth(minLabel));
        }
      }

      // Axis 1 is measured the same way but with its own prefix and postfix, on the side axisSide[1]
      // selects.
      if (axisLabelsOn[1]
          && axisOn[1]) {
        int fracLength = getAxisPrecision(1);

        String maxLabel = formatNumber(
            rangeMax[1],
            fracLength);
        String minLabel = formatNumber(
            rangeMin[1],
            fracLength);

        if (prefix != null) {
          maxLabel = prefix + maxLabel;
          minLabel = prefix + minLabel;
        }

        if (postfix != null) {
          maxLabel += postfix;
          minLabel += postfix;
        }

        if (axisSide[1] == 0) {
          leftOffset = Math.max(leftOffset,
              metrics.stringWidth(maxLabel));
          leftOffset = Math.max(leftOffset,
              metrics.stringWidth(minLabel));
        } else {
          rightOffset = Math.max(rightOffset,
              metrics.stringWidth(maxLabel));
          rightOffset = Math.max(rightOffset,
              metrics.stringWidth(minLabel));
        }
      }

      // The left margin always gains 2 pixels; the right gains 2 only when something there was
      // measured.
      left += leftOffset + 2;

      right += rightOffset > 0 ? rightOffset + 2
          : 0;
    }

    // Take the title into account.
    String title = getProperty(StringTable.get(5164));

    // A title adds its rotated height plus 3 to the bottom margin, less the descent when it is
    // horizontal.
    if (title != null) {
      Font font = getLabelFont(StringTable.get(5180));
      FontMetrics metrics = getFontMetrics(font);
      String label = title;
      int angle = getLabelAngle(StringTable.get(5200));

      bottom += getRotatedSize(getTextSize(label, metrics),
          angle).height + 3;

      if (angle % 180 == 0) {
        bottom -= metrics.getDescent();
      }
    }

    // Take the axis titles into account.
    for (int h = 0; h < 2; h++) {
      String label = null;

      if (h == 0) {
        label = getProperty(StringTable.get(5221));
      } else {
        label = getProperty(StringTable.get(5236));
      }

      if (label != null) {
        Font font = getLabelFont(StringTable.get(5253));
        FontMetrics metrics = getFontMetrics(font);
        int angle = h == 0 ? getLabelAngle(
            StringTable.get(5272))
            : getLabelAngle(
                StringTable.get(5292));
        int width = getRotatedSize(getTextSize(label, metrics),
            angle).width;

        if (axisSide[h] == 0) {
          left += width + 20;
        } else {
          right += width + 20;
        }
      }
    }

    // Set depth metrics if the programmer supplied any.
    if (is3DModeOn()) {
      if (this.depthSize > -1) {
        left += depth.x;
        bottom -= depth.y;
      } else {
        // Automatically scale depth.
        int n = Math.max(20, getSampleCount());
        int numSeries = getSeriesCount();

        if (numSeries > 1 && !stacked) {
          n = Math.max(n / numSeries, 4);
        }

        double offset = ((bounds.width * 1.25f) / (n + 1.25f));

        left += (int) offset;
        bounds.width = size.width - left
            - right;
        bottom += (int) Math.round(bounds.width / n / 1.25);
      }
    }

    // Insets; -1 keeps the computed value.
    Insets insets = getPlotInsets();

    // A -1 inset keeps the computed margin; any other value replaces it.
    if (insets != null) {
      top = insets.top == -1 ? top
          : insets.top;
      left = insets.left == -1 ? left
          : insets.left;
      bottom = insets.bottom == -1 ? bottom : insets.bottom;
      right = insets.right == -1 ? right
          : insets.right;
    }

    // The width and height are one pixel less than the remaining space.
    bounds.x = left;
    bounds.width = size.width - left - right - 1;
    bounds.y = top;
    bounds.height = size.height - top - bottom
        - 1;

    // Clear flag and cache value.
    boundsChanged = false;
    // Cached until boundsChanged is set again.
    plotBounds = bounds;

    return bounds;
  }

  /**
   * Paints all visible series.
   */
  private void drawAllSeries(
      Graphics g,
      Rectangle chartPlane,
      Rectangle categoryBox) {
    int numSeries = getSeriesCount();

    if (numSeries > 0) {
      // Series 0 is drawn last, on top.
      for (int i = numSeries - 1; i >= 0;
          i--) {
        int R = getSeriesAxis(i);

        // A series with equal bounds has no range to scale against, so it is skipped.
        if (scaleMax[R] == scaleMin[R]) {
          // No range to plot on.
          continue;
        }

        drawSeries(g,
            i,
            chartPlane,
            categoryBox,
            getSampleColor(i),
            isSelected(
                i,
                -1));
      }

      // Repaint the highlighted series on top.
      if (is3DModeOn() == false && highlightedSeries >= 0) {
        // The highlighted series, remembered by drawSeries(), is drawn again over the others; this is
        // skipped in depth mode.
        drawSeries(g,
            highlightedSeries,
            chartPlane,
            categoryBox,
            getSampleColor(highlightedSeries),
            isSelected(highlightedSeries,
                -1));
      }

      // Value labels are drawn only if isValueLabelsOn(-1), sampleLabelsOn or seriesLabelsOn asks for them.
      if (isValueLabelsOn(-1) == false
          && sampleLabelsOn == false && seriesLabelsOn == false) {
        return;
      }

      // Value labels.
      drawValueLabels(g, chartPlane,
          categoryBox);
    }
  }

  /**
   * Draw line for chart series.
   *
   * @param g
   *          graphics context to draw to.
   * @param series
   *          index of series to draw line for.
   * @param chartPlane
   *          line plane.
   * @param defaultColor
   *          default color and color for markers.
   * @param highlighted
   *          true if the series is highlighted.
   */
  private void drawSeries(Graphics g,
      int series,
      Rectangle chartPlane,
      Rectangle categoryBox,
      Color defaultColor,
      boolean highlighted) {
    int numSeries = getSeriesCount();

    // Out-of-range indices raise the same exception that setMarkersVisible() uses.
    if (series < 0 || series >= numSeries) {
      throw new IllegalArgumentException(StringTable.get(148) + series);
    }

    if (highlighted) {
      // Remember the highlighted series for later painting.
      highlightedSeries = series;
    }

    ChartSample[] sampleTable = getSamples(series);

    if (sampleTable == null
        || sampleTable.length == 0) {
      return;
    }

    // Stacked or highlighted series use a darker shade for the depth segments.
    Color color = (stacked == false
        && highlighted == false) ? defaultColor
            : defaultColor.darker();

    boolean depthOn = is3DModeOn();

    // Clipping keeps lines inside the plane; in depth mode the clip reaches depth.x further left
    // and -depth.y further down.
    if (depthOn) {
      g.setClip(chartPlane.x - depth.x + 1,
          chartPlane.y + 1,
          chartPlane.width + depth.x - 1,
          chartPlane.height - depth.y - 1);
    } else {
      g.setClip(chartPlane.x + 1,
          chartPlane.y,
          chartPlane.width - 1,
          chartPlane.height + 1);
    }

    // Corners: 0 is the segment start, 1 its end, 2 the lower right, 3 the lower left; the lower
    // corners are used only for stacked fills.
    int[] fX = new int[4]; // One per polygon point required.
    int[] fY = new int[4]; // One per polygon point required.
    boolean x1Set = false;
    int x1 = 0;
    int y1 = 0;

    // The anchor starts at the series' first point; if pointTable is missing it stays at 0, 0.
    try {
      x1 = pointTable[series][0][0];
      y1 = pointTable[series][0][1];
    } catch (IndexOutOfBoundsException e) {
      // Ignore.
    } catch (NullPointerException e) {
      // Ignore.
    }

    for (int i = 0; i < sampleTable.length - 1; i++) {
      boolean hasValue = (sampleTable[i] != null
          && sampleTable[i].value != null
          && sampleTable[i].value
              .isNaN() == false);
      boolean nextHasValue = (sampleTable[i + 1] != null
          && sampleTable[i + 1].value != null
          && sampleTable[i + 1].value
              .isNaN() == false);
      // A segment is drawn when both ends have values, or, for a stepped series, when only the
      // next end has one; a line width of 0 or less hides it.
      boolean drawLine = hasValue & nextHasValue;
      boolean hvDrawLine = nextHasValue && steppedSeries[series];

      drawLine = drawLine | (hvDrawLine);
      drawLine = drawLine & getLineWidth(series) > 0;

      try {
        // Don't paint lines that start and end at the previous point.
        if (drawLine && i > 0
            && i < pointTable[series].length - 1) {
          drawLine = pointTable[series][i][0] != x1;
          drawLine = drawLine | (pointTable[series][i + 1][1] != y1);
        }
      } catch (IndexOutOfBoundsException e) {
        // Ignore.
      } catch (NullPointerException e) {
        // Ignore.
      }

      // The anchor moves only to points that have values, so a stepped line spans gaps from the
      // last valued point.
      if (hasValue) {
        try {
          // Set up starting point of the next line, used when painting
          // stepped lines.
          x1 = pointTable[series][i][0];
          y1 = pointTable[series][i][1];
          x1Set = true;
        } catch (IndexOutOfBoundsException e) {
          // Ignore.
        } catch (NullPointerException e) {
          // Ignore.
        }
      }

      if (drawLine & x1Set) {
        // Stepped segments start from the anchor; others start from point i.
        if (steppedSeries != null && series < steppedSeries.length
              && steppedSeries[series] == true) {
          fX[0] = x1;
          fY[0] = y1;
        } else {
          try {
            fX[0] = pointTable[series][i][0];
            fY[0] = pointTable[series][i][1];
          } catch (Exception e) {
            // Don't accept this index.
          }
        }

        if (pointTable != null && series < pointTable.length
            && i + 1 < pointTable[series].length) {
          fX[1] = pointTable[series][i + 1][0];
          fY[1] = pointTable[series][i + 1][1];
        }

        // Depth mode draws every corner depth.x to the left, matching the moved plane.
        if (depthOn) {
          fX[0] -= depth.x;
          fX[1] -= depth.x;
          fX[2] -= depth.x;
          fX[3] -= depth.x;
        }

        // Stacked fills run down to the series below at the same items, or to the plane's bottom
        // edge for series 0.
        if (stacked) {
          // The fill polygon reaches down to the series below.
          fX[2] = fX[1];

          if (series > 0) {
            try {
              fY[2] = pointTable[series - 1][i + 1][1];
            } catch (Exception e) {
              // Don't accept this index.
            }
          } else {
            fY[2] = chartPlane.y
                + chartPlane.height;
          }

          if (depthOn) {
            fY[2] -= depth.y;
          }

          fX[3] = fX[0];

          if (series > 0) {
            try {
              fY[3] = pointTable[series - 1][i][1];
            } catch (Exception e) {
              // Don't accept this index.
            }
          } else {
            fY[3] = chartPlane.y
                + chartPlane.height;
          }

          if (depthOn) {
            fY[3] -= depth.y;
          }
        }

        // Only draw segments that reach into the visible area.
        boolean doDraw = false;
        // A segment is kept when either end lies within the plane's x range, or when it spans the
        // whole range; with depth on, the range reaches 2 * depth.x further left.
        int test1 = chartPlane.x
            - (depthOn ? (depth.x * 2)
                : 0);
        int test2 = chartPlane.x + chartPlane.width;

        doDraw |= fX[0] >= test1 && fX[0] <= test2;
        doDraw |= fX[1] >= test1 && fX[1] <= test2;
        doDraw |= (fX[0] <= test1 && fX[1] >= test2);

        if (doDraw) {
          // Ends are held between -10000 and 11000 before they reach the drawing calls.
          fX[0] = Math.max(fX[0], -10000);
          fX[1] = Math.max(fX[1], -10000);
          fX[0] = Math.min(fX[0], 11000);
          fX[1] = Math.min(fX[1], 11000);

          fY[0] = Math.max(fY[0], -10000);
          fY[1] = Math.max(fY[1], -10000);
          fY[0] = Math.min(fY[0], 11000);
          fY[1] = Math.min(fY[1], 11000);

          if (linesVisible != null
                && series < linesVisible.length
                && linesVisible[series]) {
            // Stacked depth charts draw the top face only on the topmost series, and the end
            // pillar only on the last segment before a gap or the end, never on stepped series.
            if (depthOn && stacked) {
              boolean topMost = series == numSeries - 1;
              // The pillar is painted at the end of the line only.
              boolean lastPoint = i == sampleTable.length - 2;

              if (i < sampleTable.length - 2) {
                lastPoint |= (sampleTable[i + 2] == null)
                    || (sampleTable[i + 2].value == null)
                    || (sampleTable[i + 2].value
                        .isNaN() == true);
                lastPoint &= !steppedSeries[series];
              }

              drawDepthSegment(g, fX[0], fY[0], fX[1],
                  fY[1], fY[2], color, topMost,
                  lastPoint);
            } else if (depthOn) {
              // Unstacked depth charts draw a top face for every segment and no pillar.
              drawDepthSegment(g, fX[0], fY[0], fX[1],
                  fY[1], fY[2], color, true, false);
            }
          }

          // The stacked fill is drawn before the line, so the line stays visible over it.
          if (stacked
              && linesVisible[series]) {
            // Fill;
            g.setColor(highlighted ? defaultColor.darker()
                : defaultColor);
            g.fillPolygon(fX, fY, 4);
            g.drawLine(fX[1], fY[1], fX[2],
                fY[2]);
          }

          // Draw line itself.
          g.setColor(defaultColor);

          // Line color: plain in 2D without stacking, one step darker with depth or stacking, two
          // steps darker with both.
          if (depthOn && stacked) {
            g.setColor(defaultColor.darker().darker());
          } else if (depthOn || stacked) {
            g.setColor(defaultColor.darker());
          }

          // A highlighted series is drawn even when its line is hidden, because the || applies to
          // the whole visibility test.
          if (linesVisible != null
                  && series < linesVisible.length
                  && linesVisible[series] || highlighted == true) {
            g.drawLine(fX[0],
                fY[0],
                fX[1],
                fY[1]);

            // Possibly draw wider lines.
            if (depthOn == false
                && stacked == false
                && lineWidths[series] > 1) {
              // Wider lines repeat the segment at offsets that alternate sides; width 4 gives
              // offsets +1, -1 and +2, moved vertically when the slope is at most 1 and
              // horizontally when steeper.
              if (linesVisible[series] || highlighted == true) {
                double slope = 0d;

                if (fX[1] - fX[0] != 0) {
                  slope = Math
                      .abs((double) (fY[1] - fY[0])
                          / (fX[1] - fX[0]));
                }

                int alternatingOperand = 1;

                for (int i2 = 2; i2 <= lineWidths[series];
                    i2++) {
                  int decrement = (i2 / 2)
                      * alternatingOperand;

                  if (slope <= 1) {
                    // Widen vertically for flat lines.
                    g.drawLine(fX[0],
                        fY[0] + decrement,
                        fX[1],
                        fY[1] + decrement);
                  } else {
                    // Widen horizontally for steep lines.
                    g.drawLine(fX[0] - decrement,
                        fY[0],
                        fX[1] - decrement,
                        fY[1]);
                  }

                  alternatingOperand = -alternatingOperand;
                }
              }
            }
          }

          // Shadow of a highlighted line.
          if ((highlighted == true)
              && (linesVisible != null
                  && (series < linesVisible.length)
                  && linesVisible[series]
                  && (depthOn == false)
                  && (stacked == false))) {
            // A highlighted 2D unstacked line gets a dark shadow k pixels away; width 2 gives k =
            // 2.
            double slope = 0;

            if ((fX[1] - fX[0]) != 0) {
              slope = Math.abs((double) (fY[1] - fY[0])
                  / (double) (fX[1] - fX[0]));
            }

            int k = (lineWidths[series] / 2) + 1;

            g.setColor(defaultColor.darker().darker());

            if (slope <= 1) {
              g.drawLine(fX[0], fY[0] + k, fX[1],
                  fY[1] + k);
            } else {
              g.drawLine(fX[0] - k, fY[0], fX[1] - k,
                  fY[1]);
            }
          }
        }
      }
    }

    // Draw markers; only when within the visible rectangle.
    if (!depthOn) {
      // Markers are drawn only in 2D and only for points inside the plane, with one extra pixel
      // allowed on the right.
      for (int i = 0; sampleTable != null
          && i < sampleTable.length && itemMarkers != null
          && series < itemMarkers.length
          && i < itemMarkers[series].length; i++) {
        ChartSample tmpItem = sampleTable[i];
        boolean visible = itemMarkers[series][i];

        if (visible
            && (tmpItem != null
                && tmpItem.hasValue())) {
          try {
            int x = pointTable[series][i][0];
            int y = pointTable[series][i][1];

            if (y >= chartPlane.y
                && y <= chartPlane.y
                    + chartPlane.height
                && x >= chartPlane.x
                && x <= chartPlane.x
                    + chartPlane.width + 1) {
              drawMarker(g,
                  series,
                  Math.round(x),
                  y,
                  defaultColor);
            }
          } catch (Exception e) {
            // Don't accept this index
          }
        }
      }
    }

    // Clipping is lifted so later drawing is not limited to the plane.
    g.setClip(0, 0, 32767, 32767);
  }

  /**
   * Paint a 3D segment of a series line.
   *
   * @param g
   *          graphics context to draw to.
   * @param x
   *          left-most coordinates where section will be drawn.
   * @param y
   *          left-most coordinates where section will be drawn.
   * @param x2
   *          right-most coordinate of after-point.
   * @param y2
   *          right-most coordinate of after-point.
   * @param y3
   *          the lower edge at the right end of the segment.
   * @param color
   *          color to use for plane segment.
   * @param paintTile
   *          true if tile is to be painted (the top shadow).
   * @param paintPillar
   *          true if pillar is to be painted (the end of the segment).
   */
  private void drawDepthSegment(
      Graphics g,
      int x,
      int y,
      int x2,
      int y2,
      int y3,
      Color color,
      boolean paintTile,
      boolean paintPillar) {
    int x0 = x;
    int y0 = y;
    int[] fX = new int[4];
    int[] fY = new int[4];
    // Unstacked series share the depth, so each segment is only its share deep; depth.x 30 with 3
    // series gives dX = 10.
    int divisor = stacked ? 1 : Math.max(1, getSeriesCount());

    int dX = (int) Math.round((double) depth.x / divisor);
    int dY = (int) Math.round((double) depth.y / divisor);

    fX[0] = x;
    fY[0] = y;

    fX[1] = x + dX;
    fY[1] = y + dY;

    fX[2] = fX[1] + (x2 - x);
    fY[2] = y2 + dY;

    fX[3] = x2;
    fY[3] = y2;

    Color darkerColor = color.darker();

    // The top face is darker when the segment's rise over run exceeds 0.69, else drawn in the
    // given color.
    if (paintTile == true) {
      double maxSlope = 0;

      if ((fX[1] - fX[0]) != 0) {
        maxSlope = (double) (y0 - y2)
            / (double) (x2 - x0);
      }

      if (maxSlope > 0.69) {
        g.setColor(darkerColor);
      } else {
        g.setColor(color);
      }

      g.fillPolygon(fX, fY, 4);
      g.setColor(darkerColor);
      g.drawLine(fX[0], fY[0], fX[1], fY[1]);
      g.drawLine(fX[1], fY[1], fX[2], fY[2]);
      g.drawLine(fX[2], fY[2], fX[3], fY[3]);
    }

    // Now paint the pillar.
    if (paintPillar) {
      fX[0] = fX[3];
      fY[0] = fY[3];
      fX[1] = fX[2];
      fY[1] = fY[2];
      fX[2] = fX[2];
      fY[2] = y3 + dY;
      fX[3] = fX[0];
      fY[3] = y3;

      g.setColor(color);
      g.fillPolygon(fX, fY, 4);
      g.setColor(darkerColor);
      g.drawLine(fX[0], fY[0], fX[1], fY[1]);
      g.drawLine(fX[1], fY[1], fX[2], fY[2]);
      g.drawLine(fX[2], fY[2], fX[3], fY[3]);
      g.drawLine(fX[3], fY[3], fX[0], fY[0]);
    }
  }

  /**
   * Test whether the specified point lies in the visible box.
   *
   * @param x
   *          x coordinate of point to test.
   * @param y
   *          y coordinate of point to test.
   * @param dY
   *          lower edge of the label to paint.
   * @param chartPlane
   *          the actual chart plane where series are plotted.
   */
  private boolean isPointInView(final double x,
      final double y,
      final double dY,
      Rectangle chartPlane) {
    // Points count as visible within 2 pixels of the plane, and 4 pixels on the left in 2D.
    boolean isInView = false;
    int offset = 1;
    int insetVerification = 2;

    // In depth mode the box stretches by depth; when y is below dY the box is moved by one series'
    // share of the depth.
    if (is3DModeOn()) {
      if (y <= dY) {
        isInView = y >= (chartPlane.y
            - insetVerification)
            && y <= (chartPlane.y
                + chartPlane.height
                + insetVerification
                - depth.y)
            && x >= (chartPlane.x
                - insetVerification)
            && x <= (chartPlane.x
                + chartPlane.width
                + depth.x
                + insetVerification);
      } else {
        double dX = (double) depth.x / getSeriesCount();
        double dY2 = ((double) depth.y / getSeriesCount());

        isInView = y >= (chartPlane.y - dY2
            - insetVerification)
            && y <= (chartPlane.y
                + chartPlane.height
                - depth.y
                - dY2)
            && x >= (chartPlane.x - dX
                - insetVerification)
            && x <= (chartPlane.x - dX
                + chartPlane.width
                + depth.x
                + insetVerification);
      }
    } else {
      isInView = y >= (chartPlane.y
          - insetVerification)
          && y <= (chartPlane.y
              + chartPlane.height
              + insetVerification)
          && x >= (chartPlane.x
              - (2 * insetVerification))
          && x <= (chartPlane.x
              + chartPlane.width
              + insetVerification);
    }

    return isInView;
  }

  /**
   * Paint value labels.
   *
   * @param g
   *          graphics context to draw to.
   * @param chartPlane
   *          the actual drawing plane where series are plotted.
   * @param categoryBox
   *          area where category labels can be painted.
   */
  private void drawValueLabels(
      Graphics g,
      Rectangle chartPlane,
      Rectangle categoryBox) {
    int numSamples = getSampleCount();
    int numSeries = getSeriesCount();
    boolean depthOn = is3DModeOn();

    // The same spacing the points use: a box 300 wide with 4 samples gives 100.
    double pixelsPerStep = categoryBox.width;

    if (numSamples > 2) {
      // Avoid dividing with zero.
      pixelsPerStep = (double) categoryBox.width
          / (numSamples - 1);
    }

    Font font = getLabelFont(StringTable.get(4746));
    FontMetrics fMetrics = getFontMetrics(font);
    int angle = getLabelAngle(StringTable.get(3649));
    Font font2 = getLabelFont(StringTable.get(5059));
    FontMetrics fMetrics2 = getFontMetrics(font2);
    int categoryAngle = getLabelAngle(StringTable.get(3671));

    for (int j = 0; j < numSeries; j++) {
      // Stacked charts label only the cumulative totals, once, using the top series' settings,
      // then return.
      if (stacked) {
        if (j == 0) {
          // Stacked charts only label the cumulative value, on the top
          // series.
          j = numSeries - 1;
        } else {
          return;
        }
      }

      // A prefix and postfix for this series are used if set; otherwise the shared ones.
      String prefix = getProperty(
          StringTable.get(6066)
              + j);

      if (prefix == null) {
        prefix = getProperty(
            StringTable.get(6084));
      }

      String postfix = getProperty(
          StringTable.get(6101)
              + j);

      if (postfix == null) {
        postfix = getProperty(
            StringTable.get(6120));
      }

      int fracLength = getValuePrecision(j);
      ChartSample[] sampleTable = getSamples(j);

      // Only the visible item range is labelled: with visibleRange[0] 5 and visibleRange[1] 10 this
      // runs from item 4 up to item 16 or the item count; right-aligned charts label all items.
      int firstSample = Math.max(visibleRange[0] - 1, 0);
      int lastSample = Math.min(firstSample + visibleRange[1] + 1, numSamples);

      if (this.rightAligned) {
        firstSample = 0;
        lastSample = getSampleCount();
      }

      for (int i = firstSample; i < lastSample; i++) {
        // Stacked charts enter for every item and skip only items where no series has a value.
        if (stacked || !((sampleTable[i] == null)
            || (sampleTable[i].value == null)
            || (sampleTable[i].value.isNaN()))) {
          double value = 0;

          if (stacked) {
            boolean validHit = false;

            // Compute the cumulative value.
            for (int k = 0; k < numSeries;
                k++) {
              ChartSample tmpSample = getSample(k, i);

              if (tmpSample != null
                  && tmpSample.value != null
                  && tmpSample.value.isNaN() == false) {
                // The label total includes negative values, unlike the stacked maximum in getSeriesMax().
                value += tmpSample.value.doubleValue();
                validHit = true;
              }
            }

            if (validHit == false) {
              // No values for this sample, step to next.
              continue;
            }
          } else {
            ChartSample tmpSample = getSample(j, i);

            if (tmpSample == null || tmpSample.value == null
                || tmpSample.value.isNaN()) {
              continue;
            }

            value = sampleTable[i].getFloatValue();
          }

          // Slopes into and out of the point decide placement; a missing neighbour reuses the
          // point's own value, giving a slope of 0.
          double pre = value;

          if (i >= 1 && sampleTable[i - 1] != null) {
            pre = sampleTable[i - 1]
                .getFloatValue();
          }

          double post = value;

          if (i < sampleTable.length - 1
              && sampleTable[i + 1] != null) {
            post = sampleTable[i + 1]
                .getFloatValue();
          }

          double preAngle = (value - pre) / pixelsPerStep;
          double postAngle = (post - value) / pixelsPerStep;

          Dimension s = new Dimension();
          int x = Integer.MIN_VALUE;
          int y2 = Integer.MIN_VALUE;

          // A point outside pointTable keeps its coordinates at Integer.MIN_VALUE.
          if (i < pointTable[j].length) {
            x = pointTable[j][i][0];
            y2 = pointTable[j][i][1] - 1;
          }

          // Mode 0 centres the label on the point.
          if (valueLabelMode == 0
              && isValueLabelsOn(j)) {
            String label = formatNumber(value, fracLength);

            if (prefix != null) {
              label = prefix + label;
            }

            if (postfix != null) {
              label += postfix;
            }

            Dimension s2 = getTextSize(label, fMetrics);
            s = getRotatedSize(s2, angle);

            int labelX = Math.round(x - s.width / 2);
            labelX += 1;

            int y = y2;

            // Horizontal labels are lowered by half the ascent; rotated ones are centred on the
            // point's height.
            if (angle % 180 == 0) {
              y += fMetrics.getAscent() / 2;
            } else {
              y = y2 - s.height / 2;
            }

            if (depthOn && !stacked) {
              labelX -= depth.x;

              // In depth mode, labels on points where the line does not climb more steeply are
              // moved by one series' share of the depth.
              if (preAngle >= postAngle) {
                y += (double) depth.y / numSeries;
                labelX += (double) depth.x / numSeries;
              }
            }

            g.setColor(getLineColor());

            if (isPointInView(x,
                y2,
                y + s.height,
                chartPlane)) {
              g.setFont(font);
              drawText(
                  g,
                  label,
                  labelX,
                  y,
                  s2,
                  0,
                  angle);
            }
          }

          // Text from getLabelText(j, i, seriesLabelsOn, 5) is also drawn for mode 1, for category
          // labels when sampleLabelPosition == 1 and for series names when seriesLabelPosition == 1.
          if (valueLabelMode == 1 && isValueLabelsOn(j) || sampleLabelPosition == 1 && sampleLabelsOn || seriesLabelPosition == 1 && seriesLabelsOn) {
            int angle2 = 0;
            int y5 = fMetrics2.getAscent();
            Color color = null;

            // The category setting wins over the value-label setting, which wins over the
            // series-name setting; only category and series-name labels take their own color.
            if (sampleLabelPosition == 1 && sampleLabelsOn) {
              g.setFont(font2);
              color = getSampleLabelColor(i);
              angle2 = categoryAngle;
              y5 = fMetrics2.getAscent();
            } else if (valueLabelMode == 1
                && isValueLabelsOn(j)) {
              g.setFont(font);
              angle2 = angle;
              y5 = fMetrics.getAscent();
            } else if (seriesLabelPosition == 1
                && seriesLabelsOn) {
              g.setFont(font2);
              color = getSeriesLabelColor(j);
            }

            if (color == null) {
              color = getLineColor();
            }

            String s4 = getLabelText(j, i, seriesLabelsOn, 5);
            Dimension s5 = getTextSize(s4, g.getFontMetrics());
            Dimension s3 = getRotatedSize(s5, angle2);

            int x5 = Math.round(x - s3.width / 2);
            x5 += 1;

            if (depthOn && !stacked) {
              x5 -= depth.x;
            }

            int baseY = y2;

            if (depthOn
                && preAngle >= postAngle) {
              baseY += (double) depth.y / numSeries;
            }

            // Position below the point.
            int y3 = baseY;
            y3 += (angle2 % 180 == 0) ? y5 : 6;

            // Position above the point.
            int y4 = baseY;
            y4 += (angle2 % 180 == 0) ? 0 : -s3.height;

            boolean markerVisible = false;
            int diameter = 0;

            try {
              markerVisible = itemMarkers[j][i];
              diameter = markerSizes[j];
            } catch (IndexOutOfBoundsException e) {
              System.out.println(StringTable.get(6189));
              e.printStackTrace();
            }

            // Room is made for a marker or a centred value label: with diameter 6 and a label 14
            // high, y3 moves 4 down and y4 moves 6 up.
            if (markerVisible || valueLabelMode == 0 && isValueLabelsOn(j)) {
              // Make room for the marker or the value label.
              if (diameter >= s.height) {
                y3 += diameter / 2;
                y4 -= diameter / 2;
              } else {
                y3 += s.height / 2 - 3;
                y4 -= s.height / 2 - 1;
              }
            }

            int labelY;

            // A label goes below the point when the line climbs more steeply after it; values 2,
            // 5, 9 give a steeper climb after 5, so that label goes below.
            if (preAngle < postAngle) {
              labelY = y3;
            } else {
              labelY = y4;
            }

            if (labelY != y3 && depthOn && !stacked) {
              x5 += (double) depth.x / numSeries;
            }

            // The label's x is kept at least 2 pixels inside the plane's left edge and far enough
            // from the right edge for its whole width.
            x5 = depthOn ? Math.max(chartPlane.x - depth.x + 2, x5)
                : Math.max(chartPlane.x + 2, x5);
            x5 = Math.min(x5,
                chartPlane.x + chartPlane.width
                    - s3.width - 1);

            // Drawn only when the point is in view, tested against the label's lower edge.
            if (isPointInView(x, y2, labelY + s3.height,
                chartPlane)) {
              g.setColor(color);
              drawText(g,
                  s4,
                  x5,
                  labelY,
                  s5,
                  0,
                  angle2);
            }
          }
        }
      }
    }
  }

  /**
   * Paint category labels.
   *
   * @param g
   *          graphics context to draw to.
   * @param chartPlane
   *          the actual drawing plane where series are plotted.
   * @param categoryBox
   *          area where labels can be painted.
   */
  private void drawCategoryLabels(
      Graphics g,
      Rectangle chartPlane,
      Rectangle categoryBox) {
    // No labels means nothing is painted.
    String[] labels = getSampleLabels();

    if (labels == null) {
      return;
    }

    Font font = getLabelFont(StringTable.get(5059));
    g.setFont(font);
    FontMetrics fMetrics = g.getFontMetrics();
    int angle = getLabelAngle(StringTable.get(3671));
    // Same item range as the value labels; right-aligned charts consider every item.
    int firstSample = Math.max(visibleRange[0] - 1, 0);
    int lastSample = Math.min(firstSample + visibleRange[1] + 1, getSampleCount());

    if (this.rightAligned) {
      firstSample = 0;
      lastSample = getSampleCount();
    }

    double previousX = 0; // Keep track to avoid overlapping.

    for (int i = firstSample; i < lastSample && i < labels.length; i++) {
      // With a label step on (setAxisRange), samples between the steps get no tick and no label.
      if (labelStepOn && (i - labelStart) % labelStep != 0) {
        continue;
      }

      String label = labels[i];
      Dimension s = getTextSize(label, fMetrics);
      Dimension s2 = getRotatedSize(s, angle);

      // Labels appear only when sampleLabelsOn is set and sampleLabelPosition is 2 or 4, the same
      // test getPlotBounds() uses to make room.
      if (sampleLabelsOn == false || (sampleLabelPosition != 2 && sampleLabelPosition != 4)) {
        // No labels painted.
        continue;
      }

      int y = chartPlane.y + chartPlane.height;
      int minX = chartPlane.x;
      int maxX = chartPlane.x + chartPlane.width;

      // In depth mode labels follow the plane moved by depth.
      if (is3DModeOn()) {
        y -= depth.y;
        maxX -= depth.x;
        minX -= depth.x;
      }

      // wideTickGap moves all labels 10 pixels lower.
      if (this.wideTickGap) {
        y += 10;
      }

      int originalX = 0;

      if (categoryX != null && i < categoryX.length) {
        originalX = categoryX[i];
      }

      // Category x comes from categoryX, moved left by depth.x in depth mode; labels outside the
      // plane's x range are skipped.
      int x = originalX - ((is3DModeOn()) ? depth.x : 0);

      if (label == null || label.length() <= 0
          || x < minX || x > (maxX + 1)) {
        continue;
      }

      int labelY = y + 8;

      // Horizontal labels are lowered by the font's maximum ascent less 4, leaving room for the
      // tick mark.
      if (angle % 180 == 0) {
        // Padding for the tick on the axis.
        labelY += fMetrics.getMaxAscent() - 4;
      }

      int labelX;

      // Horizontal labels are centred; labels whose angle modulo 360 is between 90 and 180 or
      // above 270 end at the tick, others start at it.
      if (angle % 180 == 0) {
        // Centered.
        labelX = x - s2.width / 2;
      } else if ((angle % 360 > 90 && angle % 360 < 180)
          || angle % 360 > 270) {
        // Oblique labels turned upwards
        labelX = x - s2.width + fMetrics.getAscent() / 2;
      } else {
        // Oblique labels turned downwards.
        labelX = x - fMetrics.getAscent() / 2;
      }

      // Inspect category for possible individual color.
      g.setFont(font);
      Color defaultForeground = getForeground();
      Color color = getSampleLabelColor(i);

      if (color == null) {
        color = defaultForeground;
      }

      g.setColor(defaultForeground);

      // With overlap skipping, a label is drawn only if it starts past the previous label's right
      // end; a label 50 wide at x 100 blocks labels starting before 150.
      if (skipOverlappingLabels) {
        // Skip labels overlapping the previous one.
        if (label != null
            && label.trim().length() > 0
            && ((labelX > previousX) || i == 0)) {
          // Mark support line for labels.
          g.drawLine(Math.round(x), y,
              Math.round(x), y + 3);
          g.setColor(color);

          drawText(g,
              label,
              labelX,
              labelY,
              s,
              0,
              angle);
          previousX = labelX + s2.width;
        }
      } else {
        if (label != null
            && label.trim().length() > 0) {
          // Mark support line for labels.
          g.drawLine(Math.round(x), y,
              Math.round(x), y + 3);
          g.setColor(color);

          drawText(g,
              label,
              labelX,
              labelY,
              s,
              0,
              angle);
        }
      }
    }
  }

  /**
   * Paint item in highlight mode.
   */
  final boolean drawHighlight(Graphics g, Rectangle chartPlane) {
    // Coupled charts are asked from front to back; once one reports it painted, the rest are
    // skipped.
    int numCharts = overlays.size();
    boolean painted = false;

    // Paint only the front most chart.
    for (int i = numCharts - 1; i >= 0; i--) {
      ChartBase tmpChart = (ChartBase) overlays.elementAt(i);

      if (tmpChart != null && isOverlayVisible(i)) {
        if (painted == false) {
          painted = tmpChart.drawHighlight(g, chartPlane);
        }
      }
    }

    // Highlight labels are drawn when valueLabelMode is 3, when sampleLabelsOn is set with
    // sampleLabelPosition 3 or 4, or when seriesLabelsOn is set with seriesLabelPosition 3.
    boolean labelsOn = (isValueLabelsOn(-1) && valueLabelMode == 3);

    labelsOn = labelsOn
        | (sampleLabelsOn && (sampleLabelPosition == 3
            || sampleLabelPosition == 4));
    labelsOn = labelsOn
        | (seriesLabelsOn && seriesLabelPosition == 3);

    if (labelsOn == false) {
      return false;
    }

    Font valueLabelFont = getLabelFont(
        StringTable.get(6044));
    g.setFont(valueLabelFont);
    FontMetrics metrics = g.getFontMetrics();

    // A selected point gets one tooltip; true is returned even when it has no value.
    if (selectedIndex >= 0 && selectedSeries >= 0) {
      ChartSample sample = getSample(selectedSeries, selectedIndex);

      if (sample != null && sample.value != null
          && sample.value.isNaN() == false) {
        String label = getLabelText(selectedSeries, selectedIndex, seriesLabelsOn, 3);

        drawPointLabel(g, chartPlane, selectedSeries, selectedIndex, label, valueLabelFont, metrics);
      }

      return true;
    } else if (selectedSeries >= 0 && selectedSeries < getSeriesCount()
        && isSeriesHighlightOn()) {
      // Label all points of the selected series.
      int numPoints = getSampleCount();

      for (int j = 0; j < numPoints; j++) {
        try {
          ChartSample sample = getSample(selectedSeries, j);

          if (sample != null
              && sample.value != null
              && sample.value
                  .isNaN() == false) {
            String label = getLabelText(selectedSeries,
                j,
                false,
                3);

            drawPointLabel(g, chartPlane, selectedSeries, j,
                label, valueLabelFont, metrics);
          }
        }

        catch (IllegalArgumentException e) {
          // Ignore points that don't belong to the specified series.
        }
      }

      return true;
    }

    return false;
  }

  /**
   * Build the text used for tooltips and value labels.
   */
  protected String getLabelText(int series,
      int item,
      boolean paintSeriesName,
      int valueLabelTypeFilter) {
    // Returns an empty string for any index out of range.
    if (series < 0 || series >= getSeriesCount()
        || item < 0 || item >= getSampleCount()) {
      return "";
    }

    String label = "";
    // Filter 5 enables the parts whose setting is 1 (sampleLabelPosition, seriesLabelPosition,
    // valueLabelMode); filter 3 enables those set to 3, and also sampleLabelPosition set to 4.
    boolean seriesPartOn = valueLabelTypeFilter == 5
        && seriesLabelPosition == 1;
    seriesPartOn |= valueLabelTypeFilter == 3
        && seriesLabelPosition == 3;

    boolean categoryPartOn = valueLabelTypeFilter == 5
        && sampleLabelPosition == 1;
    categoryPartOn |= valueLabelTypeFilter == 3
        && (sampleLabelPosition == 3
            || sampleLabelPosition == 4);

    boolean valuePartOn = valueLabelTypeFilter == 5
        && valueLabelMode == 1;
    valuePartOn |= valueLabelTypeFilter == 3
        && valueLabelMode == 3;

    // The series name comes first, followed by a separator only when a category follows and the
    // name does not already end with StringTable.get(1).
    if (paintSeriesName && seriesPartOn) {
      String tmpLabel = getSeriesLabel(series);

      if (tmpLabel != null) {
        label += tmpLabel;

        if (tmpLabel.endsWith(StringTable.get(1)) == false
            && sampleLabelsOn && categoryPartOn
            && getSampleLabel(item) != null) {
          if (valueLabelTypeFilter == 3) {
            label += StringTable.get(6062);
          } else {
            label += StringTable.get(57);
          }
        }
      }
    }

    String point = null;

    // The category label follows when sampleLabelsOn is set and the category part is enabled.
    if (sampleLabelsOn) {
      if (categoryPartOn && getSampleLabel(item) != null) {
        point = getSampleLabel(item);

        label += point;
      }
    }

    String value = null;

    // The value with its prefix and postfix comes last; the separator is skipped when either side
    // already supplies StringTable.get(1).
    if (isValueLabelsOn(series)) {
      if (valuePartOn) {
        String prefix = getProperty(
            StringTable.get(6066)
                + series);

        if (prefix == null) {
          prefix = getProperty(
              StringTable.get(6084));
        }

        String postfix = getProperty(
            StringTable.get(6101)
                + series);

        if (postfix == null) {
          postfix = getProperty(
              StringTable.get(6120));
        }

        if (label.length() > 0) {
          value = formatNumber(getValue(series, item),
              getValuePrecision(series));
          if (prefix != null) {
            value = prefix + value;
          }

          if (postfix != null) {
            value += postfix;
          }

          if (label.endsWith(
              StringTable.get(1)) == false
              && value.startsWith(
                  StringTable.get(1)) == false) {
            if (valueLabelTypeFilter == 3) {
              label +=
                  StringTable.get(6062)
                      + value;
            } else {
              label +=
                  StringTable.get(57)
                      + value;
            }
          } else {
            label += value;
          }
        } else {
          // No series name nor category.
          value = formatNumber(getValue(series, item),
              getValuePrecision(series));
          if (prefix != null) {
            value = prefix + value;
          }

          if (postfix != null) {
            value += postfix;
          }

          label += value;
        }
      }
    }

    return label;
  }

  private void drawPointLabel(Graphics g, Rectangle chartPlane, int series, int item, String label, Font labelFont, FontMetrics labelMetrics) {
    // Bad indices or missing metrics draw nothing.
    if (series < 0 || series >= getSeriesCount()
        || item < 0 || item >= getSampleCount()
        || labelMetrics == null) {
      // Nothing to do or no metrics to do it with.
      return;
    }

    int visibleLimit = 0;

    // In depth mode the visible width is narrowed: by -depthSize when stacked, otherwise by the
    // series' share of depth.x less depth.x; the same amount moves the box.
    if (is3DModeOn()) {
      if (stacked) {
        visibleLimit = -this.depthSize;
      } else {
        visibleLimit = (int) Math.round((double) depth.x
            / getSeriesCount()
            * series) - depth.x;
      }
    }

    int pointX = pointTable[series][item][0];
    int pointY = pointTable[series][item][1];

    if (pointX >= chartPlane.x
        && pointX <= chartPlane.x
            + chartPlane.width
            - visibleLimit) {
      if (pointY >= chartPlane.y
          && pointY <= (is3DModeOn() ? chartPlane.y
              + chartPlane.height - depth.y
              : chartPlane.y
                  + chartPlane.height)) {
        Dimension bounds = getTextSize(label,
            labelMetrics);
        // The box sits above the point and is kept at least 3 pixels inside the component's left
        // and right edges and fully within its top and bottom.
        int x = pointX
            - bounds.width / 2
            + visibleLimit;
        int y = pointY
            - bounds.height
            + labelMetrics.getAscent() - 3;
        Dimension canvasSize = getSize();

        x = Math.min(Math.max(x, 3),
            canvasSize.width - bounds.width - 3);
        y = Math.min(Math.max(y, labelMetrics.getAscent()),
            canvasSize.height
                - bounds.height
                + labelMetrics.getAscent() - 1);

        int h = labelMetrics.getHeight();
        int d = labelMetrics.getDescent();

        // Fill inner bounds.
        g.setColor(new Color(255, 255, 231));
        g.fillRect(x - 2,
            y - h + d * 2 - 2,
            bounds.width + 5,
            bounds.height);

        // Paint border.
        g.setColor(getLineColor());
        g.setColor(getSampleColor(series)
            .darker());
        g.drawRect(x - 3,
            y - h + d * 2 - 3,
            bounds.width + 5,
            bounds.height + 1);

        g.setColor(Color.black);
        drawText(g,
            label,
            x,
            y,
            bounds,
            0,
            0);
      }
    }
  }

  private void drawMarker(
      Graphics g,
      int series,
      int x,
      int y,
      Color color) {
    // Markers may extend past the plane, so clipping is lifted and the old clip restored at the
    // end.
    Shape oldClip = g.getClip();

    g.setClip(0, 0, 32767, 32767);

    String imgName = getSampleImage(series);
    Dimension imgSize = getImageSize(imgName);

    // An image named by getSampleImage(series) with a positive size from getImageSize() replaces the shape marker.
    if (imgName == null
        || imgSize.width <= 0
        || imgSize.height <= 0) {
      // Shape marker painting.
      int size = 6;

      if (series >= 0 && series < markerSizes.length) {
        size = markerSizes[series];
      }

      int shape = 0;

      if (series >= 0 && series < markerShapes.length) {
        shape = markerShapes[series];
      }

      Color defaultColor = getMarkerColor();

      g.setColor(color);

      // Shapes 0 to 2 are circles, 3 to 5 squares and 6 to 8 diamonds; in each group the first is
      // an outline, the second is filled with getMarkerColor() and outlined, the third is filled with the
      // series color; other values draw nothing. Size 6 at (100, 50) places the shape's box at
      // (97, 47).
      switch (shape) {
        case 0:
          g.drawOval(x - size / 2, y - size / 2,
              size, size);
          break;
        case 1:
          g.setColor(defaultColor);
          g.fillOval(x - size / 2, y - size / 2,
              size + 1, size + 1);
          g.setColor(color);
          g.drawOval(x - size / 2, y - size / 2,
              size, size);
          break;
        case 2:
          g.fillOval(x - size / 2, y - size / 2,
              size + 1, size + 1);
          break;
        case 3:
          g.drawRect(x - size / 2, y - size / 2,
              size, size);
          break;
        case 4:
          g.setColor(defaultColor);
          g.fillRect(x - size / 2, y - size / 2,
              size + 1, size + 1);
          g.setColor(color);
          g.drawRect(x - size / 2, y - size / 2,
              size, size);
          break;
        case 5:
          g.fillRect(x - size / 2, y - size / 2,
              size + 1, size + 1);
          break;
        case 6:
        case 7:
        case 8:
          // Diamond.
          int xTarget[] = new int[4];
          xTarget[2] = xTarget[0] = x;
          xTarget[1] = x + size / 2;
          xTarget[3] = x - size / 2;

          int yTarget[] = new int[4];
          yTarget[0] = y - size / 2;
          yTarget[2] = y + size / 2;
          yTarget[3] = y;
          yTarget[1] = y;

          if (shape == 7) {
            g.setColor(defaultColor);
            g.fillPolygon(xTarget, yTarget, 4);
          } else if (shape == 8) {
            g.setColor(color);
            g.fillPolygon(xTarget, yTarget, 4);
          }

          g.setColor(color);
          g.drawPolygon(xTarget, yTarget, 4);
          break;
      }
    } else {
      // Image marker painting.
      Image image = (Image) images.get(imgName);

      if (image != null) {
        g.drawImage(image,
            x - imgSize.width / 2,
            y - imgSize.height / 2, this);
      }
    }

    g.setClip(oldClip);
  }

  private void drawReferenceLine(Graphics g, Rectangle chartPlane, int ref) {
    ref = Math.min(axisOn.length - 1, Math.max(0, ref));

    if (axisOn[ref]) {
      // Don't paint reference lines out of the chartPlane's bounds.
      int rY = Math.min(Math.max(axisPositions[ref], chartPlane.y), chartPlane.y + chartPlane.height);

      int leftX = chartPlane.x - depth.x;
      int leftY = rY - depth.y;

      Color refColor = ref == 0 ? getLineColor()
          : getAxisColor(ref);

      g.setColor(refColor);

      // Line on the back plane and its connection to the front edge.
      g.drawLine(leftX, leftY, leftX + chartPlane.width, leftY);
      g.drawLine(leftX + chartPlane.width, leftY, chartPlane.x + chartPlane.width, rY);
    }
  }

  // Members the probe client's line chart calls.

  private boolean labelStepOn; // Sample ticks and labels only every labelStep from labelStart.
  private double labelStart; // Sample counted from when labelStepOn.
  private int labelStep; // Samples from one tick and label to the next when labelStepOn.
  private int maxLabels; // Largest number of sample labels; stored only, no painting reads it yet.

  /**
   * Set whether markers are shown for all items of every series.
   */
  public final void setShowMarkers(boolean visible) {
    for (int i = 0; i < seriesMarkers.length; i++) {
      setMarkersVisible(i, visible);
    }
  }

  /**
   * Set the marker shape of every series; the marker sizes stay.
   */
  public final void setMarkerStyle(int shape) {
    for (int i = 0; i < markerShapes.length; i++) {
      setMarkerStyle(i, shape, markerSizes[i]);
    }
  }

  /**
   * While on, drawCategoryLabels() draws the tick and label of a sample only every step samples counted from
   * start; off draws them for every sample.
   */
  public final void setAxisRange(boolean on, double start, int step) {
    labelStepOn = on;
    labelStart = start;
    labelStep = step;
    needsRedraw = true;
    requestRepaint();
  }

  /**
   * Set the largest number of sample labels. Only stored: no painting reads it yet.
   */
  public final void setMaxLabels(int count) {
    maxLabels = count;
  }
}
