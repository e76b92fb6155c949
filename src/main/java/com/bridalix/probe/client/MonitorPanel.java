/*
 * Builds and refreshes a composite view of one ChartProbe: a barChart, a container holding two
 * stacked pies with a PercentLabel, and a ProbeChart line chart, all reporting clicks to one
 * shared ChartMouseHandler. setSource is the refresh path. It turns updates off, copies the
 * probe's current range, totals, labels and selected point into every chart while holding the
 * probe's lock, widens the barChart paddings, then turns updates back on and repaints once.
 * loadSeries feeds a single series into the line chart, and roundUpToPowerOfTen supplies the
 * rounded maxima for both axes. All three panels start hidden and disabled, and static accessors
 * expose the probe, the barChart and the unit name to ChartMouseHandler.
 */
package com.bridalix.probe.client;

import com.bridalix.chart.ChartSample;
import app.table.TabPanel;
import strings.StringTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Panel showing the bar chart, the pie charts with the percent label,
 * and the line chart of a probe.
 */
public class MonitorPanel extends TabPanel implements ItemListener {

    private com.bridalix.chart.BarChart barChart;

    private PercentLabel percentLabel;
    
    private com.bridalix.chart.PieChart mainPie;

    private com.bridalix.chart.PieChart subPie;

    private ProbeChart probeChart;
    
    private ChartProbe probe;

    /**
     * The selected index for which the barChart limit was last set; it starts at 0 and is compared
     * in setSource to detect a change of selected series.
     */
    private int lastIndex;

    /**
     * Set once in the constructor and never null, because a null name makes the constructor throw.
     */
    private String title;
    
    /**
     * Default series colours.
     */
    private static final Color[] SERIES_COLORS = {
        new Color(0x336666), new Color(0x669999),
        new Color(0x99cccc), new Color(0xccffff),
        new Color(0xccccff), new Color(0x9999cc),
        new Color(0x666699), new Color(0x333366),
        new Color(0x336633), new Color(0x669966),
        new Color(0x99CC99), new Color(0xCCFFCC) };

    /**
     * Read by ChartMouseHandler through getUnit and resolved into a menu icon URL on popup; it
     * stays null until setUnit is called.
     */
    private String unit;


