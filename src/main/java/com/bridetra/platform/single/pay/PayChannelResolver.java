/*
 * Decides which payment view and channel to offer for a product, mostly from locally stored
 * settings and databases. resolvePayView is the main entry: for the cm carrier setting it first
 * tries carrier billing channels in a stored order, then the channel configured for the prop, and
 * then the first SMS channel in the channel-amount table that stays under its daily limit, ending
 * at the generic other-pay view when none fits. Each channel is checked by exceedsDailyLimit
 * before it is offered, comparing today's paid total plus the new amount with a stored or
 * per-carrier default limit. resolvePayView also sets the context that getPayShow,
 * getPayShowSecond and getPaySequence read, so those depend on it having run.
 */
package com.bridetra.platform.single.pay;

import android.content.Context;
import android.text.TextUtils;

import com.bridetra.platform.single.launch2.SmsAmountsItem;
import com.bridetra.platform.single.ads.AdInfo;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.database.ChannelAmountDbManager;
import com.bridetra.platform.single.database.GamePropsDao;
import com.bridetra.platform.single.database.OrderDbManager;
import com.bridetra.platform.single.db.ThirdPayDao;
import com.bridetra.platform.single.launch2.PayChannel;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKPropsChannelInfo;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.network.NetworkUtils;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DeviceIdUtil;
import com.bridetra.platform.single.util.DeviceInfo;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.pay.model.PayChannelViewValue;

import java.util.List;

public class PayChannelResolver {

    private Context context;

    private Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * Builds the fallback view with no lookup except the yee-card flag; the pay channel is left
     * empty.
     */
    public PayChannelViewValue getOtherPayView(String productCode) {
        PayChannelViewValue viewValue = new PayChannelViewValue();
        viewValue.setPayChannel("");
        viewValue.setViewType(ViewType.VT_PayMainOtherView);
        viewValue.setFlagShowYeeCard(isInUserChannels(productCode));
        return viewValue;
    }

    public String getPayShow() {
        PreferenceStore ps = PreferenceStore.getInstance(context);
        String value = null;
        // Offline, the stored setting is ignored and cashier_desk is forced; online, a missing or
        // empty value also falls back to cashier_desk.
        if (NetworkUtil.isNetworkConnected(context)) {
            value = ps.getString("pay_show");
            if (TextUtils.isEmpty(value)) {
                value = "cashier_desk";
            }
        } else {
            value = "cashier_desk";
        }
        return value;
    }

    /***
     * 支付二级显示方式
     */
    public String getPayShowSecond() {
        PreferenceStore ps = PreferenceStore.getInstance(context);
        String value = null;
        // Same rule as getPayShow, reading the pay_show_second key instead.
        if (NetworkUtil.isNetworkConnected(context)) {
            value = ps.getString("pay_show_second");
            if (TextUtils.isEmpty(value)) {
                value = "cashier_desk";
            }
        } else {
            value = "cashier_desk";
        }
        return value;
    }

    /**
     * Online, this returns the stored discount order split on commas, or null when none is stored.
     * Offline it returns an array of at least six slots, filled with the stored no-network
     * sequence or a default order.
     */
    public String[] getPaySequence() {
        PreferenceStore ps = PreferenceStore.getInstance(context);
        String[] sortPayChannelResult = null;
        // The six-slot array survives only offline; online it is replaced by the split list or by
        // null.
        sortPayChannelResult = new String[6];
        if (NetworkUtil.isNetworkConnected(context)) {
            String order = ps.getString("payorder_discount");

            if (order != null && !"".equals(order)) {
                sortPayChannelResult = order.split(",");
            } else {
                sortPayChannelResult = null;
            }
        } else {
            String sequence = ps.getString("sequence_nonet");
            if (sequence != null && !"".equals(sequence)) {
                String[] sequenceArray = sequence.split(",");
                // The result keeps at least six slots: a stored list with eight entries gives
                // eight, and "sms,,alipay" gives [sms, null, alipay, null, null, null].
                sortPayChannelResult = new String[Math.max(sortPayChannelResult.length, sequenceArray.length)];
                // Empty entries leave their slot null, so later items keep their position.
                for (int i = 0; i < sequenceArray.length; ++i) {
                    if (sequenceArray[i] == null || sequenceArray[i].equals("")) {
                        continue;
                    }
                    sortPayChannelResult[i] = sequenceArray[i];
                }
            } else {
                // With nothing stored offline, this fixed six-channel order is used.
                sortPayChannelResult[0] = "phone_sms";
                sortPayChannelResult[1] = "tencentmm";
                sortPayChannelResult[2] = "alipay";
                sortPayChannelResult[3] = "quickpay";
                sortPayChannelResult[4] = "gamecard";
                sortPayChannelResult[5] = "yeepay";
            }
        }

        return sortPayChannelResult;
    }

