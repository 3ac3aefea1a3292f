/*
 * Fetches pages over HTTP GET using settings read once from the crawler config: user agent,
 * redirect handling, allowed content types and retry count. downloadPage builds a request with
 * fixed headers, opens a fresh connection per attempt, and gathers the response headers. It then
 * reads the body, decompressing it when gzip-encoded, and checks the content type against the
 * allowed list. The result is wrapped in a Page with status code, timing and charset. Timeouts and
 * general I/O errors are retried; the connection is disconnected after every attempt.
 */
package galdanex.downloader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import galdanex.CrawlerEnvironment;
import galdanex.config.CrawlerConfig;
import galdanex.types.Page;

public class WebpageDownloader implements IDownloader {
	
	private Logger logger = Logger.getLogger(WebpageDownloader.class.getName());
	
	private CrawlerEnvironment mEnvironment;
	private CrawlerConfig mConfig;
	
	private String userAgent;
	private int maxRetries;
	private boolean followRedirects;
	
	private String[] contentTypes = new String[0];
	
	
	
	public WebpageDownloader(CrawlerEnvironment _env) {
		mEnvironment = _env;
		mConfig = mEnvironment.getConfig();
		
		userAgent = mConfig.getDownloaderUseragent();
		followRedirects = mConfig.doesDownloaderFollowRedirects();
		contentTypes = mConfig.getDownloaderAllowedContentTypes();
		maxRetries = mConfig.getDownloaderRetries();
	}
	
	
	
	/**
	 * Connection: close asks the server not to keep the socket open, matching the disconnect done
	 * after each attempt.
	 */
	private DownloaderRequest createDownloadRequest(URL url) {
		DownloaderRequest request = new DownloaderRequest(url);
		
		request.addHeader("Accept-Language", "en-US,en;q=0.8");
		request.addHeader("Cache-Control", "no-cache");
		request.addHeader("Pragma", "no-cache");
		request.addHeader("Accept-Encoding", "gzip,deflate,sdch");
		request.addHeader("User-Agent", this.userAgent);
		request.addHeader("Connection", "close");
		
		return request;
	}
	
	
	
	/**
	 * Connect and read timeouts are 30 seconds each; the connection is only configured here and is
	 * opened by the caller's connect().
	 */
	private HttpURLConnection createHttpConnection(DownloaderRequest request) throws IOException {
		URL url = request.getRequestURL();
		HttpURLConnection http = (HttpURLConnection) url.openConnection(); 
		
		http.setInstanceFollowRedirects(followRedirects);
		http.setConnectTimeout(30 * 1000);
		http.setReadTimeout(30 * 1000);
		http.setRequestMethod("GET");
		
		Iterator<Map.Entry<String, String>> mapIterator = request.getRequestHeaders().entrySet().iterator();
	    while (mapIterator.hasNext()) {
	    	Map.Entry<String, String> pair = mapIterator.next();
	    	http.setRequestProperty(pair.getKey(), pair.getValue());
	    }

		return http;
	}
	
	
	
	@Override
	public Page downloadPage(URL _url) throws IOException { 
		Page page = null;
		DownloaderRequest request = createDownloadRequest(_url);
		HttpURLConnection http = null;
		long startTime = 0, respTime = 0;
		Map<String, String> serverHeaderResponses = new HashMap<String, String>();
		int respCode = 0;
		byte[] content	= null;
		String contentEncoding = null;
		String contentCharset = null;

    // maxRetries is the total number of attempts: with 3, attempts 0, 1 and 2 run, and timeouts on
    // 0 and 1 retry while one on 2 falls through to build a Page with code 408.
    for(int retry=0; retry < maxRetries;retry++){
	    try {
	    	startTime = System.currentTimeMillis();
	    	http = createHttpConnection(request); 
			http.connect();
		    respCode = http.getResponseCode(); 
		    
		    // getHeaderField returns only the last value of a repeated header, and the map is kept
		    // across attempts, so a later attempt overwrites same-named keys.
		    for (String headerKey : http.getHeaderFields().keySet()) {
		    	String headerValue = http.getHeaderField(headerKey); 
		    	serverHeaderResponses.put(headerKey, headerValue);
		    }
		  
		    contentEncoding = http.getContentEncoding();
		    InputStream is = http.getInputStream();
		    
		    try {
		    	// Only an exact "gzip" encoding is decompressed; any other encoding is read as raw
		    	// bytes.
		    	if (contentEncoding != null && contentEncoding.equals("gzip")) {
		    		content = IOUtils.toByteArray(new GZIPInputStream(is));
		    	} else {
		    		content = IOUtils.toByteArray(is);
		    	}
		    } finally {
		    	if (is != null) {
					try {
						is.close();
					} catch (IOException ex) {
						logger.warn("Unable to close http connection input stream!", ex);
					}
		    	}
		    }
		    
		    // Empty content returns null on the final attempt and otherwise retries.
		    if (content == null) {
		    	logger.warn("There was no content for page " + request.getRequestURLString());
		    	if (retry == maxRetries - 1){
		    		logger.warn("Maximum retries was reached for " + request.getRequestURLString());
		  	    	return null;
		    	}
		    	continue;
		    }
		    
		    
		    String header = http.getContentType();
		    if (header != null) {
		    	// For "text/html; charset=ISO-8859-1" the trimmed second piece matches
		    	// case-insensitively and yields "ISO-8859-1".
		    	for (String slug : header.split(";")) {
		    		slug = slug.trim();
		    		if (slug.toLowerCase().startsWith("charset=")) {
		    			contentCharset = slug.substring("charset=".length());
		    		}
		    	}
		    	
		    	// The check is a substring match, so an allowed "text/html" accepts "text/html;
		    	// charset=UTF-8"; a response with no Content-Type skips this filter entirely.
		    	boolean allowed = false;
		    	for (String allowedContentType : contentTypes) {
		    		if (http.getContentType().contains(allowedContentType)) {
		    			allowed = true;
		    		}
		    	}
		    	if (!allowed) {
		    		// Content type was bad
		    		return null;
		    	}
		    }
		    if (contentCharset == null) contentCharset = "UTF-8";
		    
	    } catch (SocketTimeoutException ex) {
	    	respCode = 408;
	    	if (retry < maxRetries - 1) continue;
	    } catch (FileNotFoundException ex) {
	    	// HttpURLConnection.getInputStream throws FileNotFoundException for 404 and 410
	    	// responses; this is not retried, and a Page with code 404 is built at once.
	    	respCode = 404;
	    } catch (IOException ex) {
	    	respCode = 503;
	    	if (retry < maxRetries - 1) continue;
	    } finally {
	    	// Runs on every exit from the attempt, including continue and return.
	    	http.disconnect();
	    }
	    
	    // The time covers connecting, reading headers and reading the whole body of this attempt
	    // only.
	    respTime = System.currentTimeMillis() - startTime;
	    page = new Page(mConfig, request.getRequestURL(), content, respCode, respTime, contentCharset, serverHeaderResponses);
	    return page;
    }
	   
	    
    // Every iteration either continues, returns or builds a Page, so this is reached only when
    // maxRetries is below 1, returning null.
    return page; 
   }
}
