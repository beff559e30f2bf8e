/*
 * Plain JUnit tests, run without Robolectric, that pin the edge-case rules of the
 * common.app.library helpers StringUtil, MD5, URLQueryParser, Validation and JSON. The rules
 * covered are null, empty and literal "null" input, URL encoding and splitting, entity decoding,
 * and the MD5 overloads.
 */
package common.app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class LibraryRulesTest {
    /**
     * The expected lowercase-hex MD5 of the bytes of "abc", shared by the String, byte[] and
     * stream overloads.
     */
    private static final String ABC_MD5 = "900150983cd24fb0d6963f7d28e17f72";

    @Test
    public void stringUtilRules() {
        assertEquals("007", StringUtil.padLeft("7", "0", 3));
        // An input already at the target length is returned unchanged.
        assertEquals("123", StringUtil.padLeft("123", "0", 3));

        assertEquals("", StringUtil.null2string(null));
        // The literal text "null" counts as null.
        assertEquals("", StringUtil.null2string("null"));
        assertEquals("x", StringUtil.null2string("x"));

        assertFalse(StringUtil.string2boolean(null));
        assertFalse(StringUtil.string2boolean("0"));
        // Only "0" and null are false here; even the text "false" gives true.
        assertTrue(StringUtil.string2boolean("false"));

        String encoded = StringUtil.url2encode("a b&c=d/\u00e9");
        // Form-style encoding: space becomes '+', reserved characters are percent-escaped, and é
        // becomes its two UTF-8 bytes.
        assertEquals("a+b%26c%3Dd%2F%C3%A9", encoded);
        assertEquals("a b&c=d/\u00e9", StringUtil.url2decode(encoded));
    }

    @Test
    public void getQueryMapSplitsUrl() {
        // Parameters and the URL parts scheme, host and query share one map.
        Map<String, String> map = StringUtil.getQueryMap("https://example.com/p/q?a=1&b=x%20y&c");
        assertEquals("https", map.get("scheme"));
        assertEquals("example.com", map.get("host"));
        // "query" keeps the raw text with %20 intact, while parameter values are decoded, so "b"
        // reads "x y". A bare "c" with no '=' maps to "".
        assertEquals("a=1&b=x%20y&c", map.get("query"));
        assertEquals("1", map.get("a"));
        assertEquals("x y", map.get("b"));
        assertEquals("", map.get("c"));
    }

    @Test
    public void htmlTagRemoverStripsTagsAndDecodesEntities() {
        // Tags are removed together with their attributes, and the hex entity &#x3042; becomes
        // U+3042.
        assertEquals("A\u3042", StringUtil.htmlTagRemover("<p class=\"x\">A&#x3042;</p>"));
        assertEquals("Abc", StringUtil.htmlTagRemover("&#x41;bc"));
        // a malformed entity keeps the tag-stripped text undecoded
        assertEquals("x&#xzz;", StringUtil.htmlTagRemover("<b>x&#xzz;</b>"));
    }

    @Test
    public void md5OverloadsAndEmptyInput() throws Exception {
        assertEquals(ABC_MD5, MD5.crypt("abc"));
        assertEquals(ABC_MD5, MD5.crypt("abc".getBytes()));
        assertEquals(ABC_MD5, MD5.crypt(new ByteArrayInputStream("abc".getBytes())));
        // a stream longer than the 4 KB buffer is hashed whole
        byte[] big = new byte[5000];
        Arrays.fill(big, (byte) 'z');
        // The 5000 'z' bytes exceed one buffer, so the stream result equals the byte[] result only
        // if every chunk is hashed.
        assertEquals(MD5.crypt(big), MD5.crypt(new ByteArrayInputStream(big)));

        // The String and byte[] overloads give "" for null and for empty input, but an empty
        // stream throws IllegalArgumentException instead.
        assertEquals("", MD5.crypt((String) null));
        assertEquals("", MD5.crypt(""));
        assertEquals("", MD5.crypt((byte[]) null));
        assertEquals("", MD5.crypt(new byte[0]));
        try {
            MD5.crypt(new ByteArrayInputStream(new byte[0]));
            fail("empty stream accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void urlQueryParserDecodesPairs() throws Exception {
        Map<String, String> query = URLQueryParser.splitQuery(
                new URI("app.QRCodeReader://scan?url=https%3A%2F%2Fh%2Fp%3Fc%3D%40%40reader_code%40%40%26src%3Dapp&x+y=a+b&flag"));
        assertEquals("https://h/p?c=@@reader_code@@&src=app", query.get("url"));
        assertEquals("a b", query.get("x y"));
        assertEquals("", query.get("flag"));
        assertEquals(3, query.size());
        // A URI with no query gives an empty map, not null.
        assertTrue(URLQueryParser.splitQuery(new URI("http://h/p")).isEmpty());
    }

    @Test
    public void validationAndJsonRules() throws Exception {
        assertTrue(Validation.isEmpty(null));
        assertTrue(Validation.isEmpty(""));
        assertTrue(Validation.isEmpty("null"));
        // Whitespace is not treated as empty.
        assertFalse(Validation.isEmpty(" "));

        JSONObject data = new JSONObject("{\"o\":{\"k\":\"v\"},\"s\":\"text\"}");
        assertEquals("v", JSON.getObject(data, "o").getString("k"));
        // getObject gives null both when the value is not an object and when the key is absent, so
        // callers cannot tell the two cases apart.
        assertNull(JSON.getObject(data, "s"));
        assertNull(JSON.getObject(data, "missing"));
        assertEquals("text", JSON.getString(data, "s"));
        assertNull(JSON.getString(data, "missing"));
    }
}
