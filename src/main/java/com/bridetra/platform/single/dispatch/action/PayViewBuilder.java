/*
 * Decides which payment view to show for an amount and fills a ChannelViewData with the view type,
 * channel name and channel data. createPayView is the entry point. Without a SIM or for the
 * "qpfangshua" label, it returns the "other" view. Otherwise it looks up channel info for the key,
 * amount and carrier. On the "cm" carrier it tries MM, then gbSDK, then mdo through
 * applyChannelData, each gated by a daily spending limit. Other carriers use the configured
 * channel if within its limit, or else scan the cached channel list. Every fallback ends in
 * VT_PayMainOtherView, marked available only when the third-party config has an entry for the key.
 */
package com.bridetra.platform.single.dispatch.action;

import android.content.Context;

import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.db.BillingStats;
import com.bridetra.platform.single.db.ChannelDataStore;
import com.bridetra.platform.single.db.ChannelManager;
import com.bridetra.platform.single.db.ThirdPayDao;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKPropsChannelInfo;
import com.bridetra.platform.single.launch2.PayChannel;
import com.bridetra.platform.single.launch2.SmsAmountsItem;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.AppUtil;
import com.bridetra.platform.single.util.DateUtil;
import com.bridetra.platform.single.util.DeviceUtil2;
import com.bridetra.platform.single.util.PrefsStore;
import com.bridetra.platform.single.view.model.ChannelViewData;

import java.util.ArrayList;
import java.util.List;

public class PayViewBuilder {
    // The valid channels of the amount, between createViewFromChannelList and buildViewFromChannels.
    private List<PayChannel> validChannelAmountList;

    /**
     * Fallback view with no channel name; hasChannelEntry decides whether it is marked available.
     */
    public ChannelViewData createDefaultView(String channelKey) {
        ChannelViewData value = new ChannelViewData();
        value.setChannelName("");
        value.setViewType(ViewType.VT_PayMainOtherView);
        value.setAvailable(hasChannelEntry(channelKey));
        return value;
    }

