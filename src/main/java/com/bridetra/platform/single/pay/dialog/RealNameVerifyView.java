/*
 * Real-name verification page: collects name, ID number and phone, checks them locally, and
 * uploads them through NetworkManager, with VerifyCallback handling the reply. On success it marks
 * the user verified in preferences and shows the pay main view with the Intent given to
 * initWithData; on failure it shows the server's message in the warning area or, for error code
 * 1205, a dialog whose first button reports result 3014 and closes the activity. fromSource "0"
 * shows the close button and makes going back return to the pay view; other values report 3014 on
 * back. The context must be a DKContainerActivity, whose container layout is cleared before each
 * switch.
 */
package com.bridetra.platform.single.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.ExitDialogHelper;
import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.view.BaseView;

public class RealNameVerifyView extends BaseView {

    private EditText nameEdit;
    private EditText idEdit;
    private EditText phoneEdit;
    private RelativeLayout warnLayout;
    private TextView warnText;
    private Button commitButton;
    private ImageButton closeButton;
    /**
     * Kept from initWithData so the pay main view can be reopened with the same data on success,
     * close or back.
     */
    private Intent intent;
    private DKContainerActivity containerActivity;
    private String fromSource;
    /**
     * Set by onFailure just before showExitDialog reads it for the dialog text.
     */
    private String dialogMessage;

    public RealNameVerifyView(Context context, String fromSource) {
        super(context);
        // The constructor casts the context, so it throws ClassCastException for any context that
        // is not a DKContainerActivity.
        containerActivity = (DKContainerActivity) context;
        this.fromSource = fromSource;

    }

