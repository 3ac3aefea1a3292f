package galdanex;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

import com.sun.net.httpserver.HttpServer;

/**
 * A site for the crawl tests, served from a map by the JDK's HTTP server on a
 * free loopback port. It records the path of every request.
 */
public class TestSite {

	/** The port the site is served on */
	public final int port;
	/** The paths requested so far, in order */
	public final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
	/** path -> { content type, body }, or { null, location } for a redirect */
	private final Map<String, String[]> mPages = new ConcurrentHashMap<String, String[]>();
	/** Paths to answer once with 503 Service Unavailable before serving them */
	private final Set<String> mBusy = ConcurrentHashMap.newKeySet();
	private final HttpServer mServer;

	public TestSite() throws IOException {
		// Port 0 lets the system pick a free port, and binding to loopback keeps the site off
		// other interfaces.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Recorded before answering, so 404s, redirects and 503s all appear in requested.
			requested.add(path);
			String[] page = mPages.get(path);
			// The busy check comes first, so a busy path gets a 503 even when it has a page.
			// remove() makes this happen only once.
			if (mBusy.remove(path)) {
				// A length of -1 sends no body.
				exchange.sendResponseHeaders(503, -1);
			} else if (page == null) {
				exchange.sendResponseHeaders(404, -1);
			} else if (page[0] == null) {
				exchange.getResponseHeaders().add("Location", page[1]);
				exchange.sendResponseHeaders(301, -1);
			} else {
				byte[] body = page[1].getBytes("UTF-8");
				exchange.getResponseHeaders().add("Content-Type", page[0]);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		mServer.start();
		// The bound port is only known once the server has been created with port 0.
		port = mServer.getAddress().getPort();
	}

	/** Serve a page of the given content type that links to each of the links */
	public void page(String _path, String _contentType, String... _links) {
		StringBuilder body = new StringBuilder("<html><body>" + _path);
		for (String link : _links) {
			body.append("<a href=\"").append(link).append("\">link</a>");
		}
		// This replaces any earlier page or redirect for the same path.
		mPages.put(_path, new String[] { _contentType, body.append("</body></html>").toString() });
	}

	/** Answer the path with a 301 redirect to the location */
	public void redirect(String _path, String _location) {
		mPages.put(_path, new String[] { null, _location });
	}

	/** Answer the next request for the path with 503 Service Unavailable */
	public void busyOnce(String _path) {
		mBusy.add(_path);
	}

	/**
	 * Crawl the site from its root on http://localhost with the given settings,
	 * one per line, and wait until the crawler has shut its thread pool down.
	 */
	public CrawlerEnvironment crawl(String _settings) throws Exception {
		File properties = File.createTempFile("crawler", ".properties");
		properties.deleteOnExit();
		// The seed line comes first, and the test settings follow on their own lines.
		FileUtils.writeStringToFile(properties, "crawler.seedurl=http://localhost:" + port + "/\n" + _settings, "UTF-8");
		CrawlerEnvironment env = new CrawlerEnvironment();
		env.start(properties.getPath());
		// awaitTermination returns false on timeout, so a crawl that runs past 30 seconds fails
		// the test.
		assertTrue(env.getThreadpool().awaitTermination(30, TimeUnit.SECONDS));
		return env;
	}

	public void stop() {
		mServer.stop(0);
	}
}
