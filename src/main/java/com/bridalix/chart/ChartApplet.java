/*
 * Hosts one ChartBase component in an applet and configures it from string key/value settings,
 * which come from applet parameters and optionally from a line-based properties file fetched by
 * URL. init creates the chart, builds child applets, merges the file settings with the parameters,
 * and passes the result to applySettings, which sends each pair through setProperty. setProperty
 * lowercases the key and dispatches it to the matching chart setter. Child applets read their
 * parameters through the parent under a key prefix. Sample selections come back through
 * itemStateChanged, which looks up a link action and either shows a URL or runs a command through
 * reflection. start and stop manage two TimerThread instances, which read their settings through
 * the static accessors at the end.
 */
package com.bridalix.chart;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import strings.StringTable;

public abstract class ChartApplet extends Applet implements ItemListener
{
	/**
	 * Parameter names that collectParameters looks up one by one, lowercasing each name first. The
	 * list also holds every entry of rangeKeys, the base target key (TABLE entry 463) and the
	 * data-source key (TABLE entry 2258), so all of these are copied from the applet parameters
	 * when present.
	 */
	private static final String[] knownKeys = {
			StringTable.TABLE.get(887), StringTable.TABLE.get(899), StringTable.TABLE.get(912), StringTable.TABLE.get(923), StringTable.TABLE.get(936), StringTable.TABLE.get(949), 
			StringTable.TABLE.get(963), StringTable.TABLE.get(972), StringTable.TABLE.get(987), StringTable.TABLE.get(1000), StringTable.TABLE.get(1013), StringTable.TABLE.get(1028),
			StringTable.TABLE.get(1045), StringTable.TABLE.get(1063), StringTable.TABLE.get(1078), StringTable.TABLE.get(1095), StringTable.TABLE.get(1113), StringTable.TABLE.get(1128),
			StringTable.TABLE.get(1149), StringTable.TABLE.get(1160), StringTable.TABLE.get(1171), StringTable.TABLE.get(1187), StringTable.TABLE.get(1203), StringTable.TABLE.get(1213),
			StringTable.TABLE.get(1218), StringTable.TABLE.get(1229), StringTable.TABLE.get(1238), StringTable.TABLE.get(1246), StringTable.TABLE.get(1259), StringTable.TABLE.get(1271),
			StringTable.TABLE.get(1288), StringTable.TABLE.get(1306), StringTable.TABLE.get(1326), StringTable.TABLE.get(1339), StringTable.TABLE.get(1357), StringTable.TABLE.get(1373),
			StringTable.TABLE.get(1392), StringTable.TABLE.get(1402), StringTable.TABLE.get(1417), StringTable.TABLE.get(1439), StringTable.TABLE.get(1454), StringTable.TABLE.get(1470),
			StringTable.TABLE.get(1485), StringTable.TABLE.get(1502), StringTable.TABLE.get(1517), StringTable.TABLE.get(1534), StringTable.TABLE.get(1553), StringTable.TABLE.get(1571),
			StringTable.TABLE.get(1591), StringTable.TABLE.get(1607), StringTable.TABLE.get(1622), StringTable.TABLE.get(1639), StringTable.TABLE.get(1659), StringTable.TABLE.get(1678),
			StringTable.TABLE.get(1693), StringTable.TABLE.get(1713), StringTable.TABLE.get(1735), StringTable.TABLE.get(1756), StringTable.TABLE.get(1772), StringTable.TABLE.get(1786),
			StringTable.TABLE.get(1803), StringTable.TABLE.get(1817), StringTable.TABLE.get(1833), StringTable.TABLE.get(1841), StringTable.TABLE.get(1851), StringTable.TABLE.get(1873),
			StringTable.TABLE.get(1897), StringTable.TABLE.get(1913), StringTable.TABLE.get(1929), StringTable.TABLE.get(1940), StringTable.TABLE.get(1953), StringTable.TABLE.get(1972),
			StringTable.TABLE.get(1989), StringTable.TABLE.get(2007), StringTable.TABLE.get(2021), StringTable.TABLE.get(2039), StringTable.TABLE.get(463), StringTable.TABLE.get(2059),
			StringTable.TABLE.get(2076), StringTable.TABLE.get(2086), StringTable.TABLE.get(2098), StringTable.TABLE.get(2104), StringTable.TABLE.get(2112), StringTable.TABLE.get(2123),
			StringTable.TABLE.get(2136), StringTable.TABLE.get(2152), StringTable.TABLE.get(2170), StringTable.TABLE.get(2196), StringTable.TABLE.get(2213), StringTable.TABLE.get(2232),
			StringTable.TABLE.get(2251), StringTable.TABLE.get(2258), StringTable.TABLE.get(2263), StringTable.TABLE.get(2276)
	};
	
	/**
	 * Prefixes that collectParameters combines with a series number from 0 to seriesCount-1.
	 * setProperty reads the series index at a fixed character offset after several of these
	 * prefixes, so a prefix string and its offset in setProperty must change together.
	 */
	private static final String[] indexedPrefixes = {
			StringTable.TABLE.get(2291), StringTable.TABLE.get(2305), StringTable.TABLE.get(2323), StringTable.TABLE.get(2342), StringTable.TABLE.get(2355), StringTable.TABLE.get(2370)
	};
	
	/**
	 * Range-related keys that applySettings holds back and applies only after every other key.
	 * Absent keys are then passed as null, and setProperty treats null as a reset for these keys,
	 * so a range that the settings don't mention goes back to its default.
	 */
	private static final String[] rangeKeys = {
									StringTable.TABLE.get(2076), StringTable.TABLE.get(2086), StringTable.TABLE.get(2098), StringTable.TABLE.get(2104),
									StringTable.TABLE.get(2112), StringTable.TABLE.get(2123), StringTable.TABLE.get(2136), StringTable.TABLE.get(2152)
	};
		
	/**
	 * Replaced wholesale whenever a chart-type key is seen. Every replacement must set
	 * ownerApplet, re-add the component and re-register this applet as item listener, as the
	 * constructor, init and applySettings each do.
	 */
	public ChartBase chart;
	
	/**
	 * Delimiter for label lists and value-line settings. It changes only through the separator key
	 * in setProperty, and reset restores TABLE entry 590, which is also the fixed delimiter used
	 * by parseDoubles and parseColors.
	 */
	protected String separator = StringTable.TABLE.get(590);
	
	/**
	 * When set, getParameter, getAppletContext and getDocumentBase all delegate here, so a child
	 * applet without its own stub behaves as part of the parent page.
	 */
	private Applet parent;
	
	/**
	 * Maps a lowercased sub-chart key to its child ChartApplet. setProperty uses it to route
	 * prefixed keys, and itemStateChanged uses it to find which child owns a clicked chart.
	 */
	private Hashtable children;
	
	/**
	 * Holds the last value given for the data-source key. Storing it triggers no loading;
	 * dataSourceOf exposes it.
	 */
	private String propertiesUrl;
	
	/**
	 * Parsed together with boolSetting from one comma-style setting. start launches the second
	 * timer only when this is positive.
	 */
	private int repeatInterval;
	
	private boolean boolSetting;
	
	private Thread secondTicker;
	
	private Thread tickerThread;
	
	/**
	 * Maps each value-line key to the series name last passed to chart.setValueLine, so that
	 * setting the key again can first clear the line drawn for the old name.
	 */
	private Hashtable seriesNames;
	
	/**
	 * Recomputed by every collectParameters call. The highest sample index scanned for per-point
	 * keys depends on it, and it grows with the longest data list unless pointsExplicit is set.
	 */
	protected int pointCount;
	
	/**
	 * Set by collectParameters from the series-count parameter, falling back to 1. It bounds the
	 * indexed-prefix scans and the per-series key scans.
	 */
	protected int seriesCount;
	
	/**
	 * Prepended to every name in getParameter. setProperty gives each child its sub-chart key plus
	 * TABLE entry 461, so the child's parameter lookups become prefixed lookups in the parent.
	 */
	private String keyPrefix;
	
	/**
	 * One entry per axis (index 0 or 1). A value of -1 means no symmetric limit. Any other value
	 * is the absolute value last given to a limit key, and the upper-range and lower-range keys
	 * fall back to it when they are cleared.
	 */
	private double[] limits = new double[2];
	
	/**
	 * Interval passed to the first timer. Only the constructor and setProperty assign it, always
	 * to at least 100 ms or to one hour, so it is always positive.
	 */
	private int refreshMillis;
	
	/**
	 * Maps link-action keys to either a resolved URL or the raw string when resolveUrl gives null;
	 * itemStateChanged treats the two kinds differently.
	 */
	private Hashtable actions ;
	
	/**
	 * Maps target keys to window target strings. The base target key always keeps a default value
	 * after construction or reset.
	 */
	private Hashtable targets;

	/**
	 * When true, every selection fires its action. When false, only a second selection of the same
	 * sample within 350 ms fires it.
	 */
	private boolean alwaysFire;

	/**
	 * Series index, sample index and time of the last selection, which itemStateChanged compares
	 * against to detect a repeated click.
	 */
	private int lastIndex;
	
	private int lastSeries;

	private long lastClickMillis;

	/**
	 * Set once a sample count is given explicitly. After that, longer data lists no longer enlarge
	 * the sample count. Only reset clears it.
	 */
	private boolean pointsExplicit;

	/**
	 * Factory for the concrete chart. The key is null when called from the constructor, which runs
	 * before any subclass field initializers, so implementations must not depend on subclass
	 * instance fields.
	 */
	protected abstract ChartBase createChart(String key);
	
	public ChartApplet()
	{
		// -1 marks both axes as having no symmetric limit.
		limits[0] = limits[1] = -1;
		
		seriesNames = new Hashtable();
		
		actions = new Hashtable();
		targets = new Hashtable();
		// Gives the base target key its default so a URL action always has a target to fall back
		// on.
		targets.put(StringTable.TABLE.get(463), StringTable.TABLE.get(3179));	
		
		children = new Hashtable();
		
		refreshMillis = 60*60*1000;
		
		lastIndex = lastSeries = -1;
		
		// A chart must exist from construction on, because setProperty throws if chart is null and
		// init checks the same thing.
		chart = createChart(null);
		
		chart.ownerApplet = this;
		
		setLayout(new BorderLayout());
		
		// Adds the chart under the BorderLayout constraint named by TABLE entry 2439. Every later
		// chart replacement adds the new chart under the same constraint.
		add(StringTable.TABLE.get(2439), chart);
		
		// Registers for the chart's item events, which arrive in itemStateChanged when a sample is
		// selected.
		chart.addItemListener(this);
	}
	
	/**
	 * Puts the per-configuration state back to its constructor defaults and resets the chart.
	 * refreshMillis, repeatInterval, boolSetting, propertiesUrl and seriesNames are left as they
	 * are.
	 */
	public final void reset()
	{
		actions.clear();
		
		targets.clear();
		
		targets.put(StringTable.TABLE.get(463), StringTable.TABLE.get(3179));	
		
		lastIndex = lastSeries = -1;
		
		children.clear();
		
		pointsExplicit = false;
		
		limits[0] = limits[1] = -1;
		
		separator = StringTable.TABLE.get(590);
		
		alwaysFire = false;
		
		chart.reset();
	}
				
