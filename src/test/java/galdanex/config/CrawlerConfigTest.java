/*
 * Checks that the CrawlerConfig constructor rejects a bad property file by throwing an exception
 * whose message matches exactly, for a missing file, a file without a seed URL and a seed that is
 * neither http nor https.
 */
package galdanex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class CrawlerConfigTest {

	@Test
	public void rejectsMissingFileMissingSeedAndNonHttpSeed() throws Exception {
		assertRejected("/no/such/crawler.properties", "Unable to load Crawler's property file!");
		assertRejected(write("crawler.maxdepth=3\n"), "The properties file MUST contain a seed URL!");
		assertRejected(write("crawler.seedurl=ftp://localhost/\n"), "crawler.seedurl MUST start with either http:// or https://");
	}

	private static void assertRejected(String _path, String _message) {
		try {
			new CrawlerConfig(_path);
			// fail throws AssertionError, which is an Error, so the catch below does not swallow
			// it.
			fail("accepted " + _path);
		} catch (Exception ex) {
			assertEquals(_message, ex.getMessage());
		}
	}

	private static String write(String _content) throws Exception {
		File file = File.createTempFile("crawler", ".properties");
		file.deleteOnExit();
		FileUtils.writeStringToFile(file, _content, "UTF-8");
		return file.getPath();
	}
}
