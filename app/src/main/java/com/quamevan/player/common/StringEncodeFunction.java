/*
 * Static string helpers: MD5 hex digests, Base64 encoding, reading a channel code from a name,
 * readable byte sizes and durations, cutting timestamps to local midnight, day labels, and URL
 * encoding one character at a time. The methods keep no state and each converts only its own
 * argument. secToTime relies on unitFormat for two-digit padding.
 */
package com.quamevan.player.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringEncodeFunction {
    /**
     * 功能： MD5字符串
     *
     * @param  ：需要MD5的字符串
     * @return: 加密后的字符串
     */
    public static String MD5String(String strValue) {
        String re_md5 = null;
        byte[] md5;
        try {
            md5 = MessageDigest.getInstance("MD5").digest(
                    strValue.getBytes("UTF-8"));


            // Each digest byte becomes two lowercase hex digits, zero-padded below 0x10 (0x0A
            // gives "0a"), so the result is always 32 characters; if either exception is caught,
            // null is returned instead.
            StringBuilder sb = new StringBuilder(md5.length * 2);
            for (byte b : md5) {
                if ((b & 0xFF) < 0x10)
                    sb.append("0");
                sb.append(Integer.toHexString(b & 0xFF));
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }


        return re_md5;
    }

    /**
     * 功能： UTF-8编码的字符串转换伟Base64方式编码的字符串
     *
     * @param strContent ：欲转换的字符串
     * @return : 转换后的字符串
     */
    public static String String2Base64(String strContent) {
        // Uses the platform default charset here, whereas MD5String asks for UTF-8 explicitly.
        byte[] byContent=strContent.getBytes();
        strContent=Bytes2Base64(byContent);
        return strContent;
    }
    public static String Bytes2Base64(byte[] byContents) {
        String strContent;
        // NO_WRAP keeps the whole Base64 output on one line with no line breaks.
        strContent= Base64.encodeToString(byContents, Base64.NO_WRAP);
        return strContent;
    }

    /**
     * 功能： 从CHANNEL获取渠道代码 如“东方卫视_1000”渠道代码为1000
     *
     * @param strChannel  ：欲转换的字符串
     * @return : 转换后的字符串
     */
    public static String getChannelCode(String strChannel) {
        String strChannelId="1000";
        // Takes the text after the last underscore, e.g. "abc_1000" gives "1000". With no
        // underscore, or one only at index 0, the default "1000" is kept, and a trailing
        // underscore gives an empty string.
        int nPos=strChannel.lastIndexOf("_");
        if(nPos>0) {
            strChannelId=strChannel.substring(nPos+1);
        }
        return strChannelId;
    }
    public static String byte2String(long lbytes) {

        String fileSizeString;
        // Below 1024 the plain number is returned with no unit; otherwise two decimals in K, M or
        // G using steps of 1024, e.g. 1536 gives "1.50K". Anything of 1G or more stays in G.
        if (lbytes < 1024)
            fileSizeString = String.format("%d", lbytes);
        else if (lbytes < 1024 * 1024)
            fileSizeString = String.format("%.2fK", (double) lbytes / 1024);
        else if (lbytes < 1024 * 1024 * 1024)
            fileSizeString = String.format("%.2fM", (double) lbytes / (1024 * 1024));
        else
            fileSizeString = String.format("%.2fG", (double) lbytes / (1024 * 1024 * 1024));
        return fileSizeString;
    }

    /**
     * 功能： 从秒获取时分秒
     *
     * @param time  ：秒数
     * @return : 时:分:秒
     */
    public static String secToTime(long time) {
        String timeStr = null;
        long hour = 0;
        long minute = 0;
        long second = 0;
        // Zero or negative input gives "00:00"; under one hour gives mm:ss, e.g. 125 is 2 minutes
        // and 5 seconds, "02:05".
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                // One hour or more gives hh:mm:ss, e.g. 3725 is 62 minutes, so hour 1, minute 2,
                // second 5, "01:02:05". 100 hours or more (360000 s and up) is capped at
                // "99:59:59".
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"
                        + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * 功能： 数字补足两位
     *
     * @param i  ：数字
     * @return : 0X(<10)
     */
    public static String unitFormat(long i) {
        String retStr = null;
        // Pads only 0 to 9 with a leading zero; negatives and values of 10 or more are printed as
        // they are.
        if (i >= 0 && i < 10)
            retStr = "0" + Long.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    /**
     * 时间转换为当天0时
     *
     * @param nMills
     * @return
     */
    public static long DateTime2Day(long nMills) {
        long nDay = nMills;
        Date date = new Date(nMills);
        // Formatting to a date-only string and parsing it back drops the time of day, giving
        // midnight of that day in the default time zone. On a parse error the input is returned
        // unchanged.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = dateFormat.format(date);
        try {
            nDay = dateFormat.parse(strDate).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nDay;
    }

    public static String DateTime2DayString(long nMills) {
        Date dateNow = new Date(System.currentTimeMillis());
        Date date = new Date(nMills);
        String strDateFormat = "yy年MM月dd日";
        String strDay;
        // A fixed relative label is used only when both dates are in the same year and month and
        // the day-of-month difference is 0 to 2. Other dates in the current year show month and
        // day. Dates in other years also show a two-digit year.
        if (dateNow.getYear() == date.getYear() && dateNow.getMonth() == date.getMonth()) {
            int nDays = dateNow.getDate() - date.getDate();
            if (nDays >= 0 && nDays < 3) {
                String[] arDayStrings = {"今天", "昨天", "前天"};
                strDay = arDayStrings[nDays];
            } else {
                strDateFormat = "MM月dd日";
                SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat);
                strDay = dateFormat.format(date);
            }
        } else if (dateNow.getYear() == date.getYear()) {
            strDateFormat = "MM月dd日";
            SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat);
            strDay = dateFormat.format(date);
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat);
            strDay = dateFormat.format(date);
        }
        return strDay;
    }

    public static String UrlEncode(String urlSrc)
    {
        String strEncodeUrl="";
        String strChat;
        for(int i=0;i<urlSrc.length();i++) {
            strChat=urlSrc.substring(i,i+1);
            // These delimiters and the percent sign are copied unchanged, so an already escaped
            // sequence such as %20 is not encoded again.
            if(strChat.equals(":")||strChat.equals("/")||strChat.equals("=")
            ||strChat.equals("&")||strChat.equals("?")||strChat.equals(".")
                    ||strChat.equals("%")||strChat.equals("-")||strChat.equals("_")
                    ||strChat.equals("(")||strChat.equals(")")) {
                strEncodeUrl += strChat;
            } else if (strChat.equals(" ")){
                strEncodeUrl+="%20";
            } else {
                try {
                    // Every other character is encoded separately. URLEncoder leaves letters and
                    // digits as they are and turns other characters into UTF-8 percent escapes.
                    strEncodeUrl+=URLEncoder.encode(strChat,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // If UTF-8 is unsupported, the whole input is returned unencoded.
                    e.printStackTrace();
                    strEncodeUrl=urlSrc;
                    break;
                }

            }
        }
        return strEncodeUrl;
    }
}
