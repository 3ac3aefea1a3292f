/*
 * Runs whole crawls against a TestSite on loopback and checks the crawler's counters and the paths
 * the site was asked for. Each test maps its pages first; crawl then blocks until the crawler's
 * thread pool terminates, so the counts are final when they are asserted.
 */
package galdanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.TreeSet;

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

		// With maxdepth 1 the root's links are fetched but deep.html, two hops away, is not; of
		// the six crawled URLs, /moved gives the one 301 and the unmapped /missing.html the one
		// 404.
		assertEquals(6, env.getFrontier().getCrawledUrlCount());
		assertEquals(3, env.getFrontier().getSuccessfulCrawlCount());
		assertEquals(1, env.getRedirectedCrawlCount());
		assertEquals(1, env.getResponseErrorCount());
		assertEquals(1, env.getSkippedCount());
		assertFalse(mSite.requested.contains("/deep.html"));
	}

	@Test
	public void obeysRobotsTxtOnSeedPortAndSeedDomain() throws Exception {
		mSite.page("/robots.txt", "text/plain", "User-agent: *\nDisallow: /private/\n");
		mSite.page("/", "text/html", "open.html", "private/secret.html", "http://127.0.0.1:" + mSite.port + "/other.html");
		mSite.page("/open.html", "text/html");
		mSite.page("/private/secret.html", "text/html");
		mSite.page("/other.html", "text/html");

		mSite.crawl("crawler.userobotsprotocol=true\ncrawler.seedonly=true");

		assertEquals(new TreeSet<String>(Arrays.asList("/", "/robots.txt", "/open.html")), new TreeSet<String>(mSite.requested));
	}

	@Test
	public void requestsNoMoreThanMaxPages() throws Exception {
		mSite.page("/", "text/html", "1.html", "2.html", "3.html", "4.html");
		for (int i = 1; i <= 4; i++) {
			mSite.page("/" + i + ".html", "text/html");
		}

		// The site holds five pages, but only three may be requested.
		mSite.crawl("crawler.maxpages=3");

		assertEquals(3, mSite.requested.size());
	}

	@Test
	public void downloadsPagesOfAnyAllowedContentType() throws Exception {
		mSite.page("/", "text/html; charset=UTF-8", "notes.txt", "data.json");
		mSite.page("/notes.txt", "text/plain");
		mSite.page("/data.json", "application/json");

		// The root's content type carries a charset parameter yet must still count as text/html;
		// the JSON page is the one skip.
		CrawlerEnvironment env = mSite.crawl("downloader.contenttypes=text/html,text/plain");

		assertEquals(2, env.getFrontier().getSuccessfulCrawlCount());
		assertEquals(1, env.getSkippedCount());
	}

	@Test
	public void retriesPageThatFailsOnce() throws Exception {
		mSite.page("/", "text/html", "busy.html");
		mSite.page("/busy.html", "text/html");
		mSite.busyOnce("/busy.html");

		// busy.html answers 503 once; a retry then succeeds, so no response error is counted.
		CrawlerEnvironment env = mSite.crawl("downloader.maxretries=2");

		assertEquals(2, env.getFrontier().getSuccessfulCrawlCount());
		assertEquals(0, env.getResponseErrorCount());
	}
}
