/*
 * Timer of a ChartApplet, started by its start method. It runs while the applet's field still
 * holds it, so stop ends it. Mode 0 reloads the data source (the properties file) every refresh
 * interval, as init merges it with the applet parameters. Nothing in the code shows what mode 1
 * does or the unit of its repeat interval: reapplying the sub-chart parameters every repeat
 * interval, in milliseconds, is this project's choice, not a recovered fact.
 */
package com.bridalix.chart;

import java.util.Hashtable;

import strings.StringTable;

class TimerThread extends Thread
{
	private ChartApplet applet;
	
	private int mode;
	
	TimerThread(ChartApplet applet, int mode, String name)
	{
		super(name);
		
		this.applet = applet;
		this.mode = mode;
	}
	
	private boolean isCurrent()
	{
		if (mode == 0)
			return ChartApplet.tickerThreadOf(applet) == this;
		return ChartApplet.secondTickerOf(applet) == this;
	}
	
	public void run()
	{
		while (isCurrent())
		{
			try
			{
				sleep(mode == 0 ? ChartApplet.refreshMillisOf(applet) : ChartApplet.repeatIntervalOf(applet));
			}
			catch (InterruptedException ex)
			{
				// stop clears the field before interrupting, so the loop test ends the thread.
				continue;
			}
			if (!isCurrent())
				break;
			
			String source = ChartApplet.dataSourceOf(applet);
			if (mode == 0 && source == null)
				continue;
			
			applet.chart.setUpdateEnabled(false);
			if (mode == 0)
			{
				Hashtable settings = new Hashtable();
				applet.loadProperties(source, settings);
				
				// As in init, the parameters override the file except for the data-source key.
				String dataSource = (String)settings.get(StringTable.get(2258));
				applet.collectParameters(settings);
				if (dataSource != null)
					settings.put(StringTable.get(2258), dataSource);
				
				applet.applySettings(settings);
			}
			else
				ChartApplet.reloadSubChartsOf(applet);
			applet.chart.setUpdateEnabled(true);
			applet.chart.repaint();
		}
	}
}
