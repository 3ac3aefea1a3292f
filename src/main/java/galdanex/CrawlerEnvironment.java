package galdanex;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import galdanex.config.CrawlerConfig;
import galdanex.crawler.CrawlerMonitor;
import galdanex.crawler.CrawlerWorkerCounter;
import galdanex.crawler.RobotManager;
import galdanex.downloader.IDownloader;
import galdanex.downloader.WebpageDownloader;
import galdanex.frontier.DefaultFrontier;
import galdanex.frontier.IFrontier;
import galdanex.types.CrawlerURL;

/**
 * Shared state for one crawl. Workers and the monitor reach the config, pool, counter, frontier
 * and statistics through this object.
 */
public class CrawlerEnvironment {

	private Logger logger = Logger.getLogger(CrawlerEnvironment.class.getName());
	private CrawlerConfig config;
	private RobotManager mRobotManager;
	private ScheduledThreadPoolExecutor workers;
	private CrawlerWorkerCounter workCounter;
	private Thread monitor;
	private CrawlerURL mSeed;
	private IDownloader mDownloader;
	private IFrontier mFrontier;
	private long startTime;
	/**
	 * These counters are atomic because workers on pool threads increment them concurrently while
	 * the monitor reads them.
	 */
	private AtomicLong crawlsRedirected, crawlsInvalidResponse, crawlsSkipped;
	
	{
		crawlsRedirected = new AtomicLong(0);
		crawlsInvalidResponse = new AtomicLong(0);
		crawlsSkipped = new AtomicLong(0);
	}
	
	/**
	 * Begin the crawling process
	 * 
	 * @param propertyPath Path to the properties file.
	 */
	public void start(String propertyPath){
		// The start time is taken before the config loads, so the reported duration includes
		// setup.
		startTime = System.currentTimeMillis();
		logger.info("Loading crawler configuration...");
		try { 
			config = new CrawlerConfig(propertyPath);
		}
		catch (Exception e){
			// The JVM stops here, so nothing below ever runs with a null config.
			logger.error("Unable to load crawlers properties file!", e); System.exit(0);
		}
		mRobotManager = new RobotManager(this);
		mDownloader = new WebpageDownloader(this);
		// This must run after the config loads. CrawlerMonitor's constructor reads the config, the
		// pool and the counter, so all three must be set before it.
		setupThreadPool();
		// This assigns mSeed, which the log line below dereferences.
		setupFrontier();
		logger.info("Starting crawl with seed URL \"" + mSeed.getLink() + "\"");
		// The frontier is started only after the seed has been enqueued.
		mFrontier.start();
	}
	
	/**
	 * Configure the threadpool
	 */
	private void setupThreadPool(){
		// The pool size is the core size of the scheduled pool. A negative thread.poolsize makes
		// this constructor throw IllegalArgumentException.
		workers = new ScheduledThreadPoolExecutor(config.getThreadPoolSize());
		workers.setKeepAliveTime(config.getThreadAliveTime(), TimeUnit.MILLISECONDS);
		// Idle core threads now exit after the keep-alive time. This throws
		// IllegalArgumentException unless thread.keepalive is greater than zero.
		workers.allowCoreThreadTimeOut(true);
		workCounter = new CrawlerWorkerCounter();
		monitor = new Thread(new CrawlerMonitor(this));
		// As a daemon, the monitor alone does not keep the JVM running.
		monitor.setDaemon(true);
		monitor.start();
	}
	
	/**
	 * Setup the frontier link queue
	 */
	private void setupFrontier(){
		// The seed has depth 0, and every discovered link is one deeper than the page it came
		// from.
		mSeed = new CrawlerURL(config.getSeedUrl(), 0);	
		try { // instantiate the frontier class
			Class<?>clazz = Class.forName(config.getFrontierClassName());
			// The configured class needs a public constructor that takes a CrawlerEnvironment.
			Constructor<?> cons = clazz.getConstructor(CrawlerEnvironment.class);
			mFrontier = (IFrontier)cons.newInstance(this);
		} catch (NoSuchMethodException | SecurityException | ClassNotFoundException e1) {
			logger.error("Unable to locate frontier class \"" + config.getFrontierClassName() + "\" - using DefaultFrontier");
			mFrontier = new DefaultFrontier(this);
		} catch (InstantiationException | IllegalAccessException 
				| IllegalArgumentException | InvocationTargetException e) {
			logger.error("Unable to locate frontier class \"" + config.getFrontierClassName() + "\" - using DefaultFrontier");
			mFrontier = new DefaultFrontier(this);
		} 
		// Enqueuing the seed gives the frontier its first URL before start() is called.
		mFrontier.enqueue(mSeed);
	}
	
	/**
	 * @return The RobotManager instance
	 */
	public RobotManager getRobotsManager(){
		return this.mRobotManager;
	}
	
	/**
	 * @return The CrawlerConfig instance
	 */
	public CrawlerConfig getConfig(){
		return this.config;
	}
	
	/**
	 * @return The IDownloader instance
	 */
	public IDownloader getDownloader(){
		return this.mDownloader;
	}
	
	/**
	 * @return Returns the seed URL
	 */
	public CrawlerURL getSeedUrls(){
		// This holds the single seed created in setupFrontier and is null until then.
		return this.mSeed;
	}
	
	/**
	 * @return Returns a reference to the working threadpool
	 */
	public ScheduledThreadPoolExecutor getThreadpool(){
		return workers;
	}
	/**
	 * @return Return the CrawlerWorkerCounter instance for 
	 * the environmental thread pool. 
	 */
	public CrawlerWorkerCounter getThreadpoolCounter(){
		return workCounter;
	}
	/**
	 * @return the frontier class
	 */
	public IFrontier getFrontier(){
		return this.mFrontier;
	}

	/**
	 * @return the starting time in milliseconds
	 */
	public long getStartTime(){
		return this.startTime;
	}
	/**
	 * @return The total count of redirected responses
	 */
	public long getRedirectedCrawlCount(){
		return crawlsRedirected.get();
	}
	/**
	 * increment the redirected crawl count
	 */
	public void incrementRedirectedCount(){
		this.crawlsRedirected.incrementAndGet();
	}
	/**
	 * @return The total response error count (neither 200 nor 3xx)
	 */
	public long getResponseErrorCount(){
		return crawlsInvalidResponse.get();
	}
	/**
	 * Increment the crawled invalid response counter
	 */
	public void incrementResponseErrorCount(){
		this.crawlsInvalidResponse.incrementAndGet();
	}
	/**
	 * Increment the skipped crawl counter
	 */
	public void incrementSkippedCount(){
		this.crawlsSkipped.incrementAndGet();
	}
	/**
	 * @return the total skipped count
	 */
	public long getSkippedCount(){
		return this.crawlsSkipped.get();
	}
	
	/**
	 * Main entry point for the crawler.
	 * 
	 * @param args log4j properties path and crawler properties path
	 */
	public static void main(String[] args){
		if (args.length < 2){
			System.out.println("Usage: CrawlerEnvironment [log4j.properties] [path-to-crawler.properties]");
			return;
		}
		// log4j is configured first so that messages from configuration loading are logged.
		PropertyConfigurator.configure(args[0]);
		new CrawlerEnvironment().start(args[1]);
	}
	
}
