/*
 * Returns the links an implementation finds in its content.
 */
package galdanex.parser;

import java.util.List;

public interface IParser {
	public List<String> harvest ();
}