    /**
     * Create a new MonitorPanel.
     * @param name the title, must not be null
     */
    public MonitorPanel(String name) {
        super();
        // A single handler instance is shared by this panel and by every chart and sub-panel
        // below, so a click anywhere runs the same popup logic.
        ChartMouseHandler mouseHandler = new ChartMouseHandler(this);
        addMouseListener(mouseHandler); 

        // save the title
        if (name != null) {
            title = name;
        }
        else {
            // A null title is rejected here, before any chart is created.
            throw new IllegalArgumentException(StringTable.get(11227));
        }

        // create the bar chart
        barChart = new com.bridalix.chart.BarChart();
        barChart.setTitle(name);
        barChart.setTitleOn(true);
        barChart.setLabelsVisible(true);
        barChart.setBarRatio(0.7d);
        barChart.setValueLabelStyle(0);
        barChart.setValueLabelsOn(true);
        barChart.setSkipOverlappingLabels(true);
        barChart.setBarOutline(false);
        // The same gray is reused as the only probeChart colour further down.
        Color grayColor = new Color(0x6b8684);
        barChart.setSeriesColors(new Color[] { grayColor });
        barChart.setFont(StringTable.get(5253), new Font(StringTable.get(3151), Font.BOLD, 12));
        barChart.setFont(StringTable.get(3134), new Font(StringTable.get(3151), Font.BOLD, 12));
        barChart.setFont(StringTable.get(4733), new Font(StringTable.get(3151), Font.PLAIN, 11));
        barChart.setSeriesLabelsOn(0, true);
        barChart.setSeriesRange(0, 0);
        barChart.setOutlineColor(new Color(0xaa0000));
        barChart.setAxisVisible(0, true);
        barChart.setAxisVisible(1, true);

        // listen to mouse clicks on the chart
        barChart.addMouseListener(mouseHandler);

        // create a percent label
        percentLabel = new PercentLabel();
        percentLabel.setFont(StringTable.get(3134), new Font(StringTable.get(3151), Font.BOLD, 12));
        percentLabel.setFont(StringTable.get(6176), new Font(StringTable.get(3151), Font.BOLD, 12));
        percentLabel.setShowPercent(true);
        percentLabel.setValueLabelsOn(true);
        percentLabel.setShowCategoryName(true);
        percentLabel.setShowLabel(true);
        percentLabel.setShowLeaders(false);
        percentLabel.setExplodeMode(1);
        // Colour 0 is given here so the label has a colour before setSource assigns one per
        // series.
        percentLabel.setSeriesColor(0, SERIES_COLORS[0]);
        percentLabel.setExplodeRatio(0.075);
        percentLabel.addMouseListener(mouseHandler);
        percentLabel.addItemListener(this);

        // initialize pies
        mainPie = new com.bridalix.chart.PieChart();
        mainPie.setSampleCount(2);
        mainPie.setSeriesLabels(new String[] { StringTable.get(11245) });
        mainPie.setShowLabel(true);
        mainPie.setSeriesColor(0, SERIES_COLORS[2]);
        mainPie.setShowLeaders(false);
        mainPie.setValueLabelsOn(true);
        mainPie.setDepth(0);
        mainPie.setExplodeMode(1);
        mainPie.setSize(100, 100);

        mainPie.addMouseListener(mouseHandler);

        subPie = new com.bridalix.chart.PieChart();
        subPie.setSampleCount(2);
        subPie.setSeriesLabels(new String[] { StringTable.get(11262) });
        subPie.setShowLabel(true);
        subPie.setSeriesColor(0, SERIES_COLORS[2]);
        subPie.setShowLeaders(false);
        subPie.setValueLabelsOn(true);
        subPie.setDepth(0);
        subPie.setExplodeMode(1);
        subPie.setSize(100, 100);

        subPie.addMouseListener(mouseHandler);

        // initialize probe chart

        probeChart = new ProbeChart();
        probeChart.setShowGrid(true);
        probeChart.setFont(StringTable.get(3134), new Font(StringTable.get(3151), Font.BOLD, 12));
        probeChart.setLegendOn(true);
        probeChart.setShowAxes(true);
        probeChart.setMaxLabels(10);
        probeChart.setTextAngle(StringTable.get(5272), 270);
        probeChart.setFont(StringTable.get(5253), new Font(StringTable.get(3151), Font.BOLD, 12));
        probeChart.setFont(StringTable.get(5180), new Font(StringTable.get(3151), Font.PLAIN, 12));
        probeChart.setSeriesColors(new Color[] { grayColor });
        probeChart.setShowMarkers(true);
        probeChart.setAxisVisible(true);
        probeChart.setValueLabelStyle(3);
        probeChart.setLabel(StringTable.get(6084), StringTable.get(1));
        probeChart.setFilled(true);
        probeChart.setMarkerStyle(3);
        probeChart.setAxisVisible(1, true);
        probeChart.setUpperRange(0, 10d);
        probeChart.setUpperRange(1, 10d);
        probeChart.setUnitLabel(StringTable.get(9189));
        probeChart.setUnitMode(100);

        com.bridalix.chart.ChartBase.setGlobalOption(0);

        probeChart.addMouseListener(mouseHandler);

        // create pie panels
        ChartPairPanel piePanel = new ChartPairPanel(this);
        // With no layout manager, the explicit bounds below are the only placement, and together
        // they fill the 100 by 200 preferred size of ChartPairPanel.
        piePanel.setLayout(null);

        piePanel.add(mainPie);
        piePanel.add(subPie);
        // no layout manager, so place the pies explicitly
        mainPie.setBounds(0, 0, 100, 100);
        subPie.setBounds(0, 100, 100, 100);
        piePanel.addMouseListener(mouseHandler);

        // container panel that paints without clearing first
        ChartContainerPanel containerPanel = new ChartContainerPanel(this);
        containerPanel.setLayout(new BorderLayout());
        
        containerPanel.add(StringTable.get(11281), piePanel);
        containerPanel.add(StringTable.get(2439), percentLabel);

        containerPanel.addMouseListener(mouseHandler);


        // add the charts to this panel
        add(StringTable.get(2649), barChart);
        add(StringTable.get(2653), containerPanel);
        add(StringTable.get(2644), probeChart);

        // by default, hide and disable the charts
        setTabPlacement(3);
        setTabHighlighted(StringTable.get(2649), false);
        setTabHighlighted(StringTable.get(2653), false);
        setTabHighlighted(StringTable.get(2644), false);
        setTabEnabled(StringTable.get(2649), false);
        setTabEnabled(StringTable.get(2653), false);
        setTabEnabled(StringTable.get(2644), false);


    }

