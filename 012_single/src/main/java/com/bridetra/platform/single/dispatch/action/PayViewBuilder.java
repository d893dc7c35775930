package com.bridetra.platform.single.dispatch.action;

import android.content.Context;

import com.bridetra.platform.single.core.SdkContext;
import com.bridetra.platform.single.dispatch.PayViewType;
import com.bridetra.platform.single.item.ChannelInfo;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.payment.ChannelConfig;
import com.bridetra.platform.single.payment.ChannelEntry;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.storage.ChannelInfoStore;
import com.bridetra.platform.single.storage.ChannelListStore;
import com.bridetra.platform.single.storage.LocalStore;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.AppUtil;
import com.bridetra.platform.single.util.DateUtil;
import com.bridetra.platform.single.util.PhoneUtil;
import com.bridetra.platform.single.util.PrefsUtil;
import com.bridetra.platform.single.view.value.ChannelViewValue;

import java.util.ArrayList;
import java.util.List;

public class PayViewBuilder {

    public ChannelViewValue createDefaultView(String channelKey) {
        ChannelViewValue value = new ChannelViewValue();
        value.setChannelFlag("");
        value.setViewType(PayViewType.VT_PayMainOtherView);
        value.setOtherPayEnabled(hasChannelEntry(channelKey));
        return value;
    }

