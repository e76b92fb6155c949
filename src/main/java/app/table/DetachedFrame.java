/*
 * The frame that holds one tab detached from a TabPanel. It keeps the tab's name, which is also
 * its title, so closing it can attach that tab again; TabPanel sets its layout, content, icon,
 * listener, size and place.
 */
package app.table;

import java.awt.Frame;

class DetachedFrame extends Frame {

    private String tabName;

    DetachedFrame(TabPanel tabpanel, String name) {
        super(name);
        tabName = name;
    }

    String getTabName() {
        return tabName;
    }
}
