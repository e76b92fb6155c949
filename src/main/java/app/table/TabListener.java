/*
 * Listener for a TabPanel's tab events: each add, selection change, detach and attach arrives as
 * one TabPainter, on the thread that made the change.
 */
package app.table;

public interface TabListener {

    void tabChanged(TabPainter event);
}
