/*
 * Builds and drives an account login form. It inflates a layout and binds listeners to the account
 * and password fields, a history dropdown, a find-password link and the login button, plus either
 * third-party login icons or a service hotline; getView exposes the result. The login button reads
 * state the listeners keep up to date: selectedAccount, the text of both fields, and the password
 * field's tag. That tag holds a digest of the chosen account name whenever a saved credential is
 * shown in place of a typed password. Every server call goes through BdGameApi with a Callback2
 * result, and each outcome either finishes the controller with result 0, starts an UpgradeFlow, or
 * shows a toast.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.content.Intent;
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

import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.ThirdPartyLoginActivity;
import com.baidu.platformsdk.WebActivity;

import java.util.List;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * Not an Android View subclass: it owns an inflated layout and reports every outcome through the
 * BaseController given to the constructor.
 */
public class  AccountLoginView {
    /**
     * 第三方登录请求码
     */
    private static final int requestCodeLogin = 999;

    // 控制器
    private BaseController controller;

    /**
     * Root of the inflated layout; every other view field is looked up inside it, and getView
     * re-inflates when it is null.
     */
    private View rootView;

    // 是否展示第三方登录
    private boolean showThirdPartyLogin;

    /*
     * 不可见但可获得焦点的输入框, 展开历史列表时用它抢走帐号和密码输入框的焦点,
     * 失去焦点时收起历史列表
     */
    private EditText focusCatcher;

    // 帐号输入框
    private EditText accountInput;

    // 帐号清除按钮
    private ImageView accountClearIcon;

    // 帐号历史展开箭头
    private ImageView accountArrow;

    // 密码输入框
    private EditText passwordInput;

    // 密码清除按钮
    private ImageView passwordClearIcon;

    // 找回密码
    private TextView findPasswordText;

    // 登录按钮
    private Button loginButton;

    // 第三方登录
    private LinearLayout otherAccountLayout;

    // QQ第三方登录
    private ImageView qqLoginIcon;

    // 人人第三方登录
    private ImageView renrenLoginIcon;

    // Sina第三方登录
    private ImageView sinaLoginIcon;

    // 腾讯微博第三方登录
    private ImageView txWeiboLoginIcon;

    // 服务热线
    private LinearLayout customerSupportLayout;

    // 服务热线
    private TextView customerSupportText;

    // 历史列表布局
    private LinearLayout historyLayout;

    // 帐号历史弹出框
    private AccountHistoryList historyPopup;

    // 当前选中的历史帐号
    private Passport selectedAccount;

    /**
     * showThirdPartyLogin must be set before initViews runs, because bindListeners reads it once
     * to choose between the third-party icons and the hotline; changing the field later has no
     * effect.
     */
    public AccountLoginView(BaseController c, boolean showThirdPartyLogin) {
        this.controller = c;
        this.showThirdPartyLogin = showThirdPartyLogin;
        initViews();
    }

    /**
     * Layout and view ids are resolved by name through ResourceUtil against the application
     * context, so each name here must exist in the packaged resources, or findViewById returns
     * null and the listener setup below throws NullPointerException.
     */
    private void initViews() {
        Context context = controller.getAppContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing null as the parent leaves the view unattached and ignores the root layout params
        // declared in the XML.
        rootView = inflater.inflate(
                ResourceUtil.getLayoutId(context, "bdp_controller_account_login_91"), null);

        focusCatcher = (EditText) rootView.findViewById(ResourceUtil.getViewId(context, "edt_focus"));

        accountInput = (EditText) rootView.findViewById(ResourceUtil.getViewId(context, "edt_account"));

        accountClearIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(
                context, "img_account_del"));

        accountArrow = (ImageView) rootView.findViewById(ResourceUtil.getViewId(
                context, "img_arrow"));

        passwordInput = (EditText) rootView.findViewById(ResourceUtil.getViewId(
                context, "edt_pass"));

        passwordClearIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(
                context, "img_pass_del"));

        findPasswordText = (TextView) rootView.findViewById(ResourceUtil.getViewId(
                context, "txt_find_pass"));

        loginButton = (Button) rootView.findViewById(ResourceUtil.getViewId(
                context, "btn_login"));

        otherAccountLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(
                context, "lin_other_account"));

        qqLoginIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "img_qq_login"));

        renrenLoginIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "img_renren_login"));

        sinaLoginIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "img_sina_login"));

        txWeiboLoginIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "img_txweibo_login"));

        customerSupportLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(context, "lin_customer_support"));

        customerSupportText = (TextView) rootView.findViewById(ResourceUtil.getViewId(
                context, "txt_customer_support"));

        historyLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(
                context, "lin_history"));

        // Listeners are bound only after every view is found, since they use the fields directly.
        bindListeners();
    }

    /**
     * Wires all interaction and ends with updateLoginButton so the button matches the initial
     * field contents; the user-list request may later fill the fields, which re-runs the watchers.
     */
    private void bindListeners() {
        /**
         * 处理帐号输入框
         */

        // 修改监听事件
        accountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has focus and text; the focus listener
                // below applies the same rule, so together they cover typing and focus moves.
                // INVISIBLE rather than GONE keeps the icon's space so the field does not shift.
                if (accountInput.isFocused() && s.length() > 0) {
                    accountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    accountClearIcon.setVisibility(View.INVISIBLE);
                }

                // Every account change, including setText from history selection, refreshes the
                // button state.
                updateLoginButton();
            }
        });

        // 获得焦点监听事件
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && accountInput.getText().length() > 0) {
                    accountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    accountClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 清除内容
        accountClearIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the account also clears the password; the password watcher then drops
                // the digest tag, so the saved-token login cannot be chosen for whatever is typed
                // next.
                accountInput.setText("");
                //连同密码框一起清空
                passwordInput.setText("");
            }
        });

        /**
         * 处理账号历史展开
         */

        //不可见的输入框失去焦点时收起历史列表
        focusCatcher.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only focus loss matters here: it happens when focus moves elsewhere after the
                // list was opened, and it collapses the list and resets the arrow to the unfold
                // icon.
                if (!hasFocus) {
                    accountArrow.setImageResource(
                            ResourceUtil.getDrawableId(controller.getAppContext(),
                                    "bdp_account_icon_unfold_selector"));

                    historyLayout.setVisibility(View.GONE);
                }
            }
        });

        // 点击箭头展开历史
        accountArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrow toggles the list; closing only swaps the icon and hides the layout,
                // while opening also moves focus as below.
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    accountArrow.setImageResource(
                            ResourceUtil.getDrawableId(controller.getAppContext(),
                                    "bdp_account_icon_unfold_selector"));

                    historyLayout.setVisibility(View.GONE);
                } else {
                    accountArrow.setImageResource(
                            ResourceUtil.getDrawableId(controller.getAppContext(),
                                    "bdp_account_icon_fold_selector"));

                    historyLayout.setVisibility(View.VISIBLE);
                    // Focus is handed to focusCatcher after the list becomes visible, so the next
                    // focus move elsewhere triggers its listener and closes the list.
                    focusCatcher.requestFocus();
                }
            }
        });

        /**
         * 处理密码输入框
         */

        // 修改监听事件
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same visibility rule as the account field, driven by this field's focus and
                // length.
                if (passwordInput.isFocused() && s.length() > 0) {
                    passwordClearIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIcon.setVisibility(View.INVISIBLE);
                }

                // The tag is cleared on every change, including setText calls from history
                // selection, so code that shows a saved digest must call setTag after setText, as
                // the history code does, or the tag is wiped at once.
                updateLoginButton();

                //密码内容变化时，清空密码对应的摘要值
                passwordInput.setTag(null);
            }
        });

        // 获得焦点监听事件
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && passwordInput.getText().length() > 0) {
                    passwordClearIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 清除内容
        passwordClearIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the field also fires the watcher, which drops the digest tag, so the
                // next login takes the typed-password path.
                passwordInput.setText("");
            }
        });

        /*
         * 查询找回密码地址, 并在内嵌的webView中打开
         */
        findPasswordText.setOnClickListener(new View.OnClickListener() {

            // A toast with a null message is shown during the lookup and dismissed first thing in
            // the callback, before any branch.
            @Override
            public void onClick(View v) {
                //显示查询提示
                controller.showToast((String) null);

                //查询找回密码地址
                BdGameApi.fetchFindPasswordUrl(controller.getAppContext(),
                        2, new Callback2<String>() {

                            @Override
                            public void onResult(int resultCode, String msg, String url) {
                                controller.dismissToast();

                                // A non-empty URL opens WebActivity with a title from a string
                                // resource and the URL passed through UrlUtils.buildUrl; otherwise
                                // the server's message is shown, or a fixed error string when that
                                // message is empty.
                                if (!TextUtils.isEmpty(url)) {
                                    String title = controller.getActivity()
                                            .getString(ResourceUtil.getStringId(
                                                    controller.getActivity(), "bdp_account_login_find_pass"));

                                    // 启动内嵌的webView
                                    WebActivity.start(controller.getActivity(), title, UrlUtils.buildUrl(
                                            controller.getAppContext(), url));
                                } else {
                                    if (TextUtils.isEmpty(msg)) {
                                        ToastUtil.show(controller.getAppContext(), ResourceUtil.getStringId(
                                                controller.getAppContext(), "bdp_error_fail_get_address"));
                                    } else {
                                        ToastUtil.show(controller.getAppContext(), msg);
                                    }
                                }
                            }
                        });
            }
        });

        /*
         * 登录监听处理
         */

        loginButton.setOnClickListener(new View.OnClickListener() {

            // Records the event, shows the loading dialog, reads both fields, then picks the
            // saved-token request or the password request; each callback dismisses the dialog
            // before branching.
            @Override
            public void onClick(View v) {
                //登录统计
                GameLifecycle.onEventStart(controller.getAppContext(), 2);
                TagUploader.submit(controller.getActivity(), SessionRecord.create(11));

                // 正在登录
                controller.showMessageCode(ResourceUtil.getStringId(
                        controller.getAppContext(), "bdp_dialog_loading_login"));

                String accountText = accountInput.getEditableText().toString();
                // Normalizing before hashing makes the digest below comparable to the tag, which
                // was computed from the stored display name.
                accountText = AccountFormat.normalize(accountText);

                String passwordText = passwordInput.getEditableText().toString();

                // Example: picking a history account with a saved sign puts the first 12
                // characters of digest(displayName) in the password field and the full digest in
                // the tag. If both fields are left alone, accountText equals the display name and
                // this digest equals the tag, so the saved token is sent; any password edit clears
                // the tag and forces the password path.
                String signText = ByteDigest.digest(accountText.getBytes());

                /*
                 * 当选择的帐号与输入一致且密码框为保存的摘要值时, 使用已保存的凭据请求, 否则使用输入的帐号密码请求
                 */
                if (null != selectedAccount && accountText.equals(selectedAccount.getDisplayName())
                        && signText.equals(passwordInput.getTag())) {
                    /*
                     * 登录请求. 即从历史纪录中选择帐号
                     */
                    BdGameApi.loginWithSavedToken(controller.getAppContext(), accountText,
                            selectedAccount.getToken(), new Callback2<Object>() {

                                @Override
                                public void onResult(int resultCode, String msg, Object payload) {
                                    controller.dismissToast();

                                    // 0 finishes the controller with code 0 and the login string;
                                    // 36100 with a LoginInfo payload opens the upgrade tip; every
                                    // other result shows the server message.
                                    if (resultCode == 0) {
                                        // 登录成功
                                        Context context = controller.getAppContext();
                                        controller.finishWithResult(0, context.getString(
                                                ResourceUtil.getStringId(context, "bdp_passport_login")), null);
                                    } else {
                                        if (resultCode == 36100
                                                && payload instanceof LoginInfo) {
                                            new UpgradeFlow(controller.getHost(),
                                                    (LoginInfo) payload).showBaiduLoginTip();
                                        } else {
                                            //清除密码输入框和已保存的摘要值
                                            if (resultCode == 36005) {
                                                // On 36005 the shown digest and the saved sign are
                                                // both cleared, so choosing this account again
                                                // leaves the password field empty and needs a typed
                                                // password.
                                                passwordInput.setText("");
                                                selectedAccount.getToken().setSign("");
                                            }
                                            // 错误提示
                                            ToastUtil.show(controller.getAppContext(), msg);
                                        }
                                    }
                                }
                            });
                } else {
                    BdGameApi.loginWithPassword(controller.getAppContext(), accountText,
                            passwordText, new Callback2<Object>() {

                                @Override
                                public void onResult(int statusCode, String msg,
                                                     Object payload) {
                                    controller.dismissToast();

                                    // This path checks different codes: 0 succeeds, 32100 with a
                                    // LoginInfo shows the upgrade tip, 32101 with a LoginInfo
                                    // starts the SMS upgrade, and anything else, including those
                                    // codes without a LoginInfo payload, shows the message.
                                    if (statusCode == 0) {
                                        // 成功
                                        Context context = controller.getAppContext();
                                        controller.finishWithResult(0, context.getString(
                                                ResourceUtil.getStringId(context, "bdp_passport_login")), null);
                                    } else if (statusCode == 32100 &&
                                            payload instanceof LoginInfo) {
                                        new UpgradeFlow(controller.getHost(),
                                                (LoginInfo) payload).showBaiduLoginTip();

                                    } else if (statusCode == 32101
                                            && payload instanceof LoginInfo) {
                                        new UpgradeFlow(controller.getHost(),
                                                (LoginInfo) payload).startSmsUpgrade();
                                    } else {
                                        // 错误提示
                                        ToastUtil.show(controller.getAppContext(), msg);
                                    }
                                }
                            });
                }
            }
        });

        /*
         * 处理其他账号登录
         */
        if (showThirdPartyLogin) {
            // Third-party mode shows the icon row; each icon passes its own interface-class string
            // to startThirdPartyLogin, and the hotline is never requested.
            otherAccountLayout.setVisibility(View.VISIBLE);

            qqLoginIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startThirdPartyLogin("5");
                }
            });

            renrenLoginIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startThirdPartyLogin("4");
                }
            });

            sinaLoginIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startThirdPartyLogin("1");
                }
            });

            txWeiboLoginIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startThirdPartyLogin("3");
                }
            });
        } else {
            // Without third-party login the row is removed from the layout and the hotline is
            // fetched instead; it stays hidden unless the request returns 0 with a non-empty
            // number.
            otherAccountLayout.setVisibility(View.GONE);

            // 获取客服电话
            BdGameApi.fetchServicePhone(controller.getAppContext(), new Callback2<String>() {

                @Override
                public void onResult(int resultCode, String msg, final String phone) {
                    Logger.log(getClass(), "getBaiduServicePhone resultCode:" + resultCode + ", phoneNo :" + phone);
                    if (resultCode == 0 && !TextUtils.isEmpty(phone)) {
                        customerSupportLayout.setVisibility(View.VISIBLE);
                        customerSupportText.setText(phone);

                        // The click listener is attached only once a number is known; phone is
                        // final so the handler can capture it.
                        customerSupportText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // 拨打电话
                                PhoneDialer.dial(controller.getAppContext(), phone);
                            }
                        });
                    }
                }
            });
        }

        /**
         * 加载用户列表
         */
        BdGameApi.fetchUserList(controller.getAppContext(), 2, new Callback2<List<Passport>>() {

            @Override
            public void onResult(int statusCode, String msg, final List<Passport> payload) {
                // A failed request or an empty list sets nothing up: historyPopup stays null and
                // the arrow is never made visible here.
                if (statusCode == 0
                        && payload != null && payload.size() > 0) {

                    // 默认选择第一个账号
                    if (TextUtils.isEmpty(accountInput.getText())
                            && TextUtils.isEmpty(passwordInput.getText())) {
                        // The first entry is preselected only when both fields are still empty, so
                        // text already entered is kept.
                        selectedAccount = payload.get(0);

                        // 更新选择帐号到输入框
                        accountInput.setText(selectedAccount.getDisplayName());

                        // With no token or an empty sign the password field is emptied, and the
                        // watcher drops any old tag; otherwise a digest placeholder and its tag
                        // are shown.
                        if (null == selectedAccount.getToken()
                                || TextUtils.isEmpty(selectedAccount.getToken().getSign())) {
                            passwordInput.setText("");
                        } else {
                            //如果已保存摘要值，则输入框显示摘要的前12个字符，并设置tag
                            String signText = ByteDigest.digest(selectedAccount.getDisplayName().getBytes());
                            // substring(0, 12) requires the digest to be at least 12 characters
                            // long, or it throws.
                            passwordInput.setText(signText.substring(0, 12));
                            // Set after setText because that setText fires the watcher, which
                            // nulls the tag.
                            passwordInput.setTag(signText);
                        }
                    }

                    // 加载历史
                    historyPopup = new AccountHistoryList(controller.getAppContext(), payload);
                    // The popup renders into historyLayout; when its last entry goes, the empty
                    // callback hides the list and arrow and clears both fields, which also drops
                    // any tag.
                    historyPopup.show(historyLayout, new AccountHistoryList.OnEmptyListener() {

                        @Override
                        public void onEmpty() {
                            historyLayout.setVisibility(View.GONE);
                            accountArrow.setVisibility(View.GONE);
                            accountInput.setText("");
                            passwordInput.setText("");
                        }
                    });

                    historyPopup.setOnItemClickListener(new AccountHistoryList.OnItemClickListener() {

                        @Override
                        public void onItemClick(Passport user) {
                            // Selecting an entry repeats the preselection logic for that user,
                            // then closes the list and resets the arrow icon.
                            selectedAccount = user;
                            accountInput.setText(user.getDisplayName());

                            if (null == selectedAccount.getToken()
                                    || TextUtils.isEmpty(selectedAccount.getToken().getSign())) {
                                passwordInput.setText("");
                            } else {
                                //如果已保存摘要值，则输入框显示摘要的前12个字符
                                String signText = ByteDigest.digest(user.getDisplayName().getBytes());
                                passwordInput.setText(signText.substring(0, 12));
                                passwordInput.setTag(signText);
                            }

                            historyLayout.setVisibility(View.GONE);
                            accountArrow.setImageResource(
                                    ResourceUtil.getDrawableId(controller.getAppContext(),
                                            "bdp_account_icon_unfold_selector"));

                        }
                    });

                    // 删除用户账号
                    historyPopup.setOnItemDeleteListener(new AccountHistoryList.OnItemDeleteListener() {

                        @Override
                        public void onItemDelete(Passport user) {
                            // Fields are cleared only when the deleted entry is the one currently
                            // shown; other deletions leave the form alone.
                            String text = accountInput.getText().toString();

                            if (user.getDisplayName().equals(text)) {
                                accountInput.setText("");
                                passwordInput.setText("");
                            }
                        }
                    });

                    // 初始化历史箭头展开
                    accountArrow.setVisibility(View.VISIBLE);
                }
            }
        });

        // 更新登录按钮状态
        updateLoginButton();
    }

    /**
     * 更新登录按钮状态
     */
    private void updateLoginButton() {
        // Enabled only when both fields are non-empty; a whitespace-only field still counts,
        // because TextUtils.isEmpty checks only length.
        String accountText = accountInput.getEditableText().toString();
        String passwordText = passwordInput.getEditableText().toString();

        if (TextUtils.isEmpty(accountText)) {
            loginButton.setEnabled(false);
        } else {
            if (TextUtils.isEmpty(passwordText)) {
                loginButton.setEnabled(false);
            } else {
                loginButton.setEnabled(true);
            }
        }
    }

    /**
     * interfaceClass is passed unchanged to requestOAuthUrl. The host activity must be a
     * LoginActivity, since the result listener is installed through a cast.
     */
    private void startThirdPartyLogin(String interfaceClass) {
        //登录统计
        GameLifecycle.onEventStart(controller.getAppContext(), 2);
        // 显示查询提示
        controller.showToast((String) null);

        BdGameApi.requestOAuthUrl(controller.getAppContext(), interfaceClass, new Callback2<ThirdPartyConfig>() {

            @Override
            public void onResult(int statusCode, String msg, ThirdPartyConfig config) {
                controller.dismissToast();

                // The listener is registered before ThirdPartyLoginActivity starts so the returned
                // result reaches it; it removes itself on its first call, so each attempt handles
                // one result.
                if (statusCode == 0) {
                    // 第三方登录
                    ((LoginActivity) controller.getActivity()).setResultListener(new LoginActivity.ActivityResultListener() {

                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            ((LoginActivity) controller.getActivity()).setResultListener(null);
                            // The listener is already removed before this check, so a result for
                            // another request code still uses it up. A missing intent or
                            // result-code extra is ignored.
                            if (requestCodeLogin == requestCode) {
                                if (null == data
                                        || !data.hasExtra("set_result_intent_key_result_code")) {
                                    // 没有返回结果时不处理
                                } else {
                                    int mResultCode = data.getIntExtra("set_result_intent_key_result_code", -1)
                                            ;
                                    LoginInfo payload = data.getParcelableExtra("set_result_intent_key_result_data");
                                    // 0 finishes with success, 37103 pushes
                                    // ThirdPartyNoBindController, and 37100 or 37101 with a
                                    // payload start the upgrade tip or the SMS upgrade; any other
                                    // code, including the default -1, does nothing.
                                    if (mResultCode == 0) {
                                        // 登录成功
                                        Context context = controller.getAppContext();
                                        controller.finishWithResult(0, context.getString(
                                                ResourceUtil.getStringId(context, "bdp_passport_login")), null);
                                    } else if (mResultCode == 37103) {
                                        // 第三方未绑定, 进行第三方用户信息注册
                                        controller.pushController(new ThirdPartyNoBindController(controller.getHost()), null);
                                    } else if (mResultCode == 37100 &&
                                            payload != null) {
                                        new UpgradeFlow(controller.getHost(), payload).showBaiduLoginTip();

                                    } else if (mResultCode == 37101 && payload != null) {
                                        new UpgradeFlow(controller.getHost(), payload).startSmsUpgrade();
                                    }
                                }
                            }
                        }
                    });

                    // Uses requestCodeLogin so the listener above recognizes this result.
                    ThirdPartyLoginActivity.start(controller.getActivity(), requestCodeLogin, config);
                } else {
                    // 错误提示
                    ToastUtil.show(controller.getAppContext(), msg);
                }
            }
        });
    }

    /**
     * 获取视图
     * @return 返回视图
     */
    public View getView() {
        // The constructor already inflates, so this normally returns the existing view; running
        // initViews again would also rebind listeners and repeat the server requests.
        if (null == rootView) {
            initViews();
        }
        return rootView;
    }
}
