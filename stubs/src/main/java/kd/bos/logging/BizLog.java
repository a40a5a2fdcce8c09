// Stand-in for the host platform's business log: writes to stderr.
package kd.bos.logging;

public class BizLog {
    public static void log(String msg) {
        System.err.println("BIZLOG " + msg);
    }
}
