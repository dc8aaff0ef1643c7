/*
 * Checks that the URL builders append form-encoded params in map order. They go after any existing
 * query, and a null value gives an empty value.
 */
package com.obdera.frame.util;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void buildUrlAppendsEncodedParamsAfterAnExistingQuery() {
        // LinkedHashMap keeps insertion order, so the expected strings can fix the param order.
        Map<String, String> params = new LinkedHashMap<String, String>();
        // The space turns into '+', and '&' and '=' are percent-escaped, so one value cannot split
        // into extra params.
        params.put("name", "a b&c=d");
        params.put("city", "北京");
        params.put("empty", null);
        assertEquals("http://h/p?x=1&name=a+b%26c%3Dd&city=%E5%8C%97%E4%BA%AC&empty=",
                StringUtil.buildUrl("http://h/p?x=1", params));
        assertEquals("http://h/p?name=a+b%26c%3Dd&city=%E5%8C%97%E4%BA%AC&empty=",
                StringUtil.appendParams("http://h/p", params));
        // With an empty map, the URL is expected back unchanged, trailing '?' included.
        assertEquals("http://h/p?", StringUtil.buildQueryUrl("http://h/p?", new LinkedHashMap<String, String>()));
    }
}
