/*
 * Draws one or more pie charts and maps mouse positions back to their slices. With a single series
 * one pie fills the plot bounds; otherwise layoutGrid splits the bounds into a grid with one pie
 * per category. drawPie works out each slice's start angle and stores it in angles, along with
 * each pie's center and diameter in centers and diameters. findSampleAt, drawValueLabel and
 * drawCallout then read these stored values, so hit-testing and label placement always follow the
 * most recent drawing. Slice labels come from getLabelText, which joins series name, category
 * name, value and percentage according to the show flags and their placement modes.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

import strings.StringTable;

/**
 * A pie chart. With one data series a single pie is drawn with a slice for each category; with several
 * series a pie is drawn for each category with a slice for each series.
 */
public class PieChart extends ChartBase {

/**
 * Tilt of the pie in perspective mode. The top ellipse is flattened by depth/90 of the pie diameter.
 */
   private int depth;

/**
 * Thickness of the pie walls in perspective mode, relative to the pie diameter and the tilt.
 */
   private double depthRatio;

  /**
   * Whether the series name is part of the slice labels.
   */
   private boolean showSeries;

  /**
   * Whether the category name is part of the slice labels.
   */ 
   private boolean showCategoryName;
   
  /**
   * Whether the percentage is part of the slice labels.
   */
   private boolean showPercent;

  /**
   * Whether a name label is drawn below each pie.
   */
   private boolean showLabel;
   
  /**
   * Passed to the number formatter when percentages are formatted.
   */
   private int percentDecimals;

  /**
   * The explode mode. With a value of 2 selected slices are moved out by the explode ratio.
   * The value is also passed on when selected slices are shaded.
   */
   private int explodeMode;
   
  /**
    * Whether extra lines are drawn along the edges of slices that are not moved out.
    */
   private boolean showLeaders;
    
  /**
   * The color of the outlines between slices. If null, a darker slice color is used.
   */
   private Color outlineColor;
   
  /**
    * The distance, relative to the pie diameter, by which selected slices are moved out
    * when the explode mode is 2.
    */
   private double explodeRatio;

  /**
    * Offsets of single slices, keyed by series * 1000000 + category.
    */
   private Hashtable offsets;
   
   /**
    * How percentages are shown: 3 shows them only in the highlight callout,
    * 0 and 1 show them on the slices.
    */
   private int percentLabelStyle;
   
    /**
    * How values are shown: 3 shows them only in the highlight callout,
    * 0 and 1 show them on the slices.
    */
   private int valueLabelStyle;
   
    /**
     * How category names are shown: 3 shows them only in the highlight callout,
     * 0 and 1 show them on the slices.
     */
    private int categoryLabelStyle;

    /**
     * How series names are shown: 3 shows them only in the highlight callout,
     * 0 and 1 show them on the slices.
     */
    private int showSeriesName;

    /**
     * Default color of the slice labels, used if no color is set for a category.
     */
   private Color defaultSliceColor;
   
   /**
    * Colors of the slice labels for each category. If null for some category, the default
    * color is used.
    */
   private Color sliceColors[];
   
   /**
    * Start angle in degrees of every slice, indexed [series][category]. The first slice starts at
    * 90, each later slice starts where the previous one ended (going clockwise), and the last
    * slice ends at -270. Example: values 1, 1, 2 give the start angles 90, 0 and -90, and the last
    * slice runs from -90 to -270.
    */
   private double angles[][];
   /**
    * Bounding box of each pie, used for hit-testing. There is one entry when there is a single
    * series and one per category otherwise; index 0 may hold the plot rectangle itself.
    */
   private Rectangle sliceBounds[];
   /**
    * Screen center of each pie, stored by drawPie after the label and perspective adjustments.
    */
   private Point centers[];
   /**
    * Width in pixels of each pie's top ellipse as last drawn; hit-testing and label positions
    * measure from it.
    */
   private int diameters[];
   
   public PieChart() {
      this(1);
   } 
   
   public PieChart(int nCategories) {
      this(1, nCategories);
   }
   
   public PieChart(int nSeries, int nCategories) {
      super(nSeries, nCategories);
      chartType = StringTable.TABLE.get(2653);
      sliceColors = new Color[nCategories];
      angles = new double[nSeries][nCategories];
      offsets = new Hashtable();
      // There is one pie per category when there are several series, and a single pie otherwise;
      // centers and diameters are sized to match.
      sliceBounds = new Rectangle[nSeries == 1 ? 1 : nCategories];
      centers = new Point[sliceBounds.length];
      diameters = new int[sliceBounds.length];
      for (int i=0; i<sliceBounds.length; i++) {
         sliceBounds[i] = new Rectangle();
         centers[i] = new Point();
      }
      depth = 20;
      depthRatio = .4f;
      showCategoryName = false;
      showPercent = false;
      showLabel = false;
      percentDecimals = 0;
      explodeMode = 0;
      showLeaders = true;
      outlineColor = null;
      explodeRatio = .1d;
      percentLabelStyle = 3;
      valueLabelStyle = 3;
      categoryLabelStyle = 3;
      showSeriesName = 3;
   }
   
  // Resets the chart to a default state.
   public final void reset() {
      // Sets the same defaults as the constructor and also drops all per-slice offsets, so after a
      // reset no slice is moved out unless it is selected in explode mode 2.
      super.reset();
      depth = 20;
      depthRatio = .4f;
      showCategoryName = false;
      showPercent = false;
      showLabel = false;
      percentDecimals = 0;
      explodeMode = 0;
      showLeaders = true;
      outlineColor = null;
      explodeRatio = .1d;
      if (offsets != null) offsets.clear();
      percentLabelStyle = 3;
      valueLabelStyle = 3;
      categoryLabelStyle = 3;
      showSeriesName = 3;
   }
   
  /**
   * Returns the percentage of the specified value. With one series it is relative to the values of all
   * categories; with several series it is relative to the values of all series in the category.
   */
   public final double getPercentage(int series, int category) {
      // Only positive values count toward the total. Example with one series holding 2, 3 and -1:
      // the total is 5, so category 1 gives 3/5*100 = 60 and category 2 gives 0.
      double per, val, total = 0;
      int a, s, sn;
      if (series < 0 || series >= getSeriesCount())
         throw new IllegalArgumentException(StringTable.TABLE.get(102) + series);
      if (category < 0 || category >= getSampleCount())
         throw new IllegalArgumentException(StringTable.TABLE.get(125) + category);
      sn = getSeriesCount();
      // In the single-series case the percentage is the slice's share of the one pie; in the other
      // case it is the series' share of its category pie.
      if (sn == 1) {
         a = getSampleCount();
         for (int i=0; i<a; i++) {
            val = getValue(0, i);
            if (val > 0d) total += val;
         }
         val = getValue(0, category);
         if (val > 0d)
            per = val/total * 100d;
         else
            per = 0d;
      }
      else {
         for (s=0; s<sn; s++) {
            val = getValue(s, category);
            if (val > 0d) total += val;
         }
         // A negative or zero value in the multi-series case gives 0 instead of a negative share.
         val = getValue(series, category);
         if (val > 0d)
            per = val/total * 100d;
         else
            per = 0d;
      }
      return per;
   }
   
  /**
   * Sets the tilt of the pie in perspective mode.
   */
   public final void setDepth(int v) {
      if (depth != v) {
         depth = v;
         // The tilt changes the pie's height, so a new layout is requested as well as a redraw.
         needsRedraw = layoutChanged = true;
         requestRepaint();
      }
   }
   
  /**
   * Sets the thickness of the pie walls in perspective mode.
   */
   public final void setDepthRatio(double v) {
      if (depthRatio != v) {
         depthRatio = v;
         needsRedraw = layoutChanged = true;
         requestRepaint();
      }
   }

  /**
   * Sets the value passed to the number formatter when percentages are formatted.
   */
   public final void setPercentDecimals(int decimals) {
      if (percentDecimals != decimals) {
         percentDecimals = decimals;
         // Only the percentage text depends on this value, so a redraw is enough and no new layout
         // is needed.
         needsRedraw = true;
         requestRepaint();
      }
   }
   public final int getPercentDecimals() { return percentDecimals; }
   
