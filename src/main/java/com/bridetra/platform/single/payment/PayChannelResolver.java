/*
 * Picks the payment panel and billing channel for a charge point from stored preferences, the
 * device's SIM and operator state, and per-channel daily spending limits. resolveView is the main
 * entry. It sets the shared context field, tries the China Mobile SDK order in fillFromSequence,
 * then the charge-point record from ChannelManager, and last the channel list scanned by
 * findFromChannels. Each channel considered passes through isOverLimit, which compares today's
 * recorded spending from BillingStats with a stored or built-in limit. getPayShow,
 * getPayShowSecond and getPayOrder read the context field, so they depend on resolveView having
 * run first.
 */
package com.bridetra.platform.single.payment;

import android.content.Context;
import android.text.TextUtils;

import com.bridetra.platform.single.db.BillingStats;
import com.bridetra.platform.single.db.ChannelDataStore;
import com.bridetra.platform.single.db.ChannelManager;
import com.bridetra.platform.single.db.ThirdPayDao;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKPropsChannelInfo;
import com.bridetra.platform.single.view.model.ChannelViewData;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.launch2.PayChannel;
import com.bridetra.platform.single.launch2.SmsAmountsItem;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.DeviceUtil2;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PrefsStore;

import java.util.List;

public class PayChannelResolver {
    private Logger logger = Logger.getLogger(getClass().getName());
    /**
     * Assigned only in resolveView. Until then it holds null, and the preference readers below
     * pass it to PrefsStore.getInstance as it is.
     */
    private Context context;

    /**
     * Builds a plain "other" panel with no channel name. Availability depends on whether the
     * third-party record has an amount entry for pcode.
     */
    public ChannelViewData buildViewData(String pcode) {
        ChannelViewData result = new ChannelViewData();
        result.setChannelName("");
        result.setViewType(ViewType.VT_PayMainOtherView);
        result.setAvailable(isChannelAvailable(pcode));
        return result;
    }

    /*
     * 获取第一个支付方式
     */
    public String getPayShow() {
        // Without a network connection the stored value is ignored and "cashier_desk" is returned.
        // Online, an empty or missing stored value also falls back to it.
        PrefsStore mPrefsStore = PrefsStore.getInstance(context);
        String pay_show = "cashier_desk";
        if (NetworkUtil2.isNetworkAvailable()) {
            pay_show = mPrefsStore.getString("pay_show");
            if (TextUtils.isEmpty(pay_show)) {
                pay_show = "cashier_desk";
            }
        }
        return pay_show;
    }

    /*
     * 获取第二个支付方式
     */
    public String getPayShowSecond() {
        // Follows the same rules as getPayShow but reads the "pay_show_second" key.
        PrefsStore mPrefsStore = PrefsStore.getInstance(context);
        String pay_show_second = "cashier_desk";
        if (NetworkUtil2.isNetworkAvailable()) {
            pay_show_second = mPrefsStore
                    .getString("pay_show_second");
            if (TextUtils.isEmpty(pay_show_second)) {
                pay_show_second = "cashier_desk";
            }
        }
        return pay_show_second;
    }

    /*
     * 获取支付方式的顺序 phone_sms/tencentmm/
     */
    public String[] getPayOrder() {
        // Online, returns the comma-split "payorder_discount" value, or null when that value is
        // empty, so callers must handle null. Offline, the order comes from "sequence_nonet" or
        // from a six-entry default.
        PrefsStore mPrefsStore = PrefsStore.getInstance(context);
        // The length 6 sets the minimum size of the offline array, so a shorter stored list leaves
        // trailing null slots.
        String[] splitSequence = new String[6];
        if (NetworkUtil2.isNetworkAvailable()) {

            String payorder_discount = mPrefsStore
                    .getString("payorder_discount");
            if (payorder_discount != null && !"".equals(payorder_discount)) {
                splitSequence = payorder_discount.split(",");
            } else {
                splitSequence = null;
            }
        } else {
            String pay_order = mPrefsStore
                    .getString("sequence_nonet");
            if (pay_order != null && !"".equals(pay_order)) {
                String[] payOrder = pay_order.split(",");// phone_sms,tencentmm
                // Example: "phone_sms,tencentmm" gives a six-slot array with two names and four
                // nulls. "a,,b" leaves index 1 null, because empty parts are skipped in place
                // rather than compacted.
                splitSequence = new String[Math.max(splitSequence.length, payOrder.length)];
                for (int i = 0; i < payOrder.length; i++) {
                    if (payOrder[i] != null && !payOrder[i].equals(""))
                        splitSequence[i] = payOrder[i];
                }

            } else {
                splitSequence[0] = "phone_sms";
                splitSequence[1] = "tencentmm";
                splitSequence[2] = "alipay";
                splitSequence[3] = "quickpay";
                splitSequence[4] = "gamecard";
                splitSequence[5] = "yeepay";
            }
        }
        return splitSequence;
    }

