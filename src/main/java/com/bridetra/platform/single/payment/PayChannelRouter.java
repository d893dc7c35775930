/*
 * Decides which payment screen to show for a purchase and which billing channel fills it,
 * returning a ChannelViewData that carries the view type, channel name and channel-specific data.
 * selectPayView is the entry point: it first tries the mobile billing SDKs in tryMobileBilling,
 * then a stored per-item channel, then the ordered channel list in buildViewFromGroups, and falls
 * back to the generic "other" view. Every SMS-type candidate is gated by isOverLimit, which
 * compares today's paid total for the device, channel and subscriber against a stored or default
 * daily cap. The direct flag on each result always comes from isChannelAvailable. The context
 * field is assigned only in selectPayView, so the other public methods that read it depend on that
 * call having run first.
 */
package com.bridetra.platform.single.payment;

import android.content.Context;
import android.text.TextUtils;

import com.bridetra.platform.single.db.BillingStats;
import com.bridetra.platform.single.db.ChannelDataStore;
import com.bridetra.platform.single.db.ChannelManager;
import com.bridetra.platform.single.db.ThirdPayDao;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKPropsChannelInfo;
import com.bridetra.platform.single.view.model.ChannelViewData;
import com.bridetra.platform.single.launch2.PayChannel;
import com.bridetra.platform.single.launch2.SmsAmountsItem;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.DeviceUtil2;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PrefsStore;

import java.util.List;

/**
 * Keeps state between calls: selectPayView stores the pay type and context that the private
 * helpers read afterwards.
 */
public class PayChannelRouter {
    /**
     * Set only in selectPayView from the SDK connector; getPayShow, getCashierStyle and
     * getPayOrder read it.
     */
    private Context context;
    private Logger log = Logger.getLogger(this.getClass().getName());
    /**
     * The pay type of the latest selectPayView call; tryMobileBilling and the stored-channel
     * branch compare channel names against it with equals, so it must be non-null there.
     */
    String payType;

    /**
     * Builds the generic "other" view with no channel, with the direct flag derived from the given
     * amount used as a pay point key.
     */
    public ChannelViewData buildView(String amount) {
        ChannelViewData viewData = new ChannelViewData();
        viewData.setChannel("");
        viewData.setViewType(ViewType.VT_PayMainOtherView);
        viewData.setDirect(this.isChannelAvailable((String)amount));
        return viewData;
    }

    /**
     * Online, returns the stored "pay_show" value, or "cashier_desk" when it is empty; offline,
     * always returns "cashier_desk".
     */
    public String getPayShow() {
        String pay_show = "cashier_desk";
        PrefsStore prefsStore = PrefsStore.getInstance((Context)this.context);
        if (NetworkUtil2.isNetworkAvailable()) {
            pay_show = prefsStore.getString("pay_show");
            if (TextUtils.isEmpty((CharSequence)pay_show)) {
                pay_show = "cashier_desk";
            }
            return pay_show;
        } else {
            pay_show = "cashier_desk";
        }
        return pay_show;
    }

    /**
     * Performs the same "pay_show" lookup and fallback as getPayShow.
     */
    public String getCashierStyle() {
        String pay_show = "cashier_desk";
        PrefsStore prefsStore = PrefsStore.getInstance((Context)this.context);
        if (NetworkUtil2.isNetworkAvailable()) {
            pay_show = prefsStore.getString("pay_show");
            if (TextUtils.isEmpty((CharSequence)pay_show)) {
                pay_show = "cashier_desk";
            }
            return pay_show;
        } else {
            pay_show = "cashier_desk";
        }
        return pay_show;
    }

