/*
 * When a ChartProbe is resized, this listener sets that probe again as the source of the monitor
 * panel at its index.
 */
package com.bridalix.probe.client;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeAdapter extends ComponentAdapter {
  ResizeAdapter(TrafficApplet a) {
    applet = a;
  }
  private final TrafficApplet applet;
  public final void componentResized(ComponentEvent e) {
    if (e.getSource() instanceof ChartProbe) {
      ChartProbe cp = (ChartProbe)e.getSource();
      MonitorPanel mp = TrafficApplet.getMonitors(applet)[cp.getIndex()];
      mp.setSource(cp);
    }
  }
}
