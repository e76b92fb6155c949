/*
 * Turns a grid view into a probe that shows tabular data, keeps one numeric column selected, and
 * tells ProbeListener objects about popup menu choices and hover changes. Text commands sent to
 * applyCommand set the column types, the selected column, the columns to format, scale, precision
 * and thresholds. insertRow moves extra colon-separated numbers out of cells into a
 * DoubleArrayMap, and getValuesAt reads them back. Grid tasks arrive through fireEvent and
 * handleClick; menu actions come back through actionPerformed and go out as ProbeEvent objects.
 * Most data methods synchronize on the probe, because event handlers and data calls share the
 * selection and the value map.
 */
package com.bridalix.probe.client;

import app.table.DelayedTask;
import app.table.GridListener;
import app.table.GridView;
import strings.StringTable;

import com.bridalix.chart.ChartSample;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class ChartProbe extends GridView implements GridListener, ActionListener, ItemListener {

   private int index;
   private String title;
   private Vector listeners;
   private PopupMenu popupMenu;
   
   protected TextArea textArea;
   public TextField input;
   private Checkbox selectionCheckbox;
   private Frame frame;

   private int[] valueColumns;                   // Indexes of the columns to format
   private int selectedIndex = -1;               // Index of column whose numeric data has been selected
   private int lastIndex = -1;
   /**
    * Set on the first task with id 4, so the first visible row is auto-selected only once in the
    * probe's life.
    */
   private boolean loaded;
   private DoubleArrayMap valueMap;              // Extra values parsed from the index cells
   
   private int precision;
   private int scale;
   
   /**
    * Filled only by setThresholds; a NaN in the parsed list is stored as 0.
    */
   private long[] thresholds;
   /**
    * Raised by applyParameters when it sees the reset key, and cleared by the next
    * consumeResetPending call.
    */
   private boolean resetPending;
   /**
    * Kept so handleClick can resolve the icon again each time the popup opens.
    */
   private String iconPath;
   /**
    * When false, the overridden repaint does nothing, so callers can batch updates and then
    * re-enable it.
    */
   private boolean repaintEnabled = true;
   

   public ChartProbe() {
      this(0, null);
   }

   public ChartProbe(int index, String title) {
      this.index = index;
      this.title = title;

      // ChartProbe is one of its own grid's listeners; ProbeListeners are kept in listeners.
      addClickListener(this);

      listeners = new Vector();

      // Adds a header line to toText while checked; itemStateChanged rebuilds the text when it
      // toggles.
      selectionCheckbox = new Checkbox(StringTable.get(9322));
      selectionCheckbox.addItemListener(this);

      // Owned by the probe; createMenuItem is the only place that adds items, so every entry is a
      // ProbeMenuItem, and actionPerformed receives choices with this menu as the event source.
      popupMenu = new PopupMenu();
      popupMenu.addActionListener(this);
   }
   
   /**
    * A null path is ignored. Otherwise the path is stored and a menu item is added whose label and
    * action command are the same string-table text.
    */
   public final void setIconPath(String s) {
      if(s != null) {
         iconPath = s;
         addMenuItemWithIcon(StringTable.get(10299), s);
      }
   }

   /**
    * Null is ignored but duplicates are not, so a listener added twice receives each event twice.
    */
   public final void addListener(ProbeListener pl) {
      if(pl != null) {
         listeners.addElement(pl);
      }
   }

   public final int getIndex() {
      return index;
   }

   public final ProbeMenuItem addMenuItem(String label, String actionCommand) {
      return createMenuItem(label, actionCommand, null, null, null, null);
   }

   /**
    * The label doubles as the action command, so items with equal labels clash: findMenuItem
    * returns the first match and actionPerformed keeps the last.
    */
   public final ProbeMenuItem addMenuItemWithData(String label, int[] indexes, ChartProbe target, int[] targetIndexes) {
      return createMenuItem(label, label, null, indexes, target, targetIndexes);
   }
   
   public final ProbeMenuItem addMenuItemWithIcon(String label, String iconPath) {
      return createMenuItem(label, label, iconPath, null, null, null);
   }
   
   /**
    * Returns null for a null label, and a null command falls back to the label. An icon path that
    * cannot be resolved is reported on standard output, but the item is still added, just without
    * an icon.
    */
   private ProbeMenuItem createMenuItem(String label, String actionCommand, 
         String iconPath, int[] indexes, ChartProbe target, int[] targetIndexes) {
      
      if(label == null)
         return null;

      if(actionCommand == null) {
         actionCommand = label;
      }
      
      URL iconUrl = resolveUrl(iconPath);
      
      if(iconPath != null && iconUrl == null) {
         System.out.println(StringTable.get(3559) + iconPath);
      }
      
      // Constructor order is label, command, icon, probe, indexes, value indexes, so target
      // becomes the item's probe and targetIndexes its value indexes.
      ProbeMenuItem menuItem = new ProbeMenuItem(label, actionCommand, 
                                                  iconUrl, target, indexes, targetIndexes);
      popupMenu.add(menuItem);
      return menuItem;
   }
   
   /**
    * Both sides are trimmed and compared ignoring case. A null or blank command gives null without
    * scanning. The cast holds because only createMenuItem adds items.
    */
   public final ProbeMenuItem findMenuItem(String actionCommand) {
      if(popupMenu == null || actionCommand == null || actionCommand.trim().length() <= 0)
         return null;
      
      actionCommand = actionCommand.trim();
      int numItems = popupMenu.getItemCount();
      for(int i = 0; i < numItems; i++) {
         ProbeMenuItem item = (ProbeMenuItem)popupMenu.getItem(i);
         if(item != null &&  item.getActionCommand() != null &&
               item.getActionCommand().trim().equalsIgnoreCase(actionCommand)) {
            return item;
         }
      }
      return null;
   }
   
   public final URL resolveUrl(String url) {
      return super.resolveUrl(url);
   }

   /**
    * Starts a new PopupMenuThread on every call and does nothing if either the component or the
    * point is null.
    */
   public final void showPopupAsync(Component component, Point p, Object[] rowData) {
      if(component != null && p != null) {
         new PopupMenuThread(this, component, p, rowData).start();
      }
   }

   // ------------------------ void reset()------------------------------
   /////////// Resets all data ///////////
   public final void reset() {
      // The flagged state is cleared while filters are switched off and the values emptied, then
      // restored, so reset keeps the flag.
      boolean flag = isFlagged();
      setFlagged(false);
      setFilterEnabled(-1, false);
      setValues(null);
      setFlagged(flag);
      
      refreshIfNeeded();
   }

   public final void setRepaintEnabled(boolean enabled) {
      repaintEnabled = enabled;
   }

   // ------------------------ synchronized int getSelectedIndex()------------------------------
   /////////// Gets the index of the selected column of values ///////////
   public final synchronized int getSelectedIndex() {
      return selectedIndex;
   }

   // ------------------------ synchronized double[] getValuesRange(int start, int count)---------------------
   /////////// Gets the double values in the currently selected data series that start at index ///////////
   public final synchronized double[] getValuesRange(int start, int count) {
      // Takes count values starting at start from the column held in selectedIndex, the same index
      // that fireEvent and applyCommand update.
      return(super.columnValues(selectedIndex, start, count));
   }

   /**
    * Becomes true the first time insertRow finds a colon-suffixed cell; reset does not clear the
    * map.
    */
   public final boolean hasData() {
      return(valueMap != null);
   }

   public final int getPrecision() {
      return precision;
   }
   
   public final int getScale() {
      return scale;
   }

   // ------------------------ synchronized double[] getValuesAt(int index)----------------------
   /////////// Gets the extra values mapped to the given row in the currently selected column ///////////

   public final synchronized double[] getValuesAt(int index) {
      // Any exception, including the null map before any extra values have been parsed, gives null
      // instead of propagating.
      try {
         return valueMap.get(index, selectedIndex);
      } catch(Exception ex) {
         return null;
      }
   }

   // ------------------------ synchronized long[] getThresholds()-----------------------------
   /////////// Gets set of threshold values ///////////
   public final synchronized long[] getThresholds() {
      return thresholds;
   }

   /**
    * Adds the selected column's values over the visible rows, starting at the top row; a null
    * range sums to 0.
    */
   public final synchronized double getSumOfSelected() {
      int rowCount = getVisibleRowCount();
      double[] selectedValues = getValuesRange(getTopRow(), rowCount);
      double sumOfSelected = 0;
      for(int i = 0; selectedValues != null && i < selectedValues.length; i++) {
         sumOfSelected += selectedValues[i];
      }
      return sumOfSelected;
   }

   // ------------------------ synchronized double getTotal()------------------------------

   public final synchronized double getTotal() {

      // If the selected values are discrete values, then the total is the number of available values
      if(typeGroup(getColumnType(selectedIndex)) == 1) {
         // Type 1 belongs to group 1; type 100 maps to group 0 in typeGroup and therefore falls
         // through to the summing loop below.
         return getFilteredRowCount();
      }

      // For measurement values, the total is the sum of all numeric data
      double total = 0;
      int last = getLastRowIndex();
      for(int i = 0; i <= last; i++) {
         try {
            double d = values[i][selectedIndex];
            if(!Double.isNaN(d)) {
               total += d;
            }
         } catch(Exception ex) {
            ex.printStackTrace();
         }
      }

      return total;
   }

   public final synchronized double getMaxValue() {
      double maxValue = Double.NaN;
      // Gives NaN when selectedIndex is outside 0..getColumnCount()-1, for example -1 before any
      // column has been selected.
      if(selectedIndex >= 0 && selectedIndex < getColumnCount()) {
         maxValue = Double.NEGATIVE_INFINITY;
         int last = getLastRowIndex();
         for(int i = 0; i <= last; i++) {
            double d = numberAt(i, selectedIndex);
            if(!Double.isNaN(d)) {
               if(d > maxValue)
                  maxValue = d;
            }
         }
      }
      return maxValue;
   }

   // ------------------------ synchronized String formatRow(int rowIndex, String delimiter)----------------------
   /////////// Formats a row of data, separating columns with the delimiter ///////////
   /////////// If delimiter == null, a default delimiter is used
   public final synchronized String formatRow(int rowIndex, String delimiter) {
      // Null until the value-columns command has set valueColumns. A null cell adds nothing, but
      // its delimiter is still written so positions stay aligned: columns {0,2,3} with cells "a",
      // null, "c" and "," give "a,,c".
      if(valueColumns == null)
         return null;

      if(delimiter == null)
         delimiter = StringTable.get(7293);

      StringBuffer valueBuffer = new StringBuffer(100);
      for(int i = 0; valueColumns != null && i < valueColumns.length; i++) {
         String data = stringValueAt(rowIndex, valueColumns[i]);
         if(data != null) {
            valueBuffer.append(data);
         }
         if(i < valueColumns.length - 1) {
            valueBuffer.append(delimiter);
         }
      }

      return valueBuffer.toString();
   }

   /**
    * Fetches up to maxCount values per value column, starting at the top row, and joins them line
    * by line. Column indexes are checked against getColumnCount(); invalid ones stay null and are
    * skipped.
    */
   public final synchronized String[] formatColumns(String delimiter, int maxCount) {
      if(valueColumns == null)
         return null;

      if(delimiter == null)
         delimiter = StringTable.get(7293);

      int topRow = getTopRow();
      String[][] allColumns = new String[valueColumns.length][];
      for(int i = 0; i < allColumns.length; i++) {
         if(valueColumns[i] >= 0 && valueColumns[i] < getColumnCount()) {
            allColumns[i] = rangeValues(valueColumns[i], topRow, maxCount);
         }
      }

      String[] allLines = null;

      // The number of lines comes from the first value column, so if that one is invalid the
      // result is null even when later columns exist.
      if(allColumns[0] != null) {
         allLines = new String[allColumns[0].length];
         for(int i = 0; i < allLines.length; i++) {
            StringBuffer buffer = new StringBuffer(100);
            for(int j = 0; j < allColumns.length; j++) {
               // Unlike formatRow, a null cell drops its delimiter too, so {"a", null, "c"} with
               // "," gives "a,c".
               if(allColumns[j] != null && allColumns[j][i] != null) {
                  buffer.append(allColumns[j][i]);
                  if(j < (allColumns.length - 1) && delimiter != null) {
                     buffer.append(delimiter);
                  }
               }
            }

            allLines[i] = buffer.toString();
         }
      }

      return allLines;
   }

   /**
    * Read-and-clear: only the first call after a reset request returns true.
    */
   public final boolean consumeResetPending() {
      boolean b = resetPending;
      resetPending = false;
      return b;
   }

   // ------------------------ void collectParameters(Hashtable mappings)-----------------------------
   public final void collectParameters(Hashtable mappings) {
      super.collectParameters(mappings);
      
      // The value-columns setting is copied under a second key, and only when it has been set.
      if(mappings != null && getParameter(StringTable.get(7159)) != null)
         mappings.put(StringTable.get(7177), getParameter(StringTable.get(7159)));
   }
   
   public final void applyParameters(Hashtable mappings) {
      // The reset key is removed before the superclass sees the mappings; the probe is unflagged
      // and emptied, and resetPending tells the caller that a reset took place.
      if(mappings != null && mappings.containsKey(StringTable.get(3420))) {
         mappings.remove(StringTable.get(3420));

         setFlagged(false);
         removeAll();
         resetPending = true;
      }
      super.applyParameters(mappings);
   }

   // ------------------------ public void applyCommand(String command, String value)-----------------------------
   /////////// Applies a command to the base component ///////////
   public final void applyCommand(String command, String value) {
      // Command names are matched ignoring case. This first branch compares the raw command, while
      // the later branches trim it first; anything unmatched goes to the superclass.
      if(command != null && command.equalsIgnoreCase(StringTable.get(8966)) ){
         setParamValue(StringTable.get(8966), value);
      } else if(command != null && command.trim().equalsIgnoreCase(StringTable.get(8971))) {
         int numCols = getColumnCount();
         if(value != null && value.length() > 0) {
            // Each name in the split list gives a type code (1, 2, 3, 4 or 100) for the column at
            // the same position. Unknown names, entries beyond getColumnCount() and missing entries
            // leave those columns unchanged.
            String[] colTypes = splitString(value, StringTable.get(590));
   
            for(int i = 0; i < numCols; i++) {
               if(i < colTypes.length && colTypes[i] != null) {
                  if(colTypes[i].trim().equalsIgnoreCase(StringTable.get(8063))) {
                     setColumnType(i, 1);
                  } else if(colTypes[i].trim().equalsIgnoreCase(StringTable.get(8070))) {
                     setColumnType(i, 2);
                  } else if(colTypes[i].trim().equalsIgnoreCase(StringTable.get(8079))) {
                     setColumnType(i, 3);
                  } else if(colTypes[i].trim().equalsIgnoreCase(StringTable.get(8084))) {
                     setColumnType(i, 4);
                  } else if(colTypes[i].trim().equalsIgnoreCase(StringTable.get(8982))) {
                     setColumnType(i, 100);
                  } 
               }
            }
         }
      } else if(command != null && command.trim().equalsIgnoreCase(StringTable.get(8987))) {
         // The superclass handles the command first; selectedIndex then moves only to a column of
         // type 1 or 100.
         super.applyCommand(command, value);
         
         if(value != null && value.trim().length() > 0) {
            try {
               int tempIndex = Integer.parseInt(value);
               if(getColumnType(tempIndex) == 1 || getColumnType(tempIndex) == 100) {
                  setColumnColor(selectedIndex, null);
                  selectedIndex = tempIndex;
                  
                  // Darken the color of the selected row
                  Color brightColor = getBackground();
                  // Each colour channel is reduced by 30 and floored at 0, so a background of
                  // (200, 10, 255) becomes (170, 0, 225).
                  Color darkColor = new Color(Math.max(0, brightColor.getRed() - 30), 
                        Math.max(0, brightColor.getGreen() - 30), Math.max(0, brightColor.getBlue() - 30));
      
                  setColumnColor(selectedIndex, darkColor);
               }
            } catch(NumberFormatException ex) {
               // An unparsable index is reported and the current selection is kept.
               System.out.println(StringTable.get(2721) + command + StringTable.get(3) + value);
            }
         }
      } else if(command != null && command.trim().equalsIgnoreCase(StringTable.get(7159))) {
         if(value != null && value.length() > 0) {
            // Replaces valueColumns completely; a null entry in the parsed list leaves 0 in that
            // slot.
            Long[] cols = parseLongs(value);
   
            if(cols != null) {
               valueColumns = new int[cols.length];
               for(int i = 0; i < cols.length; i++) {
                  if(i < cols.length && cols[i] != null) {
                     valueColumns[i] = cols[i].intValue();
                  }
               }
            }
         }
      } else if(command != null && command.trim().equalsIgnoreCase(StringTable.get(9000))) {
         if(value != null && value.trim().length() > 0) {
            try {
               // Surrounding whitespace is trimmed; an unparsable value is reported and the
               // previous scale is kept.
               scale = Integer.parseInt(value.trim());
            } catch(NumberFormatException ex) {
               System.out.println(StringTable.get(2721) + command + StringTable.get(3) + value);
            }
         }
      } else if(command != null && command.trim().equalsIgnoreCase(StringTable.get(9013))) {
         if(value != null && value.trim().length() > 0) {
            try {
               // Parsed like scale, and an invalid value likewise keeps the previous precision.
               precision = Integer.parseInt(value.trim());
            } catch(NumberFormatException ex) {
               System.out.println(StringTable.get(2721) + command + StringTable.get(3) + value);
            }
         }
      } else if(command != null && command.trim().equalsIgnoreCase(StringTable.get(9026))) {
         setThresholds(value);
      } else {
         super.applyCommand(command, value);
      }
   }

   // ------------------------ synchronized int insertRow(int rowIndex, Object key, Object[] obj)
   /////////// Inserts an row of data in position dictated by key ///////////
   public final synchronized int insertRow(int rowIndex, Object key, Object[] obj) {
      // If there is an extra colon in the index column, that overflow data belongs on
      // the same row but in columns that hold measurement values
      for(int i = 0; obj != null && i < obj.length; i++) {
         int type = getColumnType(i);
         if(obj[i] instanceof String && (type == 1 || type == 100)) {
            String s = (String)obj[i];
            // Only a colon after the first character splits the cell. "12:3:4" leaves "12" in the
            // cell, which the caller's array also sees, and maps {3, 4} to this row and column; a
            // leading colon leaves the cell unchanged.
            int colon = s.indexOf(':');
            if(colon > 0) {
               obj[i] = s.substring(0, colon);
               addValueMapping(rowIndex, i, s.substring(colon + 1));
            }
         }
      }

      return super.insertRow(rowIndex, key, obj);
   }
   
   protected final String formatNumber(double d, int precision, int type) {
      // Type 100 values of 1024 or more are divided by 1024, 1024² or 1024³ and given the matching
      // string-table suffix, so 1536 is shown as 1.5 plus a suffix. Smaller values, NaN and all
      // other types are formatted with 0 decimals, whatever precision was passed.
      if(type == 100) {
         if(d >= 1024 && !Double.isNaN(d)) {
            if(d < 1024 * 1024) {
               return super.formatNumber(d/1024, precision, type) + StringTable.get(28);
            } else if(d < 1024 * 1024 * 1024) {
               return super.formatNumber(d/(1024.0*1024.0), precision, type) + StringTable.get(32);
            } else {
               return super.formatNumber(d/(1024.0*1024.0*1024.0), precision, type) + StringTable.get(36);
            } 
         } else {
            return super.formatNumber(d, 0, type);
         }
      } else {
         return super.formatNumber(d, 0, type);
      }
   }

   /* Extracts double values from list of objects */
   protected final double convertValue(Object[] obj, int index, int type) {
      double d = Double.NaN;
      // For type 100, a String cell is parsed with Double.valueOf, so "2048" gives 2048.0. A
      // non-string or unparsable cell gives NaN and leaves the cell in place.
      if(type == 100 && obj != null && index >= 0 && index < obj.length) {
         try {
            if(obj[index] instanceof String) {
               String sNum = (String)obj[index];
               d = Double.valueOf(sNum).doubleValue();

               // Got the number, so we won't need the string any longer
               obj[index] = null;
            }
         } catch(NumberFormatException numberformatexception) {
         }
      } else {
         d = super.convertValue(obj, index, type);
      }
      return d;
   }

   /**
    * Type 100 reports flag 1; every other type uses the inherited mapping.
    */
   protected final int typeFlag(int type) {
      if(type == 100) {
         return 1;
      } else {
         return super.typeFlag(type);
      }
   }
   
   /**
    * Group 0 for type 100 is what makes getTotal sum those columns instead of counting rows.
    */
   protected final int typeGroup(int type) {
      if(type == 100) {
         return 0;
      } else {
         return super.typeGroup(type);
      }
   }

   // ------------------------ public synchronized String toText(char colSep) -----------------------------
   /////////// Returns grid values as plain text ///////////
   public final synchronized String toText(char colSep) {
      StringBuffer headers = null;
      // Header names are taken only from columns that are visible, wider than 5 and not hidden;
      // replaceText swaps one string-table string for another in each name.
      if(selectionCheckbox.getState()) {
         headers = new StringBuffer();
         String[] colNames = getColumnNames();
         int k = 0;
         for(int i = 0; colNames != null && i < colNames.length; i++) {
            if(isColumnVisible(i) && getColumnWidth(i) > 5 && !isColumnHidden(i)) {
               if(k > 0) {
                  headers.append(colSep);
               }
               if(colNames[i] != null) {
                  headers.append(replaceText(colNames[i], StringTable.get(1), StringTable.get(3)));
               }
               // k counts the emitted columns, as the table text does, so every name but the
               // first emitted one gets a leading separator.
               k++;
            }
         }
         // Ends the header line before the inherited table text is appended.
         headers.append(StringTable.get(5));
      }

      String tempHeaders = "";
      if(headers != null) {
         tempHeaders = headers.toString();
      }
      return tempHeaders + super.toText(colSep);
   }

   public final Frame showAsFrame(int width, int height, char sep) {
      // The frame is built only on the first call; later calls just show it again and ignore the
      // new size and separator. The text area is expected to be the first component of the
      // inherited frame.
      if(frame == null) {
         frame = super.showAsFrame(width, height, sep);
         frame.addWindowListener(new WindowCloseHandler(this));
         textArea = (TextArea)frame.getComponent(0);

         // set the title of the frame
         if(title != null) {
            frame.setTitle(StringTable.get(9114) + title);
         } else {
            frame.setTitle(StringTable.get(9122));
         }

         // add a panel with controls to the form
         Panel ctlPanel = new Panel(new FlowLayout(FlowLayout.LEFT));

         // Holds the separator; only its first character is used when the text is rebuilt.
         input = new TextField(1);
         input.setText(sep + "");

         Button btnSelect = new Button(StringTable.get(9140));
         btnSelect.addActionListener(this);
         // These action commands are the same strings that actionPerformed compares against to
         // select, select all and copy.
         btnSelect.setActionCommand(StringTable.get(6329));
         ctlPanel.add(new Label(StringTable.get(9149), Label.RIGHT));
         ctlPanel.add(input);
         ctlPanel.add(btnSelect);

         Button btnSelAll = new Button(StringTable.get(9160));
         btnSelAll.addActionListener(this);
         btnSelAll.setActionCommand(StringTable.get(6318));
         ctlPanel.add(btnSelAll);

         Button btnCopy = new Button(StringTable.get(9171));
         btnCopy.addActionListener(this);
         btnCopy.setActionCommand(StringTable.get(6338));
         ctlPanel.add(btnCopy);

         ctlPanel.add(selectionCheckbox);
         frame.add(StringTable.get(6469), ctlPanel);

         // Lays out the frame and panel and paints the panel at once, so the added controls appear
         // without waiting for a later repaint.
         frame.doLayout();
         ctlPanel.doLayout();
         ctlPanel.update(ctlPanel.getGraphics());
      } else {
         frame.show();
      }

      return frame;
   }


   // ------------------------ public synchronized void setFilterEnabled(int index, boolean enabled)----------------------

   public final synchronized void setFilterEnabled(int index, boolean enabled) {
      super.setFilterEnabled(index, enabled);
      
      // If the selected row has dropped out of visibleRows, the first visible row is selected
      // instead: with visibleRows {4, 7} and row 2 selected, row 2 is cleared and row 4 selected.
      // With no visible rows the selection is left as it is.
      int selectedRow = getPointIndex();
      if(selectedRow >= 0) {
         // If the selected row is no longer the currently visible one, select some other row instead
         boolean selectedVisible = false;
         for(int i = 0; visibleRows != null && i < visibleRows.length; i++) {
            if(selectedRow == visibleRows[i]) {
               selectedVisible = true;
               break;
            }
         }
         
         if(!selectedVisible && visibleRows != null && visibleRows.length > 0) {
            setRowSelected(selectedRow, false);
            setRowSelected(visibleRows[0], true);
         }
      }
   }

   // ------------------------ protected Image loadImage(String url) ----------------------
   protected final Image loadImage(String url) {
      return super.loadImage(url);
   }
   
   public final void repaint() {
      // Does nothing while setRepaintEnabled(false) is in effect.
      if(repaintEnabled) {
         super.repaint();
      }
   }

   public final String toString() {
      if(title != null) {
         return title;
      } else {
         return super.toString();
      }
   }


   private synchronized void addValueMapping(int rowIndex, int colIndex, String sValues) {
      // The map is created on first use, so hasData stays false until a cell carries extra values.
      if(sValues != null && valueMap == null) {
         valueMap = new DoubleArrayMap(this);
      }
      if(sValues != null) {
         // The text after the first colon is split on further colons, so "3:4" is stored as {3,
         // 4}.
         valueMap.put(rowIndex, colIndex, parseDoubles(sValues, ':'));
      }
   }
   
   private synchronized void setThresholds(String sValues) {
      thresholds = null;
      
      // For example, "10,,30" parses to {10, NaN, 30} and is stored as {10, 0, 30}; no value
      // leaves no thresholds.
      double[] temp = sValues != null ? parseDoubles(sValues, ',') : null;
      if(temp != null) {
         thresholds = new long[temp.length];
         for(int i = 0; i < temp.length; i++) {
            if(Double.isNaN(temp[i])) {
               // Use 0 to represent NaN
               thresholds[i] = 0;
            } else {
               thresholds[i] = (long)temp[i];
            }
         }
      }
   }



   /**
    * Parse all number values in the string into a double array, using sep as separator
    *
    * @param       str      the string with numeric values
    * @param       sep      separator
    */

   private static double[] parseDoubles(String str, char sep) {
      // First, count any separators to determine how many numbers this string contains
      int len = str.length();
      // Separators plus one gives the array size: "5,7" holds one separator and so two slots.
      int n = 1;
      for(int i = 0; i < len; i++) {
         if(str.charAt(i) == sep)
            n++;
      }

      // Parse all numbers and add them to result
      double[] result = new double[n];
      int count = 0;
      double num = Double.NaN;
      double divisor = 0;   // 0 until a decimal point, then 10 to the power of the digits after it
      double sign = 1;
      // Each number is built from its decimal digits, a decimal point and a minus sign; a field
      // without digits stays NaN.
      for(int i = 0; i < len; i++) {
         char c = str.charAt(i);
         // A separator or the final character closes the current field. The final character is
         // first folded in if it is a digit.
         if(c == sep || i == len - 1) {
            // If this is the last digit, include it in num before inserting the complete number into the result
            if(i == len - 1 && c >= '0' && c <= '9') {
               if(Double.isNaN(num))
                  num = 0;
               num = num * 10 + (c - '0');
               divisor *= 10;
            }
            result[count++] = sign * num / Math.max(divisor, 1);
            num = Double.NaN;
            divisor = 0;
            sign = 1;
            // A trailing separator means one more, empty field: "5," gives {5, NaN}.
            if(i == len - 1 && c == sep) {
               result[count++] = Double.NaN;
            }
         } else if(c >= '0' && c <= '9') {
            if(Double.isNaN(num))
               num = 0;
            num = num * 10 + (c - '0');
            divisor *= 10;
         } else if(c == '.') {
            divisor = 1;
         } else if(c == '-') {
            sign = -1;
         }
      }
      return result;
   }

   // ------------------------- private static String replaceText(String src, String findStr, String replaceStr) ----------------------

   private static String replaceText(String src, String findStr, String replaceStr) {
      // Returns src unchanged when findStr does not occur. Otherwise every non-overlapping
      // occurrence, scanning left to right, is replaced: "a_b_c" with "_" to " " gives "a b c".
      int i = src.indexOf(findStr);
      if(i == -1) {
         return src;  // nothing to do...
      }

      int findStrLen = findStr.length();
      char srcArray[] = src.toCharArray();
      StringBuffer str = new StringBuffer();
      int j = 0;
      for(; i != -1; i = src.indexOf(findStr, j)) {
         str.append(srcArray, j, i - j);
         j = i + findStrLen;
         str.append(replaceStr);
      }

      str.append(srcArray, j, srcArray.length - j);
      return str.toString();
   }

   protected final void fireEvent(DelayedTask task) {
      // A task with id 0 on a column of type 1 or 100 other than the current one clears the old
      // column's colour, selects the new column and darkens it the same way applyCommand does.
      if(task != null && task.getId() == 0) {
         if(task.getColumn() >= 0) {
            int type = getColumnType(task.getColumn());
            if((type == 1 || type == 100) && task.getColumn() != selectedIndex) {
               setColumnColor(selectedIndex, null);
               
               selectedIndex = task.getColumn();
               
               // Darken the color of the selected row
               Color brightColor = getBackground();
               Color darkColor = new Color(Math.max(0, brightColor.getRed() - 30), 
                     Math.max(0, brightColor.getGreen() - 30), Math.max(0, brightColor.getBlue() - 30));
   
               setColumnColor(selectedIndex, darkColor);
            }
         }
      } else if(task != null && !loaded && task.getId() == 4) {
         // Set before the row check, so a first load with no visible rows means no later load will
         // auto-select a row either.
         loaded = true;
         
         // After data has been loaded, select the first row
         if(getFilteredRowCount() > 0)
            setRowSelected(visibleRows[0], true);
      }
      
      // Every task, handled here or not, is still forwarded to the superclass.
      super.fireEvent(task);
   }


   // ------------------------ public void handleClick(DelayedTask task) ----------------------
   public final void handleClick(DelayedTask task) {
      int id = task.getId();
      // Only tasks with id 2 or 3 open the popup. The icon on the item found by findMenuItem is
      // refreshed from iconPath first, so a path that now resolves takes effect.
      if(id == 3 || id == 2) {
         ProbeMenuItem menuItem = findMenuItem(StringTable.get(6721));
         if(menuItem != null && iconPath != null) {
            URL iconUrl = resolveUrl(iconPath);
            if(iconUrl != null) {
               menuItem.setIconUrl(iconUrl);
            }
         }
         showPopupAsync(this, task.getPoint(), 
            task.getRowData());
      }
   }

   // ------------------------ public void actionPerformed(ActionEvent event)---------------------------

   public final void actionPerformed(ActionEvent event) {
      // The menu item is found by exact action-command match, and the last match wins. If none
      // matches, the event still goes out with a null item, together with the currently selected
      // row.
      if(event.getSource() instanceof PopupMenu) {
         Menu menu = (PopupMenu)event.getSource();
         String actionCommand = event.getActionCommand();
         ProbeMenuItem item = null;

         // Find the selected menu item that the user just clicked
         for(int i = 0; i < menu.getItemCount(); i++) {
            if(menu.getItem(i).getActionCommand().equals(actionCommand)) {
               item = (ProbeMenuItem)menu.getItem(i);
            }
         }

         int rowIndex = getPointIndex();

         // fire an event to all probeListeners
         ProbeEvent probeEvent = new ProbeEvent(this, item, rowIndex);
         // Listeners are called in order on the event thread, and the size is read before the
         // loop.
         int size = listeners.size();
         for(int i = 0; i < size; i++) {
            if(listeners.elementAt(i) != null) {
               ((ProbeListener)listeners.elementAt(i)).onProbeEvent(probeEvent);
            }
         }
         
      } else if(event.getActionCommand().equalsIgnoreCase(StringTable.get(6318))) {
         if(textArea != null) {
            textArea.requestFocus();
            textArea.selectAll();
            textArea.repaint();
         }
      } else if(event.getActionCommand().equalsIgnoreCase(StringTable.get(6329))) {
         // Rebuilds the text with the first character of the separator field and selects all of
         // it; an empty field leaves the text area unchanged.
         if(input != null && textArea != null) {
            String s = input.getText();
            if(s != null && s.length() > 0) {
               char c = s.charAt(0);
               String str = toText(c);
               textArea.requestFocus();
               textArea.setText(str);
               textArea.selectAll();
            }
         }
      } else if(event.getActionCommand().equalsIgnoreCase(StringTable.get(6338))) {
         // Copies the text area's selection to the system clipboard. Before showAsFrame has run,
         // textArea is null and control ends in the NullPointerException branch.
         try {
            StringSelection stringSelection = new StringSelection(textArea.getSelectedText());
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Clipboard clipboard = toolkit.getSystemClipboard();
            clipboard.setContents(stringSelection, stringSelection);
         } catch(SecurityException secauthex) {
            // no permission to access the System Clipboard
            try {
               // Without clipboard permission a string-table command is passed to runCommand; if
               // that fails too, a message dialog is shown.
               runCommand(StringTable.get(6353));
            } catch(InvocationTargetException invokeerr) {
               String msg = StringTable.get(6380);
               new MessageDialog(msg).show();
            }
         } catch(NullPointerException npex) {
            System.out.println(StringTable.get(6444) + npex.getMessage());
         }
      }
   }

   public final void itemStateChanged(ItemEvent e) {
      if(e.getSource() == selectionCheckbox) {
         // Rebuilds the text with the current separator so the header line appears or disappears.
         String s = input.getText();
         if(s != null && s.length() > 0) {
            char c = s.charAt(0);
            String str = toText(c);
            textArea.requestFocus();
            textArea.setText(str);
            textArea.selectAll();
         }
      } else if(e.getSource() instanceof com.bridalix.chart.ChartBase) {
         // The sample's index, or its series when the index is negative, is an offset from the top
         // row: with top row 10 and index 2, rowIndexAt(12) becomes the selected row.
         ChartSample sample = (ChartSample)e.getItem();
         int index;
         if(sample.getIndex() >= 0) {
            index = rowIndexAt(getTopRow() + sample.getIndex());
         } else {
            index = rowIndexAt(getTopRow() + sample.getSeries());
         }
         setRowSelected(getPointIndex(), false);
         setRowSelected(index, true);
         this.requestFocus();
      }
   }

   /**
    * Filled by findCellAt; entries 0 and 2 become the row and column of hover events, and -1 in
    * entry 2 means no hit.
    */
   private int hitCell[] = new int[3];
   /**
    * Last reported hitCell[2]; listeners hear about hover only when this changes.
    */
   private int lastHitRow = -1;

   // ------------------------ protected void updateHover(MouseEvent event) ------------------------------
   protected final void updateHover(MouseEvent event) {
      if(event == null)
         return;

      int x = event.getX();
      int y = event.getY();
      findCellAt(x, y, hitCell);

      // Points inside cellBounds or bounds count as no hit, even if findCellAt found a cell there.
      if(cellBounds.contains(x, y) || bounds.contains(x, y)) {
         hitCell[2] = -1; // no hit
      }

      if(hitCell[2] != lastHitRow) {
         ProbeEvent gevent = null;
         // Inside cellArea the event carries the hit cell; anywhere else it carries (-1, -1) and
         // resets lastHitRow.
         if(cellArea.contains(x, y)) {
            gevent = new ProbeEvent(this, hitCell[0], hitCell[2]);
            lastHitRow = hitCell[2];
         } else {
            gevent = new ProbeEvent(this, -1, -1);
            lastHitRow = -1;
         }
   
         // propagate event to list of probeListener:
         int size = listeners.size();
         for(int i = 0; gevent != null && i < size; i++) {
            if(listeners.elementAt(i) != null) {
               ((ProbeListener)listeners.elementAt(i)).onProbeEvent(gevent);
            }
         }
      }
   
      // The inherited hover handling always runs, whether or not an event was sent.
      super.updateHover(event);
   }

   // Accessors used by the window and popup helper classes
   static final Frame getFrame(ChartProbe probe) {
      return probe.frame;
   }

   /**
    * Stores the frame on the probe and returns the same frame so callers can chain it.
    */
   static final Frame setFrame(ChartProbe probe, Frame frame) {
      probe.frame = frame;
      return frame;
   }

   static final PopupMenu getPopupMenu(ChartProbe probe) {
      return probe.popupMenu;
   }

}
