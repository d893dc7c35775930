/*
 * Picks which payment view to show for a pay key. selectSmsPayResult tries sources in order: first
 * the carrier billing SDKs in a configured order, then the SMS channel named by the carrier
 * channel config, then the stored channel group. If none of these applies, it falls back to the
 * general other-payment view. Each candidate channel is screened by isOverDailyLimit, which
 * compares the amount already spent on that channel with a limit from preferences or a carrier
 * default. The available flag of each result that selectSmsPayResult returns comes from
 * hasChannelConfig, and the context field it assigns is also what the preference readers use.
 */
package com.bridetra.platform.single.pay;

import android.content.Context;
import android.text.TextUtils;

import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.db.BillingStats;
import com.bridetra.platform.single.db.ChannelDataStore;
import com.bridetra.platform.single.db.ChannelManager;
import com.bridetra.platform.single.db.ThirdPayDao;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKPropsChannelInfo;
import com.bridetra.platform.single.launch2.PayChannel;
import com.bridetra.platform.single.launch2.SmsAmountsItem;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.DeviceUtil;
import com.bridetra.platform.single.util.DeviceUtil2;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PrefsStore;
import com.bridetra.platform.single.view.model.ChannelViewData;
import com.bridetra.platform.single.navigation.ViewType;

import java.util.List;

public class PayChannelSelector {
	private Logger logger = Logger.getLogger(getClass().getName());
	/**
	 * Assigned only in selectSmsPayResult; getPayShow, getPayShowSecond and getChannelSequence
	 * read preferences through it, so they use the context from the latest call of that method.
	 */
	private Context context;

	/**
	 * Availability here comes from the yeepay amount table, not from any SMS channel.
	 */
	public ChannelViewData buildOtherViewResult(String payKey) {
		ChannelViewData channelPayData = new ChannelViewData();
		channelPayData.setChannelName("");
		channelPayData.setViewType(ViewType.VT_PayMainOtherView);
		channelPayData.setAvailable(hasChannelConfig(payKey));
		return channelPayData;
	}

	/**
	 * Online, the saved pay_show value wins unless it is empty; offline, the saved value is
	 * ignored and cashier_desk is returned.
	 */
	public String getPayShow() {
		PrefsStore sharedPrefs = PrefsStore.getInstance(context);
		String payShow = null;
		if (NetworkUtil2.isNetworkAvailable()) {
			payShow = sharedPrefs.getString("pay_show");
			if (TextUtils.isEmpty(payShow)) {
				payShow = "cashier_desk";
			}
		} else {
			payShow = "cashier_desk";
		}
		return payShow;
	}

	/**
	 * Same rule as getPayShow, but reads the second setting under pay_show_second.
	 */
	public String getPayShowSecond() {
		PrefsStore sharedPrefs = PrefsStore.getInstance(context);
		String payShow = null;
		if (NetworkUtil2.isNetworkAvailable()) {
			payShow = sharedPrefs.getString("pay_show_second");
			if (TextUtils.isEmpty(payShow)) {
				payShow = "cashier_desk";
			}
		} else {
			payShow = "cashier_desk";
		}
		return payShow;
	}

	/**
	 * Online, an empty payorder_discount yields null rather than a default, so callers must handle
	 * a missing order; offline, an empty sequence_nonet yields the fixed six-channel default
	 * below.
	 */
	public String[] getChannelSequence() {
		PrefsStore sharedPrefs = PrefsStore.getInstance(context);
		// With network, the array comes straight from the saved list, whatever its length.
		// Offline, the array grows to fit a saved list longer than six, and empty entries leave
		// null slots.
		String[] paychannels = new String[6];
		if (NetworkUtil2.isNetworkAvailable()) {
			String paychannel = sharedPrefs.getString("payorder_discount");
			if (paychannel == null || "".equals(paychannel)) {
				return null;
			}
			paychannels = paychannel.split(",");
		} else {
			String paychannel = sharedPrefs.getString("sequence_nonet");
			if (paychannel == null || "".equals(paychannel)) {
				paychannels[0] = "phone_sms";
				paychannels[1] = "tencentmm";
				paychannels[2] = "alipay";
				paychannels[3] = "quickpay";
				paychannels[4] = "gamecard";
				paychannels[5] = "yeepay";
			} else {
				String[] default_sequence = paychannel.split(",");
				// Example: a saved list of three names keeps length six with slots three to five
				// null; a list of eight gives length eight.
				paychannels = new String[Math.max(paychannels.length, default_sequence.length)];
				for (int i = 0; i < default_sequence.length; i++) {
					if (default_sequence[i] == null || default_sequence[i].equals("")) {
						continue;
					}
					paychannels[i] = default_sequence[i];
				}
			}
		}
		return paychannels;
	}

