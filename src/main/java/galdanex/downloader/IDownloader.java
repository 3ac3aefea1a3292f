/*
 * Fetches one URL as a Page; I/O failures may throw IOException.
 */
package galdanex.downloader;

import java.io.IOException;
import java.net.URL;

import galdanex.types.Page;

public interface IDownloader {
	public Page downloadPage(URL url) throws IOException;
}
