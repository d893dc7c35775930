package com.bridetra.platform.single.pay;

import android.content.Context;
import android.text.TextUtils;

import com.bridetra.platform.single.channel.ChannelGroup;
import com.bridetra.platform.single.channel.ChannelInfo;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.db.AmountQuery;
import com.bridetra.platform.single.db.ChannelListStore;
import com.bridetra.platform.single.db.ChannelQuery;
import com.bridetra.platform.single.db.ChannelStore;
import com.bridetra.platform.single.item.ChannelConfig;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.net.ConnectManager;
import com.bridetra.platform.single.net.FeatureSwitch;
import com.bridetra.platform.single.screen.model.ChannelPayData;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.BrowserUtil;
import com.bridetra.platform.single.util.DeviceUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PhoneInfo;
import com.bridetra.platform.single.util.PreferenceUtil;

import java.util.List;

/**
 * Chooses which payment view to show for a price: a carrier SMS channel, a mobile-billing SDK
 * view, or the generic "other" view when SMS payment cannot be used.
 */
public class SmsPayChannelSelector {	
	private Context context;
	private Logger logger = Logger.getLogger(getClass().getName());
	
	public SmsPayChannelSelector(){
		
	}
	
	/**
	 * Returns the stored "pay_show" value only while the network is available; offline, or when
	 * nothing is stored, the result is always "cashier_desk".
	 */
	public String getPayShow() {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String string = null;
		boolean NetWorkWifi = ConnectManager.isNetworkAvailable(context);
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
	 * Same logic as getPayShow; both read "pay_show" and fall back to "cashier_desk".
	 */
	public String getPayShowFallback() {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String string = null;
		boolean NetWorkWifi = ConnectManager.isNetworkAvailable(context);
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
	
	String channelType;
	public ChannelPayData selectPayView(String channelType,String price, 
			DKCMMdoData mdoData, 
			DKCMMMData mmdata, 
			DKCMGBData gbData,
			DKCMYBKData ybkData,
			String payMode,  String notsuport_sms_channels) {
		
		// The field keeps the channel passed as notsuport_sms_channels, not the channelType
		// parameter; trySequenceChannels only considers the sequence entry equal to this field.
		this.channelType = notsuport_sms_channels;
		ChannelPayData viewValue = new ChannelPayData();
		SdkManager manager = SdkManager.getInstance();
		// context is set only here; getPayShow and getPayOrderSequence use this field, so they see
		// null unless selectPayView has already run.
		context = manager.getSession().getActivity();		
		viewValue.setFlag(isChannelCached(price));
	
		//判断是否支持短信支付
		if(!PhoneInfo.hasSimCard(context) || "qpfangshua".equals(payMode)) {
			logger.log("无卡或设置指定参数不支持短信支付");
			viewValue.setChannelCode("");
			viewValue.setFlag(isChannelCached(price));
			viewValue.setViewType(ViewType.VT_PayMainOtherView);
			
		} else {
			ChannelQuery channelQuery = ChannelQuery.getInstance(context); 
			ChannelConfig channel = channelQuery.queryChannel(channelType,price, DKSingleSDKSettings.PHONE_MNC);
			
			String deviceId = DeviceUtil.getDeviceId(context);			
			
			// The mobile-billing SDK sequence is tried before the tag141 channel config, so an
			// accepted SDK channel always wins over the database result.
			if (trySequenceChannels(viewValue, context, price, channel, deviceId,mdoData,mmdata,gbData,ybkData)) {
				viewValue.setFlag(isChannelCached(price));
				return viewValue;
			}

			// A missing config, or one whose two fee codes are both empty strings, cannot be
			// billed directly, so the channel groups stored for this price are searched instead.
			if (channel == null
					|| ("".equals(channel.getFeeCodeExt())
							&& "".equals(channel.getFeeCode()))) {
				logger.log("读取支付tag145返回的计费点信息2");
				viewValue = buildViewForChannel(context, price, deviceId,
						notsuport_sms_channels);
				viewValue.setMdoData(null);
			} else {
				String type = channel.getChannelType();				
				
				if (type == null || "".equals(type) || "other".equals(type)) {
					logger.log("通过tag141数据库查询短信支付返回渠道为空");
					viewValue.setChannelCode("");
					viewValue.setViewType(ViewType.VT_PayMainOtherView);
					viewValue.setMdoData(null);
					viewValue.setFlag(isChannelCached(price));
					
				} else if (type.equals("mdo") && notsuport_sms_channels.equals(type)) {
					viewValue = buildViewForChannel(context, price, deviceId,
							notsuport_sms_channels);
					viewValue.setMdoData(null);
					viewValue.setFlag(isChannelCached(price));
					return viewValue;
					
				} else if (!isChannelLimitReached(type, channel.getProductId(),
						deviceId)&& notsuport_sms_channels.equals(type)) {
					
					if("wo_storecp".equals(type)){
						viewValue.setViewType(ViewType.VT_PayCPWoShopView);
						viewValue.setChannelCode("wo_storecp");
					}else{
						viewValue.setViewType(ViewType.VT_PayMainSMSView);
						viewValue.setChannelCode(type);
					}
					viewValue.setChannelInfo(new ChannelInfo(price,
							channel.getFeeCode(), channel.getFeeCodeExt(),
							channel.getChannelType()));
					viewValue.setFlag(isChannelCached(price));
					return viewValue;
				} else {
					viewValue = buildViewForChannel(context, price, deviceId,
							notsuport_sms_channels);
					viewValue.setMdoData(null);
					viewValue.setFlag(isChannelCached(price));
					return viewValue;
				}
			}
		}
		logger.log("获取的viewValue" + viewValue.toString());
		viewValue.setFlag(isChannelCached(price));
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
			ChannelPayData view,			
			Context context, 
			String price,
			ChannelConfig channel, 
			String deviceId,
			DKCMMdoData mdoData, 
			DKCMMMData mmdata, 
			DKCMGBData gbData,
			DKCMYBKData ybkData) {
		//s判断是否符合
		boolean bCm = "cm".equals(DKSingleSDKSettings.PHONE_MNC);
		// A -1 flag means the server never sent that support flag; it is accepted like 1 for MM,
		// gb_sdk and ybkcm.
		int[] defaultFlags = {-1,-1,-1,-1};
		// This SDK sequence applies only when the carrier code is "cm"; all other carriers return
		// false at once.
		if (!bCm) {
			return false;
		}

		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String[] defaultSquence = new String[] { "", "", "", "" };
		String cmSequence = preferenceUtil
				.getString("dk_sequence_of_mobile_billing");

		if (cmSequence != null && !"".equals(cmSequence)) {
			// A stored sequence replaces the default order and may have any length; entries are
			// compared as they are, with no trimming.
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
		

		for (int i = 0; i < defaultSquence.length; i++) {
			String channelType = defaultSquence[i];

			// Only the one entry equal to the requested channel can match, so the order of the
			// sequence decides nothing unless that channel appears more than once.
			if (!this.channelType.equals(channelType))
				continue;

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
					(channel!=null&& "mdo".equals(channel.getChannelType())))) {
				if (!isChannelLimitReached(channelType, price, deviceId)) {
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
	 * Walks the channel groups for the price in stored order. With no origin channel, it takes the
	 * first group under its limit that has an entry for the price. With an origin channel, it
	 * takes only groups after the first group of that name. If nothing fits, the other view is
	 * returned. imsi holds the device id passed by the callers.
	 */
	private ChannelPayData buildViewForChannel(Context context, String price,
			String imsi, String orginChannelType) {

		boolean sameSpecifiedChannel = false;

		ChannelPayData view = new ChannelPayData();

		
		ChannelStore channelStore = ChannelStore.getInstance(context);
		List<ChannelGroup> channelGroups = channelStore.getGroups(price);

		if (channelGroups == null || channelGroups.size() == 0) {
			view = fillOtherView(view, price);
			return view;
		}

		int size = channelGroups.size();

		for (int i = 0; i < size; i++) {

			String currentChannelType = channelGroups.get(i).getName();

			if (orginChannelType == null) {

				if (isChannelLimitReached(currentChannelType, price, imsi))
					continue;
				ChannelInfo channelInfo = channelGroups.get(i).channelMap
						.get(price);

				if (channelInfo != null) {
					view = fillSmsView(view, channelInfo, currentChannelType);
					return view;
				}
			} else {

				if (sameSpecifiedChannel == true) {

					if (isChannelLimitReached(currentChannelType, price, imsi))
						continue;
					ChannelInfo channelInfo = channelGroups.get(i).channelMap
							.get(price);

					if (channelInfo != null) {
						view = fillSmsView(view, channelInfo,
								currentChannelType);
						return view;
					}
				} else {

					// The group named by the origin channel is itself skipped; the search resumes
					// with the next group.
					if (orginChannelType.equals(currentChannelType)) {
						sameSpecifiedChannel = true;
						continue;
					} else
						continue;
				}
			}
		}

		view = fillOtherView(view, price);
		return view;
	}
	

	/**
	 * True only when the current channel-list group has an entry for this exact price string.
	 */
	private boolean isChannelCached(String price) {
		SdkManager manager = SdkManager.getInstance();
		Context context = manager.getSession().getActivity();		
		ChannelListStore channelStore = ChannelListStore
				.getInstance(context);
		ChannelGroup channelGroup = channelStore.getCurrentGroup();
		if (channelGroup == null) {
			return false;
		}
		if (channelGroup.channelMap.get(price) != null) {
			return true;
		}
		return false;
	}

	public ChannelPayData buildOtherView(String price){
		ChannelPayData defaultView = new ChannelPayData();
		defaultView.setChannelCode("");
		defaultView.setViewType(ViewType.VT_PayMainOtherView);
		defaultView.setFlag(isChannelCached(price));
		
		return defaultView;
	}
	
	private ChannelPayData fillOtherView(
			ChannelPayData view, String price) {
		
		view.setChannelCode("");
		view.setViewType(ViewType.VT_PayMainOtherView);
		view.setFlag(isChannelCached(price));

		return view;
	}

	private ChannelPayData fillSmsView(
			ChannelPayData view,
			ChannelInfo channelInfo,
			String channelType) {

		if("wo_storecp".equals(channelType)){
			view.setViewType(ViewType.VT_PayCPWoShopView);
			view.setChannelCode("wo_storecp");
		}else{
			view.setViewType(ViewType.VT_PayMainSMSView);
			view.setChannelCode(channelType);
		}
		view.setChannelInfo(channelInfo);
		return view;
	}

	private boolean fillChannelView(ChannelPayData view,
			String channelType, ChannelConfig channel, 
			DKCMMdoData mdoData, 
			DKCMMMData mmdata,
			DKCMGBData gbData,
			DKCMYBKData ybkData) {
		
		if ("MM".equals(channelType)) {
			view.setMmData(mmdata);
			view.setFlag(false);
			view.setChannelCode(channelType);
			view.setViewType(ViewType.VT_PayCMMMView);
			
		} else if ("gb_sdk".equals(channelType)) {
			view.setMmData(null);
			view.setGbData(gbData);
			view.setFlag(false);
			view.setChannelCode(channelType);
			view.setViewType(ViewType.VT_PayCMGBView);
			
		} else if ("mdo".equals(channelType)) {
			
			// If mdo was chosen but mdoData is null, this returns false and selection falls
			// through to the config path.
			if (mdoData == null)
				return false;
			
			// Either fee code being empty keeps the mdoData that was passed in. The mdo data is
			// rebuilt from the config only when both codes are non-empty.
			if (channel == null
					|| "".equals(channel.getFeeCodeExt()) || "".equals(channel
							.getFeeCode())) {
				view.setMdoData(mdoData);
			} else {
				DKCMMdoData _mdoData = new DKCMMdoData(
							channel.getServiceId(), channel.getProductId(),
							channel.getFeeCode(), channel.getFeeCodeExt(),
							mdoData.getChannelNum());

				_mdoData.setChannelNum(mdoData.getChannelNum());
				view.setMdoData(_mdoData);
			}

			view.setMmData(null);
			view.setGbData(null);	
			view.setFlag(false);
			view.setChannelCode(channelType);
			view.setViewType(ViewType.VT_PayMainSMSView);
			
		}else if("ybkcm".equals(channelType)){
			view.setMmData(null);
			view.setGbData(null);
			view.setYbkData(ybkData);
			view.setFlag(false);
			view.setChannelCode(channelType);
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

		// With the feature switch off, these four channels always count as over the limit.
		if (FeatureSwitch.isEnabled() == false) {
			if ((channel.equals("hfb2") || channel.equals("llyd")
					|| channel.equals("ztyd") || channel.equals("fwyd")))
				return true;
		}

		SdkManager mgr = SdkManager.getInstance();
		PreferenceUtil prefUtil = PreferenceUtil.getInstance(mgr.getSession().getActivity());
		int maxChannel = -1;
		// The limit may be stored as an int or as a string. On ClassCastException it is read as a
		// string and parsed, and a parse failure leaves -1.
		try{
			maxChannel = prefUtil.getInt(BrowserUtil.buildLimitKey(imsi,channel), -1);
		}catch(ClassCastException cce){
			try{
				String str = prefUtil.getString(BrowserUtil.buildLimitKey(imsi,channel));
				maxChannel = Integer.parseInt(str);
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Exception e){			
			e.printStackTrace();
		}
			
		logger.log("当前渠道日限："+imsi+" channel:"+channel+" maxChannel:"+maxChannel);
		
		// Defaults when no limit is stored: on "cm", MM 300, gb_sdk 100, mdo 50, ybkcm 200, any
		// other channel 50; on "cu" 50; on other carriers 100.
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
		String userId = BrowserUtil.getUserId();		
		SdkManager manager = SdkManager.getInstance();		
		String mobilemnc = PhoneInfo.getImsi(manager.getSession().getActivity());
		AmountQuery payQueryer = AmountQuery.getInstance(manager.getSession().getActivity());	
		double currentAmount = payQueryer.queryAmount(userId, 
				mobilemnc, channel,imsi);
		double currentPrice = Double.valueOf(productid);
		// Blocks when the amount already spent plus this price goes over the limit. For example,
		// with limit 50, spent 45 and price 5, the total is 50, so payment is allowed; at price 6
		// it is blocked.
		if(currentAmount < maxChannel && (currentAmount + currentPrice) <= maxChannel)
			return false;
		return true;
	}
	
	/**
	 * Online, the result is the server order split on commas, or null when none is stored.
	 * Offline, it is a 6-slot array that may contain null slots. An offline list with more than 6
	 * entries throws ArrayIndexOutOfBoundsException.
	 */
	public String[] getPayOrderSequence(){
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String[] sequences = new String[6];
		boolean NetWorkWifi = ConnectManager.isNetworkAvailable(context);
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
				for (int i = 0; i < arrays.length; i++) {
					if (arrays[i] != null && !arrays[i].equals("")) {
						sequences[i] = arrays[i];
					}
				}
			} else {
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