	/**
	 * A device without a SIM, or the qpfangshua install channel, skips all SMS logic and gets the
	 * other view.
	 */
	public ChannelViewData selectSmsPayResult(String phoneType, String payKey, DKCMMdoData cmmdodata, DKCMMMData
			cmmmData, DKCMGBData gbData, DKCMYBKData dkcmybkData, String installChannel) {
		ChannelViewData channelPayData = new ChannelViewData();
		context = SdkManager.getInstance().getContextHolder().getContext();
		boolean has_payKey_config = hasChannelConfig(payKey);
		channelPayData.setAvailable(has_payKey_config);
		if (DeviceUtil2.hasSim(context)		//有卡
				&& !"qpfangshua".equals(installChannel)) {//qpfangshua渠道不走短信支付
			ChannelManager channelQuery = ChannelManager.getInstance(context);
			DKPropsChannelInfo channelConfig = channelQuery.getChannelInfo(phoneType, payKey, DKSingleSDKSettings.PHONE_MNC);
			String imei = DeviceUtil.getDeviceId(context);

			// Only the cm carrier can succeed here; on success the SDK view is returned, and its
			// available flag, set false by fillBillingResult, is replaced by the yeepay check.
			boolean isBillingChannelUsable = tryMobileBillingChannels(channelPayData, context, payKey,
					channelConfig, imei,  cmmdodata,  cmmmData,  gbData,  dkcmybkData) ;
			if(isBillingChannelUsable){
				channelPayData.setAvailable(hasChannelConfig(payKey));
				return channelPayData;
			}

			// The config counts as usable when either its dest or its code is non-empty.
			if (channelConfig != null && (!"".equals(channelConfig.getDest()) || !"".equals(channelConfig.getCode()))) {//有tag145的计费信息
				String channel = channelConfig.getChannel();
				if (channel != null && !"".equals(channel) && !"other".equals(channel)) {
					// For mdo the config is not charged directly: the whole group is searched from
					// its first entry, and any mdo data is cleared.
					if (channel.equals("mdo")) {
						channelPayData = findChannelResult(context, payKey, imei, null);
						channelPayData.setMdoData((DKCMMdoData) null);
						channelPayData.setAvailable(hasChannelConfig(payKey));
						return channelPayData;
					}
					// The config's own price is tested against this channel's limit; if it fits,
					// an SMS item is built from the config's code and dest.
					boolean channelisover = isOverDailyLimit(channel, channelConfig.getPrice(), imei);
					if (!channelisover) {
						if ("wo_storecp".equals(channel)) {
							channelPayData.setViewType(ViewType.VT_PayCPWoShopView);
							channelPayData.setChannelName("wo_storecp");
						} else {
							channelPayData.setViewType(ViewType.VT_PayMainSMSView);
							channelPayData.setChannelName(channel);
						}
						SmsAmountsItem channelInfo = new SmsAmountsItem(payKey, channelConfig.getCode(),
								channelConfig.getDest(), channelConfig.getChannel());
						channelPayData.setSmsItem(channelInfo);
						channelPayData.setAvailable(hasChannelConfig(payKey));
						return channelPayData;
					}
					// Over the limit: only group channels stored after this one are tried.
					channelPayData = findChannelResult(context, payKey, imei, channel);
					channelPayData.setMdoData((DKCMMdoData) null);
					channelPayData.setAvailable(hasChannelConfig(payKey));
					return channelPayData;
				}

				// Reached when the config names no channel or names other.
				logger.info("通过tag141数据库查询短信支付返回渠道为空");
				channelPayData.setChannelName("");
				channelPayData.setViewType(ViewType.VT_PayMainOtherView);
				channelPayData.setMdoData((DKCMMdoData) null);
				channelPayData.setAvailable(hasChannelConfig(payKey));
			} else {//读取支付tag145返回的计费点信息
				logger.info("读取支付tag145返回的计费点信息1");
				//计算日限处理
				channelPayData = findChannelResult(context, payKey, imei, null);
				channelPayData.setMdoData((DKCMMdoData) null);
			}
		} else {
			logger.info("无卡或设置指定参数不支持短信支付");
			channelPayData.setChannelName("");
			channelPayData.setAvailable(hasChannelConfig(payKey));
			channelPayData.setViewType(ViewType.VT_PayMainOtherView);
		}
		// Resets the flag on both fall-through paths, so these results also carry the yeepay
		// check.
		channelPayData.setAvailable(hasChannelConfig(payKey));
		return channelPayData;
	}

