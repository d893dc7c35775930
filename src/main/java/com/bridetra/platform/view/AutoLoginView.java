/*
 * Shows the auto-login progress dialog. setData inflates the layout from the AutoLoginInfo it is
 * given, and initViews fills in a login-type message and the user name. Its button stops auto
 * login and switches to the user login view. Events sent to this view are ignored.
 */
package com.bridetra.platform.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.f.EventType;
import com.bridetra.platform.f.ViewType;
import com.bridetra.platform.statistics.Statistics;
import com.bridetra.platform.model.AutoLoginInfo;
import com.bridetra.platform.controller.LoginController;
import com.bridetra.platform.util.DkResources;
import com.bridetra.platform.util.TextEllipsizer;

public class AutoLoginView extends BaseView {
	private TextView idTypeText;
	private TextView nameText;
    /**
     * Static, so it holds the button of whichever instance last ran initViews, and it can be
     * reached without an instance.
     */
    public static  View loginButton;
	
	private String userName;
	private int loginType;
    private AutoLoginInfo loginInfo;

	public AutoLoginView(Context context) {
		super(context);
	}

	/**
	 * Casts data to AutoLoginInfo, so any other type throws ClassCastException. Both loginInfo and
	 * contentView must be set before initViews reads them.
	 */
	public void setData(Object data) {
		loginInfo = (AutoLoginInfo) data;
		contentView = (ViewGroup) View.inflate(context, DkResources.getLayoutId(context, "dk_user_auto_login_dialog_progress"), null);
        initViews();
	}

	public void initViews() {
		idTypeText = (TextView) findChild(DkResources.getViewId(context, "dk_user_auto_login_id_type"));
		nameText = (TextView) findChild(DkResources.getViewId(context, "dk_user_auto_login_name"));
		 loginButton = findChild(DkResources.getViewId(context, "dk_user_auto_login_btn"));
		loginType = loginInfo.getLoginType();
		userName = loginInfo.getUserName();
		// Types 1 and any unlisted value use the bridetra message; 0 and 3 use the baidu one; 2 uses
		// sina. Only 0, 2 and 3 shorten the name.
		if (loginType == 1) {
			// setText is called with a resource id, and that id is looked up against the platform
			// manager's activity rather than this view's context.
			idTypeText.setText(DkResources.getStringId(DkPlatformManager.getInstance().getActivity(), "dk_user_auto_login_dialog_msg_bridetra"));
		} else if (loginType == 3) {
			idTypeText.setText(DkResources.getStringId(DkPlatformManager.getInstance().getActivity(), "dk_user_auto_login_dialog_msg_baidu"));
			userName = TextEllipsizer.ellipsize(userName);
		} else if (loginType==0) {
            idTypeText.setText(DkResources.getStringId(DkPlatformManager.getInstance().getActivity(), "dk_user_auto_login_dialog_msg_baidu"));
            userName = TextEllipsizer.ellipsize(userName);
        } else if (loginType == 2) {
			idTypeText.setText(DkResources.getStringId(DkPlatformManager.getInstance().getActivity(), "dk_user_auto_login_dialog_msg_sina"));
			userName = TextEllipsizer.ellipsize(userName);
		}else{
			idTypeText.setText(DkResources.getStringId(DkPlatformManager.getInstance().getActivity(), "dk_user_auto_login_dialog_msg_bridetra"));
		}
		nameText.setText(userName);
        loginButton.setEnabled(true);
        // On click, the auto-login flag is cleared, two statistics events are recorded and the
        // account handler cancels auto login. Only after that is the user login view shown, with
        // no data.
        loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                LoginController.autoLoginEnabled = false;
				Statistics.getInstance().onEventId("23");
				Statistics.getInstance().onEvent(DkPlatformManager.getInstance().getActivity(), "cp_auto_login_logout");
				DkPlatformManager.getInstance().getFunctionHandler().getAccountHandler().cancelAutoLogin();
				DkPlatformManager.getInstance().getFunctionHandler().showView(ViewType.VT_BDUserLoginView, null);
			}
		});
	}

	@Override
	public void onEvent(EventType type, Object data) {

	}


	@Override
	protected void initViewType() {
		viewType = ViewType.VT_AuToLoginView;
	}

}
