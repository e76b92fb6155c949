/*
 * Builds a tabbed view of seven chart probes, each stacked above a monitor panel, and routes
 * events between them. The constructor creates the widgets and the menu links between probes. init
 * hands the slower work (images, probe initialisation and applet parameters) to a thread that ends
 * by calling start. Probes, monitors, suffixes and panel names are parallel arrays indexed by a
 * probe's getIndex, and selected holds the probe that raised the last probe event. Grid, tab and
 * probe events come back through the listener methods, which keep each monitor pointed at its
 * probe and start or stop probes as tabs change.
 */
package com.bridalix.probe.client;

import app.table.TabPanel;
import app.table.GridListener;
import app.table.TabPainter;
import app.table.DelayedTask;
import app.table.TabListener;
import strings.StringTable;
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;

/**
 * <p><code>TrafficApplet</code> shows a set of chart probes in a tabbed
 * panel, each together with its monitor panel.
 *
 */
public class TrafficApplet extends Applet 
  implements GridListener, TabListener, ProbeListener, Runnable {

  // The suffixes used for the probe resources and image parameters
  private static final String[] suffixes = {
    StringTable.get(10345), 
    StringTable.get(10354), 
    StringTable.get(10361), 
    StringTable.get(10370), 
    StringTable.get(10377), 
    StringTable.get(10386), 
    StringTable.get(10394)};
  // The panel names
  private static final String[] panelNames = {
    StringTable.get(10404),
    StringTable.get(10414),
    StringTable.get(10420),
    StringTable.get(10434),
    StringTable.get(10453),
    StringTable.get(10480),
    StringTable.get(10494)
  };

  private TabPanel panel = null;
  /**
   * Index i here matches index i in monitors, suffixes and panelNames, and each probe is built
   * with i as its index, so getIndex can find its monitor and tab name.
   */
  private ChartProbe[] probes = null;
  private MonitorPanel[] monitors = null;
  /**
   * Replaced by every probe event. start and getExportData act on it.
   */
  private ChartProbe selected = null;
  /**
   * Set by run once the probes are initialised; start does nothing before that.
   */
  private volatile boolean initialized = false;
  
  /**
   * Creates new applet panel with one tab per probe, each holding the
   * probe and its monitor panel, and adds the menu links between the probes.
   *
   */
  public TrafficApplet() {   
    // One adapter serves all probes. It finds the monitor through getMonitors, so monitors must be
    // filled before any resize arrives, which the loop below does.
    ResizeAdapter adapter = new ResizeAdapter(this); 

    panel = new TabPanel();
    panel.setBackground(Color.white);
    panel.setTabBackground(new Color(0xCFCFCE));
    panel.setFont(new Font(StringTable.get(3151), Font.PLAIN, 11));
    panel.addTabListener(this);
    panel.setCloseButtons(true);
    panel.setCaption(StringTable.get(10521));
    
    probes = new ChartProbe[7];
    monitors = new MonitorPanel[probes.length];

    for (int i = 0; i < probes.length; i++) {
      probes[i] = new ChartProbe(i, panelNames[i]);
      probes[i].setInteractive(true);
      // Repainting starts off. handleClick and the menu-link path in onProbeEvent switch it on
      // after updating the monitor.
      probes[i].setRepaintEnabled(false);
      probes[i].setApplet(this);
      probes[i].setResourceName(suffixes[i] + StringTable.get(461));
      probes[i].addClickListener(this);
      probes[i].addListener(this);
      probes[i].addComponentListener(adapter);
      monitors[i] = new MonitorPanel(panelNames[i]);
      monitors[i].setBackground(new Color(0xCFCFCE));
      monitors[i].highlightSeries(-1);
      monitors[i].addSelectionListener(probes[i]);
      // The two rows of the GridLayout are equal, so the probe and its monitor split the tab's
      // height evenly.
      Container cont = new Panel(new GridLayout(2, 1));
      cont.add(probes[i]);
      cont.add(monitors[i]);
      // The tab title is also the lookup key in tabChanged, which matches titles ignoring
      // case and takes the first hit.
      panel.add(panelNames[i], cont);
    }
    // Gives start a probe to run before any probe event has chosen one.
    selected = probes[0];
    
    // Add menu items linking the probes
    probes[0].addMenuItemWithData(StringTable.get(10535), new int[] {0}, probes[3], new int[] {2});
    probes[0].addMenuItemWithData(StringTable.get(10566), new int[] {0}, probes[4], new int[] {4});

    probes[1].addMenuItemWithData(StringTable.get(10605), new int[] {0}, probes[3], new int[] {0});
    probes[1].addMenuItemWithData(StringTable.get(10638), new int[] {0}, probes[2], new int[] {0});
    probes[1].addMenuItemWithData(StringTable.get(10678), new int[] {0}, probes[2], new int[] {2});
    probes[1].addMenuItemWithData(StringTable.get(10723), new int[] {0}, probes[4], new int[] {0});
    probes[1].addMenuItemWithData(StringTable.get(10777), new int[] {0}, probes[4], new int[] {2});

    // Two pairs at once: axes 0 and 2 of the selected column become filters 0 and 2 of probe 4.
    probes[2].addMenuItemWithData(StringTable.get(10836), new int[] {0, 2}, probes[4], new int[] {0, 2});
    probes[2].addMenuItemWithData(StringTable.get(10877), new int[] {0}, probes[3], new int[] {0});
    probes[2].addMenuItemWithData(StringTable.get(10912), new int[] {2}, probes[3], new int[] {0});
    probes[2].addMenuItemWithData(StringTable.get(10952), new int[] {0}, probes[4], new int[] {0});
    probes[2].addMenuItemWithData(StringTable.get(11009), new int[] {2}, probes[4], new int[] {2});
    
    probes[3].addMenuItemWithData(StringTable.get(10535), new int[] {2}, probes[3], new int[] {2});
    probes[3].addMenuItemWithData(StringTable.get(10566), new int[] {2}, probes[4], new int[] {4});
    probes[3].addMenuItemWithData(StringTable.get(10605), new int[] {0}, probes[3], new int[] {0});
    probes[3].addMenuItemWithData(StringTable.get(10638), new int[] {0}, probes[2], new int[] {0});
    probes[3].addMenuItemWithData(StringTable.get(10678), new int[] {0}, probes[2], new int[] {2});
    
    probes[4].addMenuItemWithData(StringTable.get(10566), new int[] {4}, probes[4], new int[] {4});
    probes[4].addMenuItemWithData(StringTable.get(10535), new int[] {4}, probes[3], new int[] {2});
    probes[4].addMenuItemWithData(StringTable.get(10836), new int[] {0, 2}, probes[4], new int[] {0, 2});
    probes[4].addMenuItemWithData(StringTable.get(10877), new int[] {0}, probes[3], new int[] {0});
    probes[4].addMenuItemWithData(StringTable.get(10912), new int[] {2}, probes[3], new int[] {0});

    probes[5].addMenuItemWithData(StringTable.get(11071), new int[] {3}, probes[5], new int[] {3});
    probes[5].addMenuItemWithData(StringTable.get(11093), new int[] {0}, probes[6], new int[] {0});
    probes[5].addMenuItemWithData(StringTable.get(11133), new int[] {0}, probes[6], new int[] {4});  
    
    for (int i = 0; i < probes.length; i++) {
      // These two commands are the ones onProbeEvent checks first, giving every probe a reset
      // entry and a frame-view entry.
      probes[i].addMenuItem(StringTable.get(11178), StringTable.get(6710));
      probes[i].addMenuItem(StringTable.get(11187), StringTable.get(6714));
    }
    
    // Turn off the advanced GUI when both system properties match.
    try {
      // A missing property makes trim throw NullPointerException, and a restricted environment
      // throws SecurityException. Both are caught, and either way the advanced GUI keeps its
      // current setting.
      String firstProperty = System.getProperty(StringTable.get(9290)).trim().toLowerCase();
      String secondProperty = System.getProperty(StringTable.get(11199)).trim().toLowerCase();
      if (firstProperty.startsWith(StringTable.get(11212)) && secondProperty.startsWith(StringTable.get(11221)))
        setAdvancedGui(false);
    } catch (SecurityException se) {
    } catch (NullPointerException npe) {        
    }
    
    setLayout(new BorderLayout());
    add(StringTable.get(2439), panel);
  }  
  
  /**
   * Initializes the applet.
   */
  public final void init() {
    (new Thread(this)).start();
  }
  
  /**
   * Finishes the initialization. Runs in the thread started by
   * <code>init()</code>.
   *
   */
  public final void run() {
    // Set the images for all monitor panels.
    for (int i = 0; i < monitors.length; i++) {
      // loadImage gives null when loading fails, and that null is passed on unchanged.
      monitors[i].setTabImage(StringTable.get(2649), loadImage(StringTable.get(9907)));
      monitors[i].setTabImage(StringTable.get(2653), loadImage(StringTable.get(9927)));
      monitors[i].setTabImage(StringTable.get(2644), loadImage(StringTable.get(9947)));
      monitors[i].setBackgroundImage(loadImage(StringTable.get(9968)));
    }
    // Initialize the probes.
    for (int i = 0; probes != null && i < probes.length; i++) {
      // Probes are initialised only after the monitors have their images, and before any parameter
      // is applied to them.
      if (probes[i] != null) probes[i].init();
    }
    
    // Apply the applet parameters.
    setParameter(StringTable.get(9997), getParameter(StringTable.get(9997)));
    String value = getParameter(StringTable.get(10011));
    // This one is applied only when non-blank, because setParameter turns the advanced GUI on for
    // a null value and would undo the property check in the constructor.
    if (value != null && value.trim().length() > 0)
      setParameter(StringTable.get(10011), value);
    probes[0].setIconPath(StringTable.get(10029));
    probes[1].setIconPath(StringTable.get(10053));
    probes[2].setIconPath(StringTable.get(10073));
    probes[3].setIconPath(StringTable.get(10101));
    probes[4].setIconPath(StringTable.get(10134));
    probes[5].setIconPath(StringTable.get(10175));
    probes[6].setIconPath(StringTable.get(10203));
    for (int i = 0; monitors != null && i < monitors.length; i++)
      monitors[i].setUnit(StringTable.get(10244));

    // Make sure we can receive keys.
    probes[0].requestFocus();
    // Probe 0 is made active here, independent of which probe the final start call chooses.
    probes[0].setActive(true);

    panel.setBackgroundImage(loadImage(StringTable.get(9968)));
    
    // Apply the image parameters
    setParameter(StringTable.get(10272), getParameter(StringTable.get(10272)));
    for (int i = 0; suffixes != null && i < suffixes.length; i++) {
      // setParameter gives a tab an image only when the name starts with StringTable.get(10304) and
      // ends with that probe's suffix.
      String paramName = StringTable.get(10285) + suffixes[i];
      setParameter(paramName, getParameter(paramName));
    }
    // Finally start the selected probe
    initialized = true;
    start();
  }
  
  /**
   * Starts the selected probe, or the first probe if none is selected.
   */
  public final void start() {
    // The container calls start right after init returns, while run is still initialising the
    // probes; run calls it again when it is done.
    if (!initialized) return;
    // Falls back to probe 0 when no probe is selected, so one probe always runs after start.
    if (selected != null) {
      selected.start();
      selected.setActive(true);
    } else {
      probes[0].start();
      probes[0].setActive(true);
    }
  }
  
  /**
   * Stops all probes.
   */
  public final void stop() {
    for (int i = 0; probes != null && i < probes.length; i++) {
      if (probes[i] != null) {
        // Deactivated before it is stopped, in the reverse order of start.
        probes[i].setActive(false);
        probes[i].stop();
      }
    }
  }
  
  /**
   * Destroys all probes.
   */
  public final void destroy() {
    for (int i = 0; probes != null && i < probes.length; i++) {
      if (probes[i] != null) probes[i].destroy();
    }
  }
  
  /**
   * Applies the specified property parameter.
   *
   * @param name the name of the property
   * @param value the value of the property
   */
  public final void setParameter(String name, String value) {
    
    // A null or blank name does nothing, and the trimmed name is used for every comparison below.
    if (name == null || name.trim().length() == 0) return;
    name = name.trim();
    
    if (name.equalsIgnoreCase(StringTable.get(9997))) {
      Color bg = new Color(0xCFCFCE);
      // A null value keeps the same accent colour that the constructor sets.
      if (value != null)
        bg = com.bridalix.chart.ChartApplet.parseColor(value);
      panel.setTabBackground(bg);
    } else if (name.equalsIgnoreCase(StringTable.get(10272))) {
      panel.setTabIcon(null, loadImage(value));
    } else if (name.toLowerCase().startsWith(StringTable.get(10304))) {
      // Every suffix that ends the name gets the image, not just the first one.
      for (int i = 0; panelNames != null && i < panelNames.length; i++) {
        try {
          if (name.trim().toLowerCase().endsWith(suffixes[i].trim().toLowerCase()))
            panel.setTabIcon(panelNames[i], loadImage(value));
        } catch (NullPointerException npe) {
        } catch (IndexOutOfBoundsException ioobe) {
        }
      }
    } else if (name.equalsIgnoreCase(StringTable.get(10011))) {
      // Only the trimmed value equal to StringTable.get(16), ignoring case, switches the GUI off. Any
      // other value, null included, switches it on.
      if (value != null && value.trim().equalsIgnoreCase(StringTable.get(16)))
        setAdvancedGui(false);
      else
        setAdvancedGui(true);
    }
  }
  
  /**
   * Switches the advanced graphical user interface on or off for the
   * panel and all probes.
   *
   * @param b <code>true</code> to switch it on
   */
  public final void setAdvancedGui(boolean b) {
    panel.setAdvancedGui(b);
    for (int i = 0; probes != null && i < probes.length; i++) {
      if (probes[i] != null) probes[i].setAdvancedGui(b);
    }
    // Each switch is reported on standard output.
    String gui = b ? StringTable.get(10342) : StringTable.get(3645);
    System.out.println(StringTable.get(10318) + gui);
  }
  
  /**
   * Returns selected data. Will return the selected text from the text area
   * of the selected probe, or if no text is selected, then its entire text,
   * or else the probe's data as text, separated by the character in its
   * input field or by a comma. Never returns <code>null</code>.
   *
   */
  public final String getExportData() {
    String d = "";
    // Check if we should export the text area
    if (selected != null && selected.textArea != null) {
      // Order of preference: the selected text, then the whole text area, then the probe's own
      // data as text.
      d = selected.textArea.getSelectedText();
      if (d == null || d.trim().length() == 0)
        d =  selected.textArea.getText();
    }
    // Or export the probe data.
    if (d == null || d.trim().length() == 0)  {
      String f = selected.input != null ? selected.input.getText() : null;
      // A one-character field sets the separator, so "|" gives '|'. An empty or longer entry falls
      // back to ','.
      if (f != null && f.length() == 1) 
        d = selected.toText(f.charAt(0));
      else
        d = selected.toText(',');
    }
    return d != null ? d : "";
  }

  /**
   * Loads and returns the image at the specified file path, or
   * <code>null</code> if loading fails.
   *
   * @param filepath the file path of the image
   */
  private Image loadImage(String filepath) {
    try {
      // Every image is loaded through probe 0, so this needs the probes built by the constructor.
      // Any exception becomes null.
      return probes[0].loadImage(filepath);
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Handles events from the probes.
   *
   */
  public final void handleClick(DelayedTask task) {
    if (task == null) return;
    Object obj = task.getSource();
    if (task.getSource() instanceof ChartProbe) {
      // Ignore probes without a valid index.
      if (((ChartProbe)obj).getIndex() < 0)
        return;
      // Pause painting so we can update monitors
      ChartProbe cp = (ChartProbe)obj;
      // Repainting is off while the monitor is updated, then switched back on with an explicit
      // repaint, even for event types that change nothing.
      cp.setRepaintEnabled(false);
      
      MonitorPanel m = monitors[cp.getIndex()];
      if (m != null) {
        // Types 0 and 4 to 8 all fall into the single call, so no break is needed. Other types
        // leave the monitor untouched.
        switch (task.getId()) {
        case 0:
        case 4: 
        case 5: 
        case 6: 
        case 7: 
        case 8:
          m.setSource(cp);
        }
      }
      
      // Resume painting
      cp.setRepaintEnabled(true);
      cp.repaint();
    }
  }

  /**
   * Handles tab events from the panels.
   *
   */
  public final void tabChanged(TabPainter event) {
    if (event == null) return;
    
    int type = event.getType();
    String title = event.getTitle();
    Object src = event.getSource();
    
    if (src instanceof MonitorPanel) {
      // A monitor's own title replaces the event title, so both probe tabs and monitor panels map
      // to the same index.
      title = ((MonitorPanel)src).getTitle();
    }
    int i = -1;
    for (int j = 0; j < panelNames.length; j++)
      if (title.equalsIgnoreCase(panelNames[j])) {
        i = j;
        break;
      }
    
    // An unknown title, or an index with no probe, ends the handler without action.
    if (i < 0 || probes == null || i >= probes.length)
      return;

    switch (type) {
    case 0:
    case 2:
      // Make sure the monitor is being updated and 
      // the selected probe is being started
      monitors[i].setSource(probes[i]);
      probes[i].setActive(true);
      probes[i].requestFocus();
      probes[i].start();
      break;
    case 1:
      // Stop the probe unless its monitor panel still needs it.
      if (!monitors[i].hasDetachedTabs()) {
        probes[i].setActive(false);
        probes[i].stop();
      }
      break;
    }
  }

  /**
   * Handles probe events.
   *
   */
  public final void onProbeEvent(ProbeEvent pe) {
    if (pe == null || pe.getProbe() == null) return;
    
    ChartProbe cp = pe.getProbe();
    // Set for every event type, before the type is checked.
    selected = cp;
    
    ProbeMenuItem mi = pe.getItem();
    String cmd = null;
    if (mi != null) cmd = mi.getActionCommand();
    
    switch (pe.getKind()) {
    case 0:
      if (cmd != null && cmd.trim().equalsIgnoreCase(StringTable.get(6710))) {
        // Reset probe and update its monitor panel
        cp.reset();
        int i = cp.getIndex();
        if (monitors != null && i < monitors.length && monitors[i] != null)
          monitors[i].setSource(cp);
      } else if (cmd != null && cmd.trim().equalsIgnoreCase(StringTable.get(6714))) {
        cp.showAsFrame(620, 400, '|');
      } else if (cmd != null && cmd.trim().equalsIgnoreCase(StringTable.get(6721))) {
        // The URL is opened through the applet context, using the command string itself as the
        // target window name.
        if (mi != null && mi.getIconUrl() != null && getAppletContext() != null)
          getAppletContext().showDocument(mi.getIconUrl(), StringTable.get(6721));      
      } else if (mi != null) {
        // Get menu item arguments
        ChartProbe targetProbe = mi.getProbe();
        int[] sourceAxis = mi.getIndexes();
        int[] targetAxis = mi.getValueIndexes();
        // Without a target probe and two non-empty index arrays, the item is ignored and the
        // target is left untouched.
        if (targetProbe == null || sourceAxis == null || 
            sourceAxis.length <= 0 || targetAxis == null || 
            targetAxis.length <= 0)
          return;
        // Stop the painting while the target probe is updated.
        targetProbe.setRepaintEnabled(false);
        // Reset the target probe before we take over.
        targetProbe.reset();
        // With no selected column, the target is reset and reloaded with no filters.
        int col = cp.getPointIndex();
        if (col >= 0) {
          // Set the filters from the selected values.
          for (int i = 0; i < sourceAxis.length && i < targetAxis.length; i++) {
            String valuename = cp.stringValueAt(col, sourceAxis[i]);
            // A blank value name sets no filter, but the loop below still enables that target
            // axis. Example: with {0, 2} to {0, 2} and column 5 selected, the names of axes 0 and
            // 2 at column 5 become filters 0 and 2, each ending in StringTable.get(5698).
            if (valuename != null && valuename.trim().length() > 0)
              targetProbe.setFilter(targetAxis[i], valuename + StringTable.get(5698));
          }
          // Enable the filters that were set.
          for (int i = 0; i < targetAxis.length; i++)
            targetProbe.setFilterEnabled(targetAxis[i], true);
        }
        targetProbe.reload(false);
        // Resume painting.
        targetProbe.setRepaintEnabled(true);
        
        // Update the monitor panel of the target probe and select its tab
        int i = targetProbe.getIndex();
        if (monitors != null && i < monitors.length && monitors[i] != null)
          monitors[i].setSource(targetProbe);

        // Selecting the tab brings the filtered target into view.
        if (panelNames != null && i < panelNames.length) 
          panel.selectTab(panelNames[i]);
      }
      break;
      
    case 1:
      {
        // Update the selected index in the monitor panel
        int i = cp.getIndex();
        if (monitors != null && i < monitors.length && monitors[i] != null)
          monitors[i].highlightSeries(pe.getColIndex() - cp.getTopRow());
        break;
      }
    }
  }

  /**
   * Hands ResizeAdapter the monitor array itself, not a copy.
   */
  static final MonitorPanel[] getMonitors(TrafficApplet applet) {
    return applet.monitors;
  }
}