	/**
	 * The order matters here. The chart type is settled first, then reset runs on the final chart,
	 * then child applets are built, then the merged settings are applied, all while repainting is
	 * turned off.
	 */
	public final void init()
	{
		if (chart == null)
			throw new IllegalStateException(StringTable.TABLE.get(5957));
		
		// Reads an optional global integer option for ChartBase. Non-numeric text is only logged.
		if (getParameter(StringTable.TABLE.get(5983)) != null)
		{
			String num = getParameter(StringTable.TABLE.get(5983));
			if (num != null && num.trim().length() > 0)
			{
				try
				{
					ChartBase.setGlobalOption(Integer.parseInt(num));
				}
				catch(NumberFormatException ex)
				{
					System.out.println(StringTable.TABLE.get(6003) + num);
				}
			}
		}
		
		// A chart-type parameter replaces the chart built in the constructor, so reset and all
		// later settings act on the new instance.
		if (getParameter(StringTable.TABLE.get(6033)) != null)
		{
			chart = createChart(getParameter(StringTable.TABLE.get(6033)));
			
			chart.ownerApplet = this;
			
			removeAll();
			
			add(StringTable.TABLE.get(2439), chart);
			
			chart.addItemListener(this);
		}
		
		// reset runs after any replacement so the chart in use starts from defaults and stale
		// actions or children are dropped.
		reset();
		
		// Repainting stays off while hundreds of setters may run, and is turned back on at the end
		// of init.
		chart.setUpdateEnabled(false);
		
		// Children are built before the main settings, because setProperty can route a prefixed
		// key only to a child that already exists.
		loadChildApplets();
		
		Hashtable settings = new Hashtable();
		
		String externalSource = getParameter(StringTable.TABLE.get(2258));
		if (externalSource != null)
		{
			// File settings go into the map first, so applet parameters collected next overwrite
			// any key that both define.
			loadProperties(getParameter(StringTable.TABLE.get(2258)), settings);
		}
		
		// The file's own data-source value is saved because collectParameters would overwrite it
		// with the applet parameter. It is put back afterwards, so for this one key the file wins.
		String dataSource = (String)settings.get(StringTable.TABLE.get(2258));
		
		collectParameters(settings);
		
		if (dataSource != null)
			settings.put(StringTable.TABLE.get(2258), dataSource);
		
		applySettings(settings);
		
		chart.setUpdateEnabled(true);		
	}
	
	/**
	 * Builds and configures child applets for two fixed sub-chart keys and for a numbered series
	 * of keys formed from TABLE entry 2446 plus 1, 2, and so on. setProperty creates each child;
	 * the child then gathers its own prefixed parameters and applies them.
	 */
	private void loadChildApplets()
	{
		if (getParameter(StringTable.TABLE.get(2446)) != null)
		{
			String key = StringTable.TABLE.get(2446);
			String value = getParameter(StringTable.TABLE.get(2446));
			setProperty(key, value);

			// setProperty creates a child only when the key is new. A second call, such as through
			// reloadSubChartsOf, reapplies parameters to the existing child without rebuilding it.
			ChartApplet sub = (ChartApplet)children.get(StringTable.TABLE.get(2446));
			if (sub != null)
			{
				Hashtable settings = new Hashtable();
				sub.collectParameters(settings);
				sub.applySettings(settings);
			}
		}
		if (getParameter(StringTable.TABLE.get(2494)) != null)
		{
			String key = StringTable.TABLE.get(2494);
			String value = getParameter(StringTable.TABLE.get(2494));
			setProperty(key, value);

			ChartApplet sub = (ChartApplet)children.get(StringTable.TABLE.get(2494));
			if (sub != null)
			{
				Hashtable settings = new Hashtable();
				sub.collectParameters(settings);
				sub.applySettings(settings);
			}
		}
		// The numbered scan stops at the first missing number. For example, if numbers 1 and 2
		// exist and 3 is missing, number 4 is never read.
		String subChartType = getParameter(StringTable.TABLE.get(2446) + 1); 
		int x = 1;
		while (subChartType != null)
		{
			String key = StringTable.TABLE.get(2446) + x;
			String value = getParameter(key);
			setProperty(key, value);

			ChartApplet sub = (ChartApplet)children.get(key);
			if (sub != null)
			{
				Hashtable settings = new Hashtable();
				sub.collectParameters(settings);
				sub.applySettings(settings);
			}
			subChartType = getParameter(StringTable.TABLE.get(2446) + (++x));
		}		
	}
	
	/**
	 * Copies this applet's parameters into params, each looked up through getParameter and so
	 * prefixed for a child. On the way it recomputes pointCount and seriesCount, which bound the
	 * indexed scans further down, so the steps must keep their order.
	 */
	public void collectParameters(Hashtable params)
	{
		if (params == null)
			return;
		
		pointCount = 0;
		
		// An explicit count is stored under TABLE entry 2570, the key setProperty treats as the
		// sample count. It also sets pointsExplicit, so data lists collected afterwards don't
		// raise pointCount.
		if (getParameter(StringTable.TABLE.get(5815)) != null)
		{
			String p = getParameter(StringTable.TABLE.get(5815));
			try
			{
				pointCount = Integer.parseInt(p);
				pointsExplicit = true;
				
				params.put(StringTable.TABLE.get(2570), p);
			}
			catch(NumberFormatException ex)
			{
				System.out.println(StringTable.TABLE.get(2730) + p);
			}
		}
				
		for(int i = 0; i < knownKeys.length; i++)
		{
			String param = knownKeys[i].toLowerCase();
			String s = getParameter(param);
			if (s != null)
			{	
				params.put(param, s);
				try
				{
					// Without an explicit count, pointCount becomes the length of the longest data
					// list seen. For example, a data list of five entries after one of three gives
					// 5.
					if (!pointsExplicit && param.equalsIgnoreCase(StringTable.TABLE.get(5827)))
					{
						Double[] values = parseDoubles(s);
						pointCount = Math.max(values != null ? values.length : 0, pointCount);
					}
				}
				catch(NumberFormatException ex) {}
			}
		}
		
		// Falls back to one series when the count parameter is missing or not a number.
		seriesCount = 1;		
		if (params.containsKey(StringTable.TABLE.get(887)))
		{
			try
			{
				seriesCount = Integer.parseInt((String)params.get(StringTable.TABLE.get(887)));
			}
			catch(NumberFormatException ex)
			{
			}
		}
		
		for(int x = 0; x < indexedPrefixes.length; x++)
		{
			for(int j = 0; j < seriesCount; j++)
			{
				// Names are built as prefix plus series number and lowercased. With seriesCount 3,
				// each prefix is tried with 0, 1 and 2. Blank values are skipped.
				String param = (indexedPrefixes[x] + j).toLowerCase();
				String s = getParameter(param);
				
				if (s != null && s.trim().length() > 0)
				{
					params.put(param, s);
					if (!pointsExplicit && param.startsWith(StringTable.TABLE.get(899)))
					{
						Double[] values = parseDoubles(s);
						pointCount = Math.max(values != null ? values.length : 0, pointCount);
					}
				}
			}
		}		
				
		// The first entry is read under TABLE entry 5840 but stored as TABLE entry 5858 plus 0.
		// Later entries are read and stored as 5858 plus 1, 2 and so on, until a value is missing
		// or empty.
		int n = 0;		
		String value = getParameter(StringTable.TABLE.get(5840));
		while(value != null && value.length() > 0)
		{
			params.put(StringTable.TABLE.get(5858) + n, value);
			value = getParameter(StringTable.TABLE.get(5858) + (++n));
		}
				
		// Image keys are scanned for indices 0 to 99 only, so an image at index 100 or above is
		// never collected from parameters.
		for(int i = 0; i < 100; i++)
		{
			String key = StringTable.TABLE.get(3262) + i;
			if (getParameter(key) != null)
				params.put(key, getParameter(key));
		}
		
		if (getParameter(StringTable.TABLE.get(457)) != null)
			params.put(StringTable.TABLE.get(457), getParameter(StringTable.TABLE.get(457))); 
		
		if (getParameter(StringTable.TABLE.get(463)) != null)
			params.put(StringTable.TABLE.get(463), getParameter(StringTable.TABLE.get(463))); 
		
		// Per-index keys are scanned up to max(seriesCount, pointCount). The nested loop then
		// tries every series/sample pair joined by TABLE entry 461; with 2 series and 3 samples
		// that is 6 pairs for each of the two prefixes.
		int x = Math.max(seriesCount, pointCount);
		for(int i = 0; i < x; i++)
		{
			String key = StringTable.TABLE.get(5875) + i;
			if (getParameter(key) != null)
				params.put(key, getParameter(key));
			key = StringTable.TABLE.get(5880) + i;
			if (getParameter(key) != null)
				params.put(key, getParameter(key));			
		}
		
		for(int i = 0; i < seriesCount; i++)
		{
			for(int j = 0; j < pointCount; j++)
			{
				String key = StringTable.TABLE.get(5875) + i + StringTable.TABLE.get(461) + j;
				if (getParameter(key) != null)
					params.put(key, getParameter(key));
				key = StringTable.TABLE.get(5880) + i + StringTable.TABLE.get(461) + j;
				if (getParameter(key) != null)
					params.put(key, getParameter(key));			
			}
		}
	}
	
	/**
	 * Reads the resource one line at a time and splits each line at the first TABLE entry 5698.
	 * The key is trimmed and lowercased and the value trimmed. Lines without that character, or
	 * starting with it, are skipped. A later line overwrites an earlier one with the same key. On
	 * a read failure the entries read so far stay in params and the error is only logged.
	 */
	public final void loadProperties(String url, Hashtable params)
	{
		if (url == null || url.trim().length() == 0)
			return;
			
		if (params == null)
			return;
		
		// resolveUrl accepts absolute URLs and paths relative to the document base. A null result
		// means nothing is read.
		URL derl = resolveUrl(url);	
		
		if (derl != null)
		{
			InputStream istream = null;
			try
			{
				istream = derl.openStream();
			
				BufferedReader in = new BufferedReader(
					new InputStreamReader(istream));
				
				String line = null;
				
				while((line = in.readLine()) != null)
				{
					int i = line.indexOf(StringTable.TABLE.get(5698));
					
					if (i > 0)
					{
						String param = line.substring(0,i).trim().toLowerCase();
						String value = line.substring(i+1).trim();
						
						params.put(param, value);
					}
				}
				in.close();	
				istream.close();
			}
			catch (FileNotFoundException ex)
			{
				System.out.println(StringTable.TABLE.get(5700) + derl.toExternalForm());
			}
			catch (IOException ex)
			{
				System.out.println(StringTable.TABLE.get(5726) + derl.toExternalForm());
			}
			catch (SecurityException ex)
			{
				System.out.println(StringTable.TABLE.get(5764) + derl.toExternalForm());
			}
			finally
			{
				try
				{
					if (istream != null)
						istream.close();
				}
				catch (IOException ex) {}
			}
		}
	}
			
