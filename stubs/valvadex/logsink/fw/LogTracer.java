// Stand-in for the agent's log sink: prints each line to System.err and traces nothing.
package valvadex.logsink.fw;

import valvadex.logsink.LineLog;

public class LogTracer {
	public static void addTraceTag(LineLog line) {
	}

	public static void send(LineLog line) {
		System.err.println(line);
	}
}
