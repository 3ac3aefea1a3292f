package galdanex.types;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import galdanex.config.CrawlerConfig;
import galdanex.parser.HyperlinkParser;
import galdanex.utils.UrlUtils;

/**
 * class for easily keeping track of all the data we need at various points while working with a page
 */
public class Page {

    private CrawlerConfig mConfig;
    private URL mUrl; //the url of this page
    private byte[] mPageContent; //the body of the page
    private int mRespCode; //response code from server
    private long mRespTime; //response time
    private String mCharset; //character set on page
    private List<String> mPageLinks; //list of all links on page
    private Map<String, String> mHeaders;

    /**
     * Create a new Page to store information about a fetched page
     *
     * @param config   Instance of CrawlerConfig
     * @param url      The URL as an Object
     * @param content  The page content as a byte array
     * @param respCode The server response code
     * @param respTime The response time
     * @param charset  The character set used
     * @param headers  Map of the server response headers
     */
    public Page(CrawlerConfig config, URL url, byte[] content, int respCode, long respTime, String charset, Map<String, String> headers) {
        mUrl = url;
        mPageContent = content;
        mRespCode = respCode;
        mRespTime = respTime;
        mCharset = charset;
        mHeaders = headers;
        mConfig = config;
        // Starts empty so parsePageLinks can append to it. Calling parsePageLinks twice adds every
        // link twice.
        mPageLinks = new ArrayList<>();
    }

    /**
     * Overwrite the existing server response header map with one passed as an argument
     *
     * @param headers The Map containing the updated server response headers
     */
    public void setServerHeaders(Map<String, String> headers) {
        // getRedirectUrl reads this map, so replacing it changes which Location value a later
        // redirect lookup sees.
        mHeaders = headers;
    }

    /**
     * Gather all links found on the page
     *
     * @param parentUrl The URL of the parent
     */
    public void parsePageLinks(String parentUrl) {
        mPageLinks.addAll(new HyperlinkParser(new String(mPageContent), parentUrl, mCharset).harvest());
    }

    /**
     * Convert the URL from the Location: header of a redirect response to a CrawlerURL
     *
     * @param depth Depth to assign to the redirect target
     * @return CrawlerURL of the redirect target, or null if there is none
     */
    public CrawlerURL getRedirectUrl(int depth) {
        // Only 300 to 399 counts as a redirect, so 301, 302 and 307 qualify while 200 and 404 fall
        // through to null.
        if (mRespCode >= 300 && mRespCode < 400) { //if is a Redirect code
            String link = mHeaders.get("Location");
            if (link == null) {
                return null; //no location header found
            } else {
                // Resolved against this page's URL so that a relative Location such as "/next"
                // becomes an absolute link.
                link = UrlUtils.resolveUrl(mUrl.toString(), link);//resolve it if it is a relative location path
                return new CrawlerURL(link, depth);
            }

        }
        // Null here means "not a redirect", the same value as a redirect with no Location header.
        return null;
    }

    //getters
    public URL getPageUrl() {
        return mUrl;
    }

    public byte[] getPageContent() {
        return mPageContent;
    }

    public String getPageContentStr() {
        return new String(mPageContent);
    }

    public String getPageCharset() {
        return mCharset;
    }

    public int getPageResponseCode() {
        return mRespCode;
    }

    public long getPageResponseTime() {
        return mRespTime;
    }

    public List<String> getPageLinks() {
        // Hands out the internal list, so a caller's changes to it show up in this page.
        return mPageLinks;
    }

    public void setPageLinks(List<String> links) {
        mPageLinks = links;
    }
}
