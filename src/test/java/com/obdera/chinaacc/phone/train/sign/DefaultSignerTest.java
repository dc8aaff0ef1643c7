package com.obdera.chinaacc.phone.train.sign;

import static org.junit.Assert.assertEquals;

import com.obdera.frame.crypto.Md5Util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The training requests' signature: key+value pairs (and the public key after appKey), sorted,
 * joined and upper-cased before they are hashed; the order the keys come in does not change it.
 */
public class DefaultSignerTest {

	@Test
	public void aFixedMapGivesAFixedSignWhateverTheKeyOrder() {
		Map<String, Object> one = new LinkedHashMap<String, Object>();
		one.put("userID", "100001");
		one.put("appKey", "ak");
		one.put("questionID", 9001);
		// A null value signs as nothing after "NOTE" and is sent as "note=".
		one.put("note", null);
		Map<String, Object> two = new LinkedHashMap<String, Object>();
		two.put("note", null);
		two.put("questionID", 9001);
		two.put("appKey", "ak");
		two.put("userID", "100001");

		String query = new DefaultSigner().sign(one);
		// The return value is not needed, because sign also stores the hash in the map under
		// "sign".
		new DefaultSigner().sign(two);

		// Keys sorted, each followed by its value, upper-cased, with the public key added after
		// appKey: "APPKEY"+"AK", then "NOTE", then "QUESTIONID9001".
		String expected = Md5Util.md5Utf8("APPKEYAKNOTEPUBLICKEYYOUR_PUBLIC_KEYQUESTIONID9001USERID100001");
		assertEquals(expected, one.get("sign"));
		assertEquals(expected, two.get("sign"));
		// The query keeps the map's insertion order, leaves out the public key and ends with sign.
		assertEquals("userID=100001&appKey=ak&questionID=9001&note=&sign=" + expected, query);
	}
}
