package org.apache.logging.log4j.core.appender;

import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.layout.PatternLayout;

import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;

/**
 * Woven into log4j's AbstractOutputStreamAppender: start() gives its PatternLayout the appender's name.
 */
@Weaving
public abstract class AbstractOutputStreamAppender {
    // log4j's own AbstractAppender methods
    public abstract Layout getLayout();

    public abstract String getName();

    /**
     * The name is set before the original start runs, so the layout has it from the start.
     */
    public void start() {
        if (getLayout() instanceof PatternLayout) {
            ((PatternLayout) getLayout()).weaveAppenderName = getName();
        }
        // Runs log4j's own start() after the name is set.
        OriginMethod.call();
    }
}
