/*
 * Extends LineChart with a probe-specific layer: timestamps for each sample, a unit mode
 * that turns sample values into per-second rates, tracking of which sample a window point is over,
 * and a paint override that shows notices in place of or over the chart. setUnitMode,
 * setIntervalMinutes and setUnitLabel should run before setTimestamps and before label text is
 * built, because both read unitMode and intervalMinutes to compute rates. One SimpleDateFormat is
 * shared and has its pattern reapplied before each use. findSampleAt(Point) and
 * getLabelText(int, int, boolean, int) both address samples by index into timestamps.
 */
package com.bridalix.probe.client;

import com.bridalix.chart.ChartSample;
import com.bridalix.chart.LineChart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Date;

import strings.StringTable;

public class ProbeChart extends LineChart {

    /**
     * False by default, in which case drawChart(Graphics) clears the area and draws only a notice instead
     * of the chart.
     */
    private boolean showChart;
    private long[] timestamps;
    /**
     * Multiplied by 60 to give the interval length in seconds that rates divide by.
     */
    private int intervalMinutes;
    private int displayPeriod;
    private String unitLabel;
    /**
     * Only 100 or 1 once setUnitMode has run; the default 0 matches neither rate branch, so no
     * rate is computed or appended.
     */
    private int unitMode;
    /**
     * Shared by setTimestamps and the text method, which apply different patterns, so each
     * reapplies its own pattern before formatting.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat(StringTable.get(7334));
    /**
     * -1 means no sample is currently passed to setHighlight as highlighted.
     */
    private int lastHighlight = -1;

    // ----- Accessors/Mutators ---------------------------------------------

    public final void setUnitLabel(String unitLabel) { this.unitLabel = unitLabel; }

    public final void setUnitMode(int mode) {
        // Only modes 100 and 1 are accepted; any other value throws with the rejected mode
        // appended to the message.
        if(mode == 100) {
            unitMode = mode;
            setLabel(StringTable.get(5144), StringTable.get(9252));
        } else if(mode == 1) {
            unitMode = mode;
            setLabel(StringTable.get(5144), StringTable.get(9258));
        } else {
            throw new IllegalArgumentException(StringTable.get(9265) + mode);
        }
    }

    public final void setShowChart(boolean showChart) { this.showChart = showChart; }
    public final void setIntervalMinutes(int mins) { intervalMinutes = mins; }
    public final void setDisplayPeriod(int displayPeriod) { this.displayPeriod = displayPeriod; }

    public final void setTimestamps(long[] timestamps) {
        this.timestamps = timestamps;
        
        // Update the status fields.
        if(timestamps != null && !java.lang.Double.isNaN(getValue(0, getSampleCount() - 1))) {
            // Start is the first nonzero entry, so leading zeros are skipped, e.g. [0, 0, t2, t3]
            // gives start t2 and end t3; an all-zero array leaves start at 0.
            long startStamp = 0; // the starting timestamp for the chart
            long endStamp = timestamps[timestamps.length - 1]; // the end timestamp
            for(int i = 0; i < timestamps.length; ++i) {
                if(timestamps[i] != 0) {
                    startStamp = timestamps[i];
                    break;
                }
            }
            if(startStamp >= 0 && endStamp >= 0) {
                timeFormat.applyLocalizedPattern(StringTable.get(9235));
                setLabel(StringTable.get(5164), timeFormat.format(new Date(startStamp)) + StringTable.get(7293) + timeFormat.format(new Date(endStamp)));
            }

            // Set status value 1 to a per-second rate for the sample interval.
            if(unitMode == 100) {
                // e.g. getUpperRange(0) of 1,500,000 over a 5-minute interval gives 1,500,000 * 8 / 300 / 1000
                // = 40.
                int sampleInterval = intervalMinutes * 60;
                setUpperRange(1, getUpperRange(0) * 8.0 / sampleInterval / 1000.0);    
            } else if(unitMode == 1){
                int sampleInterval = intervalMinutes * 60;
                setUpperRange(1, getUpperRange(0) / sampleInterval);    
            }

            // Set the decimal precision of status value 1.
            if(getUpperRange(1) < 0.1) {
                setAxisDecimals(1, 3);
            } else if(getUpperRange(1) < 1.0) {
                setAxisDecimals(1, 2);
            } else if(getUpperRange(1) < 10.0) {
                setAxisDecimals(1, 1);
            } else {
                setAxisDecimals(1, 0);
            }
        }
    }

