/*
 * Builds the label text for a chart piece and picks the highlight mode when a piece is selected.
 * The label joins the category name, the formatted value and the unit, adds a 1024-scaled value
 * for one particular unit, and then adds one or two percentages. Those percentages are computed
 * from totals that callers set beforehand through the setters.
 */
package com.bridalix.probe.client;

import strings.StringTable;

/**
 * <code>PercentLabel</code> is a chart whose labels show the name, the value
 * and the percentage of the value related to the total
 * [see <code>setTotal()</code>]. The highlight mode depends on whether the
 * selected value's share is below 4.
 */
public class PercentLabel extends com.bridalix.chart.PieChart {

  /**
   * Divisor of the first percentage. It starts at 0 and changes only through setTotal.
   */
  private double total = 0;
  private double otherTotal = 0;
  /**
   * Appended, when set, after the value and after each percentage. It also picks the 1024
   * scaling branch, which a null unit skips.
   */
  private String unit = null;
  private boolean secondPercent = false;

  /**
   * Creates new <code>PercentLabel</code>.
   */
  public PercentLabel() {
    super();
  }
  
  /**
   * Sets the total to use when calculating percentages.
   *
   */ 
  public final void setTotal(double d) { total = d; }
  
  /**
   * Sets the second total used when both percentages are shown.
   *
   */ 
  public final void setOtherTotal(double d) { otherTotal = d; }
  
  /**
   * Sets the unit appended to the values in the label.
   *
   */
  public final void setUnit(String s) { unit = s; }
  
  /**
   * If set to <code>true</code> each label will show both
   * the percentage of the total [see <code>setTotal()</code>]
   * and the percentage of the other total
   * [see <code>setOtherTotal()</code>].
   *
   */
  public final void setSecondPercent(boolean b) { secondPercent = b; }

  /**
   * Handles updating the selected piece. Sets mode 1, or mode 2 when
   * the selected piece's share is less than 4.
   *
   */
  public final void setHighlight(int rowIdx, int colIdx, boolean raiseable, boolean lowerable) {
    super.setHighlight(rowIdx, colIdx, raiseable, lowerable);
    // setExplodeMode(1) runs before the test on every call, so a selection outside the index
    // ranges, or one whose getPercentage is at least 4, leaves mode 1. getPercentage is only read
    // once colIdx lies in [0, getSampleCount()) and rowIdx in [0, getSeriesCount()).
    setExplodeMode(1);
    if (colIdx >= 0 && colIdx < getSampleCount() && rowIdx >= 0 && rowIdx < getSeriesCount()) {
      double percent = getPercentage(rowIdx, colIdx);
      if (percent < 4.0) 
        setExplodeMode(2);
    }
  }
 
  /**
   * Returns the label for the selected value. The text includes the category
   * name, the value and the percentage of the value of the total [see
   * <code>setTotal()</code>], and the percentage of the other total [see
   * <code>setOtherTotal()</code>] if the option of showing both was activated.
   *
   */
  protected final String getLabelText(int rowIdx, int colIdx, 
                           boolean cat, boolean ser, 
                           boolean value, boolean prcnt) {
    String text = "";
    // Only the column is range-checked here; a column out of range yields the empty string.
    if (colIdx >= 0 && colIdx < getSampleCount()) {
      String cat0 = "";
      cat0 += getSampleLabel(colIdx);
      cat0 += StringTable.get(1);
      double v0 = getValue(rowIdx, colIdx);
      cat0 += formatNumber(v0, getValuePrecision(rowIdx));
      cat0 += StringTable.get(3);
      if (unit != null) cat0 += unit;
      // For one particular unit, also show the value divided by
      // the largest power of 1024 below it.
      int K = 1024;
      int M = K * K;
      int G = M * K;
        
      // Example: v0 = 3,000,000 is above 1024 and not below 1,048,576, but it is below
      // 1,073,741,824, so the middle branch adds v0 / M, about 2.86. Values of 1024 or less, and
      // NaN, get no scaled part.
      if (v0 > K && !Double.isNaN(v0) && 
          unit != null && unit.equals(StringTable.get(9189))) {
        if (v0 < M) {
          cat0 += StringTable.get(7297);
          cat0 += formatNumber(v0 / K, 1);
          cat0 += StringTable.get(7300);
        } else if (v0 < G) {
          cat0 += StringTable.get(7297);
          cat0 += formatNumber(v0 / M, 1);
          cat0 += StringTable.get(7305);
        } else {
          cat0 += StringTable.get(7297);
          cat0 += formatNumber(v0 / G, 1);
          cat0 += StringTable.get(7310);
        }
      }
      // Scaling by 10000, rounding and then dividing by 100 keeps two decimals: v0 = 37 and total
      // = 300 give 1233.33, rounded to 1233 and shown as 12.33.
      double pct = Math.round(v0 / total * 10000);
      cat0 += StringTable.get(1);
      cat0 += pct / 100;
      cat0 += StringTable.get(9195);
      if (unit != null) cat0 += unit;
      
      if (secondPercent) {
        double pct2nd = Math.round(v0 / otherTotal * 10000);
        cat0 += StringTable.get(1);
        cat0 += pct2nd / 100;
        cat0 += StringTable.get(9207);
        if (unit != null) cat0 += unit;
        cat0 += StringTable.get(9213);
      }
      
      text = cat0;
    }
    
    return text;
  }

}
