/*
 * Picks the payment screen and channel for one purchase: getPayView first tries the mobile billing
 * channels (mdo, ybkcm), then the channel stored for the prop in GamePropsDao, and finally walks
 * the local SMS channel list via findSmsView. Each candidate is checked against a daily limit in
 * isOverLimit. That check compares the amount already ordered today in OrderDbManager with a
 * per-channel maximum from PreferenceStore, or with a default chosen by carrier. The result is a
 * PayChannelViewValue that names the view type, the channel and the SMS or mdo data. The context
 * field and the channel field are both assigned in getPayView, so the other instance methods that
 * read them rely on getPayView having run first.
 */
package com.bridetra.platform.single.pay;

import android.content.Context;
import android.text.TextUtils;

import com.bridetra.platform.single.launch2.SmsAmountsItem;
import com.bridetra.platform.single.ads.AdInfo;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.database.ChannelAmountDbManager;
import com.bridetra.platform.single.database.GamePropsDao;
import com.bridetra.platform.single.database.OrderDbManager;
import com.bridetra.platform.single.db.ThirdPayDao;
import com.bridetra.platform.single.launch2.PayChannel;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.network.NetworkUtils;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKPropsChannelInfo;
import com.bridetra.platform.single.pay.model.PayChannelViewValue;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DeviceInfo;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.DeviceIdUtil;

import java.util.List;

/**
 * 渠道优先级排序，根据tag145、tag141等信息以及运营商、日限额等为用户选出可用的支付渠道与支付界面
 */
public class ChannelSelector {

    /**
     * Assigned only in getPayView from SdkInitManager's connector; getPayShowMode, getPayShowType
     * and getChannelOrder read it, so before the first getPayView call they receive null.
     */
    private Context context;
    private Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * Holds the drawChannel of the latest getPayView call; tryMobileBilling only considers the
     * priority entry equal to this value.
     */
    String channel;

    /**
     * Builds a fresh PayChannelViewValue with the same fields that setDefaultView fills: empty
     * channel, the "other payment" view, and the Yeepay flag looked up for the given key.
     */
    public PayChannelViewValue buildDefaultView(String mdo_charge_point) {
        PayChannelViewValue viewValue = new PayChannelViewValue();
        viewValue.setPayChannel("");
        viewValue.setViewType(ViewType.VT_PayMainOtherView);
        viewValue.setFlagShowYeeCard(hasChannelData(mdo_charge_point));
        return viewValue;
    }

    /**
     * 获取渠道支持短信显示方式
     *
     * @return 未配置或无网络时返回"cashier_desk"（收银台）
     */
    public String getPayShowMode() {
        // Online, the configured "pay_show" value is used when non-empty; offline it is always
        // "cashier_desk", regardless of configuration.
        String payShowType = null;
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        if (NetworkUtil.isOnline(context)) {
            payShowType = preferenceStore.getString("pay_show");
            if (TextUtils.isEmpty(payShowType)) {
                payShowType = "cashier_desk";
            }

        } else {
            payShowType = "cashier_desk";
        }
        return payShowType;
    }

    /**
     * Same lookup and fallback as getPayShowMode: "pay_show" when online and non-empty, otherwise
     * "cashier_desk".
     */
    public String getPayShowType() {
        String payShowType = null;
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        if (NetworkUtil.isOnline(context)) {
            payShowType = preferenceStore.getString("pay_show");
            if (TextUtils.isEmpty(payShowType)) {
                payShowType = "cashier_desk";
            }

        } else {
            payShowType = "cashier_desk";
        }
        return payShowType;
    }

