// Replacement of the shared library's DateUtil: date to text and back.
package kd.scm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** A null format means yyyy-MM-dd HH:mm:ss; a null date gives "". */
    public static String date2str(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format == null ? DEFAULT_FORMAT : format).format(date);
    }

    /** Null when the text is null or does not match the format. */
    public static Date string2date(String text, String format) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(format == null ? DEFAULT_FORMAT : format).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
