package galdanex.crawler;

import org.apache.log4j.Logger;

import galdanex.CrawlerEnvironment;
import galdanex.types.CrawlerURL;
import galdanex.types.Page;

/**
 * Downloads one URL and turns its outcome into new frontier entries, a redirect, or a counted
 * error.
 */
public class CrawlerWorker implements Runnable {

	private Logger logger = Logger.getLogger(CrawlerWorker.class.getName());
	private CrawlerWorkerCounter mWorkerCounter;
	private CrawlerEnvironment mEnvironment;
	private CrawlerURL mUrl;
	
	public CrawlerWorker(CrawlerEnvironment _env, CrawlerURL _url, CrawlerWorkerCounter _counter){
		this.mEnvironment = _env;
		this.mWorkerCounter = _counter;
		this.mUrl = _url;
		// The count rises at construction and falls in run's finally block. Every constructed
		// worker must be run exactly once, or the monitor never sees zero.
		this.mWorkerCounter.addCrawlerCount();
	}
	
	@Override
	public void run() {
		try {
			if (mEnvironment.getConfig().onlyCrawlSeedDomain()){
				// if we are only interested in seed only
				// then we check here and ignore domains that
				// that don't match
				if (!mUrl.getDomain().contains(mEnvironment.getSeedUrls().getDomain())){
					if (mEnvironment.getConfig().showSeedOnlyWarn()) {
						logger.warn("Not crawling " + mUrl.getDomain() + " - it doesnt match seed domain");
					}
					return;
				}
			}
			
			Page crawledPage = mEnvironment.getDownloader().downloadPage(mUrl.getAsObject());
			if (crawledPage == null){
				if (mEnvironment.getConfig().showSkipped()){
					logger.error(mUrl.getLink() + " was not downloaded.");
				}
				// A null page is counted as skipped, not as a response error.
				mEnvironment.incrementSkippedCount();
				return;
			}
			
			// do we have a successful crawl or do we have some kind of error
			if (crawledPage.getPageResponseCode() == 200){ // YES! lets extract some links
				mEnvironment.getFrontier().addSuccessfulCrawl(mUrl, crawledPage);
				crawledPage.parsePageLinks(mUrl.getLink());
				for (String link : crawledPage.getPageLinks()){ // loop all the new links
					// Links already seen are dropped before any limit is checked.
					if (mEnvironment.getFrontier().hasSeenUrl(link)){
						continue; // we been here before
					}
					if (mEnvironment.getConfig().getMaxCrawlDepth() > 0){ // disabled if -1 or even 0
						// Every link on a page has the same depth, so one failure means all fail
						// and return ends the loop. With max depth 2, a depth-2 page adds no
						// links.
						if (mUrl.getDepth() + 1 > mEnvironment.getConfig().getMaxCrawlDepth()){
							// we reached the max crawl depth ignore urls
							// that may be on this page
							if (mEnvironment.getConfig().showMaxDepthWarn()) {
								logger.warn("Max depth reached for \"" + link + "\"");
							}
							return;
						}
					}
					if (mEnvironment.getConfig().getMaxCrawlPageCount() > 0){ // disabled if -1 or even 0
						// The page limit is compared with the frontier's discovered count. Once
						// reached, the rest of this page's links are dropped.
						if (mEnvironment.getFrontier().getCrawledUrlCount() >= mEnvironment.getConfig().getMaxCrawlPageCount()){
							// the frontier has discovered as many pages as we may crawl
							return;
						}
					}
					CrawlerURL url = new CrawlerURL(link, mUrl.getDepth() + 1);
					if (mEnvironment.getConfig().useRobotManager()){
						// The first URL seen on a host downloads its robots.txt, which blocks this
						// worker until done.
						if (!mEnvironment.getRobotsManager().determineConstraint(url.getAsObject())){
							// we didnt pass the RobotsManager check
							// and therefore we should ignore
							System.out.println("robots.txt disallowed " + url.getLink());
							continue;
						}
					}
					// place it in the queue
					mEnvironment.getFrontier().enqueue(url);
				}
			} else if (crawledPage.getPageResponseCode() >= 300 && crawledPage.getPageResponseCode() < 400){ // 300 errors
				// The redirect is enqueued and counted only when a target is returned.
				CrawlerURL redirect = crawledPage.getRedirectUrl(mUrl.getDepth());
				if (redirect != null){
					mEnvironment.getFrontier().enqueue(redirect);
					mEnvironment.incrementRedirectedCount();
				}
			} else { // http errors
				// Any code other than 200 or 3xx is counted as an error, including other 2xx
				// codes.
				if (mEnvironment.getConfig().showResponseErrors()){
					logger.error(mUrl.getLink() + " obtained HTTP errors. Response code [" + crawledPage.getPageResponseCode() + "]");
				}
				mEnvironment.incrementResponseErrorCount();
			}
		} catch (Exception e){
			logger.error(e);
			e.printStackTrace();
		} finally {
			mWorkerCounter.minusCrawlerCount();
		}
	}

}
