/*
 * Shows the payment choice screen for one item passed in by Intent and starts the payment task for
 * the route it picks. initPayment builds a PayParams from the item and reads the device and app
 * identifiers that key the consumed-amount records. On ChinaMobile it first tries mdo. Otherwise
 * it scans the channel-amount store for channels priced for the item and keeps the first one whose
 * consumed amount plus the price fits its limit; if none fits, it shows the card layout. Button
 * handlers create Task objects through PayFactory and give them this activity and the shared
 * paymentRequest; tasks report back through the PaymentCallback methods. The methods share state
 * through fields such as selectedChannel, payButtonVisible and cuWoStoreSelected, and through the
 * static lists in DKSingleSDKSettings.
 */
package com.bridetra.platform.single.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.adapter.PaymentMethodAdapter;
import com.bridetra.platform.single.callback.PaymentCallback;
import com.bridetra.platform.single.db.ChannelAmountStore;
import com.bridetra.platform.single.db.OrderDataStore;
import com.bridetra.platform.single.db.PropsStore;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.order.PayParams;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.pay.PayFactory;
import com.bridetra.platform.single.pay.Task;
import com.bridetra.platform.single.server.PayChannelInfo;
import com.bridetra.platform.single.server.ProductInfo;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.AppHelper;
import com.bridetra.platform.single.util.AppIdentity;
import com.bridetra.platform.single.util.ChannelInfoUtil;
import com.bridetra.platform.single.util.ChannelInfoUtil.Operator;
import com.bridetra.platform.single.util.ClickThrottle;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付选择界面
 * 
 * 根据运营商和本地的渠道配置信息显示可用的支付通道
 */
public class DKPayCenterActivity extends DKBaseActivity implements PaymentCallback{

	/**
	 * Rebuilt on each initPayment run. The same object is passed to every task start, its context
	 * is set again before each start, and it is released in onDestroy.
	 */
	PayParams paymentRequest;
	Button payButton;
	GamePropsInfo propsInfo;
	TextView itemNameView;
	ViewStub tipStub;
	TextView goodsNameView;
	TextView goodsPriceView;
	TextView goodsReminderView;
	TextView goodsTipView;
	GridView channelGrid;
	/**
	 * Read from the SIM in initPayment. doSMSPaymentAction overwrites it when it is UNKNOWN, using
	 * the operator button the user pressed.
	 */
	ChannelInfoUtil.Operator operator;
	/**
	 * Captured in initPayment and passed on to showLayoutForOperator.
	 */
	int orientation;

	/**
	 * Activity-level wait dialog. showLoading creates it lazily, and dismissLoading and onDestroy
	 * set it back to null. It is separate from the per-request dialog that showPaymentDialog
	 * stores on paymentRequest.progressDialog.
	 */
	ProgressDialog loadingDialog;
	/**
	 * Formatted once per initPayment from price and title. refreshItemName writes it into the
	 * "itemName" view of any layout that has one.
	 */
	String hintText;
	/**
	 * Product entry for the item's price in the chosen channel. updatePaymentOptions,
	 * tryChannelsByPrice, showOtherChannelLayout, doSMSPaymentAction and selectChannelFallback all
	 * write it, and the last write wins.
	 */
	ProductInfo selectedChannel;
	/**
	 * Toggled by switchToOtherLayout and switchToSmsLayout. onKeyDown reads the view's visibility
	 * instead of this flag.
	 */
	boolean otherLayoutShown = false;
	private DKCMMdoData mdoData;		// 由启动Intent传入
	
	// imei、subscriberId、应用渠道
	String closeCenter = "";
	/**
	 * Holds the subscriber id. Together with closeCenter (the IMEI) and appChannel, it forms the
	 * key under which OrderDataStore sums the amounts already paid.
	 */
	String carrierId = "";
	String appChannel = "";

	/**
	 * Static and set in onCreate to the newest instance. onPaymentFinish finishes whatever
	 * instance this holds, so with two instances alive the later one is finished.
	 */
	public static DKPayCenterActivity current;

	StringBuffer unusedBufferA = null;
	StringBuffer unusedBufferB = null;

	// 渠道上限等配置
	private PreferenceStore prefs;
	/**
	 * Set when tryChannelsByPrice picks cu_wostore. The next SMS button press then starts the
	 * store payment directly and clears the flag.
	 */
	boolean cuWoStoreSelected = false;
	/**
	 * Size of validChannelAmountList at its last refill. selectChannelFallback and routeChannels
	 * loop up to this count, so it must be set before they run.
	 */
	private int channelCount = 0;
	/**
	 * Only checkMdoPayment assigns it, and only to true. A later initPayment run never clears it.
	 */
	private boolean mdoAvailable = false;
	private DKCMMdoData mdoPayData;		// 实际用于发起mdo支付的数据
	/**
	 * Cleared when a cu_wo or cu_wostore task starts. It drives the window visibility at the end
	 * of updatePaymentOptions and stops onConfigurationChanged from rebuilding the screen.
	 */
	private boolean payButtonVisible = true;
	/**
	 * Set by selectChannelFallback when every limited SMS channel is full. doSMSPaymentAction then
	 * returns without starting a payment, because the card layout is already shown.
	 */
	private boolean smsChannelsExhausted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assigned before any payment can start, so onPaymentFinish always has an instance to
		// finish.
		current = this;

		prefs = PreferenceStore.getInstance(this);

		Intent it = getIntent();
		// A missing item makes initPayment report a parameter error and finish.
		propsInfo = (GamePropsInfo) it.getParcelableExtra("cp_to_bridetra_data");
		mdoData = (DKCMMdoData) it.getParcelableExtra("cm_mdo_data");
		
		// The value 999 leaves the orientation as the system decides; any other value is applied
		// as the requested orientation.
		if (DKSingleSDKSettings.SCREEN_ORIENT != 999) {
			setRequestedOrientation(DKSingleSDKSettings.SCREEN_ORIENT);
		}