    // ----- Formatting -----------------------------------------------------

    protected final String getLabelText(int series, int sample, boolean showPos, int digits) {
        // A null timestamps array or an out-of-range sample yields an empty string.
        if(timestamps == null || sample < 0 || sample >= timestamps.length) {
            return "";
        }
        String value = ""; // initialize value.
        timeFormat.applyLocalizedPattern(StringTable.get(7282));
        // Shows the range from the previous sample's time to this one; sample 0 has no predecessor
        // and shows only its own time. A zero timestamp is a missing one and is not shown.
        if(sample > 0 && timestamps[sample - 1] != 0 && timestamps[sample] != 0) {
            value += timeFormat.format(new Date(timestamps[sample - 1])) + StringTable.get(7293) +
                timeFormat.format(new Date(timestamps[sample])) + StringTable.get(1);
        } else if(timestamps[sample] != 0) {
            value += timeFormat.format(new Date(timestamps[sample])) + StringTable.get(1);
        }
        double sampleValue = getValue(series, sample);
        if(unitLabel != null) {
            value += formatNumber(sampleValue, 0) + StringTable.get(3) + unitLabel;
        } else {
            value += formatNumber(sampleValue, 0);
        }

        // Append the value scaled by 1024, 1024^2 or 1024^3.
        final int K = 1024;
        final int MEGA = K * K;
        final int GIGA = MEGA * K;
        // Scaled values are appended only when the value exceeds 1024, is not NaN, a unit label is
        // set and unitMode is 100; e.g. 3,145,728 lies between MEGA and GIGA and shows as
        // 3,145,728 / 1,048,576 = 3.0 with the StringTable.get(7305) suffix.
        if(sampleValue > K && !java.lang.Double.isNaN(sampleValue) && unitLabel != null && unitMode == 100) {
            if(sampleValue < MEGA) {
                value += StringTable.get(7297) + formatNumber(sampleValue / K, 1) + StringTable.get(7300);
            } else if(sampleValue < GIGA) {
                value += StringTable.get(7297) + formatNumber(sampleValue / MEGA, 1) + StringTable.get(7305);
            } else {
                value += StringTable.get(7297) + formatNumber(sampleValue / GIGA, 1) + StringTable.get(7310);
            }
        }

        // Append the per-second rate for this sample interval.
        if(unitMode == 100) {
            // Same rate as in setTimestamps, e.g. 3,145,728 over 5 minutes gives 3,145,728 * 8 /
            // 300 / 1000 ≈ 83.886, which is 10 or more and so is shown with 0 decimals.
            sampleValue = sampleValue * 8.0 / (intervalMinutes * 60) / 1000.0;
            if(sampleValue < 0.1) {
                value += StringTable.get(1) + formatNumber(sampleValue, 3) + StringTable.get(7315);
            } else if(sampleValue < 1.0) {
                value += StringTable.get(1) + formatNumber(sampleValue, 2) + StringTable.get(7315);
            } else if(sampleValue < 10.0) {
                value += StringTable.get(1) + formatNumber(sampleValue, 1) + StringTable.get(7315);
            } else {
                value += StringTable.get(1) + formatNumber(sampleValue, 0) + StringTable.get(7315);
            }
        } else if(unitMode == 1) {
            // Mode 1 divides by the interval in seconds only, with the same 3/2/1/0 decimal bands
            // and a different suffix.
            sampleValue = sampleValue / (intervalMinutes * 60);
            if(sampleValue < 0.1) {
                value += StringTable.get(1) + formatNumber(sampleValue, 3) + StringTable.get(7323);
            } else if(sampleValue < 1.0) {
                value += StringTable.get(1) + formatNumber(sampleValue, 2) + StringTable.get(7323);
            } else if(sampleValue < 10.0) {
                value += StringTable.get(1) + formatNumber(sampleValue, 1) + StringTable.get(7323);
            } else {
                value += StringTable.get(1) + formatNumber(sampleValue, 0) + StringTable.get(7323);
            }
        }
        return value;
    }

