/*
 * Clears the probe's frame reference once that frame window has closed. Close events from any
 * other window leave the reference unchanged, so a frame that has already been replaced is not
 * cleared by mistake.
 */
package com.bridalix.probe.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listens to the closing of the probe's frame window.
 */
class WindowCloseHandler extends WindowAdapter {

    // reference to the containing probe
    private final ChartProbe probe;
    
    /**
     * Creates a new handler
     * @param source the containing ChartProbe
     */
    WindowCloseHandler(ChartProbe source) {
        probe = source; 
    }

    /**
     * Clear the probe's frame reference when that frame has been closed.
     * @param e the event to process
     */
    public final void windowClosed(WindowEvent e) {
        if (e.getSource() == ChartProbe.getFrame(probe)) {
            // After this, ChartProbe.getFrame returns null for this probe until some other code
            // sets a new frame.
            ChartProbe.setFrame(probe, null);
        }
    }

}
// eof