    /**
     * Return the panel title.
     * @return the title, if it has been set
     */
    public final synchronized String getTitle() {
        return title;
    }

    /**
     * Set the icon unit name
     * @param name the unit name to resolve into an icon URL
     */
    public final void setUnit(String name) {
        unit = name;
    }

    /**
     * Set the source.
     * @param source the source probe
     */
    public final synchronized void setSource(ChartProbe source) {

        // A null source is ignored and leaves every chart as it was.
        if (source == null) {
            return;
        }
        
        // attach this panel as the source's panel
        if (this.probe == null) {
            // Only the first non-null source is kept for the static accessors; later calls still
            // copy data from the source they are given.
            this.probe = source;
        }
        
        // avoid generating update events until refreshed
        barChart.setUpdateEnabled(false);
        percentLabel.setUpdateEnabled(false);
        probeChart.setUpdateEnabled(false);
        
        // remember the current bar chart values
        double prevMax = barChart.getUpperRange(0);
        // Both values are read before any new values arrive, because comparing them later decides
        // whether the limit is reset.
        double prevUpper = barChart.getUpperRange(0);
        
        // copy series values
        synchronized (source) {

            // Every read from the source happens under its monitor, so other code that locks the
            // same probe cannot change it halfway through this copy.
            int rowCount = source.getVisibleRowCount();
            int rangeStart = source.getTopRow();
            double[] values = source.getValuesRange(rangeStart,
                    rowCount);
            if (source.isRefreshNeeded()) {

                // When the probe asks for a refresh, the barChart and the label are first cleared
                // down to one empty series, so old values do not survive if the new range turns
                // out to be empty.
                barChart.setSampleValues(0, null);
                barChart.setUpperRange(0, 100d);
                barChart.setMargins(-1, -1, -1, -1);
                percentLabel.setSampleCount(1);
                percentLabel.setSampleValues(0, null);
            }
            // A null or empty range skips loading, so the charts keep either their previous values
            // or the cleared state from just above.
            if (values != null && values.length > 0) {

                barChart.setSampleCount(rowCount);
                barChart.setSampleValues(0, values);

                percentLabel.setSampleCount(values.length);
                percentLabel.setSampleValues(0, values);
                
                // load the selected series into the line chart
                if (source.getPointIndex() >= 0) {
                    // A non-negative point index takes priority; otherwise the series reported by
                    // rowIndexAt(0) is loaded.
                    loadSeries(source, source.getPointIndex());
                }
                else {
                    loadSeries(source, source.rowIndexAt(0));
                }
            }

            // set the percent label's series colors
            for (int i = 0; values != null && i < values.length; i++) {
                // Colours are offset by rangeStart so a series keeps its colour as the shown range
                // moves: with rangeStart 5, slot 0 uses colour 5 and slot 8 uses (5 + 8) % 12 = 1.
                percentLabel.setSeriesColor(i,
                        SERIES_COLORS[(rangeStart + i) % SERIES_COLORS.length]);
            }

            // update series name
            String unitName = source.getSeriesName(source.getSelectedIndex()); 
            // The name of the selected series serves as the unit name for the barChart, the line
            // chart and, further down, the percent label.
            barChart.setLabel(StringTable.get(5221), unitName);
            probeChart.setLabel(StringTable.get(5221), unitName);
            probeChart.setLabel(StringTable.get(6120), StringTable.get(3) + unitName);

            // if necessary, set different labels
            if (values != null) {
                String[] newLabels = 
                    source.formatColumns(StringTable.get(7293), values.length);
                // When the probe returns no formatted labels, the existing ones stay.
                if (newLabels != null) {
                    barChart.setLabels(newLabels);
                    percentLabel.setSampleLabels(newLabels);
                }
                
                // caption of the line chart for the selected row
                if (source.hasData()) {
                    if (source.getPointIndex() >= 0) {
                        probeChart.setTitle(source.formatRow(source.getPointIndex(),
                                StringTable.get(7293)));
                    }
                    else {
                        probeChart.setTitle(source.formatRow(source.rowIndexAt(0),
                                StringTable.get(7293)));
                    }
                }
            }

            // set total and sum of selected values in slice chart
            double total = source.getTotal();
            double selected = source.getColumnTotal(source.getSelectedIndex());

            double sumOfSelected = source.getSumOfSelected();

            // The label gets the grand total and the selected value, so it can show the selected
            // share as a second percentage when the item is enabled.
            percentLabel.setTotal(total);
            percentLabel.setOtherTotal(selected);

            percentLabel.setUnit(unitName);

            // show the second percentage if the item is enabled
            percentLabel.setSecondPercent(source.isFilterEnabled(-1));

            // For example, a maximum of 437 becomes 500. A NaN maximum stays NaN and skips the
            // limit update.
            double newMax = roundUpToPowerOfTen(source.getMaxValue());
            if (values != null && values.length > 0 && !Double.isNaN(newMax)) 
            {
                barChart.setUpperRange(0, newMax);
                // update the limit when the selected series changed, or when prevMax <= prevUpper
                if (lastIndex != source.getSelectedIndex() || prevMax <= prevUpper) {
                    barChart.setUpperRange(0, newMax);
                    lastIndex = source.getSelectedIndex();
                }
            }

            // update values in charts as well
            mainPie.setSampleValue(0, 0, selected);
            // The main pie splits the total into the selected value and the rest, while the sub
            // pie splits the selected value into the sum of the selected items and the rest.
            mainPie.setSampleValue(0, 1, total
                    - selected);

            subPie.setSampleValue(0, 0, sumOfSelected);
            subPie.setSampleValue(0, 1, 
                    selected - sumOfSelected);

            // A ratio of 0.12345 becomes 1234.5, Math.round gives 1235, and dividing by 100 gives
            // 12.35, so the label keeps two decimals. A zero total gives NaN or Infinity here
            // instead of an exception, because the division is done in doubles.
            double mainRatio = selected / total;
            mainRatio = Math.round(mainRatio * 10000d);
            mainPie.setSeriesLabel(0, new StringBuffer().append((mainRatio / 100d)).append(StringTable.get(6138))
                    .toString());

            double sumRatio = sumOfSelected / selected;
            sumRatio = Math.round(sumRatio * 10000d);
            subPie.setSeriesLabel(0, new StringBuffer().append((sumRatio / 100d)).append(StringTable.get(6138))
                    .toString());

            // unhighlight all
            barChart.setHighlight(0, -1, false, false);
            percentLabel.setHighlight(0, -1, false, false);

            // highlight the selected point, relative to the start of the shown range
            int index = source.localIndexOf(source.getPointIndex());
            // The highlight is relative to the shown range: point 7 with rangeStart 5 highlights
            // slot 2, and a point before the range highlights nothing.
            if (index - rangeStart >= 0) {
                barChart.setHighlight(0, index - rangeStart, true, false);
                percentLabel.setHighlight(0, index - rangeStart, true,
                        false);
            }

        }

        // This measurement runs after the lock is released and uses only the barChart.
        Dimension size = barChart.getSize();
        int margin_left = barChart.getPlotInsets().left;
        int margin_right = barChart.getPlotInsets().right;

        barChart.setMargins(-1, -1, -1, -1);
        Rectangle bounds = barChart.getPlotBounds();

        // only update paddings if new plot offsets are larger
        margin_left = Math.max(margin_left, bounds.x);
        // The paddings only grow, so the plot does not shift when labels get narrower. For
        // example, width 300 with a plot at x 40 and width 240 gives a right margin of 300 - 40 -
        // 240 - 1 = 19, and the larger of that and the old value is kept.
        margin_right = Math.max(margin_right, size.width - bounds.x
                - bounds.width - 1);
        barChart.setMargins(margin_left, -1, margin_right, -1);
        
        // Updates were switched off at the start of this method, so each chart repaints once here
        // with the finished state.
        barChart.setUpdateEnabled(true);
        barChart.repaint();
        percentLabel.setUpdateEnabled(true);
        percentLabel.repaint();
        probeChart.setUpdateEnabled(true);
        probeChart.repaint();
    }

