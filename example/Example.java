/*
 * Logs each command-line argument at INFO, then one ERROR event carrying an exception.
 */
import org.apache.logging.log4j.*;

public class Example {
	public static void main(String[] args) {
		Logger logger = LogManager.getLogger(Example.class);
		for (String arg : args) {
			logger.info(arg);
		}
		logger.error("failed", new IllegalStateException("example"));
	}
}