	/**
	 * Applies a settings map in a fixed order: chart type, sub-charts, series count, sample count,
	 * the separator, then all remaining keys, and finally the range keys. Later setters depend on
	 * state set by earlier ones, and the map's own iteration order is unspecified.
	 */
	public void applySettings(Hashtable params)
	{
		if (params == null)
			return;
		
		// The chart-type key rebuilds the chart and is removed from the map, so the generic loop
		// below doesn't build the chart a second time.
		if (params.containsKey(StringTable.TABLE.get(2428)))
		{
			String chartType = (String)params.get(StringTable.TABLE.get(2428));
			
			chart = createChart(chartType);
			
			chart.ownerApplet = this;
			
			removeAll();
			
			add(StringTable.TABLE.get(2439), chart);
			
			chart.addItemListener(this);
			
			params.remove(StringTable.TABLE.get(2428));
		}
		
		// Sub-chart keys go first so that prefixed child keys in the generic loop find their
		// child. Two alternate names (TABLE entries 2454 and 2503) are applied under the different
		// keys 2474 and 2524.
		if (params.get(StringTable.TABLE.get(2446)) != null)
			setProperty(StringTable.TABLE.get(2446), (String)params.get(StringTable.TABLE.get(2446)));
		
		if (params.get(StringTable.TABLE.get(2454)) != null)
			setProperty(StringTable.TABLE.get(2474), (String)params.get(StringTable.TABLE.get(2454)));
		
		if (params.get(StringTable.TABLE.get(2494)) != null)
			setProperty(StringTable.TABLE.get(2494), (String)params.get(StringTable.TABLE.get(2494)));
		
		if (params.get(StringTable.TABLE.get(2503)) != null)
			setProperty(StringTable.TABLE.get(2524), (String)params.get(StringTable.TABLE.get(2503)));
		
		String s = StringTable.TABLE.get(2446);
		int i = 1;
		// Numbered sub-chart keys, each with an optional companion key built by adding TABLE entry
		// 2545. The scan stops at the first gap, as in loadChildApplets.
		String chartType = (String)params.get(s+i);
		while(chartType != null)
		{
			setProperty(s+i, (String)params.get(s+i));
			if (params.get(s+i+StringTable.TABLE.get(2545)) != null)
				setProperty(s+i+StringTable.TABLE.get(2545), (String)params.get(s+i+StringTable.TABLE.get(2545)));
			
			chartType = (String)params.get(s+(++i));
		}
		
		int seriesNumber = 1;
		if (params.containsKey(StringTable.TABLE.get(887)))
		{
			// The series count is passed on under TABLE entry 2558, and the effective count is
			// read back from the chart instead of being parsed here.
			setProperty(StringTable.TABLE.get(2558), (String)params.get(StringTable.TABLE.get(887)));
			seriesNumber = chart.getSeriesCount();
		}
		
		// This local shadows the field. The sample count comes from the explicit key, or else from
		// the longest data list. For example, with 2 series holding 3 and 5 values, the result is
		// 5. A parse failure leaves 1.
		int pointCount = 1;
		if (params.get(StringTable.TABLE.get(2570)) != null)
		{
			try
			{
				pointCount = Integer.parseInt((String)params.get(StringTable.TABLE.get(2570)));				
			}
			catch(Exception ex)
			{
				System.out.println(StringTable.TABLE.get(2582) + params.get(StringTable.TABLE.get(2570)));
			}
		}
		else
		{
			if (seriesNumber == 1 && params.get(StringTable.TABLE.get(899)) != null)
			{
				Double[] values = parseDoubles((String)params.get(StringTable.TABLE.get(899)));
				pointCount = Math.max(values != null ? values.length : 0, pointCount);
			}
			else
			{					
				for(int k = 0; k < seriesNumber; k++)
				{
					if (params.get(StringTable.TABLE.get(2291) + k) != null)
					{
						Double[] values = parseDoubles((String)params.get(StringTable.TABLE.get(2291) + k));
						pointCount = Math.max(values != null ? values.length : 0, pointCount);
					}
				}
			}
		}
		
		// The sample count must be set before any data key is applied, so the per-sample setters
		// find storage for every index.
		chart.setSampleCount(pointCount);
		
		// The original count strings are kept and put back at the end, so the caller's map still
		// holds them after this method returns.
		String oldPointCountString = (String)params.get(StringTable.TABLE.get(2570));
		String oldSeriesCountString = (String)params.get(StringTable.TABLE.get(887));
		
		Hashtable rangeValues = new Hashtable();
		
		for(int k = 0; k < rangeKeys.length; k++)
		{
			// Range keys are taken out of the map so the generic loop doesn't apply them early;
			// they are applied in the final loop.
			if (params.containsKey(rangeKeys[k]))
				rangeValues.put(rangeKeys[k], params.remove(rangeKeys[k]));
		}
		
		// The separator is applied under TABLE entry 2603 and removed before the generic loop.
		// Label keys split on the separator, and Hashtable order is unspecified, so this makes
		// sure it is applied first.
		if (params.get(StringTable.TABLE.get(972)) != null)
		{
			setProperty(StringTable.TABLE.get(2603), (String)params.get(StringTable.TABLE.get(972)));
			params.remove(StringTable.TABLE.get(972));
		}
		
		// Every remaining key goes through setProperty. Keys already applied above, such as
		// sub-chart and series-count keys, are applied again here. For an existing child,
		// setProperty does nothing.
		Enumeration keysEnum = params.keys();
		while(keysEnum.hasMoreElements())
		{
			String key = (String)keysEnum.nextElement();
			setProperty(key, (String)params.get(key));
		}
		
		// Absent range keys are passed as null on purpose so their ranges reset. Only present ones
		// are put back into params.
		for(int k = 0; k < rangeKeys.length; k++)
		{
			String value = (String)rangeValues.get(rangeKeys[k]);
			setProperty(rangeKeys[k], value);
			if (value != null)
				params.put(rangeKeys[k], value);
		}
		
		if (oldPointCountString != null)
			params.put(StringTable.TABLE.get(2570), oldPointCountString);
		if (oldSeriesCountString != null)
			params.put(StringTable.TABLE.get(887), oldSeriesCountString);
	}
		
