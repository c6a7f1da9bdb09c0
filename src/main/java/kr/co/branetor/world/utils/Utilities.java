package kr.co.branetor.world.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utilities {

    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     */
    public String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString;
        String minuteString;

        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) (milliseconds % (1000 * 60) / 1000);
        // Add hours if there
        if (hours > 0) {
            finalTimerString = hours + ":";
        } else {
            finalTimerString = "00:";
        }

        // Prepending 0 to minutes if it is one digit
        if (minutes < 10) {
            minuteString = "0" + minutes;
        } else {
            minuteString = "" + minutes;
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minuteString + ":" + secondsString;

        return finalTimerString;
    }

    /**
     * month is printed as given, so pass 1-12. dayOfWeek must be 1-7 with Sunday as 1, or the
     * array index throws. (2024, 3, 5, 3) gives "2024.03.05.Tue".
     */
    public String getDate(int year, int month, int date, int dayOfWeek) {

        String[] weeks = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        String finalCalString = "";
        String yearString = "";
        String monthString = "";
        String dateString = "";
        String weekString = "";

        yearString = year + "";

        // Prepending 0 to month if it is one digit
        if (month < 10) {
            monthString = "0" + month;
        } else {
            monthString = "" + month;
        }

        // Prepending 0 to date if it is one digit
        if (date < 10) {
            dateString = "0" + date;
        } else {
            dateString = "" + date;
        }

        // dayOfWeek is 1-based, starting with Sunday
        weekString = weeks[dayOfWeek - 1];

        finalCalString = yearString + "." + monthString + "." + dateString + "." + weekString;

        return finalCalString;
    }

    /**
     * Function to get Progress percentage
     *
     * @param currentDuration
     * @param totalDuration
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        // Both values are cut to whole seconds: 30,500 of 120,000 ms is 30/120, which gives 25. A
        // total under 1000 ms makes the divisor 0. 0/0 is NaN, which intValue turns into 0, and a
        // positive value over 0 becomes Integer.MAX_VALUE.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double) currentSeconds / totalSeconds) * 100);

        // return percentage
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     *
     * @param progress progress in percent
     * @param totalDuration total duration in milliseconds
     * @return current duration in milliseconds
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // The total is cut to whole seconds first: 25 percent of 125,900 ms is 25 percent of 125
        // s, which is 31 s, so the result is 31000.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    public static String parsingJsonToNormal(String str) {

        String orgStr = str;
        orgStr = orgStr.replaceAll("&amp;", "&");
        orgStr = orgStr.replaceAll("&quot;", "\"");
        orgStr = orgStr.replaceAll("&#027;", "'");
        orgStr = orgStr.replaceAll("&#039;", "'");
        orgStr = orgStr.replaceAll("&#092;", "'");
        orgStr = orgStr.replaceAll("&#096;", "'");
        orgStr = orgStr.replaceAll("&gt;", ">");
        orgStr = orgStr.replaceAll("&lt;", "<");
        // These steps must run in this order before decoding. A "%" that starts no escape is
        // escaped itself: "50%" becomes "50%25" and decodes to "50%", while "%20" decodes to a
        // space. "+" is escaped to %2B so the decoder does not turn it into a space.
        orgStr = orgStr.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
        orgStr = orgStr.replaceAll("\\+", "%2B");

        try {
            orgStr = URLDecoder.decode(orgStr, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return orgStr;
    }

    /**
     * Stops at the first char in the Arabic Unicode block. An empty string gives false.
     */
    public static boolean checkArabicString(String str) {

        boolean result = false;

        for (int i = 0; i < str.length(); i++) {
            if (Character.UnicodeBlock.of(str.charAt(i)) == Character.UnicodeBlock.ARABIC) {
                result = true;

                break;
            }
        }
        return result;
    }

    /**
     * This moves the file: the source is deleted after copying. The result is true only when the
     * copy completed.
     */
    public static boolean copyFile(File sourceFile, File targetFile) {
        boolean copied = false;
        if (sourceFile == null) {
            return false;
        }
        if (sourceFile.exists()) {
            try {
                FileInputStream fileInputStream = new FileInputStream(sourceFile);
                FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
                byte[] bytearray = new byte[1024];
                int readbytes = 0;
                while ((readbytes = fileInputStream.read(bytearray, 0, 1024)) != -1) {
                    fileOutputStream.write(bytearray, 0, readbytes);
                }
                fileOutputStream.close();
                fileInputStream.close();
                sourceFile.delete();
                copied = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return copied;
    }

    /**
     * Expects at least 10 chars with year, month and day at fixed positions, such as "2024-03-05",
     * which gives "05-03-2024". Shorter input throws StringIndexOutOfBoundsException.
     */
    public static String convertArabicDate(String date) {
        String year = date.substring(0, 4);
        String month = date.substring(5, 7);
        String day = date.substring(8, 10);

        return day + "-" + month + "-" + year;
    }

    /**
     * Encodes a string the way JavaScript's encodeURIComponent does.
     */
    public static String encodeUriComponent(String sourceStr)
    {

        String result = sourceStr;
        try {
            // URLEncoder turns a space into "+" and escapes !'()~. Those are mapped back here: "a
            // b(c)" gives "a%20b(c)". A literal "+" is already %2B, so only spaces are affected.
            result = URLEncoder.encode(sourceStr, "UTF-8")
                .replaceAll("\\+", "%20")
                .replaceAll("\\%21", "!")
                .replaceAll("\\%27", "'")
                .replaceAll("\\%28", "(")
                .replaceAll("\\%29", ")")
                .replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String replaceParams(String template, Map<String, String> params) {

        // Placeholders look like [name], using letters, digits, _ and -. With id="7" and q="a b",
        // "/v/[id]?q=[q]" gives "/v/7?q=a%20b". A missing key becomes an empty string.
        Pattern pattern = Pattern.compile("\\[([a-zA-Z0-9_\\-]*)\\]");

        Matcher matcher = pattern.matcher(template);

        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {

            String param = params.get(matcher.group(1).trim());

            if (param == null) {

                param = "";

            }

            // quoteReplacement keeps any $ or \ in the value literal.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(encodeUriComponent(param)));

        }

        matcher.appendTail(sb);

        return sb.toString();

    }
}