    /**
     * 根据网络状态与联网控制要求，调整计费点优先级
     *
     * @return String[]字符串数组
     */
    public String[] getChannelOrder() {
        //加载配置文件中设定的支付参数
        PreferenceStore cfgStore = PreferenceStore.getInstance(context);
        String payParams = null;
        String dku_yy = "phone_sms";
        String dku_wx = "tencentmm";//微信支付
        String dku_zfb = "alipay";//支付宝
        String dku_ty = "quickpay";
        String dku_yk = "gamecard";
        String dku_yb = "yeepay";//易宝
        // Six slots match the six built-in channels; the online branch and the configured offline
        // branch replace this array.
        String priCedence[] = new String[6];
        if (NetworkUtil.isOnline(context)) {
            payParams = cfgStore.getString("payorder_discount");
            if (payParams == null || "".equals(payParams)) {
                // Online with no "payorder_discount" configured, callers receive null rather than
                // a default order.
                return null;
            }
            // The online order is the split string as is, so empty entries stay empty strings,
            // e.g. "alipay,,yeepay" gives ["alipay", "", "yeepay"].
            priCedence = payParams.split(",");
        } else {
            //无网络时读取本地配置的支付顺序
            payParams = cfgStore.getString("sequence_nonet");
            if (payParams == null || "".equals(payParams)) {
                priCedence[0] = dku_yy;
                priCedence[1] = dku_wx;
                priCedence[2] = dku_zfb;
                priCedence[3] = dku_ty;
                priCedence[4] = dku_yk;
                priCedence[5] = dku_yb;
            } else {
                String[] parms = payParams.split(",");
                // The array is at least six long, so a shorter configured list leaves null tails,
                // and empty entries are left null: "alipay,,gamecard" becomes ["alipay", null,
                // "gamecard", null, null, null].
                priCedence = new String[Math.max(priCedence.length, parms.length)];
                for (int i = 0; i < parms.length; i++) {
                    if (parms[i] != null && !parms[i].equals("")) {
                        priCedence[i] = parms[i];
                    }
                }
            }
        }

        return priCedence;
    }

    // 用来决定跳转哪个页面
    public PayChannelViewValue getPayView(String channel, String phone, DKCMMdoData mdoData,
                                          DKCMYBKData ybkData, String accessID, String drawChannel) {
        // 更新发送短信查询渠道
        this.channel = drawChannel;
        // Starts with an empty value; several branches below replace it with the object returned
        // by findSmsView.
        PayChannelViewValue viewValue = new PayChannelViewValue();
        SdkInitManager sdkInitManager = SdkInitManager.getInstance();
        context = sdkInitManager.getConnector().getContext();
        viewValue.setFlagShowYeeCard(hasChannelData(phone));
        // Without a SIM card, or for accessID "qpfangshua", SMS payment is skipped and the
        // other-payment view is returned at the end of the method.
        if (!DeviceInfo.hasSim(context) || "qpfangshua".equals(accessID)) {
            logger.debug("无卡或设置指定参数不支持短信支付");
            viewValue.setPayChannel("");
            viewValue.setFlagShowYeeCard(hasChannelData(phone));
            viewValue.setViewType(ViewType.VT_PayMainOtherView);
        } else {
            // Looks up the SMS charge point stored for this channel, key and the carrier in
            // PHONE_MNC; null means nothing is stored.
            DKPropsChannelInfo propsChannelInfo = GamePropsDao.getInstance(context)
                    .queryProp(channel, phone, DKSingleSDKSettings.PHONE_MNC);
            String appid = DeviceIdUtil.getDeviceId(context);
            // 优先尝试移动计费渠道（mdo、ybkcm）
            if (tryMobileBilling(viewValue, context, phone, propsChannelInfo, appid, mdoData, ybkData)) {
                // Resets the Yeepay flag that setChannelView set to false, so for mobile billing
                // the flag comes from hasChannelData as well.
                viewValue.setFlagShowYeeCard(hasChannelData(phone));
                return viewValue;
            }
            // A missing prop, or one whose dest and code are both empty, has no usable SMS
            // command, so the search falls back to the local channel list starting after
            // drawChannel.
            if (propsChannelInfo == null
                    || ("".equals(propsChannelInfo.getDest()) && "".equals(propsChannelInfo
                    .getCode()))) {

                logger.debug("读取支付tag145返回的计费点信息2");
                viewValue = findSmsView(context, phone, appid, drawChannel);
                viewValue.setCmMdoData(null);

            } else if (propsChannelInfo != null) {
                String smsChannel = propsChannelInfo.getChannel();
                if (smsChannel != null && !"".equals(smsChannel) && !"other".equals(smsChannel)) {
                    // When the prop's channel is mdo and also the draw channel, tryMobileBilling
                    // has just declined it, so the search moves on to the channels listed after
                    // mdo.
                    if (smsChannel.equals("mdo") && drawChannel
                            .equals(smsChannel)) {
                        viewValue = findSmsView(context, phone, appid, drawChannel);
                        viewValue.setCmMdoData(null);
                        viewValue.setFlagShowYeeCard(hasChannelData(phone));
                        return viewValue;
                    } else if (isOverLimit(smsChannel, propsChannelInfo.getPrice(), appid)
                            || !drawChannel.equals(smsChannel)) {
                        viewValue = findSmsView(context, phone, appid, drawChannel);
                        viewValue.setCmMdoData(null);
                        viewValue.setFlagShowYeeCard(hasChannelData(phone));
                        return viewValue;
                    } else {
                        // Only here is the prop's own code and dest used: wo_storecp gets its own
                        // view, any other channel the main SMS view.
                        if ("wo_storecp".equals(smsChannel)) {
                            viewValue.setViewType(ViewType.VT_PayCPWoShopView);
                            viewValue.setPayChannel("wo_storecp");
                        } else {
                            viewValue.setViewType(ViewType.VT_PayMainSMSView);
                            viewValue.setPayChannel(smsChannel);
                        }
                        viewValue.setSmsAmount(
                                new SmsAmountsItem(phone, propsChannelInfo.getCode(),
                                        propsChannelInfo.getDest(),
                                        propsChannelInfo.getChannel()));
                        viewValue.setFlagShowYeeCard(hasChannelData(phone));
                        return viewValue;
                    }
                } else {
                    // A null, empty or "other" channel means the prop has no SMS route, so only
                    // the other-payment view is offered.
                    logger.debug("通过tag141数据库查询短信支付返回渠道为空");
                    // 直接进入其他支付方式界面
                    viewValue.setPayChannel("");
                    viewValue.setViewType(ViewType.VT_PayMainOtherView);
                    viewValue.setCmMdoData(null);
                    viewValue.setFlagShowYeeCard(hasChannelData(phone));
                }
            }
        }
        logger.debug("获取的viewValue" + viewValue.toString());
        // Every path that reaches the end sets the Yeepay flag here, including the findSmsView
        // result from the first branch, whose own flag is set only on its default-view path.
        viewValue.setFlagShowYeeCard(hasChannelData(phone));
        return viewValue;
    }

