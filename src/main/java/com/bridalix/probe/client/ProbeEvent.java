/*
 * Event that ChartProbe sends to its ProbeListener objects, using the ID one above
 * AWTEvent.RESERVED_ID_MAX. Kind 0 marks a popup menu choice and carries the item and selected
 * row. Kind 1 marks a hover change and carries a row and column; fields a kind does not set keep
 * their defaults.
 */
package com.bridalix.probe.client;

import java.awt.AWTEvent;

public class ProbeEvent extends AWTEvent {
   private int kind;
   private int rowIndex;
   private int colIndex;
   private ProbeMenuItem item;

   public ProbeEvent(ChartProbe source, ProbeMenuItem item, int index) {
      super(source, AWTEvent.RESERVED_ID_MAX + 1);
      this.item = item;
      rowIndex = index;
      kind = 0;
   }

   public ProbeEvent(ChartProbe source, int rowIndex, int colIndex) {
      super(source, AWTEvent.RESERVED_ID_MAX + 1);
      this.rowIndex = rowIndex;
      this.colIndex = colIndex;
      kind = 1;
   }

   public final int getKind() {
      return kind;
   }

   public final ChartProbe getProbe() {
      return (ChartProbe)getSource();
   }

   public final ProbeMenuItem getItem() {
      return item;
   }

   public final int getRowIndex() {
      return rowIndex;
   }
   
   public final int getColIndex() {
      return colIndex;
   }
}
