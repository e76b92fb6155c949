/*
 * Receives mouse clicks from MonitorPanel and from every chart and sub-panel it contains, since
 * they all share one instance. A right or middle click on anything that is not a TabArea reads
 * the probe's current point and row values and asks the probe to show its popup menu there
 * asynchronously. A click on anything other than the main chart first gives one menu item an icon
 * URL resolved from the panel's unit name. Any other click just moves focus to the probe, and
 * nothing happens before a probe is attached to the panel.
 */
package com.bridalix.probe.client;

import app.table.TabArea;
import strings.StringTable;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

/**
 * Mouse handler for chart popup events.
 */
class ChartMouseHandler extends MouseAdapter {
    
    // reference to the containing MonitorPanel
    private final MonitorPanel panel;
    
    /**
     * Create a new mouse handler.
     * @param panel the containing MonitorPanel
     */
    ChartMouseHandler(MonitorPanel panel) {
        this.panel = panel;
    }
    
    /**
     * Handle mouse click event.
     * @param e the event 
     */
    public final void mouseClicked(MouseEvent e) {
        
        if (e == null) {
            return;
        }
        
        // Modifier bit 4 is InputEvent.BUTTON3_MASK and bit 8 is BUTTON2_MASK, so these test for
        // the right and the middle mouse button.
        boolean right = ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK);
        boolean middle = ((e.getModifiers() & InputEvent.BUTTON2_MASK) == InputEvent.BUTTON2_MASK);
        
        // right or middle click outside a chart area brings up the popup menu
        if ((right | middle) && MonitorPanel.getSource(panel) != null && 
                (!(e.getSource() instanceof TabArea))) {
            int index = MonitorPanel.getSource(panel).getPointIndex();
            MonitorPanel.getSource(panel).localIndexOf(index);
            
            // The row values go to the popup; the popup thread enables the data-dependent items
            // only when this array is not null.
            Object[] values = MonitorPanel.getSource(panel).getRowValues(index);
            if (e.getSource() != MonitorPanel.getMainChart(panel)) {
                // The icon is set only for clicks on something other than the main chart, and only
                // when both the item and the unit name exist; a URL that does not resolve leaves
                // the item's current icon in place.
                ProbeMenuItem item = MonitorPanel.getSource(panel).findMenuItem(StringTable.get(6721));
                if (item != null && MonitorPanel.getUnit(panel) != null) {
                    // resolve the icon URL of the unit
                    URL iconUrl = MonitorPanel.getSource(panel).resolveUrl(MonitorPanel.getUnit(panel)); 
                    if (iconUrl != null) {
                        item.setIconUrl(iconUrl);
                    }
                }
            }
            MonitorPanel.getSource(panel).showPopupAsync((Component) e.getSource(),
                            new Point(e.getX(), e.getY()), values);
        }
        else if (MonitorPanel.getSource(panel) != null) {
            // Left clicks, and clicks on a TabArea, land here and only pass focus to the probe.
            MonitorPanel.getSource(panel).requestFocus();
        }

    }
}
// eof
