/*
 * Password-recovery form. setData takes an optional user name string, inflates the landscape or
 * portrait layout and prefills the field. Commit validates the name, shows a loading dialog and
 * dispatches ET_DOFindPsw. The reply arrives in onEvent, which dismisses the dialog and forwards
 * an ET_GOFindHint result to the view handler.
 */
package com.bridetra.platform.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.f.EventType;
import com.bridetra.platform.f.ViewType;
import com.bridetra.platform.single.pay.dialog.LoadingDialog;
import com.bridetra.platform.util.ClickThrottle;
import com.bridetra.platform.util.DkResources;

/**
 * @desc 找回密码view
 */
public class FindPwdView extends CommonView {

    private String username;
    private EditText usernameEdit;
    private Button commitBtn;
    /**
     * Created in initViews. onEvent dismisses it for every reply, so it must exist before any
     * request is dispatched.
     */
    private LoadingDialog progressDialog;

    public FindPwdView(Context context) {
        super(context);
    }

    public void setData(Object data) {
        // Casts data to String; null or "" leaves the field empty.
        username = (String) data;
        if (DkPlatformManager.getInstance().isLandscape()) {
            contentView = (ViewGroup) View.inflate(context, DkResources.getLayoutId(context, "dk_user_find_pwd_landscape"), null);
        } else {
            contentView = (ViewGroup) View.inflate(context, DkResources.getLayoutId(context, "dk_user_find_pwd"), null);
        }
        initViews();
        setListeners();
    }

    private void initViews() {
        progressDialog = new LoadingDialog(context);

        initCustomerService();
        initTitleBar();

        bdTitle.setVisibility(View.VISIBLE);
        commonTitle.setVisibility(View.GONE);
        titleText.setText(getLocalString("dk_bd_find_pwd"));
        usernameEdit = (EditText) findChild(getResId("dk_username_edit_text"));
        usernameEdit.setBackgroundResource(DkResources.getDrawableId(context, "dk_edittext_selector"));
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                usernameEdit.setBackgroundResource(DkResources.getDrawableId(context, "dk_edittext_selector"));
            }
        });
        if (!(username == null || username.equals(""))) {
            usernameEdit.setText(username);
            // Puts the cursor after the last prefilled character, for example at 5 for "alice".
            usernameEdit.setSelection(username.length());
        }
        commitBtn = (Button) findChild(getResId("dk_btn_commit"));
    }

    public void onEvent(EventType type, Object data) {
        // Dismissed before the type is checked, so every event, including unrecognised ones, ends
        // the loading state.
        progressDialog.dismiss();
        if (type == EventType.ET_GOFindHint) {
            // On ET_GOFindHint the reply data is passed on unchanged to the view handler, tagged
            // with this view's type and hash. ET_FindPwdFaild only dismisses the dialog.
            DkPlatformManager.getInstance().getFunctionHandler().getViewHandler().dispatchEvent(viewType, EventType.ET_GOFindHint, data, getViewHash());
        } else if (type == EventType.ET_FindPwdFaild) {
            return;
        }
    }

    @Override
    protected void initViewType() {
        viewType = ViewType.VT_UserFindPwdView;
    }

    @Override
    protected void setListeners() {
        closeIcon.setOnClickListener(this);
        closeContainer.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == closeIcon) {
            DkPlatformManager.getInstance().getFunctionHandler().getAccountHandler().dispatchEvent(viewType, EventType.ET_BackToLastView, null, getViewHash());
        } else if (view == closeContainer) {
            // Calls ClickThrottle's skipNextCheck first, then forwards to the closeIcon branch
            // through performClick.
            ClickThrottle.getInstance().skipNextCheck();
            closeIcon.performClick();
        } else {
            // Only commitBtn reaches this branch, as it is the one other registered view. The raw
            // field text is stored and dispatched, while validation trims and strips spaces only
            // for its own check.
            username = usernameEdit.getText().toString();
            if (validateUsername(username, getLocalString("dk_username_null"))) {
                progressDialog.showMessage(getLocalString("dk_finding"));
                DkPlatformManager.getInstance().getFunctionHandler().getAccountHandler()
                        .dispatchEvent(ViewType.VT_UserFindPwdView, EventType.ET_DOFindPsw, username, getViewHash());
            }
        }

    }
}
