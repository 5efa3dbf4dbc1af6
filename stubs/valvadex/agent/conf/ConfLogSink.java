// Stand-in for the agent's log sink settings.
package valvadex.agent.conf;

import valvadex.agent.Configure;

public class ConfLogSink {
	public static boolean logsink_enabled = Configure.getInstance().getBoolean("logsink_enabled", false);
}