    /**
     * Returns the channel order as names. Online it uses the stored "payorder_discount" list;
     * offline it uses "sequence_nonet" or a built-in six-entry default.
     */
    public String[] getPayOrder() {
        String[] payOrder = new String[6];
        PrefsStore prefsStore = PrefsStore.getInstance((Context)this.context);
        if (NetworkUtil2.isNetworkAvailable()) {
            String pay_order = prefsStore.getString("payorder_discount");
            if (pay_order != null && !"".equals(pay_order)) {
                payOrder = pay_order.split(",");
                return payOrder;
            } else {
                // Online with nothing stored, the caller gets null rather than a default order.
                payOrder = null;
            }
            return payOrder;
        } else {
            String pay_order = prefsStore.getString("sequence_nonet");
            if (pay_order != null && !"".equals(pay_order)) {
                // Offline, the array grows to fit a stored list longer than six.
                String[] elements = pay_order.split(",");
                // The array is at least six long, so a shorter stored list leaves trailing nulls,
                // and empty entries also stay null; for example "a,,b" gives a, null, b, null,
                // null, null.
                payOrder = new String[Math.max(payOrder.length, elements.length)];
                int i = 0;
                while (i < elements.length) {
                    if (elements[i] != null && !elements[i].equals("")) {
                        payOrder[i] = elements[i];
                    }
                    ++i;
                }
                return payOrder;
            }
            // Default order used when offline and nothing is stored
            payOrder[0] = "phone_sms";
            payOrder[1] = "tencentmm";
            payOrder[2] = "alipay";
            payOrder[3] = "quickpay";
            payOrder[4] = "gamecard";
            payOrder[5] = "yeepay";
        }
        return payOrder;
    }

    /**
     * Picks the pay view for one purchase. Mobile billing SDKs are tried first, then the stored
     * channel for this prop, then the ordered channel list. Every return path resets the direct
     * flag from isChannelAvailable.
     */
    public ChannelViewData selectPayView(String pPropId, String pPayPoint, DKCMMdoData pDKCMMdoData, DKCMMMData pDKCMMMData, DKCMGBData pDKCMGBData, DKCMYBKData pDKCMYBKData, String pChannelNum, String pPayType) {
        this.payType = pPayType;
        ChannelViewData viewData = new ChannelViewData();
        // Must run before any helper that reads this.context.
        this.context = SdkInitManager.getInstance().getConnector().getContext();
        viewData.setDirect(this.isChannelAvailable(pPayPoint));
        // Without a SIM, or with the channel number "qpfangshua", SMS billing is skipped and the
        // generic view is returned.
        if (!DeviceUtil2.hasSim((Context)this.context) || "qpfangshua".equals((Object)pChannelNum)) {
            this.log.info("\u65e0\u5361\u6216\u8bbe\u7f6e\u6307\u5b9a\u53c2\u6570\u4e0d\u652f\u6301\u77ed\u4fe1\u652f\u4ed8");
            viewData.setChannel("");
            viewData.setDirect(this.isChannelAvailable(pPayPoint));
            viewData.setViewType(ViewType.VT_PayMainOtherView);
        } else {
            // Stored channel data for this prop and pay point under the current carrier code; it
            // may be null.
            DKPropsChannelInfo channelInfo = ChannelManager.getInstance((Context)this.context).getChannelInfo(pPropId, pPayPoint, DKSingleSDKSettings.PHONE_MNC);
            String simNum = DeviceUtil2.getSubscriberId((Context)this.context);
            // On success, tryMobileBilling has already filled viewData with SDK-specific data.
            boolean isTryMobileBilling = this.tryMobileBilling(viewData, this.context, pPayPoint, channelInfo, simNum, pDKCMMdoData, pDKCMMMData, pDKCMGBData, pDKCMYBKData);
            if (isTryMobileBilling) {
                // Overrides the false direct flag that fillPayData set.
                viewData.setDirect(this.isChannelAvailable(pPayPoint));
                return viewData;
            }
            // No usable stored channel, meaning none at all or both dest and code empty, so the
            // ordered channel list decides instead.
            if (channelInfo == null || ("".equals(channelInfo.getDest()) && "".equals(channelInfo.getCode()))) {
                this.log.info("\u8bfb\u53d6\u652f\u4ed8tag145\u8fd4\u56de\u7684\u8ba1\u8d39\u70b9\u4fe1\u606f");
                viewData = this.buildViewFromGroups(this.context, pPayPoint, simNum, this.payType);
                viewData.setMdoData((DKCMMdoData)null);
            } else {
                String channelNo = channelInfo.getChannel();
                // A named channel other than "other" is tried; an empty name or "other" drops to
                // the generic view below.
                if (channelNo != null && !"".equals(channelNo) && !"other".equals((Object)channelNo)) {
                    // When both the stored channel and the pay type are "mdo", the ordered list is
                    // used instead; there the matching "mdo" entry itself is skipped and only
                    // channels after it are tried.
                    if (((String)channelNo).equals("mdo") && this.payType.equals(channelNo)) {
                        viewData = this.buildViewFromGroups(this.context, pPayPoint, simNum, this.payType);
                        viewData.setMdoData((DKCMMdoData)null);
                        viewData.setDirect(this.isChannelAvailable(pPayPoint));
                        return viewData;
                    }
                    // The stored channel is used only if it matches the pay type and its price
                    // stays under the daily limit; otherwise the ordered list is tried.
                    if (!(this.isOverLimit((String)channelNo, channelInfo.getPrice(), simNum) || !this.payType.equals(channelNo))) {
                        if ("wo_storecp".equals(channelNo)) {
                            viewData.setViewType(ViewType.VT_PayCPWoShopView);
                            viewData.setChannel("wo_storecp");
                        } else {
                            viewData.setViewType(ViewType.VT_PayMainSMSView);
                            viewData.setChannel((String)channelNo);
                        }
                        // The SMS item is built from the stored code, destination and channel,
                        // keyed by the pay point.
                        SmsAmountsItem sMSdata = new SmsAmountsItem(pPayPoint, channelInfo.getCode(), channelInfo.getDest(), channelInfo.getChannel());
                        viewData.setSmsItem(sMSdata);
                        viewData.setDirect(this.isChannelAvailable(pPayPoint));
                        return viewData;
                    }
                    viewData = this.buildViewFromGroups(this.context, pPayPoint, simNum, this.payType);
                    viewData.setMdoData((DKCMMdoData)null);
                    viewData.setDirect(this.isChannelAvailable(pPayPoint));
                    return viewData;
                }
                this.log.info("\u901a\u8fc7tag141\u6570\u636e\u5e93\u67e5\u8be2\u77ed\u4fe1\u652f\u4ed8\u8fd4\u56de\u6e20\u9053\u4e3a\u7a7a");
                viewData.setChannel("");
                viewData.setViewType(ViewType.VT_PayMainOtherView);
                viewData.setMdoData((DKCMMdoData)null);
                viewData.setDirect(this.isChannelAvailable(pPayPoint));
            }
        }
        this.log.info("\u83b7\u53d6\u7684viewValue" + viewData.toString());
        // Reached by the no-SIM path and the empty-channel path.
        viewData.setDirect(this.isChannelAvailable(pPayPoint));
        return viewData;
    }

