package text;

import org.jsoup.parser.Parser;

/**
 * Turns the HTML entities of push titles and messages back into characters, e.g. "&amp;#39;"
 * into "'" and "&amp;lt;" into "<". Everything else, line breaks included, stays as it is.
 */
public class HtmlDecoder {

    public static String decode(String html) {
        return Parser.unescapeEntities(html, false);
    }
}
