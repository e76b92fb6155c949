/*
 * A thread that prepares and shows the probe's popup menu away from the caller's thread. run walks
 * every menu item, chooses its enabled state from its trimmed, lowercased action command, the
 * component the click came from and whether row values were passed, then moves the menu onto that
 * component and shows it just below the click point. Nothing happens when the probe has no menu.
 */
package com.bridalix.probe.client;

import strings.StringTable;

import java.awt.Component;
import java.awt.Point;

/**
 * Thread to show popup menu.
 */
class PopupMenuThread extends Thread {
     
    // reference to the component the menu was originally triggered from
    private Component component;
    
    // where the menu shall be put
    private Point location;
    
    // opaque data object
    private Object[] data;
    
    
    // reference to the containing ChartProbe
    private final ChartProbe probe; 
    
    /**
     * Create new PopupMenuThread. 
     * @param source the containing ChartProbe
     * @param button the Component that requests the popup
     * @param point the point on the component where to show the popup
     * @param values the optional series values, if any series are selected
     */
    public PopupMenuThread(ChartProbe source, Component button, 
            Point point, Object[] values) {
        probe = source;
        component = button;
        location = point;
        // The values array is stored by reference and only tested against null when items are
        // enabled.
        data = values; 
    }

    
    /**
     * Update the menu items and show the popup menu.
     */
    public final void run() {
        if (ChartProbe.getPopupMenu(probe) != null) {
                        
            int count = ChartProbe.getPopupMenu(probe).getItemCount();
            for (int j = 0; j < count; j++) {
                // get the j-th item
                ProbeMenuItem item = (ProbeMenuItem) ChartProbe.getPopupMenu(probe).getItem(j);
                // A missing item or action command yields an empty string, which matches neither
                // action below.
                String action = (item != null && item.getActionCommand() != null ? item.getActionCommand()
                        .trim().toLowerCase() : "");
                // enable items depending on the action command, the source component and the data
                if (item != null && action.equals(StringTable.get(6710))) {
                    item.setEnabled(probe.isFilterEnabled(-1));
                }
                else if ((component instanceof ProbeChart) && item != null &&
                        action.equals(StringTable.get(6714))) {
                    item.setEnabled(false);
                }
                else if (item != null && data != null) {
                    item.setEnabled(true);
                }
                // otherwise disable items that have a probe set
                else if (item != null && item.getProbe() != null) {
                    item.setEnabled(false);
                }
            }

            // move the popup to the component and show it there
            if (component != null) {
                // A popup can belong to only one parent, so it is removed from its previous
                // component before being added to the clicked one.
                Component parentComponent =
                    (Component) ChartProbe.getPopupMenu(probe).getParent();
                if (parentComponent != null) {
                    parentComponent.remove(ChartProbe.getPopupMenu(probe));
                }
                component.add(ChartProbe.getPopupMenu(probe));
                // The menu opens 10 pixels below the click; the location must not be null whenever
                // a component is given.
                ChartProbe.getPopupMenu(probe).show(component, location.x, location.y + 10);
            }
        }

    }

    
}
// eof