    /**
     * Tries the mobile SDK channels in the stored order, acting only on the entry equal to
     * payType. Returns true once fillPayData accepts a channel, and false if the carrier code is
     * not "cm" or no entry qualifies.
     */
    private boolean tryMobileBilling(ChannelViewData pViewData, Context context, String pPayPoint, DKPropsChannelInfo channelInfo, String simNum, DKCMMdoData pDKCMMdoData, DKCMMMData pDKCMMMData, DKCMGBData pDKCMGBData, DKCMYBKData pDKCMYBKData) {
        // Only the "cm" carrier code uses these SDKs.
        if ("cm".equals((Object)DKSingleSDKSettings.PHONE_MNC)) {
            PrefsStore prefsStore = PrefsStore.getInstance((Context)context);
            String[] proList = new String[4];
            String pmCount = prefsStore.getString("dk_sequence_of_mobile_billing");
            // With no stored sequence, the default order is MM, gb_sdk, mdo, ybkcm; otherwise the
            // comma-separated stored list replaces it, whatever its length.
            if (pmCount == null || "".equals(pmCount)) {
                proList[0] = "MM";
                proList[1] = "gb_sdk";
                proList[2] = "mdo";
                proList[3] = "ybkcm";
            } else {
                proList = pmCount.split(",");
            }
            // A flag of -1 means the value was never stored and counts as supported, as does 1;
            // any other value disables that SDK, except for mdo, which checks its flag differently
            // below.
            int flagSupportMM = prefsStore.getInt("dk_flag_support_mm", -1);
            int flagSupportGB = prefsStore.getInt("dk_flag_support_gb_sdk", -1);
            int flagSupportMDO = prefsStore.getInt("dk_flag_support_mdo", -1);
            int flagSupportYBK = prefsStore.getInt("dk_flag_support_ybk_sdk", -1);
            int i = 0;
            while (i < proList.length) {
                String str = proList[i];
                // Entries that differ from payType are ignored, so at most the matching entries
                // are tried, and a duplicate in the list is tried again.
                if (this.payType.equals((Object)str)) {
                    // MM needs its SDK initialised, non-null data and a permitted flag. The pay
                    // point string is passed to isOverLimit as the amount.
                    if ("MM".equals((Object)str) && DKSingleSDKSettings.MOBILE_MM_INIT_IS_OK && pDKCMMMData != null && (flagSupportMM == 1 || flagSupportMM == -1)) {
                        if (!this.isOverLimit(str, pPayPoint, simNum)) {
                            return this.fillPayData(pViewData, str, channelInfo, pDKCMMdoData, pDKCMMMData, pDKCMGBData, pDKCMYBKData);
                        }
                    } else if ("gb_sdk".equals((Object)str) && DKSingleSDKSettings.GAMEBASE_SDK_INIT_IS_OK && pDKCMGBData != null && (flagSupportGB == 1 || flagSupportGB == -1)) {
                        if (!this.isOverLimit(str, pPayPoint, simNum)) {
                            return this.fillPayData(pViewData, str, channelInfo, pDKCMMdoData, pDKCMMMData, pDKCMGBData, pDKCMYBKData);
                        }
                    } else if ("mdo".equals((Object)str) && (flagSupportMDO == -1 && pDKCMMdoData != null || channelInfo != null && "mdo".equals((Object)channelInfo.getChannel()))) {
                        if (!this.isOverLimit(str, pPayPoint, simNum)) {
                            return this.fillPayData(pViewData, str, channelInfo, pDKCMMdoData, pDKCMMMData, pDKCMGBData, pDKCMYBKData);
                        }
                    } else if ("ybkcm".equals((Object)str) && (flagSupportYBK == 1 || flagSupportYBK == -1) && pDKCMYBKData != null && !this.isOverLimit(str, pPayPoint, simNum)) {
                        return this.fillPayData(pViewData, str, channelInfo, pDKCMMdoData, pDKCMMMData, pDKCMGBData, pDKCMYBKData);
                    }
                }
                ++i;
            }
            return false;
        }
        return false;
    }