    /**
     * 按移动计费顺序尝试mdo与ybkcm渠道，可用时填充viewValue
     */
    private boolean tryMobileBilling(PayChannelViewValue viewValue, Context context, String phone,
                                     DKPropsChannelInfo propsChannelInfo, String appid, DKCMMdoData mdoData,
                                     DKCMYBKData ybkData) {
        // 当前只考虑支持移动号码
        if (!"cm".equals(DKSingleSDKSettings.PHONE_MNC)) {
            return false;
        }
        //主要生成有序的订单查找顺序
        PreferenceStore cfgStore = PreferenceStore.getInstance(context);
        String payParams = null;

        // Without configuration the order is mdo then ybkcm, and the two trailing null slots never
        // match the channel field in the loop.
        String priCedence[] = new String[4];
        String dku_mdo = "mdo";
        String dku_ybk_cm = "ybkcm";

        payParams = cfgStore.getString("dk_sequence_of_mobile_billing");
        if (payParams == null || "".equals(payParams)) {
            priCedence[0] = dku_mdo;
            priCedence[1] = dku_ybk_cm;
        } else {
            priCedence = payParams.split(",");
        }
//读取各渠道的支持标记
        cfgStore.getInt("dk_flag_support_mm", -1);
        cfgStore.getInt("dk_flag_support_gb_sdk", -1);
        // Both flags default to -1 when not configured; for ybkcm, -1 is treated the same as an
        // explicit 1.
        int isMdoChannelSupport = cfgStore.getInt("dk_flag_support_mdo", -1);
        int isYbkChannelSupport = cfgStore.getInt("dk_flag_support_ybk_sdk", -1);
//按顺序遍历渠道，并根据渠道类型填充viewValue信息或过滤的判断条件
        for (int i = 0; i < priCedence.length; i++) {
            String curPayChannel = priCedence[i];

            // Only the entry equal to drawChannel is examined, so the configured order matters
            // only when the same channel appears more than once.
            if (channel.equals(curPayChannel)) {
                if ("mdo".equals(curPayChannel)) {
                    // Grouped by && before ||: mdo is tried when the flag is unset and mdoData
                    // exists, or when the stored prop itself is an mdo prop, whatever the flag
                    // says.
                    if (isMdoChannelSupport == -1 && mdoData != null || propsChannelInfo != null
                            && "mdo".equals(propsChannelInfo.getChannel())) {
                        // An mdo or ybkcm channel over its daily limit is not returned; the loop
                        // continues and false comes back unless a later entry matches.
                        if (!isOverLimit(curPayChannel, phone, appid)) {
                            return setChannelView(viewValue, curPayChannel, propsChannelInfo, mdoData,
                                    ybkData);
                        }
                    } else {
                        continue;
                    }
                } else if ("ybkcm".equals(curPayChannel)) {
                    if ((isYbkChannelSupport == 1 || isYbkChannelSupport == -1) && ybkData != null) {
                        if (!isOverLimit(curPayChannel, phone, appid)) {
                            return setChannelView(viewValue, curPayChannel, propsChannelInfo, mdoData,
                                    ybkData);
                        }
                    } else {
                        continue;
                    }
                }
            }

        }
        return false;
    }


