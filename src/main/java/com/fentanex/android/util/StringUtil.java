/*
 * Static string helpers: emptiness and whitespace checks, case-insensitive suffix matching,
 * capitalisation, extracting a number from a slash path, and formatting durations. paraseDate
 * turns a GMT timestamp into text such as "N units ago", with labels from app resources and plural
 * handling delegated to getTime. Parsing helpers catch their own exceptions and return a fallback
 * value rather than throwing.
 */
package com.fentanex.android.util;

import com.fentanex.android.FentanexApplication;
import com.fentanex.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StringUtil
{

    public static boolean hasLength(CharSequence str)
    {
        return (str != null && str.length() > 0);
    }

    public static boolean hasLength(String str)
    {
        return hasLength((CharSequence) str);
    }

    /**
     * Returns false for null, empty or whitespace-only input, and true as soon as one
     * non-whitespace character is found.
     */
    public static boolean hasText(CharSequence str)
    {
        if (!hasLength(str))
        {
            return false;
        }
        int strLen = str.length();
        for (int i = 0; i < strLen; i++)
        {
            if (!Character.isWhitespace(str.charAt(i)))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean hasText(String str)
    {
        return hasText((CharSequence) str);
    }

    public static boolean endsWithIgnoreCase(String str, String suffix)
    {
        if (str == null || suffix == null)
        {
            return false;
        }
        // A case-sensitive match is checked first and returns quickly. After that, only the tail
        // of the same length is lowercased and compared.
        if (str.endsWith(suffix))
        {
            return true;
        }
        if (str.length() < suffix.length())
        {
            return false;
        }

        String lcStr = str.substring(str.length() - suffix.length()).toLowerCase();
        String lcSuffix = suffix.toLowerCase();
        return lcStr.equals(lcSuffix);
    }

    public static String capitalize(String str)
    {
        return changeFirstCharacterCase(str, true);
    }

    /**
     * Null or empty input is returned unchanged; otherwise only the first character's case is
     * changed.
     */
    private static String changeFirstCharacterCase(String str, boolean capitalize)
    {
        if (str == null || str.length() == 0)
        {
            return str;
        }
        StringBuilder sb = new StringBuilder(str.length());
        if (capitalize)
        {
            sb.append(Character.toUpperCase(str.charAt(0)));
        }
        else
        {
            sb.append(Character.toLowerCase(str.charAt(0)));
        }
        sb.append(str.substring(1));
        return sb.toString();
    }

    /**
     * Splits on "/" and returns the first segment made only of digits, so "abc/123/45" gives 123.
     * Null input, or digits that overflow int, make the call throw; the exception is caught and
     * the result is -1.
     */
    public static int spiltToNumber(String str)
    {
        int result = -1;
        try
        {
            String regEx = "[0-9]+";
            String[] segments = str.split("/");
            for (String string : segments)
            {
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(string);
                if (m.matches())
                {
                    result = Integer.parseInt(m.group());
                    return result;
                }
            }
        }
        catch (Exception e)
        {
        }

        return result;
    }

    public static String paraseDate(String date, boolean simplified)
    {
        String yearText = FentanexApplication.getInstance().getString(R.string.publish_a_year_ago);
        String weekText = FentanexApplication.getInstance().getString(R.string.publish_a_week_ago);
        String dayText = FentanexApplication.getInstance().getString(R.string.publish_a_day_ago);
        String hourText = FentanexApplication.getInstance().getString(R.string.publish_a_hour_ago);
        String minuteText = FentanexApplication.getInstance().getString(R.string.publish_a_minute_ago);
        String secondText = FentanexApplication.getInstance().getString(R.string.publish_a_second_ago);

        if (simplified)
        {
            yearText = FentanexApplication.getInstance().getString(R.string.publish_a_self_year_ago);
            weekText = FentanexApplication.getInstance().getString(R.string.publish_a_self_week_ago);
            dayText = FentanexApplication.getInstance().getString(R.string.publish_a_self_day_ago);
            hourText = FentanexApplication.getInstance().getString(R.string.publish_a_self_hour_ago);
            minuteText = FentanexApplication.getInstance().getString(R.string.publish_a_self_minute_ago);
            secondText = FentanexApplication.getInstance().getString(R.string.publish_a_self_second_ago);
        }

        StringBuilder answer = new StringBuilder();
        try
        {

            String s = date;
            String regex = "[a-zA-Z]";
            // Letters, such as a "T" separator or a trailing zone letter, become spaces so the
            // text fits the "yyyy-MM-dd HH:mm:ss" pattern; the parser ignores trailing text.
            s = s.replaceAll(regex, " ");

            SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // 设置时区
            TimeZone gmt = TimeZone.getTimeZone("GMT");
            dfs.setTimeZone(gmt);
            // 当前格林威治时间
            String nowc = dfs.format(Calendar.getInstance().getTime());

            // The current time is formatted and parsed again in GMT so that both values drop
            // milliseconds and use the same zone as the input.
            long nowcTime = dfs.parse(nowc).getTime();
            long mTime = dfs.parse(s).getTime();
            long diff = (nowcTime - mTime) / 1000;

            // Years are counted as whole 52-week blocks. Days, hours, minutes and seconds are
            // remainders of the larger unit, so only the largest non-zero unit is reported.
            int year = (int) (diff / 86400 / 7 / 52);
            int week = (int) (diff / 86400 / 7);
            int day = (int) (diff / 86400 % 7);
            int hour = (int) (diff % 86400 / 3600);
            int minute = (int) (diff % 3600 / 60);
            int second = (int) (diff % 60);

            // For example, a difference of 90061 s gives 0 weeks and 1 day, so the result is "1"
            // plus the day label, and the smaller units are ignored.
            if (get(year))
            {

                return getTime(year, yearText, simplified);

            }
            else if (get(week))
            {

                return getTime(week, weekText, simplified);

            }
            else if (get(day))
            {

                return getTime(day, dayText, simplified);

            }
            else if (get(hour))
            {

                return getTime(hour, hourText, simplified);

            }
            else if (get(minute))
            {

                return getTime(minute, minuteText, simplified);

            }
            else if (get(second))
            {

                return getTime(second, secondText, simplified);

            }

        }
        catch (Exception e)
        {
        }
        // Reached when parsing fails, or when every unit is zero or negative, as happens for a
        // future timestamp; the result is "0" plus the seconds label.
        return answer.append("0").append(secondText).toString();
    }

    private static boolean get(int time)
    {
        if (time > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Adds an "s" only in the full, non-simplified form, only when the count is neither 0 nor 1,
     * and only when the UI language is not Chinese.
     */
    private static String getTime(int count, String unit, boolean simplified)
    {
        StringBuilder sB = new StringBuilder();
        sB.append(count).append(unit);

        if (simplified)
        {
            return sB.toString();
        }
        else
        {
            if (count == 1 || count == 0 || SystemUtil.isZhLanguage())
            {
                return sB.toString();
            }
            return sB.append("s").toString();
        }
    }

    /**
     * Formats seconds as HH:mm:ss; for example, 3725 gives "01:02:05". Hours wrap every 24 hours
     * because of the % 86400.
     */
    public static String setRecordTime(int recordTime)
    {

        StringBuilder answer = new StringBuilder();

        int hour = recordTime % 86400 / 3600;
        int minute = recordTime % 3600 / 60;
        int sec = recordTime % 60;

        if (hour < 10)
        {

            answer.append("0").append(hour);
        }
        else
            answer.append(hour);

        answer.append(":");

        if (minute < 10)
        {
            answer.append("0").append(minute);
        }
        else
            answer.append(minute);

        answer.append(":");

        if (sec < 10)
        {
            answer.append("0").append(sec);
        }
        else
            answer.append(sec);

        return answer.toString();

    }

    /**
     * Parses "HH:mm:ss" and ignores the hours. "00:01:05" gives 1'05" and "00:00:42" gives 42".
     * Unparseable input returns 0".
     */
    public static String showTime(String audioLength)
    {
        String result = "0\"";
        try
        {

            StringBuilder sb = new StringBuilder();
            SimpleDateFormat dfs = new SimpleDateFormat("HH:mm:ss");
            int minute = dfs.parse(audioLength).getMinutes();
            int sec = dfs.parse(audioLength).getSeconds();

            if (minute != 0)
            {
                sb.append(minute).append("'");
                if (sec < 10)
                {
                    sb.append(0).append(sec).append("\"");
                }
                else
                {
                    sb.append(sec).append("\"");
                }

            }
            else
            {
                sb.append(sec).append("\"");
            }

            result = sb.toString();
        }
        catch (Exception e)
        {

        }

        return result;
    }

}