    public PayChannelViewValue resolvePayView(
            String channelNum,
            String productCode,
            DKCMMdoData cmMdoData,
            DKCMYBKData ybkData,
            String qipuEnabled) {
        PayChannelViewValue viewValue = new PayChannelViewValue();
        context = SdkInitManager.getInstance().getConnector().getActivity();
        viewValue.setFlagShowYeeCard(isInUserChannels(productCode));
        // 判断手机卡设置是否支持手机支付
        if (DeviceInfo.hasSim(context) && !"qpfangshua".equals(qipuEnabled)) {
            GamePropsDao props = GamePropsDao.getInstance(context);
            // Looks up the prop's configured channel, code, destination and price for this channel
            // number, product and carrier; pinfo may be null.
            DKPropsChannelInfo pinfo = props.queryProp(channelNum, productCode, DKSingleSDKSettings.PHONE_MNC);
            String userIdfa = DeviceIdUtil.getDeviceId(context);

            // 先进行移动计费判断
            if (tryMobileBilling(viewValue, context, productCode, pinfo, userIdfa, cmMdoData, ybkData)) {
                viewValue.setFlagShowYeeCard(isInUserChannels(productCode));
                return viewValue;
            }

            // A missing prop entry, or one with both destination and code empty, means no fixed
            // SMS point, so the channel-amount table is searched from its first row.
            if (pinfo == null
                    || ("".equals(pinfo.getDest()) && "".equals(pinfo
                            .getCode()))) {
                logger.log("读取支付tag145返回的计费点信息1");
                viewValue = searchChannel(context, productCode, userIdfa, null);
                viewValue.setCmMdoData(null);

            } else {
                String payChannel = pinfo.getChannel();

                // An empty or "other" channel skips SMS and falls through to the shared return
                // with the other-pay view.
                if (payChannel == null || "".equals(payChannel)
                        || "other".equals(payChannel)) {

                    logger.log("通过tag141数据库查询短信支付返回渠道为空");
                    viewValue.setPayChannel("");
                    viewValue.setViewType(ViewType.VT_PayMainOtherView);
                    viewValue.setCmMdoData(null);
                    viewValue.setFlagShowYeeCard(isInUserChannels(productCode));

                } else {
                    PayChannelViewValue searchedViewValue = null;
                    // An mdo prop that tryMobileBilling did not take is searched like a missing
                    // prop, from the start of the table.
                    if (payChannel.equals("mdo")) {
                        searchedViewValue = searchChannel(context, productCode, userIdfa, null);
                        searchedViewValue.setCmMdoData(null);

                    } else {
                        // Over the daily limit, the search resumes after this channel in the
                        // table; for example, with table order a, b, c and channel b, only c is
                        // tried.
                        if (exceedsDailyLimit(payChannel, pinfo.getPrice(),
                                userIdfa)) {

                            searchedViewValue = searchChannel(context, productCode, userIdfa, payChannel);
                            searchedViewValue.setCmMdoData(null);
                        } else {
                            // Within the limit, the prop's own code and destination become the SMS
                            // amount for its channel.
                            viewValue.setViewType(ViewType.VT_PayMainSMSView);
                            viewValue.setPayChannel(payChannel);
                            SmsAmountsItem ai = new SmsAmountsItem(productCode, pinfo.getCode(),
                                    pinfo.getDest(), pinfo.getChannel());
                            viewValue.setSmsAmount(ai);
                            viewValue.setFlagShowYeeCard(isInUserChannels(productCode));

                            return viewValue;
                        }

                    }
                    searchedViewValue.setFlagShowYeeCard(isInUserChannels(productCode));

                    return searchedViewValue;
                }
            }
        } else {
            logger.log("无卡或设置指定参数不支持短信支付");

            // No SIM, or the qpfangshua flag, leads straight to the other-pay view with an empty
            // channel.
            viewValue.setPayChannel("");

            viewValue.setFlagShowYeeCard(isInUserChannels(productCode));

            viewValue.setViewType(ViewType.VT_PayMainOtherView);
        }
        viewValue.setFlagShowYeeCard(isInUserChannels(productCode));

        return viewValue;

    }

