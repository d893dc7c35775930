/*
 * Runs a lottery wheel screen: on creation it requests the six wheel items, and once they arrive
 * and the server reports no earlier draw, it shows the wheel. The start button spins the wheel
 * while the draw request is in flight, and onTaskResult turns the server's chosen item into a
 * final rotation angle. When the spin ends, a prize opens a claim form that asks for a phone
 * number and verification code, or only for confirmation if a phone is already bound; a loss opens
 * a result dialog. Every network reply comes back through onTaskResult or onError, keyed by task
 * id. The canExit flag and the hidden wheel view together decide when closing a dialog also
 * finishes the activity.
 */
package com.bridetra.platform.single.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.service.AppConfig;
import com.bridetra.platform.single.draw.DKDrawTurntableView;
import com.bridetra.platform.single.draw.LotteryCallbackHolder;
import com.bridetra.platform.single.draw.SendCodeCountdown;
import com.bridetra.platform.single.draw.TurntableController;
import com.bridetra.platform.single.item.LotteryItem;
import com.bridetra.platform.single.item.ShareInfo;
import com.bridetra.platform.single.json.RequestBuilder;
import com.bridetra.platform.single.network.DownloadListener;
import com.bridetra.platform.single.network.NetworkServiceHolder;
import com.bridetra.platform.single.network.result.BaseResult;
import com.bridetra.platform.single.network.result.ChannelResult;
import com.bridetra.platform.single.network.result.PayChannelListResult;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.util.ApkUtil;
import com.bridetra.platform.single.util.ClickThrottle;
import com.bridetra.platform.single.util.ExitDialogHelper;
import com.bridetra.platform.single.util.PhoneUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.SharedPrefs;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽奖转盘界面
 */
public class DKLotteryDrawActivity extends DKBaseActivity implements DownloadListener {

    /**
     * The single reusable dialog, rebuilt by createDialog each time the message, claim form or
     * bind result is shown.
     */
    private Dialog dialog;
    /**
     * Dialog built by ExitDialogHelper for final outcomes; closeAll dismisses it together with the
     * other dialogs.
     */
    private Dialog resultDialog;
    /**
     * Set to null by closeAll, which is why showLoading and hideLoading check for null.
     */
    private LoadingDialog loadingDialog;

    private DKDrawTurntableView turntableView;

    /**
     * Inflated wheel layout. While it is GONE, the dismiss listeners treat closing a dialog as
     * closing the whole screen.
     */
    private View lotteryView;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * posted countdown and delayed results run there.
     */
    Handler handler = new Handler();
    private Button startButton;
    private SendCodeCountdown countdown;

    /**
     * Names of the six wheel items in server order, filled when task 51 succeeds and searched by
     * name when task 47 answers.
     */
    String[] prizeNames;
    /**
     * Total rotation passed to the turntable, computed in the task 47 branch of onTaskResult.
     */
    int wheelAngle = 360;
    /**
     * Type of the item the server picked; onRotationEnd opens the claim form only when it equals
     * 1.
     */
    int prizeIndex = -1;
    /**
     * Guards the close button, the back key and the dismiss listeners. It is false while a spin or
     * a claim is in progress.
     */
    boolean canExit = true;
    String prizeCode = "";
    String prizeName = "";
    /**
     * Session token from the server, shown to the user as the bound phone and sent as the phone
     * when no input fields are shown.
     */
    String boundPhone = null;

    TurntableController turntable;

