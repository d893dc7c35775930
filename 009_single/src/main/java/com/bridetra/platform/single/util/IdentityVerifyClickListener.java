/*
 * Checks the three trimmed inputs (name, ID number, phone) in that order when the view is clicked,
 * and shows the message for the first one that fails. If all pass, it shows the loading dialog and
 * posts the request that UserSession builds from the three values. The response callbacks dismiss
 * the dialog, pass a result string to the IDKSDKCallBack, and show a toast on success or write an
 * error into the shared error views otherwise.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.network.HttpCallback;
import com.bridetra.platform.single.network.HttpClient2;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.protocol.UserSession;
import com.bridetra.platform.single.view.LoadingDialog;

class IdentityVerifyClickListener implements View.OnClickListener {
	

		private final EditText nameInput;
		private final EditText idInput;
		private final EditText phoneInput;
		private final RelativeLayout errorLayout;
		private final TextView errorText;
		private final Context context;
		private final LoadingDialog loadingDialog;
		private final IDKSDKCallBack callback;
		IdentityVerifyClickListener(EditText nameInput,
				EditText idInput, EditText phoneInput, RelativeLayout errorLayout, TextView errorText,
				Context context, LoadingDialog loadingDialog, IDKSDKCallBack callback) {
			this.nameInput=nameInput;
			this.idInput=idInput;
			this.phoneInput=phoneInput;
			this.errorLayout=errorLayout;
			this.errorText=errorText;
			this.context=context;
			this.loadingDialog=loadingDialog;
			this.callback=callback;
		}
		@Override
		public void onClick(View s) {
			String name = nameInput.getText().toString().trim();
			String id = idInput.getText().toString().trim();
			String phone = phoneInput.getText().toString().trim();
			// If any field is empty, the error layout is only made visible, so it shows whatever
			// text errorText already holds.
			if(TextUtils.isEmpty(name) || TextUtils.isEmpty(id) || TextUtils.isEmpty(phone)){
				errorLayout.setVisibility(View.VISIBLE);
			}else{
				// A name must be 2 to 20 characters long and pass StringUtils.isAllChineseString,
				// so a one-character name fails here.
				if(name.length()> 20 || name.length() < 2 || !StringUtils.isAllChineseString(name)){
					ExitDialogHelper.showText(errorText, errorLayout, context.getString(R.getStringId(context, "dk_real_name_error")));
				}else{
					// Only the ID's length is checked: 15 or 18 passes, while 17 shows the ID
					// error.
					if(id.length() != 15 && id.length() != 18){
						ExitDialogHelper.showText(errorText, errorLayout, context.getString(R.getStringId(context, "dk_verify_ID_num_error")));
					} else{
						// Only the phone's length is checked, so any 11 characters pass.
						if(phone.length() != 11){
							ExitDialogHelper.showText(errorText, errorLayout, context.getString(R.getStringId(context, "dk_verify_phone_num_error")));
						}else{
							// Sets the static context on ExitDialogHelper before the request is
							// sent.
							ExitDialogHelper.context = context;
							loadingDialog.show();
							String ss = UserSession.getInstance().buildIdentityRequest(name, id, phone);
							HttpClient2.getInstance().sendRequest("https://gamesdk.platform.example/standalone/uploadUserIdentityInformation",161,ss,new HttpCallback(){

								@Override
								public void onFailure(int statusCode, int id,
										int result, String response) {
									loadingDialog.dismiss();
									// The network-error text is the default: result 42003 and 4504
									// replace it, while 1001 and any other code keep it.
									String showStr = context.getString(R.getStringId(context, "dk_payment_yeepay_net_error"));;
									switch (result) {
									case 1001:
										break;
									case 42003:
										showStr =context.getString(R.getStringId(context, "dk_payment_error_2003"));
										break;
									case 4504:
										showStr = context.getString(R.getStringId(context, "dk_payment_yeepay_timeout"));
										break;
									default:
										break;
									}

									// The callback gets the numeric result as a string, for
									// example "4504".
									callback.onResponse(""+result);
									ExitDialogHelper.showText(errorText, errorLayout, showStr);
								}

								@Override
								public void onSuccess(
										int statusCode,
										BaseResponse response, int id) {
									loadingDialog.dismiss();
									// A result code of 0 reports "0" to the callback. Any other
									// code reports the server's message text, so callers must tell
									// "0" apart from a message.
									if(response.getResultCode() ==0){
										ToastUtil.showToast(context, context.getString(R.getStringId(context, "dk_verify_success")));
										callback.onResponse(""+response.getResultCode());
									}else{
										callback.onResponse(response.getResultMessage());
										ExitDialogHelper.showText(errorText, errorLayout, response.getResultMessage());
									}
								}

								// Progress and error events do nothing here, so only onFailure and
								// onSuccess dismiss the loading dialog.
								@Override
								public void onProgress(long bytesWritten,
										long totalSize, int id) {		
								}

								@Override
								public void onError(
										HttpError error, int id) {	
								}
								
							});
						}
					}
				}
			}
		}
	}
