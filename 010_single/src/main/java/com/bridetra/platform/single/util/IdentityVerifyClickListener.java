/*
 * Validates the name, ID number and phone typed into an identity form and, when all three pass,
 * posts them to an identity-upload endpoint. Each check either shows the hint row and stops, so at
 * most one problem is reported per click. Only a fully valid form shows the loading dialog and
 * starts the request. The HTTP callback closes that dialog and reports the outcome both to the
 * caller's IDKSDKCallBack and to the same hint row.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.config.ConfigManager;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.HttpResponse;
import com.bridetra.platform.single.view.LoadingDialog;

/**
 * Holds the form's views and collaborators, all set once by the constructor and only read by
 * onClick and its HTTP callback.
 */
final class IdentityVerifyClickListener implements View.OnClickListener {
    final EditText nameInput;
    final EditText idInput;
    final EditText phoneInput;
    final RelativeLayout hintLayout;
    final TextView hintView;
    final Context context;
    final LoadingDialog loadingDialog;
    final IDKSDKCallBack callback;

    IdentityVerifyClickListener(EditText name, EditText id, EditText phone,
            RelativeLayout hintLayout, TextView hintView,
            Context c, LoadingDialog loadingDialog, IDKSDKCallBack callback) {
        this.nameInput = name;
        this.idInput = id;
        this.phoneInput = phone;
        this.hintLayout = hintLayout;
        this.hintView = hintView;
        this.context = c;
        this.loadingDialog = loadingDialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View arg0) {
        // Values are trimmed, so input made only of spaces counts as empty below.
        final String name = nameInput.getText().toString().trim();
        final String id = idInput.getText().toString().trim();
        final String phone = phoneInput.getText().toString()
                .trim();

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)
                || TextUtils.isEmpty(phone)) {
            // An empty field only reveals the hint row and leaves its text as it already is,
            // unlike the later checks, which each set a specific message.
            hintLayout.setVisibility(View.VISIBLE);
            return;
        }

        // 校验姓名
        if (name.length() > 20 || name.length() < 2
                || !StringUtils.isAllChineseString(name)) {
            // Names must be 2 to 20 characters and pass StringUtils.isAllChineseString, so a
            // 1-character or a 21-character name is rejected here.
            ExitDialogHelper
                    .showHint(
                            hintView,
                            hintLayout,
                            context.getString(ResourceUtil.getStringId(
                                    context, "dk_real_name_error")));
            return;
        }

        // 校验身份证
        if (id.length() != 15 && id.length() != 18) {
            // Only the length is checked: any 15- or 18-character value passes whatever its
            // characters, so "ABCDEFGHIJKLMNO" would reach the server.
            ExitDialogHelper.showHint(hintView, hintLayout, context
                    .getString(ResourceUtil.getStringId(context,
                            "dk_verify_ID_num_error")));
            return;
        }

        // 校验手机
        if (phone.length() != 11) {
            // Exactly 11 characters are required; whether they are digits is not checked.
            ExitDialogHelper.showHint(hintView, hintLayout, context
                    .getString(ResourceUtil.getStringId(context,
                            "dk_verify_phone_num_error")));
            return;
        }
        // Stored on ExitDialogHelper before the request, so that helper's shared static field
        // holds this context while the request runs.
        ExitDialogHelper.appContext = context;
        loadingDialog.show();

        String url = "https://gamesdk.example/standalone/uploadUserIdentityInformation";
        // ConfigManager builds the JSON body from the three validated values.
        String jsonData = ConfigManager.getInstance().buildIdentityParams(name, id, phone);
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onFailure(int caller, int total, int code,
                    String msg) {
                loadingDialog.dismiss();
                String errormsg = context.getString(ResourceUtil
                        .getStringId(context, "dk_payment_yeepay_net_error"));
                // Code 1001 and any code not listed keep the default network-error text, while
                // 42003 and 4504 swap in their own strings.
                if (code == 1001) {
                } else if (code == 42003) {
                    errormsg = context.getString(ResourceUtil
                            .getStringId(context, "dk_payment_error_2003"));
                } else if (code == 4504) {
                    errormsg = context.getString(ResourceUtil
                            .getStringId(context, "dk_payment_yeepay_timeout"));
                }
                // The caller gets the numeric code as a string, for example "4504", not the
                // message shown in the hint.
                callback.onResponse(code + "");
                ExitDialogHelper.showHint(hintView, hintLayout, errormsg);
                return;
            }

            @Override
            public void onProgress(long current, long totalLength,
                    int caller) {
            }

            @Override
            public void onSuccess(int caller,
                    HttpResponse response, int tag) {
                loadingDialog.dismiss();
                // Error code 0 is success: a toast appears and the callback receives "0". Any
                // other code passes the server's error message text to the callback instead of the
                // code, so callers can only tell success apart by that "0".
                if (response.getErrorCode() == 0) {
                    ErrorHandler.showToast(context,
                            context.getString(ResourceUtil.getStringId(
                                    context, "dk_verify_success")));
                    callback.onResponse(response
                            .getErrorCode() + "");
                } else {
                    callback.onResponse(response.getErrorMessage());
                    ExitDialogHelper.showHint(hintView, hintLayout,
                            response.getErrorMessage());
                }
            }

            @Override
            public void onStateChanged(
                    HttpCallback.State state, int caller) {
            }
        };
        // The POST runs through the shared HttpClient, and everything after it happens in
        // httpCallback.
        HttpClient
                .getInstance()
                .post(url,
                        161,
                        jsonData, httpCallback);
    }

}
