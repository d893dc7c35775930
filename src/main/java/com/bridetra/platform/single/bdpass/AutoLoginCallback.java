/*
 * Finishes the register-then-login flow: RegisterCallback hands it a login request, and on a
 * successful result it records the username in a short comma-separated history in PrefsStore,
 * closes the account page and shows the welcome notice. It reaches every widget and the context
 * through the RegisterCallback it was built with, so it depends on that RegView still holding its
 * fields. Failures only show the result message in a toast; captcha, login-type-conflict and proxy
 * events are received but do nothing.
 */
package com.bridetra.platform.single.bdpass;

import android.widget.Toast;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.LoginCallback;
import com.baidu.sapi2.result.LoginResult;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.util.PrefsStore;
import com.bridetra.platform.single.util.ToastUtil;

import java.util.ArrayList;

class AutoLoginCallback extends LoginCallback {
	/**
	 * Path to the RegView (its context and username field) used by every handler below.
	 */
	final RegisterCallback registerCallback;
	AutoLoginCallback(RegisterCallback registerCallback) {
		this.registerCallback = registerCallback;
	}
	@Override
	public void onStart() {

	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onFailure(LoginResult response) {
		onLoginFailure(response);

	}

	@Override
	public void onSuccess(LoginResult response) {
		
		onLoginSuccess(response);

	}

	@Override
	public void onCaptchaRequired(LoginResult response) {
		onLoginCaptchaRequired(response);
	}

	public void onLoginSuccess(LoginResult response) {
		// Only a result code of 0 goes on; any other code passed to onSuccess leaves the page and
		// the loading dialog as they are.
		if (response.getResultCode() == 0) {
			// A success with no session is handled as a failed registration: go back one page and
			// ask the user to retry, before anything is saved.
			if (SapiAccountManager.getInstance().getSession() == null) {
				//toast 异常处理
				((DKAccountContainerActivity) registerCallback.regView.mContext).getPageManager().handleEvent(EventType.ET_BackToLastView, null);
				
				ToastUtil.showToast(registerCallback.regView.mContext, "注册异常，请重试", Toast.LENGTH_LONG);
				
				return ;
			}
			

			StatisticsManager.getInstance().onEvent("statistics_login_successed", "", "", 1);

			// The username comes from the registration form, not from the login result.
			String userName = registerCallback.regView.usernameEdit.getText().toString();
			PrefsStore mSpm = PrefsStore.getInstance(registerCallback.regView.mContext);
			// Stored history rules: empty means store the bare name; 1–2 entries are rebuilt with
			// the current name moved to the end; 3 or more keep the others and drop the oldest.
			String tempUserNameString = mSpm.getString("dk_save_login_username").trim();
			if(tempUserNameString.equals("") || tempUserNameString == null)
			{
				mSpm.putString("dk_save_login_username", userName);
			}
			else if(tempUserNameString != null)
			{
				String[] savedNameArray  = tempUserNameString.split(",");
				String newNames = "";
				// Example: stored "a,b," splits to [a,b] because split drops the trailing empty
				// piece; logging in as a writes "b,a,", and as c writes "a,b,c,".
				if(savedNameArray!= null && savedNameArray.length > 0 && savedNameArray.length < 3)
				{
				 
				 for(String name : savedNameArray)
				 {
					 if(name.equals(userName))
					 {
						 newNames +="";
					 }
					 else
					 {
						 newNames +=name;
						 newNames +=",";
					 }
				 }
				 newNames +=userName;
				 newNames +=",";
				 mSpm.putString("dk_save_login_username",newNames);
				}
				else if(savedNameArray != null && savedNameArray.length >= 3)
				{
					// Example: stored "a,b,c," splits to three names; logging in as d removes
					// nothing, drops a as the oldest, and writes "b,c,d" with no trailing comma.
					ArrayList<String> dataList = new ArrayList<String>();
					for(String name : savedNameArray)
					{
						dataList.add(name);
					}
					
					for(int i = 0;i < dataList.size();i ++)
					{
						if(dataList.get(i).equals(userName))
						{
							dataList.remove(i);
						}
					}
					
					// A list that still has three names after the current one is removed loses its
					// first, oldest entry, making room for the current name at the end.
					if(dataList.size() == 3)
						dataList.remove(0);
					 newNames = "";
					 for(String name : dataList)
					 {
						 newNames +=name;
						 newNames +=",";
					 }
					 newNames +=userName;
					 mSpm.putString("dk_save_login_username",newNames);

				}
			}
			
			// Resets the share_quick_playing preference to an empty string on each successful
			// login.
			PrefsStore.getInstance(registerCallback.regView.mContext).putString("share_quick_playing", "");

            ((DKAccountContainerActivity) registerCallback.regView.mContext).dismissLoading();
			((DKAccountContainerActivity) registerCallback.regView.mContext).getPageManager().removeTopView();
			((DKAccountContainerActivity) registerCallback.regView.mContext).getPageManager().onBack();
			// The uid comes from the session checked non-null at the top of this method; 7006 is
			// passed to notifyWelcome as given.
			BaiduPassManager.getInstance().notifyWelcome(
					registerCallback.regView.mContext,
					SapiAccountManager.getInstance().getSession().uid,
					7006
					);
			
		}
	}

	public void onLoginFailure(LoginResult response) {
		// Shows the SDK's result message as a short toast.
		ToastUtil.showToast(registerCallback.regView.mContext, response.getResultMsg(), Toast.LENGTH_SHORT);
	}

	public void onLoginCaptchaRequired(LoginResult response) {

	}
	@Override
	public void onLoginTypeConflict(LoginResult response) {

	}
	@Override
	public void onProxyActionRequired(LoginResult response) {

	}

}
