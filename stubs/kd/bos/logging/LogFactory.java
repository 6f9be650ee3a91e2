// Stand-in for the platform library's log factory: hands logging on to SLF4J.
package kd.bos.logging;

import org.slf4j.LoggerFactory;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return LoggerFactory.getLogger(type)::debug;
    }
}
