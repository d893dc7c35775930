/*
 * Picks the payment view for a price: an operator SDK view, a carrier SMS view, or the general
 * other-methods view. It also answers which pay page style and method order to use, based on
 * stored preferences. selectPayView drives the choice: it tries the mobile billing sequence
 * through trySequenceChannels, then the ChannelManager record, and finally walks
 * ChannelDataStore's list through buildViewForChannel. Every SMS or SDK channel it settles on has
 * passed isChannelLimitReached, which compares today's billed total with a daily cap.
 * selectPayView writes the context field, read by getPayShow, getPayShowFallback and
 * getPayOrderSequence, and the channelType field, read by trySequenceChannels.
 */
package com.bridetra.platform.single.pay;

import android.content.Context;
import android.text.TextUtils;

import com.bridetra.platform.single.navigation.ViewType;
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
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.view.model.ChannelViewData;

import java.util.List;

public class SmsPayChannelSelector {	
	/**
	 * Assigned only in selectPayView from the session activity, so the preference readers use
	 * whatever activity the last selection stored.
	 */
	private Context context;
	private Logger logger = Logger.getLogger(getClass().getName());
	
	public SmsPayChannelSelector(){
		
	}
	
	/**
	 * Online, returns the stored "pay_show" value, or "cashier_desk" when it is empty; offline,
	 * returns "cashier_desk" without reading preferences.
	 */
	public String getPayShow() {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String string = null;
		boolean NetWorkWifi = NetworkUtil2.isNetworkAvailable();
		if (NetWorkWifi) {
			string = preferenceUtil.getString("pay_show");
			if (TextUtils.isEmpty(string)) {
				string = "cashier_desk";
			}
		} else {
			string = "cashier_desk";
		}
		return string;
	}
	
	/**
	 * Same steps and result as getPayShow: the stored "pay_show" when online and non-empty,
	 * otherwise "cashier_desk".
	 */
	public String getPayShowFallback() {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String string = null;
		boolean NetWorkWifi = NetworkUtil2.isNetworkAvailable();
		if (NetWorkWifi) {
			string = preferenceUtil.getString("pay_show");
			if (TextUtils.isEmpty(string)) {
				string = "cashier_desk";
			}
		} else {
			string = "cashier_desk";
		}
		return string;
	}
	