		initPayment();
	}

	/**
	 * Runs from onCreate and from onConfigurationChanged. Each run rebuilds paymentRequest and
	 * replaces the whole content view.
	 */
	private void initPayment() {
		if (propsInfo == null) {
			failWithParamError();
			return;
		}

		// Captured here so the layout chosen below fits the current screen.
		orientation = getResources().getConfiguration().orientation;
		operator = ChannelInfoUtil.getOperator(getApplicationContext());
		initPaymentRequest(propsInfo);

		// 计费点卡按照 imei-subscrberid 记录
		closeCenter = AppHelper.getImei();
		carrierId = ChannelInfoUtil.getSubscriberId(this);
		appChannel = AppIdentity.getAppKey(this);
		// Must run before any layout is shown, because refreshItemName reads hintText.
		formatHint(propsInfo.getPrice(), propsInfo.getTitle());
		// When mdo is usable, checkMdoPayment has already set the mdo layout, so the channel scan
		// is skipped.
		if (Operator.ChinaMobile == operator) {
			checkMdoPayment();
			// 可以使用mdo支付时已显示mdo布局，否则显示其它支付方式
			if (!mdoAvailable) {
				updatePaymentOptions(orientation);
			}
		} else {
			updatePaymentOptions(orientation);
		}
	}
	
	/** 
	 * 检测是否有一条mdo的渠道配置信息 
	 */
	private void checkMdoPayment() {
		// 是否支持mdo
		int supportMdo = prefs.getInteger("dk_flag_support_mdo");
		// Only the stored flag value 1 enables mdo.
		if (1 == supportMdo) {
			// Amount already paid through "mdo_cp" for this IMEI, subscriber and app. This local
			// variable hides the static field of the same name inside this method.
			double current = OrderDataStore.getInstance(this).getConsumed(closeCenter, carrierId,
					"mdo_cp", appChannel);
			// Key form is appChannel + "." + PHONE_MNC + ".mdo_cp". For example, app key A on "cm"
			// gives "A.cm.mdo_cp".
			StringBuffer key = new StringBuffer();
			key.append(appChannel).append(".").append(DKSingleSDKSettings.PHONE_MNC).append(".")
					.append("mdo_cp");
			int maxQuato = prefs.getInteger(key.toString());
			// The comparison is strict. With 20 already paid, price 10 and limit 30, the sum 30 is
			// not below 30, so mdo is not offered. Double.valueOf throws NumberFormatException on
			// a non-numeric price.
			if (current + Double.valueOf(propsInfo.getPrice()) < maxQuato) {	// 是否小于移动的最大支付限额
				// 从本地计费点配置中查找mdo信息
				DKCMMdoData mdo = PropsStore.getInstance(getApplicationContext()).queryProps(
						propsInfo.getPropsId(), propsInfo.getPrice());
				// The locally stored props entry is preferred. If the Intent also carried mdo
				// data, its channel number is copied onto the stored entry.
				if (mdo != null) {
					showMdoLayout();
					mdoPayData = mdo;
					if (mdoData != null) {
						mdoPayData.setChannelNum(mdoData.getChannelNum());
					}
					mdoAvailable = true;
				} else if (mdoData != null) {
					// 如果从渠道配置信息中没有查找到mdo渠道信息，但用户通过请求传入了mdo信息，则使用用户传入的
					showMdoLayout();
					mdoPayData = mdoData;
					mdoAvailable = true;
				}
			}
		}
	}

	/**
	 * 根据当前设备的网络运营商（china mobile, china telecom,china unicom),
	 * unknown），显示供用户选择的支付通道和按钮； <br/>
	 * 获取支付通道信息是从本地store中取得的
	 */
	private void updatePaymentOptions(int orientation) {
		// With no channel data at all, the card layout is shown and the method returns early,
		// skipping the window-visibility step at the end.
		if (!ChannelInfoUtil.hasChannelData(getApplicationContext())) {
			showOtherChannelLayout();
			return;
		} else {
			// Refills the shared static list by price. doSMSPaymentAction, selectChannelFallback
			// and routeChannels read it later.
			DKSingleSDKSettings.validChannelAmountList = ChannelAmountStore.getInstance(getApplicationContext()).listByKey(
					propsInfo.getPrice());
			if (DKSingleSDKSettings.validChannelAmountList == null || DKSingleSDKSettings.validChannelAmountList.size() == 0) {
				showOtherChannelLayout();
			} else {
				channelCount = DKSingleSDKSettings.validChannelAmountList.size();
				// Keeps the first channel with an entry at this price. This is a presence test
				// here; tryChannelsByPrice scans the list again with limits.
				for (int i = 0; i < channelCount; ++i) {
					selectedChannel = DKSingleSDKSettings.validChannelAmountList.get(i).amountMap.get(propsInfo.getPrice());
					if (selectedChannel != null) {
						break;
					}
				}
				
				if (selectedChannel != null) {
					tryChannelsByPrice(propsInfo.getPrice(), channelCount, appChannel);
				} else {
					showOtherChannelLayout();
				}
			}
		}
		// Activity.setVisible(false) hides the whole window, which happens after a cu_wo task has
		// been started by tryChannelsByPrice.
		if (!payButtonVisible) {
			setVisible(false);
		} else {
			setVisible(true);
		}

	}
	
	/**
	 * 显示mdo提示文字
	 */
	private void showMdoLayout() {
		// Same layout and button hiding as the ChinaMobile case of showLayoutForOperator, but
		// bindMdoText inflates the mdo tip stub instead of the SMS one.
		setContentView(ResourceUtil.getLayout(getApplicationContext(),
				"dk_payment_operator_known"));
		Button unicomButton = (Button) findViewById(ResourceUtil.getId(
				getApplicationContext(), "btnPaymentByLiantong"));
		Button telecomButton = (Button) findViewById(ResourceUtil.getId(
				getApplicationContext(), "btnPaymentByDianxin"));
		if (unicomButton != null) {
			unicomButton.setVisibility(View.GONE);
		}
		if (telecomButton != null) {
			telecomButton.setVisibility(View.GONE);
		}
		bindMdoText();
	}

	/**
	 * 同一SIM卡卡槽信息，显示多种支付方式。 <br/>
	 * 循环所有支付通道，判断：是否配置了该计费点，渠道id的key，设置的上限，以及已经支付过的金额
	 */
	private void tryChannelsByPrice(String price, int channelCount, String channelString) {
		// Candidates are collected in list order, so availableChannelCount always equals
		// tmpSet.size().
		List<ProductInfo> tmpSet = new ArrayList<ProductInfo>();
		int availableChannelCount = 0;
		// 1、循环已经配置的支付渠道
		for (int i = 0; i < channelCount; ++i) {
			ProductInfo od = DKSingleSDKSettings.validChannelAmountList.get(i).amountMap.get(price);
			// 1.1、该渠道下面有没有指定的计费点
			if (od != null) {
				tmpSet.add(od);
				availableChannelCount++;
			}
		}
		// 2、获取配置的上限值
		prefs = PreferenceStore.getInstance(this);
		// 3、如果有配置给指定的渠道分配了某个计费点
		if (availableChannelCount > 0) {
			int limit = 0;
			// 支持多个计费点卡
			for (int k = 0; k < availableChannelCount; ++k) {
				StringBuffer key = new StringBuffer();
				// Limit key is appChannel + "_" + the product entry's url, e.g. "A_cu_sfdx". The
				// separator here is "_", not the "." used by the mdo key.
				key.append(channelString).append("_").append(tmpSet.get(k).getUrl());
				String quatoInPerf = prefs.getString(key.toString());		// 上限值
				if ((quatoInPerf != null) && (!"".equals(quatoInPerf))) {
					// Integer.valueOf throws NumberFormatException if the stored limit is not an
					// integer.
					limit = Integer.valueOf(quatoInPerf);
				} else {
					// 3.1、没有配置时给定一个默认值50
					limit = 50;
				}
				String imei = AppHelper.getImei();
				String subscriberId = ChannelInfoUtil.getSubscriberId(this);
				double consumed = OrderDataStore.getInstance(this).getConsumed(imei, subscriberId,
						tmpSet.get(k).getUrl(),
						channelString);		// 已经消耗的金额
				// 获取下一次可能消费的金额
				double nextConsumed = Double.valueOf(price);
				// With the default limit 50 and price 10: 40 already paid gives 50, which is at
				// most 50, so the channel is accepted. 45 already paid gives 55, so the channel is
				// rejected and the next candidate is tried.
				if (consumed < limit && (consumed + nextConsumed) <= limit) {
					ProductInfo selectedChannel = tmpSet.get(k);
					// cu_wostore only shows the operator layout and remembers the entry; the
					// payment starts when the user presses the SMS button.
					if ("cu_wostore".equals(selectedChannel.getUrl())) {
						cuWoStoreSelected = true;
						this.selectedChannel = selectedChannel;
						
						showLayoutForOperator(operator, orientation);
					} else if ("cu_wo".equals(selectedChannel.getUrl())) {
						// cu_wo starts at once with no layout set. Clearing payButtonVisible makes
						// updatePaymentOptions hide the window afterwards.
						payButtonVisible = false;
						Task wpTask = PayFactory.create(PayFactory.Type.CUWoPayment);
						this.paymentRequest.setContext(this);
						wpTask.start(this, selectedChannel, this.paymentRequest);
					} else {
						// Other SMS channels only show the operator layout; doSMSPaymentAction
						// picks the real channel later.
						cuWoStoreSelected = false;
						showLayoutForOperator(operator, orientation);
					}
					
					return;		// 找到一个可以使用的，就直接返回
				} else {
					// 3.3、如果到了最后了，还是没有找到可以使用的，就显示其他计费点的布局
					if (k == availableChannelCount - 1) {
						showOtherChannelLayout();
						payButtonVisible = true;
					}
				}
			}
		}
	}
	
	/**
	 * 按渠道上限选择可用的渠道发起支付
	 */
	private void routeChannels() {
		// Handles exactly one or two matching channels; any other count shows the card layout.
		// Limit keys here use the channel name rather than a product url.
		List<String> channelNames = new ArrayList<String>();
		int availableChannelCount = 0;
		for (int i = 0; i < channelCount; ++i) {
			ProductInfo od = DKSingleSDKSettings.validChannelAmountList.get(i).amountMap.get(propsInfo.getPrice());
			if (od != null) {
				String name = DKSingleSDKSettings.validChannelAmountList.get(i).channelName;		// 渠道名称
				channelNames.add(name);
				availableChannelCount++;
			}
		}
		// 有2个渠道匹配
		if (availableChannelCount == 2 && channelNames.size() == availableChannelCount) {
			// True leads to the operator layout and false to the card layout. Starting a wo task
			// sets it false, so the card layout is shown behind that task.
			boolean shouldShowDialog2 = true;
			StringBuffer key1 = new StringBuffer();
			key1.append(appChannel).append("_").append(channelNames.get(0));
			StringBuffer key2 = new StringBuffer();
			key2.append(appChannel).append("_").append(channelNames.get(1));

			int quato1 = 0, quato2 = 0;
			String value1 = prefs.getString(key1.toString());		// 获取配置的上限值
			String value2 = prefs.getString(key2.toString());
			if ((value1 != null) && (!"".equals(value1))) {
				quato1 = Integer.valueOf(value1);
			} else {
				// 3.1、没有配置时给定一个默认值50
				quato1 = 50;
			}
			if ((value2 != null) && (!"".equals(value2))) {
				quato2 = Integer.valueOf(value2);
			} else {
				// 3.1、没有配置时给定一个默认值50
				quato2 = 50;
			}

			double current1 = OrderDataStore.getInstance(this).getConsumed(closeCenter, carrierId, channelNames.get(0),
					appChannel);		// 已经消耗的金额
			double current2 = OrderDataStore.getInstance(this).getConsumed(closeCenter, carrierId, channelNames.get(1),
					appChannel);		// 已经消耗的金额
			
			// 获取支付的计费点信息
			double h = Double.valueOf(propsInfo.getPrice());
			// ch1 and ch2 are entries 0 and 1 of the whole list, read by position.
			PayChannelInfo ch1 = DKSingleSDKSettings.validChannelAmountList.get(0);
			PayChannelInfo ch2 = DKSingleSDKSettings.validChannelAmountList.get(1);

			ProductInfo selectedChannel;
			// The first channel wins if it fits its limit; the second is tried only when the first
			// is full.
			if (current1 < quato1 && (current1 + h) <= quato1) {
				shouldShowDialog2 = false;
				selectedChannel = ch1.amountMap.get(propsInfo.getPrice());
				// 判断渠道是否是cu_wostore或cu_wo
				if ("cu_wostore".equals(ch1.channelName)) {
					payButtonVisible = false;
					Task wpTask = PayFactory.create(PayFactory.Type.CUWoStorePayment);
					this.paymentRequest.setContext(this);
					wpTask.start(this, selectedChannel, this.paymentRequest);
				} else if ("cu_wo".equals(ch1.channelName)) {
					payButtonVisible = false;
					Task wpTask = PayFactory.create(PayFactory.Type.CUWoPayment);
					this.paymentRequest.setContext(this);
					wpTask.start(this, selectedChannel, this.paymentRequest);
				} else {
					shouldShowDialog2 = true;
				}
			} else if (current2 < quato2 && (current2 + h) <= quato2) {
				selectedChannel = ch2.amountMap.get(propsInfo.getPrice());
				shouldShowDialog2 = false;
				// 判断渠道是否是cu_wostore或cu_wo
				if ("cu_wostore".equals(ch2.channelName)) {
					payButtonVisible = false;
					Task wpTask = PayFactory.create(PayFactory.Type.CUWoStorePayment);
					this.paymentRequest.setContext(this);
					wpTask.start(this, selectedChannel, this.paymentRequest);
				} else if ("cu_wo".equals(ch2.channelName)) {
					payButtonVisible = false;
					Task wpTask = PayFactory.create(PayFactory.Type.CUWoPayment);
					this.paymentRequest.setContext(this);
					wpTask.start(this, selectedChannel, this.paymentRequest);
				} else {
					shouldShowDialog2 = true;
				}
			} else {
				// Both channels full: card layout.
				shouldShowDialog2 = false;
			}

			if (shouldShowDialog2) {
				showLayoutForOperator(operator, orientation);
			} else {
				showOtherChannelLayout();
			}
		} else if (availableChannelCount == 1) {
			StringBuffer key1 = new StringBuffer();
			key1.append(appChannel).append("_").append(channelNames.get(0));

			int quato1 = 0;
			String value1 = prefs.getString(key1.toString());		// 获取配置的上限值
			if ((value1 != null) && (!"".equals(value1))) {
				quato1 = Integer.valueOf(value1);
			} else {
				// 3.1、没有配置时给定一个默认值50
				quato1 = 50;
			}

			// 支持多个计费点卡
			double current1 = OrderDataStore.getInstance(this).getConsumed(closeCenter, carrierId, channelNames.get(0),
					appChannel);		// 已经消耗的金额
			// 获取支付的计费点信息
			double h = Double.valueOf(propsInfo.getPrice());
			// availableChannelCount is 1 here, so this reads entry 0.
			PayChannelInfo ch1 = DKSingleSDKSettings.validChannelAmountList.get(availableChannelCount - 1);		// 就是channel1
			if (current1 < quato1 && (current1 + h) <= quato1) {
				// 判断渠道是否是cu_wostore或cu_wo
				if ("cu_wostore".equals(ch1.channelName)) {
					payButtonVisible = false;
					ProductInfo selectedChannel = ch1.amountMap.get(propsInfo.getPrice());
					Task wpTask = PayFactory.create(PayFactory.Type.CUWoStorePayment);
					this.paymentRequest.setContext(this);
					wpTask.start(this, selectedChannel, this.paymentRequest);
				}
				if ("cu_wo".equals(ch1.channelName)) {
					payButtonVisible = false;
					ProductInfo selectedChannel = ch1.amountMap.get(propsInfo.getPrice());
					Task wpTask = PayFactory.create(PayFactory.Type.CUWoPayment);
					this.paymentRequest.setContext(this);
					wpTask.start(this, selectedChannel, this.paymentRequest);
				}
				
				showLayoutForOperator(operator, orientation);
			} else {
				showOtherChannelLayout();
			}
		} else {
			showOtherChannelLayout();
		}
	}

	/**
	 * 显示未知网络运营商时的支付方式选择
	 * 
	 */
	private void showUnknownOperatorLayout() {
		setContentView(ResourceUtil.getLayout(getApplicationContext(),
				"dk_payment_operator_unknown"));
		int currentOrientation = this.getResources().getConfiguration().orientation;
		// Names of the channels that have an entry at the item's price.
		ArrayList<String> channels = ChannelAmountStore.getInstance(
				getApplicationContext()).listChannelNames(
				propsInfo.getPrice());
		// Portrait shows a button grid and landscape trims the fixed operator buttons. Either way,
		// one channel or none switches to the card layout.
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (channels.size() > 1) {
				bindChannelGrid((GridView) findViewById(ResourceUtil.getId(
						getApplicationContext(), "gvButtons")), channels);
			} else {
				showOtherChannelLayout();
			}
		} else {
			hideUnusedOperatorButtons(channels);
		}

		refreshItemName();
	}

	/**
	 * 未知网络运营商时，隐藏当前价格下无效的选择方式
	 * 
	 * @param channels
	 */
	private void hideUnusedOperatorButtons(ArrayList<String> channels) {
		if (channels.size() > 1) {
			// Names are matched against "cm", "cu" and "ct". The buttons are dereferenced without
			// null checks, so the layout must contain all three.
			if (!channels.contains("cm")) {
				Button buttonYidong = (Button) findViewById(ResourceUtil.getId(
						getApplicationContext(), "btnPaymentByYidong"));
				buttonYidong.setVisibility(View.GONE);
			}
			if (!channels.contains("cu")) {
				Button buttonLiantong = (Button) findViewById(ResourceUtil
						.getId(getApplicationContext(), "btnPaymentByLiantong"));
				buttonLiantong.setVisibility(View.GONE);
			}
			if (!channels.contains("ct")) {
				Button buttonDianxin = (Button) findViewById(ResourceUtil
						.getId(getApplicationContext(), "btnPaymentByDianxin"));
				buttonDianxin.setVisibility(View.GONE);
			}
		} else {
			showOtherChannelLayout();
		}
	}

	/**
	 * 用可选的运营商列表填充按钮网格
	 * 
	 */
	private void bindChannelGrid(GridView channelGrid,
			ArrayList<String> channels) {
		channelGrid.setAdapter(new PaymentMethodAdapter(
				getApplicationContext(), channels));
	}

	/**
	 * 显示点卡支付方式的布局
	 */
	private void showOtherChannelLayout() {
		// Stores the card channel in the static field. When that channel is null, selectedChannel
		// keeps its earlier value, and the card section stays visible only if that value is
		// non-null.
		DKSingleSDKSettings.validChannelAmount = ChannelAmountStore.getInstance(
				getApplicationContext()).queryYeepayChannel();		// 点卡渠道信息
		setContentView(ResourceUtil.getLayout(getApplicationContext(),
				"dk_payment_channel_other"));
		if (DKSingleSDKSettings.validChannelAmount != null) {
			this.selectedChannel = DKSingleSDKSettings.validChannelAmount.amountMap
					.get(propsInfo.getPrice());
		}
		LinearLayout yeepayContent = (LinearLayout) findViewById(ResourceUtil
				.getId(getApplicationContext(), "llPaymentYeepay"));
		if (this.selectedChannel == null) {
			yeepayContent.setVisibility(View.GONE);
		}
		refreshItemName();
	}

	private void refreshItemName() {
		itemNameView = (TextView) findViewById(ResourceUtil.getId(this,
				"itemName"));
		// Null-checked because not every layout has an "itemName" view.
		if (itemNameView != null) {
			itemNameView.setText(hintText);
		}
	}

	/**
	 * 设置运营商短信通道支付布局
	 * 
	 */
	private void setupSmsLayout() {
		// Must follow a setContentView of "dk_payment_operator_known". Each fresh content view
		// supplies a new uninflated ViewStub, which is why repeated calls can inflate it.
		itemNameView = (TextView) findViewById(ResourceUtil.getId(this,
				"itemName"));
		itemNameView.setVisibility(View.GONE);

		tipStub = (ViewStub) findViewById(ResourceUtil.getId(this,
				"dkPaySMSTip"));
		tipStub.inflate();

		goodsNameView = (TextView) findViewById(ResourceUtil.getId(this,
				"dkTxtGoodsName"));
		goodsPriceView = (TextView) findViewById(ResourceUtil.getId(this,
				"dkTxtGoodsPrice"));
		goodsReminderView = (TextView) findViewById(ResourceUtil.getId(this,
				"dkTxtGoodsReminder"));
		goodsTipView = (TextView) findViewById(ResourceUtil.getId(this,
				"dkTxtGoodsTip"));

		if (propsInfo != null) {
			// The view's layout text serves as the format string. For example, a text containing
			// %s becomes the item title.
			goodsNameView.setText(String.format(goodsNameView.getText()
					.toString(), propsInfo.getTitle()));
			goodsPriceView.setText(String.format(goodsPriceView.getText()
					.toString(), propsInfo.getPrice()));
			goodsReminderView.setText(String.format(goodsReminderView.getText()
					.toString(), propsInfo.getPrice()));
		}
	}
	
	/**
	 * 绑mdo提示文字
	 */
	private void bindMdoText() {
		itemNameView = (TextView) findViewById(ResourceUtil.getId(this, "itemName"));
		itemNameView.setVisibility(View.GONE);
		tipStub = (ViewStub) findViewById(ResourceUtil.getId(this, "dkPayMdoTip"));
		tipStub.inflate();
		goodsNameView = (TextView) findViewById(ResourceUtil.getId(this, "dkTxtGoodsName"));
		if (propsInfo != null) {
			StringBuffer tips = new StringBuffer();
			// Five string resources are interleaved with the app name, the title, and the price
			// twice.
			tips.append(getString(ResourceUtil.getStringId(this, "dk_mdo_text_1")))
					.append(AppHelper.getAppName(this))
					.append(getString(ResourceUtil.getStringId(this, "dk_mdo_text_2")))
					.append(propsInfo.getTitle())
					.append(getString(ResourceUtil.getStringId(this, "dk_mdo_text_3")))
					.append(propsInfo.getPrice())
					.append(getString(ResourceUtil.getStringId(this, "dk_mdo_text_4")))
					.append(propsInfo.getPrice())
					.append(getString(ResourceUtil.getStringId(this, "dk_mdo_text_5")));
			goodsNameView.setText(tips.toString());
		}
	}

	/**
	 * 格式化支付中心的支付提示语
	 */
	private void formatHint(String price, String itemName) {
		// The "dk_payment_hint" format receives the price first and the item name second.
		hintText = String.format(
				getString(ResourceUtil.getStringId(
						getApplicationContext(), "dk_payment_hint")), price,
				itemName);
	}

	/**
	 * 从启动活动传入的数据中得到初始的支付信息（价格，计费点标题，计费点id）
	 * 
	 */
	public void initPaymentRequest(GamePropsInfo propsInfo) {
		// Status "0" and the current time are set here. payActivity links the request back to this
		// screen.
		paymentRequest = new PayParams(getApplicationContext());
		paymentRequest.setPrice(propsInfo.getPrice());
		paymentRequest.setProductName(propsInfo.getTitle());
		paymentRequest.setPropsId(propsInfo.getPropsId());
		paymentRequest.title = propsInfo.getTitle();
		paymentRequest.setStatus("0");
		paymentRequest.startTime = System.currentTimeMillis();
		paymentRequest.payActivity = this;
		paymentRequest.setContext(this);
	}

	/**
	 * 支付参数错误时直接退出支付中心并返回失败状态
	 * 
	 */
	private void failWithParamError() {
		// Since no item is known, the failure carries a fixed order id and product id with price
		// 0.
		DKOrderInfoData data = new DKOrderInfoData();
		data.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_UNKNOWN);
		data.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
		data.setDkOrderId("000000000");
		data.setDkOrderPrice(String.valueOf(0));
		data.setDkOrderProductId("0000");

		// The listener receives code -1 before the toast is shown and the activity finishes.
		DKPlatform.getInstance()
				.getPaymentResultListener().onPaymentFailed(
				data,
				-1,
				getString(ResourceUtil.getStringId(this,
						"dk_payment_param_error")));
		Toast.makeText(
				this,
				ResourceUtil.getStringId(this, "dk_payment_param_error"),
				Toast.LENGTH_LONG).show();
		finish();
	}

	public void makeTelephoneCall(View v) {
	}

	/**
	 * 根据识别出的网络运营商类型决定显示的选择方式布局
	 * 
	 * @param operator
	 *            运营商类型（China Mobile, China Unicom, China Telecom， Unknown）
	 * @param orientation
	 */
	private void showLayoutForOperator(Operator operator, int orientation) {
		// Each known operator uses the same layout, hides the other two operators' buttons, then
		// inflates the SMS tip. UNKNOWN delegates, and any other constant gets the card layout.
		switch (operator) {
		case ChinaMobile:
			setContentView(ResourceUtil.getLayout(getApplicationContext(),
					"dk_payment_operator_known"));
			Button btn1 = (Button) findViewById(ResourceUtil.getId(
					getApplicationContext(), "btnPaymentByLiantong"));
			Button btn2 = (Button) findViewById(ResourceUtil.getId(
					getApplicationContext(), "btnPaymentByDianxin"));
			if (btn1 != null) {
				btn1.setVisibility(View.GONE);
			}
			if (btn2 != null) {
				btn2.setVisibility(View.GONE);
			}
			setupSmsLayout();
			break;
		case ChinaUnicom:
			setContentView(ResourceUtil.getLayout(getApplicationContext(),
					"dk_payment_operator_known"));
			Button btn3 = (Button) findViewById(ResourceUtil.getId(
					getApplicationContext(), "btnPaymentByYidong"));
			Button btn4 = (Button) findViewById(ResourceUtil.getId(
					getApplicationContext(), "btnPaymentByDianxin"));
			if (btn3 != null) {
				btn3.setVisibility(View.GONE);
			}
			if (btn4 != null) {
				btn4.setVisibility(View.GONE);
			}
			setupSmsLayout();
			break;
		case ChinaTelcom:
			setContentView(ResourceUtil.getLayout(getApplicationContext(),
					"dk_payment_operator_known"));
			Button btn5 = (Button) findViewById(ResourceUtil.getId(
					getApplicationContext(), "btnPaymentByLiantong"));
			Button btn6 = (Button) findViewById(ResourceUtil.getId(
					getApplicationContext(), "btnPaymentByYidong"));
			if (btn5 != null) {
				btn5.setVisibility(View.GONE);
			}
			if (btn6 != null) {
				btn6.setVisibility(View.GONE);
			}
			setupSmsLayout();
			break;
		case UNKNOWN:
			showUnknownOperatorLayout();
			break;
		default:
			setContentView(ResourceUtil.getLayout(getApplicationContext(),
					"dk_payment_channel_other"));
			refreshItemName();
			break;
		}
	}

	/**
	 * 运营商支付布局转移到点卡布局上
	 * 
	 * @param v
	 */
	public void showOtherPaymentLayout(View v) {
		// The toggle direction follows layoutOther's current visibility. otherLayout is
		// dereferenced directly, so this handler only works on layouts that contain it.
		View smsLayout = findViewById(ResourceUtil.getId(
				getApplicationContext(), "layoutSMS"));
		View otherLayout = findViewById(ResourceUtil.getId(
				getApplicationContext(), "layoutOther"));
		if (otherLayout.getVisibility() == View.GONE) {
			switchToOtherLayout(smsLayout, otherLayout);
		} else {
			switchToSmsLayout(smsLayout, otherLayout);
		}
	}

	/**
	 * 由运营商短信支付切换到点卡支付<BR>
	 * 
	 * @param smsLayout
	 * @param otherLayout
	 */
	private void switchToOtherLayout(View smsLayout, View otherLayout) {
		// 切换到点卡支付
		if (smsLayout != null) {
			smsLayout.setVisibility(View.GONE);
		}
		if (otherLayout != null) {
			LinearLayout yeepayLayout = (LinearLayout) findViewById(ResourceUtil
					.getId(getApplicationContext(), "llPaymentYeepay"));
			// Re-queries the store rather than the static field, and hides the card section when
			// there is no entry at this price.
			PayChannelInfo pci = ChannelAmountStore.getInstance(
					getApplicationContext()).queryYeepayChannel();
			if (pci == null
					|| !pci.amountMap.containsKey(propsInfo.getPrice())) {
				yeepayLayout.setVisibility(View.GONE);
			}
			otherLayout.setVisibility(View.VISIBLE);
		}
		otherLayoutShown = true;
	}

	/**
	 * 由点卡支付切换到运营商短信支付<BR>
	 * 
	 * @param smsLayout
	 * @param otherLayout
	 */
	private void switchToSmsLayout(View smsLayout, View otherLayout) {
		// 切换到运营商短信支付
		if (smsLayout != null) {
			smsLayout.setVisibility(View.VISIBLE);
		}
		if (otherLayout != null) {
			otherLayout.setVisibility(View.GONE);
			LinearLayout yeepayLayout = (LinearLayout) findViewById(ResourceUtil
					.getId(getApplicationContext(), "llPaymentYeepay"));
			// Resets the card section to visible so the next toggle re-evaluates it.
			yeepayLayout.setVisibility(View.VISIBLE);
		}
		otherLayoutShown = false;
	}

	public void closePaymentCenter(View v) {
		exitPaymentCenter();
	}

	/**
	 * 取消支付情况下退出支付中心
	 */
	private void exitPaymentCenter() {
		// Reports the close with the item's props id, so propsInfo must be non-null here.
		DKPlatform.getInstance()
				.getPaymentResultListener()
				.onPaymentCenterClosed(propsInfo.getPropsId());
		finish();
	}

	/**
	 * 对回退键的处理：点卡界面可见时不处理，否则退出支付中心
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		View otherLayout = findViewById(ResourceUtil.getId(
				getApplicationContext(), "layoutOther"));
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Layouts without layoutOther exit on back.
			if (otherLayout == null) {
				exitPaymentCenter();
				return true;
			}
			// While the card panel is visible, back is consumed and nothing else happens.
			// Otherwise the screen exits and the key still reaches super.
			if (otherLayout != null && otherLayout.getVisibility() == View.VISIBLE) {
				return true;
			} else {
				exitPaymentCenter();
			}
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 响应短信支付的按钮 <br/>
	 * 运营商为 UNKNOWN 时，根据用户点击的按钮确定运营商
	 * 
	 */
	public void doSMSPaymentAction(View v) {
		// 判断点击是否过快
		if (ClickThrottle.isRapidClick()) {
			return;
		}
		// 已选中cu_wostore渠道时直接发起沃商店支付
		if (cuWoStoreSelected) {
			cuWoStoreSelected = false;
			payButtonVisible = false;
			Task wpTask = PayFactory.create(PayFactory.Type.CUWoStorePayment);
			this.paymentRequest.setContext(this);
			showPaymentDialog(this.paymentRequest, ResourceUtil.getStringId(this, "dk_payment_sms_message"));
			wpTask.start(this, selectedChannel, this.paymentRequest);
			return;
		}
		
		// 手机上无法读取sim卡，手动选择运营商
		if (operator == Operator.UNKNOWN) {
			// Maps the pressed button to an operator and also sets the global PHONE_MNC. Any other
			// view leaves operator UNKNOWN.
			int id = v.getId();
			if (id == ResourceUtil.getId(getApplicationContext(),
					"btnPaymentByYidong")) {
				operator = Operator.ChinaMobile;
				DKSingleSDKSettings.PHONE_MNC = "cm";
			}

			if (id == ResourceUtil.getId(getApplicationContext(),
					"btnPaymentByLiantong")) {
				operator = Operator.ChinaUnicom;
				DKSingleSDKSettings.PHONE_MNC = "cu";
			}

			if (id == ResourceUtil.getId(getApplicationContext(),
					"btnPaymentByDianxin")) {
				operator = Operator.ChinaTelcom;
				DKSingleSDKSettings.PHONE_MNC = "ct";
			}
		}
		
		// 移动时，判断是否触发mdo支付
		if (Operator.ChinaMobile == operator && mdoAvailable && mdoPayData != null) {
			showPaymentDialog(this.paymentRequest, ResourceUtil.getStringId(this, "dk_payment_sms_message"));
			Task mdoTask = PayFactory.create(PayFactory.Type.MdoPayment);
			this.paymentRequest.setContext(this);
			mdoTask.start(this, mdoPayData, this.paymentRequest);
		} else {
			// Same refill and first-match scan as updatePaymentOptions. If the list comes back
			// empty, selectedChannel keeps its earlier value.
			DKSingleSDKSettings.validChannelAmountList = ChannelAmountStore
					.getInstance(getApplicationContext()).listByKey(
							propsInfo.getPrice());
			if (DKSingleSDKSettings.validChannelAmountList != null
					&& DKSingleSDKSettings.validChannelAmountList.size() != 0) {
				channelCount = DKSingleSDKSettings.validChannelAmountList.size();
				for (int i = 0; i < channelCount; ++i) {
					selectedChannel = DKSingleSDKSettings.validChannelAmountList
							.get(i).amountMap.get(propsInfo.getPrice());
					if (selectedChannel != null) {
						break;
					}
				}
			}
	
			// 没有可用的计费点时只显示点卡支付
			if (selectedChannel != null) {
				String fallbackHint = "";
				smsChannelsExhausted = false;
				// Only these three MNC values go through channel choice. Otherwise
				// paymentRequest.channel keeps whatever was set before.
				if (DKSingleSDKSettings.PHONE_MNC == "cu"
						|| DKSingleSDKSettings.PHONE_MNC == "ct"
						|| DKSingleSDKSettings.PHONE_MNC == "cm") {
					if (DKPlatform.getInstance().isPaymentSupported()) {
						// 上次使用的支付通道
						String channelName = prefs.getString(ChannelInfoUtil.getPrefKey(this));
						if (!"".equals(channelName)) {
							// 在渠道列表中查找该通道的计费点
							int selectedChannelSize = DKSingleSDKSettings.validChannelAmountList.size();
							for (int k = 0; k < selectedChannelSize; ++k) {
								PayChannelInfo pci = DKSingleSDKSettings.validChannelAmountList.get(k);
								if (channelName.equals(pci.channelName)) {
									selectedChannel = pci.amountMap.get(propsInfo.getPrice());
									if (selectedChannel != null) {
										if ("cu_wo".equals(channelName)) {
											selectedChannel.getDescription();
										}
										break;
									}
								}
							}
							// 设置支付通道
							this.paymentRequest.setChannel(channelName);
						} else {
							selectChannelFallback(fallbackHint);
						}
					} else {
						selectChannelFallback(fallbackHint);
					}
				}
				
				if (smsChannelsExhausted) {
					return;
				}
				
				// cu_wo hands off to the wo task without showing the SMS dialog.
				if ("cu_wo".equals(this.paymentRequest.channel)) {	// 直接走联通沃支付SDK
					Task wpTask = PayFactory.create(PayFactory.Type.CUWoPayment);
					this.paymentRequest.setContext(this);
					if (selectedChannel != null) {
						wpTask.start(this, selectedChannel, this.paymentRequest);
					}
				} else {
					// cu_sfdx的10元计费点两小时内只能使用一次
					if ("cu_sfdx".equals(this.paymentRequest.channel)) {
						// Two hours is 7,200,000 ms. With the last use one hour ago, 3,600,000 <
						// 7,200,000, so a toast is shown and no payment starts. This method only
						// reads "dk_cu_sf_ten".
						if ("10".equals(propsInfo.getPrice())) {
							long twoHour = 2 * 60 * 60 * 1000;
							long current = System.currentTimeMillis();
							long last = prefs.getLong("dk_cu_sf_ten");
							if (current - last < twoHour) {
								Toast.makeText(
										this,
										ResourceUtil.getStringId(this, "dk_cu_ten_time_limit"),
										Toast.LENGTH_LONG).show();
								return;
							}
						}
					}
					
					// 显示支付提示
					showPaymentDialog(this.paymentRequest, ResourceUtil.getStringId(this, "dk_payment_sms_message"));
					
					// mm and other SMS channels get the product's code (its description), then its port (its icon).
					// selectedChannel is non-null on this path because of the check above.
					if ("mm".equals(this.paymentRequest.channel)) {
						Task mmTask = PayFactory.create(PayFactory.Type.MMPayment);
						this.paymentRequest.setContext(this);
						mmTask.start(this, selectedChannel.getDescription(), selectedChannel.getIcon(), this.paymentRequest);
					} else {
						Task sTask = PayFactory.create(PayFactory.Type.SMSPayment);
						this.paymentRequest.setContext(this);
						sTask.start(this, selectedChannel.getDescription(), selectedChannel.getIcon(), this.paymentRequest);
					}
				}
			} else {
				// No channel has an entry at this price, so only the card layout is offered.
				showOtherChannelLayout();
			}
		}
	}

	/**
	 * 按渠道上限选择一个可用的短信计费点，都不可用时显示点卡布局
	 */
	private void selectChannelFallback(String channelName) {
		// Collects SMS candidates at this price, leaving out cu_wostore and cu_wo. Reads the
		// shared list up to channelCount.
		List<ProductInfo> tmpSet = new ArrayList<ProductInfo>();
		// 收集可用的计费点（不含cu_wostore和cu_wo）
		for (int i = 0; i < channelCount; ++i) {
			ProductInfo od = DKSingleSDKSettings.validChannelAmountList.get(i).amountMap
					.get(propsInfo.getPrice());
			if (od != null) {
				if ("cu_wo".equals(od.getUrl())) {
					od.getDescription();
				}
				if (!"cu_wostore".equals(od.getUrl()) && !"cu_wo".equals(od.getUrl())) {
					tmpSet.add(od);
				}
			}
		}
		int size = tmpSet.size();
		if (size == 1) {
			// A single candidate is taken without any limit check.
			selectedChannel = tmpSet.get(size - 1);
			this.paymentRequest.setChannel(selectedChannel.getUrl());
		} else {
			if (size > 1) {
				for (int i = 0; i < size; ++i) {
					String selectedChannelName = tmpSet.get(i).getUrl();
					StringBuffer key = new StringBuffer();
					key.append(appChannel).append("_").append(selectedChannelName);
					String quatoInPerf = prefs.getString(key.toString());
					int limit = 0;
					if (quatoInPerf != null && !"".equals(quatoInPerf)) {
						limit = Integer.valueOf(quatoInPerf);		// 上限值
					} else {
						// 3.1、没有配置时给定一个默认值50
						limit = 50;
					}
			
					// 支持多个计费点卡
					double current = OrderDataStore.getInstance(this).getConsumed(closeCenter, carrierId, selectedChannelName,
							appChannel);
			
					// 获取下一次支付的金额
					double h = Double.valueOf(propsInfo.getPrice());
					// Same rule as tryChannelsByPrice. With limit 50 and price 10, 45 already paid
					// rejects the candidate and 40 accepts it.
					if (current < limit && (current + h) <= limit) {
						this.paymentRequest.setChannel(selectedChannelName);
						selectedChannel = tmpSet.get(i);
						break;
					} else {
						// 如果所有渠道商都用完了
						if (i == size - 1) {
							// Shows the card layout and flags exhaustion so doSMSPaymentAction
							// stops.
							showOtherChannelLayout();
							smsChannelsExhausted = true;
							break;
						}
					}
				}
			} else {
				// No candidates. The card layout is shown but the flag is not set, so
				// doSMSPaymentAction continues with the channel chosen earlier.
				showOtherChannelLayout();
			}
		}
	}
	
	private void showPaymentDialog(PayParams request, int messageId) {
		// Created lazily and cached on the request itself. Its message is updated only when it is
		// not already showing.
		if (null == request.progressDialog) {
			request.progressDialog = createLoadingDialog(messageId);
		}
		
		if (!request.progressDialog.isShowing()) {
			request.progressDialog.dismiss();
			request.progressDialog.setMessage(getResources().getString(messageId));
			request.progressDialog.show();
		}
	}

	/**
	 * 点击"支付宝支付"的响应方法<br/>
	 * 若网络不可用，提示
	 * 
	 * @param v
	 */
	public void doAliPaymentAction(View v) {
		// Uses the activity-level dialog and sets channel "alipay" before starting. When offline,
		// only a toast appears.
		if (NetworkUtil.isNetworkAvailable()) {
			showLoading(ResourceUtil
					.getStringId(this, "dk_payment_upload_order"));
			// 支付宝
			Task aTask = PayFactory.create(PayFactory.Type.Alipayment);
			this.paymentRequest.setChannel("alipay");
			aTask.start(this, this.paymentRequest);
		} else {
			Toast.makeText(this,
					ResourceUtil.getStringId(this, "dk_payment_error_2003"),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 点击"充值卡支付"按钮相应的方法。<br/>
	 * 若网络不可用，提示
	 * 
	 * @param v
	 */
	public void doActionToRechargeCardModule(View v) {

		if (propsInfo != null) {
			if (NetworkUtil.isNetworkAvailable()) {
				// Opens the card payment screen with the item under extra "good" and request code
				// 0.
				Intent yeeCenterIntent = new Intent(this,
						YeePaymentCenterActivity.class);
				yeeCenterIntent.putExtra("good", propsInfo);
				startActivityForResult(yeeCenterIntent, 0);
			} else {
				Toast.makeText(this,
						ResourceUtil.getStringId(this, "dk_payment_error_2003"),
						Toast.LENGTH_LONG).show();
			}
		} else {
			failWithParamError();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The layout is rebuilt for the new orientation before the superclass is told of the
		// change. While no wo payment has been started, this reruns the whole channel choice,
		// including the mdo check.
		if (payButtonVisible) {
			initPayment();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 点击发起支付后的提示
	 * 
	 * @param messageId
	 */
	public void showLoading(int messageId) {
		// Created once and reused until dismissLoading or onDestroy clears it.
		if (loadingDialog == null) {
			loadingDialog = createLoadingDialog(messageId);
		}

		if (!loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog.setMessage(getResources().getString(messageId));
			loadingDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed so no dialog stays attached to the window of a destroyed activity.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (paymentRequest != null)
			paymentRequest.release();
		
		super.onDestroy();
	}

	/**
	 * 创建等待框
	 * 
	 * @param messageId
	 */
	public ProgressDialog createLoadingDialog(int messageId) {
		// Not cancelable, and the key listener consumes back and search, so only code can close
		// it.
		ProgressDialog mDialog = new ProgressDialog(this);

		mDialog.setIndeterminate(true);
		mDialog.setCancelable(false);
		mDialog.setMessage(getResources().getString(messageId));
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}

				return false;
			}
		});
		return mDialog;
	}

	/**
	 * Clears the reference so the next showLoading builds a new dialog.
	 */
	public synchronized void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	@Override
	public void onPaymentFinish() {
		// Finishes the instance held in the static field, which is the most recently created one.
		current.finish();
	}

	@Override
	public void onPaymentDismiss() {
		// Closes only the activity-level dialog; the request's own progressDialog is not touched
		// here.
		dismissLoading();
	}

	@Override
	public void onPaymentProgress(int msg) {
	}

	@Override
	public void onPaymentCancel() {
	}

	@Override
	public String getPayExtra() {
		return null;
	}

	@Override
	public String getFailureMessage() {
		// Text of the "dk_payment_order_failed" resource.
		return getString(ResourceUtil.getStringId(this,
				"dk_payment_order_failed"));
	}

	@Override
	public String getTradeTag() {
		return null;
	}
}
