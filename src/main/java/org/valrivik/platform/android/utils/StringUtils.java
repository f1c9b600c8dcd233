/*
 * Static helpers for text work: stripping accents, URL and MIME header decoding, JSON string
 * escaping, null/empty conversion, substring extraction between delimiters, HTML detection,
 * filename cleanup, and converting key-value strings such as URL query parameters to maps and
 * back. getMapFromString and decodeUrlParams both delegate to getMapFromStringWithTransformer,
 * which splits on two separators and passes each trimmed key and value through a transformer.
 * encodeUrlParams goes the other way and is built on encodeUrl. No method keeps state.
 */
package org.valrivik.platform.android.utils;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.mail.internet.MimeUtility;

import org.json.JSONArray;

/**
 * Utility methods related to Strings
 */
public final class StringUtils {
    /**
     * NFD splits a letter such as "é" into "e" plus a combining mark, and the regex then deletes
     * every non-ASCII character, so "Ça va" becomes "Ca va". Characters with no ASCII base, such
     * as CJK letters, are removed entirely.
     */
    public static String removeAccents(String input) {
        String nfdNormalizedString = Normalizer.normalize(input, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("[^\\p{ASCII}]");
        return pattern.matcher(nfdNormalizedString).replaceAll("");
    }

    /**
     * Form-encodes the string with UTF-8, so a space becomes "+" rather than "%20": "a b&c"
     * becomes "a+b%26c".
     */
    public static String encodeUrl(String s) {
        return encodeUrl(s, "UTF-8");
    }

    public static String encodeUrl(String s, String enc) {
        // The checked UnsupportedEncodingException is rethrown unchecked, so a caller that passes
        // an unknown encoding name gets a RuntimeException.
        try {
            return URLEncoder.encode(s, enc);
        } catch (UnsupportedEncodingException e) {
            // never happens, WTF
            throw new RuntimeException("Unsupported Encoding WTF");
        }
    }

    /**
     * Reverses encodeUrl with UTF-8, so "+" turns back into a space. URLDecoder throws
     * IllegalArgumentException on a malformed escape such as "%zz".
     */
    public static String decodeUrl(String s) {
        return decodeUrl(s, "UTF-8");
    }

    public static String decodeUrl(String s, String enc) {
        try {
            return URLDecoder.decode(s, enc);
        } catch (UnsupportedEncodingException e) {
            // never happens, WTF
            throw new RuntimeException("Unsupported Encoding WTF");
        }
    }

    /** decode e-mail headers like "Ã§a va ?" */
    public static String decodeHeader(String s) {
        // A null header is returned as null and never reaches MimeUtility.
        if (s == null) {
            return null;
        }
        try {
            // Decodes RFC 2047 encoded-words. Text that contains none is returned as it is.
            return MimeUtility.decodeText(s);
        } catch (UnsupportedEncodingException e) {
            // WTF
            throw new RuntimeException(e);
        }
    }

    /**
     * JSONArray serializes the string as ["..."] with JSON escaping applied, and the substring
     * drops the leading [" and the trailing "]. For example, a"b serializes to ["a\"b"] and comes
     * back as a\"b.
     */
    public static String jsonEncode(String string) {
        JSONArray array = new JSONArray();
        array.put(string);
        String ret = array.toString();
        return ret.substring(2, ret.length() - 2); // chop []"
    }

    /**
     * Both null and "" map to null. A whitespace-only string is returned unchanged.
     */
    public static String treatEmptyAsNull(String string) {
        if (string == null || string.length() <= 0)
            return null;
        return string;
    }

    public static String treatNullAsEmpty(Object o) {
        if (o == null)
            return "";
        return o.toString();
    }

    /**
     * Each limit is optional. With no left limit the search starts at the beginning, and with no
     * right limit the result runs to the end. The right limit is searched only after the left one.
     * Examples: ("a[b]c","[","]") gives "b", ("ab]c","[","]") gives "ab", and ("a[bc","[","]")
     * gives "bc".
     */
    public static String getSubstringBetween(String str, String leftLimit, String rightLimit) {
        String result;

        int firstLimitIndex = str.indexOf(leftLimit);
        if (firstLimitIndex != -1)
            str = str.substring(firstLimitIndex + leftLimit.length());
        result = str;
        int lastLimitIndex = str.indexOf(rightLimit);
        if (lastLimitIndex != -1)
            result = str.substring(0, lastLimitIndex);
        return result;
    }

    public static LinkedList<String> getAllSubstringsBetween(String str, String leftLimit, String rightLimit) {
        LinkedList<String> result = new LinkedList<>();
        // An empty string or any empty limit returns an empty list before the loop runs.
        if (str.length() == 0 || leftLimit.length() == 0 || rightLimit.length() == 0)
            return result;
        while (true) {
            int leftLimitIndex = str.indexOf(leftLimit);
            if (leftLimitIndex == -1)
                break;
            int rightLimitIndex = str.indexOf(rightLimit, leftLimitIndex + leftLimit.length());
            if (rightLimitIndex == -1)
                break;
            // lastIndexOf takes the left limit nearest to the right limit, so repeated openers
            // yield the innermost text. For "[a[b]", the right limit is at 4, lastIndexOf("[", 3)
            // is 2, and the result is substring(3,4) = "b".
            String substring = str.substring(str.lastIndexOf(leftLimit, rightLimitIndex - leftLimit.length()) + leftLimit.length(), rightLimitIndex);
            result.add(substring);
            // Input is consumed through the right limit, so each pass searches only the remainder.
            // A trailing opener with no closer ends the loop.
            str = str.substring(rightLimitIndex + rightLimit.length());
        }
        return result;
    }

    /**
     * Finds all substrings that start right after the last <code>groupLeftBrace</code> preceding an
     * <code>itemLeftBrace</code> and end right before the following <code>itemRightBrace</code>.
     *
     * @param str            The string to analyze.
     * @param groupLeftBrace The special string to identify groups
     * @param itemLeftBrace  The special string to identify items
     */
    public static LinkedList<String> getAllSubstringsBetween(String str,
                                                             String groupLeftBrace,
                                                             String itemLeftBrace,
                                                             String itemRightBrace) {
        LinkedList<String> result = new LinkedList<>();
        if (str.length() == 0 || groupLeftBrace.length() == 0 ||
                itemLeftBrace.length() == 0 || itemRightBrace.length() == 0)
            return result;
        while (true) {
            int itemLeftBraceIndex = str.indexOf(itemLeftBrace);
            if (itemLeftBraceIndex == -1)
                break;
            int itemRightBraceIndex = str.indexOf(itemRightBrace, itemLeftBraceIndex + itemLeftBrace.length());
            if (itemRightBraceIndex == -1)
                break;
            // The group brace must end at or before the item's left brace. If no group brace
            // precedes an item, the whole scan stops, even if later items have group braces.
            int groupLeftBraceIndex = str.lastIndexOf(groupLeftBrace, itemLeftBraceIndex - groupLeftBrace.length());
            if (groupLeftBraceIndex == -1)
                break;
            // The substring begins right after the group brace, so it includes the item's left
            // brace. With "#a{b}#c{d}", group "#" and item braces "{" and "}", the results are
            // "a{b" and then "c{d".
            String substring = str.substring(groupLeftBraceIndex + groupLeftBrace.length(), itemRightBraceIndex);
            result.add(substring);
            str = str.substring(itemRightBraceIndex + itemRightBrace.length());
        }
        return result;
    }

    public static String truncate(String str, int newLength) {
        // A length past the end returns the whole string. A negative length makes substring throw
        // StringIndexOutOfBoundsException.
        return str.substring(0, Math.min(newLength, str.length()));
    }

    public static Spanned fromHtml(String html) {
        // Legacy mode separates block-level elements with blank lines.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static boolean hasHtmlTags(String s) {
        // Matches "<", then any run of double-quoted text, single-quoted text or characters other
        // than quotes and ">", then ">". So "<>" and "a < b > c" both count as tags, while the ">"
        // inside "<a title='x>y'>" is skipped as part of a quoted run.
        Pattern pattern = Pattern.compile("<(\\\"[^\\\"]*\\\"|'[^']*'|[^'\\\">])*>");
        return pattern.matcher(s).find();
    }

    public static String sanitizeFilename(String filename) {
        // Every character other than ASCII letters, digits, "." and "-" becomes "_", so "my file
        // (1).pdf" becomes "my_file__1_.pdf".
        return filename.replaceAll("[^a-zA-Z0-9.-]", "_");
    }

    public static Map<String, String> getMapFromStringWithTransformer(String urlParams,
                                                                      String entrySeparator,
                                                                      String keyValueSeparator,
                                                                      Function<String, String> transformer) {
        String trimmedUrlParams = urlParams.trim();
        // Input that is empty after trimming returns the immutable Collections.emptyMap().
        if (trimmedUrlParams.isEmpty())
            return Collections.emptyMap();

        // Both separators are regular expressions, so "." or "|" must be escaped. The split limit
        // of 2 keeps later separators inside the value: "a=b=c" gives key "a" and value "b=c".
        // Entries without a separator are dropped. Keys and values are trimmed before the
        // transformer runs.
        Map<String, String> map = Arrays.stream(trimmedUrlParams.split(entrySeparator))
                .map(x -> x.split(keyValueSeparator, 2))
                .filter(x -> x.length == 2)
                .collect(MoreCollectors.toLinkedMap(
                        x -> transformer.apply(x[0].trim()),
                        x -> transformer.apply(x[1].trim())));

        return map;
    }

    public static Map<String, String> getMapFromString(String urlParams,
                                                       String entrySeparator,
                                                       String keyValueSeparator) {
        // Uses the identity transformer, so keys and values are only trimmed.
        return getMapFromStringWithTransformer(
                urlParams,
                entrySeparator,
                keyValueSeparator,
                x -> x
        );
    }

    public static Map<String, String> decodeUrlParams(String s) {
        // Splitting happens before decoding, so an encoded "%26" or "%3D" inside a value does not
        // break the split. For example, " a = 1 & b=x%20y " gives a→"1" and b→"x y".
        return getMapFromStringWithTransformer(
                s,
                "&",
                "=",
                StringUtils::decodeUrl
        );
    }

    public static String encodeUrlParams(Map<String, String> urlParams) {
        // Entries whose value is null are left out. The others are form-encoded as key=value and
        // joined with "&".
        return CollectionUtils.treatNullAsEmpty(urlParams).entrySet().stream()
                .filter(x -> x.getValue() != null)
                .map(x -> encodeUrl(x.getKey()) + '=' + encodeUrl(x.getValue()))
                .collect(Collectors.joining("&"));
    }
}