  /**
   * Sets whether the percentage is part of the slice labels.
   */
   public final void setShowPercent(boolean v) {
      if (showPercent != v) {
         showPercent = v;
         needsRedraw = true;
         requestRepaint();
      }
   }
   
   public final void setPercentLabelStyle(int v) {
    // Perform validation.
      if (percentLabelStyle != v) {
         // Any value other than 0 or 1 is stored as 3, the highlight-callout-only mode. The change
         // test compares the raw argument, so passing any other number while the field is already
         // 3 still triggers a repaint.
         percentLabelStyle = 3;
         if (v == 0 || v == 1)
            percentLabelStyle = v;
         needsRedraw = true;
         requestRepaint();
      }
   }

   public final void setValueLabelStyle(int v) {
    // Perform validation.
      if (valueLabelStyle != v) {
         // Normalised in the same way as percentLabelStyle: only 0 and 1 are kept, and
         // everything else becomes 3.
         valueLabelStyle = 3;
         if (v == 0 || v == 1)
            valueLabelStyle = v;
         needsRedraw = true;
         requestRepaint();
      }
   }

  /**
    * Sets whether the category name is part of the slice labels.
    */
   public final void setShowCategoryName(boolean v) {
      if (showCategoryName != v) {
         showCategoryName = v;
         needsRedraw = true;
         requestRepaint();
      }
   }
   
  /**
    * Sets how category names are shown; values other than 0 and 1 mean 3.
    */
   public final void setCategoryLabelStyle(int v) {
      if (categoryLabelStyle != v) {
         categoryLabelStyle = 3;
         if (v == 0 || v == 1)
            categoryLabelStyle = v;
         needsRedraw = true;
         requestRepaint();
      }
   }
   
  /**
    * Sets whether the series name is part of the slice labels.
    * This only has an effect with more than one series.
    */
   public final void setShowSeries(boolean v) {
      if (showSeries != v) {
         showSeries = v;
         needsRedraw = true;
         requestRepaint();
      }
   }

  /**
    * Sets how series names are shown; values other than 0 and 1 mean 3.
    */
   public final void setShowSeriesName(int v) {
      if (showSeriesName != v) {
         showSeriesName = 3;
         if (v == 0 || v == 1)
            showSeriesName = v;
         needsRedraw = true;
         requestRepaint();
      }
   }
      
  /**
   * Sets whether a name label is drawn below each pie.
   */
   public final void setShowLabel(boolean v) {
      if (showLabel != v) {
         showLabel = v;
         needsRedraw = layoutChanged = true;
         requestRepaint();
      }
   }

  /**
   * Sets the label color for the slices of the specified category. A negative index sets the default color.
   */
   public final void setSliceColor(int category, Color c) {
      // A negative index changes only the default and does not request a repaint; the new default
      // shows up on the next redraw.
      if (category < 0) {
        // A negative index means set global color.
         defaultSliceColor = c;
      }
      else {
        // Add elements to the color array if needed.
         if (category >= sliceColors.length) {
            // Grows the array to exactly category+1 entries and copies the old colors over, so
            // setting a high index never drops existing entries.
            Color[] ca = new Color[category + 1];
            System.arraycopy(sliceColors, 0, ca, 0, sliceColors.length);
            sliceColors = ca;
         }
         sliceColors[category] = c;            
         requestRepaint();
      }
   }
   
  /**
   * Returns the label color for the slices of the specified category. A -1 means get the default color.
   */
   public final Color getSliceColor(int category) {
      // Only -1 selects the default. Any other negative index, or one past the array, is turned
      // from an index exception into an IllegalArgumentException.
      if (category == -1) return defaultSliceColor;
      try {
         return sliceColors[category];
      }
      catch (IndexOutOfBoundsException e) {
         throw new IllegalArgumentException(StringTable.TABLE.get(6156) + category);
      }
   }
   
   public final void setFont(String s, Font font) {
      super.setFont(s, font);
   }

  /**
   * Sets the explode mode.
   */
   public final void setExplodeMode(int mode) {
      if (explodeMode != mode) {
         explodeMode = mode;
         needsRedraw = layoutChanged = true;
         requestRepaint();
      }
   }

  /**
   * Sets the distance, relative to the pie diameter, by which selected slices are moved out.
   */
   public final void setExplodeRatio(double ratio) {
      if (explodeRatio != ratio) {
         explodeRatio = ratio;
         needsRedraw = layoutChanged = true;
         requestRepaint();
      }
   }

  /**
   * Returns the distance, relative to the pie diameter, by which selected slices are moved out.
   */
   public final double getExplodeRatio() {
      return explodeRatio;
   }
   
  /**
   * Sets the offset for pie slice at the specified category in the specified
   * data point series.
   */
   public final void setOffset(int series, int category, double offset) {
      // Series and category are packed into one key, series*1000000+category. Example: series 2,
      // category 5 gives 2000005. An offset of zero removes the entry, so getOffset returns 0 for
      // it again.
      Double key = new Double(series*1000000 + category);
      
     // Put or remove the offset.
      if (offset != 0d)
         offsets.put(key, new Double(offset));
      else
         offsets.remove(key);

     // Repaint the chart.
      needsRedraw = layoutChanged = true;
      requestRepaint();
   }

  /**
   * Returns the offset of the pie slice at the specified category in the specified
   * data point series. If there is no offset, a 0d is returned.
   */
   public final double getOffset(int series, int category) {
      // Must build the key exactly as setOffset does; a missing entry reads as 0.
      Double key = new Double(series*1000000 + category);
      Double offset = (Double) offsets.get(key);
      return offset != null ? offset.doubleValue() : 0d;
   }

  /**
   * Sets whether extra lines are drawn along the edges of slices that are not moved out.
   */
   public final void setShowLeaders(boolean v) {
      if (showLeaders != v) {
         showLeaders = v;
         needsRedraw = true;
         requestRepaint();
      }
   }

  /**
   * This is the color to be used in drawing the outline around pie slices.
   */
   public final void setOutlineColor(Color c) {
      if (outlineColor != c) {
         outlineColor = c;
         needsRedraw = true;
         requestRepaint();
      }
   }

   protected final void resizeArrays() {
     // Update item-related arrays in the superclass.
      super.resizeArrays();

     // Update item arrays in pie chart.
      int sn = getSeriesCount();
      int ncat = getSampleCount();
      // The per-slice layout arrays are rebuilt empty for the new counts and are refilled by the
      // next drawPie. Until that draw, hit-testing finds empty bounds.
      angles = new double[sn][ncat];
      sliceBounds = new Rectangle[sn == 1 ? 1 : ncat];
      centers = new Point[sliceBounds.length];
      diameters = new int[sliceBounds.length];
      for (int i=0; i<sliceBounds.length; i++) {
         sliceBounds[i] = new Rectangle();
         centers[i] = new Point();
      }
      
     // Make space for new slices.
      if (sliceColors != null && ncat != sliceColors.length) {
         Color[] newColors = new Color[ncat];
         int max = Math.min(ncat, sliceColors.length);
         System.arraycopy(sliceColors, 0, newColors, 0, max);
         sliceColors = newColors;
      }
   }

