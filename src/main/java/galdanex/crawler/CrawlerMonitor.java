/*
 * Watches the crawl from a daemon thread. Once a second it may log the pool size, the active
 * worker count and the completed task count. When the shared worker counter reads zero after a
 * sleep, it logs the frontier and environment totals and the elapsed time, then stops the frontier
 * and shuts the pool down. The constructor copies the config, pool and counter from the
 * environment, which sets them up before it builds the monitor.
 */
package galdanex.crawler;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import galdanex.CrawlerEnvironment;
import galdanex.config.CrawlerConfig;

public class CrawlerMonitor implements Runnable {

	private CrawlerEnvironment mEnvironment;
	private ScheduledThreadPoolExecutor mPool;
	private CrawlerWorkerCounter mCounter;
	private CrawlerConfig mConfig;
	private Logger logger = Logger.getLogger(CrawlerMonitor.class.getName());
	
	@Override
	public void run(){
		try {
			while(true){
				if (mConfig.getThreadDebug()) {
					logger.debug(String.format("\r\nPool size: %d\r\nActive Crawlers: %d\r\nCompleted: %d", 
						mPool.getCorePoolSize(), mCounter.getNumOfCrawlers(), mPool.getCompletedTaskCount()));
				}
				Thread.sleep(1000);
				if (mCounter.getNumOfCrawlers() == 0){
					break;
				}
			}
		} catch (InterruptedException e){
			logger.error("Crawler monitor thread died!");
			logger.error(e);
		} finally {
			logger.info("Discovered a total of " + mEnvironment.getFrontier().getCrawledUrlCount() + " page(s)");
			logger.info("Successfully crawled " + mEnvironment.getFrontier().getSuccessfulCrawlCount() + "/" + mEnvironment.getFrontier().getCrawledUrlCount() + " of these pages.");
			logger.info("Redirects: " + mEnvironment.getRedirectedCrawlCount() + ", Errors: " + mEnvironment.getResponseErrorCount() + ", Skipped: " + mEnvironment.getSkippedCount());
			System.out.println("");
			long duration = System.currentTimeMillis() - mEnvironment.getStartTime();
			// For example, 125430 ms gives 2 minutes, 125 % 60 = 5 seconds and 430 ms, printed as
			// "02mins, 05secs and 430ms".
			logger.info("Crawl finished in " + String.format("%02dmins, %02dsecs and %02dms", 
				TimeUnit.MILLISECONDS.toMinutes(duration),
				TimeUnit.MILLISECONDS.toSeconds(duration) % 60, 
				TimeUnit.MILLISECONDS.toMillis(duration) % 1000
			));
			logger.info("Crawler ThreadPool is shutting down now...");
			mEnvironment.getFrontier().stop();
			// Lets tasks already queued finish but accepts no new ones.
			mPool.shutdown();
		}
	}
	
	public CrawlerMonitor(CrawlerEnvironment _env){
		this.mEnvironment = _env;
		this.mConfig = _env.getConfig();
		this.mPool = _env.getThreadpool();
		this.mCounter = _env.getThreadpoolCounter();
	}
	
}
