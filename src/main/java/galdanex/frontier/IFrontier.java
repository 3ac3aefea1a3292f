package galdanex.frontier;

import galdanex.types.CrawlerURL;
import galdanex.types.Page;

public interface IFrontier {
	
	/**
	 * Enqueue an unvisited URL to the frontiers queue
	 */
	public void enqueue(CrawlerURL url);
	
	
	
	/**
	 * Starts the frontier
	 */
	public void start();
	
	
	/**
	 * Terminate the frontier from running
	 */
	public void stop();
	
	
	/**
	 * Counts of URLs ever accepted by enqueue, and of pages recorded as successful.
	 */
	public int getCrawledUrlCount();
	public int getSuccessfulCrawlCount();
	
	public void addSuccessfulCrawl(CrawlerURL url, Page page);
	/**
	 * Number of URLs still waiting in the queue.
	 */
	public int getQueueSize();
	public boolean hasSeenUrl(String url);
}
