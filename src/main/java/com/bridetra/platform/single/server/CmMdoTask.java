/*
 * Asks the server whether mobile-billing (MDO) is supported and records the outcome in
 * PreferenceStore. setOperatorInfo should be called before init, because init builds the request
 * from userCode and both reply handlers key the stored value on operator. On success the task
 * stores the carrier's mdo_cp value, a support flag and, when supported, the props list. On
 * failure it still marks the product as supported.
 */
package com.bridetra.platform.single.server;

import android.content.Context;

import com.bridetra.platform.single.callback.CmMdoCallback;
import com.bridetra.platform.single.db.PropsStore;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.CmMdoResponse;
import com.bridetra.platform.single.util.AppIdentity;
import com.bridetra.platform.single.util.PreferenceStore;

import java.util.List;

/**
 * 移动基地请求任务
 * 
 */
public class CmMdoTask implements HttpCallback, Initializable {

	private static CmMdoTask instance = null;
	private Context context = null;
	private String operator = null;
	private String userCode = null;
	private PreferenceStore prefs = null;
	private CmMdoCallback callback = null;

	private CmMdoTask() {

	}

	public synchronized static CmMdoTask getInstance() {
		if (instance == null) {
			instance = new CmMdoTask();
		}

		return instance;
	}

	/**
	 * Only the operator "cm" gets an mdo_cp preference written; any other value, including null,
	 * skips that key in both reply handlers.
	 */
	public void setOperatorInfo(String operator, String userCode) {
		this.operator = operator;
		this.userCode = userCode;
	}

	public void setCallback(CmMdoCallback mdoCallback) {
		this.callback = mdoCallback;
	}

	@Override
	public void init(Context context) {
		this.context = context;
		prefs = PreferenceStore.getInstance(context);
		String params = RequestBuilder.getInstance().buildCmMdoParams(userCode);
		HttpClient.getInstance().post("http://gamesdk.example/standalone/queryCmMdoInfo",
				142, params, this);
	}

	@Override
	public void onSuccess(int type, BaseResponse response, int requestId) {
		if (type == 142) {
			CmMdoResponse mtResponse = (CmMdoResponse) response;
			if (response.getResultCode() == 0) {

                // The key is the app key followed by ".cm.mdo_cp".
                StringBuffer paykey = new StringBuffer();
                if (!"".equals(operator) && "cm".equals(operator)) {
                    paykey.append(AppIdentity.getAppKey(context)).append(".")
                            .append(operator)
                            .append(".").append("mdo_cp");
                    prefs.putInt(paykey.toString(),
                            mtResponse.getMdoCp());
                }
                
                // Maps the server value to the stored flag: 0 becomes 2, 1 becomes 1, and any
                // other value leaves the flag unchanged.
                int mdoSupport = mtResponse.getMdoSupport();
                if (0 == mdoSupport) {
					prefs.putInt("dk_flag_support_mdo", 2);
				} else if (1 == mdoSupport) {
					prefs.putInt("dk_flag_support_mdo", 1);

				}
                
                // only store the props under state of 1
				if (1 == mdoSupport) {
					List propsList = mtResponse.getPropsList();
					// A null or empty list leaves the stored props untouched, because replaceAll
					// is then not called.
					if (null != propsList && propsList.size() != 0) {
						PropsStore.getInstance(context).replaceAll(propsList);
					}
				}

			}
		}
	}

	@Override
	public void onError(HttpError error, int requestId) {

	}

	@Override
	public void onProgress(long progress, long endProgress, int requestId) {

	}

	@Override
	public void onFailure(int type, int requestId, int code, String msg) {
		// 开通计费点失败，也会当做支持产品
		if (type == 142) {
			StringBuffer sb = new StringBuffer();
			if (!"".equals(operator) && "cm".equals(operator)) {
				sb.append(AppIdentity.getAppKey(context)).append(".")
						.append(operator)
						.append(".").append("mdo_cp");
				// An mdo_cp value stored by an earlier success is kept; only a zero value falls
				// back to 0x32. For example, a stored 5 stays 5 and a stored 0 becomes 0x32.
				int res = prefs.getInteger(sb.toString());
				if (res == 0) {
					res = 0x32;
				}
				prefs.putInt(sb.toString(), res);
				// The flag is set to 1 only when nothing has set it yet, so a 2 stored by an
				// earlier success is not overwritten.
				if (prefs.getInt("dk_flag_support_mdo", 0) == 0) {
					prefs.putInt("dk_flag_support_mdo", 1);
				}
			}
		}
	}

}
