/*
 * Window listener shared by every frame a TabPanel opens: closing the whole-strip frame attaches
 * all tabs again, and closing a single tab's DetachedFrame attaches that tab.
 */
package app.table;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TabWindowListener extends WindowAdapter {

    private TabPanel owner;

    TabWindowListener(TabPanel tabpanel) {
        owner = tabpanel;
    }

    public void windowClosing(WindowEvent e) {
        Window window = e.getWindow();
        // The attach methods hide and dispose the frame themselves.
        if (window == TabPanel.getDetachedFrame(owner)) {
            owner.attachAllTabs();
        } else if (window instanceof DetachedFrame) {
            owner.attachTab(((DetachedFrame) window).getTabName());
        }
    }
}
