/*
 * Parses integers to null instead of throwing, and left-pads values below ten with a zero; the
 * last three methods are aliases.
 */
package cyrobex.com.project.utils;

/**
 * @Description: 整数解析与两位补零
 */
public class DateFormatUtils {

    public static Integer parseIntOrNull(String value) {
        Integer integer = null;
        try {
            integer = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return integer;
    }

    public static String formatTwoDigits(int value) {
        // 7 gives "07" and 12 gives "12".
        return value < 10 ? "0" + value : value + "";
    }

    public static Integer parseInteger(String value) { return parseIntOrNull(value); }

    public static String padTwoDigits(int value) { return formatTwoDigits(value); }

    public static String padZero(int value) { return formatTwoDigits(value); }
}
