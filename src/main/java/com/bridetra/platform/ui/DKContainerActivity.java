package com.bridetra.platform.ui;

import com.bridetra.platform.DkErrorCode;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.baidu.bdgame.sdk.core.Callback2;
import com.baidu.bdgame.sdk.core.UserManager;
import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.DkProtocolConfig;
import com.bridetra.platform.IDKSDKCallBack;
import com.bridetra.platform.controller.LoginCallback;
import com.bridetra.platform.f.EventType;
import com.bridetra.platform.f.ViewType;
import com.bridetra.platform.function.DkFunctionHandler;
import com.bridetra.platform.model.ResponseData;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.net.HttpManager;
import com.bridetra.platform.request.RequestFactory;
import com.bridetra.platform.response.ErrorResult;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.view.AutoLoginView;
import com.bridetra.platform.view.BaseView;
import com.bridetra.platform.view.FindPsdHintView;
import com.bridetra.platform.view.FindPwdView;
import com.bridetra.platform.view.RegisterAgreementView;
import com.bridetra.platform.view.menu.ActivityMenuFragment;
import com.bridetra.platform.view.menu.MessageView;
import com.bridetra.platform.view.user.AccountManagerView;

import java.util.Stack;

/**
 * The page of the online platform's functions (extra function_code, see DkProtocolConfig) and
 * of the views that the function handler shows (extra view_type). Views stack up; back or
 * dismiss() returns to the one before.
 */
