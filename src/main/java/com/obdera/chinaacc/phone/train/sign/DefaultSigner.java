/*
 * Concrete signer. Each map entry becomes its key text followed by its value text, and one fixed
 * extra entry is added when the appKey key is met. The strings are sorted, joined, upper-cased and
 * passed to SignEncoder, and the result is stored under the key sign.
 */
package com.obdera.chinaacc.phone.train.sign;

import com.obdera.tracking.util.SignEncoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DefaultSigner extends BaseSigner {

	@Override
	public ArrayList<String> buildParamList(Map<String, Object> data) {
		ArrayList<String> paramList = new ArrayList<String>();
		for (Object key : data.keySet()) {
			paramList.add(key.toString() + stringify(data.get(key)));
			if ("appKey".equals(key))
				paramList.add("publicKeyYOUR_PUBLIC_KEY");
		}
		return paramList;
	}

	@Override
	public String computeSign(List<String> list) {
		// Sorting makes the signature independent of HashMap iteration order, e.g. entries b2 and
		// a1 become A1B2 after sorting, joining and upper-casing. The list passed in is sorted in
		// place.
		Collections.sort(list);
		String key = "";
		for (int i = 0; i < list.size(); i++) {
			key += list.get(i);
		}
		return SignEncoder.encode(key.toUpperCase());
	}

	@Override
	public void putSign(Map<String, Object> data, String sign) {
		data.put("sign", sign);

	}

	@Override
	public String stringify(Object obj) {
		if (obj == null || "null".equals(obj.toString()))
			obj = "";
		return String.valueOf(obj).trim();
	}

}
