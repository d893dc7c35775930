/*
 * Static entry point that the game calls. Every method forwards to BDGameSdkFacade or
 * BridetraSdkBridge, and most pass the Context held by SdkContext, so SdkContext must be
 * initialized first (see BDGameApplication). init stores the app key as SdkContext's session
 * token, which ActivityAnalytics checks, and then hands the activity and settings to the bridge,
 * which reports through the given IResponse.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.util.Log;

import com.baidu.bdgame.sdk.core.BDGameSdkFacade;
import com.baidu.bdgame.sdk.core.BridetraSdkBridge;
import com.baidu.bdgame.sdk.core.GameSdkConstants;
import com.baidu.bdgame.sdk.core.SdkContext;
import com.baidu.platformsdk.OrderStatus;
import com.baidu.platformsdk.PayOrderInfo;

public final class BDGameSDK {

    private BDGameSDK() {
    }

    private static String getSdkVersion() {
        return BDGameSdkFacade.getSdkVersion();
    }

    /**
     * 旧版SDK配置适配设定
     */
    public static void oldDKSdkSetting(String dkAppId, String dkAppKey) {
        // Writes process-wide static fields of GameSdkConstants; a later call replaces the earlier
        // values.
        GameSdkConstants.gameId = dkAppId;
        GameSdkConstants.gameKey = dkAppKey;
    }

    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> responser) {
        Log.i("BDGameSDK", "Version: " + getSdkVersion());
        // A null or empty app key leaves the token empty, so ActivityAnalytics then skips its
        // calls; a null setting throws here before the bridge is reached.
        SdkContext.getInstance().setSessionToken(setting.getAppKey());
        BridetraSdkBridge.init(activity, setting, responser);
    }


    public static void setSuspendWindowChangeAccountListener(IResponse<Void> changeAccountResponser) {
        BridetraSdkBridge.bindSuspendWindow(SdkContext.getInstance().getContext(), changeAccountResponser);
    }

    public static void setSessionInvalidListener(IResponse<Void> response) {
        SdkContext.getInstance().setSessionCallback(response);
    }

    public static void login(IResponse<Void> responser) {
        BDGameSdkFacade.login(SdkContext.getInstance().getContext(), responser);
    }
    
    public static void destroy() {
        // Runs three steps in order: bridge logout, showing the toolbar, and then stopping
        // SdkContext's monitor.
        BridetraSdkBridge.logout(SdkContext.getInstance().getContext());
        BDGameSdkFacade.showToolbar(SdkContext.getInstance().getContext());
        SdkContext.getInstance().stopMonitor();
    }

    public static boolean isLogined() {
        return BDGameSdkFacade.isLoggedIn(SdkContext.getInstance().getContext());
    }

    public static String getLoginUid() {
        // Returns the facade's username, not an id.
        return BDGameSdkFacade.getUsername(SdkContext.getInstance().getContext());
    }

    public static String getLoginAccessToken() {
        // Returns the facade's account id.
        return BDGameSdkFacade.getAccountId(SdkContext.getInstance().getContext());
    }

    public static void logout() {
        // Forwards to BDGameSdkFacade.destroy.
        BDGameSdkFacade.destroy(SdkContext.getInstance().getContext());
    }

    public static boolean pay(PayOrderInfo payOrderInfo, String debugCallbackUrl, IResponse<PayOrderInfo> responser) {
        // The boolean is whatever the facade returns; the payment outcome arrives later through
        // responser.
        return BDGameSdkFacade.pay(SdkContext.getInstance().getContext(), payOrderInfo, debugCallbackUrl, responser);
    }

    public static boolean queryPayOrderStatus(String cpOrderSerial, IResponse<OrderStatus> responser) {
        return BDGameSdkFacade.queryOrderStatus(SdkContext.getInstance().getContext(), cpOrderSerial, responser);
    }

    public static void closeFloatView(Activity activity) {
        // The activity parameter is not used.
        BridetraSdkBridge.closeFloatWindow();
    }

    public static void showFloatView(Activity activity) {
        BridetraSdkBridge.showFloatView(activity);
    }
}