    /**
     * amount is a lookup key and, in applyChannelData, is parsed with Double.valueOf, so a
     * non-numeric value throws NumberFormatException on the "cm" paths.
     */
    public ChannelViewData createPayView(String channelKey, String amount,
            DKCMMdoData mdoInfo,
            DKCMMMData mmInfo,
            DKCMGBData gbInfo, String sdkLable) {
        DKContainerActivity context = SdkManager.getInstance().getController().getContainerActivity();
        ChannelViewData value = new ChannelViewData();
        // With no SIM or this label, no carrier channel is tried at all.
        if (!DeviceUtil2.hasSim(context) || "qpfangshua".equals(sdkLable)) {

            value.setChannelName("");
            value.setViewType(ViewType.VT_PayMainOtherView);
            value.setAvailable(hasChannelEntry(amount));
            return value;
        }

        DKPropsChannelInfo channelInfo = ChannelManager.getInstance(context)
                .getChannelInfo(channelKey, amount, DKSingleSDKSettings.PHONE_MNC);


        String appKey = AppUtil.getAppKey(context);
        // Null info, or info whose dest and code are both empty, means no direct configuration. On
        // "cm" the SDK channels are still tried; on other carriers the cached list decides.
        if (null == channelInfo
                || ("".equals(channelInfo.getDest()) && "".equals(channelInfo.getCode()))) {
            if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)) {
                applyChannelData(value, context, amount, channelInfo, appKey, mdoInfo, mmInfo,
                        gbInfo);
                // The priority is MM, then gbSDK, then mdo. Each needs data left by
                // applyChannelData, and MM and gbSDK also need their init flag. A chosen SDK view
                // is marked unavailable.
                if (value.getSecondaryInfo() != null && DKSingleSDKSettings.MOBILE_MM_INIT_IS_OK) {

                    value.setAvailable(false);
                    value.setChannelName("MM");
                    value.setViewType(ViewType.VT_PayCMMMView);
                }
                else if (value.getGbData() != null
                        && DKSingleSDKSettings.GAMEBASE_SDK_INIT_IS_OK) {
                    value.setAvailable(false);
                    value.setChannelName("gbSDK");
                    value.setViewType(ViewType.VT_PayCMGBView);
                    return value;
                }
                else if (value.getPrimaryInfo() != null) {
                    value.setAvailable(false);
                    value.setChannelName("mdo");
                    value.setViewType(ViewType.VT_PayMainSMSView);
                }
                else {
                    // No SDK channel qualified: search the whole cached list with no starting
                    // channel and clear the mdo data.
                    value = createViewFromChannelList(context, amount, appKey, "");
                    value.setMdoData((DKCMMdoData) null);

                }
                return value;
            }
            else {
                value = createViewFromChannelList(context, amount, appKey, "");
                value.setMdoData((DKCMMdoData) null);
                return value;
            }
        }
        else {
            String initChannel = channelInfo.getChannel();
            // A configured channel that is null, empty or "other" goes straight to the fallback
            // view with mdo data cleared.
            if (null == initChannel || "".equals(initChannel) || "other".equals(initChannel)) {
                value.setChannelName("");
                value.setViewType(ViewType.VT_PayMainOtherView);
                value.setMdoData((DKCMMdoData) null);
                value.setAvailable(hasChannelEntry(amount));
                return value;
            }

            // 如果是中国移动，为了按照顺序支付，走第三方配置
            if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)) {
                // Same priority as the unconfigured branch, but the mdo view also carries an
                // SmsAmountsItem built from the configured code and dest.
                applyChannelData(value, context, amount, channelInfo, appKey, mdoInfo, mmInfo,
                        gbInfo);
                if (value.getSecondaryInfo() != null && DKSingleSDKSettings.MOBILE_MM_INIT_IS_OK) {

                    value.setAvailable(false);
                    value.setChannelName("MM");
                    value.setViewType(ViewType.VT_PayCMMMView);
                    return value;
                }
                else if (value.getGbData() != null && DKSingleSDKSettings.GAMEBASE_SDK_INIT_IS_OK) {
                    value.setAvailable(false);
                    value.setChannelName("gbSDK");
                    value.setViewType(ViewType.VT_PayCMGBView);
                    return value;
                }
                else if (value.getPrimaryInfo() != null) {
                    value.setAvailable(false);
                    value.setChannelName("mdo");
                    value.setViewType(ViewType.VT_PayMainSMSView);
                    SmsAmountsItem entry = new SmsAmountsItem(amount, channelInfo.getCode(),
                            channelInfo.getDest(),
                            channelInfo.getChannel());
                    value.setSmsItem(entry);
                    return value;
                }
                // If no SDK channel qualified, a configured channel other than "mdo" is shown
                // directly as an SMS view without a daily-limit check; a configured "mdo" falls
                // back to the cached list.
                if (!initChannel.equals("mdo")) {
                    SmsAmountsItem entry = new SmsAmountsItem(amount, channelInfo.getCode(),
                            channelInfo.getDest(),
                            channelInfo.getChannel());
                    value.setViewType(ViewType.VT_PayMainSMSView);
                    value.setChannelName(initChannel);
                    value.setSmsItem(entry);
                    return value;
                }
                value = createViewFromChannelList(context, amount, appKey, "");
                value.setMdoData((DKCMMdoData) null);
                return value;
            }
            // Other carriers use the configured channel when its price keeps today's total within
            // its limit. The view follows the channel name: cu_wo, cu_wostore, or an SMS view for
            // anything else.
            if (!isAmountExceeded(initChannel, channelInfo.getPrice(), appKey)) {
                if ("cu_wo".equals(initChannel)) {
                    value.setViewType(ViewType.VT_PayWoReadView);
                    value.setChannelName("cu_wo");
                }
                else if ("cu_wostore".equals(initChannel)) {
                    value.setViewType(ViewType.VT_PayCPWoShopView);
                    value.setChannelName("cu_wostore");
                }
                else {
                    value.setViewType(ViewType.VT_PayMainSMSView);
                    value.setChannelName(initChannel);
                }
                SmsAmountsItem entry = new SmsAmountsItem(amount, channelInfo.getCode(),
                        channelInfo.getDest(),
                        channelInfo.getChannel());
                value.setSmsItem(entry);
                return value;
            }
            else {
                // Limit reached: scan the cached list starting after the configured channel, so it
                // is not offered again.
                value = createViewFromChannelList(context, amount, appKey, initChannel);
                value.setMdoData((DKCMMdoData) null);
                return value;
            }

        }

    }

    /**
     * Returns as soon as MM or gbSDK fits its daily limit, so mdo is considered only if neither
     * was accepted. A flag of 2, from prefs or forced by a null argument, disables that channel.
     * Each limit is read from prefs under "appKey.MNC.channel"; a stored 0 means 300 for MM, 100
     * for gbSDK and 50 for mdo. Example: limit 100, paid 90 today, amount "20" gives 100 >= 110
     * false, so gb data is cleared and mdo is tried.
     */
    private void applyChannelData(ChannelViewData value, Context context, String amount,
            DKPropsChannelInfo channelInfo,
            String appKey,
            DKCMMdoData mdoInfo, DKCMMMData mmInfo, DKCMGBData gbInfo) {
        PrefsStore prefsUtil = PrefsStore.getInstance(context);

        int cmmmFlag = prefsUtil.getInt("dk_flag_support_mm");
        int cmgbFlag = prefsUtil.getInt("dk_flag_support_gb_sdk");
        int mdoFlag = prefsUtil.getInt("dk_flag_support_mdo");

        // A null argument clears the field and forces the flag to 2, so its limit check below is
        // skipped.
        if (null == mmInfo) {
            value.setMmData((DKCMMMData) null);
            cmmmFlag = 2;
        }

        if (null == gbInfo) {
            value.setGbData((DKCMGBData) null);
            cmgbFlag = 2;
        }

        if (null == mdoInfo) {
            value.setMdoData((DKCMMdoData) null);
            mdoFlag = 2;
        }

        if ((2 != cmmmFlag)) {
            StringBuffer prefsKey = new StringBuffer();
            String date = DateUtil.getDate();
            String imsi = DeviceUtil2.getSubscriberId(context);
            double cmmmPayMoneyAmount = BillingStats.getInstance(context).getPaidAmount(
                    date, imsi,
                    "MM",
                    appKey);
            prefsKey.append(appKey).append(".").append(DKSingleSDKSettings.PHONE_MNC).append(".")
                    .append("MM");
            int cmmmMoneyLimitPerDay = prefsUtil.getInt(prefsKey.toString());
            if (cmmmMoneyLimitPerDay == 0) {
                cmmmMoneyLimitPerDay = 300;
            }
            // Equality passes: a payment that brings today's total exactly to the limit still
            // qualifies.
            if ((cmmmMoneyLimitPerDay >= cmmmPayMoneyAmount + Double.valueOf(amount))) {
                value.setMmData(mmInfo);
                return;
            }
            else {
                value.setMmData((DKCMMMData) null);
            }
        }

        if (2 != cmgbFlag) {
            StringBuffer prefsKey = new StringBuffer();
            String date = DateUtil.getDate();
            String imsi = DeviceUtil2.getSubscriberId(context);
            double cmgbPayMoneyAmount = BillingStats.getInstance(context).getPaidAmount
                    (date, imsi,
                            "gbSDK",
                            appKey);
            prefsKey.append(appKey).append(".").append(DKSingleSDKSettings.PHONE_MNC).append(".")
                    .append("gbSDK");
            int cmgbMoneyLimitPerDay = prefsUtil.getInt(prefsKey.toString());

            if (cmgbMoneyLimitPerDay == 0) {
                cmgbMoneyLimitPerDay = 100;
            }
            if ((cmgbMoneyLimitPerDay >= cmgbPayMoneyAmount + Double.valueOf(amount))) {
                value.setGbData(gbInfo);
                return;
            }
            else {
                value.setGbData((DKCMGBData) null);

            }

        }

        if (2 != mdoFlag) {
            StringBuffer prefsKey = new StringBuffer();
            String date = DateUtil.getDate();
            String imsi = DeviceUtil2.getSubscriberId(context);
            double payMoneyAmount = BillingStats.getInstance(context).getPaidAmount(
                    date, imsi,
                    "mdo",
                    appKey);
            prefsKey.append(appKey).append(".").append(DKSingleSDKSettings.PHONE_MNC).append(".")
                    .append("mdo");
            int moneyLimitPerDay = prefsUtil.getInt(prefsKey.toString());

            if (moneyLimitPerDay == 0) {
                moneyLimitPerDay = 50;
            }
            if ((moneyLimitPerDay >= payMoneyAmount + Double.valueOf(amount))) {

                // With non-empty dest and code, mdo data is built from the channel info while
                // keeping mdoInfo's channel number; otherwise mdoInfo is used as is. mdoInfo is
                // non-null here, because a null one set mdoFlag to 2.
                if (channelInfo != null) {
                    if (!"".equals(channelInfo.getDest()) && !"".equals(channelInfo.getCode())) {
                        DKCMMdoData configData = new DKCMMdoData(channelInfo.getPropsId(),
                                channelInfo.getPrice(),
                                channelInfo.getCode(), channelInfo.getDest(),
                                mdoInfo.getChannelNum());
                        configData.setChannelNum(mdoInfo.getChannelNum());
                        value.setMdoData(configData);
                    }
                    else {
                        value.setMdoData(mdoInfo);

                    }

                }

                else {
                    value.setMdoData(mdoInfo);

                }
            }
            else {
                value.setMdoData((DKCMMdoData) null);
            }
        }

    }

    /**
     * Loads the cached channels for the key and keeps them in validChannelAmountList for
     * buildViewFromChannels. It delegates only if some channel has an entry for the key; a null or
     * empty list, or no entry anywhere, yields the fallback view.
     */
    private ChannelViewData createViewFromChannelList(Context context, String channelKey,
            String appKey,
            String initChannelType) {
        ChannelViewData value = new ChannelViewData();
        List<PayChannel> validCacheList = ChannelDataStore.getInstance(context)
                .getChannels(channelKey);
        validChannelAmountList = validCacheList;
        int validCacheListLen = validCacheList == null ?
                0 : validCacheList.size();
        if (null == validCacheList || 0 == validCacheListLen) {
            value.setChannelName("");
            value.setViewType(ViewType.VT_PayMainOtherView);
            value.setAvailable(hasChannelEntry(channelKey));
            return value;
        }
        SmsAmountsItem channel4Amount = null;
        for (int i = 0; i < validCacheListLen; ++i) {
            channel4Amount = validCacheList.get(i).amountMap.get(channelKey);
            if (null != channel4Amount) {
                break;
            }
        }
        if (channel4Amount != null) {
            value = buildViewFromChannels(channelKey, validCacheListLen, appKey,
                    initChannelType);
        }
        else {
            value.setChannelName("");
            value.setViewType(ViewType.VT_PayMainOtherView);
            value.setAvailable(hasChannelEntry(channelKey));
        }

        return value;
    }

    /**
     * True only when the third-party config exists, reports itself valid and has an amount entry
     * for channelKey.
     */
    private boolean hasChannelEntry(String channelKey) {
        PayChannel mChannelConfig = ThirdPayDao
                .getInstance(SdkManager.getInstance().getController().getContainerActivity())
                .getYeepayInfo();
        boolean hasEntry = false;
        if (mChannelConfig != null && mChannelConfig.isValid()) {
            SmsAmountsItem channelEntry = mChannelConfig.amountMap.get(channelKey);
            if (channelEntry != null) {
                hasEntry = true;
            }
        }

        return hasEntry;
    }

    /**
     * Reads the daily allowance from prefs under "appKey_channel", defaulting to 50 when absent or
     * empty; a stored value that is not an integer makes Integer.valueOf throw. It compares
     * today's paid total for this channel and subscriber. Example: limit 50, paid 40: amount "10"
     * gives 50 > 50 false (not exceeded), amount "11" is exceeded.
     */
    private boolean isAmountExceeded(String initChannelType, String amount, String appKey) {
        StringBuffer prefKey = new StringBuffer();
        PrefsStore mPrefsUtil = PrefsStore.getInstance(SdkManager.getInstance().getController()
                .getContainerActivity());
        String amountKey = null;
        prefKey.append(appKey).append("_")
                .append(initChannelType);
        amountKey = mPrefsUtil.getString(prefKey
                .toString());
        double allowAmount = 50;
        if (null != amountKey && !"".equals(amountKey)) {
            allowAmount = Integer.valueOf(amountKey);
        }
        String date = DateUtil.getDate();
        String imsi = DeviceUtil2.getSubscriberId(SdkManager.getInstance()
                .getController().getContainerActivity());
        double payAmount = BillingStats.getInstance(
                SdkManager.getInstance().getController()
                        .getContainerActivity()).getPaidAmount(
                date,
                imsi,
                initChannelType,
                appKey);

        double currentCanAmount = Double.valueOf(amount);
        // Already at the limit counts as exceeded even before adding this amount.
        return payAmount >= allowAmount
                || payAmount + currentCanAmount > allowAmount;
    }

    /**
     * Collects candidates in list order. With an empty initChannelType, every entry for the key is
     * taken. Otherwise only entries after the first match of initChannelType are taken, and later
     * matches are skipped. Example: channels A, B, C with initChannelType "B" give [C].
     */
    private ChannelViewData buildViewFromChannels(String channelKey, int validCacheListLen,
            String appKey,
            String initChannelType) {

        ChannelViewData value = new ChannelViewData();
        value.setChannelName("");
        value.setViewType(ViewType.VT_PayMainOtherView);
        List<SmsAmountsItem> ceList = new ArrayList<SmsAmountsItem>();
        SmsAmountsItem entry = null;
        int ceListLen = 0;
        boolean isRequiredEntry = false;

        for (int i = 0; i < validCacheListLen; ++i) {
            entry = validChannelAmountList.get(i).amountMap
                    .get(channelKey);
            if (null != entry) {
                if ("".equals(initChannelType)) {
                    ceList.add(entry);
                    ceListLen++;
                }
                else {
                    if (initChannelType.equals(entry.getChannel())) {
                        isRequiredEntry = true;
                        continue;
                    }
                    if (isRequiredEntry && ((!"".equals(initChannelType) && (!initChannelType
                            .equals(entry
                                    .getChannel()))) || "".equals(initChannelType))) {
                        ceList.add(entry);
                        ceListLen++;
                    }
                }
            }
        }

        // The first candidate within its limit wins. If every candidate exceeds its limit, the
        // last one triggers the fallback view. With no candidates the loop does nothing and the
        // default "other" view is returned without setting availability.
        for (int i = 0; i < ceListLen; ++i) {
            if (isAmountExceeded(ceList.get(i).getChannel(), channelKey, appKey)) {
                if (i == ceListLen - 1) // 已经到尾部了
                {
                    value.setViewType(ViewType.VT_PayMainOtherView);
                    value.setChannelName("");
                    value.setAvailable(hasChannelEntry(channelKey));
                    return value;
                }
            }
            else {
                entry = ceList.get(i);
                // cu_wo -- 沃阅读，cu_wostore -沃商店, 其他的为短信
                if ("cu_wo".equals(entry.getChannel())) {
                    value.setViewType(ViewType.VT_PayWoReadView);
                    value.setChannelName("cu_wo");
                }
                else if ("cu_wostore".equals(entry.getChannel())) {
                    value.setViewType(ViewType.VT_PayCPWoShopView);
                    value.setChannelName("cu_wostore");
                }
                else {
                    value.setViewType(ViewType.VT_PayMainSMSView);
                    value.setChannelName(ceList.get(i).getChannel());

                }
                // The chosen entry goes into the view so the SMS or store view can use its code
                // and dest.
                value.setSmsItem(entry);
                break;
            }

        }

        return value;
    }
}
