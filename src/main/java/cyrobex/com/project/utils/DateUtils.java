/*
 * Static helpers that format millisecond times with SimpleDateFormat in the default zone and
 * locale, parse strings back to milliseconds and build a Chinese relative-time label; the other
 * public methods are aliases. A new formatter is made per call, so none is shared between threads.
 */
package cyrobex.com.project.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化与解析
 */
public class DateUtils {

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /**
     * yyyy-MM-dd
     */
    public static String formatDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    public static String formatTime(long time) { return formatDate(time); }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    public static String getCurrentDateTime() { return formatDateTime(System.currentTimeMillis()); }

    /**
     * 今天 yyyy-MM-dd
     */
    public static String getCurrentDate() {
        return formatDate(System.currentTimeMillis());
    }

    public static String getToday() { return getCurrentDate(); }

    public static String getTodayDate() { return getCurrentDate(); }

    /**
     * 解析 yyyy-MM-dd HH:mm:ss (或 yyyy-MM-dd) 为毫秒,失败返回0
     */
    public static long parseDate(String text) {
        // The full pattern is tried first, and a date-only string fails it and is retried as
        // yyyy-MM-dd; if both fail, null input included, 0 is returned.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse(text).getTime();
            } catch (Exception e) {
            }
        }
        return 0;
    }

    public static long toMillis(String text) { return parseDate(text); }

    /**
     * 刚刚 / N分钟前 / N小时前 / N天前 / 日期
     */
    public static String formatRelativeTime(long time) {
        // Whole minutes elapsed, truncated: e.g. 150 minutes gives 2小时前, 2880 gives 2天前, and 30
        // days or more falls back to the date; a future time gives a negative count and so 刚刚.
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return formatDate(time);
    }

    /**
     * 订单号中的日期 yyyyMMdd
     */
    public static String getDateCode() {
        return format("yyyyMMdd", System.currentTimeMillis());
    }

    /**
     * 上传图片的日期目录 yyyyMMdd
     */
    public static String getDateFolder() {
        return getDateCode();
    }
}