    /**
     * Loads one series into the line chart. It needs a source that has data and an index from 0 to
     * getLastRowIndex() inclusive; otherwise the chart is shown or hidden according to hasData().
     */
    private void loadSeries(ChartProbe source, int seriesIndex) {

        // load data into line chart
        
        if (source != null && source.hasData() && seriesIndex >= 0 &&
                seriesIndex <= source.getLastRowIndex()) {
            probeChart.setShowChart(true);

            // The caller's update state is saved and restored rather than forced on, because
            // setSource calls this while updates are already off.
            boolean enabled = probeChart.isUpdateEnabled();
            probeChart.setUpdateEnabled(false);

            double[] data = source.getValuesAt(seriesIndex);

            if (data != null) {
                // The sample count is changed only when it differs, so a same-length reload keeps
                // the chart's current count.
                if (probeChart.getSampleCount() != data.length) {
                    probeChart.setSampleCount(data.length);
                }
                probeChart.setSampleValues(0, data);
            }
            
            
            double newMax = roundUpToPowerOfTen(probeChart.getSeriesMax(0));
            if (!Double.isNaN(newMax)) {
                // The axis maximum is never below 10: a data maximum of 4 rounds to 4, and the
                // floor raises it to 10.
                newMax = Math.max(10d, newMax);
                probeChart.setUpperRange(0, newMax);
            }

            probeChart.setUnitLabel(source.getSeriesName(source.getSelectedIndex()));
            probeChart.setUnitMode(source.getColumnType(source.getSelectedIndex()));
            
            probeChart.setIntervalMinutes(source.getPrecision()); 
            probeChart.setDisplayPeriod(source.getScale()); 
            probeChart.setTimestamps(source.getThresholds());   
            // The range covers every point, from index 0 to one less than the count.
            probeChart.setSampleRange(0, probeChart.getSampleCount() - 1);
            
            // adjust x axis ticks
            int step = 1;
            // This finds the smallest step for which count / step, in integer division, is 60 or
            // less. With 150 points, step 1 gives 150 and step 2 gives 75, so step 3 gives 50 and
            // is used.
            while ((probeChart.getSampleCount() / step) > 60) {
                step++;
            }
            probeChart.setAxisRange(true, 0d, step);

            probeChart.setUpdateEnabled(enabled);
        }
        else {
            // hide chart
            if (source != null) {
                // A source with data but an out-of-range index still shows the chart, with its
                // previous contents.
                probeChart.setShowChart(source.hasData());
            }
        }
    }

