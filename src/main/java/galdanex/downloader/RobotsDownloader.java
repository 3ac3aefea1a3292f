package galdanex.downloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class RobotsDownloader {

	/**
	 * @param _url The full URL of a robots.txt file
	 * @return the text of the robots.txt file, or null if the site does not serve one
	 */
	public static String downloadRobotFile(String _url){
		HttpURLConnection http = null;
		try {
			http = (HttpURLConnection) new URL(_url).openConnection();
			http.setConnectTimeout(30 * 1000);
			http.setReadTimeout(30 * 1000);
			// Any status other than 200 counts as having no robots.txt, so the caller gets null
			// instead of an error page's body.
			if (http.getResponseCode() != 200) {
				return null;
			}
			try (InputStream is = http.getInputStream()) {
				return IOUtils.toString(is, "UTF-8");
			}
		} catch (IOException ex) {
			// Bad URLs, timeouts and unreadable bodies also yield null, never an exception.
			return null;
		} finally {
			if (http != null) {
				http.disconnect();
			}
		}
	}
}
