/*
 * AWT menu item for a ChartProbe popup that carries extra data: a target probe, index and
 * value-index arrays, and an icon URL. A null action command falls back to the label. The arrays
 * are kept as given and returned as they are, and handleClick can replace the icon URL later.
 */
package com.bridalix.probe.client;

import java.awt.MenuItem;
import java.net.URL;

public class ProbeMenuItem extends MenuItem {
   private ChartProbe probe;
   private int[] indexes;
   private int[] valueIndexes;
   private URL iconUrl;

   public ProbeMenuItem(String label, String actionCommand, URL iconUrl, ChartProbe probe, int[] indexes, int[] valueIndexes) {
      super(label);
      if(actionCommand != null) {
         setActionCommand(actionCommand);
      } else {
         setActionCommand(label);
      }
      this.iconUrl = iconUrl;
      this.probe = probe;
      this.indexes = indexes;
      this.valueIndexes = valueIndexes;
   }

   public final ChartProbe getProbe() {
      return probe;
   }

   public final int[] getIndexes() {
      return indexes;
   }

   public final int[] getValueIndexes() {
      return valueIndexes;
   }
   
   public final void setIconUrl(URL url) {
      iconUrl = url;
   }
   
   public final URL getIconUrl() {
      return iconUrl;
   }
}
