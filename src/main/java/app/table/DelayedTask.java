/*
 * A task a GridView raises: the source is the grid, the id is 0 selection or cell click, 2 and 3
 * popup request (middle and right button), 4 load finished, 5 scrolled, 6 filters changed and 8 rows
 * changed outside a load. The grid queues it on the AWT event queue, so run hands it to the grid's
 * fireEvent later, outside the grid's lock.
 */
package app.table;

import java.awt.Point;
import java.util.EventObject;

public class DelayedTask extends EventObject implements Runnable {

    private int id;

    private int column; // clicked column, or -1

    private Point point; // popup point in grid coordinates, or null

    private Object[] rowData; // cells of the row a popup is for, or null

    DelayedTask(GridView source, int id, int column, Point point, Object[] rowData) {
        super(source);
        this.id = id;
        this.column = column;
        this.point = point;
        this.rowData = rowData;
    }

    public int getId() {
        return id;
    }

    public int getColumn() {
        return column;
    }

    public Point getPoint() {
        return point;
    }

    public Object[] getRowData() {
        return rowData;
    }

    public void run() {
        ((GridView)getSource()).fireEvent(this);
    }
}