	/**
	 * Central dispatcher. The key is lowercased and the first matching branch wins, so a key that
	 * matches an earlier startsWith test never reaches later branches; new branches must be placed
	 * with that in mind. Unrecognised keys are silently ignored.
	 */
	public void setProperty(String key, String value)
	{		
		if (key == null)
			return;
		
		if (chart == null)
			throw new IllegalStateException(StringTable.TABLE.get(2618));
					
		key = key.toLowerCase();
				
		// Sub-chart keys. A key containing TABLE entry 461 is split at its first occurrence and
		// the rest is forwarded to that child. A plain key creates a child of one of three types,
		// chosen by the value, but only if no child exists under that key.
		if (key.startsWith(StringTable.TABLE.get(2446)))
		{	
			int i = key.indexOf(StringTable.TABLE.get(461));
			if (i > -1) 
			{
				String key2 = key.substring(0, i).toLowerCase();
				
				ChartApplet sub = (ChartApplet)children.get(key2);
				if (sub != null)
				{	
					sub.setProperty(key.substring(i+1), value);
				}	
			}
			else if (!children.containsKey(key))
			{
				if (value != null)
				{
					ChartApplet sub = null;
					
					if (value != null)
					{
						if (value.equalsIgnoreCase(StringTable.TABLE.get(2644)))
							sub = new SubChartApplet();
						else if (value.equalsIgnoreCase(StringTable.TABLE.get(2649)))
							sub = new NestedChartApplet();
						else if (value.equalsIgnoreCase(StringTable.TABLE.get(2653)))
							sub = new EmbeddedChartApplet();
						else
							System.out.println(StringTable.TABLE.get(2657) + key + StringTable.TABLE.get(3) + value);
					}
					if (sub != null)
					{	
						// A new child starts from defaults with a single sample. Its parameter
						// lookups go through this applet under the prefix key plus separator, and
						// its chart is attached to this chart.
						sub.reset();
					
						sub.chart.setSampleCount(1);
					
						sub.setParentApplet(this);
						
						sub.setKeyPrefix(key + StringTable.TABLE.get(461));
					
						children.put(key, sub);
					
						chart.addSubChart(sub.chart);
					}
				}
				else
					children.remove(key);
			}
		}
		else if (key.equals(StringTable.TABLE.get(2675)))
		{
			if (value != null &&  value.trim().length() > 0)
			{
				try
				{
					int width = Integer.parseInt(value.trim());
					setSize(width, chart.getSize().height);
					chart.setSize(width, chart.getSize().height);
				}
				catch(NumberFormatException ex)
				{
					System.out.println(StringTable.TABLE.get(2681) + value);
				}
			}
		}
		else if (key.equals(StringTable.TABLE.get(2697)))
		{
			if (value != null &&  value.trim().length() > 0)
			{
				try
				{
					int height = Integer.parseInt(value.trim());
					setSize(chart.getSize().width, height);
					chart.setSize(chart.getSize().width, height);
				}
				catch(NumberFormatException ex)
				{
					System.out.println(StringTable.TABLE.get(2704) + value);
				}				
			}
		}
		else if (key.startsWith(StringTable.TABLE.get(899)))
		{
			try
			{
				int seriesIndex = 0;
				if (key.startsWith(StringTable.TABLE.get(2291)))
				{	
					int i = Integer.parseInt(key.substring(13));
					seriesIndex = i;
				}
				if (value == null || value.trim().length() == 0)
				{
					if (seriesIndex >= 0 && seriesIndex < chart.getSeriesCount())
					{
						chart.setSampleValues(seriesIndex, (double[])null);
						return;
					}
				}				
				else
				{
					Double[] values = parseDoubles(value);
					
					if (values == null || seriesIndex < 0 || seriesIndex >= chart.getSeriesCount())
						return;
	
					int pointCount = chart.getSampleCount();
					
					// Unless the count is explicit, a longer list enlarges the chart. For example,
					// 6 values with a count of 4 raise the count to 6.
					if (!pointsExplicit && values.length > pointCount)
					{
						chart.setSampleCount(values.length);
						pointCount = values.length;
					}
					
					// Samples with no parsable value are cleared instead of kept. With 4 samples
					// and the list "1", a non-number and "3", samples 0 and 2 are set and samples
					// 1 and 3 are cleared.
					for (int j = 0; j < pointCount; j++)
					{
						if (j < values.length && values[j] != null)
							chart.setSampleValue(seriesIndex, j, values[j].doubleValue());
						else
						{
							ChartSample cs = chart.getSample(seriesIndex, j);
							if (cs != null)
								cs.clearValue();						
						}
					}
				}		
			}
			catch(NumberFormatException ex)
			{
				System.out.println(StringTable.TABLE.get(2721) + key + StringTable.TABLE.get(3) + value);
			}
		}
		else if (key.equals(StringTable.TABLE.get(2570)))
		{
			if (value != null && value.trim().length() > 0)
			{				
				try
				{
					// Negative counts are clamped to 0. pointsExplicit is set so data lists can no
					// longer grow the count.
					chart.setSampleCount(Math.max(0, Integer.parseInt(value.trim())));
					pointsExplicit = true;
				}				
				catch(NumberFormatException ex)
				{
					System.out.println(StringTable.TABLE.get(2730) + value);
				}
			}	
		}
		else if (key.equals(StringTable.TABLE.get(923)))
		{
			Color[] defaultPointColors = null;
			
			if (value != null && value.trim().length() > 0)
			{
				defaultPointColors = parseColors(value);
				chart.setDefaultPointColors(defaultPointColors);
			}
			else			
				chart.setDefaultPointColors((Color[])null);
				
		}
		else if (key.equals(StringTable.TABLE.get(936)))
		{
			Color[] defaultPointPatterns = null;
			
			if (value != null && value.trim().length() > 0)
			{
				defaultPointPatterns = parseColors(value);
				chart.setDefaultPointPatterns(defaultPointPatterns);
			}
			else			
				chart.setDefaultPointPatterns((Color[])null);
		}
		else if(key.equals(StringTable.TABLE.get(887)))
		{
			if (value != null && value.trim().length() > 0)
			{			
				try
				{
					int sc = Math.max(1, Integer.parseInt(value.trim()));
					chart.setSeriesCount(sc);
				}
				catch(NumberFormatException ex)
				{
					System.out.println(StringTable.TABLE.get(2752) + value);
				}
			}
			else
				chart.setSeriesCount(1);
		}
		else if(key.startsWith(StringTable.TABLE.get(2342)))
		{
			try
			{
				int index = Integer.parseInt(key.substring(12));
				if (index >=0 && index < chart.getSeriesCount())
				{
					if (value == null || value.length() == 0)
						chart.setSeriesOverlap(index, 0);
					else
					{
						try
						{
							int overlapMode = Integer.parseInt(value.trim()) == 2 ? 1 : 0;
							chart.setSeriesOverlap(index, overlapMode);
						}
						catch(NumberFormatException ex)
						{
							System.out.println(StringTable.TABLE.get(2774) + key + StringTable.TABLE.get(3) + value);
						}
					}
				}
			}
			catch(NumberFormatException ex)
			{
				System.out.println(StringTable.TABLE.get(102) + key + StringTable.TABLE.get(3) + value);
			}
		}						
		else if (key.startsWith(StringTable.TABLE.get(2076)))
		{
			int i = key.equals(StringTable.TABLE.get(2086)) ? 1 : 0;

			try
			{
				if (value == null || value.trim().length() == 0)
				{
					limits[i] = -1;								
					chart.resetUpperRange(i, 1.0);
					chart.resetLowerRange(i, 1.0);
				}
				else
				{
					limits[i] = new Double(value.trim()).doubleValue();
					limits[i] = Math.abs(limits[i]);
					chart.setUpperRangeBound(i, 1.0, limits[i]);
					chart.setLowerRangeBound(i, 1.0, limits[i]);					
				}
			}
			catch(NumberFormatException ex)
			{
				System.out.println(StringTable.TABLE.get(2796) + value);
				
				limits[i] = -1;								
				chart.resetRange(1.0);
			}
		}
		else if (key.equals(StringTable.TABLE.get(2098)) || key.equals(StringTable.TABLE.get(2104)))
		{
			int i = key.equals(StringTable.TABLE.get(2104)) ? 1 : 0;

			try
			{
				if (value == null || value.trim().length() == 0)
				{
					if (limits[i] > -1)
						chart.setUpperRangeBound(i, 1.0, limits[i]);
					else
						chart.resetUpperRange(i, 1.0);
				}
				else
					chart.setUpperRange(i, new Double(value.trim()).doubleValue());
			}
			catch(NumberFormatException ex)
			{
				System.out.println(StringTable.TABLE.get(2816) + value);

				if (limits[i] != -1)
					chart.setUpperRangeBound(i, 1.0, limits[i]);
				else
					chart.resetUpperRange(i, 1.0);
			}
		}
		else if (key.equals(StringTable.TABLE.get(2112)) || key.equals(StringTable.TABLE.get(2123)))
		{
			int i = key.equals(StringTable.TABLE.get(2123)) ? 1 : 0;

			try
			{
				if (value == null || value.trim().length() == 0)
				{
					if (limits[i] != -1)
						chart.setLowerRangeBound(i, 1.0, limits[i]);
					else
						chart.resetLowerRange(i, 1.0);
				}
				else
					chart.setLowerRange(i, new Double(value.trim()).doubleValue());
			}
			catch(NumberFormatException ex)
			{
				System.out.println(StringTable.TABLE.get(2832) + value);

				if (limits[i] > -1)
					chart.setLowerRangeBound(i, 1.0, limits[i]);
				else
					chart.resetLowerRange(i, 1.0);
			}
		}
		else if (key.startsWith(StringTable.TABLE.get(1833)))
		{
			int axis = key.equals(StringTable.TABLE.get(1841)) ? 1 : 0;

			if (value != null && value.trim().length() > 0)
				chart.setAxisVisible(axis, value.trim().equalsIgnoreCase(StringTable.TABLE.get(11))); 
		}
		else if (key.startsWith(StringTable.TABLE.get(1929)))
		{
			int axis = key.equals(StringTable.TABLE.get(1940)) ? 1 : 0;

			if (value != null && value.trim().length() > 0)
				chart.setAxisColor(axis, parseColor(value));
		}
		else if (key.startsWith(StringTable.TABLE.get(1803)))
		{
			int axis = key.equals(StringTable.TABLE.get(1817)) ? 1 : 0;

			if (value != null && value.length() > 0)
			{
				String s = value.trim();

				if (s.equalsIgnoreCase(StringTable.TABLE.get(2853)) ||
					s.equalsIgnoreCase(StringTable.TABLE.get(2859)))
					chart.setAxisStyle(axis, 1);
				else
					chart.setAxisStyle(axis, 0);
			}
		}			 
		else if (key.startsWith(StringTable.TABLE.get(2136)))
		{
			int axis = key.equals(StringTable.TABLE.get(2152)) ? 1 : 0;

			chart.setAxisReversed(axis, 
					value != null && value.trim().equalsIgnoreCase(StringTable.TABLE.get(11))); 
		}
		else if (key.startsWith(StringTable.TABLE.get(1851)))
		{
			int axis = key.equals(StringTable.TABLE.get(1873)) ? 1 : 0;

			if (value != null && value.length() > 0)
			{
				String s = value.trim();

				if (s.equalsIgnoreCase(StringTable.TABLE.get(2853)) ||
						s.equalsIgnoreCase(StringTable.TABLE.get(2859)))
					chart.setAxisLabelStyle(axis, 1);
				else
					chart.setAxisLabelStyle(axis, 0);
			}
		}
		else if (key.startsWith(StringTable.TABLE.get(2863)))
		{
			int axis = key.equals(StringTable.TABLE.get(1913)) ? 1 : 0;

			if (value != null && value.length() > 0)
			{
				if (value.trim().equals(StringTable.TABLE.get(2878)))
					chart.setGridMode(axis, 0);
				else if (value.trim().equals(StringTable.TABLE.get(2880)))
					chart.setGridMode(axis, 1);
				else
					chart.setGridMode(axis, 2);
			}
		}
		else if (key.startsWith(StringTable.TABLE.get(1288)))
		{
			int axis = key.equals(StringTable.TABLE.get(1306)) ? 1 : 0;

			try
			{
				if (value != null && value.trim().length() > 0)
					chart.setAxisDecimals(axis, Integer.parseInt(value.trim()));
				else
					chart.setAxisDecimals(axis, 0);
			}
			catch (NumberFormatException ex)
			{
				System.out.println(StringTable.TABLE.get(2721) + key + StringTable.TABLE.get(2882) + value);
								
				chart.setAxisDecimals(axis, 0);
			}
		}
		else if (key.equals(StringTable.TABLE.get(972)))
		{
			// A value that trims to empty is accepted only if it equals TABLE entry 2885 exactly;
			// otherwise the default separator is restored. The value is stored untrimmed.
			if (value != null && (value.trim().length() > 0 || value.equals(StringTable.TABLE.get(2885))))
			{
				separator = value;
			}				
			else 
				separator = StringTable.TABLE.get(590);
		}
		else if (key.equals(StringTable.TABLE.get(1000)))
		{
			// Label lists turn escaped newlines into real ones and then split on the current
			// separator, which is why applySettings sets the separator first.
			String s = unescapeNewlines(value);
			String[] values = splitTokens(s, separator);
			chart.setSeriesLabels(values);
		}
		else if (key.equals(StringTable.TABLE.get(1095)))
		{
			// Colors are assigned per series; series beyond the end of the list get null.
			Color[] patterns = parseColors(value);
			
			int pc = chart.getSeriesCount();
			for(int i = 0; i < pc; i++)
			{
				if (patterns != null && i < patterns.length)
					chart.setSeriesColor(i, patterns[i]);
				else
					chart.setSeriesColor(i, (Color)null);
			}
		}				
		else if (key.equals(StringTable.TABLE.get(1013)))
		{
			chart.setValueLabelsOn(value != null && value.toLowerCase().equals(StringTable.TABLE.get(11)));
		}
		else if (key.equals(StringTable.TABLE.get(1028)))
		{
			// The value-label style defaults to 3, and two recognised words select 0 or 1.
			chart.setValueLabelStyle(3);
			
			if (value != null && value.trim().length() > 0)
			{
				if (value.trim().toLowerCase().equals(StringTable.TABLE.get(2887)))
					chart.setValueLabelStyle(0);
				else if (value.trim().toLowerCase().equals(StringTable.TABLE.get(2894)))
					chart.setValueLabelStyle(1);
			}
		}
		else if (key.equals(StringTable.TABLE.get(987)))
		{
			String s = unescapeNewlines(value);
			String[] values = splitTokens(s, separator);
			chart.setSampleLabels(values);			
		}
		else if (key.equals(StringTable.TABLE.get(1063)))
		{
			chart.setLegendOn(value != null && value.toLowerCase().equals(StringTable.TABLE.get(11)));
		}
		else if (key.equals(StringTable.TABLE.get(1045)))
		{
			Color[] labelColors = parseColors(value);
			
			// Loops to the larger of the list length and the sample count, so earlier colors on
			// samples past the list are cleared. For example, 2 colors and 5 samples leave samples
			// 2 to 4 null.
			int pc = Math.max(labelColors != null ? labelColors.length : 0, chart.getSampleCount());
			
			for(int i = 0; i < pc; i++)
			{
				if (labelColors != null && i < labelColors.length)
					chart.setSampleLabelColor(i, labelColors[i]);
				else
					chart.setSampleLabelColor(i, null);
			}
		}
		else if (key.equals(StringTable.TABLE.get(1078)))
		{
			// The legend position defaults to 0; four recognised words select positions 1 to 4.
			chart.setLegendPosition(0);
			
			if (value != null && value.trim().toLowerCase().equals(StringTable.TABLE.get(2894)))
				chart.setLegendPosition(1);
			else if (value != null && value.trim().toLowerCase().equals(StringTable.TABLE.get(2902)))
				chart.setLegendPosition(2);
			else if (value != null && value.trim().toLowerCase().equals(StringTable.TABLE.get(2908)))
				chart.setLegendPosition(3);
			else if (value != null && value.trim().toLowerCase().equals(StringTable.TABLE.get(2917)))
				chart.setLegendPosition(4);
		}
		else if (key.equals(StringTable.TABLE.get(2170)))
		{
			Color background = null;
			
			// The plot background is cleared first and set again only if the value parses as a
			// color.
			chart.setPlotBackground((Color)null);
			
			if (value != null && value.trim().length() > 0)
			{				
				background = parseColor(value);
				
				if (background != null)
					chart.setPlotBackground(background);				
			}
			
		}
		else if (key.equals(StringTable.TABLE.get(1246)))
		{
			String[] values = null;
			// A list of several items is used as the legend labels directly. A single item equal
			// to the sample-labels or series-labels key name copies those labels as they are at
			// this moment, so the result depends on which key was applied first.
			chart.setLegendLabels(values = null);
			if (value != null && value.trim().length() > 0)
			{
				String s = unescapeNewlines(value);
				values = splitTokens(s, separator);
				if (values.length > 1)
				{
					chart.setLegendLabels(values);
				}
				else if (values.length == 1 && values[0] != null)
				{
					if (values[0].trim().equalsIgnoreCase(StringTable.TABLE.get(987)))
						chart.setLegendLabels(chart.getSampleLabels());
					else if (values[0].trim().equalsIgnoreCase(StringTable.TABLE.get(1000)))
						chart.setLegendLabels(chart.getSeriesLabels());
					else 
						chart.setLegendLabels(values);
				}
			}							
		}
		else if (key.startsWith(StringTable.TABLE.get(949)))
		{
			// The exact key sets series labels for all series (index -1). The indexed form takes
			// the series index from character 14.
			if (key.equals(StringTable.TABLE.get(949)))
			{
				chart.setSeriesLabelsOn(-1, value != null && 
							value.trim().equalsIgnoreCase(StringTable.TABLE.get(11)));
			}
			else if (key.startsWith(StringTable.TABLE.get(2355)))
			{
				try
				{
					int index = Integer.parseInt(key.substring(14));
					if (index >=0 && index < chart.getSeriesCount())
					{
						chart.setSeriesLabelsOn(index, value != null && 
									value.trim().equalsIgnoreCase(StringTable.TABLE.get(11)));
					}
				}
				catch(NumberFormatException ex)
				{
					System.out.println(StringTable.TABLE.get(2721) + key + StringTable.TABLE.get(3) + value);
				}
			}				
		}				
		else if (key.startsWith(StringTable.TABLE.get(1972)) || key.startsWith(StringTable.TABLE.get(1989)))
		{
			chart.setLabel(key, unescapeNewlines(value));
		}			
		else if (key.startsWith(StringTable.TABLE.get(1953)))
		{
			try
			{
				// The exact key sets the range for all series (index -1). The indexed form takes
				// the series index from character 19. An empty value gives 0.
				if (key.equals(StringTable.TABLE.get(1953)))
				{
					if (value != null && value.trim().length() > 0)
						chart.setSeriesRange(-1, Integer.parseInt(value.trim()));
					else
						chart.setSeriesRange(-1, 0);
				}
				else if (key.startsWith(StringTable.TABLE.get(2370)))
				{
					int index = Integer.parseInt(key.substring(19));
					if (index >=0 && index < chart.getSeriesCount())
					{
						if (value != null && value.trim().length() > 0)
							chart.setSeriesRange(index, Integer.parseInt(value.trim()));
						else
							chart.setSeriesRange(index, 0);
					}
				}				
			}
			catch (NumberFormatException ex)
			{
				System.out.println(StringTable.TABLE.get(2721) + key + StringTable.TABLE.get(3) + value);
			}
		}
		else if (key.equalsIgnoreCase(StringTable.TABLE.get(2936)) || key.equalsIgnoreCase(StringTable.TABLE.get(2955)))
		{
			// Both key names set the header; the second one also prints a fixed message.
			chart.setHeader(value);
			if (key.equalsIgnoreCase(StringTable.TABLE.get(2955)))
				System.out.println(StringTable.TABLE.get(2974));
		}
		else if (key.equalsIgnoreCase(StringTable.TABLE.get(2251)))
		{
			if (value == null || value.length() == 0)
			{
				if (chart != null)
					chart.setLocale(null);
			}
			else
			{
				// The value is split on TABLE entry 3039. A single token is used for both language
				// and country, and both are uppercased, so "xx" gives Locale("XX", "XX").
				StringTokenizer st = new StringTokenizer(value, StringTable.TABLE.get(3039));
				String language = st.nextToken();
				String country = language;
				if (st.hasMoreElements())
					country = st.nextToken();
				if (chart != null)
					chart.setLocale(new Locale(language.toUpperCase(), country.toUpperCase()));
			}
		}
		else if (key.equals(StringTable.TABLE.get(912)) || key.equals(StringTable.TABLE.get(3042)))
		{
			chart.setTitle(unescapeNewlines(value));
			// The title is shown only when the value is non-empty.
			chart.setTitleOn(value != null && value.length() > 0);
		}
		else if (key.equals(StringTable.TABLE.get(963)))
		{
			chart.setValueLinesOn(value != null && value.trim().equalsIgnoreCase(StringTable.TABLE.get(11)));
		}						
		else if (key.equals(StringTable.TABLE.get(1113)))
		{									
			// The label direction defaults to 1. The value is compared without trimming, and an
			// unknown word is logged and leaves direction 1.
			chart.setLabelDirection(1);
			if (value != null && value.trim().length() > 0)
			{
				if (value.equalsIgnoreCase(StringTable.TABLE.get(2853)))
					chart.setLabelDirection(1);
				else if (value.equalsIgnoreCase(StringTable.TABLE.get(2859)))
					chart.setLabelDirection(2);
				else if (value.equalsIgnoreCase(StringTable.TABLE.get(3048)))
					chart.setLabelDirection(3);
				else if (value.equalsIgnoreCase(StringTable.TABLE.get(3055)))
					chart.setLabelDirection(0);
				else
					System.out.println(StringTable.TABLE.get(3060) + value);
			}
		}			
		else if (key.equals(StringTable.TABLE.get(1128)))
		{									
			try
			{
				// The interval is clamped to at least 100 ms, so "50" gives 100. It is parsed
				// without trimming, so surrounding spaces count as invalid and reset it to one
				// hour.
				if (value != null && value.trim().length() > 0)
					refreshMillis = Math.max(100, Integer.parseInt(value));
				else
					refreshMillis = 60*60*1000;
			} 
			catch(NumberFormatException ex)
			{
				System.out.println(StringTable.TABLE.get(3085) + value);
				refreshMillis = 60*60*1000; // set to one hour by default
			}
		}			
		else if (key.equals(StringTable.TABLE.get(1229)))
		{
			chart.setMultiColorOn(value != null && value.equalsIgnoreCase(StringTable.TABLE.get(11)));
		}
		else if (key.equals(StringTable.TABLE.get(1238)))
		{
			// The selection is cleared first, so an invalid index leaves nothing selected.
			chart.setSelectedIndex(-1);
			if (value != null && value.trim().length() > 0)
			{
				try
				{
					int index = Integer.parseInt(value.trim());
					chart.setSelectedIndex(index);
				}
				catch(NumberFormatException ex)
				{
					System.out.println(StringTable.TABLE.get(3116) + value);
				}
			}
		}
		else if (key.equals(StringTable.TABLE.get(1149)))
		{
			// Empty or unparsable colors fall back to a fixed default instead of leaving the old
			// color; the same pattern follows for foreground, line color and chart background.
			if (value != null && value.trim().length() > 0)
			{
				Color bgColor = parseColor(value);
				if (bgColor != null)
					chart.setBackground(bgColor);
				else
					chart.setBackground(new Color(231, 221, 231));
			}
			else
				chart.setBackground(new Color(231, 221, 231));
		}
		else if (key.equals(StringTable.TABLE.get(1160)))
		{
			if (value != null && value.trim().length() > 0)
			{
				Color fgColor = parseColor(value);
				if (fgColor != null)
					chart.setForeground(fgColor);
				else
					chart.setForeground(Color.black);
			}
			else
				chart.setForeground(Color.black);
		}
		else if (key.equals(StringTable.TABLE.get(1187)))
		{									
			if (value != null && value.trim().length() > 0)
			{
				Color color = parseColor(value);
				if (color != null)
					chart.setLineColor(color);
				else
					chart.setLineColor(Color.black);
			}
			else
				chart.setLineColor(Color.black);
		}			
		else if (key.equals(StringTable.TABLE.get(1171)))
		{
			if (value != null && value.trim().length() > 0)
			{
				Color bgColor = parseColor(value);
				if (bgColor != null)
					chart.setChartBackground(bgColor);
				else
					chart.setChartBackground(Color.white);
			}
			else
				chart.setChartBackground(Color.white);
		}			
		else if (key.equals(StringTable.TABLE.get(1203)))
		{
			// Font slot TABLE entry 3134 defaults to bold 14 in family TABLE entry 3144. parseFont
			// fills any part missing from the value.
			if (value != null && value.trim().length() > 0) 
				chart.setFont(StringTable.TABLE.get(3134), 
						parseFont(value, StringTable.TABLE.get(3144), Font.BOLD, 14));
			else
				chart.setFont(StringTable.TABLE.get(3134), 
						new Font(StringTable.TABLE.get(3144), Font.BOLD, 14));
		} 			
		else if (key.equals(StringTable.TABLE.get(1213)))
		{
			if (value != null && value.trim().length() > 0) 
				chart.setFont(parseFont(value, StringTable.TABLE.get(3151), Font.PLAIN, 11));
			else
				chart.setFont(new Font(StringTable.TABLE.get(3151), Font.PLAIN, 11));
		} 			
		else if (key.endsWith(StringTable.TABLE.get(1213)))
		{
			if (value != null && value.trim().length() > 0) 
				chart.setFont(key, parseFont(value, StringTable.TABLE.get(3151), Font.PLAIN, 11));
			else
				chart.setFont(key, (Font)null);
		}
		else if (key.equals(StringTable.TABLE.get(1259)))
		{
			if (value != null && value.trim().length() > 0)
			{
				// Up to four integers, in the order left, bottom, right, top; missing ones stay
				// -1. Two values set left and bottom only. A non-number leaves the margins as they
				// were.
				StringTokenizer st = new StringTokenizer(value.trim(), StringTable.TABLE.get(590));
				int l = -1, b = -1, r = -1, t = -1;
				try
				{
					if (st.hasMoreTokens())
						l = Integer.parseInt(((String)st.nextElement()).trim());
					if (st.hasMoreTokens())
						b = Integer.parseInt(((String)st.nextElement()).trim());
					if (st.hasMoreTokens())
						r = Integer.parseInt(((String)st.nextElement()).trim());
					if (st.hasMoreTokens())
						t = Integer.parseInt(((String)st.nextElement()).trim());
					
					chart.setMargins(l, b, r, t);
				}
				catch(NumberFormatException ex)
				{
					System.out.println(StringTable.TABLE.get(3157) + value);
				}
			}
			else				
				chart.setMargins(-1, -1, -1, -1);
		}			
		else if (key.equals(StringTable.TABLE.get(1271)))
		{									
			// All four border sides are cleared first. Then either all are turned on by the on
			// token, or each recognised word in the list turns on one side.
			chart.setBorderSide(2, false);
			chart.setBorderSide(1, false);
			chart.setBorderSide(3, false);
			chart.setBorderSide(0, false);
			if (value != null && value.trim().length() > 0)
			{
				if (value.trim().equalsIgnoreCase(StringTable.TABLE.get(11)))
				{
					chart.setBorderSide(2, true);
					chart.setBorderSide(1, true);
					chart.setBorderSide(3, true);
					chart.setBorderSide(0, true);
				}
				else
				{
					StringTokenizer st = new StringTokenizer(value, StringTable.TABLE.get(590));
					while(st.hasMoreTokens())
					{
						String token = st.nextToken().trim();							
						if (token.equalsIgnoreCase(StringTable.TABLE.get(2859)))							
							chart.setBorderSide(2, true);
						else if (token.equalsIgnoreCase(StringTable.TABLE.get(2853)))
							chart.setBorderSide(1, true);
						else if (token.equalsIgnoreCase(StringTable.TABLE.get(3048)))
							chart.setBorderSide(3, true);
						else if (token.equalsIgnoreCase(StringTable.TABLE.get(3055)))
							chart.setBorderSide(0, true);
					}
				}
			}				
		}
		else if (key.startsWith(StringTable.TABLE.get(463)))
		{
			// An empty value removes an indexed target, but resets the base target to its default
			// so URL actions always have a target.
			if (value != null && value.trim().length() > 0)			
				targets.put(key, value);
			else if (key.equals(StringTable.TABLE.get(463)))
				targets.put(key, StringTable.TABLE.get(3179));
			else
				targets.remove(key);
		}		
		else if (key.startsWith(StringTable.TABLE.get(457)))
		{
			if (value != null && value.trim().length() > 0)			
			{
				// Values that resolve to a URL are stored as URLs. Others, including command
				// strings, for which resolveUrl returns null, are stored raw and later run through
				// runCommand.
				URL url = resolveUrl(value);
				
				if (url != null)
					actions.put(key, url);
				else
					actions.put(key, value);
			}
			else
				actions.remove(key);
		}		
		else if (key.equals(StringTable.TABLE.get(2196)))
		{									
			alwaysFire = value != null && value.trim().equalsIgnoreCase(StringTable.TABLE.get(11)); 
		}			
		else if (key.equals(StringTable.TABLE.get(1326)))
		{
			chart.setSeriesHighlightOn(value != null && 
					value.trim().equalsIgnoreCase(StringTable.TABLE.get(11)));
		}				
		else if (key.equals(StringTable.TABLE.get(3185)))
		{
			try
			{
				if (value != null && value.trim().length() > 0)
					chart.setDecimalCount(Integer.parseInt(value.trim()));
				else
					chart.setDecimalCount(-1);
			}
			catch(NumberFormatException ex)
			{
				System.out.println(StringTable.TABLE.get(3203) + value);
				chart.setDecimalCount(-1);
			}
		}
		else if (key.equals(StringTable.TABLE.get(1373)))
		{
			// With fewer than three tokens, only the auto-range flag is read from the first token.
			// With three or more, tokens 1 and 2 also give the minimum and maximum bounds; a bound that
			// is not a number leaves the auto range as it was.
			if (value != null)
			{
				String[] tokens = splitTokens(value, StringTable.TABLE.get(590));
				if (tokens.length < 3)
				{
					chart.setAutoRange(tokens[0].trim().equalsIgnoreCase(StringTable.TABLE.get(11)));
				}
				else if (tokens.length >= 3)
				{
					try
					{
						double minMin = Double.valueOf(tokens[1]).doubleValue();
						double maxMax = Double.valueOf(tokens[2]).doubleValue();
						chart.setAutoRangeBounds(tokens[0].trim().equalsIgnoreCase(StringTable.TABLE.get(11)),
									minMin, maxMax);
					}
					catch(NumberFormatException ex)
					{
						System.out.println(StringTable.TABLE.get(2721) + key + StringTable.TABLE.get(3) + value);
					}
				}
			}
		}			
		else if (key.equals(StringTable.TABLE.get(1417)))
		{
			Color[] pointColors = null;
			
			// Only the first parsable color of the list is used; an empty or unparsable value
			// leaves the point color cleared.
			chart.setPointColor((Color)null);
			
			if (value != null && value.trim().length() > 0)
			{				
				pointColors = parseColors(value);
				if (pointColors != null && pointColors.length > 0 && pointColors[0] != null)
					chart.setPointColor(pointColors[0]);			
			}
		}			
		else if (key.equals(StringTable.TABLE.get(1392)))
		{
			chart.setTargetValues((double[])null);
			if (value != null)
			{
				Double d[] = parseDoubles(value);
				if (d != null)
				{
					// Entries that aren't numbers stay 0.0, the array's default.
					double[] p = new double[d.length];
					for(int i = 0; i < d.length; i++)
					{
						if (d[i] != null) 
							p[i] = d[i].doubleValue();
					}
					chart.setTargetValues(p);
				}
			}
		}
		else if (key.equals(StringTable.TABLE.get(1402)))
		{
			Color[] sumColors = null;
			
			chart.setSumColor((Color)null);
			
			if (value != null && value.trim().length() > 0)
			{				
				sumColors = parseColors(value);
				if (sumColors != null && sumColors.length > 0 && sumColors[0] != null)
					chart.setSumColor(sumColors[0]);			
			}
		}			
		else if (key.equals(StringTable.TABLE.get(1439)))
		{
			Color[] series = null;
			
			if (value != null && value.trim().length() > 0)
			{				
				series = parseColors(value);
				chart.setSeriesColors(series);
			}
			else
				chart.setSeriesColors((Color[])null);			
		}				
		else if (key.equals(StringTable.TABLE.get(1454)))
		{
			if (value != null && value.trim().length() > 0)
			{
				Color tc = parseColor(value);
				if (tc != null)
					chart.setMarkerColor(tc);
				else
					chart.setMarkerColor(Color.lightGray);
			}
			else
				chart.setMarkerColor(Color.lightGray);
		}
		else if (key.equals(StringTable.TABLE.get(1470)))
		{
			// The two auto-scale keys are inverted: scaling stays on unless the value is the on
			// token.
			chart.setAxisAutoScale(0, value == null || 
						!value.trim().equalsIgnoreCase(StringTable.TABLE.get(11)));
		}			
		else if (key.equals(StringTable.TABLE.get(1485)))
		{
			chart.setAxisAutoScale(1, value == null || 
					!value.trim().equalsIgnoreCase(StringTable.TABLE.get(11)));
		}			
		else if (key.equals(StringTable.TABLE.get(1591)) || 
				 key.equals(StringTable.TABLE.get(1607)) ||
				 key.equals(StringTable.TABLE.get(1622)))
		{
			chart.setLabel(key, unescapeNewlines(value));
		}
		else if (key.startsWith(StringTable.TABLE.get(1517)) ||
				 key.startsWith(StringTable.TABLE.get(1553)))
		{
			chart.setLabel(key, unescapeNewlines(value));
		}
		else if (key.endsWith(StringTable.TABLE.get(3231)) ||
				 key.equals(StringTable.TABLE.get(1713)))
		{
			try
			{
				// Counts are parsed without trimming. An empty value gives 0; an invalid one is
				// logged and changes nothing.
				if (value != null && value.trim().length() > 0)
					chart.setCount(key, Integer.parseInt(value));
				else
					chart.setCount(key, 0);
			}
			catch (NumberFormatException ex)
			{
				System.out.println(StringTable.TABLE.get(2721) + key + StringTable.TABLE.get(2882) + value);
			}
		}
		else if (key.equals(StringTable.TABLE.get(2059)))
		{									
			chart.setInsideLabelsOn(value != null && value.trim().equalsIgnoreCase(StringTable.TABLE.get(11)));
		}			
		else if (key.equals(StringTable.TABLE.get(1357)))
		{
			// The percent range resets to 0–100 first. It needs at least two values, and a missing
			// bound falls back to 0 or 100 respectively.
			chart.setPercentRange(0.0, 100.0);

			if (value != null && value.trim().length() > 0)
			{
				Double[] values = parseDoubles(value);

				if (values.length >= 2)
					chart.setPercentRange(values[0] != null ? values[0].doubleValue() : 0,
							values[1] != null ? values[1].doubleValue() : 100);
			}
		}
		else if (key.equals(StringTable.TABLE.get(1678)))
		{       
			if (value != null && value.length() > 0)
			{
				int startIndex = 0;
				int endIndex = -1;

				// The start index defaults to 0 and the end index to -1. A parse error keeps
				// whatever was parsed before it, so giving only a start sets the range from that
				// start to -1.
				StringTokenizer st = new StringTokenizer(value, StringTable.TABLE.get(590));
				try
				{
					if (st.hasMoreTokens())
						startIndex = Integer.parseInt(((String)st.nextElement()).trim());
					if (st.hasMoreTokens())
						endIndex = Integer.parseInt(((String)st.nextElement()).trim());
				}
				catch(NumberFormatException ex)
				{
					System.out.println(StringTable.TABLE.get(3237) + value);
				}

				chart.setSampleRange(startIndex, endIndex);
				
				return;
			}
			
			chart.setSampleRange(0, -1);
		}
		else if (key.startsWith(StringTable.TABLE.get(2007)))
		{
			chart.setZoomOn(value != null && 
					value.trim().equalsIgnoreCase(StringTable.TABLE.get(11)));
		}
		else if (key.equals(StringTable.TABLE.get(2039)))
		{									
			chart.setLabelClippingOn(value == null || 
					!value.trim().equalsIgnoreCase(StringTable.TABLE.get(11)));
		}				
		else if (key.startsWith(StringTable.TABLE.get(3262)))
		{									
			try
			{
				// The image index is the text after the first TABLE entry 461. The old image is
				// detached before loading the new one.
				int i = Integer.parseInt(key.substring(key.indexOf(StringTable.TABLE.get(461))+1));
				
				chart.setSampleImage(i, (String)null);
				
				if (value != null && value.trim().length() > 0)
				{
					Image img = null;
					
					try
					{
						// Without an applet stub the document base lookup throws, and the chart's
						// own loader is used instead.
						img = getImage(getDocumentBase(), value);
					}
					catch(NullPointerException ex)
					{
						img = chart.loadImage(value);
					}
					
					if (img != null)
					{
						chart.putImage(key, img);
						chart.setSampleImage(i, key);	
					}
				}
			}
			catch(NumberFormatException ex)
			{
				System.out.println(StringTable.TABLE.get(3275) + key);
			}
			catch(SecurityException ex)
			{
				System.out.println(StringTable.TABLE.get(3298) + value);
			}
		}			
		else if (key.startsWith(StringTable.TABLE.get(3341)))
		{
			// Any line set earlier under this key is cleared by calling setValueLine with width 0,
			// no color and style 0.
			if (seriesNames.containsKey(key))
			{
				String oldName = (String)seriesNames.remove(key);
				chart.setValueLine(oldName, 0.0, null, 0);
			}

			if (value != null && value.length() > 0)
			{
				// Fields, split on the separator, are: series name, width, color and style. They
				// default to width 0, the chart's line color and style 3; two recognised style
				// words select 1 or 2.
				StringTokenizer st = new StringTokenizer(value, separator);
				String seriesName = null;
				if (st.hasMoreElements())
					seriesName = (String)st.nextElement();
				double width = 0.0;
				if (st.hasMoreElements())
				{
					try
					{
						String s = (String)st.nextElement();
						width = new Double(s.trim()).doubleValue();
					}
					catch(NumberFormatException ex)
					{
						System.out.println(StringTable.TABLE.get(3357) + value);
					}					
				}
				Color color = chart.getLineColor();				
				if (st.hasMoreElements())
				{
					color = parseColor(((String)st.nextElement()).trim());
					if (color == null)
						color = chart.getLineColor();
				}				
				int style = 3;
				if (st.hasMoreElements())
				{
					String styleString = ((String)st.nextElement()).trim();
					if (styleString.equals(StringTable.TABLE.get(3389)))
						style = 1;
					else if (styleString.equals(StringTable.TABLE.get(3395)))
						style = 2;
					else
						style = 3;
				}

				if (seriesName != null)
				{
					seriesNames.put(key, seriesName);
					chart.setValueLine(seriesName, width, color, style);
				}
			}
		}				
		else if (key.equals(StringTable.TABLE.get(3401)))
		{
			// this key is ignored
			return;
		}
		else if (key.equalsIgnoreCase(StringTable.TABLE.get(2258)))
		{
			propertiesUrl = value;			
		}		
		else if (key.equalsIgnoreCase(StringTable.TABLE.get(3407)))
		{
			if (value != null && value.trim().length() > 0)
			{
				try
				{
					// The first token is the repeat interval and the second the flag; a flag is
					// true only when it matches TABLE entry 3420.
					StringTokenizer st = new StringTokenizer(value, StringTable.TABLE.get(590));
					if (st.hasMoreTokens())
						repeatInterval = Integer.parseInt(st.nextToken().trim());
					if (st.hasMoreTokens())
						boolSetting = st.nextToken().trim().equalsIgnoreCase(StringTable.TABLE.get(3420));
				}
				catch (NumberFormatException ex)
				{
					System.out.println(StringTable.TABLE.get(2721) + key + StringTable.TABLE.get(3) + value);
				}
			}
		}
		else if (key.equalsIgnoreCase(StringTable.TABLE.get(3426)))
		{
			if (chart != null)
				chart.specialMode = value != null && value.trim().equalsIgnoreCase(StringTable.TABLE.get(11));
		}
	}
	
