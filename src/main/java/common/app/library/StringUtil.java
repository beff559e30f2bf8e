/*
 * Collects string helpers for padding, normalising null and JSON "null", reading truthiness, URL
 * encoding, formatting the current time, stripping HTML tags while decoding hex entities, quoting,
 * and splitting a URL into scheme, host, query and parameters. url2encode and url2decode return
 * their input unchanged on failure. htmlTagRemover falls back to the tag-stripped text if entity
 * decoding throws.
 */
package common.app.library;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * StringUtil is utility class for str
 */
public class StringUtil {

    public static final String Br = "\n";
    public static final String Empty = "";
    public static final String JsonNull = "null";

    public static String spaceDelete(String str) {
        // Each plain space becomes an underscore; tabs and other whitespace are left as they are.
        return str.replaceAll(" ", "_");
    }

    /**
     * Pads arg on the left with pad up to n characters.
     */
    public static String padLeft(String arg, String pad, int n) {

        // Concatenating with "" turns a null arg into the text "null" instead of failing.
        String str = "" + arg;

        int padlen = n - str.length();

        if (padlen <= 0) {
            return str;
        }

        // padding start
        StringBuffer sb = new StringBuffer(padlen).append(pad);

        // pad is appended padlen times, so padLeft("7", "0", 3) adds "0" twice to give "007". A
        // pad of more than one character makes the result longer than n.
        for (int i = 1; i < padlen; i++) {
            sb.append(pad);
        }

        sb.append(str);

        return sb + "";
    }

    /**
     * null to string
     *
     * @param str
     * @return string
     */
    public static String null2string(String str) {

        // null
        if (str == null) {
            return Empty;
        }

        // json null
        if (str.equals(JsonNull)) {
            return Empty;
        }

        return str;
    }

    public static Boolean string2boolean(String str) {

        // null
        Boolean status = false;
        if (str == null) {
            return status;
        }

        // Only null and exactly "0" give false; any other text, including "" or "false", gives
        // true.
        if (str.equals("0")) {
            return status;
        }

        status = true;

        return status;
    }

    public static String url2encode(String url) {
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
        }

        return url;
    }

    public static String url2decode(String url) {
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
        }

        return url;
    }

    public static String date2string(String str) {

        long l = System.currentTimeMillis();
        Date d = new Date(l);
        // str is the SimpleDateFormat pattern, such as "yyyyMMdd", applied to the current time in
        // the default time zone. An invalid pattern throws IllegalArgumentException.
        SimpleDateFormat f = new SimpleDateFormat(str);
        String currentDate = f.format(d);

        return currentDate;
    }

    public static String htmlTagRemover(String str) {

        // tag-delete
        Pattern p = Pattern.compile("<.+?>", Pattern.DOTALL);
        Matcher m = p.matcher(str);
        str = m.replaceAll("");

        // html convert
        try {
            str = htmlconvert(str);
        } catch (Exception e) {

        }
        return str;
    }

    private static String htmlconvert(String str) {

        String string = "";
        // Decodes "&#x" hex entities from the hex digits before the ';'; text after them is kept.
        // Segments are trimmed and lowercased, so surrounding case and spaces are lost.
        String[] aryStr = str.split("&#x");
        for (int i = 0; i < aryStr.length; i++) {

            // Any segment containing ';' is treated as an entity, including text before the first
            // "&#x". A plain ';' there makes parseInt throw, and htmlTagRemover then keeps the
            // undecoded text.
            if (aryStr[i].toLowerCase().indexOf(";") != -1) {

                int end = aryStr[i].trim().indexOf(";");
                aryStr[i] = aryStr[i].toLowerCase().replace(";", "").trim();
                if (aryStr[i].length() > end) {
                    String _str = aryStr[i].substring(0, end);
                    // Example: segment "41;bc" gives end 2 and becomes "41bc". "41" parses to 'A',
                    // and the rest "bc" is appended, giving "Abc".
                    string += String.valueOf((char) Integer.parseInt(_str, 16))
                            + aryStr[i].substring(end);
                } else {
                    string += String.valueOf((char) Integer.parseInt(aryStr[i],
                            16));
                }
            } else {
                string += aryStr[i].trim();
            }
        }
        return string;
    }

    public static String singlequote(String arg) {
        return "'" + arg + "'";
    }

    public static Map<String, String> getQueryMap(String query) {
        Map<String, String> map = new HashMap<String, String>();

        String[] sch = query.split("//");
        if (sch.length > 0) {
            map.put("scheme", sch[0].replace(":", ""));
        }
        if (sch.length > 1) {
            String url = sch[1];
            if(url.split("\\?").length > 0){
                url = url.split("\\?")[0];
            }
            map.put("host", (url.split("/").length > 0) ? url.split("/")[0] : url);
        } else {
            map.put("host", "");
        }
        if(query.split("\\?").length > 1) {
            // Only the text between the first and second '?' is stored as "query".
            map.put("query", query.split("\\?")[1]);
        }

        // The split on '&' runs over the whole URL, so the first piece still carries the address
        // before the '?', and the step below removes it. A URL with no '?' adds the whole address
        // as a key. Later duplicate names overwrite earlier ones, even "scheme", "host" or
        // "query", and a piece without '=' maps to "".
        String[] params = query.split("&");

        for (String param : params)
        {
            String name = "";
            String[] kv = param.split("=");

            if(kv.length > 0){
                name = kv[0];
            }
            String value = (kv.length > 1) ? kv[1] : "";

            // 複数クエリの場合
            if(name.split("\\?").length > 1) {
                name = name.split("\\?")[1];
            }
            map.put(name, url2decode(value));
        }
        return map;
    }
}
