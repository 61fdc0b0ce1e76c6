/*
 * Tests a UDF that returns the value for a key in a URL query string, with a flag that decides
 * whether the value is URL-decoded.
 */
package analysis.visit.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ParseBeaconUrlUDFTest {
	
	private final ParseBeaconUrlUDF udf = new ParseBeaconUrlUDF();
	
	@Test
	public void returnsTheValueOfTheKey() {
		String query = "page=home&ref=news%20feed&item=sku100";
		assertEquals("home", udf.evaluate(query, "page", true));
		// With decoding on, %20 becomes a space.
		assertEquals("news feed", udf.evaluate(query, "ref", true));
		assertEquals("sku100", udf.evaluate(query, "item", false));
	}
	
	@Test
	public void firstMatchWins() {
		assertEquals("1", udf.evaluate("a=1&a=2", "a", false));
	}
	
	@Test
	public void decodesOnlyOnRequestAndKeepsAnUndecodableValueRaw() {
		// Without decoding the value comes back as written; with decoding '+' becomes a space and
		// %26 becomes '&'.
		assertEquals("a+b%26c", udf.evaluate("q=a+b%26c", "q", false));
		assertEquals("a b&c", udf.evaluate("q=a+b%26c", "q", true));
		// An invalid escape such as %zz is returned unchanged instead of failing.
		assertEquals("%zz", udf.evaluate("q=%zz", "q", true));
	}
	
	@Test
	public void skipsPartsThatAreNotOneKeyAndOneValue() {
		// "a=" has an empty value, so that part is skipped and null results; "a=b=c" is skipped
		// too, so the later "a=2" wins.
		assertNull(udf.evaluate("a=&b=1", "a", false));
		assertEquals("2", udf.evaluate("a=b=c&a=2", "a", false));
	}
	
	@Test
	public void nullOrEmptyQueryOrKeyGivesNull() {
		assertNull(udf.evaluate(null, "a", false));
		assertNull(udf.evaluate("", "a", false));
		assertNull(udf.evaluate("a=1", null, false));
		assertNull(udf.evaluate("a=1", "", false));
	}
}