    public ChannelViewValue createPayView(String channelKey, String amount,
            DKCMMdoData mdoInfo,
            DKCMMMData mmInfo,
            DKCMGBData gbInfo, String sdkLable) {
        DKContainerActivity context = SdkContext.getInstance().getController().getContainerActivity();
        ChannelViewValue value = new ChannelViewValue();
        if (!PhoneUtil.hasSimCard(context) || "qpfangshua".equals(sdkLable)) {

            value.setChannelFlag("");
            value.setViewType(PayViewType.VT_PayMainOtherView);
            value.setOtherPayEnabled(hasChannelEntry(amount));
            return value;
        }

        ChannelInfo channelInfo = ChannelInfoStore.getInstance(context)
                .findChannel(channelKey, amount, DKSingleSDKSettings.PHONE_MNC);


        String appKey = AppUtil.getAppKey(context);
        if (null == channelInfo
                || ("".equals(channelInfo.getPayNumber()) && "".equals(channelInfo.getPayCode()))) {
            if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)) {
                applyChannelData(value, context, amount, channelInfo, appKey, mdoInfo, mmInfo,
                        gbInfo);
                if (value.getMmData() != null && DKSingleSDKSettings.MOBILE_MM_INIT_IS_OK) {

                    value.setOtherPayEnabled(false);
                    value.setChannelFlag("MM");
                    value.setViewType(PayViewType.VT_PayCMMMView);
                }
                else if (value.getGbData() != null
                        && DKSingleSDKSettings.GAMEBASE_SDK_INIT_IS_OK) {
                    value.setOtherPayEnabled(false);
                    value.setChannelFlag("gbSDK");
                    value.setViewType(PayViewType.VT_PayCMGBView);
                    return value;
                }
                else if (value.getMdoData() != null) {
                    value.setOtherPayEnabled(false);
                    value.setChannelFlag("mdo");
                    value.setViewType(PayViewType.VT_PayMainSMSView);
                }
                else {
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
            String initChannel = channelInfo.getChannelType();
            if (null == initChannel || "".equals(initChannel) || "other".equals(initChannel)) {
                value.setChannelFlag("");
                value.setViewType(PayViewType.VT_PayMainOtherView);
                value.setMdoData((DKCMMdoData) null);
                value.setOtherPayEnabled(hasChannelEntry(amount));
                return value;
            }

            // 如果是中国移动，为了按照顺序支付，走第三方配置
            if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)) {
                applyChannelData(value, context, amount, channelInfo, appKey, mdoInfo, mmInfo,
                        gbInfo);
                if (value.getMmData() != null && DKSingleSDKSettings.MOBILE_MM_INIT_IS_OK) {

                    value.setOtherPayEnabled(false);
                    value.setChannelFlag("MM");
                    value.setViewType(PayViewType.VT_PayCMMMView);
                    return value;
                }
                else if (value.getGbData() != null && DKSingleSDKSettings.GAMEBASE_SDK_INIT_IS_OK) {
                    value.setOtherPayEnabled(false);
                    value.setChannelFlag("gbSDK");
                    value.setViewType(PayViewType.VT_PayCMGBView);
                    return value;
                }
                else if (value.getMdoData() != null) {
                    value.setOtherPayEnabled(false);
                    value.setChannelFlag("mdo");
                    value.setViewType(PayViewType.VT_PayMainSMSView);
                    ChannelEntry entry = new ChannelEntry(amount, channelInfo.getPayCode(),
                            channelInfo.getPayNumber(),
                            channelInfo.getChannelType());
                    value.setChannelEntry(entry);
                    return value;
                }
                if (!initChannel.equals("mdo")) {
                    ChannelEntry entry = new ChannelEntry(amount, channelInfo.getPayCode(),
                            channelInfo.getPayNumber(),
                            channelInfo.getChannelType());
                    value.setViewType(PayViewType.VT_PayMainSMSView);
                    value.setChannelFlag(initChannel);
                    value.setChannelEntry(entry);
                    return value;
                }
                value = createViewFromChannelList(context, amount, appKey, "");
                value.setMdoData((DKCMMdoData) null);
                return value;
            }
            if (!isAmountExceeded(initChannel, channelInfo.getAmount(), appKey)) {
                if ("cu_wo".equals(initChannel)) {
                    value.setViewType(PayViewType.VT_PayWoReadView);
                    value.setChannelFlag("cu_wo");
                }
                else if ("cu_wostore".equals(initChannel)) {
                    value.setViewType(PayViewType.VT_PayWoShopView);
                    value.setChannelFlag("cu_wostore");
                }
                else {
                    value.setViewType(PayViewType.VT_PayMainSMSView);
                    value.setChannelFlag(initChannel);
                }
                ChannelEntry entry = new ChannelEntry(amount, channelInfo.getPayCode(),
                        channelInfo.getPayNumber(),
                        channelInfo.getChannelType());
                value.setChannelEntry(entry);
                return value;
            }
            else {
                value = createViewFromChannelList(context, amount, appKey, initChannel);
                value.setMdoData((DKCMMdoData) null);
                return value;
            }

        }

    }

    private void applyChannelData(ChannelViewValue value, Context context, String amount,
            ChannelInfo channelInfo,
            String appKey,
            DKCMMdoData mdoInfo, DKCMMMData mmInfo, DKCMGBData gbInfo) {
        PrefsUtil prefsUtil = PrefsUtil.getInstance(context);

        int cmmmFlag = prefsUtil.getInt("dk_flag_support_mm");
        int cmgbFlag = prefsUtil.getInt("dk_flag_support_gb_sdk");
        int mdoFlag = prefsUtil.getInt("dk_flag_support_mdo");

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
            String imsi = PhoneUtil.getImsi(context);
            double cmmmPayMoneyAmount = LocalStore.getInstance(context).getPaidAmount(
                    date, imsi,
                    "MM",
                    appKey);
            prefsKey.append(appKey).append(".").append(DKSingleSDKSettings.PHONE_MNC).append(".")
                    .append("MM");
            int cmmmMoneyLimitPerDay = prefsUtil.getInt(prefsKey.toString());
            if (cmmmMoneyLimitPerDay == 0) {
                cmmmMoneyLimitPerDay = 300;
            }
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
            String imsi = PhoneUtil.getImsi(context);
            double cmgbPayMoneyAmount = LocalStore.getInstance(context).getPaidAmount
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
            String imsi = PhoneUtil.getImsi(context);
            double payMoneyAmount = LocalStore.getInstance(context).getPaidAmount(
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

                if (channelInfo != null) {
                    if (!"".equals(channelInfo.getPayNumber()) && !"".equals(channelInfo.getPayCode())) {
                        DKCMMdoData configData = new DKCMMdoData(channelInfo.getChannelId(),
                                channelInfo.getAmount(),
                                channelInfo.getPayCode(), channelInfo.getPayNumber(),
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

    private ChannelViewValue createViewFromChannelList(Context context, String channelKey,
            String appKey,
            String initChannelType) {
        ChannelViewValue value = new ChannelViewValue();
        List<ChannelConfig> validCacheList = ChannelListStore.getInstance(context)
                .getChannelConfigs(channelKey);
        DKSingleSDKSettings.validChannelAmountList = validCacheList;
        int validCacheListLen = validCacheList == null ?
                0 : validCacheList.size();
        if (null == validCacheList || 0 == validCacheListLen) {
            value.setChannelFlag("");
            value.setViewType(PayViewType.VT_PayMainOtherView);
            value.setOtherPayEnabled(hasChannelEntry(channelKey));
            return value;
        }
        ChannelEntry channel4Amount = null;
        for (int i = 0; i < validCacheListLen; ++i) {
            channel4Amount = validCacheList.get(i).entries.get(channelKey);
            if (null != channel4Amount) {
                break;
            }
        }
        if (channel4Amount != null) {
            value = buildViewFromChannels(channelKey, validCacheListLen, appKey,
                    initChannelType);
        }
        else {
            value.setChannelFlag("");
            value.setViewType(PayViewType.VT_PayMainOtherView);
            value.setOtherPayEnabled(hasChannelEntry(channelKey));
        }

        return value;
    }

    private boolean hasChannelEntry(String channelKey) {
        ChannelConfig mChannelConfig = ChannelListStore
                .getInstance(SdkContext.getInstance().getController().getContainerActivity())
                .getDefaultConfig();
        boolean hasEntry = false;
        if (mChannelConfig != null && mChannelConfig.isEnabled()) {
            ChannelEntry channelEntry = mChannelConfig.entries.get(channelKey);
            if (channelEntry != null) {
                hasEntry = true;
            }
        }

        return hasEntry;
    }

    private boolean isAmountExceeded(String initChannelType, String amount, String appKey) {
        StringBuffer prefKey = new StringBuffer();
        PrefsUtil mPrefsUtil = PrefsUtil.getInstance(SdkContext.getInstance().getController()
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
        String imsi = PhoneUtil.getImsi(SdkContext.getInstance()
                .getController().getContainerActivity());
        double payAmount = LocalStore.getInstance(
                SdkContext.getInstance().getController()
                        .getContainerActivity()).getPaidAmount(
                date,
                imsi,
                initChannelType,
                appKey);

        double currentCanAmount = Double.valueOf(amount);
        return payAmount >= allowAmount
                || payAmount + currentCanAmount > allowAmount;
    }

    private ChannelViewValue buildViewFromChannels(String channelKey, int validCacheListLen,
            String appKey,
            String initChannelType) {

        ChannelViewValue value = new ChannelViewValue("", PayViewType.VT_PayMainOtherView);
        List<ChannelEntry> ceList = new ArrayList<ChannelEntry>();
        ChannelEntry entry = null;
        int ceListLen = 0;
        boolean isRequiredEntry = false;

        for (int i = 0; i < validCacheListLen; ++i) {
            entry = DKSingleSDKSettings.validChannelAmountList.get(i).entries
                    .get(channelKey);
            if (null != entry) {
                if ("".equals(initChannelType)) {
                    ceList.add(entry);
                    ceListLen++;
                }
                else {
                    if (initChannelType.equals(entry.getChannelType())) {
                        isRequiredEntry = true;
                        continue;
                    }
                    if (isRequiredEntry && ((!"".equals(initChannelType) && (!initChannelType
                            .equals(entry
                                    .getChannelType()))) || "".equals(initChannelType))) {
                        ceList.add(entry);
                        ceListLen++;
                    }
                }
            }
        }

        for (int i = 0; i < ceListLen; ++i) {
            if (isAmountExceeded(ceList.get(i).getChannelType(), channelKey, appKey)) {
                if (i == ceListLen - 1) // 已经到尾部了
                {
                    value.setViewType(PayViewType.VT_PayMainOtherView);
                    value.setChannelFlag("");
                    value.setOtherPayEnabled(hasChannelEntry(channelKey));
                    return value;
                }
            }
            else {
                entry = ceList.get(i);
                // cu_wo -- 沃阅读，cu_wostore -沃商店, 其他的为短信
                if ("cu_wo".equals(entry.getChannelType())) {
                    value.setViewType(PayViewType.VT_PayWoReadView);
                    value.setChannelFlag("cu_wo");
                }
                else if ("cu_wostore".equals(entry.getChannelType())) {
                    value.setViewType(PayViewType.VT_PayWoShopView);
                    value.setChannelFlag("cu_wostore");
                }
                else {
                    value.setViewType(PayViewType.VT_PayMainSMSView);
                    value.setChannelFlag(ceList.get(i).getChannelType());

                }
                value.setChannelEntry(entry);
                break;
            }

        }

        return value;
    }
}
