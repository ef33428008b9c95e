package app.store;

import org.jsoup.nodes.Element;

/**
 * One element that HtmlLoader.select found; getValue is its text with the text of its children,
 * e.g. "1.2.3" for the store's version cell.
 */
public class StoreListItem {

    private Element element;

    public StoreListItem(Element element) {
        this.element = element;
    }

    public String getValue() {
        return element.text();
    }
}