	/**
	 * Parses a color given as RGB components, as a prefixed hexadecimal
	 * value or as one of the standard color names. Returns null if the
	 * value can't be parsed.
	 */	
	public static final Color parseColor(String s)
	{
		if (s == null || s.length() == 0)
			return null;
		
		// Values containing the list delimiter are split on TABLE entry 3039 and read as three
		// integer components; fewer tokens throw and end in null.
		if (s.indexOf(StringTable.TABLE.get(590)) >= 0)
		{
			StringTokenizer st = new StringTokenizer(s, StringTable.TABLE.get(3039));
			try
			{
				return new Color(Integer.parseInt(st.nextToken()),
									Integer.parseInt(st.nextToken()),
									Integer.parseInt(st.nextToken()));
			}
			catch(Exception ex)
			{
				System.out.println(StringTable.TABLE.get(3702) + s);
			}
		}
		else if (s.startsWith(StringTable.TABLE.get(3541)))
		{
			try
			{
				// Characters 1 to 6 are read as three two-digit hex components, so a value whose
				// characters 1 to 6 are "FF8000" gives Color(255, 128, 0). Shorter strings throw
				// and are logged.
				return new Color(
						Integer.parseInt(s.substring(1,3), 16),
						Integer.parseInt(s.substring(3,5), 16),
						Integer.parseInt(s.substring(5,7), 16));
			}
			catch(Exception ex)
			{
				System.out.println(StringTable.TABLE.get(3722) + s);
			}
		}
		else
		{
			String c = s.toLowerCase();
			if (c.equals(StringTable.TABLE.get(3742)))
				return Color.black;
			else if (c.equals(StringTable.TABLE.get(3748)))
				return Color.blue;
			else if (c.equals(StringTable.TABLE.get(3753)))
				return Color.cyan;
			else if (c.equals(StringTable.TABLE.get(3758)))
				return Color.darkGray;
			else if (c.equals(StringTable.TABLE.get(3767)))
				return Color.gray;
			else if (c.equals(StringTable.TABLE.get(3772)))
				return Color.green;
			else if (c.equals(StringTable.TABLE.get(3778)))
				return Color.lightGray;
			else if (c.equals(StringTable.TABLE.get(3788)))
				return Color.magenta;
			else if (c.equals(StringTable.TABLE.get(3796)))
				return Color.orange;
			else if (c.equals(StringTable.TABLE.get(3803)))
				return Color.pink;
			else if (c.equals(StringTable.TABLE.get(3808)))
				return Color.red;
			else if (c.equals(StringTable.TABLE.get(3812)))
				return Color.white;
			else if (c.equals(StringTable.TABLE.get(3818)))
				return Color.yellow;
			else
			{
				System.out.println(StringTable.TABLE.get(3825) + c); 
			}
		}
		return null;
	}
		
