/*
 * Extracts absolute http and https links from anchor tags in HTML text. Each double-quoted href
 * value is URL-decoded with the page charset, resolved against the parent URL, and kept only if
 * its scheme is http or https. Duplicates are kept, in document order.
 */
package galdanex.parser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import galdanex.utils.UrlUtils;

public class HyperlinkParser implements IParser {
	
	private String mContent;
	private String mParentUrl;
	private String mPageCharset;
	/**
	 * Case-insensitive and dot-matches-newline, so <A\nHREF="/x"> captures "/x"; single-quoted or
	 * unquoted hrefs are not matched.
	 */
	private final String mRegex = "(?i)(?s)<\\s*?a.*?href=\"(.*?)\".*?>";
	
	
	
	/**
	 * Blank content or a blank parent URL is rejected; a null charset falls back to UTF-8.
	 */
	public HyperlinkParser(String _content, String _parentURL, String _charset){
		if (_content == null || _content.trim().equals("")) {
			throw new IllegalArgumentException("Content for HyperlinkParser cannot be null!");
		}
		
		if (_parentURL == null || _parentURL.trim().equals("")) {
			throw new IllegalArgumentException("Parent URL cannot be null!");
		}
		
		if (_charset == null) {
			_charset = "UTF-8";
		}
		
		mContent = _content;
		mParentUrl = _parentURL;
		mPageCharset = _charset;
	}



	@Override
	public List<String> harvest() {
		List<String> hyperlinks = new ArrayList<String>();
		Pattern pattern = Pattern.compile(mRegex);
		Matcher matcher = pattern.matcher(mContent);
		
	    while (matcher.find()) {
	    	 String link = matcher.group(1);
	    	 
	    		// If decoding fails, the raw href is used unchanged.
	    		try {
					link = URLDecoder.decode(link, mPageCharset);
				} catch (UnsupportedEncodingException | IllegalArgumentException ex) {
				}
				
				
	    		link = UrlUtils.resolveUrl(mParentUrl, link);
	    		
	    		// ignore javascript and mailto links
	    		String identifier = link.toLowerCase();
	    		// For example, "mailto:" and "javascript:" links are dropped here.
	    		if (!identifier.startsWith("http:") && !identifier.startsWith("https:")){
	    			continue;
	    		}
	    		
	    		hyperlinks.add(link);
	 	  }
		
		return hyperlinks;
	}

}
