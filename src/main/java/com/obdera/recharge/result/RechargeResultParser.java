/*
 * Turns a recharge JSON response into a string map that is never null. A "code" of "1" gives
 * status "true" plus cardMoney and recharegeMoney. Any other code gives status "false" with the
 * server's code and msg. Null input, bad JSON or a missing key gives the plain failure map with
 * code "0".
 */
package com.obdera.recharge.result;

import java.util.HashMap;

import org.json.JSONObject;

public class RechargeResultParser {

	public RechargeResultParser() {
	}

	public HashMap<String, String> parseResponse(String resultStr){

		HashMap<String, String> result = null;
		try{

			if(null!=resultStr && ""!=resultStr){
				result = new HashMap<String, String>();
				JSONObject resultJo = new JSONObject(resultStr);
				String code = resultJo.getString("code");
				if(null!=code && "1".equals(code)){
					result = successResult();
					result.put("cardMoney", resultJo.getString("cardMoney"));
					result.put("recharegeMoney", resultJo.getString("recharegeMoney"));
				}else{
					// For example, {"code":"3","msg":"x"} yields {code=3, status=false, msg=x},
					// where the server code replaces the "0" set by failureResult.
					result = failureResult();
					result.put("code", code);
					result.put("msg", resultJo.getString("msg"));
				}
			}else{
				result = failureResult();
			}
		}catch(Exception e){
			result = failureResult();
		}

		return result;

	}

	private HashMap<String, String> successResult() {
		
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("code", "1");
		result.put("status", String.valueOf(true));

		return result;
	}

	private HashMap<String, String> failureResult() {

		HashMap<String, String> result = new HashMap<String, String>();
		result.put("code", "0");
		result.put("status", String.valueOf(false));

		return result;
	}

}
