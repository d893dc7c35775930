/*
 * Builds an account-and-password login form, wires every widget and starts the service-phone and
 * saved-account requests during construction. Two pieces of state link the handlers. The first is
 * selectedAccount. The second is the password field's tag, which holds the full digest of a saved
 * account's display name while the field shows a 12-character placeholder; any edit to the
 * password clears it. The login button uses saved-token login when the selected name and the tag
 * still match, and password login otherwise. History-list callbacks fill or clear both inputs, and
 * updateLoginButton keeps login enabled only while both fields have text.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.WebActivity;

import java.util.List;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 账号登录页面
 */
public class DkAccountLoginView {

    /**
     * Supplies the contexts and activity, shows and dismisses loading toasts, and receives the
     * final login result.
     */
    private BaseController controller;

    /**
     * When true, the service phone is never fetched, so its layout keeps the visibility the layout
     * file gives it.
     */
    private boolean hideServicePhone;

    /**
     * Inflated in initViews; every other widget field is looked up inside it.
     */
    private View rootView;
    //用于吸收焦点，避免输入框获得焦点
    private EditText focusCatcher;
    //用户名输入框
    private EditText accountInput;
    //账号输入框清空按钮
    private ImageView clearAccountButton;
    //账号历史列表展开按钮
    private ImageView accountArrow;

    //密码输入框
    private EditText passwordInput;
    //清空按钮
    private ImageView clearPasswordButton;

    //账号密码找回提示
    private TextView findPasswordText;

    //登录按钮
    private Button loginButton;

    //客服电话
    private LinearLayout customerSupportLayout;
    /**
     * Gets the phone number and a tap-to-dial handler only after a successful fetch.
     */
    private TextView customerSupportText;

    //历史记录根结点
    private LinearLayout historyLayout;
    //历史记录适配器
    private AccountHistoryList historyAdapter;

    /**
     * The account whose saved token may be used for quick login. It is set from the first fetched
     * account or from a history click, and is never reset to null here.
     */
    private Passport selectedAccount;

    /**
     * Builds the views at once, which also starts the network fetches inside bindListeners.
     */
    public DkAccountLoginView(BaseController controller, boolean hideServicePhone) {
        this.controller = controller;
        this.hideServicePhone = hideServicePhone;
        initViews();
    }

    private void initViews() {
        Context appContext = controller.getAppContext();
        rootView = LayoutInflater.from(appContext).inflate(
                ResourceUtil.getLayoutId(appContext, "bdp_controller_account_login_dk"), null);
        focusCatcher = (EditText) rootView
                .findViewById(ResourceUtil.getViewId(appContext, "edt_focus"));
        accountInput = (EditText) rootView
                .findViewById(ResourceUtil.getViewId(appContext, "edt_account"));
        clearAccountButton = (ImageView) rootView
                .findViewById(ResourceUtil.getViewId(appContext, "img_account_del"));
        accountArrow = (ImageView) rootView
                .findViewById(ResourceUtil.getViewId(appContext, "img_arrow"));
        passwordInput = (EditText) rootView
                .findViewById(ResourceUtil.getViewId(appContext, "edt_pass"));
        clearPasswordButton = (ImageView) rootView
                .findViewById(ResourceUtil.getViewId(appContext, "img_pass_del"));
        findPasswordText = (TextView) rootView
                .findViewById(ResourceUtil.getViewId(appContext, "txt_find_pass"));
        loginButton = (Button)rootView
                .findViewById(ResourceUtil.getViewId(appContext, "btn_login"));
        customerSupportLayout = (LinearLayout) rootView
                .findViewById(ResourceUtil.getViewId(appContext, "lin_customer_support"));
        customerSupportText = (TextView) rootView
                .findViewById(ResourceUtil.getViewId(appContext, "txt_customer_support"));
        historyLayout = (LinearLayout) rootView
                .findViewById(ResourceUtil.getViewId(appContext, "lin_history"));

        // Runs after every lookup, because the listeners refer to all the widget fields.
        bindListeners();
    }