    /**
     * Walks the channels stored for the pay point and returns an SMS view for the first one that
     * is under its limit and has an amount entry for that pay point. Without a pay type the whole
     * list is eligible. With one, only entries after the first entry of that name are eligible.
     * For example, with channels A, B, C and pay type B, only C is tried; if B is absent, none
     * are.
     */
    private ChannelViewData buildViewFromGroups(Context context, String pPayPoint, String simNum, String pPayType) {
        ChannelViewData viewData = new ChannelViewData();
        // A null or empty list goes straight to the generic view.
        List<PayChannel> payChannelLGroups = ChannelDataStore.getInstance(context).getChannels(pPayPoint);
        if (payChannelLGroups == null || payChannelLGroups.size() == 0) {
            viewData = this.buildOtherView(viewData, pPayPoint);
            return viewData;
        }
        int payChannelLGroupsSize = payChannelLGroups.size();
        // With a pay type given, only channels listed after it are tried
        boolean typeOk = false;
        int i = 0;
        while (i < payChannelLGroupsSize) {
            String payName = payChannelLGroups.get((int)i).getChannelName();
            if (pPayType == null) {
                if (!this.isOverLimit(payName, pPayPoint, simNum) && (payChannelLGroups.get((int)i).amountMap.get(pPayPoint) != null)) {
                    return this.buildSmsView(viewData, (SmsAmountsItem)payChannelLGroups.get((int)i).amountMap.get(pPayPoint), payName);
                }
            } else if (!typeOk) {
                if (pPayType.equals((Object)payName)) {
                    typeOk = true;
                }
            } else if (!this.isOverLimit(payName, pPayPoint, simNum) && (payChannelLGroups.get((int)i).amountMap.get(pPayPoint) != null)) {
                return this.buildSmsView(viewData, (SmsAmountsItem)payChannelLGroups.get((int)i).amountMap.get(pPayPoint), payName);
            }
            ++i;
        }
        // Reached when no eligible channel passed.
        viewData = this.buildOtherView(viewData, pPayPoint);
        return viewData;
    }