  /**
   * Returns the displayed slice or data point at the specified point in the pie chart.
   * If there is no data point at the position, a null is returned.
   */
   public final ChartSample findSampleAt(Point p) {
      int scat, s, sn, ncat;
      double angle=0d, minAngle=0d, maxAngle=0d;
      ChartSample sample=null;

      if (p == null) return null;
      
     // Reset the last highlighted sample.
      selectedSeries = selectedIndex = -1;
     
     // Let the base chart look for a sample first.
      sample = super.findSampleAt(p);
      // The pie geometry is searched only when the base class finds no sample at the point.
      if (sample == null) {
        // Find the pie under the point.
         scat = -1;
         // The first pie whose bounds contain the point wins. With one series sliceBounds[0] is
         // the whole plot area.
         for (int i=0; i<sliceBounds.length; i++) {
            if (sliceBounds[i] != null && sliceBounds[i].contains(p)) {
               scat = i;
               break;
            }
         }
         if (scat >= 0) {
           // Translate the point to the center of the pie.
            p.x -= centers[scat].x;
            // The caller's Point is shifted in place, so from here on p is relative to the pie
            // center; this shifted point is also stored as selectionPoint.
            p.y -= centers[scat].y;

         // Adjust the position for the distorted circle in perspective
         // pie charts.
            if (is3DModeOn()) {
               // Undoes the vertical flattening of perspective pies. Example: diameter 200 and
               // depth 20 give fh=round(44.4)=44 and a scale of 200/156, about 1.28, so a click 78
               // px above the center maps to 100 px, the true radius.
               int ch = diameters[scat];
               int fh = (int) Math.round(ch * (depth/90d));
               double scale = (double) ch/(ch - fh);
               p.y = (int) Math.round(p.y * scale);
            }
      
           // Convert the mouse position to pie coordinates.
            angle = -(Math.atan2(p.y, p.x) * (180/Math.PI));
            // atan2 yields (-180, 180]. Folding (90, 180] down by 360 moves the angle into (-270,
            // 90], the range the slice angles use. Example: a point up and to the left gives 135,
            // which becomes -225.
            if (angle > 90d && angle <= 180d) angle = -360d + angle;

         	sn = getSeriesCount();
         	if (sn == 1) {
               // Determine the data point category.
               ncat = getSampleCount();
               // Slice i lies between its start angle and the next slice's start angle. Min and
               // max are used so the order of the two does not matter. A zero-value slice has
               // equal bounds and so can never be hit.
               for (int i=0; i<ncat; i++) {
                  if (i < ncat - 1) {
                     minAngle = Math.min(angles[0][i], angles[0][i+1]);
                     maxAngle = Math.max(angles[0][i], angles[0][i+1]);
                  }
                  else {
                     // The last slice ends at -270, which is 90 degrees less a full turn, so it
                     // closes the circle.
                     minAngle = Math.min(angles[0][i], -270f);
                     maxAngle = Math.max(angles[0][i], -270f);
                  }
                  if (angle >= minAngle && angle < maxAngle) {
                     sample = getSample(0, i);
                     // From here on the angle is the middle of the hit slice, which the explode
                     // check below needs.
                     angle = (maxAngle + minAngle)/2d;
                     break;
                  }
               }
         	}
         	else {
         	  // Determine the data point series.
         		for (s=0; s<sn; s++) {
         			// Same search as in the single-series case, but across series within the pie
         			// of category scat, because angles is indexed [series][category].
         			if (s < sn - 1) {
         				minAngle = Math.min(angles[s][scat], angles[s+1][scat]);
         				maxAngle = Math.max(angles[s][scat], angles[s+1][scat]);
         			}
         			else {
         				minAngle = Math.min(angles[s][scat], -270f);
         				maxAngle = Math.max(angles[s][scat], -270f);
         			}
         			if (angle >= minAngle && angle < maxAngle) {
         				sample = getSample(s, scat);
         				angle = (maxAngle + minAngle)/2d;
         				break;
         			}
         		}
         	}
         
           // Make sure we are actually over the explode portion.
            if (sample != null && sample.isSelected()
             	 && explodeMode == 2) {
               // A moved-out slice sits explodeRatio*diameter/2 along its middle angle, which is
               // the same shift drawSlice applies. The point is shifted back by that amount and
               // tested again, so a click on the gap the slice left is not counted.
               angle *= (Math.PI/180d);
               p.x = (int) (p.x - Math.cos(angle) * diameters[scat] * .5d * explodeRatio);
               p.y = (int) (p.y + Math.sin(angle) * diameters[scat] * .5d * explodeRatio);
               angle = -(Math.atan2(p.y, p.x) * (180/Math.PI));
               if (angle > 90d && angle <= 180d) angle = -360d + angle;
   				// If the shifted point falls outside the slice's angle range, nothing is hit and
   				// the highlight fields keep the -1 set earlier.
   				if (angle < minAngle || angle >= maxAngle) return null;
            }
         
           // Check we are inside the pie.
            if (Math.sqrt((p.x*p.x) + (p.y*p.y)) > (diameters[scat]/2))
               return null;
         }
      }

     // Set the highlighted sample to be the hit sample.
      if (sample != null) {
         // The highlight state read by drawHighlight is set here, so every hit-test also changes
         // which callout is drawn next.
         selectedIndex = sample.getIndex();
         selectedSeries = sample.getSeries();
         selectionPoint = p;
      }
      else {
         selectedSeries = selectedIndex = -1;
      }
      
      return sample;
   }

  /**
   * Returns the bounding rectangle of the pie area of the pie chart.
   */
   public final Rectangle getPlotBounds() {
      Rectangle r;
     
     // Check if we have a cached plot bounds.
      if (boundsChanged == false && plotBounds != null)
         return plotBounds;

     // Make sure the bounds fit the pie chart's insets.
      r = super.getBoundsForLegend(getSeriesNames());
      // An inset of -1 leaves that edge as computed. Top and left move the edge while keeping the
      // opposite edge fixed; bottom and right are measured from the component size.
      Insets i = getPlotInsets();
      if (i != null) {
         Dimension d = getSize();
         if (i.top != -1) {
            int bot = r.y + r.height;
            r.y = i.top;
            r.height = bot - r.y;
         }
         if (i.left != -1) {
            int rt = r.x + r.width;
            r.x = i.left;
            r.width = rt - r.x;
         }
         // Uses r.y after the top inset has already been applied, so the bottom inset holds even
         // when both are set.
         if (i.bottom != -1) r.height = d.height - i.bottom - r.y;
         if (i.right != -1) r.width = d.width - i.right - r.x;
      }
      
     // Cache the computed bounds.
      boundsChanged = false;
      plotBounds = r;
      
      return r;
   }

  /**
   * Draws the pie chart.
   */
   public final void drawChart(Graphics g) {
	   // Drawing goes through the offscreen image unless the chart is unbuffered.
	   renderChart(g, !isUnbuffered());
   }
   
  // Draw pie chart on the specified graphics context, through the offscreen image if canScroll is set.
	final void renderChart(Graphics g, boolean canScroll) {
	  // Compute the plot bounds.
		Rectangle pr = getPlotBounds();

	  // Make sure everything is in layout.
		for (int i=0; i<overlays.size(); i++) {
			// Attached charts are laid out in the same plot rectangle before anything is drawn.
			ChartBase c = (ChartBase) overlays.elementAt(i);
			if (c != null) c.layoutBars(pr, pr);
		}
		Dimension d = getSize();

	  // Make sure the offscreen image is big enough.
		if (canScroll && (offscreenImage == null || offscreenImage.getWidth(this) < d.width || offscreenImage.getHeight(this) < d.height)) {
			// The image is only ever grown, never shrunk; when it cannot be created the failure is
			// passed to the shared handler and drawing falls back to g.
			try {
				offscreenImage = createImage(Math.max(1, d.width), Math.max(1, d.height));
			}
			catch (Throwable tr) {
				ChartBase.reportImageFailure();
			}
			needsRedraw = true;
		}
		// A full repaint happens when there is no buffer, a redraw is pending, or the buffer was
		// just replaced.
		if (!canScroll || needsRedraw || offscreenImage == null) {
			Graphics buffer = g;
			// Only a graphics context created here is disposed of later; a passed-in or external
			// one is left open.
			if (offscreenImage != null && canScroll && !useExternalGraphics) {
				buffer = offscreenImage.getGraphics();
			}
			else if (useExternalGraphics && externalGraphics != null && offscreenImage != null) {
				buffer = externalGraphics;
			}
			buffer.setColor(getBackground());
			buffer.fillRect(0, 0, d.width, d.height);

			drawBackground(buffer, d);
			
		   // Draw the pies, then the attached charts.
		      drawLayers(buffer, pr, pr);
		      for (int i=0; i<overlays.size(); i++) {
			         ChartBase c = (ChartBase) overlays.elementAt(i);
			         if (c != null)
			        	 c.drawLayers(buffer, pr, pr);
		      }
			
			if (isLegendOn())
				drawLegend(buffer, pr, getSeriesNames());
			
			if (!useExternalGraphics && buffer != g) buffer.dispose();
			needsRedraw = true;
		}

	  // Copy the offscreen image to the screen.
		if ((canScroll || useExternalGraphics) && offscreenImage != null)
			g.drawImage(offscreenImage, 0, 0, this);
		
	  // Draw highlight, if any.
		drawHighlight(g, pr);
	}

