/*
 * Hive UDF that returns one key's value from an "a=1&b=2" style query string, optionally
 * URL-decoded as UTF-8.
 */
package analysis.visit.chain;

import java.net.URLDecoder;

import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.hive.ql.udf.UDFType;

@UDFType(deterministic = true)
public class ParseBeaconUrlUDF extends UDF {
	public String evaluate(String query, String key, boolean doUrlDecode) {
		if (query == null || query.length() == 0 || key == null || key.length() == 0) {
			return null;
		}
		
		for (String param: query.split("&")) {
			String[] keyValuePair = param.split("=");
			// The first match wins; "a=" and "a=b=c" never match.
			if (keyValuePair.length == 2 && key.equals(keyValuePair[0])) {
				String val = keyValuePair[1];
				if (doUrlDecode) {
					try {
						val = URLDecoder.decode(val, "utf-8");
					} catch (Exception e) {
					}
				}
				return val;
			}
		}
		return null;
	}
}
