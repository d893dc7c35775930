/*
 * Gives games one shared entry object whose methods each pass their arguments straight to the
 * facade singleton and return its result unchanged. The lazily built instance takes the facade
 * once in its constructor, so every caller of getInstance reaches the same facade and whatever
 * state it keeps, such as the payment listener, init callback, application context and login
 * status. No method here adds checks, threading or ordering of its own. Preconditions and failure
 * behaviour are therefore those of the matching facade method, whose name often differs from the
 * wrapper's.
 */
package com.bridetra.platform.single;

import android.app.Activity;
import android.content.Context;

import com.bridetra.platform.single.bean.DKAccountInfo;
import com.bridetra.platform.single.callback.DKAccountInitCallBack;
import com.bridetra.platform.single.callback.DKCloseRankCallback;
import com.bridetra.platform.single.callback.DKCompetitionInitCallBack;
import com.bridetra.platform.single.callback.DKGetAccountNicknamesCallBack;
import com.bridetra.platform.single.callback.DKHomeRaceWindowListener;
import com.bridetra.platform.single.callback.DKInitializedCallBack;
import com.bridetra.platform.single.callback.DKPlatformSettings;
import com.bridetra.platform.single.callback.DKProCallbackListener;
import com.bridetra.platform.single.callback.DKQueryOrderStatusCallBack;
import com.bridetra.platform.single.callback.DKQuitGameCallBack;
import com.bridetra.platform.single.callback.DKRestartGameCallback;
import com.bridetra.platform.single.facade.DKPlatformFacade;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCompetitionItem;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.item.NonchessMyRankItem;
import com.bridetra.platform.single.listener.DKPaymentResultListener;

import java.util.ArrayList;

/**
 * Public entry point of the SDK; every call is delegated to the platform facade.
 */
public class DKPlatform {

    /**
     * Facade reference taken once at construction and never reassigned in this class; every public
     * method forwards to it.
     */
    private DKPlatformFacade impl;

    /**
     * Stays null until the first getInstance call creates the wrapper.
     */
    private static DKPlatform instance;

    /**
     * Synchronized on the class so that two threads calling at once cannot both see null and build
     * two wrappers. After the first call it only returns the cached object.
     */
    public static synchronized DKPlatform getInstance() {
        if (instance == null) {
            instance = new DKPlatform();
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance. Fetching the facade here ties this wrapper
     * to the facade's own singleton for its whole life.
     */
    private DKPlatform() {
        impl = DKPlatformFacade.getInstance();
    }

    /**
     * Despite the setter name, this passes the callback to the facade's startInitialization rather
     * than only storing it.
     */
    public void setInitializedCallback(DKInitializedCallBack listener) {
        impl.startInitialization(listener);
    }

    public void init(Activity act, DKPlatformSettings settings) {
        impl.initialize(act, settings);
    }

    public void stopSuspenstionService(Activity activity) {
        impl.suspendActivity(activity);
    }

    public void setPaymentResultListener(DKPaymentResultListener paymentResultListener) {
        impl.setPaymentListener(paymentResultListener);
    }

    public DKPaymentResultListener getPaymentResultListener() {
        return impl.getPaymentListener();
    }

    public DKInitializedCallBack getInitializedCallback() {
        return impl.getInitCallback();
    }

    public void doPay(Context context, GamePropsInfo propsInfo,DKCMMdoData dkcmMdoData) {
        impl.startPayment(context, propsInfo, dkcmMdoData);
    }

    /**
     * Returns whatever the facade's isOrderCached reports for this order id. queryDKOrderStatus is
     * the callback-based lookup that also takes the pay channel data.
     */
    public boolean isItemPaid(String orderId) {
        return impl.isOrderCached(orderId);
    }

    /**
     * Passes the context to the facade's checkMdoSupport, not to a setter, so the effect of this
     * call is whatever that check does.
     */
    public void setSuspensionContext(Context act) {
        impl.checkMdoSupport(act);
    }

    public Context getApplicationContext() {
        return impl.getAppContext();
    }

    public void setApplicationContext(Context pContext) {
        impl.setAppContext(pContext);
    }

    public DKPlatformSettings.SdkMode getSdkMode() {
        return impl.getSdkMode();
    }

    public boolean isLoggedIn() {
        return impl.isLoggedIn();
    }

    /**
     * Delegates to the facade's exit, which is given the activity and the quit callback.
     */
    public void detectDKGameExit(Activity act, DKQuitGameCallBack exit) {
        impl.exit(act, exit);
    }

    public void queryDKOrderStatus(Context ctx, String orderId, DKOrderPayChannelData orderData, DKQueryOrderStatusCallBack callback) {
        impl.queryOrderStatus(ctx, orderId, orderData, callback);
    }

    public void setDKCloseRankCallback(DKCloseRankCallback callback) {
        impl.setCloseRankCallback(callback);
    }

    public void setDKRestartGameCallback(DKRestartGameCallback callback) {
        impl.setRestartGameCallback(callback);
    }

    /**
     * Both listeners go to initCompetition in one call, so the competition and account callbacks
     * are registered together against the given context.
     */
    public void setDKCompetitionCallbackInterface(Context ctx, DKCompetitionInitCallBack clListener, DKAccountInitCallBack
            clickListener) {
        impl.initCompetition(ctx, clListener, clickListener);
    }

    public void showDKCompetitionRankContent(Activity ctx, DKCompetitionItem content) {
        impl.showRank(ctx, content);
    }

    public void showDKCompetitionTipWindow(Activity act,
                                           DKCompetitionItem content, DKHomeRaceWindowListener listener) {
        impl.showHomeRaceWindow(act, content, listener);
    }

    public void doUpload(Activity act, int id, String userId, String sessionId, String account, String leaderBoardID, DKProCallbackListener.DKUploadListener uploadScoreListener, int appId) {
        impl.uploadScore(act, id, userId, sessionId, account, leaderBoardID, uploadScoreListener, appId);
    }

    /**
     * Hands the caller's medal and rank lists, with the rank type, to the facade's showSelfRank as
     * references. No copy is made here.
     */
    public void showDKRankByCPData(Activity ctx,
                                   DKCompetitionItem content,
                                   ArrayList<NonchessMyRankItem> medals,
                                   int rankType,
                                   ArrayList<NonchessMyRankItem> rankItems) {
        impl.showSelfRank(ctx, content, medals, rankType, rankItems);
    }

    public DKAccountInfo getCurrentLoginUserInfo(){
        return impl.getAccountInfo();
    }

    public void getUserNicknamesByUserId(Context ctx, ArrayList<String> userIds, DKGetAccountNicknamesCallBack listener) {
        impl.fetchNicknames(ctx, userIds, listener);
    }

    /**
     * Routes to initSdk, passing in one call the same callback and listener types that
     * setInitializedCallback and setPaymentResultListener pass one at a time, plus the
     * phone-number flag.
     */
    public void setPayCallback(DKInitializedCallBack pInitcallBack, DKPaymentResultListener pPaymentlistener, boolean pMustNeedPhoneNumber) {
        impl.initSdk(pInitcallBack, pPaymentlistener, pMustNeedPhoneNumber);
    }
}
