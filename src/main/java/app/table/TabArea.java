/*
 * One of a TabPanel's two areas: it holds the tab components and draws the strip through
 * TabPanel.paintArea, over its background image if one is set. It keeps the strip's scroll offset
 * and the rectangle of each tab from the last layout, one slot per tab index.
 */
package app.table;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.util.Enumeration;

public class TabArea extends Panel {

    int offset; // horizontal scroll of the strip in pixels

    Rectangle[] tabBounds; // tab rectangles, filled by TabPanel.layoutTabs

    private TabPanel owner;

    private Image backgroundImage;

    TabArea(TabPanel tabpanel) {
        owner = tabpanel;
        tabBounds = new Rectangle[0];
    }

    void setBackgroundImage(Image image) {
        backgroundImage = image;
    }

    /**
     * Takes over the tabs from the other area: every attached tab component moves here, and so
     * does the strip's offset.
     */
    void setLinkedArea(TabArea other) {
        for (Enumeration enumeration = TabPanel.getTabComponents(owner).elements();
             enumeration.hasMoreElements(); ) {
            add((Component) enumeration.nextElement());
        }
        offset = other.offset;
    }

    public void paint(Graphics g) {
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, 0, 0, this);
        }
        // layoutTabs writes one slot per tab unchecked and paintCaption wants one slot more, so
        // the array grows before the strip is drawn.
        int count = owner.getTabCount();
        if (tabBounds.length <= count) {
            Rectangle[] grown = new Rectangle[count + 1];
            System.arraycopy(tabBounds, 0, grown, 0, tabBounds.length);
            tabBounds = grown;
        }
        owner.paintArea(g, this);
        super.paint(g);
    }
}