    @Override
    public void initWithData(Object obj) {
        this.intent = (Intent) obj;
        mShowView = (ViewGroup) View.inflate(mContext, ResourceUtil.getLayoutId(mContext, "dk_real_name_vertify"), null);
        nameEdit = (EditText) findViewById(ResourceUtil.getViewId(mContext, "ed1"));
        idEdit = (EditText) findViewById(ResourceUtil.getViewId(mContext, "ed2"));
        phoneEdit = (EditText) findViewById(ResourceUtil.getViewId(mContext, "ed3"));
        closeButton = (ImageButton) findViewById(ResourceUtil.getViewId(mContext, "commit_close"));
        warnLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(mContext, "rl4"));
        warnText = (TextView) findViewById(ResourceUtil.getViewId(mContext, "tv_warn"));
        commitButton = (Button) findViewById(ResourceUtil.getViewId(mContext, "commit_btn"));
        // The close button is shown only when fromSource is "0"; it gets a click listener in every
        // case.
        if (!TextUtils.isEmpty(fromSource) && "0".equals(fromSource)) {
            closeButton.setVisibility(View.VISIBLE);
        }
        setListener();
        SdkFacade.getInstance().sendRecommendStatistics("statistics_realname_verify",
                "",
                "",
                1);
    }

    @Override
    protected void setViewType() {

    }

    @Override
    protected void setListener() {
        commitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * 校验输入：姓名为2到20个中文字符，身份证号为15或18位，手机号为11位
     */
    private boolean validateInput(EditText name, EditText id, EditText phonenumber) {
        String nameStr = name.getText().toString().trim();
        String idStr = id.getText().toString().trim();
        String phoneStr = phonenumber.getText().toString().trim();
        // An empty field only shows the warning area, leaving any earlier warning text in place.
        if (TextUtils.isEmpty(nameStr) || TextUtils.isEmpty(idStr) || TextUtils.isEmpty(phoneStr)) {
            warnLayout.setVisibility(View.VISIBLE);
            return false;
        }
        // The name must be 2 to 20 characters and pass StringUtils.isAllChineseString; e.g. a
        // single character or 21 characters fails.
        if (nameStr.length() > 20 || nameStr.length() < 2 || !StringUtils.isAllChineseString(nameStr)) {
            showWarn(mContext.getString(ResourceUtil.getStringId(mContext, "dk_real_name_error")));
            return false;
        }
        // Only the length is checked: 15 or 18 characters pass, so a 16-character value fails and
        // an 18-character value with letters passes.
        if (idStr.length() != 15 && idStr.length() != 18) {
            showWarn(mContext.getString(ResourceUtil.getStringId(mContext, "dk_verify_ID_num_error")));
            return false;
        }

        // Only the length is checked, so any 11 characters pass.
        if (phoneStr.length() != 11) {
            showWarn(mContext.getString(ResourceUtil.getStringId(mContext, "dk_verify_phone_num_error")));
            return false;
        }
        return true;
    }

    private void showWarn(String message) {

        warnLayout.setVisibility(View.VISIBLE);
        warnText.setText(message);
    }

    private void submitVerify(String realname, String uid, String phone) {
        SdkInitManager.getInstance().getConnector().getContainerActivity().showLoading(mContext.getString(ResourceUtil.getStringId(mContext, "dk_tip_progress_pay_info")));
        String params = ParamEncoder.getInstance().buildRealNameParams(realname, uid, phone);
        // The request is sent with code 161; the loading shown above is hidden in both
        // VerifyCallback outcomes.
        NetworkManager.getRequestSender().sendRequest("https://gamesdk.example/standalone/uploadUserIdentityInformation", 161, params, new VerifyCallback());
    }

    @Override
    public void updateWithData(EventType event, Object data) {

    }

    @Override
    public void onError(EventType event, int errorCode) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name on each click and compared with the clicked view's id.
        if (id == ResourceUtil.getViewId(mContext, "commit_close")) {
            if (null != containerActivity.containerLayout) {
                containerActivity.containerLayout.removeAllViews();
            }
            SdkInitManager.getInstance().getConnector().getContainerActivity().showView(ViewType.VT_PayMainBaseView, intent);
        } else if (id == ResourceUtil.getViewId(mContext, "commit_btn")) {
            if (validateInput(nameEdit, idEdit, phoneEdit)) {
                // 如果显示提示框就隐藏
                if (warnLayout.isShown()) {
                    warnLayout.setVisibility(View.GONE);
                }
                submitVerify(nameEdit.getText().toString().trim(), idEdit.getText().toString().trim(), phoneEdit
                        .getText().toString().trim());
            }
        }
    }

    private class VerifyCallback implements ResponseListener {

        @Override
        public void onSuccess(int requestCode, ResponseData data, int requestId) {
            SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();
            // Error code 0 is success: the pay main view is shown again and "isverified_local" is
            // set to "1"; any other code shows the server message in the warning area.
            if (data.getErrorCode() == 0) {
                ToastUtil.showToast(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "dk_verify_success")));
                SdkInitManager.getInstance().getConnector().getContainerActivity().showView(ViewType.VT_PayMainBaseView, intent);
                PreferenceStore.getInstance(containerActivity).putString("isverified_local", "1");
            } else {
                showWarn(data.getErrorMessage());
            }
        }

        @Override
        public void onStatus(ResponseListener.DownloadState state, int requestId) {
        }

        @Override
        public void onProgress(long downloaded, long total, int requestId) {
        }

        @Override
        public void onFailure(int requestCode, int errorType, int errorCode, String errorMessage) {
            SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();
            // Error code 1205 opens the exit dialog with the server message; any other failure
            // shows the message inline so the user can retry.
            if (1205 == errorCode) {
                dialogMessage = errorMessage;
                showExitDialog();
            } else {
                showWarn(errorMessage);
            }
        }
    }

    @Override
    public boolean onBackwards() {
        if (null != containerActivity.containerLayout) {
            containerActivity.containerLayout.removeAllViews();
        }
        // fromSource "0" returns to the pay main view and consumes the back press; otherwise
        // result 3014 is reported before the default back handling.
        if ("0".equals(fromSource)) {
            SdkInitManager.getInstance().getConnector().getContainerActivity().showView(ViewType.VT_PayMainBaseView, intent);
            return true;
        } else {
            SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3014, null);
            return super.onBackwards();
        }
    }

    @Override
    public boolean isAddViewStack() {
        // Always false, so this page is not pushed on the view stack.
        return false;
    }

    @Override
    public void setAddViewStack(boolean addViewStack) {
        super.setAddViewStack(addViewStack);
    }

    private void showExitDialog() {
        final Dialog builder = ExitDialogHelper.createNotAllowPayDialog(mContext);
        // Buttons and text are looked up inside the created dialog, so they must exist in its
        // layout.
        Button btn1 = (Button) builder.findViewById(ResourceUtil.getViewId(containerActivity, "dk_dialog_btn1"));
        Button btn2 = (Button) builder.findViewById(ResourceUtil.getViewId(containerActivity, "dk_dialog_btn2"));
        TextView mainText = (TextView) builder.findViewById(ResourceUtil.getViewId(containerActivity, "dk_dialog_tv_main"));

        mainText.setText(dialogMessage);
        builder.show();
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The first button dismisses the dialog, reports result 3014, clears the container
                // and finishes the activity; the second only dismisses.
                builder.dismiss();
                SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3014, null);
                if (null != containerActivity.containerLayout) {
                    containerActivity.containerLayout.removeAllViews();
                }
                containerActivity.finish();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
    }
}
