/*
 * A null-layout panel in MonitorPanel that holds the two pie charts, one above the other. It
 * repaints without clearing the background first and reports a fixed preferred size that fits both
 * pies.
 */
package com.bridalix.probe.client;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * Panel containing the PieCharts. 
 */
class ChartPairPanel extends Panel {
    
    /**
     * The containing MonitorPanel.
     */
    private final MonitorPanel monitor; // keep reference to panel
    
    /**
     * Create a new ChartPairPanel.
     * @param monitor the containing MonitorPanel
     */
    ChartPairPanel(MonitorPanel monitor) {
        this.monitor = monitor;
    }

    /**
     * Paint this Panel without clearing the background first.
     * @param g the graphics context
     */
    public final void update(Graphics g) {
        paint(g);
    }

    /**
     * Return the preferred size.
     * @return the preferred size for this component.
     */
    public final Dimension getPreferredSize() {
        // 100 by 200 is exactly the two 100 by 100 pies that MonitorPanel places at y 0 and y 100,
        // so the layout around this panel reserves room for both.
        return new Dimension(100, 200);
    }
}
// eof
