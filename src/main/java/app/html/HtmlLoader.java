package app.html;

import app.store.StoreListItem;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads a web page with jsoup: load(url) prepares the request, get() fetches and parses the page,
 * and select(css) returns the matching elements in document order, e.g. the ".htlgb" cells of the
 * Play Store page that hold the store version.
 */
public class HtmlLoader {

    private Connection connection;
    private Document document;

    private HtmlLoader(Connection connection) {
        this.connection = connection;
    }

    public static HtmlLoader load(String url) {
        return new HtmlLoader(Jsoup.connect(url));
    }

    public HtmlLoader get() throws IOException {
        document = connection.get();
        return this;
    }

    public ArrayList<StoreListItem> select(String cssQuery) {
        ArrayList<StoreListItem> items = new ArrayList<StoreListItem>();
        for (Element element : document.select(cssQuery)) {
            items.add(new StoreListItem(element));
        }
        return items;
    }
}
