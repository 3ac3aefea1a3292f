package galdanex.utils;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {

	/**
	 * Resolve a link found on a page against the URL of that page
	 * 
	 * @param _parentUrl The URL of the page the link was found on
	 * @param _link The link, relative or absolute
	 * @return the absolute link, or the link unchanged if it cannot be resolved
	 */
	public static String resolveUrl(String _parentUrl, String _link){
		try {
			// A malformed parent URL or an unknown protocol in the link returns the link as given,
			// so the result may still be relative.
			return new URL(new URL(_parentUrl), _link).toString();
		} catch (MalformedURLException ex){
			return _link;
		}
	}
}
