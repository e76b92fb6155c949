/*
 * A BorderLayout container in MonitorPanel that holds the two stacked pies and the PercentLabel.
 * It overrides update so repaints draw over the old image instead of clearing the background
 * first.
 */
package com.bridalix.probe.client;

import java.awt.Graphics;
import java.awt.Panel;

/**
 * Panel containing the pie chart panel and the percent label. 
 */
class ChartContainerPanel extends Panel {

    /**
     * The containing MonitorPanel. 
     */
    private final MonitorPanel monitor; // keep reference to panel
    
    /**
     * Create a new ChartContainerPanel
     * @param monitor the containing MonitorPanel
     */
    ChartContainerPanel(MonitorPanel monitor) {
        this.monitor = monitor;
    }

    /**
     * Paint this Panel without clearing the background first.
     * @param g the graphics context
     */
    public final void update(Graphics g) {
        // The default AWT update clears the area before calling paint, so calling paint directly
        // leaves the children to draw over what is already there.
        paint(g);
    }
}
// eof