	/**
	 * Holds the notsuport_sms_channels argument of the last selectPayView call, not its
	 * channelType argument; trySequenceChannels only considers sequence entries equal to it.
	 */
	String channelType;
	/**
	 * Returns from the first of three stages that yields a channel: the billing sequence, then the
	 * ChannelManager record, then buildViewForChannel. buildViewForChannel scans the stored list
	 * past the entry named by notsuport_sms_channels. Every return path sets the available flag
	 * from isChannelCached.
	 */
	public ChannelViewData selectPayView(String channelType,String price, 
			DKCMMdoData mdoData, 
			DKCMMMData mmdata, 
			DKCMGBData gbData,
			DKCMYBKData ybkData,
			String payMode,  String notsuport_sms_channels) {
		
		this.channelType = notsuport_sms_channels;
		ChannelViewData viewValue = new ChannelViewData();
		SdkManager manager = SdkManager.getInstance();
		context = manager.getSession().getActivity();		
		viewValue.setAvailable(isChannelCached(price));
	
		//判断是否支持短信支付
		if(!DeviceUtil2.hasSim(context) || "qpfangshua".equals(payMode)) {
			// Without a SIM, or with payMode "qpfangshua", no SMS or SDK channel is considered and
			// the other-methods view is returned.
			logger.log("无卡或设置指定参数不支持短信支付");
			viewValue.setChannelName("");
			viewValue.setAvailable(isChannelCached(price));
			viewValue.setViewType(ViewType.VT_PayMainOtherView);
			
		} else {
			ChannelManager channelQuery = ChannelManager.getInstance(context); 
			DKPropsChannelInfo channel = channelQuery.getChannelInfo(channelType,price, DKSingleSDKSettings.PHONE_MNC);
			
			// The device id is passed as the imsi argument of every cap check, so caps and totals
			// are keyed by device id.
			String deviceId = DeviceUtil.getDeviceId(context);			
			
			// A true result means the view was already filled by fillChannelView for an operator
			// billing path.
			if (trySequenceChannels(viewValue, context, price, channel, deviceId,mdoData,mmdata,gbData,ybkData)) {
				viewValue.setAvailable(isChannelCached(price));
				return viewValue;
			}

			// A missing record, or one with both dest and code empty, goes straight to the list
			// scan.
			if (channel == null
					|| ("".equals(channel.getDest())
							&& "".equals(channel.getCode()))) {
				logger.log("读取支付tag145返回的计费点信息2");
				viewValue = buildViewForChannel(context, price, deviceId,
						notsuport_sms_channels);
				viewValue.setMdoData(null);
			} else {
				// An empty or "other" type ends in the other-methods view with no scan. A record
				// is used as the SMS view only when its type is not "mdo", equals
				// notsuport_sms_channels and is under the cap checked against the record's own
				// price.
				String type = channel.getChannel();				
				
				if (type == null || "".equals(type) || "other".equals(type)) {
					logger.log("通过tag141数据库查询短信支付返回渠道为空");
					viewValue.setChannelName("");
					viewValue.setViewType(ViewType.VT_PayMainOtherView);
					viewValue.setMdoData(null);
					viewValue.setAvailable(isChannelCached(price));
					
				} else if (type.equals("mdo") && notsuport_sms_channels.equals(type)) {
					// An "mdo" record always ends in buildViewForChannel, here or in the final
					// else.
					viewValue = buildViewForChannel(context, price, deviceId,
							notsuport_sms_channels);
					viewValue.setMdoData(null);
					viewValue.setAvailable(isChannelCached(price));
					return viewValue;
					
				} else if (!isChannelLimitReached(type, channel.getPrice(),
						deviceId)&& notsuport_sms_channels.equals(type)) {
					
					// "wo_storecp" gets its own shop view type; every other channel name uses the
					// main SMS view.
					if("wo_storecp".equals(type)){
						viewValue.setViewType(ViewType.VT_PayCPWoShopView);
						viewValue.setChannelName("wo_storecp");
					}else{
						viewValue.setViewType(ViewType.VT_PayMainSMSView);
						viewValue.setChannelName(type);
					}
					viewValue.setSmsItem(new SmsAmountsItem(price,
							channel.getCode(), channel.getDest(),
							channel.getChannel()));
					viewValue.setAvailable(isChannelCached(price));
					return viewValue;
				} else {
					viewValue = buildViewForChannel(context, price, deviceId,
							notsuport_sms_channels);
					viewValue.setMdoData(null);
					viewValue.setAvailable(isChannelCached(price));
					return viewValue;
				}
			}
		}
		// Reached only by the no-SIM path, the empty-record path and the empty or "other" type
		// path, since every other branch returned.
		logger.log("获取的viewValue" + viewValue.toString());
		viewValue.setAvailable(isChannelCached(price));
		return viewValue;
	}
	/**
	 * 
	 *@param view 映射view 
	 *@param context 上下文
	 *@param price 价格
	 *@param channel 计费点
	 *@param deviceId 设备id
	 */
	private boolean trySequenceChannels(
			ChannelViewData view,			
			Context context, 
			String price,
			DKPropsChannelInfo channel, 
			String deviceId,
			DKCMMdoData mdoData, 
			DKCMMMData mmdata, 
			DKCMGBData gbData,
			DKCMYBKData ybkData) {
		//s判断是否符合
		boolean bCm = "cm".equals(DKSingleSDKSettings.PHONE_MNC);
		// An unset support flag reads as -1, which counts as supported for MM, gb_sdk and ybkcm.
		// mdo needs -1 together with mdoData, or a ChannelManager record of type "mdo", in which
		// case the flag is ignored.
		int[] defaultFlags = {-1,-1,-1,-1};
		// Only carrier code "cm" has a billing sequence; under any other PHONE_MNC the choice
		// falls to the SMS records.
		if (!bCm) {
			return false;
		}

		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String[] defaultSquence = new String[] { "", "", "", "" };
		String cmSequence = preferenceUtil
				.getString("dk_sequence_of_mobile_billing");

		// A stored sequence such as "mdo,MM" replaces the default order MM, gb_sdk, mdo, ybkcm
		// entirely.
		if (cmSequence != null && !"".equals(cmSequence)) {
			defaultSquence = cmSequence.split(",");
			
		} else {
			int i = 0;
			defaultSquence[i++] = "MM";
			defaultSquence[i++] = "gb_sdk";
			defaultSquence[i++] = "mdo";
			defaultSquence[i++] = "ybkcm";
		}
		
		int supportMM = preferenceUtil.getInt("dk_flag_support_mm",defaultFlags[0]);
		
		int supportGB = preferenceUtil
				.getInt("dk_flag_support_gb_sdk", defaultFlags[1]);
		
		int supportMdo = preferenceUtil.getInt("dk_flag_support_mdo",defaultFlags[2]);
		
		int supportYBK_CM = preferenceUtil.getInt("dk_flag_support_ybk_sdk",defaultFlags[3]);
		

		// Only entries equal to the channelType field are examined, so the sequence decides
		// whether that one channel is tried at all. Example: a field of "gb_sdk" with a stored
		// "MM,mdo" never matches, and false is returned.
		for (int i = 0; i < defaultSquence.length; i++) {
			String channelType = defaultSquence[i];

			if (!this.channelType.equals(channelType))
				continue;

			// MM and gb_sdk also need their SDK init flag and non-null data. An entry that fails
			// these checks or is at its cap moves on to the next entry.
			if ("MM".equals(channelType)
					&& DKSingleSDKSettings.MOBILE_MM_INIT_IS_OK
					&& mmdata != null && (supportMM == 1||supportMM==-1)) {

				if (!isChannelLimitReached(channelType, price, deviceId)) {
					return fillChannelView(view, channelType, channel, mdoData,
							mmdata, gbData,ybkData);
				}
			} else if ("gb_sdk".equals(channelType)
					&& DKSingleSDKSettings.GAMEBASE_SDK_INIT_IS_OK
					&& gbData != null && (supportGB == 1||supportGB==-1)) {

				if (!isChannelLimitReached(channelType, price, deviceId)) {
					return fillChannelView(view, channelType, channel, mdoData,
							mmdata, gbData,ybkData);
				}
			} else if ("mdo".equals(channelType)
					&& ((supportMdo==-1&&mdoData != null)
					||
					(channel!=null&& "mdo".equals(channel.getChannel())))) {
				if (!isChannelLimitReached(channelType, price, deviceId)) {
					// The fill result is returned as is, so an "mdo" match with null mdoData ends
					// the search with false instead of trying later entries.
					return fillChannelView(view, channelType, channel, mdoData,
							mmdata, gbData,ybkData);
				}
			}else if ("ybkcm".equals(channelType)
					&&(supportYBK_CM == 1 || supportYBK_CM == -1)&& ybkData!=null) {
				if (!isChannelLimitReached(channelType, price, deviceId)) {
					return fillChannelView(view, channelType, channel, mdoData,
							mmdata, gbData,ybkData);
				}
			}
		}

		return false;
	}
	
	
	/**
	 * Scans the channels stored for the price in list order and returns an SMS view for the first
	 * one that is under its cap and has an amount entry for the price. With orginChannelType set,
	 * entries up to and including its first occurrence are skipped. Example: for list A, B, C and
	 * "B", only C is checked; a name absent from the list yields the other-methods view.
	 */
	private ChannelViewData buildViewForChannel(Context context, String price,
			String imsi, String orginChannelType) {

		boolean sameSpecifiedChannel = false;

		ChannelViewData view = new ChannelViewData();

		
		ChannelDataStore channelStore = ChannelDataStore.getInstance(context);
		List<PayChannel> channelGroups = channelStore.getChannels(price);

		if (channelGroups == null || channelGroups.size() == 0) {
			view = fillOtherView(view, price);
			return view;
		}

		int size = channelGroups.size();

		for (int i = 0; i < size; i++) {

			String currentChannelType = channelGroups.get(i).getChannelName();

			if (orginChannelType == null) {

				if (isChannelLimitReached(currentChannelType, price, imsi))
					continue;
				SmsAmountsItem channelInfo = channelGroups.get(i).amountMap
						.get(price);

				if (channelInfo != null) {
					view = fillSmsView(view, channelInfo, currentChannelType);
					return view;
				}
			} else {

				if (sameSpecifiedChannel == true) {

					if (isChannelLimitReached(currentChannelType, price, imsi))
						continue;
					SmsAmountsItem channelInfo = channelGroups.get(i).amountMap
							.get(price);

					if (channelInfo != null) {
						view = fillSmsView(view, channelInfo,
								currentChannelType);
						return view;
					}
				} else {

					if (orginChannelType.equals(currentChannelType)) {
						sameSpecifiedChannel = true;
						continue;
					} else
						continue;
				}
			}
		}

		// Reached when no entry qualified, or when orginChannelType never appeared in the list.
		view = fillOtherView(view, price);
		return view;
	}
	

