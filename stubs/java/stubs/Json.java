// Part of the stand-in shop server (see ShopServer): reads the JSON data files into maps and lists that keep
// their order, and writes them back, with the JDK only.
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses JSON by recursive descent over one shared cursor i, which skip() moves past whitespace
 * and each reader leaves just after what it consumed; parse rejects text left over after the first
 * value. A number made only of an optional minus and digits, such as -12, becomes a Long, while
 * 1.5 or 2e3 becomes a Double. write turns maps, lists and strings back into JSON text and appends
 * other values as their string form.
 */
final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    /** Objects become LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
    static Object parse(String text) {
        Json p = new Json(text);
        Object value = p.value();
        if (p.skip() < p.s.length()) throw p.error();
        return value;
    }

    private int skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private RuntimeException error() {
        return new IllegalArgumentException("JSON error at " + i);
    }

    private Object value() {
        char c = s.charAt(skip());
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            i++;
            if (s.charAt(skip()) == '}') { i++; return map; }
            do {
                skip();
                String key = string();
                if (s.charAt(skip()) != ':') throw error();
                i++;
                map.put(key, value());
            } while (next('}'));
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<Object>();
            i++;
            if (s.charAt(skip()) == ']') { i++; return list; }
            do list.add(value()); while (next(']'));
            return list;
        }
        if (c == '"') return string();
        for (String word : new String[]{"true", "false", "null"}) {
            if (s.startsWith(word, i)) {
                i += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(start, i);
        if (n.isEmpty()) throw error();
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
    }

    // after a member: ',' means another follows, the closing bracket ends the container
    private boolean next(char close) {
        char c = s.charAt(skip());
        i++;
        if (c == ',') return true;
        if (c == close) return false;
        throw error();
    }

    private String string() {
        if (s.charAt(i) != '"') throw error();
        StringBuilder sb = new StringBuilder();
        for (i++; s.charAt(i) != '"'; i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                int k = "bfnrt".indexOf(c);
                if (c == 'u') { c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
                else if (k >= 0) c = "\b\f\n\r\t".charAt(k);
            }
            sb.append(c);
        }
        i++;
        return sb.toString();
    }

    static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        write(v, sb);
        return sb.toString();
    }

    private static void write(Object v, StringBuilder sb) {
        if (v instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
                write(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (Object o : (List<?>) v) {
                if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
                write(o, sb);
            }
            sb.append(']');
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else {
            sb.append(v); // numbers, booleans, null
        }
    }
}