    /**
     * 按本地渠道列表顺序查找未超过日限额的短信计费点；
     * 指定channel时，只从该渠道之后的渠道中查找，找不到则返回默认界面
     */

    private PayChannelViewValue findSmsView(Context context, String phone, String appid, String channel) {
        PayChannelViewValue viewValue = new PayChannelViewValue();
        ChannelAmountDbManager channelAmountDbManager = ChannelAmountDbManager
                .getInstance(context);
        // Each AdInfo is one recharge channel, read in the list's stored order, with an amountMap
        // keyed by the same value passed in as phone.
        List<AdInfo> rechargeChannels = channelAmountDbManager
                .getChannelAmountsWithDest(phone);

        if (rechargeChannels == null || rechargeChannels.size() == 0) {
            return setDefaultView(viewValue,phone);
        }

        int channelCount = rechargeChannels.size();
        SmsAmountsItem payPoint = null;
        String rechargeChannel = null;
        boolean ischanged = false;//是否已越过指定渠道
        for (int i = 0; i < channelCount; i++) {
            rechargeChannel = rechargeChannels.get(i).getChannel();

            // With a channel given, entries up to and including that channel are skipped; for [a,
            // mdo, b] and channel mdo only b is checked, and if the channel is absent no entry is
            // checked.
            if (channel != null) {
                if (!ischanged) {
                    if (channel.equals(rechargeChannel)) {
                        ischanged = true;
                    }
                    continue;
                } else {
                    if (!isOverLimit(rechargeChannel, phone, appid)) {
                        // A channel within its limit but without an amount for this key is passed
                        // over and the loop tries the next channel.
                        payPoint = rechargeChannels.get(i).amountMap.get(phone);
                        if (payPoint != null) {

                            return setSmsView(viewValue, payPoint, rechargeChannel);
                        }
                    }
                }
            } else {
                if (!isOverLimit(rechargeChannel, phone, appid)) {
                    payPoint = rechargeChannels.get(i).amountMap.get(phone);
                    if (payPoint != null) {

                        return setSmsView(viewValue, payPoint, rechargeChannel);
                    }
                }
            }

        }
        // Reached when every candidate is over its limit or has no amount for this key.
        return setDefaultView(viewValue, phone);
    }

    private boolean hasChannelData(String phone) {
        boolean flag = false;
        // The Yeepay option is shown only when ThirdPayDao returns Yeepay info holding an amount
        // entry for this key.
        PayChannel yeeCardChannelList = ThirdPayDao.getInstance(SdkInitManager.getInstance().
                getConnector().getContext()).getYeepayInfo();
        // 空和没有卡的用户无法出现易宝选项
        if (yeeCardChannelList != null
                && yeeCardChannelList.amountMap.get(phone) != null) {
            flag = true;
        }
        return flag;
    }

    private PayChannelViewValue setDefaultView(PayChannelViewValue viewValue, String mdo_charge_point) {
        //如果都没有计费点，就返回一个默认的计费点
        viewValue.setPayChannel("");
        viewValue.setViewType(ViewType.VT_PayMainOtherView);
        viewValue.setFlagShowYeeCard(hasChannelData(mdo_charge_point));
        return viewValue;
    }

    private PayChannelViewValue setSmsView(PayChannelViewValue viewValue, SmsAmountsItem payPoint, String rechargeChannel) {

        // wo_storecp uses its own view; every other channel uses the main SMS view with its own
        // name as the pay channel.
        if ("wo_storecp".equals(rechargeChannel)) {
            viewValue.setViewType(ViewType.VT_PayCPWoShopView);
            viewValue.setPayChannel("wo_storecp");
        } else {
            viewValue.setViewType(ViewType.VT_PayMainSMSView);
            viewValue.setPayChannel(rechargeChannel);
        }
        viewValue.setSmsAmount(payPoint);
        return viewValue;
    }