public class DKContainerActivity extends Activity {
	private final Stack<BaseView> views = new Stack<BaseView>();
	private FrameLayout container;
	private DkFunctionHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		container = new FrameLayout(this);
		setContentView(container);
		handler = DkPlatformManager.getInstance().getFunctionHandler();
		handler.attach(this);
		String type = getIntent().getStringExtra("view_type");
		if (type != null) {
			showView(ViewType.valueOf(type), handler.takePendingData());
		} else {
			openFunction(getIntent().getIntExtra("function_code", 0));
		}
	}

	private void openFunction(int functionCode) {
		switch (functionCode) {
		case DkProtocolConfig.FUNCTION_LOGIN:
			handler.getLoginController().startLogin(new LoginCallback() {
				@Override
				public void onResult(int code, String loginName, String loginUin, String bduss, int requestCode,
						String extra) {
					answer(RequestFactory.getInstance().buildCallbackResult(code, loginName, loginUin, bduss));
					if (code == DkErrorCode.DK_LOGIN_SUCCESS) {
						finish();
					}
				}
			});
			break;
		case DkProtocolConfig.FUNCTION_ACCOUNT:
			showView(ViewType.VT_DeskToolsAccountView, null);
			break;
		case DkProtocolConfig.FUNCTION_MESSAGES:
			showView(ViewType.VT_DeskToolsMessageView, getIntent().getSerializableExtra("dkImportantInfo"));
			break;
		case 9001:
			showView(ViewType.VT_DeskToolsActView, null);
			break;
		default:
			// 3001 web page, 4001 customer service, 6001 gifts, 8001 safety upgrade: the page's URL
			WebView page = new WebView(this);
			page.getSettings().setJavaScriptEnabled(true);
			String url = getIntent().getStringExtra("url");
			if (url != null) {
				page.loadUrl(url);
			}
			container.addView(page);
			break;
		}
	}

	private void answer(String json) {
		IDKSDKCallBack callback = handler.getCallback();
		if (callback != null) {
			callback.onResponse(json);
		}
	}

	/** Shows the view on top of the page's views. */
	public void showView(ViewType type, Object data) {
		BaseView view = createView(type);
		if (view == null) {
			return;
		}
		view.create(data);
		if (!views.isEmpty()) {
			views.peek().onHide();
		}
		views.push(view);
		container.removeAllViews();
		container.addView(view.getContentView());
		view.onStart();
		view.onShow();
		view.onResume();
	}

	private BaseView createView(ViewType type) {
		switch (type) {
		case VT_AuToLoginView:
			return new AutoLoginView(this);
		case VT_UserFindPwdView:
			return new FindPwdView(this);
		case VT_UserFindPsdHintView:
			return new FindPsdHintView(this);
		case VT_RegLicence:
			return new RegisterAgreementView(this);
		case VT_DeskToolsAccountView:
			return new AccountManagerView(this);
		case VT_DeskToolsMessageView:
			return new MessageView(this);
		case VT_DeskToolsActView:
			return new ActivityMenuFragment(this);
		default:
			// VT_BDUserLoginView: the account login of BDGameSDK; its result is the function's answer
			finish();
			UserManager.getInstance().login(DkPlatformManager.getInstance().getContext(), new Callback2<Void>() {
				@Override
				public void onResult(int resultCode, String resultMsg, Void result) {
					answer(RequestFactory.getInstance().buildMessageJson(resultCode == 0 ? DkErrorCode.DK_LOGIN_SUCCESS : DkErrorCode.DK_LOGIN_FAILED));
				}
			});
			return null;
		}
	}

	/** Closes the view on top; the page closes with its last view. */
	public void dismiss() {
		if (!views.isEmpty()) {
			BaseView top = views.pop();
			top.onHide();
			top.onDestroy();
		}
		if (views.isEmpty()) {
			finish();
			return;
		}
		container.removeAllViews();
		container.addView(views.peek().getContentView());
		views.peek().onShow();
	}

	/** Takes the views of that type off the page. */
	public void removeView(ViewType type, Object data) {
		while (!views.isEmpty() && views.peek().getViewType() == type) {
			views.pop().onDestroy();
		}
	}

	/** Shows the view on top again; the page closes when there is none. */
	public void showPrevious() {
		if (views.isEmpty()) {
			finish();
			return;
		}
		container.removeAllViews();
		container.addView(views.peek().getContentView());
		views.peek().onShow();
	}

	/** An event of a view, for the function handler. */
	public void sendEvent(ViewType from, EventType type, Object arg, Object data) {
		handler.getViewHandler().dispatchEvent(from, type, data, 0);
	}

	/** An event for the view on top. */
	public void sendToView(EventType type, Object data) {
		if (!views.isEmpty()) {
			views.peek().onEvent(type, data);
		}
	}

	/**
	 * Loads data for a view (ET_LoadActivityData: a page of activities, arg its number); the
	 * listener gets ET_LoginSucess with it, or ET_LoadFailedBy... .
	 */
	public void requestData(ViewType from, EventType type, Object arg, final BaseView.EventListener listener) {
		String body = RequestFactory.getInstance().buildActivityListRequest(String.valueOf(arg));
		HttpManager.getInstance().sendRequest(Constants.DK_ACTIVITY_LIST_URL, 60, body, new HttpCallback() {
			@Override
			public void onStatus(CallbackStatus status, int requestType) {
			}

			@Override
			public void onProgress(long current, long total, int requestType) {
			}

			@Override
			public void onSuccess(int requestType, ResponseData data, int taskId) {
				listener.onEvent(EventType.ET_LoginSucess, data);
			}

			@Override
			public void onFailure(int requestType, int httpStatus, int errorCode, String message) {
				if (errorCode == DkErrorCode.DK_NET_TIME_OUT) {
					listener.onEvent(EventType.ET_LoadFailedByTimeOut, null);
				} else if (errorCode == DkErrorCode.DK_NET_GENER_ERROR) {
					listener.onEvent(EventType.ET_LoadFailedByNetwork, null);
				} else if (errorCode == DkErrorCode.DK_NEEDLOGIN) {
					listener.onEvent(EventType.ET_LoadFailedByNeedLogin, null);
				} else {
					listener.onEvent(EventType.ET_LoadFailedByOther, ErrorResult.of(message));
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (views.size() > 1) {
			dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.attach(this);
		if (!views.isEmpty()) {
			views.peek().onResume();
		}
	}

	@Override
	protected void onPause() {
		if (!views.isEmpty()) {
			views.peek().onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		while (!views.isEmpty()) {
			views.pop().onDestroy();
		}
		handler.detach(this);
		super.onDestroy();
	}
}
