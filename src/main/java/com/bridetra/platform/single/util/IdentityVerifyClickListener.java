/*
 * Handles the submit tap on a real-name verification form by trimming the name, ID and phone
 * fields and checking them locally one after another. Only when every check passes does it show a
 * loading dialog and post the three values to an identity upload endpoint. The anonymous
 * HttpCallback then dismisses the dialog, passes a string to the IDKSDKCallBack, and shows a toast
 * or a tip. The views, dialog and callback all come in through the constructor and are kept in
 * final fields, so each listener is bound to one form.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.view.LoadingDialog;

/**
 * Validates the real-name form and uploads it; every outcome ends in a callback.onResponse call
 * except local validation failures, which only show a tip.
 */
class IdentityVerifyClickListener implements View.OnClickListener {
    final EditText nameInput;
    final EditText idInput;
    final EditText phoneInput;
    /**
     * tipView and tipLayout are always passed together to ExitDialogHelper.showText, while the
     * empty-field check makes tipLayout visible on its own.
     */
    final RelativeLayout tipLayout;
    final TextView tipView;
    final Context context;
    final LoadingDialog loadingDialog;
    final IDKSDKCallBack callback;

    IdentityVerifyClickListener(EditText nameInput, EditText idInput,
                                EditText phoneInput, RelativeLayout tipLayout, TextView tipView,
                                Context context, LoadingDialog loadingDialog, IDKSDKCallBack callback) {
        this.nameInput = nameInput;
        this.idInput = idInput;
        this.phoneInput = phoneInput;
        this.tipLayout = tipLayout;
        this.tipView = tipView;
        this.context = context;
        this.loadingDialog = loadingDialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Trimming comes before every check, so a field holding only spaces counts as empty, and
        // lengths are measured without leading or trailing spaces.
        String realNameStr = nameInput.getText().toString().trim();
        String idCardStr = idInput.getText().toString().trim();
        String phoneNumStr = phoneInput.getText().toString().trim();
        // Any empty field only reveals the tip area, with no specific message.
        if (TextUtils.isEmpty(realNameStr) || TextUtils.isEmpty(idCardStr)
                || TextUtils.isEmpty(phoneNumStr)) {
            tipLayout.setVisibility(View.VISIBLE);
            return;
        }

        // 2 to 20 characters, all Chinese
        if (realNameStr.length() > 20 || realNameStr.length() < 2
                || !StringUtils.isAllChineseString(realNameStr)) {
            // The checks run in the order name, ID, phone, and each failing check returns at once,
            // so the tip only ever shows the message for the first bad field.
            ExitDialogHelper.showText(tipView, tipLayout, context
                    .getString(ResourceUtil.getStringId(context,
                            "dk_real_name_error")));
            return;
        }

        // Only the length is checked: 15 or 18 characters, with no digit or checksum test.
        if (idCardStr.length() != 15 && idCardStr.length() != 18) {
            // A 16-character ID is rejected here, while an 18-character ID made of letters passes.
            ExitDialogHelper.showText(tipView, tipLayout, context
                    .getString(ResourceUtil.getStringId(context,
                            "dk_verify_ID_num_error")));
            return;
        }

        // Exactly 11 characters, with no digit check.
        if (phoneNumStr.length() != 11) {
            ExitDialogHelper.showText(tipView, tipLayout, context
                    .getString(ResourceUtil.getStringId(context,
                            "dk_verify_phone_num_error")));
            return;
        }

        // The loading dialog is non-cancelable, so both network paths below must dismiss it.
        ExitDialogHelper.context = context;
        loadingDialog.show();
        String uri = "https://gamesdk.example/standalone/uploadUserIdentityInformation";

        // The validated values are sent under the names realname, idcard and phone, and the same
        // request type 161 is given both to the builder and to sendRequest.
        String params = RequestBuilder.getInstance().build(161, "realname", realNameStr, "idcard", idCardStr, "phone", phoneNumStr);

        HttpClient.getInstance().sendRequest(uri,
                161, params,
                new HttpCallback() {

                    @Override
                    public void onProgress(long currentLen, long totalLen, int requestId) {

                    }

                    @Override
                    public void onSuccess(int requestType, BaseResponse response,
                                          int requestId) {

                        // The dialog is dismissed before the result code is inspected, so it
                        // closes whichever branch follows.
                        loadingDialog.dismiss();

                        // Only a result code of 0 counts as success; any other code goes to the
                        // else branch, even though the HTTP request itself succeeded.
                        if (response.getResultCode() == 0) {
                            ToastUtil
                                    .showToast(context, context.getString(ResourceUtil
                                            .getStringId(context,
                                                    "dk_verify_success")));

                            // On success the callback receives the string "0".
                            callback.onResponse(response.getResultCode() + "");
                        } else {
                            // On a server-side error the callback receives the error message text,
                            // not a code, so callers must handle both forms.
                            callback.onResponse(response.getErrorMessage());

                            // The same error message that was passed to the callback is also shown
                            // in the tip area, so the user sees the server's own text.
                            String error = response.getErrorMessage();
                            ExitDialogHelper.showText(tipView, tipLayout,
                                    error);
                        }

                    }

                    @Override
                    public void onFailure(int requestType, int requestId,
                                          int code, String message) {


                        // The dismissal comes first here too, because the switch below and the
                        // callback call do not depend on the dialog.
                        loadingDialog.dismiss();

                        // The network-error text is the default for any code not listed below.
                        String tipString = context.getString(ResourceUtil
                                .getStringId(context, "dk_payment_yeepay_net_error"));// 网络失败

                        // For example, code 42003 replaces the default with the
                        // dk_payment_error_2003 text, code 4504 selects the timeout text, and an
                        // unlisted code such as 500 keeps the network-error default. The break
                        // after each case keeps one case's text from being overwritten by the
                        // next.
                        switch (code) {

                            case 1001:
                                tipString = context
                                        .getString(ResourceUtil
                                                .getStringId(context,
                                                        "dk_payment_yeepay_net_error"));
                                break;
                            case 42003: {
                                tipString = context.getString(ResourceUtil
                                        .getStringId(context,
                                                "dk_payment_error_2003"));
                            }
                            break;
                            case 4504: {
                                tipString = context
                                        .getString(ResourceUtil
                                                .getStringId(context,
                                                        "dk_payment_yeepay_timeout"));
                            }
                            break;
                            default:
                                break;
                        }
                        // Network failures report the numeric code as a string, which callers
                        // must tell apart from the "0" of success.
                        callback.onResponse(code + "");

                        // 显示信息
                        ExitDialogHelper.showText(tipView, tipLayout,
                                tipString);

                    }

                    @Override
                    public void onError(HttpCallback.HttpError error, int requestId) {


                    }

                });
    }
}