    /**
     * 按mdo或ybkcm渠道填充viewValue
     *
     * @return 渠道不支持或缺少mdo数据时返回false
     */
    private boolean setChannelView(PayChannelViewValue viewValue, String curPayChannel,
                                   DKPropsChannelInfo propsChannelInfo, DKCMMdoData saftyPayData, DKCMYBKData ybkData) {
        if ("mdo".equals(curPayChannel)) {
            // Without mdo data this returns false, so tryMobileBilling moves on to its next entry.
            if (saftyPayData == null) {
                return false;
            }
            // When the stored prop has both dest and code, a new mdo record is built from the
            // prop's id, price, code and dest, and only the channel number is taken from the given
            // mdo data.
            if (propsChannelInfo != null
                    && !"".equals(propsChannelInfo.getDest()) && !"".equals(propsChannelInfo.getCode())) {
                DKCMMdoData mg = new DKCMMdoData(propsChannelInfo.getPropsId(),
                        propsChannelInfo.getPrice(), propsChannelInfo.getCode(), propsChannelInfo.getDest(), saftyPayData.getChannelNum());
                mg.setChannelNum(saftyPayData.getChannelNum());
                viewValue.setCmMdoData(mg);
            } else {
                viewValue.setCmMdoData(saftyPayData);
            }

            // Mobile billing hides the Yeepay option here, although getPayView sets the flag again
            // after a true result.
            viewValue.setFlagShowYeeCard(false);
            viewValue.setPayChannel(curPayChannel);
            viewValue.setViewType(ViewType.VT_PayMainSMSView);
            return true;
        } else if ("ybkcm".equals(curPayChannel)) {
            viewValue.setYbkData(ybkData);
            viewValue.setFlagShowYeeCard(false);
            viewValue.setPayChannel(curPayChannel);
            viewValue.setViewType(ViewType.VT_PayYBKView);
            return true;

        } else {
            return false;
        }
    }

    /**
     * 判定是否超过调起量
     *
     * @return true表示超过；false表示未超过
     */
    private boolean isOverLimit(String channel, String phoneKey, String appid) {
        // Offline, the channels hfb2, llyd, ztyd and fwyd always count as over the limit, before
        // any stored limit is read.
        if (!NetworkUtils.isNetworkAvailable()
                && (channel.equals("hfb2")
                || channel.equals("llyd")
                || channel.equals("ztyd") || channel
                .equals("fwyd"))) {
            return true;
        }
        int maxChannel = -1;

        PreferenceStore preferenceStore = PreferenceStore.getInstance(
                SdkInitManager.getInstance().getConnector().getContext());
        try {
            // The daily limit is stored under a key built from appid and channel; it may hold an
            // int or a numeric string, so a ClassCastException falls back to parsing the string.
            maxChannel = preferenceStore.getInt(DateUtils.getDailyKey(appid, channel), -1);
        } catch (ClassCastException e) {
            try {
                maxChannel = Integer
                        .parseInt(preferenceStore.getString(DateUtils.getDailyKey(appid, channel)));
            } catch (Exception e2) {
                e2.printStackTrace();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        logger.debug("当前渠道日限：" + appid + " channel:" + channel + " maxChannel:" + maxChannel);
        // -1 means no readable limit, including when parsing failed; e.g. on "cm" ybkcm gets 200,
        // mdo and other channels 50, "cu" 50, any other carrier 100.
        if (maxChannel == -1) {//未设定最大调起量时按运营商与渠道使用默认值
            if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)) {
                if ("mdo".equals(channel)) {
                    maxChannel = 50;
                } else if ("ybkcm".equals(channel)) {
                    maxChannel = 200;
                } else {
                    maxChannel = 50;
                }
            } else if ("cu".equals(DKSingleSDKSettings.PHONE_MNC)) {
                maxChannel = 50;
            } else {
                maxChannel = 100;
            }
        }
        String date = DateUtils.currentDate();
        String deviceId = DeviceInfo.getOperatorCode(SdkInitManager.getInstance().getConnector().getContext());
        // Sums today's paid amount for this channel and appid, keyed by the operator code that is
        // stored in the variable named deviceId.
        double total = OrderDbManager.getInstance(SdkInitManager.getInstance().getConnector().getContext())
                .getUdidDayPayMoney(date, deviceId, channel, appid);
        double current;
        // The phoneKey string is parsed as the amount of this payment, so a non-numeric value
        // throws NumberFormatException here.
        current = Double.valueOf(phoneKey);// 当前支付的额度
        // Over the limit when today's total already reaches the maximum or this payment would
        // exceed it: with a maximum of 50 and 40 already paid, 10 passes and 11 fails.
        if (!(total < maxChannel && total + current <= maxChannel)) {
            return true;
        }
        return false;
    }

}