    /**
     * Only the cm carrier setting tries carrier billing. Channels are tried in the stored
     * dk_sequence_of_mobile_billing order, or mdo then ybkcm by default; the first channel that
     * passes its support and daily-limit checks decides the result through fillChannelData, so a
     * false from there ends the loop instead of trying later entries. It fills viewValue in place
     * and returns whether it did.
     */
    private boolean tryMobileBilling(
            PayChannelViewValue viewValue,
            Context context2,
            String productCode,
            DKPropsChannelInfo pinfo,
            String userIdfa,
            DKCMMdoData cmMdoData,
            DKCMYBKData ybkData) {
        if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)) {
            PreferenceStore ps = PreferenceStore.getInstance(context2);
            String[] sequenceArr = new String[4];
            String sequence = ps.getString("dk_sequence_of_mobile_billing");
            if (sequence != null && !"".equals(sequence)) {
                // A stored sequence replaces the four-slot default; unused default slots stay null
                // and match no channel.
                sequenceArr = sequence.split(",");
            } else {
                sequenceArr[0] = "mdo";
                sequenceArr[1] = "ybkcm";
            }
            ps.getInt("dk_flag_support_mm", -1);
            ps.getInt("dk_flag_support_gb_sdk", -1);
            int flag_support_mdo = ps.getInt("dk_flag_support_mdo", -1);
            int flag_support_ybkcm = ps.getInt("dk_flag_support_ybk_sdk", -1);

            for (int i = 0; i < sequenceArr.length; ++i) {
                String payChannel = sequenceArr[i];
                if ("ybkcm".equals(payChannel)) {
                    // ybkcm needs its support flag at 1 or unset, YBK data from the caller, and
                    // room under the daily limit.
                    if ((flag_support_ybkcm == 1 || flag_support_ybkcm == -1) &&
                            ybkData != null)// 未配置(-1)时也视为可用
                    {
                        if (exceedsDailyLimit(payChannel, productCode, userIdfa) == false) {
                            return fillChannelData(viewValue, payChannel, pinfo, cmMdoData,
                                    ybkData);
                        }
                    }
                } else if ("mdo".equals(payChannel)) {
                    // && binds before ||, so mdo qualifies when its flag is unset and MDO data was
                    // given, or when the prop itself names mdo, whatever the flag.
                    if (flag_support_mdo == -1 && cmMdoData != null || // 未配置时为-1
                            (pinfo != null && "mdo".equals(pinfo
                                    .getChannel()))) {
                        if (exceedsDailyLimit(payChannel, productCode, userIdfa) == false) {
                            return fillChannelData(viewValue, payChannel, pinfo, cmMdoData,
                                    ybkData);
                        }
                    }

                }
            }

        }

        return false;
    }

    /**
     * Walks the channel-amount rows for the product in table order and returns an SMS view for the
     * first channel under its daily limit that has an amount entry for the product. With
     * putOffChannel set, every row up to and including the first match of that channel is skipped,
     * and if it never matches no row is tried. With no usable row the other-pay view is returned.
     */
    private PayChannelViewValue searchChannel(Context applicationContext,
            String productCode, String userId, String putOffChannel) {
        PayChannelViewValue searchedViewValue = new PayChannelViewValue();

        List<AdInfo> channelAmountList = null;
        ChannelAmountDbManager channelAmountDbManager = ChannelAmountDbManager
                .getInstance(applicationContext);
        channelAmountList = channelAmountDbManager.getChannelAmountsWithDest(productCode);
        boolean meetChannel = false;
        String bestChannel = null;

        if (channelAmountList != null && channelAmountList.size() != 0) {
            for (int i = 0, len = channelAmountList.size(); i < len; i++) {
                String chl = channelAmountList.get(i).getChannel();
                if (putOffChannel == null) {
                    if (exceedsDailyLimit(chl, productCode, userId) == false) {
                        bestChannel = chl;
                        SmsAmountsItem ai = channelAmountList.get(i).amountMap.get(productCode);
                        if (ai != null) {
                            return fillSmsView(searchedViewValue, ai, bestChannel);
                        }
                    }
                } else if (meetChannel == false) {
                    meetChannel = putOffChannel.equals(chl);
                    continue;

                } else if (exceedsDailyLimit(chl, productCode, userId) == false) {
                    bestChannel = chl;
                    SmsAmountsItem ai = channelAmountList.get(i).amountMap.get(productCode);
                    if (ai != null) {
                        return fillSmsView(searchedViewValue, ai, bestChannel);
                    }
                }

            }
        }

        return fillOtherView(searchedViewValue, productCode);
    }

    /**
     * True only when stored third-party pay info exists and lists an amount for this product;
     * false otherwise.
     */
    private boolean isInUserChannels(String productCode) {
        boolean flag_showYeeCard = false;// 易宝卡默认不开启

        PayChannel userUserChannelsTmp = ThirdPayDao.getInstance(SdkInitManager.getInstance().getConnector().getActivity())
                .getYeepayInfo();
        if (userUserChannelsTmp != null) {
            if (userUserChannelsTmp.amountMap.get(productCode) != null) {

                flag_showYeeCard = true;
            }
        }

        return flag_showYeeCard;
    }

    private PayChannelViewValue fillOtherView(PayChannelViewValue searchedViewValue,
            String productCode) {
        searchedViewValue.setPayChannel("");
        searchedViewValue.setViewType(ViewType.VT_PayMainOtherView);

        searchedViewValue.setFlagShowYeeCard(isInUserChannels(productCode));
        return searchedViewValue;
    }

    private PayChannelViewValue fillSmsView(
            PayChannelViewValue searchedViewValue,
            SmsAmountsItem ai,
            String bestChannel) {
        // wo_storecp gets its own shop view; every other channel uses the standard SMS view.
        if ("wo_storecp".equals(bestChannel)) {
            searchedViewValue.setViewType(ViewType.VT_PayCPWoShopView);
            searchedViewValue.setPayChannel("wo_storecp");
        } else {
            searchedViewValue.setViewType(ViewType.VT_PayMainSMSView);
            searchedViewValue.setPayChannel(bestChannel);
        }
        searchedViewValue.setSmsAmount(ai);
        return searchedViewValue;
    }

    /***
     * 按渠道填充MDO或YBK计费数据，返回是否已填充
     */
    private boolean fillChannelData(
            PayChannelViewValue viewValue,
            String payChannel,
            DKPropsChannelInfo pinfo,
            DKCMMdoData cmMdoData,
            DKCMYBKData ybkData) {
        if ("mdo".equals(payChannel)) {
            if (cmMdoData == null) {
                // 为空时，不能使用MDO
                return false;
            }
            // Without a prop, or with either its destination or code empty, the caller's MDO data
            // is used as is; otherwise new data is built from the prop's id, price, code and
            // destination with the caller's channel number.
            if (pinfo == null
                    || ("".equals(pinfo.getDest()) || "".equals(pinfo
                            .getCode()))) {
                viewValue.setCmMdoData(cmMdoData);
            } else {
                // 使用计费点配置的计费信息
                DKCMMdoData mdoData = new DKCMMdoData(pinfo.getPropsId(), pinfo.getPrice(),
                        pinfo.getCode(), pinfo.getDest(), cmMdoData.getChannelNum());
                mdoData.setChannelNum(cmMdoData.getChannelNum());
                viewValue.setCmMdoData(mdoData);
            }
            // Carrier billing views hide the yee-card option.
            viewValue.setFlagShowYeeCard(false);

            viewValue.setPayChannel(payChannel);
            viewValue.setViewType(ViewType.VT_PayMainSMSView);
        } else if ("ybkcm".equals(payChannel)) {
            viewValue.setYbkData(ybkData);
            viewValue.setFlagShowYeeCard(false);

            viewValue.setPayChannel(payChannel);
            viewValue.setViewType(ViewType.VT_PayYBKView);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 检查当前规定渠道是否超过日限额
     */
    private boolean exceedsDailyLimit(
            String channel,
            String amount,
            String userID) {
        // Offline, the four listed channels always count as over the limit, before any stored
        // value is read.
        if(!NetworkUtils.isNetworkAvailable()){
        	if(channel.equals("hfb2") ||
        			channel.equals("llyd") ||
        				channel.equals("ztyd") ||
        					channel.equals("fwyd")){
        		return true;
        	}
        }
        PreferenceStore ps = PreferenceStore.getInstance(
                SdkInitManager.getInstance().getConnector().getActivity());
        int dailyMax = -1;
        // The stored limit may be saved as an int or a string; a ClassCastException switches to
        // parsing the string, and any other failure leaves -1, meaning no stored limit.
        try {
            dailyMax = ps.getInt(DateUtils.getDailyKey(userID, channel), -1);
        } catch (ClassCastException e) {
            try {
                dailyMax = Integer.parseInt(ps.getString(DateUtils.getDailyKey(userID, channel)));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        logger.log("当前渠道日限：" + userID + " channel:" + channel + "maxChannel:" + dailyMax);

        int dailyLimit = 0;
        // Default limits when none is stored: cm gives 200 for ybkcm and 50 otherwise, cu gives
        // 50, and any other carrier 100.
        if (dailyMax == -1) {
            if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)) {
                if ("mdo".equals(channel)) {
                    dailyLimit = 50;
                } else if ("ybkcm".equals(channel)) {
                    dailyLimit = 200;
                } else {
                    dailyLimit = 50;
                }
            } else if ("cu".equals(DKSingleSDKSettings.PHONE_MNC)) {
                dailyLimit = 50;
            } else {
                dailyLimit = 100;
            }
        } else {
            dailyLimit = dailyMax;
        }
        String payTime = DateUtils.currentDate();
        String operator = DeviceInfo.getOperatorCode(SdkInitManager
                .getInstance().getConnector().getActivity());

        // Today's total comes from the order database for this date, device operator, channel and
        // user.
        double payedMoney = OrderDbManager.getInstance(
                SdkInitManager.getInstance().getConnector().getActivity())
                .getUdidDayPayMoney(payTime, operator,
                        channel, userID);
        // amount must parse as a number; otherwise Double.valueOf throws.
        double currentMoney = Double.valueOf(amount);
        // Not exceeded only when today's paid total is below the limit and stays within it after
        // this payment; with limit 50 and 30 already paid, 20 passes (50 ≤ 50) but 25 fails (55 >
        // 50).
        if (payedMoney < dailyLimit && payedMoney + currentMoney <= dailyLimit) {
            return false;
        }

        return true;
    }
}