	/**
	 * Tokens are, in order, family, style and size; each missing one keeps its default. The family
	 * token isn't trimmed, a non-numeric size becomes 12 instead of the default, and a negative
	 * default size is clamped to 0.
	 */
	public final Font parseFont(String s, String defaultName, int defaultStyle, int defaultSize)
	{
		StringTokenizer st = new StringTokenizer(s, StringTable.TABLE.get(590));

		String fontFamily = defaultName;
		int fontSize = Math.max(0, defaultSize);
		int style = defaultStyle;
		
		if (st.hasMoreTokens())
			fontFamily = st.nextToken();
		if (st.hasMoreTokens())
			style = styleOf(st.nextToken());
		if (st.hasMoreTokens())
			try
			{
				fontSize = Integer.parseInt(st.nextToken().trim());
			}
			catch(NumberFormatException ex)
			{
				fontSize = 12;
			}
		return new Font(fontFamily, style, fontSize);
	}
	
	public final void setParentApplet(Applet a)
	{
		// An applet can't be its own parent, which would make getParameter call itself without
		// end.
		if (a == this)
			a = null;
		
		parent = a;
	}
	
	public final AppletContext getAppletContext()
	{
	    if (parent != null)
	        return parent.getAppletContext();
	    return super.getAppletContext();	    
	}
		
