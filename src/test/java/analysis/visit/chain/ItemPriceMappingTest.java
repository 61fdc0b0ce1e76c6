/*
 * Tests a Hive generic UDF that takes two string arrays and pairs the entries by position into
 * two-element object arrays holding the id and the price as a double. The tests also cover which
 * pairs are dropped, what null or unequal-length arrays give, and which arguments initialize
 * refuses. The helper map builds a fresh instance and initializes it with two list-of-string
 * inspectors before calling evaluate, because evaluate relies on the inspectors set by initialize.
 * assertRefused returns the thrown exception so a test can read which argument it names.
 */
package analysis.visit.chain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.exec.UDFArgumentTypeException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF.DeferredJavaObject;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF.DeferredObject;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import org.junit.Test;

public class ItemPriceMappingTest {
	
	/**
	 * Shared inspectors describe Java strings and standard lists of them, matching the plain
	 * String and List values passed through DeferredJavaObject.
	 */
	private static final ObjectInspector STRING = PrimitiveObjectInspectorFactory.javaStringObjectInspector;
	private static final ObjectInspector STRING_LIST = ObjectInspectorFactory.getStandardListObjectInspector(STRING);
	
	private static List<?> map(List<String> ids, List<String> prices) throws Exception {
		ItemPriceMapping udf = new ItemPriceMapping();
		udf.initialize(new ObjectInspector[] { STRING_LIST, STRING_LIST });
		return (List<?>) udf.evaluate(new DeferredObject[] { new DeferredJavaObject(ids), new DeferredJavaObject(prices) });
	}
	
	/**
	 * Hands back the exception so callers can check its argument index, and fails the test with an
	 * AssertionError if initialize accepts the arguments.
	 */
	private static UDFArgumentException assertRefused(ObjectInspector... argumentOIs) {
		try {
			new ItemPriceMapping().initialize(argumentOIs);
		} catch (UDFArgumentException e) {
			return e;
		}
		throw new AssertionError("initialize accepted " + Arrays.toString(argumentOIs));
	}
	
	@Test
	public void pairsIdsWithPricesByPosition() throws Exception {
		// The price "100" is expected back as 100.0, so whole numbers are parsed to doubles as
		// well.
		List<?> result = map(Arrays.asList("sku100", "sku200", "sku300"), Arrays.asList("19.5", "7.25", "100"));
		assertEquals(3, result.size());
		assertArrayEquals(new Object[] { "sku100", 19.5 }, (Object[]) result.get(0));
		assertArrayEquals(new Object[] { "sku200", 7.25 }, (Object[]) result.get(1));
		assertArrayEquals(new Object[] { "sku300", 100.0 }, (Object[]) result.get(2));
	}
	
	@Test
	public void arraysOfDifferentLengthsGiveAnEmptyArray() throws Exception {
		// Two ids against one price give an empty list rather than null or a partial pairing.
		assertTrue(map(Arrays.asList("sku100", "sku200"), Arrays.asList("19.5")).isEmpty());
	}
	
	@Test
	public void dropsNullShortAndUnparsablePairs() throws Exception {
		// Only the first pair survives, so the tests expect the pairs with a null id, a null
		// price, the id "ab", the price "95" and the price "abc" to all be dropped.
		List<?> result = map(Arrays.asList("sku100", null, "sku300", "ab", "sku500", "sku600"),
				Arrays.asList("19.5", "7.25", null, "12.0", "95", "abc"));
		assertEquals(1, result.size());
		assertArrayEquals(new Object[] { "sku100", 19.5 }, (Object[]) result.get(0));
		// A single valid pair on a fresh instance still maps normally.
		result = map(Arrays.asList("sku100"), Arrays.asList("9.5"));
		assertArrayEquals(new Object[] { "sku100", 9.5 }, (Object[]) result.get(0));
	}
	
	@Test
	public void nullArrayGivesNull() throws Exception {
		assertNull(map(Arrays.asList("sku100"), null));
		assertNull(map(null, Arrays.asList("9.5")));
	}
	
	@Test
	public void initializeRefusesWrongArguments() {
		// The cases are a single argument, a plain string as the first argument, and a list of
		// lists as the first argument.
		assertRefused(STRING_LIST);
		assertRefused(STRING, STRING_LIST);
		assertRefused(ObjectInspectorFactory.getStandardListObjectInspector(STRING_LIST), STRING_LIST);
	}
	
	@Test
	public void argument2ErrorsNameArgument2() {
		// getArgumentId is zero-based, so 1 points at the second argument.
		assertEquals(1, ((UDFArgumentTypeException) assertRefused(STRING_LIST, STRING)).getArgumentId());
		assertEquals(1, ((UDFArgumentTypeException) assertRefused(STRING_LIST,
				ObjectInspectorFactory.getStandardListObjectInspector(STRING_LIST))).getArgumentId());
	}
}