    private void bindListeners() {
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every change, including the programmatic setText calls made by history
            // selection, so the clear button and the login state follow filled-in values too.
            @Override
            public void afterTextChanged(Editable s) {
                //输入框同时拥有文字与焦点的情况下，才显示清空按钮
                if (!accountInput.isFocused() || 0 >= s.length()) {
                    clearAccountButton.setVisibility(View.INVISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.VISIBLE);
                }

                //判断是否允许登录
                updateLoginButton();
            }
        });
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //当输入框获得焦点，并且里面已经有文字的情况下，显示清空按钮
                if (hasFocus && 0 < accountInput.getText().length()) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Also empties the password, because a placeholder password belongs to the old name;
        // emptying it also clears the tag through the password watcher.
        clearAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.setText("");
                //同时也清空密码框。
                passwordInput.setText("");
            }
        });

        //失去焦点时收起列表
        focusCatcher.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The arrow gives focusCatcher focus when it opens the list, so any later focus
                // move, such as tapping an input, collapses the list here.
                if(!hasFocus) {
                    //收起历史记录列表
                    accountArrow.setImageResource(ResourceUtil.getDrawableId(controller.getAppContext(), "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }
            }
        });
        // Toggles the history list. Opening it requests focus on focusCatcher so the collapse rule
        // above can apply later.
        accountArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //收起或展开列表
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    accountArrow.setImageResource(ResourceUtil.getDrawableId(controller.getAppContext(), "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                } else {
                    accountArrow.setImageResource(ResourceUtil.getDrawableId(controller.getAppContext(), "bdp_account_icon_fold_selector"));
                    historyLayout.setVisibility(View.VISIBLE);
                    focusCatcher.requestFocus();
                }
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The tag is cleared on every change, including setText calls, so any code that shows
            // a placeholder must set the tag after its setText.
            @Override
            public void afterTextChanged(Editable s) {
                if (!passwordInput.isFocused() || 0 >= s.length()) {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                }
                updateLoginButton();
                //密码被更改时，清掉旧签名
                passwordInput.setTag(null);
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && 0 < passwordInput.getText().length()) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Clearing the field also drops the tag, so the next attempt uses password login.
        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        // Shows a loading toast, then fetches the recovery address with type 1; the callback
        // dismisses the toast before anything else.
        findPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取找回密码的网址
                controller.showToast(null);
                BdGameApi.fetchFindPasswordUrl(controller.getAppContext(),
                        1, new Callback2<String>() {
                            @Override
                            public void onResult(int code, String msg, String url) {
                                controller.dismissToast();
                                // A non-empty address opens WebActivity with the localized title
                                // and a URL built by UrlUtils; otherwise the server message is
                                // shown, or a fixed failure string when the message is empty.
                                if (!TextUtils.isEmpty(url)) {
                                    String title = controller.getActivity().getString(ResourceUtil.getStringId(controller.getActivity(), "bdp_account_login_find_pass"));
                                    String webUrl = UrlUtils.buildUrl(controller.getAppContext(), url);
                                    WebActivity.start(controller.getActivity(), title, webUrl);
                                } else {
                                    if (TextUtils.isEmpty(msg)) {
                                        ToastUtil.show(controller.getAppContext(), ResourceUtil.getStringId(controller.getAppContext(), "bdp_error_fail_get_address"));
                                    } else {
                                        ToastUtil.show(controller.getAppContext(), msg);
                                    }
                                }
                            }
                        });
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //登录行为
                GameLifecycle.onEventStart(controller.getAppContext(), 3);
                
                TagUploader.submit(controller.getActivity(), SessionRecord.create(10));
                
                // Each branch of both login callbacks dismisses this loading message first.
                controller.showMessageCode(ResourceUtil.getStringId(controller.getAppContext(), "bdp_dialog_loading_login"));

                //转格式
                String userName = AccountFormat.format(accountInput.getEditableText().toString());
                // Quick login needs three things: a selected account, a formatted name equal to
                // that account's display name, and a tag still holding the digest of that name.
                // For example, picking a saved account sets the field to the digest's first 12
                // characters and the tag to the whole digest. Typing one character clears the tag,
                // so the else branch sends what was typed.
                String password = passwordInput.getEditableText().toString();

                //判断是签名快速登录还是正常的登录
                if(selectedAccount != null && userName.equals(selectedAccount.getDisplayName())
                        && ByteDigest.digest(userName.getBytes()).equals(passwordInput.getTag())) {
                    //快速登录
                    BdGameApi.loginWithSavedToken(controller.getAppContext(),
                            userName, selectedAccount.getToken(), new Callback2<Object>() {
                                @Override
                                public void onResult(int code, String msg, Object data) {
                                    controller.dismissToast();

                                    // Code 0 finishes the controller with result 0. Code 36100
                                    // with LoginInfo data starts the upgrade tip. Any other code
                                    // shows msg. For 36005 the password and the token's sign are
                                    // also blanked, so later picks of this account fill an empty
                                    // password.
                                    if(0 == code) {
                                        Context appContext = controller.getAppContext();
                                        controller.finishWithResult(0,
                                                appContext.getString(ResourceUtil.getStringId(appContext, "bdp_passport_login")),
                                                null);
                                    } else if(36100 == code && data instanceof LoginInfo) {
                                        //需进行百度账号登录
                                        LoginInfo loginInfo = (LoginInfo) data;
                                        UpgradeFlow upgradeFlow = new UpgradeFlow(controller.getHost(), loginInfo);
                                        upgradeFlow.showBaiduLoginTip();
                                    } else {
                                        //存储的签名失效
                                        if (36005 == code) {
                                            //清除本地密码输入框
                                            passwordInput.setText("");
                                            //清除本地帐号的签名
                                            selectedAccount.getToken().setSign("");
                                        }
                                        ToastUtil.show(controller.getAppContext(), msg);
                                    }
                                }
                            });
                } else {
                    //正常的账号密码登录
                    BdGameApi.loginDkWithPassword(controller.getAppContext(),
                            userName, password, new Callback2<Object>() {
                                @Override
                                public void onResult(int code, String msg, Object data) {
                                    controller.dismissToast();

                                    // Code 0 finishes the controller. Code 34100 or 34101 with
                                    // LoginInfo data starts an upgrade flow, 34100 showing the
                                    // login tip and 34101 starting the fast-registration upgrade.
                                    // Any other code shows msg.
                                    if(0 == code) {
                                        Context appContext = controller.getAppContext();
                                        controller.finishWithResult(0,
                                                appContext.getString(ResourceUtil.getStringId(appContext, "bdp_passport_login")),
                                                null);
                                    } else if(34100 == code && data instanceof LoginInfo) {
                                        //需进行百度账号登录
                                        LoginInfo loginInfo = (LoginInfo) data;
                                        UpgradeFlow upgradeFlow = new UpgradeFlow(controller.getHost(), loginInfo);
                                        upgradeFlow.showBaiduLoginTip();
                                    } else if(34101 == code && data instanceof LoginInfo) {
                                        //需进行快速注册升级
                                        LoginInfo loginInfo = (LoginInfo) data;
                                        UpgradeFlow upgradeFlow = new UpgradeFlow(controller.getHost(), loginInfo);
                                        upgradeFlow.startFastRegUpgrade();
                                    } else {
                                        ToastUtil.show(controller.getAppContext(), msg);
                                    }
                                }
                            });
                }
            }
        });

        // The support layout becomes visible only for code 0 with a non-empty number; on any other
        // result it is left as it was.
        if (!hideServicePhone) {
            //显示客服电话
            BdGameApi.fetchServicePhone(controller.getAppContext(), new Callback2<String>() {
                @Override
                public void onResult(int code, String msg, final String phoneNo) {
                    //返回客服电话，根据类型与数据进行判断是否显示客服电话
                    Logger.debug(getClass(), "getBaiduServicePhone resultCode:" + code + ", phoneNo :" + phoneNo);
                    if(0 == code && !TextUtils.isEmpty(phoneNo)) {
                        customerSupportLayout.setVisibility(View.VISIBLE);
                        customerSupportText.setText(phoneNo);
                        customerSupportText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //点击拨号
                                PhoneDialer.dial(controller.getAppContext(), phoneNo);
                            }
                        });
                    }
                }
            });
        }

        // History is set up only for code 0 with a non-empty list; otherwise the arrow keeps its
        // layout visibility. Defaults are filled only when both fields are empty, so text typed
        // before the response arrives is kept.
        BdGameApi.fetchUserList(controller.getAppContext(),
                1, new Callback2<List<Passport>>() {
                    @Override
                    public void onResult(int code, String msg, List<Passport> data) {
                        if (0 == code && null != data && 0 < data.size()) {
                            //用户名，密码为空，设定一些默认值
                            if (TextUtils.isEmpty(accountInput.getText()) &&
                                    TextUtils.isEmpty(passwordInput.getText())) {
                                //默认设定为最近一次使用的账号
                                selectedAccount = data.get(0);
                                accountInput.setText(selectedAccount.getDisplayName());
                                //是否有密码
                                if(null != selectedAccount.getToken() && !TextUtils.isEmpty(
                                        selectedAccount.getToken().getSign())) {
                                    String pseudoPassword = ByteDigest.digest(
                                            selectedAccount.getDisplayName().getBytes());
                                    //填写摘要的前12位作为占位密码
                                    passwordInput.setText(pseudoPassword.substring(0, 12));
                                    // The tag is set after setText because the password watcher
                                    // clears the tag on each change; swapping the two lines would
                                    // disable quick login.
                                    passwordInput.setTag(pseudoPassword);
                                } else {
                                    //设定为空密码
                                    passwordInput.setText("");
                                }
                            }

                            //显示登录历史
                            historyAdapter = new AccountHistoryList(controller.getAppContext(), data);
                            // The history list shares this same data list, so onEmpty can fire
                            // only after deletions, since this branch needs a non-empty list.
                            // Deleting the last account hides the list and the arrow and empties
                            // both fields, which also clears any placeholder tag.
                            historyAdapter.show(historyLayout, new AccountHistoryList.OnEmptyListener(){

                                @Override
                                public void onEmpty() {
                                    //收起账号历史列表
                                    historyLayout.setVisibility(View.GONE);
                                    accountArrow.setVisibility(View.GONE);

                                    //清除上方登录用户名和密码（因为上面有可能是快速登录模式的密码）
                                    accountInput.setText("");
                                    passwordInput.setText("");
                                }
                            });

                            // Fills the inputs the same way as the defaults above, again setting
                            // the tag after the placeholder text, then collapses the list.
                            historyAdapter.setOnItemClickListener(new AccountHistoryList.OnItemClickListener(){
                                @Override
                                public void onItemClick(Passport account) {
                                    //记录选定的账号
                                    selectedAccount = account;
                                    //更新UI
                                    accountInput.setText(account.getDisplayName());
                                    //是否有密码
                                    if(null != selectedAccount.getToken() && !TextUtils.isEmpty(
                                            selectedAccount.getToken().getSign())) {
                                        String pseudoPassword = ByteDigest.digest(
                                                account.getDisplayName().getBytes());
                                        //填写摘要的前12位作为占位密码
                                        passwordInput.setText(pseudoPassword.substring(0, 12));
                                        passwordInput.setTag(pseudoPassword);
                                    } else {
                                        //设定为空密码
                                        passwordInput.setText("");
                                    }

                                    //收起列表
                                    historyLayout.setVisibility(View.GONE);
                                    accountArrow.setImageResource(ResourceUtil.getDrawableId(controller.getAppContext(), "bdp_account_icon_unfold_selector"));
                                }
                            });

                            // Runs after the list has been rebuilt and after any onEmpty, so when
                            // the last account is deleted the fields are already empty. The match
                            // is by display name only.
                            historyAdapter.setOnItemDeleteListener(new AccountHistoryList.OnItemDeleteListener(){
                                @Override
                                public void onItemDelete(Passport account) {
                                    //如果删除的是上方显示的用户名，则同时清除上方的用户名和密码
                                    //否则，仅删除历史列表记录
                                    String currentUsername = accountInput.getText().toString();

                                    if(account.getDisplayName().equals(currentUsername)) {
                                        accountInput.setText("");
                                        passwordInput.setText("");
                                    }
                                }
                            });

                            //显示展开列表的按钮
                            accountArrow.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // Sets the initial button state; later fills by the async callbacks update it through the
        // text watchers.
        updateLoginButton();
    }

    /**
     * 根据当前页面内容，判断按钮可否点击
     */
    private void updateLoginButton() {
        // Login is enabled only when both fields have text. For example, "abc" with an empty
        // password stays disabled, while a 12-character placeholder counts as text, so a saved
        // account can log in at once.
        String accountContent = accountInput.getEditableText().toString();
        String passwordContent = passwordInput.getEditableText().toString();

        if(TextUtils.isEmpty(accountContent)) {
            loginButton.setEnabled(false);
        } else if(TextUtils.isEmpty(passwordContent)) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }
    
    /**
     * Returns the view built in the constructor; initViews runs again only if rootView is null.
     */
    public View getView() {
        if (null == rootView) {
            initViews();
        }
        return rootView;
    }
}