    /**
     * Highlight one series in the percent label.
     * @param index the series index
     */
    public final void highlightSeries(int index) {
        // Any negative index clears every highlight by passing -1 for both the series and the
        // point.
        if (index >= 0) {
            percentLabel.setHighlight(0, index);
        }
        // de-highlight all if index is less than zero
        else {
            percentLabel.setHighlight(-1, -1);
        }
    }

    /**
     * Set the background color to this panel, and all contained components.
     * @param color the desired color
     */
    public final void setBackground(Color color) {

        super.setBackground(color);

        setTabBackground(color);
        // Any NullPointerException is swallowed, for example from a field not yet assigned or a
        // pie without a parent, so the colour set on this panel itself always applies.
        try {
            barChart.setBackground(color);
            percentLabel.setBackground(color);
            probeChart.setBackground(color);
            mainPie.setBackground(color);
            // Slot 1 of each pie gets a darker shade of the background, so the unselected part
            // stands out against the panel.
            mainPie.setSeriesColor(1, color.darker());
            subPie.setBackground(color);
            subPie.setSeriesColor(1, color.darker());
            mainPie.getParent().setBackground(color);

        } catch (NullPointerException e) {
        }
    }

    /**
     * Rounds a value up to the next multiple of the power of ten just below its number of integer
     * digits: 437 has 3 digits, giving step 100 and result 500, while 500 is already a multiple
     * and stays 500. NaN input gives NaN, which callers check for.
     */
    private double roundUpToPowerOfTen(double inputValue) {
        double power = 10d;
        double result = 0;
        int digits = 0;

        // count the digits of the integer part
        long highest = (long) inputValue;
        // Values below 1, including negative ones, leave digits at 0, so the step becomes 0.1.
        while (highest > 0) {
            highest = highest / 10L;
            digits++;
        }

        // now calculate what power of ten this is
        power = Math.pow(power, digits - 1);

        // if not divisible by power, round up
        if (inputValue % power != 0) {
            // For 437, 437 - 37 + 100 gives 500.
            result = inputValue - inputValue % power + power;
        }
        else {
            result = inputValue;
        }

        return result;
    }

