/*
 * Holds string pairs in a Hashtable and converts between them and key=value text joined by '&'.
 * encode and decode return their text unchanged, so no escaping happens either way.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class QueryString {
    private Hashtable params;

    public QueryString() {
        this.params = new Hashtable();
    }

    /**
     * A missing key yields an empty string, never null.
     */
    public final String get(String key) {
        Object value;
        return (value = this.params.get(key)) != null ? (String)value : "";
    }

    public final void put(String key, String value) {
        this.params.put(key, value);
    }

    /**
     * Replaces all current pairs: "a=1&b=2" stores a as 1 and b as 2. Any malformed piece,
     * including the empty piece from an empty query or a trailing '&', clears everything and
     * rethrows, so no partial result remains.
     */
    public final void parse(String query) throws Exception {
        this.params.clear();
        int start = 0;

        try {
            int separator = query.indexOf('&');

            while(true) {
                int end = separator;
                if (separator == -1) {
                    this.parsePair(query.substring(start, query.length()));
                    break;
                }

                this.parsePair(query.substring(start, end));
                start = end + 1;
                separator = query.indexOf('&', end + 1);
            }
        } catch (Exception e) {
            this.params.clear();
            throw e;
        }
    }

    private void parsePair(String pair) throws Exception {
        int separator;
        // Needs exactly one '=': "a=" stores an empty value, while "a" or "a=b=c" throw.
        if ((separator = pair.indexOf('=')) != -1 && pair.indexOf('=', separator + 1) == -1) {
            this.put(decode(pair.substring(0, separator)), decode(pair.substring(separator + 1, pair.length())));
        } else {
            throw new Exception("Invalid format!");
        }
    }

    private static String encode(String text) {
        return text;
    }

    private static String decode(String text) {
        return text;
    }

    /**
     * Pairs come out in Hashtable enumeration order, not insertion order; an empty table gives "".
     */
    public final String toString() {
        if (this.params.size() <= 0) {
            return "";
        } else {
            StringBuffer buffer = new StringBuffer();
            Enumeration keys = this.params.keys();

            while(true) {
                String key = (String)keys.nextElement();
                String value = this.get(key);
                buffer.append(encode(key));
                buffer.append('=');
                buffer.append(encode(value));
                if (!keys.hasMoreElements()) {
                    return buffer.toString();
                }

                buffer.append('&');
            }
        }
    }
}
