/*
 * Checks a signed notification: parseParams turns key=value text into a JSONObject, and verifySign
 * rebuilds the signed string from the nested notify pairs, hashes it with Md5Util and compares it
 * with the sent sign.
 */
package com.bridetra.platform.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SignUtil {
	private static class ParamComparator implements Comparator<String> {
		public int compareParams(String src, String des) {
			return src.compareTo(des);
		}

		@Override
		public int compare(String lhs, String rhs) {
			return compareParams(lhs, rhs);
		}
	}

	/**
	 * Returns 2 on a match and 0 otherwise, including empty input, any parse error or a
	 * sign_method other than 1.
	 */
	public static int verifySign(String pResult, String pAppSecretKey) {
		if (TextUtils.isEmpty(pResult)) {
			return 0;
		}
		int ret = 0;
		try {
			JSONObject notifyObj = parseParams(pResult, ";");
			String notifyString = notifyObj.getString("notify");
			JSONObject retObj = parseParams(
					notifyString.substring(1, notifyString.length() - 1), "&");
			String signMd5 = retObj.getString("sign");
			retObj.remove("sign");
			String signal = retObj.getString("sign_method");
			if (signal.equalsIgnoreCase("1")) {
				Iterator it = retObj.keys();
				List<String> params = new ArrayList<String>();
				while (it.hasNext()) {
					String key = String.valueOf(it.next());
					String value = retObj.getString(key);
					params.add(key + "=" + value);
				}
				// Sorts whole key=value strings, and sign_method stays in the set: a=1, b=2 and
				// sign_method=1 with secret S give a=1&b=2&sign_method=1&key=S.
				Collections.sort(params, new ParamComparator());
				StringBuffer signSrc = new StringBuffer();
				for (String param : params) {
					signSrc.append(param);
					signSrc.append("&");
				}
				signSrc.append("key=");
				signSrc.append(pAppSecretKey);
				String str = Md5Util.md5String(signSrc.toString());
				if (str.equalsIgnoreCase(signMd5)) {
					ret = 2;
				} else {
					ret = 0;
				}
			}
		} catch (Exception e) {
			ret = 0;
			e.printStackTrace();
		}
		return ret;
	}

	public static JSONObject parseParams(String params, String split) {
		JSONObject ret = new JSONObject();
		try {
			String[] paramTokens = params.split(split);
			for (int i = 0; i < paramTokens.length; i++) {
				String[] tmpParams = paramTokens[i].split("=");
				ret.put(tmpParams[0],
						paramTokens[i].substring(tmpParams[0].length() + 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
