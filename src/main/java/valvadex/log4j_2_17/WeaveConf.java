/*
 * Holds the plugin's settings as static fields, loaded from Configure when the class initializes
 * and reloaded whenever ConfObserver runs the callback registered under weaving_plugin_title.
 * Readers access the fields directly.
 */
package valvadex.log4j_2_17;

import valvadex.agent.Configure;
import valvadex.lang.conf.ConfObserver;
import valvadex.util.HashUtil;
import valvadex.util.IntSet;
import valvadex.util.StringUtil;

public class WeaveConf {

	static public String weaving_plugin_title = "weaving@log4j-2.17";
	static public int trace_log4j_stack_depth = 50;
	static public boolean trace_log4j_console_enabled = true;
	static public boolean trace_log4j_appender_enabled = true;
	static public IntSet trace_log4j_appender_set = new IntSet();
	static public boolean _has_trace_log4j_appender_set = false;


	static {
		config();
		ConfObserver.add(weaving_plugin_title, new Runnable() {
			@Override
			public void run() {
				WeaveConf.config();
			}
		});
	}

	protected static void config() {
		Configure conf = Configure.getInstance();
		trace_log4j_stack_depth = conf.getInt("trace_log4j_stack_depth", 50);

		// Negative values are clamped to 0, which turns off stack text in captured records.
		if (trace_log4j_stack_depth <= 0) {
			trace_log4j_stack_depth = 0;
		}

		trace_log4j_console_enabled = conf.getBoolean("trace_log4j_console_enabled", true);

		trace_log4j_appender_enabled = conf.getBoolean("trace_log4j_appender_enabled", true);
		trace_log4j_appender_set = toHashSet("trace_log4j_appender_set", conf, ",");
		// Lets readers skip appender filtering when the configured list yields no names.
		_has_trace_log4j_appender_set = trace_log4j_appender_set.size() > 0;
	}

	/**
	 * Splits the value on delim, trims each name and stores hashes of the non-empty ones; " a, ,b"
	 * gives hash("a") and hash("b"). A null token array gives an empty set.
	 */
	private static IntSet toHashSet(String key, Configure conf, String delim) {
		IntSet set = new IntSet();
		String value = conf.getValue(key);
		String[] names = StringUtil.tokenizer(value, delim);
		if (names == null)
			return set;

		for (String name : names) {
			try {
				name = StringUtil.trimToEmpty(name);
				if (name.length() > 0) {
					set.put(HashUtil.hash(name));
				}
			} catch (Exception e) {
			}
		}
		return set;
	}
}