    // ----- Painting -------------------------------------------------------

    public final ChartSample findSampleAt(Point windowPoint) {
        if(windowPoint == null) { return null; }

        // Get the plot area of this chart.
        Rectangle bounds = getPlotBounds();

        // Compute the chart area allocated to each sample.
        int chartWidth = bounds.width;
        int sampleCount = getSampleCount();
        // Samples sit at both edges of the plot, so n samples share n-1 gaps, e.g. width 400 and 5
        // samples give 100 pixels per sample.
        double allocWidth = (double)chartWidth / (sampleCount - 1);

        // Find the sample the point is over.
        int sampleIndex = -1; // the index of the sample found
        final int SLOP = getHitTolerance();
        int maxY = (bounds.y + bounds.height) + SLOP / 2;
        // Each sample owns a column centred on its position, e.g. with allocWidth 100 and SLOP 0
        // sample 0 covers (x-50, x+50] and a point at x+120 falls in sample 1's column (x+50,
        // x+150].
        double x = bounds.x - allocWidth / 2.0 - SLOP / 2; // the x coordinate of the current sample being examined
        for(int i = 0; i < sampleCount; ++i) {

            // Does the point fall within the x range of this sample?
            if(windowPoint.x > x && windowPoint.x <= (x + allocWidth) &&
                windowPoint.y > bounds.y && windowPoint.y < maxY) {
                sampleIndex = i;
                break;
            }

            // Progress to the next sample.
            x += allocWidth;
        }

        // Update the selection when the sample under the point changes.
        if(sampleIndex >= 0 && sampleIndex != lastHighlight) {
            // Mouse is over a different sample, highlight the new one.
            setHighlight(0, sampleIndex);
            // Remembering the index means setHighlight is called only when the sample under the point
            // changes, not for every point inside the same column.
            lastHighlight = sampleIndex;
        } else if(sampleIndex == -1 && lastHighlight != -1) {
            // Mouse is over no sample, clear the last highlight
            setHighlight(-1, -1);
            lastHighlight = -1;
        }
        
        // Always returns null; the method's effect is only the highlight change through setHighlight.
        return null;
    }

    public final void drawChart(Graphics g) {

        // Handle an invalid set of graphics.
        if(g == null) { return; }
        
        // With showChart false the chart is not drawn at all, only the notice below.
        if(showChart) {
            
            // Paint the chart in the normal manner.
            super.drawChart(g);

            // Draw a notice centered in the plot area if the last sample has no value.
            if(java.lang.Double.isNaN(getValue(0, getSampleCount() - 1))) {
                // The notice is placed by fixed offsets from the plot centre, not by measuring its
                // width as the other branch does.
                Rectangle bounds = getPlotBounds();
                g.setColor(Color.darkGray);
                g.setFont(new Font(StringTable.get(3151), Font.BOLD, 11));
                final String notice = StringTable.get(7195) + displayPeriod + StringTable.get(7221);
                g.drawString(notice, bounds.x + bounds.width / 2 - 83, bounds.y + bounds.height / 2 - 2);
            }
        } else {
            // Clear the drawing area of this chart.
            g.setFont(new Font(StringTable.get(3151), Font.BOLD, 11));
            g.setColor(Color.darkGray);
            FontMetrics fm = g.getFontMetrics();
            final String notice = StringTable.get(7227);
            Dimension dim = getSize();
            // The whole component is cleared first, since nothing else is painted here before the
            // notice is drawn centred using its measured width.
            g.clearRect(0, 0, dim.width, dim.height);
            g.drawString(notice, dim.width / 2 - fm.stringWidth(notice) / 2, dim.height / 2 - 5);
        }
    }
}