    /**
     * True only when ThirdPayDao's record exists and has an amount entry for this pay point; this
     * sets the direct flag on every view returned.
     */
    private boolean isChannelAvailable(String payPoint) {
        PayChannel dkcmgbData = ThirdPayDao.getInstance(SdkInitManager.getInstance().getConnector().getContext()).getYeepayInfo();
        if (!(dkcmgbData == null || dkcmgbData.amountMap.get(payPoint) == null)) {
            return true;
        }
        return false;
    }

    /**
     * Resets the given view to the generic one with an empty channel and fills the direct flag for
     * the pay point.
     */
    private ChannelViewData buildOtherView(ChannelViewData viewData, String pPayPoint) {
        viewData.setChannel("");
        viewData.setViewType(ViewType.VT_PayMainOtherView);
        viewData.setDirect(this.isChannelAvailable(pPayPoint));
        return viewData;
    }

    /**
     * "wo_storecp" gets its own view type; every other channel uses the SMS view. The direct flag
     * is left for the caller to set.
     */
    private ChannelViewData buildSmsView(ChannelViewData viewData, SmsAmountsItem sMSdata, String payName) {
        if ("wo_storecp".equals(payName)) {
            viewData.setViewType(ViewType.VT_PayCPWoShopView);
            viewData.setChannel("wo_storecp");
        } else {
            viewData.setViewType(ViewType.VT_PayMainSMSView);
            viewData.setChannel(payName);
        }
        viewData.setSmsItem(sMSdata);
        return viewData;
    }

    /**
     * Copies the chosen SDK's data into the view and clears the data of the other SDKs. It returns
     * false for an unknown channel name or for mdo without data, leaving the view for the caller
     * to handle.
     */
    private boolean fillPayData(ChannelViewData pViewData, String str, DKPropsChannelInfo channelInfo, DKCMMdoData pDKCMMdoData, DKCMMMData pDKCMMMData, DKCMGBData pDKCMGBData, DKCMYBKData pDKCMYBKData) {
        if ("MM".equals((Object)str)) {
            pViewData.setMmData(pDKCMMMData);
            // fillPayData marks the view not direct; selectPayView later replaces this with
            // isChannelAvailable.
            pViewData.setDirect(false);
            pViewData.setChannel((String)str);
            pViewData.setViewType(ViewType.VT_PayCMMMView);
        } else if ("gb_sdk".equals((Object)str)) {
            pViewData.setMmData((DKCMMMData)null);
            pViewData.setGbData(pDKCMGBData);
            pViewData.setDirect(false);
            pViewData.setChannel((String)str);
            pViewData.setViewType(ViewType.VT_PayCMGBView);
        } else if ("mdo".equals((Object)str)) {
            if (pDKCMMdoData == null) {
                return false;
            }
            // If the stored channel lacks a destination or code, the supplied mdo data is used
            // unchanged; otherwise a new record is built from the stored props id, price, code and
            // destination, keeping the supplied channel number.
            if (channelInfo == null || "".equals(channelInfo.getDest()) || "".equals(channelInfo.getCode())) {
                pViewData.setMdoData(pDKCMMdoData);
            } else {
                DKCMMdoData tPayPoint = new DKCMMdoData(channelInfo.getPropsId(), channelInfo.getPrice(), channelInfo.getCode(), channelInfo.getDest(), pDKCMMdoData.getChannelNum());
                tPayPoint.setChannelNum(pDKCMMdoData.getChannelNum());
                pViewData.setMdoData(tPayPoint);
            }
            pViewData.setMmData((DKCMMMData)null);
            pViewData.setGbData((DKCMGBData)null);
            pViewData.setDirect(false);
            pViewData.setChannel((String)str);
            pViewData.setViewType(ViewType.VT_PayMainSMSView);
        } else {
            if (!"ybkcm".equals(str)) return false;
            pViewData.setMmData((DKCMMMData)null);
            pViewData.setGbData((DKCMGBData)null);
            pViewData.setYbkData(pDKCMYBKData);
            pViewData.setDirect(false);
            pViewData.setChannel((String)str);
            pViewData.setViewType(ViewType.VT_PayYBKView);
        }
        return true;
    }