    /**
     * Read by the rotation listener: zero or less lets a period end stop the wheel outright, and
     * exactly 1 lets only the current turns finish.
     */
    int pendingCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Accumulates the prize text and extra fields shown by showBindSuccess, joined with newlines.
     */
    StringBuilder rewardText;
    private void initViews() {
        // Marks the screen as open in the "isShow" preferences; onDestroy writes false under the
        // same key. commit writes synchronously.
        getSharedPreferences("isShow", MODE_PRIVATE).edit().putBoolean("isView", true).commit();

        // 设置对话框的样式
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(ResourceUtil.getLayout(this, "dk_container"));
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        // 设置抽奖界面
        lotteryView = LayoutInflater.from(this).inflate(ResourceUtil.getLayout(this, "dk_new_draw_dialog"), null, false);
        RelativeLayout vContainer = (RelativeLayout)findViewById(ResourceUtil.getId(this, "dk_viewcontainer"));
        vContainer.addView(lotteryView);
        // The wheel stays hidden until task 51 returns six items and the server reports no earlier
        // draw.
        hideLotteryView();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(true);

        // Buttons are bound before initTurntable, because the rotation listener uses startButton.
        bindButtons();

        initTurntable();
        if (turntable != null) {
            turntableView = (DKDrawTurntableView)findViewById(ResourceUtil.getId(this, "dk_draw_turnableview"));
            turntable.bindView(turntableView);

            // Starts the flow: the reply to task 51 decides whether the wheel, the claim form or a
            // result dialog appears.
            requestChosenItems();
        }
    }

