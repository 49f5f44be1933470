/*
 * Writes points, vectors, lists, a number and an enum name into a JSONObject through JsonUtil,
 * parses the JSON text back and reads each value with JsonUtil's typed getters. Reading through
 * text means numbers come back as Long or Double, so the getters must convert them. A missing key
 * gives null, or with false as the last argument a NullPointerException. Prop bundles a key, a
 * type and a default, and falls back to the default when the key is absent.
 */
package melvotra.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;

class JsonUtilTest
{
	@SuppressWarnings("unchecked")
	@Test
	void writeThenReadTypedValues() throws Exception
	{
		JSONObject out = new JSONObject();
		out.put("pos", JsonUtil.toJson(new Point3d(1, 2.5, -3)));
		out.put("dir", JsonUtil.toJson(new Vector3d(0, 0, 1)));
		out.put("names", JsonUtil.toJson(Arrays.asList("a", "b")));
		// Each string is mapped to its length first, so sizes holds 2 and 1.
		out.put("sizes", JsonUtil.toJson(Arrays.asList("ab", "c"), String::length));
		out.put("count", 7);
		out.put("unit", TimeUnit.SECONDS.name());

		// through text, as read from a file: numbers come back as Long/Double
		JSONObject in = (JSONObject)new JSONParser().parse(out.toJSONString());
		assertEquals(new Point3d(1, 2.5, -3), JsonUtil.getPoint3d(in, "pos"));
		assertEquals(new Vector3d(0, 0, 1), JsonUtil.getVector3d(in, "dir"));
		// A missing key gives null with the two-argument getter; passing false makes the same
		// lookup throw.
		assertNull(JsonUtil.getPoint3d(in, "none"));
		assertThrows(NullPointerException.class, () -> JsonUtil.getVector3d(in, "none", false));
		assertEquals(Arrays.asList("a", "b"), JsonUtil.getList((JSONArray)in.get("names"), Object::toString));
		// getNum then intValue turns the parsed Long values back into Integers.
		assertEquals(Arrays.asList(2, 1), JsonUtil.getList((JSONArray)in.get("sizes"), o -> JsonUtil.getNum(o).intValue()));
		assertEquals(7, JsonUtil.getInt(in, "count"));
		// The same stored 7 reads as 7.0 through getDouble.
		assertEquals(7.0, JsonUtil.getDouble(in, "count"));
		// The enum is stored by name and found again by that name in the given enum class.
		assertEquals(TimeUnit.SECONDS, JsonUtil.getEnum(in, "unit", TimeUnit.class));

		// Prop: converted value when present, default otherwise
		JsonUtil.Prop<Integer> count = new JsonUtil.Prop<>("count", Integer.class, 0);
		JsonUtil.Prop<Point3d> pos = new JsonUtil.Prop<>("pos", Point3d.class, (Point3d)null);
		JsonUtil.Prop<Double> scale = new JsonUtil.Prop<>("scale", Double.class, 1.5);
		assertEquals(7, JsonUtil.get(in, count));
		assertEquals(new Point3d(1, 2.5, -3), JsonUtil.get(in, pos));
		assertFalse(JsonUtil.isDefined(in, scale));
		// scale was never written, so get returns the default 1.5.
		assertEquals(1.5, JsonUtil.get(in, scale));
	}
}
