// Stand-in for the agent's string helpers.
package valvadex.util;

import java.util.*;

public class StringUtil {
	public static String[] tokenizer(String value, String delim) {
		return value == null ? null : Collections.list(new StringTokenizer(value, delim)).toArray(new String[0]);
	}

	public static String trimToEmpty(String value) {
		return value == null ? "" : value.trim();
	}
}
