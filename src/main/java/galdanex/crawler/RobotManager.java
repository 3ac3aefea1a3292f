/*
 * Decides whether a URL may be fetched by checking it against the Disallow paths in its host's
 * robots.txt, and keeps each host's list in a synchronized map. The first lookup for a host
 * downloads and parses the file, and later lookups reuse the stored list. Disallow lines count for
 * every user agent. If the download returns null, the URL is allowed and nothing is stored, so
 * that host's file is requested again next time.
 */
package galdanex.crawler;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galdanex.CrawlerEnvironment;
import galdanex.downloader.RobotsDownloader;

public class RobotManager {

	private CrawlerEnvironment mEnvironment;
	private final String PATH_REGEX = "^Disallow:\\s*(\\S+).*$";
	private Map<String,List<String>> mDomains;
	
	public RobotManager(CrawlerEnvironment _env){
		this.mEnvironment = _env;
		mDomains = Collections.synchronizedMap(new HashMap<String,List<String>>());
	}
	
	/**
	 * @return true if the host has been listed
	 */
	private boolean hostListed(String host){
		return this.mDomains.containsKey(host);
	}
	
	/**
	 * @return false if the path falls under a disallowed path of the host, otherwise true
	 */
	private boolean isPathAllowed(String host, String path){
		synchronized(mDomains){
			List<String> paths = mDomains.get(host);
			for (String disallowedPath : paths){
				// Prefix match, so a disallowed "/a" blocks "/a", "/ab" and "/a/b".
				if (path.startsWith(disallowedPath)){
					return false;
				}
			}
		}
		return true;
	}
	
	public boolean determineConstraint(URL _url){
		String host = _url.getHost();
		if (this.hostListed(host)){
			return this.isPathAllowed(host, _url.getFile());
		}
		String file = RobotsDownloader.downloadRobotFile(_url.getProtocol() + "://" + _url.getAuthority() + "/robots.txt");
		if (file != null){
			Pattern pattern = Pattern.compile(this.PATH_REGEX, Pattern.MULTILINE);
			Matcher matcher = pattern.matcher(file);
			List<String> paths = new ArrayList<String>();
			while (matcher.find()){
				// Because \s* can cross a line break, an empty Disallow line would capture the
				// next line's "User-agent:" token, so that token is dropped.
				if (matcher.group(1).startsWith("User-agent:")) continue;
				paths.add(matcher.group(1));
			}
			synchronized(mDomains){
				mDomains.put(_url.getHost(), paths);
			}
		} else { 
			// nothing was returned from the download -
			// the site doesnt support robots
			return true;
		}
		return this.isPathAllowed(_url.getHost(), _url.getFile());
	}
	
}
