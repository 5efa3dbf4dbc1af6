// Stand-in for the agent's mark of a weave class (class retention).
package valvadex.agent.api.weaving;

public @interface Weaving {
}
