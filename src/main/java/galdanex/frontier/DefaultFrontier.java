package galdanex.frontier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.log4j.Logger;

import galdanex.CrawlerEnvironment;
import galdanex.crawler.CrawlerWorker;
import galdanex.types.CrawlerURL;
import galdanex.types.Page;

/**
 * A single thread polls a FIFO queue and hands each URL to the thread pool. A URL is queued at
 * most once for the life of the frontier.
 */
public class DefaultFrontier implements IFrontier {
	
	private Logger logger = Logger.getLogger(DefaultFrontier.class.getName());
	
	/** Pointer to crawler environment */
	private CrawlerEnvironment mEnvironment;
	
	
	/** Crawl statistics */
	private Map<String, Page> successfulCrawls;
	/**
	 * Holds every URL ever accepted by enqueue, whether or not it has been fetched yet.
	 */
	private List<String> crawledUrls;
	
	
	/** Queue data structure, representing nodes for processing */
	private Queue<CrawlerURL> frontierQueue;
	
	
	/** Thread for the processQueue() method */
	private Thread frontierThread;
	
	
	/** Synchronisation */
	private Object mutex = new Object();
	
	
	/** Flag to indicate whether processQueue() is enabled */
	private boolean isProcessing = false;
	
	
	
	/**
	 * Constructor
	 * @param _env reference to the crawler environment
	 */
	public DefaultFrontier(CrawlerEnvironment _env) {
		mEnvironment = _env;
		
		frontierQueue = new LinkedList<CrawlerURL>();
		successfulCrawls = new HashMap<String, Page>();
		crawledUrls = new ArrayList<String>();
		
		frontierThread = new Thread(new Runnable() {
			@Override
			public void run() {
				processQueue();
			}
		});
	}

	
	
	
	/**
	 * Starts processing the queue
	 */
	@Override
	public void start(){
		// The thread is started only if a seed URL is already queued. A Thread can be started only
		// once, so calling start again after it has run throws IllegalThreadStateException.
		if (getQueueSize() < 1) {
			logger.error("Queue size is 0! Scheduler thread can not start unless a seed URL is present!"); 
			return;
		} else {
			isProcessing = true;
			frontierThread.start();
		}
	}
	
	
	
	
	/**
	 * Loop which hands items in the queue to the thread pool.
	 */
	private void processQueue(){
		// Spins without waiting while the queue is empty, until stop clears the flag.
		while (isProcessing) {
			CrawlerURL url = null;
			
			synchronized(mutex) {
				url = frontierQueue.poll();
			}
			
			if (url != null) {
				mEnvironment.getThreadpool().execute(new CrawlerWorker(mEnvironment, url, mEnvironment.getThreadpoolCounter()));
			}
		}
	}
	
	
	
	/**
	 * Stop processing the queue
	 */
	@Override
	public void stop(){
		if (getQueueSize() > 0){
			logger.warn("Frontier thread has been terminated pre-maturely with items still left in queue!");
		}
		
		isProcessing = false;
	}
	
	
	
	
	/**
	 * Enqueue an unvisited URL to the frontiers queue
	 */
	@Override
	public void enqueue(CrawlerURL url){
		String urlStr = url.getLink();
		
		synchronized(mutex) {
			// The check and the two adds share one lock, so two callers cannot both queue the same
			// link.
			if (crawledUrls.contains(urlStr) == false) {
				frontierQueue.add(url);
				crawledUrls.add(urlStr);
			} else {
				if (mEnvironment.getConfig().showPreviouslyCrawledWarn()){
					logger.warn("Frontier has already discovered " + urlStr);
				}
			}
		}
	}
	
	
	
	/**
	 * Adds an item to the collection of succesfully crawled URL's,
	 * indexed by their link.
	 */
	@Override
	public void addSuccessfulCrawl(CrawlerURL _url, Page _page){
		synchronized(mutex) {
			successfulCrawls.put(_url.getLink(), _page);
		}
	}
	
	
	
	
	@Override
	public int getQueueSize(){
		return frontierQueue.size();
	}
	
	@Override
	public int getCrawledUrlCount(){
		// Counts URLs that have been enqueued, not pages that have been fetched.
		return crawledUrls.size();
	}
	
	@Override
	public int getSuccessfulCrawlCount(){
		return successfulCrawls.size();
	}
	
	
	
	/**
	 * Determine whether the frontier has already seen a given URL
	 * @param url URL to be queried
	 * @return true if already seen, false otherwise.
	 */
	@Override
	public boolean hasSeenUrl(String url) {
		return crawledUrls.contains(url);
	}
	
}
