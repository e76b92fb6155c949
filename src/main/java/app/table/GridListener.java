/*
 * Listener for a GridView's tasks: every selection, popup request, finished load, scroll and row or
 * filter change arrives as one DelayedTask, on the AWT event thread.
 */
package app.table;

public interface GridListener {

    void handleClick(DelayedTask task);
}
