// Stand-in for the host platform's compare operators of query filters.
package kd.bos.orm.query;

public class QCP {
    public static final String equals = "=";
    public static final String in = "in";
}
