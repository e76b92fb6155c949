/*
 * The event a TabPanel sends to its TabListeners: the source is the panel, the type is 0 selected,
 * 1 deselected, 2 detached, 3 attached or 4 added, and the title is the tab's name. Also holds
 * the debug switch and the outline TabPanel draws while it is on.
 */
package app.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.EventObject;

public class TabPainter extends EventObject {

    /**
     * While true, TabPanel widens its insets by 10 on the side opposite the strip and draws the
     * inner area's outline through drawDebug.
     */
    static boolean debug;

    private int type; // event code

    private String title; // tab name

    // The component is given by every caller but nobody asks for it, so it is not kept.
    TabPainter(int type, TabPanel source, String title, Component component) {
        super(source);
        this.type = type;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Outlines the area inside the insets, where the selected component is placed.
     */
    static void drawDebug(Graphics g, Dimension dimension, int placement, Insets insets) {
        g.setColor(Color.red);
        g.drawRect(insets.left, insets.top,
                dimension.width - insets.left - insets.right - 1,
                dimension.height - insets.top - insets.bottom - 1);
    }
}
