/*
 * Callback that ChartProbe calls directly for each menu choice and hover change.
 */
package com.bridalix.probe.client;

public interface ProbeListener {
    public void onProbeEvent(ProbeEvent probeEvent);
}