  /**
   * Draws the pies and their slice labels.
   */
   protected final void drawLayers(Graphics g, Rectangle dr, Rectangle ir) {
      // Labels are drawn after every pie wall and top so they are never painted over.
      drawPies(g, dr);
      drawLabels(g);
   }

	protected final void layoutBars(Rectangle dr, Rectangle ir) {
	}

  /**
   * Draws pies in layout.
   */
   private void drawPies(Graphics g, Rectangle ir) {
      int s, a, sn;
      
      sn = getSeriesCount();
      if (sn != 1) {
        // Lay out pie chart bounds if there is more than one data point series.
         a = getSampleCount();
         // Lays out sliceBounds first, because drawPie reads each pie's box from it.
         layoutGrid(ir, a);
         
         for (int i=0; i<a; i++) {
            double[] d = new double[sn];
            for (s=0; s<sn; s++)
               d[s] = getValue(s, i);
            // Each category pie gets one slice per series, so its values are gathered across
            // series.
            drawPie(g, sliceBounds[i], d, i);
         }
      }
      else {
         // Stores the plot rectangle itself, not a copy, as the single pie's bounds.
         sliceBounds[0] = ir;
         drawPie(g, ir, getSampleValues(0), 0);
      }
   }

  /**
   * Lays out the pies in a grid.
   */
   private void layoutGrid(Rectangle r, int sl) {
      int x, y, cc, cr, s, ps, cols, rows;
      int bestcc=sl, bestcr=1, maxs=0;
      Rectangle cr1;
      
      // Tries every columns-by-rows grid that can hold all pies and keeps the one whose square
      // cell side is largest. Example: 3 pies in 400x300 give 1x3 for 100, 2x2 for 150 and 3x1 for
      // 133, so the 2x2 grid wins. Ties keep the first grid found.
      for (cc=1; cc<=sl; cc++) {
         for (cr=1; cr<=sl; cr++) {
          // Only interesting if this can fit all the cells.
            if (cc*cr >= sl) {
               s = Math.min(r.width/cc, r.height/cr);
               if (s > maxs) {
                  maxs = s;
                  bestcc = cc;
                  bestcr = cr;
               }
            }
         }
      }

     // Now lay out the grid using the winning dimensions.     
      cols = bestcc;
      rows = bestcr;
      ps = 0;
      for (y=0; y<rows; y++) {
         for (x=0; x<cols; x++) {
            if (ps < sl) {
               cr1 = sliceBounds[ps];
               
               // Cells are filled row by row, and any cells left over in the last row stay empty.
               cr1.width = r.width/cols;
               cr1.height = r.height/rows;
               cr1.x = r.x + (cr1.width * x);
               cr1.y = r.y + (cr1.height * y);

              // Leave some space between pies.
               cr1.width -= 10;
               cr1.height -= 10;
               cr1.x += 5;
               cr1.y += 5;
               
               ps += 1;
            }
         }
      }    
   }
   
