package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A call to the platform server. The body is JSON: the app id, the call's code ("Act"), and its
 * parameters under "Content". Calls of request type 2 go inside the session that init opened:
 * they carry its id, and their content travels AES-encrypted with its key, as the answer's does.
 * The answer holds "ResultCode", "ResultMsg" and "Content"; subclasses read the content in
 * parseResponse, and the outcome goes to the callback as (code, message, result).
 */
public abstract class BaseRequest<T> {

    /** The answer did not hold what the call needs. */
    public static final int CODE_FORMAT_ERROR = -2;

    private final Context context;
    private final String url;
    private final AccountCache accountCache;
    private int requestType;
    private short requestCode;

    private int errorCode = Integer.MIN_VALUE;
    private String errorMessage;
    private T result;

    protected BaseRequest(Context context, String url, AccountCache accountCache) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.accountCache = accountCache;
    }

    public Context getContext() {
        return context;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setRequestCode(short requestCode) {
        this.requestCode = requestCode;
    }

    public short getAct() {
        return requestCode;
    }

    protected String getUrl() {
        return url;
    }

    public String getRequestUrl() {
        return getUrl();
    }

    /** The key that encrypts this call's content and its answer; null sends them plain. */
    protected byte[] getSessionKey() {
        SessionSecret secret = accountCache.getSessionSecret();
        return secret == null ? null : secret.getSessionKey();
    }

    protected JSONObject buildParams(AccountCache accountCache) throws JSONException {
        return new JSONObject();
    }

    /**
     * Reads the answer's content; result.first holds the server's message and becomes the message
     * given to the caller, result.second the result. False rejects a malformed answer.
     */
    protected boolean parseResponse(AccountCache accountCache, int resultCode, Pair<String, T> result,
                                    JSONObject content) {
        if (ErrorCodeChecker.isTokenInvalid(resultCode)) {
            SessionManager.getInstance().notifyCallback(context, result.first);
        }
        return true;
    }

    /** Called with the outcome just before the callback gets it. */
    protected void onResult(int resultCode, String desc, T obj) {
    }

    protected String missingFieldError(String field) {
        return formatErrorText("%s missing", field);
    }

    protected String invalidFieldError(String field) {
        return formatErrorText("%s invalid", field);
    }

    public String errorText(String text) {
        return "[" + requestCode + "] " + text;
    }

    public String formatErrorText(String format, Object... args) {
        return errorText(String.format(SdkConstants.defaultLocale, format, args));
    }

    public void setResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getResult() {
        return result;
    }

    public byte[] encodeBody() {
        try {
            JSONObject params = buildParams(accountCache);
            JSONObject body = new JSONObject();
            body.put("AppID", accountCache.getAppId() == null ? "" : accountCache.getAppId());
            body.put("Act", requestCode);
            SessionSecret secret = accountCache.getSessionSecret();
            byte[] key = getSessionKey();
            String text = params == null ? "{}" : params.toString();
            if (requestType == 2 && secret != null && key != null) {
                body.put("SessionId", new String(secret.getSessionId(), StandardCharsets.UTF_8));
                body.put("Content", CodeUtil.toBase64(new AesCipher(key).encrypt(text)));
            } else {
                body.put("Content", new JSONObject(text));
            }
            return body.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void prepareHeaders(HttpPost post) {
        post.setHeader("Content-Type", "application/json; charset=utf-8");
    }

    public void handleResponse(byte[] data) {
        JSONObject content;
        int code;
        Pair<String, T> pair;
        try {
            JSONObject answer = new JSONObject(new String(data, StandardCharsets.UTF_8));
            code = answer.getInt("ResultCode");
            pair = new Pair<String, T>(JsonUtil.getString(answer, "ResultMsg"), null);
            Object raw = answer.opt("Content");
            byte[] key = getSessionKey();
            if (raw instanceof String && !TextUtils.isEmpty((String) raw) && key != null) {
                content = new JSONObject(new AesCipher(key).decrypt(CodeUtil.fromBase64((String) raw)));
            } else {
                content = raw instanceof JSONObject ? (JSONObject) raw : new JSONObject();
            }
        } catch (Exception e) {
            setResult(CODE_FORMAT_ERROR, errorText("answer format error"));
            return;
        }
        if (!parseResponse(accountCache, code, pair, content)) {
            setResult(code == 0 ? CODE_FORMAT_ERROR : code, pair.first);
            return;
        }
        result = pair.second;
        setResult(code, pair.first);
    }

    public void deliverResult(Callback2<T> callback) {
        onResult(errorCode, errorMessage, result);
        if (callback != null) {
            callback.onResult(errorCode, errorMessage, result);
        }
    }

    public void deliverCancel(Callback2<T> callback) {
        setResult(-3, errorText("cancelled"));
        result = null;
    }
}
