/*
 * Builds the SDK's init handshake and applies its reply. buildParams makes a fresh AES session
 * key, sends it RSA-encrypted with the cached public key as "Sign", and sends device and SIM
 * identifiers AES-encrypted and Base64-encoded. A few fields go in plain text. On state 0,
 * parseResponse stores the server's session id with that same key as the session secret, then
 * applies passport info, callback URL, config versions and server time. States 1002 and 1003
 * replace or clear the cached public key and raise pubKeySet. The sessionKey field ties these
 * methods together, so buildParams must run before the response for that request is parsed.
 */
package com.baidu.bdgame.sdk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.bba.common.util.CommonParam;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class InitRequest extends BaseRequest<Void> {

	/**
	 * Request code handed to setRequestCode in create.
	 */
	private static final short typeCode = 0x1;

	/**
	 * Replaced on every buildParams call. parseResponse stores this same array in the
	 * SessionSecret, so the key saved is the one that encrypted the request's fields.
	 */
	private byte[] sessionKey;
	
	/**
	 * Becomes true only after a 1002 or 1003 reply changed the cached public key. It stays false
	 * on state 0 and on other states.
	 */
	private boolean pubKeySet = false;
	

	@Override
	protected byte[] getSessionKey() {
		return sessionKey;
	}

	private InitRequest(Context context, String url, AccountCache accountCache) {
		super(context, url, accountCache);
	}

	public static InitRequest create(Context context) {
		final InitRequest request = new InitRequest(context,
				SdkConstants.activeApiUrl, AccountCache.getInstance());
		request.setRequestType(0);
		request.setRequestCode(typeCode);
		return request;
	}

	@Override
	protected JSONObject buildParams(AccountCache accountCache)
			throws JSONException {
		// Must come first: both the AesCipher and the Sign below use this key.
		sessionKey = generateKey();

		JSONObject params = new JSONObject();
		
		final Context context = getContext();
		AesCipher aesCipher = new AesCipher(sessionKey);
		
		// RSA-encrypting the session key with the cached public key means only the holder of the
		// matching private key can read it and decrypt the fields below.
		params.put("Sign", CodeUtil.toBase64(RsaCipher.encrypt(
				accountCache.getPubKey(getContext()), sessionKey)));
		
		// Every identifier is encrypted with the same session key. If encryption fails for one
		// field, that field is left out and the rest are still sent.
		putEncrypted(accountCache, params, aesCipher, "AppKey", accountCache.getAppKey());

		putEncrypted(accountCache, params, aesCipher, "IMSI", getImsi(context));

		putEncrypted(accountCache, params, aesCipher, "IMEI", getImei(context));

		putEncrypted(accountCache, params, aesCipher, "AdId", getAdId(context));

		putEncrypted(accountCache, params, aesCipher, "MAC", getMac(context));

		putEncrypted(accountCache, params, aesCipher, "ICCID",
				getIccid(context));

		putEncrypted(accountCache, params, aesCipher, "MCC",
				DeviceInfo.getMccFromSim(context));

		putEncrypted(accountCache, params, aesCipher, "MNC",
				DeviceInfo.getMncFromSim(context));

		// CUID and the fields after it are sent without encryption.
		params.put("CUID", getCuid(context));

		params.put("AccountTypePrefer",
				String.valueOf(accountCache.getAccountTypePrefer(context)));

		params.put("AppVersionName", PackageInfoUtil.getVersionName(getContext()));
		params.put("AppVersionCode", PackageInfoUtil.getVersionCode(getContext()));

		return params;
	}

	/**
	 * Never returns null: an exception from CommonParam or a null result both give "".
	 */
	private static String getCuid(Context context) {
		String cuid = "";
		try {
			cuid = CommonParam.getCUID(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cuid == null)
			cuid = "";

		return cuid;
	}

	/**
	 * A null or empty value is encrypted as "", so the key is present whenever encryption
	 * succeeds. Any exception is printed and the key is omitted from params.
	 */
	private void putEncrypted(AccountCache accountCache, JSONObject params,
			AesCipher aesCipher, String key, String value) {
		try {
			if (TextUtils.isEmpty(value))
				value = "";
			params.put(key, CodeUtil.toBase64(aesCipher.encrypt(value)));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static byte[] generateKey() {
		AesCipher aesCipher = new AesCipher();
		return aesCipher.getKey();
	}

	@Override
	protected boolean parseResponse(AccountCache accountCache, int state,
			Pair<String, Void> pair, JSONObject resultJob) {
		// Base-class parsing runs first for every state. pair.first then carries the status text:
		// an error message or "ok".
		super.parseResponse(accountCache, state, pair, resultJob);
		if (state == 0) {
			String sessionIdStr = JsonUtil.getString(resultJob, "SessionId");
			if (TextUtils.isEmpty(sessionIdStr)) {
				pair.first = missingFieldError("SessionId");
				return false;
			}
			byte[] sessionId = null;
			try {
				// The id must be exactly 32 bytes in UTF-8. For example, 32 hex characters give 32
				// bytes and pass, while 32 characters that include non-ASCII ones encode to more
				// bytes and are rejected.
				sessionId = sessionIdStr.getBytes("utf-8");
			} catch (Exception e){
				e.printStackTrace();
			}
			if (sessionId == null || sessionId.length != 32) {
				pair.first = invalidFieldError("SessionId");
				return false;
			}

			final SessionSecret sessionSecret = new SessionSecret();
			sessionSecret.setSessionId(sessionId);
			sessionSecret.setSessionKey(sessionKey);

			// SdkConfig is checked before anything is stored, so on failure the cache keeps its
			// old passport info and session secret.
			PassportInfo passportInfo = parseSdkConfig(accountCache, getContext(),
					resultJob);

			if (passportInfo == null) {
				pair.first = invalidFieldError("SdkConfig");
				return false;
			}

			accountCache.setPassportInfo(passportInfo);

			accountCache.setSessionSecret(getContext(), sessionSecret);
			// From here the state is already a success. The steps below only log when a field is
			// missing, and the method still returns true.
			pair.first = "ok";
			
			// Runs only after the new session secret has been stored.
			TagUploader.flushAll(getContext());

			applyBackCallUrl(accountCache, getContext(), resultJob);

			if (!applyBasicConfigVer(accountCache, getContext(), resultJob)) {
				Logger.log("BaiduPlatformSDK", "format BasicConfigVer");
			}
			if (!applyServerTime(accountCache, resultJob)){
				Logger.log("BaiduPlatformSDK", "format ServerTime");
			}
			if (!applyErrorDescVer(accountCache, getContext(), resultJob)) {
				Logger.log("BaiduPlatformSDK", "format ErrorDescVer");
			}
			if (!applyPayConfigVer(accountCache, getContext(), resultJob)) {
				Logger.log("BaiduPlatformSDK", "format PayConfigVer");
			}
			
			// Runs after all the version setters above have been called.
			flushConfig(accountCache,getContext());
			
			parseBridetraConfig(accountCache, getContext(), resultJob);
		} else if (state == 1002) {
			// On 1002 the server supplies a new public key for later requests. pair.first is left
			// untouched and the method returns true.
			final String pubKey = JsonUtil.getString(resultJob, "PubKey");
			if (TextUtils.isEmpty(pubKey)) {
				pair.first = missingFieldError("PubKey");
				return false;
			}
			accountCache.setPubKey(getContext(), pubKey);
			pubKeySet = true;
		} else if (state == 1003) {
			accountCache.clearPubKey(getContext());
			pubKeySet = true;
		}

		// States 1002 and 1003, and any other state, reach here and report true.
		return true;
	}

	/**
	 * Returns false when ConfigureVersion or its ErrorDescVer is absent or empty; the cached value
	 * is then left as it was.
	 */
	private boolean applyErrorDescVer(AccountCache accountCache,
			Context context, JSONObject resultJob) {
		JSONObject configVer = resultJob.optJSONObject("ConfigureVersion");
		if (configVer == null)
			return false;
		String errorDescVer = JsonUtil.getString(configVer, "ErrorDescVer");
		if (!TextUtils.isEmpty(errorDescVer)) {
			accountCache.setErrorDescVer(context, errorDescVer);
			return true;
		}
		return false;
	}

	private boolean applyPayConfigVer(AccountCache accountCache,
			Context context, JSONObject resultJob) {
		JSONObject configVer = resultJob.optJSONObject("ConfigureVersion");
		if (configVer == null)
			return false;
		String payConfigVer = JsonUtil.getString(configVer, "PayConfigVer");
		if (!TextUtils.isEmpty(payConfigVer)) {
			accountCache.setPayConfigVer(context, payConfigVer);
			return true;
		}
		return false;
	}
	
	private void flushConfig(AccountCache accountCache,
			Context context) {
		accountCache.saveConfig(context);
	}

	private boolean applyBackCallUrl(AccountCache accountCache,
			Context context, JSONObject resultJob) {
		String backCallUrl = JsonUtil.getString(resultJob, "BackCallUrl");
		if (backCallUrl != null)
			backCallUrl = backCallUrl.trim();
		if (TextUtils.isEmpty(backCallUrl))
			return false;
		try {
			new URL(backCallUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}
		SdkConstants.setUrls(backCallUrl, backCallUrl);
		return true;
	}

	private boolean applyBasicConfigVer(AccountCache accountCache,
			Context context, JSONObject resultJob) {
		JSONObject configVer = resultJob.optJSONObject("ConfigureVersion");
		if (configVer == null)
			return false;
		String basicConfigVer = JsonUtil.getString(configVer, "BasicConfigVer");
		if (!TextUtils.isEmpty(basicConfigVer)) {
			accountCache.setBasicConfigVer(context, basicConfigVer);
			return true;
		}
		return false;
	}

	/**
	 * Needs SdkConfig.sdk_baidu with non-empty appid, appkey and tpl. Any missing level or field,
	 * or any exception, yields null, which parseResponse reports as an invalid SdkConfig.
	 */
	private PassportInfo parseSdkConfig(AccountCache accountCache,
			Context context, JSONObject resultJob) {
		
		try {
			JSONObject sdkConfig = resultJob.optJSONObject("SdkConfig");
			if (sdkConfig == null)
				return null;
			JSONObject baiduBdc = sdkConfig.optJSONObject("sdk_baidu");
			if (baiduBdc == null)
				return null;
			String appId = JsonUtil.getString(baiduBdc, "appid");
			String appKey = JsonUtil.getString(baiduBdc, "appkey");
			String tpl = JsonUtil.getString(baiduBdc, "tpl");
			if (TextUtils.isEmpty(appId))
				return null;
			if (TextUtils.isEmpty(appKey))
				return null;
			if (TextUtils.isEmpty(tpl))
				return null;
			PassportInfo passportInfo = new PassportInfo();
			passportInfo.setAppId(appId);
			passportInfo.setAppKey(appKey);
			passportInfo.setTpl(tpl);
			return passportInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Resets enabled to true on every successful init. Only an Open value of exactly "0" under
	 * SdkConfig.sdk_bridetra turns it off, so "1", "false" or a missing object all leave it true.
	 */
	private boolean parseBridetraConfig(AccountCache accountCache,
			Context context, JSONObject resultJob) {
		SdkConstants.enabled = true;
		
		try {
			JSONObject sdkConfig = resultJob.optJSONObject("SdkConfig");
			if (sdkConfig == null)
				return false;
			JSONObject baiduBdc = sdkConfig.optJSONObject("sdk_bridetra");
			if (baiduBdc == null)
				return false;
			String enabledStr = JsonUtil.getString(baiduBdc, "Open");
			if (TextUtils.isEmpty(enabledStr))
				return false;
			if ("0".equals(enabledStr)){
				SdkConstants.enabled = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}

	/**
	 * Parses in the device's default time zone. DateFormat.parse(String) may ignore trailing text
	 * after a matching prefix, and any text that does not match the pattern returns false without
	 * touching TimeSync.
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean applyServerTime(AccountCache accountCache, JSONObject resultJob){
		String serverTimeStr = JsonUtil.getString(resultJob, "ServerTime");
		if (TextUtils.isEmpty(serverTimeStr)) return false;
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date time = format.parse(serverTimeStr);
			TimeSync.setServerTime(time.getTime());
		} catch (ParseException e) {
			return false;
		}

		return true;
	}
	
	
	/**
	 * These getters return "" instead of null or empty, so putEncrypted always gets a value.
	 */
	private static String getImei(Context context) {
		String imei = DeviceInfo.getDeviceId(context);
		if (!TextUtils.isEmpty(imei))
			return imei;
		return "";
	}

	private static String getAdId(Context context) {
		String value = DeviceInfo.getAndroidId(context);
		if (!TextUtils.isEmpty(value))
			return value;
		return "";
	}

	private static String getImsi(Context context) {
		String imsi = DeviceInfo.getSimSubscriberId(context);
		if (!TextUtils.isEmpty(imsi))
			return imsi;
		return "";
	}

	/**
	 * Uppercases and keeps only letters and digits. For example, "aa:bb:cc:dd:ee:ff" becomes
	 * "AABBCCDDEEFF".
	 */
	private static String getMac(Context context) {
		String mac = DeviceInfo.getWifiMacAddress(context);
		if (!TextUtils.isEmpty(mac)) {
			mac = mac.toUpperCase(Locale.getDefault());
			StringBuilder sb = new StringBuilder();
			for (int i = 0, n = mac.length(); i < n; i++) {
				char c = mac.charAt(i);
				if (Character.isLetterOrDigit(c)) {
					sb.append(c);
				}
			}
			return sb.toString();
		}
		return "";
	}

	/**
	 * Only null is mapped to ""; an empty string passes through unchanged.
	 */
	private static String getIccid(Context context) {
		String ret = DeviceInfo.getSimSerialNumber(context);
		if (ret == null)
			ret = "";
		return ret;
	}

	public boolean isPubKeySet() {
		return pubKeySet;
	}
	
	/**
	 * Reads activeApiUrl when the request is sent, so the URL can differ from the one given in
	 * create. The base URL is used only when activeApiUrl is empty.
	 */
	@Override
	protected String getUrl() {
		if (!TextUtils.isEmpty(SdkConstants.activeApiUrl))
			return SdkConstants.activeApiUrl;
		else 
			return super.getUrl();
	}

}