  /**
   * Draw a single pie. The pie is inscribed inside the specified bounding rectangle.
   */
   private void drawPie(Graphics g, Rectangle dr, double[] dp, int index) {
      int i, cx, cy, w, h;
      boolean showLabels = showLabel;

      // A pie whose box is empty or negative is skipped, so its center, diameter and angles keep
      // their previous values.
      if (dr == null || dr.width <= 0 || dr.height <= 0)
         return;
      
     // Compute square pie bounds.
      w = h = Math.min(dr.width, dr.height);

     // Compute position.
      cx = dr.x + (dr.width/2);
      cy = dr.y + (dr.height/2);

      // Sets the pie label font from a named font, falling back to the chart font; the metrics
      // taken here are also used for the label position at the end.
      Font ft = getLabelFont(StringTable.TABLE.get(6176));
      if (ft != null) g.setFont(ft);
      else g.setFont(getFont());
      FontMetrics fm = g.getFontMetrics();
      boolean perspective = is3DModeOn();
      
     // Compute pie height in case of 3D mode.
      if (perspective) {
         // mh is the height of the flattened top ellipse: the tilt takes depth/90 of the width off
         // it. Example: w=200 and depth 20 give 200-44=156.
         int mh = h - (int) Math.round(w * (depth/90d));
         // This local depth is the wall thickness in pixels and hides the field, so this.depth is
         // used wherever the tilt is meant. Example: round(200*0.4*20/90)=18.
         int depth = (int) Math.round(w * depthRatio * (this.depth/90d));
         int nh = mh + depth;
         int ccy = cy - (depth/2);
         int nw, nmh, ndepth, nnh; 

        // Figure out the pie's new points.
         double scale = (double) dr.width/w;
         // Scales the ellipse so it fills the full box width. Example: a 300x200 box with w=200
         // gives nw=300, nmh=234, ndepth=27 and cy = center - 13.
         nw = (int) Math.round(w * scale);
         nmh = (int) Math.round(mh * scale);
         ndepth = (int) Math.round(nw * depthRatio * (this.depth/90d));
         nnh = nmh + ndepth;
         cy = dr.y + (dr.height/2) - (ndepth/2);
         
        // Scale the pie down if it does not fit.
         if (cy - (nmh/2) < dr.y) {
            // When the stretched pie would rise above the box, its top height and wall are cut so
            // that together they fill the box height. Example: nmh=round(200*234/261)=179, depth
            // 21, nw=round(179*200/156)=229, cy = center - 10.
            nmh = (int) Math.round(dr.height * ((double) nmh/nnh));
            depth = dr.height - nmh;
            nw = (int) Math.round(nmh * ((double) w/mh));
            cy = dr.y + (dr.height/2) - (depth/2);
         }
         
         w = nw;
         h = nmh;
      }
      
     // Get space for label placement.
      if (showLabels) {
         ft = getLabelFont(StringTable.TABLE.get(6176));
         // The pie label's height is reserved below the pie so the name fits inside the box.
         Dimension ld = getTextSize(getSampleLabel(index), getFontMetrics(ft));
         if (perspective) {
            int depth = (int) Math.round(w * depthRatio * (this.depth/90d));
            int ds = fm.getDescent();
            // In perspective mode the label sits under the wall, so only the amount by which it
            // would pass the box bottom is taken off the height; the width stays the same.
            int rb = cy + (h/2) + (ld.height - ds) + 2 + depth;
            if (rb > dr.y + dr.height) {
               int over = rb - (dr.y + dr.height);
               h -= over;
               cy -= over/2;
            }
         }
         else {
            // In flat mode the pie is kept circular: the label height comes off the diameter, and
            // the center moves up by half of it.
            h -= ld.height;
            w = h;
            cy -= ld.height/2;
         }
      }

     // Store our slice center and bounds for mouse interaction lookups.
      centers[index].x = cx;
      centers[index].y = cy;
      diameters[index] = w;
      
     // Add the data in the values array to see the total that we are dividing pie into.
      double total = 0d;
      // Negative values are left out of the total and so take up no share of the pie.
      for (i=0; i<dp.length; i++)
         if (dp[i] > 0d) total += dp[i];
      // Slices start at the top of the circle and go clockwise as the angle decreases.
      double fromAngle = 90d;

     // Compute the start angle of each slice.
      int sn = getSeriesCount();
      for (i=0; i<dp.length; i++) {

        // Compute the angle being swept out by the current piece.
         double sweepAngle = (dp[i] / total) * 360;
         
         // With one series the slices are categories, stored in row 0; otherwise they are series,
         // stored in the column for this pie.
         if (sn == 1)
         	angles[0][i] = fromAngle;
         else
        	 angles[i][index] = fromAngle;
         // With an all-zero or all-negative pie the sweep is NaN. In that case the start angle
         // stays at 90 for every slice and those slices are skipped when drawn.
         if (!Double.isNaN(sweepAngle)) fromAngle -= sweepAngle;
      }
      
     // If we are in perspective mode, then draw the slices in order from bottom to top.
      if (perspective) {
  			// Walls are drawn in two passes. This pass starts at the end angle -270 and walks from
  			// the last slice backward, stopping once a slice's end angle is no longer below -90.
  			double minAngle = -270f, maxAngle;
         // minAngle takes the previous slice's start angle, which is this slice's end angle;
         // continue still runs this update.
         for (i=dp.length - 1; (minAngle < -90d) && (i >= 0); i--, minAngle = maxAngle) {
        	double baseAngle = minAngle;

        	// If we are looking at a multi-series data set, then the meaning of
        	// data arrays is different.
        	if (sn == 1)
        		maxAngle = angles[0][i];
        	else
        		maxAngle = angles[i][index];
            // Selection is looked up with the same index order as angles, and the selected state
            // chooses explode offset and shading.
            boolean fatty = sn == 1 ? isSelected(0, i) : isSelected(i, index);
            double offset = 0d;
      
           // Selected slices are moved out in explode mode 2.
            if (fatty && explodeMode == 2)
              offset = explodeRatio;
            else {
           	 if (sn == 1)
           	    offset = getOffset(0, i);
           	 else
           	    offset = getOffset(i, index);
            }

        	// Make sure we don't draw invalid values.
        	if (Double.isNaN(maxAngle) || Double.isNaN(maxAngle - minAngle)) continue;

        	// Draw the slice.
            drawSlice(g, getSampleColor(i), maxAngle, maxAngle - minAngle, w, h, cx, cy, fatty, offset, 1);
         }

        // Now go back and do any hidden slices that are visible from the back.
         for (i=0; i<dp.length; i++) {
       	  // Second wall pass, in forward order, for slices whose start angle is at or above -90. A
       	  // slice that spans -90 is reached by both passes.
       	  double angle = 0d, nextAngle = -270d;
       	  boolean fatty;
       	  if (sn == 1) {
       		 if (i < angles[0].length - 1) nextAngle = angles[0][i+1];
       		 angle = angles[0][i];
       	  }
       	  else {
       		 if (i < angles.length - 1) nextAngle = angles[i+1][index];
       		 angle = angles[i][index];
       	  }
                 
         // Check if this slice is visible from the back.
          if (angle < -90d)  continue;

          fatty = sn == 1 ? isSelected(0, i) : isSelected(i, index);
          double offset = 0d;
      
         // Selected slices are moved out in explode mode 2.
          if (fatty && explodeMode == 2)
            offset = explodeRatio;
          else {
         	 if (sn == 1)
         	    offset = getOffset(0, i);
         	 else
         	    offset = getOffset(i, index);
          }

         // Make sure we don't draw invalid values.
          if (Double.isNaN(angle) || Double.isNaN(angle - nextAngle)) continue;
                 
         // Draw the slice.
          drawSlice(g, getSampleColor(i), angle, (angle - nextAngle), w, h, cx, cy, fatty, offset, 1);
         }
      }
      
     // Now draw the top of each slice.
      for (i=0; i<dp.length; i++) {
        // The last slice ends at -270. Tops are drawn after all walls so they cover the upper wall
        // edges.
        double angle, nextAngle = -270d;

     	// Compute the starting position and arc for current pie slice.
     	if (sn == 1) {
           if (i < angles[0].length - 1) 
        	  nextAngle = angles[0][i+1];
           angle = angles[0][i];
     	}
     	else {
     	   if (i < angles.length - 1) 
     		  nextAngle = angles[i+1][index];
     	   angle = angles[i][index];
     	}

      // Draw the slice, if not empty. Selected or offset slices
      // are drawn moved out from the others.
     	if (angle != nextAngle) {
          // A selected slice in explode mode 2 is moved by explodeRatio; otherwise any stored
          // per-slice offset is used.
          boolean fatty = sn == 1 ? isSelected(0, i) : isSelected(i, index);
          double offset = 0d;
      
     	  // Selected slices are moved out in explode mode 2.
      	  if (fatty && explodeMode == 2)
             offset = explodeRatio;
     	  else if (sn == 1) 
             offset = getOffset(0, i);
     	  else
             offset = getOffset(i, index);

     	  // NaN angles come from pies with no positive total and are not drawn.
     	  if (!Double.isNaN(angle) && !Double.isNaN(angle - nextAngle))
     		 drawSlice(g, getSampleColor(i), angle, angle - nextAngle, w, h, cx, cy, fatty, offset, 2);
     	}
      }
      
     // Draw lines along the slice edges.
      if (showLeaders) {
   	  for (i=0; i<dp.length; i++) {
   		 double angle = 0d, nextAngle = -90d;
   		 boolean fatty = false;
   		 ChartSample sample = null;
   		 if (sn == 1) {
   			if (i < angles[0].length - 1) 
   				nextAngle = angles[0][i+1];
   			angle = angles[0][i];
  			sample = getSample(0, i);
   			fatty = isSelected(0, i);
   		 }
   		 else {
   			if (i < angles.length - 1) 
   				nextAngle = angles[i+1][index];
   			angle = angles[i][index];
   			sample = getSample(i, index);
   			fatty = isSelected(i, index);
   		 }
           double offset = 0d;
           
         // Slices that are moved out get no edge lines.
          if (fatty && explodeMode == 2)
             offset = explodeRatio;
          else if (sn == 1) 
             offset = getOffset(0, i);
          else
             offset = getOffset(i, index);
           
          // Edge lines are drawn only for slices that have a value and are not moved out by an
          // explicit offset or by explode mode 2.
          if (sample == null || sample.value == null || sample.value.isNaN()
           || offset != 0d) continue;

   		// Figure out the line end points.
   		 double startRad = -Math.round(angle) * (Math.PI/180d);
   		 int x1 = cx + (int) Math.round(Math.cos(startRad) * (double) (w * .5d));
   		 int y1 = cy + (int) Math.round(Math.sin(startRad) * (double) (h * .5d));
   		 double endRad = -Math.round(nextAngle) * (Math.PI/180d);
   		 int x2 = cx + (int) Math.round(Math.cos(endRad) * (double) (w * .5d));
   		 int y2 = cy + (int) Math.round(Math.sin(endRad) * (double) (h * .5d));
   		 
   		// Draw the lines.
   		 if (angle > -90d && angle < 90d) {
   			g.setColor(getSampleColor(i));
   			g.drawLine(cx, cy + 1, x1, y1 + 1);
   		 }
   		 else if (-angle > 90d && -angle < 270d) {
   			g.setColor(getSampleColor(i));
   			g.drawLine(cx, cy - 1, x1, y1 - 1);
   		 }
   		 
   		 // Each edge line is moved one pixel up or down depending on which half of the pie its
   		 // angle lies in.
   		 if (-nextAngle > 90d && -nextAngle < 270d) {
   			g.setColor(getSampleColor(i));
   			g.drawLine(cx, cy + 1, x2, y2 + 1);
   		 }
   		 else if (nextAngle > -90d && nextAngle < 90d) {
   			g.setColor(getSampleColor(i));
   			g.drawLine(cx, cy - 1, x2, y2 - 1);
   			// Draws a second line one pixel to the left when the end point is above the center.
   			if (y2 < cy)
   			  g.drawLine(cx, cy - 1, x2 - 1, y2 - 1);
   		 }
   	  }
      }
      
     // Draw the outlines between the slices.
      boolean prevFatty = false;
      for (i=0; i<dp.length; i++) {
     	// For the last slice the end defaults to 90, which points to the same spot as -270, the
     	// top.
     	double angle = 0d, nextAngle = 90d;
     	boolean fatty = false;
   		ChartSample sample = null;
     	if (sn == 1) {
            if (i < angles[0].length - 1) 
         	   nextAngle = angles[0][i+1];
            angle = angles[0][i];
            fatty = isSelected(0, i);
   			sample = getSample(0, i);
     	}
     	else {
            if (i < angles.length - 1) 
         	   nextAngle = angles[i+1][index];
            angle = angles[i][index];
            fatty = isSelected(i, index);
			sample = getSample(i, index);
     	}
     	
        double offset = 0d;
           
      // Slices that are moved out get no outline.
       if (fatty && explodeMode == 2)
          offset = explodeRatio;
       else if (sn == 1) 
    	  offset = getOffset(0, i);
       else
    	  offset = getOffset(i, index);
     	
     	// Slices that are moved out get no outline, and prevFatty is left unchanged for them.
     	if (offset == 0d) {
      	   if (sample != null && sample.value != null && !sample.value.isNaN()) {
         	  if (outlineColor != null) g.setColor(outlineColor);
         	  else g.setColor(getSampleColor(i).darker());

     	      double startRad = -Math.round(angle) * (Math.PI/180d);
              int x1 = cx + (int) Math.round(Math.cos(startRad) * (double) (w * .5d));
              int y1 = cy + (int) Math.round(Math.sin(startRad) * (double) (h * .5d));
     	      double endRad = -Math.round(nextAngle) * (Math.PI/180d);
         	  int x2 = cx + (int) Math.round(Math.cos(endRad) * (double) (w * .5d));
         	  int y2 = cy + (int) Math.round(Math.sin(endRad) * (double) (h * .5d));

              // Each slice draws its end edge; it draws its start edge only when the previous
              // outlined slice was selected.
              if (prevFatty)
                 g.drawLine(cx, cy, x1, y1);
         	  g.drawLine(cx, cy, x2, y2);
      	   }
     	   prevFatty = fatty;
     	}
      }

      
     // Draw the pie label last.
      if (showLabels) {
        // Create the text to be shown below the pie.
         String val = sn == 1 ? getSeriesLabel(index) : getSampleLabel(index);
      
       // Create the font.
         ft = getLabelFont(StringTable.TABLE.get(6176));

        // Draw the label centered below the pie.
         if (val != null && val.trim().length() > 0) {
           // Compute the string extents.
            Dimension d = getTextSize(val, getFontMetrics(ft));
            // The label is centered under the pie.
            int x = cx - d.width/2;
            // The baseline is placed 2 px below the ellipse, plus the wall thickness in
            // perspective mode, so it matches the space reserved earlier.
            int y = cy + (h/2) + fm.getHeight() - fm.getDescent() + 2;
            if (perspective) y += (int) Math.round(w * depthRatio * (this.depth/90d));
   
           // Now set the color in which to draw the label, and draw it.
            Color ic = getSampleLabelColor(index);
            if (ic != null)
               g.setColor(ic);
            else
               g.setColor(getForeground());
            drawText(g, val, x, y, d, 0, 0);
         }
      }
   }
   
