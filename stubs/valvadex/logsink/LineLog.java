// Stand-in for the agent's log sink line.
package valvadex.logsink;

import java.util.*;

public class LineLog {
	public long time;
	public String category;
	public String content;
	public final StringMap tags = new StringMap();
	public final StringMap fields = new StringMap();

	public static class StringMap extends TreeMap<String, String> {
		public void putStringMapAll(Map<String, String> map) {
			putAll(map);
		}
	}

	@Override
	public String toString() {
		return category + " " + time + " " + tags + " " + fields + " " + content;
	}
}