	/**
	 * Returns the result of fillBillingResult for the first usable entry, so a false from it ends
	 * the search without trying later entries.
	 */
	private boolean tryMobileBillingChannels(ChannelViewData channelPayData, Context context, String payKey,
			DKPropsChannelInfo channel, String imei, DKCMMdoData cmmdodata, DKCMMMData
			cmmmData, DKCMGBData gbData, DKCMYBKData dkcmybkData){

		if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)) {	//移动
			PrefsStore sharedPrefs = PrefsStore.getInstance(context);
			String[] channelNickNames = new String[4];
			String paychannel = sharedPrefs.getString("dk_sequence_of_mobile_billing");
			if (paychannel == null || "".equals(paychannel)) {
				channelNickNames[0] = "MM";
				channelNickNames[1] = "gb_sdk";
				channelNickNames[2] = "mdo";
				channelNickNames[3] = "ybkcm";
			} else {
				// A saved comma list replaces the default order and may name fewer, more or
				// unknown entries; names that match no branch are never usable and are skipped.
				channelNickNames = paychannel.split(",");
			}
			// Each flag enables its SDK when it is 1 or unset (-1); any other stored value
			// disables it.
			int mmFlag = sharedPrefs.getInt("dk_flag_support_mm", -1);
			int gbFlag = sharedPrefs.getInt("dk_flag_support_gb_sdk", -1);
			int mdoFlag = sharedPrefs.getInt("dk_flag_support_mdo", -1);
			int ybkcmFlag = sharedPrefs.getInt("dk_flag_support_ybk_sdk", -1);
			for (int i = 0; i < channelNickNames.length; i++) {
				String channelName = channelNickNames[i];
				boolean is_usable = false;
				if ("MM".equals(channelName) && DKSingleSDKSettings.MOBILE_MM_INIT_IS_OK
						&& cmmmData != null
						&& (mmFlag == 1 || mmFlag == -1)) {
					// MM and gb_sdk also need their SDK init flag to be set and their data to be
					// present before the limit is checked.
					is_usable = !isOverDailyLimit(channelName, payKey, imei);
				} else if ("gb_sdk".equals(channelName) && DKSingleSDKSettings.GAMEBASE_SDK_INIT_IS_OK
						&& gbData != null
						&& (gbFlag == 1 || gbFlag == -1)) {
					is_usable = !isOverDailyLimit(channelName, payKey, imei);
				} else if ("mdo".equals(channelName)
						&&
						((mdoFlag == -1 && cmmdodata != null)
								||
								(channel != null && "mdo".equals(channel.getChannel())))) {
					// mdo is allowed either when its flag is unset and SDK data exists, or when
					// the carrier config names mdo; a flag of 1 alone does not enable it.
					is_usable = !isOverDailyLimit(channelName, payKey, imei);
				} else if ("ybkcm".equals(channelName) && (ybkcmFlag == 1 || ybkcmFlag == -1)
						&& dkcmybkData != null) {
					is_usable = !isOverDailyLimit(channelName, payKey, imei);
				}
				if (is_usable) {
					return fillBillingResult(channelPayData, channelName, channel, cmmdodata, cmmmData, gbData,
							dkcmybkData);
				}
			}
		}
		return false;
	}

	/**
	 * Walks the stored group for the key in order and fills an SMS result from the first eligible
	 * channel; with a non-null channel, only entries after that channel are eligible.
	 */
	private ChannelViewData findChannelResult(Context context, String payKey, String imei, String channel) {
		ChannelViewData channelPayData = new ChannelViewData();
		ChannelDataStore channelStore = ChannelDataStore.getInstance(context);
		List<PayChannel> channelGroup = channelStore.getChannels(payKey);
		if (null != channelGroup && 0 != channelGroup.size()) {
			int size = channelGroup.size();
			boolean no_precedence_channel = false;
			boolean has_given_channel = false;
			SmsAmountsItem channelInfo = null;
			for (int i = 0; i < size; i++) {
				String group_channel = channelGroup.get(i).getChannelName();
				// No starting channel: every group entry is a candidate in stored order.
				if (null == channel) {
					no_precedence_channel = !isOverDailyLimit(group_channel, payKey, imei);
					if (no_precedence_channel) {
						channelInfo =
						channelGroup.get(i).amountMap.get(payKey);
						if (null != channelInfo) {
							return fillSmsResult(channelPayData, channelInfo, group_channel);
						}
					}
					continue;
				} else {
					// Entries up to and including the starting channel are skipped. Example: group
					// a, b, c with channel b checks only c; a channel absent from the group checks
					// none and ends in the other view.
					if (!has_given_channel) {
						if (channel.equals(group_channel)) {
							has_given_channel = true;
						}
					} else {
						no_precedence_channel = !isOverDailyLimit(group_channel, payKey, imei);
						if (no_precedence_channel) {
							channelInfo = channelGroup.get(i).amountMap.get(payKey);
							if (null != channelInfo) {
								return fillSmsResult(channelPayData, channelInfo, group_channel);
							}
						}
					}
				}
			}
		}
		// Also reached when the group is null or empty.
		return fillOtherView(channelPayData, payKey);
	}

	/**
	 * True only when yeepay info exists and its amount map holds an entry for payKey; the lookup
	 * is repeated on every call.
	 */
	private boolean hasChannelConfig(String payKey) {
		boolean has_payKey_config = false;
		ThirdPayDao channelListStore = ThirdPayDao.getInstance(SdkManager.getInstance().getContextHolder().getContext());
		PayChannel channelGroup = channelListStore.getYeepayInfo();
		if (channelGroup != null && channelGroup.amountMap.get(payKey) != null) {
			has_payKey_config = true;
		}
		return has_payKey_config;
	}

	private ChannelViewData fillOtherView(ChannelViewData channelPayData, String payKey) {
		channelPayData.setChannelName("");
		channelPayData.setViewType(ViewType.VT_PayMainOtherView);
		channelPayData.setAvailable(hasChannelConfig(payKey));
		return channelPayData;
	}

	/**
	 * Leaves the available flag untouched; each caller sets it afterwards.
	 */
	private ChannelViewData fillSmsResult(ChannelViewData channelPayData, SmsAmountsItem channelInfo, String group_channel) {
		if ("wo_storecp".equals(group_channel)) {
			channelPayData.setViewType(ViewType.VT_PayCPWoShopView);
			channelPayData.setChannelName("wo_storecp");
		} else {
			channelPayData.setViewType(ViewType.VT_PayMainSMSView);
			channelPayData.setChannelName(group_channel);
		}
		channelPayData.setSmsItem(channelInfo);
		return channelPayData;
	}

	/**回复计费结果，当无计费渠道可用时返回false**/
	private boolean fillBillingResult(ChannelViewData channelPayData,String channelName, DKPropsChannelInfo channel
			, DKCMMdoData cmmdodata, DKCMMMData cmmmData
			, DKCMGBData gbData, DKCMYBKData dkcmybkData) {
		if ("MM".equals(channelName)) {
			channelPayData.setMmData(cmmmData);
			channelPayData.setAvailable(false);
			channelPayData.setChannelName(channelName);
			channelPayData.setViewType(ViewType.VT_PayCMMMView);
		} else if ("gb_sdk".equals(channelName)) {
			channelPayData.setMmData((DKCMMMData) null);
			channelPayData.setGbData(gbData);
			channelPayData.setAvailable(false);
			channelPayData.setChannelName(channelName);
			channelPayData.setViewType(ViewType.VT_PayCMGBView);
		} else if ("mdo".equals(channelName)) {
			// mdo needs SDK data for its channel number, so without it nothing is filled and false
			// is returned.
			if (cmmdodata == null) {
				return false;
			}
			// A config holding both dest and code yields a new mdo item built from the config plus
			// the SDK channel number; otherwise the SDK's own data is passed through.
			if (channel != null && !"".equals(channel.getDest()) && !"".equals(channel.getCode())) {
				DKCMMdoData mdoData = new DKCMMdoData(channel.getPropsId(), channel.getPrice(), channel.getCode(),
						channel.getDest(), cmmdodata.getChannelNum());
				mdoData.setChannelNum(cmmdodata.getChannelNum());
				channelPayData.setMdoData(mdoData);
			} else {
				channelPayData.setMdoData(cmmdodata);
			}
			channelPayData.setMmData((DKCMMMData) null);
			channelPayData.setGbData((DKCMGBData) null);
			channelPayData.setAvailable(false);
			channelPayData.setChannelName(channelName);
			channelPayData.setViewType(ViewType.VT_PayMainSMSView);
		} else if ("ybkcm".equals(channelName)) {
			channelPayData.setMmData((DKCMMMData) null);
			channelPayData.setGbData((DKCMGBData) null);
			channelPayData.setYbkData(dkcmybkData);
			channelPayData.setAvailable(false);
			channelPayData.setChannelName(channelName);
			channelPayData.setViewType(ViewType.VT_PayYBKView);
		}else
		{
			// A name matching none of the four SDKs fills nothing.
			return false;
		}
		return true;
	}

	/**超过当月渠道限额时返回true**/
	private boolean isOverDailyLimit(String channel, String price, String imei) {
		// Offline, these four channels count as over the limit before any stored amount is read;
		// other channels go on to the normal check.
		if (!NetworkUtil2.isNetworkAvailable()) {
			if (channel.equals("hfb2") || channel.equals("llyd") || channel.equals("ztyd") || channel.equals("fwyd")) {
				return true;
			}
		}
		PrefsStore sharedPrefStore = PrefsStore.getInstance(SdkManager.getInstance().getContextHolder().getContext());
		int maxChannel = -1;
		try {
			// The limit may be stored as an int or, after a ClassCastException, as a numeric
			// string; if both reads fail it stays -1.
			maxChannel = sharedPrefStore.getInt(DateUtils.buildKey(imei, channel), -1);
		} catch (ClassCastException e) {
			try {
				maxChannel = Integer.parseInt(sharedPrefStore.getString(
						DateUtils.buildKey(imei, channel)));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger.info("当前渠道日限：" + imei + " channel:" + channel + "maxChannel:" + maxChannel);
		// -1 means no stored limit, so a default is chosen by carrier; any carrier other than cm
		// or cu takes the last branch.
		if (maxChannel == -1) {
			if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)) {//移动
				if ("MM".equals(channel)) {//MM默认日限
					maxChannel = 300;
				} else if ("gb_sdk".equals(channel)) {
					maxChannel = 100;
				} else if ("mdo".equals(channel)) {
					maxChannel = 50;
				} else if ("ybkcm".equals(channel)) {
					maxChannel = 200;
				} else {
					maxChannel = 50;
				}
			} else if ("cu".equals(DKSingleSDKSettings.PHONE_MNC)) {//联通
				maxChannel = 50;
			} else {//电信
				maxChannel = 100;
			}
		}
		String yearMouth = DateUtils.currentDate();
		String uniqid = DeviceUtil2.getDeviceId(SdkManager.getInstance().getContextHolder().getContext());//获得唯一标识
		BillingStats amountQuery = BillingStats.getInstance(SdkManager.getInstance().getContextHolder().getContext());
		// The spent amount is keyed by the current day, the key the pay commands record it under.
		double amount = amountQuery.queryAmount(yearMouth, uniqid, channel, imei);
		double priceValue = Double.valueOf(price);
		// Example: limit 50, spent 40, price 10 gives 50, within the limit, so false; price 11
		// gives 51, so true. Spending already at 50 counts as over even for a zero price.
		if (amount < maxChannel && (amount + priceValue <= maxChannel)) {
			return false;
		}
		return true;
	}
}
