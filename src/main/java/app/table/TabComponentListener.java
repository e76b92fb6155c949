/*
 * Component listener a TabPanel puts on itself and on frameArea: a resize lays the panel out
 * again, which frameArea needs because its frame's layout never reaches TabPanel.doLayout.
 */
package app.table;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class TabComponentListener extends ComponentAdapter {

    private TabPanel owner;

    TabComponentListener(TabPanel tabpanel) {
        owner = tabpanel;
    }

    public void componentResized(ComponentEvent e) {
        synchronized (owner.getTreeLock()) { owner.doLayout(); }
    }
}
