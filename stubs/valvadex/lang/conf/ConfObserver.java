// Stand-in for the agent's settings observers, run after each change.
package valvadex.lang.conf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfObserver {
	private static final Map<String, Runnable> observers = new ConcurrentHashMap<>();

	public static void add(String name, Runnable observer) {
		observers.put(name, observer);
	}

	public static void run() {
		for (Runnable observer : observers.values()) {
			observer.run();
		}
	}
}
