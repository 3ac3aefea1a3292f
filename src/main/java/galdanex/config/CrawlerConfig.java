package galdanex.config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads every setting once in the constructor. The getters only return those values.
 */
public class CrawlerConfig {

	private PropertiesFile mProperties;
	private String seedUrl, crawlerFrontierClass;
	private int crawlerMaxDepth, crawlerMaxPageCount, threadPoolSize;
	private int threadPoolDelay, threadKeepAlive, downloaderMaxRetries;
	private boolean crawlerSeedOnly, crawlerUseRobotManager;
	private boolean threadDebug, downloaderFollowRedirects;
	private boolean showPrevCrawledWarn, showSkippedUrls, showResponseErrors;
	private boolean showMaxDepthWarn, showSeedOnlyWarn;
	private String downloaderUserAgent;
	private String[] downloaderContentTypes;
	
	{
		mProperties = new PropertiesFile();
	}
	
	/**
	 * @param propertiesPath Full directory path to the properties file
	 * @throws Exception Thrown when property file cannot be loaded or seed url 
	 * is not present in the property file
	 */
	public CrawlerConfig(String propertiesPath) throws Exception {
		if (!mProperties.loadPropertyFile(propertiesPath)){
			throw new Exception("Unable to load Crawler's property file!");
		}
		// crawler seed url
		this.seedUrl = mProperties.get("crawler.seedurl", "");
		// A seed made only of whitespace is rejected.
		if (this.seedUrl.trim().length() < 1){
			throw new IllegalArgumentException("The properties file MUST contain a seed URL!");
		}
		Pattern p = Pattern.compile("(?s)^http[s]?://.*$");
		Matcher m = p.matcher(this.seedUrl);
		if (!m.matches()){
			throw new IllegalArgumentException("crawler.seedurl MUST start with either http:// or https://");
		}
		// crawler configuration
		this.crawlerMaxDepth = mProperties.getInt("crawler.maxdepth", 2);
		// Workers apply the page limit only when it is above 0, so 0 also means unlimited.
		this.crawlerMaxPageCount = mProperties.getInt("crawler.maxpages", -1);
		// Boolean.parseBoolean treats anything except a case-insensitive "true" as false.
		this.crawlerSeedOnly = Boolean.parseBoolean(mProperties.get("crawler.seedonly", "false"));
		this.crawlerFrontierClass = mProperties.get("crawler.frontier", "galdanex.frontier.DefaultFrontier");
		this.crawlerUseRobotManager = Boolean.parseBoolean(mProperties.get("crawler.userobotsprotocol", "false"));
		// thread pool configuration
		this.threadPoolSize = mProperties.getInt("thread.poolsize", 30);
		// This is in milliseconds and must be above 0 because core threads are allowed to time
		// out.
		this.threadKeepAlive = mProperties.getInt("thread.keepalive", 30000);
		this.threadPoolDelay = mProperties.getInt("thread.pooldelay", 200);
		// Unlike the other flags, monitor debug output defaults to on.
		this.threadDebug = Boolean.parseBoolean(mProperties.get("thread.debug", "true"));
		// downloader configuration
		this.downloaderUserAgent  = mProperties.get("downloader.useragent", "GaldaNex/0.0.1 (Java)");
		this.downloaderFollowRedirects = Boolean.parseBoolean(mProperties.get("downloader.followredirects", "false"));
		// Entries are not trimmed: "text/html, text/plain" yields "text/html" and " text/plain".
		this.downloaderContentTypes =  mProperties.get("downloader.contenttypes", "text/html").split(",");
		this.downloaderMaxRetries = mProperties.getInt("downloader.maxretries", 3);
		// log configuration
		this.showSkippedUrls = Boolean.parseBoolean(mProperties.get("log.showskipped", "false"));
		this.showResponseErrors = Boolean.parseBoolean(mProperties.get("log.showresponseerrors", "false"));
		this.showMaxDepthWarn = Boolean.parseBoolean(mProperties.get("log.showmaxdepthwarn", "false"));
		this.showSeedOnlyWarn = Boolean.parseBoolean(mProperties.get("log.showseedonlywarn", "false"));
		this.showPrevCrawledWarn = Boolean.parseBoolean(mProperties.get("log.showprevcrawledwarn", "false"));
	}
	/**
	 * @return true if showing previously crawled warning
	 */
	public boolean showPreviouslyCrawledWarn(){
		return this.showPrevCrawledWarn;
	}
	/**
	 * @return true if show skipped urls option is true
	 */
	public boolean showSkipped(){
		return this.showSkippedUrls;
	}
	/**
	 * @return true if showing response errors is true
	 */
	public boolean showResponseErrors(){
		return this.showResponseErrors;
	}
	/**
	 * @return true if showing max depth reached warning
	 */
	public boolean showMaxDepthWarn(){
		return this.showMaxDepthWarn;
	}
	/**
	 * @return true if showing seed only warning
	 */
	public boolean showSeedOnlyWarn(){
		return this.showSeedOnlyWarn;
	}
	/**
	 * @return The seed URL of this crawl
	 */
	public String getSeedUrl(){
		return seedUrl;
	}
	/**
	 * @return the max crawl depth to search for links. 0 or less = infinite
	 */
	public int getMaxCrawlDepth(){
		return crawlerMaxDepth;
	}
	/**
	 * @return the max page count to crawl before ending the entire crawl. -1 = infinite
	 */
	public int getMaxCrawlPageCount(){
		return this.crawlerMaxPageCount;
	}
	/**
	 * @return true if the crawl should only retrieve web pages from the same
	 * domain that the seed URL points to. This is useful to mining an entire
	 * website for webpages
	 */
	public boolean onlyCrawlSeedDomain(){
		return this.crawlerSeedOnly;
	}
	/**
	 * @return The Frontier class name. Needs to be fully qualified. e.g galdanex.frontier.DefaultFrontier
	 */
	public String getFrontierClassName(){
		return this.crawlerFrontierClass;
	}
	/**
	 * HIGHLY EXPERIMENT -- Uses the robots.txt protocol to obey download rules. 
	 * However, it will reduce crawling efficiency due to the fact that it will dramatically slow down
	 * your frontier from requesting web pages.
	 * 
	 * @return true if the robots manager is to be used otherwise false
	 */
	public boolean useRobotManager(){
		return this.crawlerUseRobotManager;
	}
	/**
	 * @return the thread pool size for the working threadpool this way multiple 
	 * URLs can be downloaded at the same time freeing the link discovery queue 
	 */
	public int getThreadPoolSize(){
		return this.threadPoolSize;
	}
	/**
	 * @return The time to wait before requesting a new item from the frontier queue
	 */
	public int getThreadPoolDelay(){
		return this.threadPoolDelay;
	}
	/**
	 * @return the time in milliseconds the working threadpool should keep idle threads alive for
	 */
	public int getThreadAliveTime(){
		return this.threadKeepAlive;
	}
	/**
	 * @return true if we are displaying CrawlerMonitor console messages
	 */
	public boolean getThreadDebug(){
		return this.threadDebug;
	}
	/**
	 * @return the User-Agent that the downloader should simulate as. e.g Mozilla/5.0
	 */
	public String getDownloaderUseragent(){
		return this.downloaderUserAgent;
	}
	/**
	 * @return the max retries before throwing a connection error.
	 */
	public int getDownloaderRetries(){
		return this.downloaderMaxRetries;
	}
	/**
	 * @return true if the downloader should follow any redirects obtained
	 */
	public boolean doesDownloaderFollowRedirects(){
		return this.downloaderFollowRedirects;
	}

	/**
	 * @return a string array of allowed web page types to download, e.g text/html = downloads only web pages
	 */
	public String[] getDownloaderAllowedContentTypes(){
		// This returns the internal array itself, so changes made by a caller change the
		// configuration.
		return this.downloaderContentTypes;
	}
}