  /**
   * Draws a pie slice. Mode 1 draws the walls of a perspective pie, mode 2 draws the top.
   */
   private void drawSlice(Graphics g, Color c, double sangle, double sw, int w, int h, int cx, int cy, boolean fatty, double offset, int mode) {
      // Moves the slice outward along its middle angle, in screen coordinates, by offset times
      // half the size. A slice that covers the whole pie is never moved.
      if (offset > 0d && sw < 360d) {
         double angle = -sangle + sw/2d;
         angle *= Math.PI/180d;
         cx += (int) Math.round(Math.cos(angle) * (w * (offset/2d)));
         cy += (int) Math.round(Math.sin(angle) * (h * (offset/2d)));
      }
      
     // Compute the start and end angles in radians.
	  double start = -Math.round(sangle) * (Math.PI/180d);
	  // sangle minus sw is the end angle; both are negated to screen radians and rounded to whole
	  // degrees, so end is greater than start.
	  double end = -Math.round(sangle - sw) * (Math.PI/180d);
   
     // Prepare for three-dimensional perspective.
      if (mode == 1) {
         // Wall thickness in pixels, computed as in drawPie so that walls, tops and labels line
         // up.
         int depth = (int) Math.round(w * depthRatio * (this.depth/90d));
         int ex, ey, sx, sy;
         int rw = (w/2)+1, rh = (h/2)+1, rcx = cx, rcy = cy;
         double arcLength;
         
       // Step along the arc about one pixel at a time.
         arcLength = ((Math.abs(start - end)/(2d * Math.PI)) * (Math.PI * Math.max(w, h)));
         // The step is about one pixel of rim: 2/max(w,h) radians, for example 0.01 for a 200 px
         // pie. For a zero sweep 0/0 gives NaN, and the test below then skips shading.
         double shadeBitLength = Math.abs(start - end)/arcLength;
       
        // First shade the wall area.
         if (shadeBitLength > 0d) {
            g.setColor(c.darker().darker());
            for (double angle=start; angle<end; angle+=shadeBitLength) {
               ex = rcx + (int) Math.round(Math.cos(angle) * rw);
               ey = rcy + (int) Math.round(Math.sin(angle) * rh);
        
               // Only points on the lower half of the rim get a vertical wall line, since upper
               // rim points lie behind the top.
               if (ey >= rcy) {
                  g.drawLine(ex, ey, ex, ey + depth - 1);
               }
            }
         }
        
        // Darken the slice sides.
         sx = rcx + (int) Math.round(Math.cos(start) * rw);
         sy = rcy + (int) Math.round(Math.sin(start) * rh);
         ex = rcx + (int) Math.round(Math.cos(end) * rw);
         ey = rcy + (int) Math.round(Math.sin(end) * rh);
        
        // Fill the walls and leave room for sharp edge.
         if (sx < rcx) {
            if (sy > rcy) {
               g.fillPolygon(new int[] {rcx, rcx, sx, sx}, new int[] {rcy + depth, rcy - 2, sy - 2, sy + depth}, 4);
            }
         
            // Fills the side face along the start edge when that edge points left, starting one
            // pixel higher and, for lower edges, a second time two pixels higher so no gap shows
            // under the top.
            g.fillPolygon(new int[] {rcx, rcx, sx, sx}, new int[] {rcy + depth, rcy - 1, sy - 1, sy + depth}, 4);
         }
         
         // The end-edge face is filled three times, moved one pixel each way, to widen it against
         // rounding gaps.
         if (ex > rcx) {
			g.fillPolygon(new int[] {rcx, rcx, ex + 1, ex + 1}, new int[] {rcy + depth, rcy - 1, ey - 1, ey + depth}, 4);
			g.fillPolygon(new int[] {rcx, rcx, ex, ex}, new int[] {rcy + depth, rcy - 1, ey - 1, ey + depth}, 4);
			g.fillPolygon(new int[] {rcx, rcx, ex - 1, ex - 1}, new int[] {rcy + depth, rcy - 1, ey - 1, ey + depth}, 4);
         }
         
        // Fill the bottom of the slice.
         g.fillArc(rcx - (w/2) - 1, rcy - (h/2) - 1 + depth, w + 2, h + 3, (int) Math.round(sangle), (int) Math.round(sangle - sw) - (int) Math.round(sangle));
      }
   
     // Now draw the top of the slice.
      if (mode == 2) {
         int rx = cx-(w/2);
         int ry = cy-(h/2);
         int arcAngle = (int) Math.round(sangle);
         int sweepAngle = (int) Math.round(sangle - sw) - (int) Math.round(sangle);
   
         // Flat pies get a fill and a darker rim. Perspective pies layer several arcs in the slice
         // color and in darker shades to give a visible edge. AWT arcs run counter-clockwise for
         // positive angles, so the negative sweep runs clockwise.
         if (!is3DModeOn()) {
            g.setColor(c);
            g.fillArc(rx - 1, ry - 1, w + 3, h + 3, arcAngle, sweepAngle);
            g.setColor(c.darker());
            g.drawArc(rx - 1, ry - 1, w + 2, h + 2, arcAngle, sweepAngle);
         }
         else {
            g.setColor(c);
            g.fillArc(rx - 1, ry - 1, w + 2, h + 2, arcAngle, sweepAngle);
            g.drawArc(rx, ry - 1, w, h + 2, arcAngle, sweepAngle);
      
            g.setColor(c.darker().darker());
            g.drawArc(rx - 1, ry - 1, w + 2, h + 3, arcAngle, sweepAngle);
            g.setColor(c);
            g.drawArc(rx - 1, ry, w + 2, h, arcAngle, sweepAngle);
            g.setColor(c.darker());
            g.drawArc(rx - 1, ry - 1, w + 2, h + 2, arcAngle, sweepAngle);
         }
      }
      
     // Draw facets for shading on slices.
      if (fatty)
         drawShading(g, c, (int) Math.round(-sangle), (int) Math.round(-sw), w, h, cx, cy, explodeMode);
   }
   