    /**
     * Add a listener for selection changes in the bar chart and the
     * percent label.
     * @param listener the ItemListener
     */
    public final void addSelectionListener(ItemListener listener) {
        // A null listener is ignored. A non-null one is registered on both the barChart and the
        // percent label, so it hears selections from either.
        if (listener != null) {
            barChart.addItemListener(listener);
            percentLabel.addItemListener(listener);
        }
    }

    /**
     * Reacts only to selections in the percent label. It resets the explode mode to 1 and switches
     * it to 2 when the selected sample's share is below 4 percent; any exception during this is
     * ignored and leaves the label in mode 1.
     */
    public final void itemStateChanged(ItemEvent e) {
        // explode the slices when a small sample is selected in the percent label
        if (e.getSource() == percentLabel && 
                e.getItem() instanceof ChartSample) 
        {
            try {
                ChartSample sample = (ChartSample) e.getItem();
                
                // reset the explode mode
                percentLabel.setExplodeMode(1);
                
                // explode if too small
                double percent = 
                    percentLabel.getPercentage(sample.getSeries(), sample.getIndex());
                if (percent < 4d) {
                    percentLabel.setExplodeMode(2);
                }
            }
            catch (Exception ignored) {}
        }
        
    }

    // used by nested classes

    // get reference to the ChartProbe
    static final ChartProbe getSource(MonitorPanel panel) {
        // These static accessors give ChartMouseHandler the probe, the barChart and the unit name;
        // the probe and the unit stay null until setSource and setUnit are called.
        return panel.probe;
    }

    // get reference to the main bar chart
    static final com.bridalix.chart.BarChart getMainChart(MonitorPanel panel) {
        return panel.barChart;
    }

    // get the icon unit name to resolve
    static final String getUnit(MonitorPanel panel) {
        return panel.unit;
    }

    
}
// eof