	/**
	 * True only when the record from getYeepayInfo exists and holds an amount entry for exactly
	 * this price string; it uses the session activity, not the context field.
	 */
	private boolean isChannelCached(String price) {
		SdkManager manager = SdkManager.getInstance();
		Context context = manager.getSession().getActivity();		
		ThirdPayDao channelStore = ThirdPayDao
				.getInstance(context);
		PayChannel channelGroup = channelStore.getYeepayInfo();
		if (channelGroup == null) {
			return false;
		}
		if (channelGroup.amountMap.get(price) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the other-methods view with no channel name and availability from isChannelCached.
	 */
	public ChannelViewData buildOtherView(String price){
		ChannelViewData defaultView = new ChannelViewData();
		defaultView.setChannelName("");
		defaultView.setViewType(ViewType.VT_PayMainOtherView);
		defaultView.setAvailable(isChannelCached(price));
		
		return defaultView;
	}
	
	private ChannelViewData fillOtherView(
			ChannelViewData view, String price) {
		
		view.setChannelName("");
		view.setViewType(ViewType.VT_PayMainOtherView);
		view.setAvailable(isChannelCached(price));

		return view;
	}

	/**
	 * Leaves the available flag untouched; selectPayView sets it before returning.
	 */
	private ChannelViewData fillSmsView(
			ChannelViewData view,
			SmsAmountsItem channelInfo,
			String channelType) {

		if("wo_storecp".equals(channelType)){
			view.setViewType(ViewType.VT_PayCPWoShopView);
			view.setChannelName("wo_storecp");
		}else{
			view.setViewType(ViewType.VT_PayMainSMSView);
			view.setChannelName(channelType);
		}
		view.setSmsItem(channelInfo);
		return view;
	}

	/**
	 * Returns false only for a type outside MM, gb_sdk, mdo and ybkcm, or for "mdo" without
	 * mdoData. The unavailable mark set here is overwritten by selectPayView with isChannelCached.
	 */
	private boolean fillChannelView(ChannelViewData view,
			String channelType, DKPropsChannelInfo channel, 
			DKCMMdoData mdoData, 
			DKCMMMData mmdata,
			DKCMGBData gbData,
			DKCMYBKData ybkData) {
		
		if ("MM".equals(channelType)) {
			view.setMmData(mmdata);
			view.setAvailable(false);
			view.setChannelName(channelType);
			view.setViewType(ViewType.VT_PayCMMMView);
			
		} else if ("gb_sdk".equals(channelType)) {
			view.setMmData(null);
			view.setGbData(gbData);
			view.setAvailable(false);
			view.setChannelName(channelType);
			view.setViewType(ViewType.VT_PayCMGBView);
			
		} else if ("mdo".equals(channelType)) {
			
			if (mdoData == null)
				return false;
			
			// A null record, or an empty dest or code, keeps the given mdoData. Otherwise a new
			// DKCMMdoData is built from the record's props id, price, code and dest, plus
			// mdoData's channel number.
			if (channel == null
					|| "".equals(channel.getDest()) || "".equals(channel
							.getCode())) {
				view.setMdoData(mdoData);
			} else {
				DKCMMdoData _mdoData = new DKCMMdoData(
							channel.getPropsId(), channel.getPrice(),
							channel.getCode(), channel.getDest(),
							mdoData.getChannelNum());

				_mdoData.setChannelNum(mdoData.getChannelNum());
				view.setMdoData(_mdoData);
			}

			view.setMmData(null);
			view.setGbData(null);	
			view.setAvailable(false);
			view.setChannelName(channelType);
			view.setViewType(ViewType.VT_PayMainSMSView);
			
		}else if("ybkcm".equals(channelType)){
			view.setMmData(null);
			view.setGbData(null);
			view.setYbkData(ybkData);
			view.setAvailable(false);
			view.setChannelName(channelType);
			view.setViewType(ViewType.VT_PayYBKView);
		}
		else {
			return false;
		}

		return true;
	}
	
	// 检查当前渠道是否在金额达到上限
	private boolean isChannelLimitReached(String channel, String productid,
			String imsi) {

		// Offline, hfb2, llyd, ztyd and fwyd always count as at their cap, so they are never
		// offered without a network.
		if (NetworkUtil2.isNetworkAvailable() == false) {
			if ((channel.equals("hfb2") || channel.equals("llyd")
					|| channel.equals("ztyd") || channel.equals("fwyd")))
				return true;
		}

		SdkManager mgr = SdkManager.getInstance();
		PreferenceUtil prefUtil = PreferenceUtil.getInstance(mgr.getSession().getActivity());
		int maxChannel = -1;
		// The cap is stored under DateUtils.buildKey(imsi, channel) as an int or a numeric string.
		// A ClassCastException triggers the string read, and any other failure leaves -1.
		try{
			maxChannel = prefUtil.getInt(DateUtils.buildKey(imsi,channel), -1);
		}catch(ClassCastException cce){
			try{
				String str = prefUtil.getString(DateUtils.buildKey(imsi,channel));
				maxChannel = Integer.parseInt(str);
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Exception e){			
			e.printStackTrace();
		}
			
		logger.log("当前渠道日限："+imsi+" channel:"+channel+" maxChannel:"+maxChannel);
		
		// -1 means no stored cap, so a default applies. Under "cm": MM 300, gb_sdk 100, mdo 50,
		// ybkcm 200, others 50. Under "cu": 50. Any other carrier: 100.
		if (maxChannel == -1) {

			if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)) {
				if ("MM".equals(channel)) {
					maxChannel = 300;
				} else if ("gb_sdk".equals(channel)) {
					maxChannel = 100;
				} else if ("mdo".equals(channel)) {
					maxChannel = 50;
				}else if("ybkcm".equals(channel)){
					maxChannel = 200;
				}else
					maxChannel = 50;
			} else if ("cu".equals(DKSingleSDKSettings.PHONE_MNC)) {
				maxChannel = 50;
			}else
				maxChannel = 100;
			
		}
		String userId = DateUtils.currentDate();		
		SdkManager manager = SdkManager.getInstance();		
		String mobilemnc = DeviceUtil2.getDeviceId(manager.getSession().getActivity());
		BillingStats payQueryer = BillingStats.getInstance(manager.getSession().getActivity());	
		// Today's billed total is queried by current date, DeviceUtil2's device id, channel and
		// imsi.
		double currentAmount = payQueryer.queryAmount(userId, 
				mobilemnc, channel,imsi);
		// productid carries a price here; a non-numeric value makes Double.valueOf throw
		// NumberFormatException out of this method.
		double currentPrice = Double.valueOf(productid);
		// With a cap of 50 and 45 spent, a price of 5 totals 50 and is allowed, while 6 totals 51
		// and reaches the limit.
		if(currentAmount < maxChannel && (currentAmount + currentPrice) <= maxChannel)
			return false;
		return true;
	}
	
	/**
	 * Online, the result is the server order split on commas, or null when none is stored.
	 * Offline, it is an array of at least 6 slots that may contain null slots.
	 */
	public String[] getPayOrderSequence(){
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String[] sequences = new String[6];
		boolean NetWorkWifi = NetworkUtil2.isNetworkAvailable();
		if (NetWorkWifi) {
			String string = preferenceUtil.getString("payorder_discount");
			if (string == null || "".equals(string)) {
				sequences = null;
			} else {
				sequences = string.split(",");
			}
		} else {
			String string = preferenceUtil.getString("sequence_nonet");
			if (string != null && !"".equals(string)) {
				String[] arrays = string.split(",");
				// Offline stored orders keep at least six slots, and empty items stay null:
				// "alipay,,yeepay" gives alipay, null, yeepay and three more nulls.
				sequences = new String[Math.max(sequences.length, arrays.length)];
				for (int i = 0; i < arrays.length; i++) {
					if (arrays[i] != null && !arrays[i].equals("")) {
						sequences[i] = arrays[i];
					}
				}
			} else {
				// Default offline order, used when nothing is stored under "sequence_nonet".
				sequences[0] = "phone_sms";
				sequences[1] = "tencentmm";
				sequences[2] = "alipay";
				sequences[3] = "quickpay";
				sequences[4] = "gamecard";
				sequences[5] = "yeepay";
			}
		}
		return sequences;

	}
	
	
}
