/*
 * Holds one target URL and a mutable map of header names to values; a downloader fills the map and
 * then copies it onto a connection.
 */
package galdanex.downloader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloaderRequest {

	private URL requestURL;
	private Map<String, String> requestHeaders;



	public DownloaderRequest(URL _url) {
		requestURL = _url;
		requestHeaders = new HashMap<String, String>();
	}



	/**
	 * If the string is malformed, the stack trace is printed, requestURL stays null and the object
	 * is still built with an empty header map.
	 */
	public DownloaderRequest(String _url) {
		try {
			requestURL = new URL(_url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		requestHeaders = new HashMap<String, String>();
	}
	
	

	public URL getRequestURL() {
		return this.requestURL;
	}
	
	public String getRequestURLString(){
		return requestURL.toString();
	}

	
	
	/**
	 * Returns the live map, so changes made by a caller alter this request's headers.
	 */
	public Map<String, String> getRequestHeaders () {
		return this.requestHeaders;
	}
	
	
	
	public boolean requestHeaderExists(String headerKey) {
		return (this.requestHeaders.containsKey(headerKey));
	}
	
	/**
	 * Adding a key that already exists replaces its earlier value.
	 */
	public void addHeader(String key, String value) {
		requestHeaders.put(key, value);
	}
	
	
	
	public String getHeader(String headerKey) {
		return requestHeaders.get(headerKey);
	}

}