    /*
     * 根据计费点、运营商和已初始化的支付SDK选择支付面板
     */
    public ChannelViewData resolveView(String pcode, String channel,
                                       DKCMMdoData mdoData, DKCMMMData mmData, DKCMGBData gbData,
                                       DKCMYBKData ybkData, String gamePak) {
        // The fallbacks run in this order: no SIM or the "qpfangshua" package gives the other
        // panel; next the mobile SDK sequence; then the charge-point record; then the channel
        // list. Availability is recomputed before each return and replaces any value a helper set.
        ChannelViewData result = new ChannelViewData();
        // This must run first, because fillFromSequence, findFromChannels and the
        // preference-reading methods rely on this shared field.
        context = SdkInitManager.getInstance().getConnector().getPayContainer();
        result.setAvailable(isChannelAvailable(channel));
        if (!DeviceUtil2.hasSim(context) || "qpfangshua".equals(gamePak)) {
            logger.info("无卡或设置指定参数不支持短信支付");
            result.setChannelName("");
            result.setAvailable(isChannelAvailable(channel));
            result.setViewType(ViewType.VT_PayMainOtherView);
            return result;
        }

        // The lookup uses the configured operator code PHONE_MNC, while the limit checks below use
        // mnc, which is read from the device.
        DKPropsChannelInfo channelc = ChannelManager.getInstance(context)
                .getChannelInfo(pcode, channel,
                        DKSingleSDKSettings.PHONE_MNC); // 判断计费点是由哪个支付的

        String mnc = DeviceUtil2.getOperatorCode(context);
        // The channel argument fills the helper's pcode parameter, which isOverLimit later parses
        // as a number.
        boolean fillFromSequence = fillFromSequence(result, context, channel,
                channelc, mnc, mdoData, mmData, gbData, ybkData);
        // fillView marks the result unavailable, so the reset here decides what the caller
        // actually sees.
        if (fillFromSequence) {
            result.setAvailable(isChannelAvailable(channel));
            return result;
        }

        // A record with both dest and code empty counts as missing, so the channel list is scanned
        // from its first entry.
        if ((channelc == null)
                || ("".equals(channelc.getDest()) && "".equals(channelc.getCode()))) {
            logger.info("读取支付tag145返回的计费点信息");
            result = findFromChannels(context, channel, mnc, null);
            result.setMdoData((DKCMMdoData) null);
        } else {

            String channeljsonStr = channelc.getChannel();
            // An empty or "other" channel name means no SMS channel applies, so the other panel is
            // returned without consulting the channel list.
            if (channeljsonStr == null || "".equals(channeljsonStr)
                    || "other".equals(channeljsonStr)) {
                logger.info("通过tag141数据库查询短信支付返回渠道为空");
                result.setChannelName("");
                result.setAvailable(isChannelAvailable(channel));
                result.setViewType(ViewType.VT_PayMainOtherView);
                result.setMdoData((DKCMMdoData) null);
                return result;
            }

            // An "mdo" record that fillFromSequence did not take is not sent as SMS directly; the
            // channel list is scanned from the start instead.
            if (channeljsonStr.equals("mdo")) {
                result = findFromChannels(context, channel, mnc, null);
                result.setMdoData((DKCMMdoData) null);
                result.setAvailable(isChannelAvailable(channel));
                return result;
            }

            // 这里添加是否额度已经超过所设置的最大值
            if (!isOverLimit(channeljsonStr, channelc.getPrice(), mnc)) { // 额度限制
                // Reached only when the record's channel still has room today for channelc's
                // price. "wo_storecp" gets its own shop panel and any other name gets the main SMS
                // panel.
                ViewType code;
                if ("wo_storecp".equals(channeljsonStr)) {
                    code = ViewType.VT_PayCPWoShopView;
                    result.setViewType(code);
                    result.setChannelName("wo_storecp");
                } else {
                    code = ViewType.VT_PayMainSMSView;
                    result.setViewType(code);
                    result.setChannelName(channeljsonStr);
                }
                SmsAmountsItem smsItem = new SmsAmountsItem(channel,
                        channelc.getCode(), channelc.getDest(),
                        channelc.getChannel());
                result.setSmsItem(smsItem);
                result.setAvailable(isChannelAvailable(channel));
                return result;
            }
            // The channel is over its limit, so the scan starts after it in the list; that channel
            // and those before it are skipped.
            result = findFromChannels(context, channel, mnc,
                    channeljsonStr);
            result.setMdoData((DKCMMdoData) null);
        }
        result.setAvailable(isChannelAvailable(channel));
        return result;
    }