  /**
   * Draws the shading on selected slices.
   */
   private void drawShading(Graphics g, Color c, double sangle, double sw, int w, int h, int cx, int cy, int mode) {
      // Receives angles already negated by drawSlice, so sangle - sw/2 is the middle angle in
      // screen coordinates. Mode 1 draws a small dot; mode 0 draws a darker inner wedge; other
      // modes draw nothing.
      if (mode == 1) {
         double angle = sangle - (sw/2);
         angle *= Math.PI/180d;
   
      // Place the dot at 40% of the size out from the center along the middle of the slice.
         int mx, my, sw1, sh1, sx, sy;
        // The dot sits at 0.4 of the diameter, which is 80 percent of the radius, along the middle
        // of the slice.
        mx = cx + (int) Math.round(Math.cos(angle) * (w * .4d));
         my = cy + (int) Math.round(Math.sin(angle) * (h * .4d));
         // The dot is 1/16 of the pie size but never smaller than 3 px.
         sw1 = Math.max(w/16, 3);
         sh1 = Math.max(h/16, 3);
         sx = sw1/2;
         sy = sh1/2;
        
       // Fill the dot in a darker color and shade its edges.
         g.setColor(c.darker());
         g.fillOval(mx - sx, my - sy, sw1, sh1);
         g.setColor(c.darker());
         g.drawArc(mx - sx, my - sy, sw1, sh1, 45, 180);
         g.setColor(c.darker().darker());
         g.drawArc(mx - sx + 1, my - sy + 1, sw1 - 2, sh1 - 2, 45, 180);
   
         g.setColor(c);
        g.drawArc(mx - sx + 1, my - sy + 1, sw1 - 2, sh1 - 2, 45, -180);
         g.setColor(c.brighter());
         g.drawArc(mx - sx, my - sy, sw1, sh1, 45, -180);
      }
      else if (mode == 0) {
         double angle = sangle - (sw/2);
         angle *= Math.PI/180d;
   
         // A wedge 70 percent of the pie size, moved 10 percent toward the slice middle, is filled
         // darker over the same arc.
         int ew = (int) Math.round(w * .7d), eh = (int) Math.round(h * .7d);
         int shadowCx = cx + (int) Math.round(Math.cos(angle) * (w * .1d));
         int shadowCy = cy + (int) Math.round(Math.sin(angle) * (h * .1d));
        
        // Compute the bounding rectangle of the shading ellipse.
         int sx, sy;
         sx = shadowCx - (int) Math.round(ew/2d);
         sy = shadowCy - (int) Math.round(eh/2d);
        
         g.setColor(c.darker());
         g.fillArc(sx, sy, ew + 1, eh + 1, (int) -Math.round(sangle), (int) Math.round(sw));
      }
   }
   
  /**
   * Draws a callout for the specified category in the specified series.
   */
   private void drawCallout(Graphics g, String val, int ser, int cat, Font ft, FontMetrics fm) {
      double angle=0d;
      int sn = getSeriesCount();
      // Uses the stored pie center, so a callout can only be placed after the pie has been drawn.
      Point c = centers[sn > 1 ? cat : 0];
      if (c == null) return;

     // Find the angle at the middle of the slice.
      if (sn == 1) {
         // The middle angle is the average of this slice's start angle and the next one's, with
         // -270 as the end of the last slice, negated for screen coordinates.
         if (cat < angles[0].length - 1)
            angle = -((angles[0][cat] + angles[0][cat+1])/2f);
         else
            angle = -((angles[0][cat] - 270f)/2f);
      }
      else {
         if (ser < angles.length - 1)
            angle = -((angles[ser][cat] + angles[ser+1][cat])/2f);
         else
            angle = -((angles[ser][cat] - 270f)/2f);
      }

     // Lets first get the screen position for the pixel.
      double scale = 1d;
      // The callout sits at 0.3 of the diameter from the center; its y offset is flattened in
      // perspective by the same ratio the top ellipse uses.
      int orad = diameters[sn == 1 ? 0: cat];

     // Adjust for the distorted circular perspective in 3D pie charts.
      if (is3DModeOn()) {
         int fh = (int) Math.round(orad * (depth/90d));
         scale = (double) (orad - fh)/orad;
      }
      angle *= Math.PI/180d;
      int x = c.x + (int) Math.round(Math.cos(angle) * (double) orad * .3d);
      int y = c.y + (int) Math.round(Math.sin(angle) * (double) (orad) * .3d * scale);
    
     // Center the label on the computed position.
      Dimension sd = getTextSize(val, fm);
      int lx, ly;
      lx = x - (sd.width/2);
      ly = y - (sd.height/2 - fm.getAscent());

     // Make sure we don't go off screen.
      Dimension r = getSize();
      // Clamps the label to 3 px from the left and right edges, and keeps its baseline inside the
      // component vertically.
      lx = Math.min(Math.max(lx, 3), r.width - sd.width - 3);
      ly = Math.min(Math.max(ly, fm.getAscent()), r.height - sd.height + fm.getAscent() - 1);
      
     // Draw the callout box with a border in a darker slice color, then the label.
      int th = fm.getHeight(), bm = fm.getDescent();
      g.setColor(new Color(0xFF, 0xFF, 0xE7));
      // A filled box with a darker slice-color border is drawn behind the text, sized from the
      // label extents and font metrics.
      g.fillRect(lx - 2, ly - th + bm*2 - 3, sd.width + 5, sd.height + 2);
      g.setColor(getSampleColor(sn == 1 ? cat : ser).darker());
      g.drawRect(lx - 3, ly - th + bm*2 - 4, sd.width + 5, sd.height + 3);
      g.setColor(Color.black);
      drawText(g, val, lx, ly, sd, 0, 0);
   }
   
   private void drawLabels(Graphics g) {
      int i, s, sn, ncat;
      Font ft;
      FontMetrics fm;
      ChartSample sample;
      boolean drawSeries, drawCat, drawVal, drawPercent;
      String val;

     // Check if there is anything to draw.
      if (g == null) return;
      sn = getSeriesCount();
      // Each field draws on the slices only when its switch is on and its mode is not 3; mode 3
      // leaves it to the highlight callout. Nothing is set up when no field qualifies.
      if ((showPercent && percentLabelStyle != 3)
       | (hasValueLabels() && valueLabelStyle != 3)
       | (showCategoryName && categoryLabelStyle != 3)
       | (showSeries && sn > 1 && showSeriesName != 3)) {
      }
      else
         return;

     // Set up the graphing context.
      ft = getLabelFont(StringTable.TABLE.get(6140));
      g.setFont(ft);
      fm = g.getFontMetrics();
      ncat = getSampleCount();

     // Determine what fields we need to display.
      drawPercent = showPercent && percentLabelStyle != 3;
      drawVal = hasValueLabels() && valueLabelStyle != 3;
      drawSeries = showSeries && sn > 1 && showSeriesName != 3;
      drawCat = showCategoryName && categoryLabelStyle != 3;
      
     // Loop through the samples in all series and draw the data point labels for each.
      for (s=0; s<sn; s++) {
         // Each sample without a value is skipped. With one series the outer loop runs once and
         // reads series 0.
         for (i=0; i<ncat; i++) {
            val = null;
            
           // See if there is a sample at this position.
            if (sn == 1)
            	sample = getSample(0, i);
            else
            	sample = getSample(s, i);

            if (sample == null || sample.value == null || sample.value.isNaN())
               continue;
   
           // Draw the labels.
            val = getLabelText(s, i, drawSeries, drawCat, drawVal, drawPercent);

        	drawValueLabel(g, val, s, i, ft, fm);
         }
      }
   }

