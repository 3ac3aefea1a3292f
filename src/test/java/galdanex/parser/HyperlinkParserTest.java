/*
 * Checks that HyperlinkParser.harvest returns a page's links as absolute URLs, in document order,
 * resolved against the page's own URL.
 */
package galdanex.parser;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class HyperlinkParserTest {

	@Test
	public void harvestResolvesLinksAndDropsMailtoAndJavascript() {
		String content = "<p><a href=\"a.html\">a</a> <A class=\"x\" HREF=\"/b.html\">b</A>"
				+ "<a href=\"../c.html\">c</a><a href=\"//other.example/x\">x</a>"
				+ "<a href=\"mailto:me@example.com\">mail</a><a href=\"javascript:void(0)\">js</a>"
				+ "<a href=\"http://example.org/d.html\">d</a></p>";

		// Relative links resolve from /dir/, ../c.html climbs to the root, the protocol-relative
		// link takes http from the page, uppercase tags with extra attributes still match, and
		// mailto and javascript links are absent.
		assertEquals(Arrays.asList("http://example.com/dir/a.html", "http://example.com/b.html",
				"http://example.com/c.html", "http://other.example/x", "http://example.org/d.html"),
				new HyperlinkParser(content, "http://example.com/dir/page.html", "UTF-8").harvest());
	}

	@Test
	public void harvestKeepsHttpsLinksAndHrefsThatDoNotDecode() {
		String content = "<a href=\"https://example.org/e.html\">e</a><a href=\"100%.html\">f</a>";

		// The bare % in 100%.html is kept as written while the link is still resolved.
		assertEquals(Arrays.asList("https://example.org/e.html", "http://example.com/dir/100%.html"),
				new HyperlinkParser(content, "http://example.com/dir/page.html", "UTF-8").harvest());
	}
}
