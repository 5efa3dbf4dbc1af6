/*
 * Checks which log4j events reach System.err, and how they look, under settings written to a
 * config file. Each test calls forward, which rewrites the file, waits until WeaveConf's static
 * fields show the new values, then logs and returns only what was printed during that call. Every
 * write replaces the whole file, so each wait condition also checks the fields an earlier test may
 * have left set.
 */
package valvadex.log4j_2_17;

import static org.junit.Assert.assertEquals;
import static valvadex.log4j_2_17.WeaveConf.*;

import java.io.*;
import java.nio.file.*;
import java.util.function.BooleanSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.Test;

public class PatternLayoutTest {
	/**
	 * Receives everything printed to System.err for the whole class; forward resets it so each
	 * result holds one call's output.
	 */
	private static final ByteArrayOutputStream sink = new ByteArrayOutputStream();
	private static final Logger logger = LogManager.getLogger("test");

	static {
		// Autoflush makes each println reach the sink before forward reads it.
		System.setErr(new PrintStream(sink, true));
	}

	// Returns what the sink gets from log once WeaveConf shows the settings.
	private static String forward(String conf, BooleanSupplier applied, Runnable log) throws Exception {
		// Waiting first gives the file a modification time different from the previous write's, so
		// the change is noticed.
		Thread.sleep(50); // a new modification time
		Files.write(Paths.get("target/test.conf"), ("logsink_enabled=true\n" + conf).getBytes());
		// Polls for up to 100 × 50 ms = 5 s; on timeout it goes on, and the asserts then fail.
		for (int i = 0; i < 100 && !applied.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		sink.reset();
		log.run();
		return sink.toString();
	}

	private static int count(String sent, String regex) {
		// Limit -1 keeps trailing empty pieces so that a match at the end counts: "aXbX" split on
		// X gives [a, b, ""], and 3 − 1 = 2.
		return sent.split(regex, -1).length - 1;
	}

	@Test
	public void forwardsEventsWithAtMostStackDepthFrames() throws Exception {
		Runnable log = () -> {
			logger.info("one");
			logger.error("two", new IllegalStateException("bad"));
		};
		String sent = forward("trace_log4j_stack_depth=2", () -> trace_log4j_stack_depth == 2
				&& trace_log4j_appender_enabled && !_has_trace_log4j_appender_set, log);
		// Two events are logged and each is expected twice.
		assertEquals(4, count(sent, "AppLog"));
		assertEquals(2, count(sent, "level=INFO\\} \\{loggerName=test, threadName=main\\} one\n"));
		// The error line must hold exactly two tab-indented frame lines after the message, then a
		// blank line.
		assertEquals(2, count(sent, "exception=java.lang.IllegalStateException, level=ERROR\\} \\{[^}]*\\} "
				+ "java.lang.IllegalStateException: bad\n(\t[^\n]+\n){2}\n"));
		// -1 is expected to read back as depth 0, and the error lines then end right after the
		// tags.
		sent = forward("trace_log4j_stack_depth=-1", () -> trace_log4j_stack_depth == 0, log);
		assertEquals(2, count(sent, "ERROR\\} \\{[^}]*\\} \n"));
	}

	@Test
	public void forwardsNamedAppendersOnlyWithTheirName() throws Exception {
		// The blank entry between the commas is expected to be skipped; one event is forwarded,
		// from the File appender, tagged with its name.
		String sent = forward("trace_log4j_appender_set=File, ,Other", () -> _has_trace_log4j_appender_set
				&& trace_log4j_appender_enabled, () -> logger.info("one"));
		assertEquals(1, count(sent, "AppLog"));
		assertEquals(1, count(sent, "\\{appender=File, level=INFO\\}"));
	}

	@Test
	public void stopsForwardingWhenTheSettingsChange() throws Exception {
		// Empty settings are expected to forward both lines.
		String sent = forward("", () -> trace_log4j_appender_enabled && !_has_trace_log4j_appender_set,
				() -> logger.info("one"));
		assertEquals(2, count(sent, "AppLog"));
		sent = forward("trace_log4j_appender_enabled=false", () -> !trace_log4j_appender_enabled,
				() -> logger.info("two"));
		assertEquals("", sent);
	}
}