  /**
   * Draws the label for the specified category in the specified series on its slice.
   */
   private void drawValueLabel(Graphics g, String val, int ser, int cat, Font ft, FontMetrics fm) {
      int lx, ly;
      // nextAngle defaults to -270, the end of the last slice.
      double angle=0d, nextAngle=-270d;
      int sn = getSeriesCount();
      Point c = centers[sn > 1 ? cat : 0];
      if (c == null) return;

     // Find the angle at the middle of the slice.
      if (sn == 1) {
         if (cat < angles[0].length - 1) 
            nextAngle = angles[0][cat+1];
         angle = angles[0][cat];
      }
      else {
         if (ser < angles.length - 1)
            nextAngle = angles[ser+1][cat];
         angle = angles[ser][cat];
      }

      // The middle of the slice, negated to screen orientation.
      angle = -((angle + nextAngle)/2f);
      
     // Lets first get the screen position for the pixel.
      double scale = 1d, scaleFactor = 0d;
      // A moved-out slice's label is pushed out by the same explodeRatio*diameter/2 that drawSlice
      // uses, unless the slice covers the whole pie.
      int orad = diameters[sn == 1 ? 0: cat];

     // If this is an exploded slice, compute how far it is moved out.
      if (isSelected(ser, cat)
       && angles[ser][cat] - nextAngle < 360d
       && explodeMode == 2)
         scaleFactor = (double) orad * (explodeRatio/2d);

     // Adjust for the distorted circular perspective in 3D pie charts.
      if (is3DModeOn()) {
         // Flattening ratio for perspective. Example: 200 and depth 20 give (200-44)/200 = 0.78 on
         // the y offset.
         int fh = (int) Math.round(orad * (depth/90d));
         scale = (double) (orad - fh)/orad;
      }
      angle *= Math.PI/180d;
      // The label sits at 0.35 of the diameter, which is 70 percent of the radius, plus the
      // explode shift.
      int x = c.x + (int) Math.round(Math.cos(angle) * (double) orad * .35d + Math.cos(angle) * scaleFactor);
      int y = c.y + (int) Math.round((Math.sin(angle) * (double) (orad) * .35d + Math.sin(angle) * scaleFactor) * scale);
    
     // Center the label on the computed position.
      Dimension sd = getTextSize(val, fm);
      lx = x - (sd.width/2);
      ly = y - (sd.height/2 - fm.getAscent());

      // The slice label color is looked up by category index, with one series as with several; the
      // default color is used next.
    // Use the label color set for the slice, else black or white depending on the slice color.
      Color c2 = getSliceColor(cat);
      if (c2 == null) c2 = getSliceColor(-1);
      if (c2 == null) {
         c2 = getSampleColor(sn == 1 ? cat : ser);
         // With no label color set, the text is black on slices whose average channel is above 110
         // and white otherwise. Example: (200, 200, 0) averages 133, so the text is black.
         int tot = (c2.getRed() + c2.getGreen() + c2.getBlue())/3;
         if (tot > 110) c2 = Color.black;
         else c2 = Color.white;
      }

      g.setColor(c2);
      drawText(g, val, lx, ly, sd, 0, 0);
   }

	/**
	 * Builds one label from up to four pieces in a fixed order: series name, category name, value,
	 * percentage. Out-of-range indices give an empty string.
	 */
	protected String getLabelText(int ser, int cat,
			boolean drawSer, boolean drawCat, boolean drawVal, boolean drawPer) {
		int sn = getSeriesCount();
		int ncat = getSampleCount();
		if (ser < 0 || ser >= sn || cat < 0 || cat >= ncat)
			return "";
		
		// A prefix and suffix are read per series first, then from a shared property; they wrap
		// only the formatted value.
		String	leader = getProperty(StringTable.TABLE.get(6066) + ser);
		if (leader == null) leader = getProperty(StringTable.TABLE.get(6084));
		String tail = getProperty(StringTable.TABLE.get(6101) + ser);
		if (tail == null) tail = getProperty(StringTable.TABLE.get(6120));
		String sn1 = null, val = null, catn1 = null, pintStr = null;

		if (drawSer) sn1 = getSeriesLabel(ser);
		if (drawCat) catn1 = getSampleLabel(cat);
		if (drawVal) val = formatNumber(getValue(ser, cat),
				getValuePrecision(ser));
		if (leader != null && val != null)
			val = leader + val;
		if (tail != null && val != null)
			val = val + tail;
		// The percentage is formatted with getPercentDecimals in the argument slot that takes the value
		// decimals in the value call.
		if (drawPer) pintStr = formatNumber(getPercentage(ser, cat), getPercentDecimals()) + StringTable.TABLE.get(6138);

		StringBuffer sbuf = new StringBuffer();
		// A separator follows a piece only when that piece does not end with a given marker string
		// and the next non-null piece does not start with it.
		if (sn1 != null) {
			sbuf.append(sn1);
			if (!sn1.endsWith(StringTable.TABLE.get(1))
					&& ((catn1 != null
							&& !catn1.startsWith(StringTable.TABLE.get(1)))
							|| (val != null && !val.startsWith(StringTable.TABLE.get(1)))
							|| (pintStr != null && !pintStr.startsWith(StringTable.TABLE.get(1)))))
				sbuf.append(StringTable.TABLE.get(6062));
		}
		if (catn1 != null) {
			sbuf.append(catn1);
			if (!catn1.endsWith(StringTable.TABLE.get(1))
					&& ((val != null && !val.startsWith(StringTable.TABLE.get(1)))
							|| (pintStr != null && !pintStr.startsWith(StringTable.TABLE.get(1)))))
				sbuf.append(StringTable.TABLE.get(6062));
		}
		if (val != null) {
			sbuf.append(val);
			if (!val.endsWith(StringTable.TABLE.get(1))
					&& (pintStr != null && !pintStr.startsWith(StringTable.TABLE.get(1))))
				sbuf.append(StringTable.TABLE.get(6062));
		}
		if (pintStr != null)
			sbuf.append(pintStr);
		
		// Gives an empty string when all flags are off.
		return sbuf.toString();
	}
   
  /**
   * This method draws the highlighted items in the chart.
   */
   final boolean drawHighlight(Graphics g, Rectangle pr) {
      // The base class's highlight takes priority; pie callouts are drawn only when it draws
      // nothing.
      if (super.drawHighlight(g, pr))
         return true;
      // Callouts are drawn only for fields in mode 3, the opposite of the on-slice labels in
      // drawLabels.
      if (!((showCategoryName && categoryLabelStyle == 3)
       || (showSeries && showSeriesName == 3)
       || (hasValueLabels() && valueLabelStyle == 3)
       || (showPercent && percentLabelStyle == 3)))
         return false;

	  int sn = getSeriesCount(), ncat = getSampleCount();
      // A selectedIndex of -1 passes this check and means a whole series is highlighted.
      if (g == null || selectedSeries < 0 || selectedSeries >= sn || selectedIndex < -1 || selectedIndex >= ncat)
      	return false;

      Font ft = getLabelFont(StringTable.TABLE.get(6044));
      g.setFont(ft);
      FontMetrics fm = g.getFontMetrics();

     // Determine what fields we need to display.
      boolean drawVal = hasValueLabels() && valueLabelStyle == 3;
      boolean drawPer = showPercent && percentLabelStyle == 3;
      boolean drawCat = showCategoryName && categoryLabelStyle == 3;
      boolean drawSeries = showSeries && sn > 1 && showSeriesName == 3;
      String label = null;
      
     // Draw a callout for the highlighted sample, or for all samples of the highlighted series.
      if (selectedIndex >= 0) {
         // Passes the flags in the same positional order as drawLabels does, so each field maps to
         // the same part of the text.
         label = getLabelText(selectedSeries, selectedIndex, drawSeries, drawCat, drawVal, drawPer);
         drawCallout(g, label, selectedSeries, selectedIndex, ft, fm);
      }
      else if (isSeriesHighlightOn()) {
         // With a series highlight, each category in that series gets its own callout.
         for (int i=0; i<ncat; i++) {
            label = getLabelText(selectedSeries, i, drawSeries, drawCat, drawVal, drawPer);
            drawCallout(g, label, selectedSeries, i, ft, fm);
         }
      }
      
      return true;
   }
}
