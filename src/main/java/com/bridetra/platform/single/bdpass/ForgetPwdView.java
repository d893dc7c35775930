package com.bridetra.platform.single.bdpass;

import android.content.Context;
import android.widget.LinearLayout;

import com.baidu.sapi2.SapiWebView;
import com.bridetra.platform.single.callback.ContainerUiCallback;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.view.BaseView;

/**
 * The sign-in library's forgotten-password page, shown in the container. Its back key returns to
 * the view before.
 */
public class ForgetPwdView extends BaseView {
	private SapiWebView webView;

	public ForgetPwdView(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		webView = new SapiWebView(context);
		layout.addView(webView, new LinearLayout.LayoutParams(-1, -1));
		mShowView = layout;
		setListener();
	}

	@Override
	public void initWithData(Object in) {
	}

	@Override
	public void updateWithData(EventType type, Object in) {
	}

	@Override
	public void onError(EventType type, int errorCode) {
	}

	@Override
	protected void setViewType() {
		mViewType = ViewType.VT_AccountForgetPwd;
	}

	@Override
	protected void setListener() {
		webView.setOnBackCallback(new SapiWebView.OnBackCallback() {
			@Override
			public void onBack() {
				if (mContext instanceof ContainerUiCallback) {
					((ContainerUiCallback) mContext).onUICommand(mViewType,
							EventType.ET_BackToLastView, null, getViewId());
				}
			}
		});
	}
}