    // True when paying pAmount on this channel would exceed its daily limit
    private boolean isOverLimit(String pChannel, String pAmount, String pMsisdn) {
        // The method gets its result from three steps: an offline block list, the daily cap and
        // today's paid total.
        boolean isOverLimit = false;
        // Offline, these four channels always count as over the limit, so they are never offered
        // without a network.
        if (!NetworkUtil2.isNetworkAvailable() && (pChannel.equals("hfb2") || pChannel.equals("llyd") || pChannel.equals("ztyd") || pChannel.equals("fwyd"))) {
            return true;
        }
        PrefsStore ps = PrefsStore.getInstance((Context)SdkInitManager.getInstance().getConnector().getContext());
        // -1 stands for no stored cap; it remains -1 if both reads below fail.
        int mc = -1;
        try {
            // The key combines the subscriber id and channel with the day, so the cap is looked up
            // per subscriber, channel and day.
            mc = ps.getInt(DateUtils.getDailyKey((String)pMsisdn, (String)pChannel), -1);
        }
        catch (ClassCastException e) {
            // The limit may be stored as a string
            try {
                // A non-numeric stored string leaves mc at -1, which then selects the defaults.
                mc = Integer.parseInt((String)ps.getString(DateUtils.getDailyKey((String)pMsisdn, (String)pChannel)));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        this.log.info("\u5f53\u524d\u6e20\u9053\u65e5\u9650\uff1a" + pMsisdn + " channel:" + pChannel + " maxChannel:" + mc);
        int maxChannel = mc;
        // Default caps: under "cm", MM is 300, gb_sdk 100, ybkcm 200, and mdo and others 50; under
        // "cu" every channel is 50; any other carrier code is 100.
        if (maxChannel == -1) {
            // No stored limit: fall back to per-carrier defaults
            if ("cm".equals((Object)DKSingleSDKSettings.PHONE_MNC)) {
                if ("MM".equals((Object)pChannel)) {
                    maxChannel = 300;
                } else if ("gb_sdk".equals((Object)pChannel)) {
                    maxChannel = 100;
                } else if ("mdo".equals((Object)pChannel)) {
                    maxChannel = 50;
                } else if ("ybkcm".equals((Object)pChannel)) {
                    maxChannel = 200;
                } else {
                    maxChannel = 50;
                }
            } else if ("cu".equals((Object)DKSingleSDKSettings.PHONE_MNC)) {
                maxChannel = 50;
            } else {
                maxChannel = 100;
            }
        }
        String currentDate = DateUtils.getCurrentDate();
        String deviceID = DeviceUtil2.getDeviceId((Context)SdkInitManager.getInstance().getConnector().getContext());
        // Today's total already paid on this channel for this device and subscriber.
        double current = BillingStats.getInstance((Context)SdkInitManager.getInstance().getConnector().getContext()).getPaidAmount(currentDate, deviceID, pChannel, pMsisdn);
        // The amount must parse as a number; otherwise Double.valueOf throws NumberFormatException
        // out of this method.
        double limit = Double.valueOf((String)pAmount);
        // The payment is over the limit when the total has reached the cap or when adding this
        // amount would pass it. With a cap of 50 and 40 already paid, 10 passes (40 + 10 = 50) but
        // 15 does not (55); with 50 paid, any amount is over.
        if (!(current < (double)maxChannel) || !(current + limit <= (double)maxChannel)) {
            isOverLimit = true;
        }
        return isOverLimit;
    }
}
