/*
 * Mouse handler a TabPanel puts on both of its areas. A press on an arrow scrolls the strip, on
 * the two-window button detaches the whole strip, on the selected tab's window icon detaches that
 * tab, and on a tab selects it; the release lets the buttons up. Moving over the selected tab
 * shows its window icon while tabs may be detached.
 */
package app.table;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class TabMouseListener implements MouseListener, MouseMotionListener {

    private static final int SCROLL_STEP = 20; // pixels per arrow press

    private TabPanel owner;

    TabMouseListener(TabPanel tabpanel) {
        owner = tabpanel;
    }

    /**
     * mainArea shows no live tabs while the whole strip is detached, so its events are ignored.
     */
    private boolean isIdle(TabArea tabarea) {
        return tabarea == TabPanel.getMainArea(owner) && TabPanel.isDetachedState(owner);
    }

    public void mousePressed(MouseEvent e) {
        TabArea tabarea = (TabArea) e.getSource();
        int x = e.getX();
        int y = e.getY();
        if (isIdle(tabarea)) {
            return;
        }
        boolean overflow = TabPanel.needsOverflowFor(owner, tabarea);
        Rectangle left = TabPanel.getLeftButtonBounds(owner);
        if (overflow && left.contains(x, y)) {
            TabPanel.setLeftPressed(owner, true);
            tabarea.offset = Math.max(0, tabarea.offset - SCROLL_STEP);
            owner.repaint();
            return;
        }
        if (overflow && TabPanel.getRightButtonBounds(owner).contains(x, y)) {
            TabPanel.setRightPressed(owner, true);
            // Scrolls only while the last tab still ends past the visible strip, which stops 5
            // pixels before the left arrow.
            Rectangle last = tabarea.tabBounds[owner.getTabCount() - 1];
            int hidden = last.x + last.width - (left.x - 5);
            if (hidden > 0) {
                tabarea.offset += Math.min(hidden, SCROLL_STEP);
            }
            owner.repaint();
            return;
        }
        if (TabPanel.isCloseButtons(owner) && !TabPanel.isDetachedState(owner)
                && TabPanel.getDropdownBounds(owner).contains(x, y)) {
            TabPanel.setDropdownPressed(owner, true);
            owner.repaint();
            // detachAllTabs does not check this flag itself, unlike detachTab.
            if (TabPanel.isDetachable(owner)) {
                owner.detachAllTabs();
            }
            return;
        }
        // Past the left arrow minus 5 the strip is painted over, so neither a tab nor its icon
        // can be hit there.
        if (overflow && x >= left.x - 5) {
            return;
        }
        if (TabPanel.isCloseIconShown(owner)
                && TabPanel.getCloseIconBounds(owner).contains(x, y)) {
            TabPanel.setClosePressed(owner, true);
            owner.repaint();
            owner.detachTab(TabPanel.getSelectedTab(owner));
            return;
        }
        owner.selectTab(TabPanel.getTabAt(owner, tabarea, x, y));
    }

    public void mouseReleased(MouseEvent e) {
        TabPanel.setLeftPressed(owner, false);
        TabPanel.setRightPressed(owner, false);
        TabPanel.setDropdownPressed(owner, false);
        TabPanel.setClosePressed(owner, false);
        owner.repaint();
    }

    public void mouseMoved(MouseEvent e) {
        TabArea tabarea = (TabArea) e.getSource();
        String name = TabPanel.getTabAt(owner, tabarea, e.getX(), e.getY());
        boolean show = !isIdle(tabarea) && TabPanel.isDetachable(owner)
                && name != null && name.equals(TabPanel.getSelectedTab(owner));
        showIcon(show);
    }

    public void mouseExited(MouseEvent e) {
        showIcon(false);
    }

    private void showIcon(boolean show) {
        // Repaints only when the icon appears or goes.
        if (TabPanel.isCloseIconShown(owner) != show) {
            TabPanel.setCloseIconShown(owner, show);
            owner.repaint();
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }
}
