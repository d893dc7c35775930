/*
 * Checks the three entries of a real-name identity form when clicked and, if they pass, posts them
 * encoded to a server and reports the outcome. The fields passed to the constructor are read again
 * on every click. Local checks run in the order name, ID, then phone, and stop at the first
 * failure by showing a notice in the error layout. A passing form shows the loading dialog and
 * sends the encoded parameters. Both response paths dismiss the dialog before handing a result
 * string to the callback.
 */
package com.bridetra.platform.single.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.view.LoadingDialog;

final class IdentityVerifyClickListener implements OnClickListener {

    final EditText nameInput;

    final EditText idInput;

    final EditText phoneInput;

    /**
     * The layout and text view are always passed together to GoodGameDialogHelper.showNotice,
     * which places a message in them.
     */
    final RelativeLayout errorLayout;

    final TextView errorView;

    final Context context;

    final LoadingDialog loadingDialog;

    final IDKSDKCallBack callback;

    IdentityVerifyClickListener(EditText nameInput, EditText idInput, EditText phoneInput,
            RelativeLayout errorLayout, TextView errorView, Context context,
            LoadingDialog loadingDialog, IDKSDKCallBack callback) {

        this.nameInput = nameInput;
        this.idInput = idInput;
        this.phoneInput = phoneInput;
        this.errorLayout = errorLayout;
        this.errorView = errorView;
        this.context = context;
        this.loadingDialog = loadingDialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {

        // Trimming means input made only of spaces counts as empty, so a name of "   " fails the
        // check below.
        String realName = nameInput.getText().toString().trim();
        String idStr = idInput.getText().toString().trim();
        String phoneNum = phoneInput.getText().toString().trim();

        // All three entries must be non-empty. Otherwise the else branch only makes the error
        // layout visible and leaves whatever text the error view already holds.
        if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idStr) && !TextUtils.isEmpty(phoneNum)) {
            //判断姓名格式
            if (realName.length() > 20 || realName.length() < 2 || !StringUtils.isAllChineseString(realName)) {
                // The name must be 2 to 20 characters long and pass
                // StringUtils.isAllChineseString. A 1-character or 21-character name fails on
                // length alone.
                GoodGameDialogHelper.showNotice(errorView, errorLayout, context
                        .getString(ResourceUtil.getStringId(context, "dk_real_name_error")));
                return;
            }
            //判断身份证格式
            if (idStr.length() != 15 && idStr.length() != 18) {
                // Only the length is checked here: 15 or 18 passes, and 16 or 17 fails, whatever
                // the characters are.
                GoodGameDialogHelper.showNotice(errorView, errorLayout, context
                        .getString(ResourceUtil.getStringId(context, "dk_verify_ID_num_error")));
                return;
            }
            //判断手机号格式
            if (phoneNum.length() != 11) {
                // The phone number must be exactly 11 characters long. Its characters are not
                // checked here.
                GoodGameDialogHelper.showNotice(errorView, errorLayout, context
                        .getString(ResourceUtil.getStringId(context, "dk_verify_phone_num_error")));
                return;
            }

            // Sets the shared static context on GoodGameDialogHelper to this listener's context
            // before the request is sent.
            GoodGameDialogHelper.mContext = context;
            // 显示进度框
            loadingDialog.show();
            // 生成数据
            String params = ParamEncoder.getInstance().encodeIdentity(realName, idStr, phoneNum);
            // 发送
            NetworkManager.getRequestSender().sendPostRequest(
                    "https://gamesdk.m.platform.example/standalone/uploadUserIdentityInformation", 161,
                    params, new ResponseListener() {

                        // Progress and state updates are received but ignored, so the loading
                        // dialog is the only sign that a request is in progress.
                        @Override
                        public void onProgress(long currentSize, long totalSize, int flag) {
                        }

                        @Override
                        public void onStatus(DownloadState state, int flag) {
                        }

                        @Override
                        public void onFailure2(int statusCode, int responseCode, int errorCode,
                                String errorMessage) {

                            // The dialog is dismissed first on failure, so it closes on every
                            // error path before the message is chosen.
                            loadingDialog.dismiss();
                            // Starts from the network-error text. Code 4504 switches it to the
                            // timeout text and 42003 to the dk_payment_error_2003 text. Code 1001
                            // and any other code keep the default.
                            String resultMsg = context.getString(ResourceUtil.getStringId(
                                    context, "dk_payment_yeepay_net_error"));
                            switch (errorCode) {
                                case 4504:
                                    resultMsg = context
                                            .getString(ResourceUtil
                                                    .getStringId(context,
                                                            "dk_payment_yeepay_timeout"));

                                    break;
                                case 1001:
                                default:
                                    break;
                                case 42003:
                                    resultMsg = context
                                            .getString(ResourceUtil
                                                    .getStringId(context,
                                                            "dk_payment_error_2003"));

                                    break;
                            }
                            // The callback receives the numeric error code as a decimal string,
                            // for example "4504", not the message text shown to the user.
                            callback.onResponse(errorCode + "");
                            GoodGameDialogHelper.showNotice(errorView, errorLayout, resultMsg);
                        }

                        @Override
                        public void onSuccess2(int statusCode, ResponseData responseData,
                                int resultCode2) {

                            loadingDialog.dismiss();
                            // A result code of 0 shows a success toast and passes "0" to the
                            // callback. Any other code passes the server's result message to the
                            // callback and also shows it as a notice.
                            if (responseData.getResultCode() == 0) {
                                ToastUtil
                                        .show(context, context.getString(ResourceUtil
                                                .getStringId(context, "dk_verify_success")));
                                callback.onResponse(responseData.getResultCode() + "");
                            } else {
                                callback.onResponse(responseData.getResultMessage());//返回详细错误信息
                                GoodGameDialogHelper.showNotice(errorView, errorLayout,
                                        responseData.getResultMessage());
                            }
                        }
                    });
        } else {
            // One or more entries is empty, so the existing error panel is revealed without
            // setting new text.
            errorLayout.setVisibility(View.VISIBLE);
        }
    }
}
