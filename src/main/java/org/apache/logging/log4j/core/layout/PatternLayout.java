/*
 * Ships each Log4j event this layout formats to the log sink as a LineLog record, leaving the
 * layout's formatted result untouched. toText takes the value from OriginMethod.call(), checks the
 * WeaveConf switches and the appender filter, and hands matching events to weaveAppender.
 * weaveAppender copies level, thread, logger, appender name and either a trimmed stack trace or
 * the formatted message into the record. Any Throwable raised while capturing is swallowed, so
 * logging itself never fails because of it.
 */
package org.apache.logging.log4j.core.layout;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.impl.ExtendedStackTraceElement;
import org.apache.logging.log4j.core.impl.ThrowableProxy;

import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.conf.ConfLogSink;
import valvadex.log4j_2_17.WeaveConf;
import valvadex.logsink.LineLog;
import valvadex.logsink.fw.LogTracer;
import valvadex.util.HashUtil;

@Weaving
public abstract class PatternLayout implements Layout{
    /**
     * Appender name used both for filtering against WeaveConf.trace_log4j_appender_set and as the
     * "appender" tag; a null or empty value is tolerated.
     */
    public String weaveAppenderName;

    private StringBuilder toText(AbstractStringLayout.Serializer2 serializer, LogEvent event, StringBuilder destination) {
        StringBuilder originResult = (StringBuilder) OriginMethod.call();
        // Every path, including a caught Throwable, returns originResult, so capture cannot change
        // or break the layout's output.
        try {
            if (ConfLogSink.logsink_enabled && WeaveConf.trace_log4j_appender_enabled) {

                // When a filter set is configured, only named appenders whose hash is in the set
                // are captured; with no set, every event is captured, even with a null name.
                if (WeaveConf._has_trace_log4j_appender_set) {

                    if (weaveAppenderName == null || weaveAppenderName.length() == 0) {
                        return originResult;
                    }

                    // The set stores HashUtil.hash values, so matching compares hashes rather than
                    // strings.
                    if (WeaveConf.trace_log4j_appender_set.contains(HashUtil.hash(weaveAppenderName))) {
                        weaveAppender(event, weaveAppenderName);
                    }
                } else  {
                    weaveAppender(event, weaveAppenderName);
                }
            }
        } catch(Throwable e) {
        }
        return originResult;
    }

    private void weaveAppender(LogEvent event, String weaveAppenderName) {
        try {
            if (event != null) {
                LineLog lineLog = new LineLog();
                Map<String, String> tags = new HashMap<>();
                Map<String, String> fields = new HashMap<>();
                lineLog.time = event.getTimeMillis();

                if (event.getLevel() != null) {
                    tags.put("level", event.getLevel().name());
                }

                if (event.getThreadName() != null) {
                    fields.put("threadName", event.getThreadName());
                }

                if (event.getLoggerName() != null) {
                    fields.put("loggerName", event.getLoggerName());
                }

                ThrowableProxy throwableProxy = event.getThrownProxy();

                // An exception takes precedence: the record's content becomes the stack text and
                // the event message is not sent.
                if (throwableProxy != null) {
                    tags.put("exception", throwableProxy.getName());
                    StringBuilder sb = new StringBuilder();
                    ExtendedStackTraceElement[] extendedStackTraceElements = throwableProxy.getExtendedStackTrace();
                    // With a depth of 0 the builder stays empty, so content is "" while the
                    // "exception" tag is still set.
                    if(WeaveConf.trace_log4j_stack_depth > 0 ) {
                        // For example, depth 50 and a 12-frame trace give 12 indented frame lines
                        // after the "name: message" header.
                        int len = Math.min(WeaveConf.trace_log4j_stack_depth, extendedStackTraceElements.length);
                        sb.append(throwableProxy.getName())
                                .append(": ")
                                .append(throwableProxy.getMessage())
                                .append("\n");
                        for(int i =0; i< len; i++) {
                            sb.append("\t").append(extendedStackTraceElements[i]) ;
                            sb.append("\n");
                        }
                    }

                    lineLog.content = sb.toString();
                } else if (event.getMessage() != null) {
                    lineLog.content = event.getMessage().getFormattedMessage();
                }

                if (weaveAppenderName != null && weaveAppenderName.length() > 0) {
                    tags.put("appender", weaveAppenderName);
                }

                lineLog.category = "AppLog";
                lineLog.tags.putStringMapAll(tags);
                lineLog.fields.putStringMapAll(fields);

                // Trace tags are added before send so the record goes out already carrying them.
                LogTracer.addTraceTag(lineLog);
                LogTracer.send(lineLog);
            }
        } catch(Throwable e) {
        }
    }

}