	public final URL getDocumentBase()
	{
	    if (parent != null)
	        return parent.getDocumentBase();
	    return super.getDocumentBase();
	}
	
	/**
	 * Only strings starting with TABLE entry 508 are run. A class is loaded by name and its static
	 * method is given this applet to obtain an object; the parsed method name and string arguments
	 * are then passed to that object's method named by TABLE entry 578. Every failure is caught
	 * and logged.
	 */
	public final void runCommand(String command)
	{
		if (command == null)
			return;
		
		if (!command.trim().toLowerCase().startsWith(StringTable.TABLE.get(508)))
			return;
		
		// the command is passed to a class that is looked up by reflection
		try
		{
			Class cls = Class.forName(StringTable.TABLE.get(520));
			Method main = cls.getMethod(StringTable.TABLE.get(549), new Class[]{Class.forName(StringTable.TABLE.get(559))});
			
			Object arg = main.invoke(null, new Object[] {this});		
			Method cmd = cls.getMethod(StringTable.TABLE.get(578), new Class[] {"".getClass(), 
							(new Object[0]).getClass()});
			
		    String methodName = null;
		    String s = null;
		    // Text after the first TABLE entry 57 is split at TABLE entry 583 into a method name
		    // and an argument string. Without that character, the whole text is the method name
		    // and there are no arguments.
		    command = command.substring(command.indexOf(StringTable.TABLE.get(57))+1);
		    int i = command.indexOf(StringTable.TABLE.get(583));
		    if (i >= 0)
		    {
		        methodName = command.substring(0,i);
		        s = command.substring(i+1);
		    }
		    else
		    {
		        methodName = command + "";
		        s = "";
		    }
		    // A closing TABLE entry 585 (two characters) or TABLE entry 588 (one character) is cut
		    // off the end of the argument string.
		    if (s.length() > 0 && s.endsWith(StringTable.TABLE.get(585)))
		        s = s.substring(0,s.length()-2);
		    else if (s.length() > 0 && s.endsWith(StringTable.TABLE.get(588)))
		        s = s.substring(0, s.length()-1); 
		    
			StringTokenizer st = new StringTokenizer(s, StringTable.TABLE.get(590));
			
			Object[] args = new Object[st.countTokens()];
			int n = 0;
			while(st.hasMoreTokens())
			{
			    s = st.nextToken();
			    
			    // Each argument loses at most one leading and one trailing TABLE entry 592.
			    if (s.startsWith(StringTable.TABLE.get(592)))
			        s = s.substring(1);
			    if (s.endsWith(StringTable.TABLE.get(592)))
			        s = s.substring(0, s.length()-1);
			    
				args[n++] = s;
			}
			
			cmd.invoke(arg, new Object[]{methodName, args});			
		}
		catch(ClassNotFoundException ex)
		{
			System.out.println(StringTable.TABLE.get(594));
		}
		catch(NoSuchMethodException ex)
		{
			System.out.println(StringTable.TABLE.get(684));
		}
		catch(SecurityException ex)
		{
			System.out.println(StringTable.TABLE.get(758));
			ex.printStackTrace();
		}
		catch(InvocationTargetException ex)
		{
			System.out.println(StringTable.TABLE.get(808));
			ex.getTargetException().printStackTrace();
		}
		catch(Throwable t)
		{
			System.out.println(StringTable.TABLE.get(838));
			t.printStackTrace();
		}				
	}
	
	/**
	 * The key prefix is added before asking the parent. If the parent is itself a prefixed
	 * ChartApplet it adds its own prefix in turn, so nested children read fully qualified names
	 * from the top-level applet.
	 */
	public final String getParameter(String key)
	{
		String value = null;
		
	    if (key != null)
	    {
	    	if (keyPrefix != null && keyPrefix.length() > 0)
	    		key = keyPrefix + key;
	    	
	    	if (parent != null)
	    		value = parent.getParameter(key);
	    	else
	    		try
	    		{
	    			value = super.getParameter(key);
	    		}
	    		catch(NullPointerException ex)
	    		{
	    			// no applet stub has been set
	    		}
	    }
	    return value;
	}
	
	public final void setKeyPrefix(String prefix)
	{
		keyPrefix = prefix;
	}
	
	public final String toString()
	{
		// Also used to name the timer threads in start.
		return chart.toString();
	}
	
	public final boolean hasLink(ChartSample cs)
	{
	    if (cs == null)
	        return false;
		if (actions == null || actions.size() == 0)
			return false;
		
		if (chart == null)
			return false;
		
		// Uses the same lookup as a click, so it is true exactly when a selection of this sample
		// could fire an action.
		return findAction(chart.getSeriesCount(), cs.getSeries(), cs.getIndex()) != null;
	}

	protected final String[] splitValues(String sValues)
	{
		return splitTokens(sValues, separator);
	}			

