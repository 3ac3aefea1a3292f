package galdanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CrawlerEnvironmentTest {

	private TestSite mSite;

	@Before
	public void setUp() throws Exception {
		mSite = new TestSite();
	}

	@After
	public void tearDown() {
		mSite.stop();
	}

	@Test
	public void crawlsSiteUpToMaxDepth() throws Exception {
		mSite.page("/", "text/html", "a.html", "/missing.html", "moved", "notes.txt", "mailto:me@localhost");
		mSite.page("/a.html", "text/html", "deep.html");
		mSite.redirect("/moved", "/b.html");
		mSite.page("/b.html", "text/html");
		mSite.page("/notes.txt", "text/plain");
		mSite.page("/deep.html", "text/html");

		CrawlerEnvironment env = mSite.crawl("crawler.maxdepth=1");

		assertEquals(6, env.getFrontier().getCrawledUrlCount());
		assertEquals(3, env.getFrontier().getSuccessfulCrawlCount());
		assertEquals(1, env.getRedirectedCrawlCount());
		assertEquals(1, env.getResponseErrorCount());
		assertEquals(1, env.getSkippedCount());
		assertFalse(mSite.requested.contains("/deep.html"));
	}
}
