// Stand-in for the host platform's logger factory: loggers writing to stderr.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> c) {
        return msg -> System.err.println("INFO " + c.getSimpleName() + " - " + msg);
    }
}
