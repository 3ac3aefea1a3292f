package galdanex.crawler;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared count of workers that have been created but have not yet finished.
 */
public class CrawlerWorkerCounter {

	private AtomicInteger mNumOfCrawlers;
	
	/**
	 * @param _num The start count of running Crawlers
	 */
	public CrawlerWorkerCounter(int _num){
		mNumOfCrawlers = new AtomicInteger(_num);
	}

	/**
	 * Constructor by default starts at 0
	 */
	public CrawlerWorkerCounter(){
		mNumOfCrawlers = new AtomicInteger(0);
	}

	/**
	 * @return The total number of running Crawlers
	 */
	public int getNumOfCrawlers(){
		return this.mNumOfCrawlers.get();
	}
	/**
	 * Add a single count to the AtomicInteger
	 */
	public void addCrawlerCount(){
		this.mNumOfCrawlers.incrementAndGet();
	}
	/**
	 * Minus a single count from the AtomicInteger
	 */
	public void minusCrawlerCount(){
		// There is no floor. A negative count never equals zero, so the monitor would not end the
		// crawl.
		this.mNumOfCrawlers.decrementAndGet();
	}
	
}
