// Stand-in for the agent's call of the original method, which weaving replaces.
package valvadex.agent.api.weaving;

public class OriginMethod {
	public static Object call() {
		throw new IllegalStateException("not woven");
	}
}