    private void bindButtons() {
        startButton = (Button)findViewById(ResourceUtil.getId(this, "dk_draw_startdraw_btn"));
        Button closeButton = (Button)findViewById(ResourceUtil.getId(this, "dk_draw_close_btn"));

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 抽奖点击率
                StatisticsManager.getInstance().recordEvent("lottery_pv", "", "", lotteryId);

                // Blocks a second press and any exit until onRotationEnd, or onError for task 47,
                // releases them.
                startButton.setEnabled(false);
                canExit = false;
                startDraw();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canExit)
                    closeAll();
            }
        });
    }

    /**
     * Wires the turntable callbacks. The controller drives the spin, and these callbacks only
     * change UI state and decide what to show at the end.
     */
    private void initTurntable() {
        turntable = new TurntableController();
        turntable.setListener(new TurntableController.TurntableListener() {
            @Override
            public void onRotationStartup() {
                startButton.setEnabled(false);
            }

            @Override
            public void onRotationEnd(int angle) {
                // Exit is unlocked only when no pending count remains, but the start button is
                // enabled in every case.
                turntable.stop();

                if (pendingCount <= 0) {
                    canExit = true;
                }
                startButton.setEnabled(true);
                // prizeIndex comes from the type of the default item in the task 47 reply; any
                // value other than 1 is treated as a loss, reported as 6001.
                if (prizeIndex == 1) {
                    showAwardDialog();
                } else {
                    showResultDialog(null, "温馨提示", "这次没有中奖,明天还可以抽哦~", "\n下列游戏正在进行抽奖活动\n下载游戏继续抽奖哦。");
                    reportLotteryState(6001);
                }
            }

            @Override
            public void onPeriodStart() {
                // On each new period the wheel either stops at once or finishes its current turns,
                // depending on pendingCount.
                if (pendingCount <= 0) {
                    turntable.stop();
                } else if (pendingCount == 1) {
                    turntable.stopCurrentTurns();
                }
            }
        });
    }

    /**
     * The wheel begins spinning before the reply arrives, so the user sees motion while task 47 is
     * pending; the target angle is applied later in onTaskResult.
     */
    private void startDraw(){
        turntable.start();
        requestLotteryInit();
    }

    /**
     * Task id 47; the reply is handled in the matching branch of onTaskResult, and a failure in
     * onError.
     */
    private void requestLotteryInit() {
        String reqJSON = RequestBuilder.getInstance().buildInitRequest();
        NetworkServiceHolder.getNetworkClient().sendRequest("https://api.example/standalone/lotteryInit"
                , 47, reqJSON, this);
    }

    /**
     * Task id 51, sent once from initViews behind the loading dialog; onTaskResult hides the
     * loader for every task.
     */
    private void requestChosenItems() {
        showLoading("请稍等...");
        String reqJSON = RequestBuilder.getInstance().buildChosenItemsRequest();
        NetworkServiceHolder.getNetworkClient().sendRequest("https://api.example/standalone/lotteryInitChosenItems"
                , 51, reqJSON, this);
    }

    /**
     * Task id 48. When the user already has a bound phone, verifyCode is the empty string.
     */
    private void requestConfirmAward(String mobileNum, String verifyCode,String prizeCode) {
        showLoading("请稍等...");
        String reqJSON = RequestBuilder.getInstance().buildConfirmAwardRequest(mobileNum, prizeCode, verifyCode);
        NetworkServiceHolder.getNetworkClient().sendRequest("https://api.example/standalone/lotteryConfirmaward"
                , 48, reqJSON, this);
    }

    /**
     * Task id 50; the countdown on the get-code button starts only after the request succeeds.
     */
    private void requestVerifyCode(String mobileNum) {
        showLoading("请稍等...");
        String reqJSON = RequestBuilder.getInstance().buildVerifyCodeRequest(mobileNum);
        NetworkServiceHolder.getNetworkClient().sendRequest("https://api.example/standalone/lotterySendVerifycode"
                , 50, reqJSON, this);
    }

    /**
     * 抽奖成功弹出对话框
     */
    public void showAwardDialog() {
        // A null or empty boundPhone selects the form with phone and code fields; any other value
        // shows a confirm-only form.
        if (boundPhone != null && !boundPhone.equals(""))
            showAwardForm(false);
        else
            showAwardForm(true);
    }

    /**
     * @param showPhoneNum 绑定的手机号码不存在时，显示手机号码和验证码，否则显示提示内容
     */
    public void showAwardForm(boolean showPhoneNum) {
        // Replaces any dialog still showing without letting its dismiss listener finish the
        // activity.
        createDialog();

        dialog.findViewById(ResourceUtil.getId(this, "dk_layout_dialog_title_main")).setVisibility(View.VISIBLE);
        ((TextView)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_tv_tip_title"))).setText("恭喜您");
        ((TextView)dialog.findViewById(ResourceUtil.getId(this, "dkMainHeadTxt"))).setText("领奖信息");

        dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_linear_edit")).setVisibility(View.VISIBLE);
        dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_linear_content")).setVisibility(View.GONE);
        dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_tv_tip_content")).setVisibility(View.GONE);

        final EditText phoneField = (EditText)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_et_phone"));
        final EditText codeField = (EditText)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_et_verifycode"));
        final Button getCodeBtn = (Button)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_btn_getverify"));
        // The countdown is recreated for each form so that it drives this form's button. ready is
        // cleared here and set again when task 50 succeeds.
        countdown = new SendCodeCountdown(this).setButton(getCodeBtn).setHandler(handler);
        SendCodeCountdown.ready = false;
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickThrottle drops taps that come too quickly, so duplicate code requests are
                // not sent.
                if (ClickThrottle.isRapidClick()) {
                    return;
                }
                if (!checkPhone(phoneField)) {
                    return;
                }

                requestVerifyCode(phoneField.getText().toString());
            }
        });

        TextView tipField = (TextView)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_tv_drawtype_tip"));
        // showPhoneNum true keeps the input fields; false hides all three and shows the bound
        // phone in the tip text.
        if (showPhoneNum) {
            String text = String.format("获得%s,请输入手机号码领取奖品。", prizeName);
            tipField.setText(text);
        } else {
            phoneField.setVisibility(View.GONE);
            codeField.setVisibility(View.GONE);
            getCodeBtn.setVisibility(View.GONE);
            String text = String.format("获得%s,您已绑定手机号%s\n请点击确认直接领取奖品。", prizeName, boundPhone);
            tipField.setText(text);
        }


        // dk_dialog_btn1 acts as the back button. The wheel is hidden at the end of this method,
        // so dismissing the dialog with canExit true closes the activity.
        Button sureButton = (Button)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_btn1"));
        sureButton.setVisibility(View.VISIBLE);
        sureButton.setText("返回");
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canExit = true;
                dialog.dismiss();
            }
        });

        Button cancelButton = (Button)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_btn2"));
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText("确认");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isRapidClick()) {
                    return;
                }
                // Phone and code are validated only when they were shown; otherwise the bound
                // phone is sent with an empty code.
                if (showPhoneNum) {
                    if (!checkPhone(phoneField)) {
                        return;
                    }
                    if (!checkVerifyCode(codeField)) {
                        return;
                    }
                    requestConfirmAward(phoneField.getText().toString(), codeField.getText().toString(), prizeCode);
                } else {
                    requestConfirmAward(boundPhone, "", prizeCode);
                }
            }
        });
        dialog.show();
        // Hiding the wheel after the form is shown makes the form's dismiss listener treat any
        // close as an exit.
        hideLotteryView();
    }

    public void showNotWon() {
        // Same layout as the claim form, with the edit area and content area hidden and only the
        // tip text shown.
        createDialog();

        ((TextView)dialog.findViewById(ResourceUtil.getId(this, "dkMainHeadTxt"))).setText("未中奖");

        dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_linear_edit")).setVisibility(View.GONE);
        dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_linear_content")).setVisibility(View.GONE);

        TextView textView = (TextView)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_tv_tip_content"));
        textView.setVisibility(View.VISIBLE);
        textView.setText("这次没有中奖,明天还可以抽哦");

        Button cancelButton = (Button)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_btn1"));
        // btn1 is hidden, so only the "返回游戏" button is visible; both buttons release exit before
        // dismissing.
        cancelButton.setVisibility(View.GONE);
        cancelButton.setText("关闭");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canExit = true;
                dialog.dismiss();
            }
        });
        Button sureButton = (Button)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_btn2"));
        sureButton.setVisibility(View.VISIBLE);
        sureButton.setText("返回游戏");
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canExit = true;
                dialog.dismiss();
            }
        });
        dialog.show();
        hideLotteryView();
    }

    /**
     * Generic one-message dialog, used for the bind failure and for a task 51 reply that does not
     * hold exactly six items.
     */
    public void showMessageDialog(String title, String message) {
        createDialog();

        ((TextView)dialog.findViewById(ResourceUtil.getId(this, "dkMainHeadTxt"))).setText(title);

        dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_linear_edit")).setVisibility(View.GONE);
        dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_linear_content")).setVisibility(View.GONE);

        TextView textView = (TextView)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_tv_tip_content"));
        textView.setVisibility(View.VISIBLE);
        textView.setText(message);

        Button cancelButton = (Button)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_btn1"));
        cancelButton.setVisibility(View.GONE);
        cancelButton.setText("关闭");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canExit = true;
                dialog.dismiss();
            }
        });
        Button sureButton = (Button)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_btn2"));
        sureButton.setVisibility(View.VISIBLE);
        sureButton.setText("返回游戏");
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canExit = true;
                dialog.dismiss();
            }
        });
        dialog.show();
        hideLotteryView();
    }

    /**
     * Fills the bind-result layout from ShareInfo. Each user-info row is hidden when its value is
     * null or empty.
     */
    public void showBindSuccess(ShareInfo info) {
        createDialog();

        ((TextView)dialog.findViewById(ResourceUtil.getId(this, "dkMainHeadTxt"))).setText("绑定成功");

        dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_linear_edit")).setVisibility(View.GONE);
        dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_linear_content")).setVisibility(View.VISIBLE);
        dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_tv_tip_content")).setVisibility(View.GONE);

        TextView textView = (TextView)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_tv_sendphone_tip"));
        // Counts the hidden rows for phone and Baidu id; when both are hidden (goneNum 2) the
        // user-info heading is hidden too.
        int goneNum = 0;
        {
            TextView nameField = (TextView)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_phone_linear"))
                    .findViewById(ResourceUtil.getId(this, "dk_dialog_tv_value"));
            if (info.getPhone() != null && !info.getPhone().equals("")) {
                nameField.setText(info.getPhone());

                // Uses the text already in the layout as a format pattern and inserts the phone
                // number into it.
                textView.setText(String.format(textView.getText().toString(), info.getPhone()));
            } else {
                goneNum++;
                textView.setVisibility(View.GONE);
                dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_phone_linear")).setVisibility(View.GONE);
            }
        }
        {
            TextView nameField = (TextView)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_baiduid_linear"))
                    .findViewById(ResourceUtil.getId(this, "dk_dialog_tv_value"));
            if (info.getBaiduId() != null && !info.getBaiduId().equals("")) {
                nameField.setText(info.getBaiduId());

            } else {
                goneNum++;
                dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_baiduid_linear")).setVisibility(View.GONE);
            }
        }
        if (goneNum == 2) {
            dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_tv_userinfo_tip")).setVisibility(View.GONE);
        }

        // Index 1 is the prize text; indexes 2 to 5 fill dk_dialog_tv_value1 to value4. The loop
        // stops at the first missing value. For example, prize text "A" with fields 2 and 3 set
        // and 4 null gives "A\nX\nY", with only value1 and value2 shown.
        rewardText = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            if (i == 1) {
                TextView prizeField = (TextView)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_tv_drawsuccess_tip"));
                if (info.getPrizeText() != null && !info.getPrizeText().equals("")) {
                    prizeField.setText(info.getPrizeText());
                    rewardText.append(info.getPrizeText());
                } else {
                    // Without prize text, no extra fields are shown at all.
                    prizeField.setVisibility(View.GONE);
                    break;
                }
            } else {
                TextView extraField = (TextView)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_tv_value" + (i - 1)));
                String nullableValue = null;
                if ((nullableValue = info.getFieldByIndex(i)) != null) {
                    extraField.setVisibility(View.VISIBLE);
                    extraField.setText(nullableValue);
                    rewardText.append("\n").append(nullableValue);
                } else {
                    break;
                }
            }
        }

        Button cancelButton = (Button)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_btn1"));
        cancelButton.setVisibility(View.GONE);
        Button sureButton = (Button)dialog.findViewById(ResourceUtil.getId(this, "dk_dialog_btn2"));
        sureButton.setVisibility(View.VISIBLE);
        sureButton.setText("确认");
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canExit = true;
                dialog.dismiss();
            }
        });
        dialog.show();
        hideLotteryView();
    }

    @Override
    public void onTaskResult(int taskId, BaseResult result, int arg2) {
        hideLoading();
        int curIndex = 0;
        switch (taskId) {
            case 47:
                PayChannelListResult initResp = (PayChannelListResult)result;

                // curIndex stays 0 when no wheel name matches the server's chosen item.
                for (int i = 0; i < prizeNames.length; i++) {
                    if (prizeNames[i].equals(initResp.getDefaultChannel().getName())) {
                        curIndex = i;
                        break;
                    }
                }
                prizeName = initResp.getDefaultChannel().getName();
                prizeIndex = initResp.getDefaultChannel().getType();
                prizeCode = initResp.getDefaultChannel().getCode();
                boundPhone = initResp.getSessionToken();
                // Retry counts 1, 2 and 3 skip the stop angle: 1 opens the claim form, 2 reports a
                // loss and 3 reports an earlier draw.
                if (initResp.getRetryCount() == 1) {
                    showAwardDialog();
                } else if (initResp.getRetryCount() == 2) {
                    showResultDialog(null, "温馨提示", "这次没有中奖,明天还可以抽哦~", "\n下列游戏正在进行抽奖活动\n下载游戏继续抽奖哦。");
                    reportLotteryState(6001);
                } else if (initResp.getRetryCount() == 3) {
                    showResultDialog(null, "温馨提示", "您已经抽过奖了,下次还有机会哦~", "\n下列游戏正在进行抽奖活动\n下载游戏继续抽奖哦。");
                    reportLotteryState(6002);
                } else {
                    // 计算转动角度
                    wheelAngle = 360 + ((6 - curIndex) * 60) + (360);

                    turntable.startRotation(wheelAngle);
                }
                break;
            case 50:
                // Marks the code as sent and posts the countdown runnable on the activity's
                // handler, which updates the get-code button.
                SendCodeCountdown.ready = true;
                if (countdown != null) {
                    handler.post(countdown);
                }
                break;
            case 48:
                ChannelResult confirmResp = (ChannelResult)result;
                // Code 0 shows a failure message and code 1 shows the result dialog and reports
                // 6004; any other code only hides the loader.
                if (confirmResp.getChannelCode() == 0) {
                    //bind fail.
                    showMessageDialog("绑定失败", "手机号绑定失败,请稍后再试");
                } else if (confirmResp.getChannelCode() == 1) {
                    showResultDialog(confirmResp.getChannelInfo(), "温馨提示", "", "下载以下游戏可继续参加抽奖哦~");
                    // 绑定成功，上报抽奖结果
                    reportLotteryState(6004);
                }
                break;
            case 51:
                PayChannelListResult chooseResp = (PayChannelListResult)result;
                // 抽奖ID统计
                this.lotteryId = chooseResp.getMode();
                if (lotteryId != -1) {
                    StatisticsManager.getInstance().recordEvent("lottery_show", "", "", lotteryId);
                }

                // The wheel layout and the angle formula assume six items; any other count ends
                // the flow with an error dialog and leaves the wheel hidden.
                if (chooseResp.getChannels().size() != 6) {
                    showMessageDialog("抽奖失败", "网络异常,请稍后再试");

                    return;
                } else if (chooseResp.getRetryCount() == 1) {
                    // 已中奖，跳过轮盘，直接弹出领奖信息
                    prizeName = chooseResp.getDefaultChannel().getName();
                    prizeIndex = chooseResp.getDefaultChannel().getType();
                    prizeCode = chooseResp.getDefaultChannel().getCode();
                    boundPhone = chooseResp.getSessionToken();
                    showAwardDialog();
                } else if (chooseResp.getRetryCount() == 2) {
                    showResultDialog(null, "温馨提示", "这次没有中奖,明天还可以抽哦~", "\n下列游戏正在进行抽奖活动\n下载游戏继续抽奖哦。");
                    // 未中奖
                    reportLotteryState(6001);
                } else if (chooseResp.getRetryCount() == 3) {
                    showResultDialog(null, "温馨提示", "您已经抽过奖了,下次还有机会哦~", "\n下列游戏正在进行抽奖活动\n下载游戏继续抽奖哦。");
                    // 已经抽过奖
                    reportLotteryState(6002);
                } else {
                    // Only here are the wheel names filled and the wheel made visible; the items
                    // are cast to LotteryItem.
                    prizeNames = new String[chooseResp.getChannels().size()];
                    curIndex = 0;
                    for (int i = 0; i < prizeNames.length; i++) {
                        prizeNames[i] = ((LotteryItem) chooseResp.getChannels().get(i)).getName();
                    }
                    turntableView.setPrizeNames(prizeNames);
                    showLotteryView();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStateChanged(DownloadListener.DownloadState state, int retryCount) {

    }

    @Override
    public void onProgressUpdate(long curSize, long total, int precent) {

    }

    @Override
    public void onError(int taskId, int errorCode, int favId, String msg) {
        hideLoading();
        if (msg.contains("验证码错")) {
            ToastUtil.showToast(DKLotteryDrawActivity.this, "验证码错误,请重新填写");
        } else {
            // A failed draw request stops the spinning wheel and releases the start button and
            // exit that the click had locked; other task failures only show the network error
            // toast.
            if (taskId == 47) {
                if (turntable != null) {
                    turntable.stop();
                }
                if (startButton != null) {
                    startButton.setEnabled(true);
                }
                canExit = true;
            }
            ToastUtil.handleNetworkError(this, taskId, errorCode, favId, msg);
        }
    }

    /**
     * A dialog that is still showing has its dismiss listener removed before it is dismissed, so it
     * does not close the activity while the next dialog replaces it. Every call builds a new
     * Dialog, so earlier listeners point to the dialog field as it is now.
     */
    private Dialog createDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        dialog = null;
        dialog = new Dialog(this, ResourceUtil.getStyle(this, "DK.Theme.NoBackGround.NoAnimation"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtil.getLayout(this, "dk_layout_dialog_draw"));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.findViewById(ResourceUtil.getId(this, "dkMainHeadBack")).setVisibility(View.GONE);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // With the wheel hidden and exit allowed, closing this dialog finishes the
                // activity.
                if (lotteryView != null && lotteryView.getVisibility() == View.GONE) {
                    if (canExit)
                        closeAll();
                }
            }
        });
        return dialog;
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoading(String message) {
        // A loader that is already visible keeps its current message, because the new one is
        // ignored.
        if (loadingDialog  != null && !loadingDialog.isShowing()) {
            loadingDialog.showMessage(message);
        }
    }

    /**
     * Stores the code under the prefixed "share_lottery_state" key and forwards it as
     * {"bd_lottery_result": code} to the registered callback, if any. Codes used here: 6001 loss,
     * 6002 earlier draw, 6004 successful bind.
     */
    private void reportLotteryState(int ret) {
        SharedPrefs.getInstance(this).putInt(ApkUtil.getPrefix() + "share_lottery_state", ret);

        IDKSDKCallBack callback = null;
        if ((callback = LotteryCallbackHolder.getInstance().getCallback()) != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("bd_lottery_result", ret);
            } catch (JSONException exp) {
                exp.printStackTrace();
            }
            callback.onResponse(json.toString());
        }
    }

    private void saveLastDrawDate() {
        // Stores the value returned by ApkUtil.getPrefix under "share_last_lottery_date".
        SharedPrefs.getInstance(this).putString("share_last_lottery_date", ApkUtil.getPrefix());
    }

    private boolean checkPhone(EditText phoneField) {
        // Validation runs on the trimmed text: empty, not 11 characters, or rejected by PhoneUtil.
        // Each failure focuses the field, marks it with the error background and shows a toast.
        String phoneNum = phoneField.getText().toString().trim();
        if ("".equals(phoneNum)) {
            phoneField.requestFocus();
            phoneField.setBackgroundResource(ResourceUtil.getDrawable(this, "dk_editview_pay_wrong"));

            ToastUtil.showToast(this, "请输入正确手机号");
            return false;
        } else if (phoneNum.length() != 11) {
            phoneField.requestFocus();
            phoneField.setBackgroundResource(ResourceUtil.getDrawable(this, "dk_editview_pay_wrong"));

            ToastUtil.showToast(this, getString(ResourceUtil.getString(this, "dk_toast_error_credit_phone_length")));
            return false;
        } else if (PhoneUtil.isInvalid(phoneNum)) {
            phoneField.requestFocus();
            phoneField.setBackgroundResource(ResourceUtil.getDrawable(this, "dk_editview_pay_wrong"));

            ToastUtil.showToast(this, getString(ResourceUtil.getString(this, "dk_phonenum_rule_error")));
            return false;
        }
        return true;
    }

    private boolean checkVerifyCode(EditText verifyCodeField) {
        // Only emptiness is checked here; the server verifies the code itself.
        String code = verifyCodeField.getText().toString().trim();
        if ("".equals(code)) {
            verifyCodeField.requestFocus();
            verifyCodeField.setBackgroundResource(ResourceUtil.getDrawable(this, "dk_editview_pay_wrong"));

            ToastUtil.showToast(this, "请输入验证码");
            return false;
        }
        return true;
    }

    public void showLotteryView() {
        if (lotteryView != null) {
            lotteryView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLotteryView() {
        if (lotteryView != null) {
            lotteryView.setVisibility(View.GONE);
        }
    }
    /**
     * Set in onDestroy so that showResultDialog ignores replies that arrive after the activity is
     * gone.
     */
    boolean destroyed = false;
    @Override
    protected void onDestroy() {
        destroyed = true;
        getSharedPreferences("isShow", MODE_PRIVATE).edit().putBoolean("isView", false).commit();
        super.onDestroy();
    }

    /**
     * Dismisses and clears all three dialogs before finishing, so no window outlives the activity.
     */
    private void closeAll() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (resultDialog != null) {
            resultDialog.dismiss();
            resultDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        this.finish();
    }

    /**
     * Builds a fixed list of six items, with the fourth of type 1, and feeds canned replies for
     * tasks 47, 48 and 51 back through postResultDelayed; other task ids produce nothing.
     */
    public void mockResponse(String url, int taskId, String body, DownloadListener listener) {
        LotteryItem item1 = new LotteryItem();
        item1.setType(5);
        item1.setName("很遗憾1");
        item1.setCode("1");

        LotteryItem item2 = new LotteryItem();
        item2.setType(5);
        item2.setName("很遗憾2");
        item2.setCode("2");

        LotteryItem item3 = new LotteryItem();
        item3.setType(5);
        item3.setName("很遗憾3");
        item3.setCode("3");

        LotteryItem item4 = new LotteryItem();
        item4.setType(1);
        item4.setName("中奖4");
        item4.setCode("1234567");

        LotteryItem item5 = new LotteryItem();
        item5.setType(5);
        item5.setName("很遗憾5");
        item5.setCode("5");

        LotteryItem item6 = new LotteryItem();
        item6.setType(5);
        item6.setName("很遗憾6");
        item6.setCode("6");

        List<LotteryItem> items = new ArrayList<LotteryItem>();
        items.add(item1);
        items.add(item2);
        items.add(item3);
        items.add(item4);
        items.add(item5);
        items.add(item6);
        switch (taskId) {
            case 47:
                PayChannelListResult initResp = new PayChannelListResult();
                initResp.setVersion("2014");
                initResp.setChannels(items);
                // Leaves the retry count at its default, so onTaskResult spins to item 4 (curIndex
                // 3, 360 + 180 + 360 = 900).
                initResp.setDefaultChannel(item4);
                postResultDelayed(taskId, initResp);
                break;
            case 48:
                ShareInfo info = new ShareInfo();
                info.setName("samplexmosijfijsoidf");
                info.setTitle("13812341234");
                info.setIconUrl("游戏激活码");
                info.setSummary("XMOSDFJIWOIEJ");
                ChannelResult confirmResp = new ChannelResult();
                confirmResp.setChannelCode(1);
                confirmResp.setChannelInfo(info);
                postResultDelayed(taskId, confirmResp);
                break;
            case 51:
                PayChannelListResult chooseResp = new PayChannelListResult();
                chooseResp.setVersion("2014");
                chooseResp.setChannels(items);
                postResultDelayed(taskId, chooseResp);
                break;
            default:
                break;
        }
    }

    /**
     * Delivers the result to onTaskResult on the handler's thread after 5000 ms, passing the task
     * id again as the third argument.
     */
    private void postResultDelayed(final int taskId, final BaseResult result) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTaskResult(taskId, result, taskId);
            }
        }, 5 * 1000);
    }

    private void showResultDialog(ShareInfo info, String titleText, String prizeText, String tailText) {
        // Late replies must not show a window on a finishing or destroyed activity.
        if (isFinishing() || destroyed) {
            return;
        }
        // Its dismiss listener always releases exit first, so closing the result dialog ends the
        // screen whenever the wheel is hidden.
        resultDialog = ExitDialogHelper.createAwardDialog(this, AppConfig.getInstance().getUid(), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                canExit = true;
                if (lotteryView != null && lotteryView.getVisibility() == View.GONE) {
                    if (canExit)
                        closeAll();
                }
            }
        }, info, titleText, prizeText, tailText);
        // canExit is cleared before the form dialog is dismissed, so that dialog's own dismiss
        // listener does not finish the activity while the result dialog takes its place.
        if (dialog != null && dialog.isShowing()) {
            canExit = false;
            dialog.dismiss();
        }
        resultDialog.show();
        hideLotteryView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed while a spin or claim holds canExit false.
        if(keyCode == KeyEvent.KEYCODE_BACK ) {
            if (!canExit) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set from the mode in the task 51 reply and sent with both statistics events.
     */
    int lotteryId = -1;
}