    /**
     * 按顺序填充
     */
    private boolean fillFromSequence(ChannelViewData target, Context context,
                                     String pcode, DKPropsChannelInfo channelc, String mnc2,
                                     DKCMMdoData mdoData, DKCMMMData mmData, DKCMGBData gbData,
                                     DKCMYBKData ybkData) {
        // 中国移动
        if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)) {
            // Runs only when the configured operator is "cm"; for any other operator the method
            // reports nothing filled. The first sequence entry that has SDK data present, is
            // allowed by its flag and is under its limit goes to fillView.
            PrefsStore prefs = PrefsStore.getInstance(context);
            String sequenceStr = null;
            // The default order when no sequence is stored is MM, gb_sdk, mdo, ybkcm. The loop
            // ignores any name other than these four.
            String[] sequence = new String[4];
            sequenceStr = prefs
                    .getString("dk_sequence_of_mobile_billing");
            if (sequenceStr != null && !"".equals(sequenceStr)) {
                sequence = sequenceStr.split(",");
            } else {
                sequence[0] = "MM";
                sequence[1] = "gb_sdk";
                sequence[2] = "mdo";
                sequence[3] = "ybkcm";
            }

            // -1 means the flag was never stored, and it counts like 1 for MM, gb_sdk and ybkcm.
            // Any other value excludes that channel.
            int flagMM = prefs.getInt("dk_flag_support_mm", -1);
            int flagGB = prefs.getInt("dk_flag_support_gb_sdk",
                    -1);
            int flagMDO = prefs.getInt("dk_flag_support_mdo", -1);
            int flagYBK = prefs.getInt(
                    "dk_flag_support_ybk_sdk", -1);
            for (int i = 0; i < sequence.length; i++) {
                String channel = sequence[i];
                // MM and gb_sdk also require their SDK initialisation flags in DKSingleSDKSettings
                // to be set.
                if ("MM".equals(channel)
                        && DKSingleSDKSettings.MOBILE_MM_INIT_IS_OK
                        && mmData != null && (flagMM == 1 || flagMM == -1)) {
                    if (isOverLimit(channel, pcode, mnc2) == false) {
                        // fillView's result is returned directly. If fillView declines, for
                        // example mdo with null mdo data, the loop ends with false and later
                        // entries are not tried.
                        return fillView(target, channel, channelc, mdoData,
                                mmData, gbData, ybkData);
                    }
                } else if ("gb_sdk".equals(channel)
                        && DKSingleSDKSettings.GAMEBASE_SDK_INIT_IS_OK
                        && gbData != null && (flagGB == 1 || flagGB == -1)) {
                    if (isOverLimit(channel, pcode, mnc2) == false) {
                        return fillView(target, channel, channelc, mdoData,
                                mmData, gbData, ybkData);
                    }
                } else if ("mdo".equals(channel)
                        && ((flagMDO == -1 && mdoData != null) || (channelc != null && "mdo"
                        .equals(channelc.getChannel())))) {
                    // mdo qualifies in two cases: the flag is unset and mdoData is present, or the
                    // charge-point record names "mdo", whatever the flag.
                    if (isOverLimit(channel, pcode, mnc2) == false) {
                        return fillView(target, channel, channelc, mdoData,
                                mmData, gbData, ybkData);
                    }
                } else if ("ybkcm".equals(channel)
                        && (flagYBK == 1 || flagYBK == -1) && ybkData != null) {
                    if (isOverLimit(channel, pcode, mnc2) == false) {
                        return fillView(target, channel, channelc, mdoData,
                                mmData, gbData, ybkData);
                    }
                }
            }

            return false;
        } else {
            return false;
        }

    }

    /**
     * 渠道列表中选定一个渠道；channelName 不为空时从该渠道之后开始选
     */
    private ChannelViewData findFromChannels(Context context, String pcode,
                                             String mnc, String channelName) {
        // With channelName null, returns the first channel that is under its limit and has an
        // amount entry for pcode. Otherwise only channels after the first one named channelName
        // are considered; if that name is absent, none qualifies and the other panel results.
        ChannelViewData result = new ChannelViewData();
        List<PayChannel> channels = ChannelDataStore.getInstance(context)
                .getChannels(pcode);
        // A null or empty list goes straight to the other panel.
        if ((channels == null) || (channels.size() == 0)) {
            result = buildOtherView(result, pcode);
            return result;
        }
        String chn = null;
        boolean selectNext = false;
        int count = channels.size();
        for (int i = 0; i < count; i++) {
            chn = channels.get(i).getChannelName();
            if (channelName == null) {
                if (isOverLimit(chn, pcode, mnc)) {
                    continue;
                }
                SmsAmountsItem item = (channels.get(i)).amountMap
                        .get(pcode);
                if (item != null) {
                    result = buildSmsView(result, item, chn);
                    return result;
                }
            } else {
                if (!selectNext) {
                    // The matched channel itself is not a candidate; selection starts on the next
                    // iteration. Example: with channels A, B, C and channelName B, only C is
                    // checked.
                    if (channelName.equals(chn)) {
                        selectNext = true;
                    }
                } else {
                    if (isOverLimit(chn, pcode, mnc)) {
                        continue;
                    }

                    SmsAmountsItem item = (channels.get(i)).amountMap
                            .get(pcode);
                    if (item != null) {
                        result = buildSmsView(result, item, chn);
                        return result;
                    }
                }
            }
        }

        // Also reached when every candidate is over its limit or has no amount for pcode.
        result = buildOtherView(result, pcode);
        return result;
    }

    /*
     * 判断第三方渠道数据中是否有该计费项
     */
    private boolean isChannelAvailable(String pcode) {
        // Takes the context from SdkInitManager instead of the context field, so it does not
        // depend on resolveView having set that field.
        boolean result = false;

        ThirdPayDao thirdPayDao = ThirdPayDao.getInstance(SdkInitManager
                .getInstance().getConnector().getPayContainer());
        PayChannel info = thirdPayDao.getYeepayInfo();
        // Available only when the third-party record exists and its amount map has an entry for
        // pcode.
        if (info != null && info.amountMap.get(pcode) != null) {
            result = true;
        }
        return result;
    }

    /**
     * 创建其它面板信息
     */
    private ChannelViewData buildOtherView(ChannelViewData result,
                                           String pcode) {
        // Overwrites the name, panel type and availability on the passed object, and leaves the
        // SMS item and SDK data untouched.
        result.setChannelName("");
        result.setViewType(ViewType.VT_PayMainOtherView);
        result.setAvailable(isChannelAvailable(pcode));
        return result;
    }

    private ChannelViewData buildSmsView(ChannelViewData result,
                                         SmsAmountsItem item, String chn) {
        // "wo_storecp" and "cu_wo" get dedicated panels and every other channel gets the main SMS
        // panel. Availability is not set here; resolveView sets it afterwards.
        ViewType code;
        if ("wo_storecp".equals(chn)) {
            code = ViewType.VT_PayCPWoShopView;
            result.setViewType(code);
            result.setChannelName("wo_storecp");
        } else if ("cu_wo".equals(chn)) {
            result.setViewType(ViewType.VT_PayWoReadView);
            result.setChannelName(chn);
        } else {
            code = ViewType.VT_PayMainSMSView;
            result.setViewType(code);
            result.setChannelName(chn);
        }
        result.setSmsItem(item);
        return result;
    }

    /**
     * Returns false only for mdo with null mdo data or for an unknown channel name; otherwise it
     * fills the SDK data and panel type and returns true. The false availability set here is later
     * replaced by resolveView.
     */
    private boolean fillView(ChannelViewData result, String channelName,
                             DKPropsChannelInfo channelc, DKCMMdoData mdo, DKCMMMData mmData,
                             DKCMGBData gbData, DKCMYBKData ybkData) {
        if ("MM".equals(channelName)) {
            result.setMmData(mmData);
            result.setAvailable(false);
            result.setChannelName(channelName);
            result.setViewType(ViewType.VT_PayCMMMView);
        } else if ("gb_sdk".equals(channelName)) {
            result.setMmData((DKCMMMData) null);
            result.setGbData(gbData);
            result.setAvailable(false);
            result.setChannelName(channelName);
            result.setViewType(ViewType.VT_PayCMGBView);
        } else if ("mdo".equals(channelName)) {
            if (mdo == null) {
                return false;
            }
            // Unlike resolveView, one empty field is enough here to keep the passed mdo data as it
            // is.
            if ((channelc == null) || ("".equals(channelc.getDest()))
                || ("".equals(channelc.getCode()))) {
                result.setMdoData(mdo);
            } else {
                // Otherwise a new object takes the props id, price, code and dest from the
                // charge-point record and the channel number from the passed mdo data.
                DKCMMdoData mdoData = new DKCMMdoData(channelc.getPropsId(),
                        channelc.getPrice(), channelc.getCode(),
                        channelc.getDest(), mdo.getChannelNum());
                mdoData.setChannelNum(mdo.getChannelNum());
                result.setMdoData(mdoData);
            }
            result.setMmData((DKCMMMData) null);
            result.setGbData((DKCMGBData) null);
            result.setAvailable(false);
            result.setChannelName(channelName);
            result.setViewType(ViewType.VT_PayMainSMSView);
        } else if ("ybkcm".equals(channelName)) {
            result.setMmData((DKCMMMData) null);
            result.setGbData((DKCMGBData) null);
            result.setYbkData(ybkData);
            result.setAvailable(false);
            result.setChannelName(channelName);
            result.setViewType(ViewType.VT_PayYBKView);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns true when charging the amount from pcode, parsed as a price with Double.valueOf,
     * would push the channel past its daily limit. A non-numeric value throws
     * NumberFormatException.
     */
    private boolean isOverLimit(String channel, String pcode, String mnc2) {
        // Offline, these four channels are always reported as over the limit, without looking at
        // stored spending.
        if (!NetworkUtil2.isNetworkAvailable()) {
            if (channel.equals("hfb2") || channel.equals("llyd")
                    || channel.equals("ztyd") || channel.equals("fwyd")) {
                return true;
            }
        }
        PrefsStore prefs = PrefsStore
                .getInstance(SdkInitManager.getInstance().getConnector()
                        .getPayContainer());
        int maxChannel = -1;
        // The limit is stored under a key built from the device operator code and the channel
        // name. A ClassCastException means the limit was saved as a string, which is then parsed;
        // any other failure leaves -1.
        try {
            maxChannel = prefs.getInt(DateUtils.buildKey(mnc2, channel),
                    -1);
        } catch (ClassCastException e) {
            try {
                maxChannel = Integer.parseInt(prefs.getString(DateUtils
                        .buildKey(mnc2, channel)));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        logger.info("当前渠道日限：" + mnc2 + " channel:" + channel
                + "maxChannel:" + maxChannel);
        // -1 means there is no usable stored limit, so built-in defaults apply by configured
        // operator. For "cm": MM 300, gb_sdk 100, mdo 50, ybkcm 200, others 50. For "cu": 50. Any
        // other operator: 100.
        if (maxChannel == -1) {
            if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)) { // 中国移动
                if ("MM".equals(channel))
                    maxChannel = 300;
                else if ("gb_sdk".equals(channel))
                    maxChannel = 100;
                else if ("mdo".equals(channel))
                    maxChannel = 50;
                else if ("ybkcm".equals(channel))
                    maxChannel = 200;
                else
                    maxChannel = 50;
            } else if ("cu".equals(DKSingleSDKSettings.PHONE_MNC)) { // 中国联通
                maxChannel = 50;
            } else { // 中国电信
                maxChannel = 100;
            }
        }
        String date = DateUtils.currentDate();
        String imsi = DeviceUtil2.getDeviceId(SdkInitManager.getInstance()
                .getConnector().getPayContainer());
        // Today's total already charged on this channel for this device id and operator code.
        double amount = BillingStats.getInstance(
                SdkInitManager.getInstance().getConnector().getPayContainer())
                .queryAmount(date, imsi, channel, mnc2);
        double maxAmount = maxChannel;
        double price = Double.valueOf(pcode).doubleValue();
        // Example with a limit of 50: spent 40 plus price 10 gives 50, which is not over. Price 15
        // gives 55, which is over. Spent 50 already fails amount < maxAmount, even at price 0.
        boolean result = amount < maxAmount && (amount + price <= maxAmount);

        return !result;
    }

}