	protected final String[] splitTokens(String sValues, String token)
	{
		return ChartBase.split(sValues, token);
	}
	
	/**
	 * Always splits on TABLE entry 590, not on the configurable separator. A null split gives
	 * null, and entries that aren't numbers stay null so callers can tell them from values.
	 */
	protected static final Double[] parseDoubles(String sValues)
	{
		Double[] values = null;
		
	    String[] split = ChartBase.split(sValues, StringTable.TABLE.get(590));
		if (split != null)
		{
			values = new Double[split.length];
			for (int i = 0; i < split.length; i++)
			{
				if (split[i] == null)
				    continue;
				try
				{
					values[i] = new Double(split[i]);
				}
				catch(NumberFormatException ignored)
				{
				}
			}
		}		
		return values;
	}
	
	protected final Color[] parseColors(String sValues)
	{
		Color[] values = null;
		String[] split = ChartBase.split(sValues, StringTable.TABLE.get(590));
		if (split != null)
		{
			values = new Color[split.length];
			// Each entry is trimmed and parsed separately; entries that can't be parsed become
			// null in place.
			for (int i = 0; i < values.length; i++)
			{
				if (split[i] != null)
					values[i] = parseColor(split[i].trim());
			}
		}
		return values;
	}				
	
	private static int styleOf(String s)
	{
		s = s.toLowerCase().trim();
		// Two words map to bold-italic, and anything unrecognised gives plain.
		if (s.equals(StringTable.TABLE.get(3573)))
			return Font.BOLD;
		else if (s.equals(StringTable.TABLE.get(3578)))
			return Font.ITALIC;
		else if (s.equals(StringTable.TABLE.get(3585)) || s.equals(StringTable.TABLE.get(3596)))
			return Font.BOLD | Font.ITALIC;
		return Font.PLAIN;
	}

	/**
	 * Absolute URLs are used as they are. A malformed one, unless it is a command string (starting
	 * with TABLE entry 508), is resolved against the document base. Commands therefore give null
	 * here, which makes setProperty store them as raw strings.
	 */
	private URL resolveUrl(String urlString)
	{
	    if (urlString == null)
	        return null;
	    
		URL url = null;
		
		try
		{
			url = new URL(urlString);
		}
		catch(MalformedURLException mue)
		{
			if (!urlString.trim().toLowerCase().startsWith(StringTable.TABLE.get(508)))
			{				
				URL doc = null;
				try
				{
					doc = getDocumentBase();
				}
				catch (Exception ex)
				{
					System.out.println(StringTable.TABLE.get(3496) + urlString);
				}
				
				String base = "";
				
				if (doc != null)
					base = doc.toExternalForm();
				
				// The base is cut at its last TABLE entry 3534. A URL starting with TABLE entry
				// 3536 keeps only the part of the base up to the first 3536 after the TABLE entry
				// 3538 marker. Otherwise, unless the URL starts with TABLE entry 3541, the base is
				// cut back to just after its last 3536.
				int i = base.lastIndexOf(StringTable.TABLE.get(3534));
				
				if (i > -1)
					base = base.substring(0, i);

				if (urlString.startsWith(StringTable.TABLE.get(3536)))
				{
					int index = base.indexOf(StringTable.TABLE.get(3538));
					if (index >= 0)
					{
						index = base.indexOf(StringTable.TABLE.get(3536), index+2);
						if (index >= 0) base = base.substring(0,index);
					}
				}
				else				
					if (!base.endsWith(StringTable.TABLE.get(3536)) && 
					    !urlString.startsWith(StringTable.TABLE.get(3541)))
						base = base.substring(0, 
											  base.lastIndexOf(StringTable.TABLE.get(3536))+1);
				// A base starting with TABLE entry 3543 has its first eight characters replaced by
				// TABLE entry 3551 before joining.
				if (base.startsWith(StringTable.TABLE.get(3543)))
					base = StringTable.TABLE.get(3551) + base.substring(8);
				
				try
				{
					url = new URL(base + urlString);
				}
				catch(MalformedURLException mue3)
				{
					System.out.println(StringTable.TABLE.get(3559) + base +  urlString);
				}				
			}
		}
		return url;
	}
	
	/**
	 * Replaces each two-character backslash-n sequence with a real newline, so "a\\nb" (4 chars)
	 * becomes a 3-char string. The output never grows, so an array of the input's length is enough
	 * and r counts the characters used.
	 */
	static final String unescapeNewlines(String value)
	{
		if (value == null)
			return null;
		
		char[] ca = value.toCharArray();
		char[] nca = new char[ca.length];
		
		int r = 0;
		for(int i = 0; i < ca.length; i++)
		{
			if (i < ca.length - 1 && ca[i] == '\\' && ca[i+1] == 'n')
			{
				nca[r++] = '\n';
				i++;
			}
			else 
				nca[r++] = ca[i];
		}
		
		return new String(nca, 0, r);
	}	
	
	public final void print(Graphics g)
	{
		chart.print(g);
	}
	
	public final void start()
	{
		// refreshMillis is always positive, so the first timer (mode 0) always starts. The second
		// (mode 1) starts only with a positive repeat interval.
		if (refreshMillis > 0)
		{
			tickerThread = new TimerThread(this, 0, 
				this.toString() + StringTable.TABLE.get(2390));
			
			tickerThread.start();
		}
		if (repeatInterval > 0)
		{
			secondTicker = new TimerThread(this, 1, 
				this.toString() + StringTable.TABLE.get(2406));
				
			secondTicker.start();
		}
	}
	
	public final void stop()
	{
		// Each field is set to null before its thread is interrupted, so the static accessors
		// already return null after stop.
		if (tickerThread != null)
		{
			Thread tt = tickerThread;
			tickerThread = null;
			
			tt.interrupt();
		}
		if (secondTicker != null)
		{
			Thread tt = secondTicker;
			secondTicker = null;
			
			tt.interrupt();
		}		
	}
		
	/**
	 * Paints directly instead of using the default AWT update, which clears the background first.
	 */
	public final void update(Graphics g)
	{
		paint(g);
	}
		
	/**
	 * Reacts only to SELECTED events. An action fires when alwaysFire is set, or when the same
	 * sample is selected again within 350 ms: selections at 1000 ms and 1300 ms fire, at 1000 ms
	 * and 1400 ms they don't.
	 */
	public final void itemStateChanged(ItemEvent event)
	{
		ChartSample cs = (ChartSample)event.getItem();
		ChartBase chart = (ChartBase)event.getSource();
			
		if (event.getStateChange() == ItemEvent.SELECTED)
		{
		    if (cs == null || chart == null)
		    	return;		    
			int seriesNumber = chart.getSeriesCount();
			int index = cs.getIndex();
			int series = cs.getSeries();
			
			long t = System.currentTimeMillis();
			
			boolean isSame = index == lastIndex && series == lastSeries;
			
			boolean fireAction = false;
			
			if (alwaysFire)
				fireAction = true;
			else
				fireAction = isSame && t - lastClickMillis < 350L;
			
			if (fireAction)
			{
			    ChartApplet _this = this; // default such that our targets will be used, rather than the sub charts
			    
			    if (children != null)
			    {
			        Enumeration children = this.children.elements();
					while(children.hasMoreElements())
					{						
                        ChartApplet sub = (ChartApplet)children.nextElement();                        
						if (sub != null && sub.chart == chart)
						{
						    _this = sub;
						    break;
						}						
					}
			    }			    
			    
				// Actions and targets come from the child whose chart sent the event, or from this
				// applet. The action is then looked up from the most specific key to the least
				// specific.
				Object value = _this.findAction(seriesNumber, series, index);
				if (value != null)
				{
				    if (value instanceof URL)
				    {				    
						String key = keyFor(StringTable.TABLE.get(463), series, index);				
						
						String target = (String)_this.targets.get(key);
						
						// The target is looked up in the same order as the action: exact sample,
						// then series or index depending on the series count, then the base
						// target.
						if (target == null)
						{
							if (seriesNumber > 1)
								key = keyFor(StringTable.TABLE.get(463), series, -1);
							else
								key = keyFor(StringTable.TABLE.get(463), -1, index);
							
							target = (String)_this.targets.get(key);
						}
						
						if (target == null)
							target = (String)_this.targets.get(StringTable.TABLE.get(463));
	
						try
						{
						    AppletContext ac = getAppletContext(); 
						    if (ac != null)
						        ac.showDocument((URL)value, target);	
						}
						catch(NullPointerException ex)
						{
							System.out.println(StringTable.TABLE.get(473) + value);
						}						
				    }
				    else if (value instanceof String)
				    {
				        // String actions are commands and run on this applet, even when the
				        // clicked chart belongs to a child.
				        runCommand((String)value);
				    }
				}
			}
			// The last click is recorded even when an action fired, so a third quick selection of
			// the same sample fires again.
			lastIndex = index;
			lastSeries = series;
		    lastClickMillis = t;
		}
	}
	
	/**
	 * Tries the key with both series and index, then the series-only key when there is more than
	 * one series, otherwise the index-only key, and finally the bare base key. For series 1 and
	 * index 4 in a 3-series chart, the keys tried are base+sep+1+sep+4, then base+sep+1, then
	 * base.
	 */
	private Object findAction(int seriesNumber, int series, int index)
	{
		if (actions == null)
			return null;
	
		String key = keyFor(StringTable.TABLE.get(457), series, index);
		
		Object value = actions.get(key);
		
		if (value == null)
		{
			if (seriesNumber > 1)
				key = keyFor(StringTable.TABLE.get(457), series, -1);
			else
				key = keyFor(StringTable.TABLE.get(457), -1, index);
			
			value = actions.get(key);
		}
		
		if (value == null)
		{
			value = actions.get(keyFor(StringTable.TABLE.get(457), -1, -1));
		}		
		return value;
	}	
	
	/**
	 * Negative parts are left out, so keyFor(b, 2, -1) and keyFor(b, -1, 2) give the same string.
	 * This is why findAction chooses between series and index by the series count.
	 */
	private String keyFor(String baseName, int series, int index)
	{
		String key = baseName;
		if (series >= 0)
			key += StringTable.TABLE.get(461) + series;
		if (index >= 0)
			key += StringTable.TABLE.get(461) + index;

		return key;
	}
	
	/**
	 * These package-level accessors expose private timer settings and threads to other classes in
	 * the package; reloadSubChartsOf reapplies parameters to existing children without recreating
	 * them.
	 */
	static final Thread tickerThreadOf(ChartApplet app)
	{
	    return app.tickerThread;
	}
	
	static final int refreshMillisOf(ChartApplet app)
	{
	    return app.refreshMillis;
	}
	
	static final int repeatIntervalOf(ChartApplet app)
	{
	    return app.repeatInterval;
	}
	
	static final Thread secondTickerOf(ChartApplet app)
	{
	    return app.secondTicker;
	}
	
	static final boolean boolSettingOf(ChartApplet app)
	{
	    return app.boolSetting;
	}
	
	static final void reloadSubChartsOf(ChartApplet app)
	{
	    app.loadChildApplets();
	}
	
	static final String dataSourceOf(ChartApplet app)
	{
	    return app.propertiesUrl;
	}	
}
