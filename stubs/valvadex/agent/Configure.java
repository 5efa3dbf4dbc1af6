// Stand-in for the agent's settings: the file -Dvalvadex.config names, read again on change.
package valvadex.agent;

import java.io.*;
import java.util.*;

import valvadex.lang.conf.ConfObserver;

public class Configure {
	private static final Configure instance = new Configure();
	private final File file = new File(System.getProperty("valvadex.config", "valvadex.conf"));
	private volatile Properties properties;
	private long modified;

	private Configure() {
		load();
		new Timer(true).schedule(new TimerTask() {
			@Override
			public void run() {
				if (file.lastModified() != modified) {
					load();
					ConfObserver.run();
				}
			}
		}, 500, 500);
	}

	private void load() {
		modified = file.lastModified();
		Properties loaded = new Properties();
		try (Reader in = new FileReader(file)) {
			loaded.load(in);
		} catch (Exception e) {
		}
		properties = loaded;
	}

	public static Configure getInstance() {
		return instance;
	}

	public String getValue(String key) {
		return properties.getProperty(key);
	}

	public int getInt(String key, int def) {
		try {
			return Integer.parseInt(getValue(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	public boolean getBoolean(String key, boolean def) {
		return Boolean.parseBoolean(properties.getProperty(key, "" + def).trim());
	}
}
