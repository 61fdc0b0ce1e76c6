/*
 * Pairs two Hive arrays position by position into an array of (item_id, item_price) structs.
 * initialize checks for two arrays of primitive elements, keeps their list inspectors and declares
 * the return type, so it must run before evaluate. evaluate copies both input arrays and passes
 * them to process, which filters and converts the pairs. Each kept Result then becomes an Object[]
 * row that matches the declared struct.
 */
package analysis.visit.chain;

import java.util.ArrayList;

import org.apache.hadoop.hive.ql.exec.UDFArgumentException;
import org.apache.hadoop.hive.ql.exec.UDFArgumentTypeException;
import org.apache.hadoop.hive.ql.metadata.HiveException;
import org.apache.hadoop.hive.ql.udf.generic.GenericUDF;
import org.apache.hadoop.hive.serde2.objectinspector.ListObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspector;
import org.apache.hadoop.hive.serde2.objectinspector.ObjectInspectorFactory;
import org.apache.hadoop.hive.serde2.objectinspector.primitive.PrimitiveObjectInspectorFactory;

public class ItemPriceMapping extends GenericUDF {
	
	/**
	 * One kept pair; getStructObject returns fields in the same order as the struct field names,
	 * and the double is boxed to a Double to match javaDoubleObjectInspector.
	 */
	class Result {
		String item_id;
		double price;
		
		Result(String item_id, double price) {
			this.item_id = item_id;
			this.price = price;
		}
		
		public Object[] getStructObject() {
			Object[] result = new Object[2];
			result[0] = this.item_id;
			result[1] = this.price;
			return result;
		}
	}
	
	protected ObjectInspector[] argumentOIs;
	ListObjectInspector firstListOI;
	ListObjectInspector secondListOI;

	@Override
	public ObjectInspector initialize(ObjectInspector[] argumentOIs)
			throws UDFArgumentException {
		this.argumentOIs = argumentOIs;
		
		if (argumentOIs.length != 2) {
			throw new UDFArgumentException("2 arguments needed, found " + argumentOIs.length);
		}
		if (!argumentOIs[0].getCategory().equals(ObjectInspector.Category.LIST)) {
			throw new UDFArgumentTypeException(0, "Argument 1 of function " + this.getClass().getCanonicalName() + " must be array, but "
					+ argumentOIs[0].getTypeName() + " was found.");
		}
		if (!argumentOIs[1].getCategory().equals(ObjectInspector.Category.LIST)) {
			throw new UDFArgumentTypeException(1, "Argument 2 of function " + this.getClass().getCanonicalName() + " must be array, but "
					+ argumentOIs[1].getTypeName() + " was found.");
		}
		
		this.firstListOI = (ListObjectInspector) argumentOIs[0];
		this.secondListOI = (ListObjectInspector) argumentOIs[1];
		
		// Only the primitive category is checked, so arrays of numbers pass too; process later
		// turns every element into text with toString.
		if (firstListOI.getListElementObjectInspector().getCategory() != ObjectInspector.Category.PRIMITIVE) {
			throw new UDFArgumentTypeException(0, "Argument 1 of function " + this.getClass().getCanonicalName() + " must be an array of strings " +
					" but is an array of " + firstListOI.getListElementObjectInspector().getCategory().name());
		}
		if (secondListOI.getListElementObjectInspector().getCategory() != ObjectInspector.Category.PRIMITIVE) {
			throw new UDFArgumentTypeException(1, "Argument 2 of function " + this.getClass().getCanonicalName() + " must be an array of strings " +
					" but is an array of " + secondListOI.getListElementObjectInspector().getCategory().name());
		}
		
		ArrayList<String> structFieldNames = new ArrayList<String>(2);
		structFieldNames.add("item_id");
		structFieldNames.add("item_price");
		ArrayList<ObjectInspector> structFieldObjectInspectors = new ArrayList<ObjectInspector>(2);
		structFieldObjectInspectors.add(PrimitiveObjectInspectorFactory.javaStringObjectInspector);
		structFieldObjectInspectors.add(PrimitiveObjectInspectorFactory.javaDoubleObjectInspector);
		
		// Declares array<struct<item_id:string,item_price:double>>; the standard struct inspector
		// reads each row as an Object[] such as the one built by getStructObject.
		return ObjectInspectorFactory.getStandardListObjectInspector(
				ObjectInspectorFactory.getStandardStructObjectInspector(structFieldNames, structFieldObjectInspectors));
	}

	@Override
	public Object evaluate(DeferredObject[] dos) throws HiveException {
		if (dos != null && dos.length == 2) {
			// A null array in either argument yields a null result, not an empty array.
			if (dos[0].get() == null || dos[1].get() == null) {
				return null;
			}
			ArrayList<Object> firstList = new ArrayList<Object>(firstListOI.getList(dos[0].get()));
			ArrayList<Object> secondList = new ArrayList<Object>(secondListOI.getList(dos[1].get()));
			ArrayList<Result> results = process(firstList, secondList);
			ArrayList<Object> result = new ArrayList<Object>();
			
			// Rows keep the order of the input positions, minus any pairs that process dropped.
			for (Result element: results) {
				result.add(element.getStructObject());
			}
			return result;
		} else {
			throw new HiveException("received " + (dos == null ? "null" : dos.length + " elements instead of 2"));
		}
	}

	@Override
	public String getDisplayString(String[] children) {
		if (children == null) {
			return null;
		}
		
		// The plan text shows only the first argument.
		return this.getClass().getCanonicalName() + "(" + children[0] + ")";
	}
	
	/**
	 * Matches ids and prices by index. If the sizes differ, nothing is paired and an empty list is
	 * returned, so 3 ids and 2 prices give no rows. A position is skipped if either element is
	 * null.
	 */
	protected ArrayList<Result> process(ArrayList<Object> item_ids, ArrayList<Object> item_prices) {
		ArrayList<Result> results = new ArrayList<Result>();
		if (item_ids.size() == item_prices.size()) {
			for (int i = 0; i < item_ids.size(); i++) {
				Object firstObject = item_ids.get(i);
				Object secondObject = item_prices.get(i);
				if (firstObject != null && secondObject != null) {
					String item_id = firstObject.toString();
					String item_price = secondObject.toString();
					// Both texts need at least three characters, so an id "ab" or a price "95" is
					// dropped while "9.5" is kept.
					if (item_id.length() > 2 && item_price.length() > 2) {
						// A price that does not parse, such as "n/a" with id "abc", drops only
						// that pair, and the loop goes on; "9.5" is kept as 9.5.
						try {
							double item_price_as_double = Double.parseDouble(item_price);
							results.add(new Result(item_id, item_price_as_double));
						} catch (Exception e) {
							
						}
					}
				}
			}
		}
		return results;
	}
	
}
