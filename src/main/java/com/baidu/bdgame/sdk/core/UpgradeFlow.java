/*
 * Drives an account upgrade from the host's controller stack. showBaiduLoginTip offers a route to
 * the login screen. The two start methods push an upgrade dialog whose callbacks either take a
 * supplied bduss straight to upgradeAccount or go through sendSmsCode, which may first run a quick
 * registration to get one from the SAPI session. upgradeAccount calls one of two BdGameApi entry
 * points by mode. On success it ends the host through finishWithResult, either directly or after
 * an upgrade-done screen. The bduss and smsDialog fields are shared across these steps, so a start
 * method must run before sendSmsCode or the upgrade callback touches smsDialog.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.FastRegResult;
import com.bridetra.platform.single.util.ResourceUtil;

public class UpgradeFlow {
    /**
     * MODE_SMS upgrades through loginWithAppInfo; any other mode, including MODE_FAST_REG, goes
     * through upgradeWithBduss.
     */
    private static final int MODE_SMS = 1;
    
    private static final int MODE_FAST_REG = 2;
    
    private ControllerStack host;

    private LoginInfo account;
    
    /**
     * Null until the dialog supplies one or quick registration succeeds. Once set, later SMS
     * requests skip registration and upgrade directly.
     */
    private String bduss;
    
    /**
     * Set by either start method and used by sendSmsCode and the upgrade callbacks to show and
     * hide the loading message.
     */
    private UpgradeViewController smsDialog;
    
    public UpgradeFlow(ControllerStack host, LoginInfo account) {
        this.host = host;
        this.account = account;
        this.bduss = null;
    }
    
    public void showBaiduLoginTip() {
        String title = "";
        String content = "";
        // Without an account or its alert, the tip opens with an empty title and body.
        if(account != null && account.getAlert() != null) {
            title = account.getAlert().getTitle();
            content = account.getAlert().getBody();
        }
        
        TipBaiduLoginController controller = new TipBaiduLoginController(host, title, content);
        controller.setOnOkListener(new TipBaiduLoginController.OnOkListener() {
            
            @Override
            public void onOk() {
                navigateToLogin(true);
            }
        });
        host.replaceController(controller, null);
    }
    
    /**
     * Both start methods differ only in the mode handed to the upgrade. onSmsUpgrade goes
     * through sendSmsCode.
     */
    public void startSmsUpgrade() {
        // Submits tag 12, then builds a fresh dialog. Calling a start method again replaces
        // smsDialog with the new instance.
        TagUploader.submit(host.getActivity(), SessionRecord.create(12));
        smsDialog = new UpgradeViewController(host);
        smsDialog.setListener(new UpgradeViewController.UpgradeListener() {
            
            @Override
            public void onSessionUpgrade(String bduss) {
                UpgradeFlow.this.bduss = bduss;
                upgradeAccount(MODE_SMS);
            }
            
            @Override
            public void onSmsUpgrade() {
                sendSmsCode(MODE_SMS);
            }
        });
        
        host.pushController(smsDialog, null);
    }
    
    public void startFastRegUpgrade() {
        TagUploader.submit(host.getActivity(), SessionRecord.create(12));
        smsDialog = new UpgradeViewController(host);
        smsDialog.setListener(new UpgradeViewController.UpgradeListener() {
            
            @Override
            public void onSessionUpgrade(String bduss) {
                UpgradeFlow.this.bduss = bduss;
                upgradeAccount(MODE_FAST_REG);
            }
            
            @Override
            public void onSmsUpgrade() {
                sendSmsCode(MODE_FAST_REG);
            }
        });
        
        host.pushController(smsDialog, null);
    }
    
    /**
     * clearIndex only affects platform types 1 and 2, which get bundle_key_index 0. Here the
     * arguments Bundle is never null, even for the HomeController fallback. The only caller passes
     * true.
     */
    private void navigateToLogin(boolean clearIndex) {
        Bundle arguments = new Bundle();
        BaseController controller = null;
        
        switch(BdGameApi.getDefaultPlatformType(host.getActivity())) {
        case 1:
            controller = new LoginController(host);
            if(clearIndex) {
                arguments.putInt("bundle_key_index", 0);
            }
            break;
        case 2:
            controller = new PassportController(host);
            if(clearIndex) {
                arguments.putInt("bundle_key_index", 0);
            }
            break;
        default:
            controller = new HomeController(host);
            break;
        }
        
        host.replaceController(controller, arguments);
    }
    
    private void sendSmsCode(final int mode) {
        TagUploader.submit(host.getActivity(), SessionRecord.create(13));
        
        // Three cases. With no bduss and SMS possible, registration starts. With a bduss present,
        // the upgrade runs at once whether or not SMS is possible. With no bduss and no SMS, only
        // a toast is shown.
        if(TextUtils.isEmpty(bduss) && AccountUtils.canSendSms(host.getActivity())) {
            // no session yet: register quickly first, then upgrade
            smsDialog.showMessageCode(ResourceUtil.getStringId(host.getActivity(), "bdp_dialog_loading_upgrading"));
            // The task is handed to BdGameApi.startTask. Its onStart calls fastRegister, and its
            // onResult toasts the message and hides the loading text.
            PassportSdkComponent task = new PassportSdkComponent(host.getActivity()) {

                @Override
                protected void onResult(Context context, int resultCode, String message) {
                    ToastUtil.show(context, message);

                    smsDialog.dismissToast();
                }

                @Override
                protected void onStart(Context context) {
                    fastRegister(mode);
                }

            };

            BdGameApi.startTask(host.getActivity(), task);
        } else if(!TextUtils.isEmpty(bduss)) {
            // 已经有bduss了
            upgradeAccount(mode);
            
            Logger.log(getClass(), "bduss is not null.");
        } else {
            Logger.log(getClass(), "can't send sms.");
            ToastUtil.show(host.getActivity(), ResourceUtil.getStringId(host.getActivity(), "bdp_account_upgrade_fast_can_not_send_sms"));
        }
    }
    
    private void fastRegister(final int mode) {
        SapiAccountManager.getInstance().getAccountService().fastReg(new SapiCallback<FastRegResult>() {
            @Override
            public void onSuccess(FastRegResult fastRegResult) {
                Logger.log("BaiduPlatformSDK", "pass fastReg success");
                // The bduss is taken from the SAPI session after registration, not from
                // fastRegResult. A null session stops the flow with a toast.
                SapiAccount sapiaccount = SapiAccountManager.getInstance().getSession();
                if(sapiaccount != null) {
                	UpgradeFlow.this.bduss = sapiaccount.bduss;
                    upgradeAccount(mode);
                } else {
                    ToastUtil.show(host.getActivity(), "bdp_error_fail_register");
                }
            }

            @Override
            public void onFailure(FastRegResult fastRegResult) {
                Logger.log("BaiduPlatformSDK", "pass fastReg fail");
                // The failure message is shown only when a result object is given, but tag 45 is
                // submitted on every failure.
                if (fastRegResult != null) {
                    ToastUtil.show(host.getActivity(), fastRegResult.getResultMsg());
                }
                
                TagUploader.submit(host.getActivity(), SessionRecord.create(45));
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        });
    }
    
    /**
     * Success needs both resultCode 0 and a LoginInfo payload. For example, code 0 with other data
     * or code 5 just toasts the message, while code 1001 also submits tag 15. dismissToast runs on
     * every outcome.
     */
    private void upgradeAccount(final int mode) {
        Callback2<Object> callback = new Callback2<Object>() {

            @Override
            public void onResult(int resultCode, String message, Object data) {
                if (resultCode == 0 && data instanceof LoginInfo) {
                    LoginInfo loginInfo = (LoginInfo) data;

                    TagUploader.submit(host.getActivity(), SessionRecord.create(14));
                    
                    // With no alert, the flow finishes at once. With an alert, its text is shown
                    // first on the upgrade-done screen, whose OK then finishes the same way.
                    if(loginInfo.getAlert() == null) {
                        showLoginPrompt();
                    } else {
                        showUpgradeDone(loginInfo.getAlert().getTitle(), loginInfo.getAlert().getBody());
                    }
                } else {
                    if(resultCode >= 1000) {
                        TagUploader.submit(host.getActivity(), SessionRecord.create(15));
                    }
                    ToastUtil.show(host.getActivity(), message);
                }

                smsDialog.dismissToast();
            }
        };

        if (mode == MODE_SMS) {
            // Both calls get the same account, current bduss and callback; only the entry point
            // differs.
            BdGameApi.loginWithAppInfo(host.getActivity(), account, bduss, callback);
        } else {
            BdGameApi.upgradeWithBduss(host.getActivity(), account, bduss, callback);
        }
    }

    private void showLoginPrompt() {
        Context context = host.getActivity();

        // Ends the host with result code 0, the localized bdp_passport_login string as the message
        // and no data.
        host.finishWithResult(0, context.getString(ResourceUtil.getStringId(context, "bdp_passport_login")), null);
    }

    private void showUpgradeDone(String title, String text) {
        UpgradeDoneController controller = new UpgradeDoneController(host, title, text);
        controller.setOnOkListener(new UpgradeDoneController.OnUpgradeOkListener() {
            
            @Override
            public void onOk() {
                showLoginPrompt();
            }
        });
        
        host.replaceController(controller, null);
    }
}
