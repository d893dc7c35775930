/*
 * Drives the pay-center flow for a screen: it shows toasts, the payment confirmation dialog and
 * the exit dialog, records when its work is complete, and hands results to views through
 * dispatched events. Dialog display and dismissal are posted to a main-looper handler. Views check
 * isDone when they are created or resumed and call deliverData to receive results that arrived
 * earlier. After showLoadingResult or showBackResult, views read getResultText and
 * consumeResultPending.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import com.bridetra.platform.single.util.ResourceUtil;

public abstract class PayCenterPresenter extends OrientationController {

    /**
     * Event codes dispatched by showLoadingResult and showBackResult; PayCenterServiceActivity
     * maps them to a retry button or a back button.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_BACK = 1;

    private Handler handler;
    private Activity activity;
    protected Context context;
    /**
     * A single payment dialog is created lazily and reused for every showPayDialog and
     * showCardDialog call.
     */
    private PayConfirmDialog payDialog;

    public PayCenterPresenter(ControllerStack host) {
        super(host);
        this.activity = host.getActivity();
        this.context = activity;
        initHandler();
    }

    private void initHandler() {
        // Bound to the application's main looper, so posted work runs on the UI thread whichever
        // thread calls post.
        handler = new Handler(getAppContext().getMainLooper());
    }

    public void post(Runnable r) {
        handler.post(r);
    }

    public void postDelayed(Runnable r, long duration) {
        handler.postDelayed(r, duration);
    }

    public void showLoadingTips() {
        showToast(ResourceUtil.getStringValue(activity, "bdp_dialog_loading_paycenter_tips"));
    }

    public void showTip(String tip) {
        showToast(tip);
    }

    public void hideLoadingDialog() {
        this.post(new Runnable() {
            @Override
            public void run() {
                dismissToast();
            }
        });
    }

    // 延时隐藏对话框
    public void hideLoadingDelayed(long duration) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissToast();
            }
        }, duration);
    }

    // 显示支付确认对话框
    protected void showPayDialog(PayConfirmDialog.CardType type, String amount,
            String goodPrice, String beanSave, String exchange,
            View.OnClickListener ensureListener, View.OnClickListener cancelListener) {
        // Empty arguments skip their setter, so a value set by an earlier call on the reused
        // dialog stays visible. The listeners, by contrast, are always replaced, even with null.
        if (payDialog == null) {
            payDialog = new PayConfirmDialog.Builder(getActivity()).build();
        }
        if (!TextUtils.isEmpty(amount)) {
            payDialog.setAmount(type, amount);
        }
        if (!TextUtils.isEmpty(goodPrice)) {
            payDialog.setGoodPrice(goodPrice);
        }
        if (!TextUtils.isEmpty(beanSave)) {
            payDialog.setBeanSave(beanSave);
        }
        if (!TextUtils.isEmpty(exchange)) {
            payDialog.setExchangeTips(exchange);
        }
        payDialog.setEnsureListener(ensureListener);
        payDialog.setCancelListener(cancelListener);
        // Only the show is posted; the setters above run on the calling thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                payDialog.show();
            }
        });
    }

    // 显示支付确认对话框（百度豆支付失败提示）
    protected void showCardDialog(PayConfirmDialog.CardType type, String amount, String goodPrice,
            String failBean, String exchangeTips, View.OnClickListener ensureListener,
            View.OnClickListener cancelListener) {
        if (payDialog == null) {
            payDialog = new PayConfirmDialog.Builder(getActivity()).build();
        }
        if (!TextUtils.isEmpty(amount)) {
            payDialog.setAmount(type, amount);
        }
        if (!TextUtils.isEmpty(goodPrice)) {
            payDialog.setGoodPrice(goodPrice);
        }
        // setFailBean writes to the same view as setBeanSave, so in this dialog the failure text
        // fills that line.
        if (!TextUtils.isEmpty(failBean)) {
            payDialog.setFailBean(failBean);
        }
        if (!TextUtils.isEmpty(exchangeTips)) {
            payDialog.setExchangeTips(exchangeTips);
        }
        payDialog.setEnsureListener(ensureListener);
        payDialog.setCancelListener(cancelListener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                payDialog.show();
            }
        });
    }

    // 关闭 对话框
    protected void dismissPayDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (payDialog != null) {
                    payDialog.dismiss();
                }
            }
        });
    }

    private boolean done = false;
    private ConfirmDialog confirmDialog;
    private String payResultText;

    public final boolean isDone() {
        return done;
    }

    /**
     * done is set only after dispatchEvent returns, so handlers running during the dispatch still
     * see isDone as false; synchronized keeps concurrent completions from interleaving.
     */
    protected synchronized <T> void completeWith(T result) {
        this.dispatchEvent(result);
        done = true;
    }

    protected abstract void deliverData();

    public void showConfirmDialog() {
        if (confirmDialog == null) {
            // Built once and reused. Confirming finishes the activity before dismissing the
            // dialog, while cancelling only dismisses it.
            confirmDialog = new ConfirmDialog.Builder(this.activity)
                    .withEnsure(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishActivity();
                            confirmDialog.dismiss();
                        }
                    })
                    .withCancel(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    }).build();
        }
        confirmDialog.show();
    }

    @Override
    protected void onOrientationChanged() {
        super.onOrientationChanged();
        // Only dialogs that are currently showing are refitted; hidden ones are sized again by
        // PayDialogBase.show.
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.fitToScreen();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.fitToScreen();
        }
    }

    public String getResultText() {
        return payResultText;
    }

    private boolean resultPending = false;

    /**
     * Returns the pending flag and clears it, so a stored result is reported to at most one
     * caller.
     */
    public boolean consumeResultPending() {
        boolean result = resultPending;
        resultPending = false;
        return result;
    }

    public void showLoadingResult(String resText) {
        // The flag and the text are stored before dispatching, so a view that is not yet listening
        // can pick them up later through consumeResultPending and getResultText.
        resultPending = true;
        payResultText = resText;
        dispatchEventCode(STATE_LOADING);
    }

    public void showBackResult(String resText) {
        resultPending = true;
        payResultText = resText;
        dispatchEventCode(STATE_BACK);
    }

    public void onRetry() {
    }
}
