package galdanex.types;

import java.net.MalformedURLException;
import java.net.URL;

public class CrawlerURL { //convenience class for URLs to be processed in the crawling queue
    private String mLink = "";
    private int mDepth = 0;

    /**
     * Create a CrawlerURL from a link and its depth
     *
     * @param link  The link to be stored as a CrawlerURL
     * @param depth The crawl depth of the link
     */
    public CrawlerURL(String link, int depth) {
        mLink = link;
        mDepth = depth;
    }

    public URL getAsObject() {

        try {
            return new URL(mLink);
        } catch (MalformedURLException e) {
            // A malformed link yields null instead of an exception, so callers must check the
            // result.
            return null;
        }

    }

    /**
     * Get the domain of the link
     *
     * @return the domain of the link
     */
    public String getDomain() {
        // Throws NullPointerException when the link is malformed, because getAsObject then returns
        // null.
        return this.getAsObject().getHost();
    }

    public int getDepth() {
        return mDepth;
    }

    public String getLink() {
        return mLink;
    }
}
