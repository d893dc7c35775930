/*
 * Runs the payment cashier screen for one game item. initWithData reads the item, carrier data and
 * any preselected method from the incoming Intent, builds the PayOrder held in payData, and gets a
 * PayChannelViewValue from ChannelSelector or PayChannelResolver. In still mode, dispatchViewType
 * routes to an SMS tip, an mdo confirmation or a direct third-party start. Otherwise the code
 * jumps straight to Alipay or WeChat, or builds a list of up to six methods. Selections pass
 * through onPayMethodSelected or onClick, which report statistics and hand payData or a
 * PayRequestData to the container activity. initWithData must run first, because every later step
 * reads payData, channelView, mViewType and the discount fields it sets.
 */
package com.bridetra.platform.single.pay.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.container.DKCMWoStoreContainer;
import com.bridetra.platform.single.database.GameCardDao;
import com.bridetra.platform.single.database.UserChannelCache;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.pay.ChannelSelector;
import com.bridetra.platform.single.pay.PayChannelResolver;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.net.response.BindListResponse;
import com.bridetra.platform.single.net.response.CardListResponse;
import com.bridetra.platform.single.net.response.ResponseData;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.pay.model.PayChannelViewValue;
import com.bridetra.platform.single.pay.model.PayRequestData;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.stat.StatReporter;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.AppInstallChecker;
import com.bridetra.platform.single.view.ClickGuard;
import com.bridetra.platform.single.util.DeviceInfo;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.MTAReportUtil;
import com.bridetra.platform.single.util.PayViewHolder;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.SdkConstants;
import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.view.ToastDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付中心首次显示的界面入口
 * 支持的支付方式也在此显示
 */
public class PayMainView2 extends PayBaseView {

	/**
	 * Holds whichever ViewStub the current mode inflates: the third-party list stub in
	 * showMainPayList, or the SMS tip stub in showSmsView.
	 */
	private ViewStub payStub, extraStub;

	private TextView goodsNameView;

	private TextView gameNameView;
	private TextView goodsPriceView;
	private TextView warningView;
	private Button confirmButton;
	private LinearLayout mainViewLayout;
	private TextView paymentLabel;
	private TextView recentPaymethodView;
	private TextView otherPaymethodView;
	private LinearLayout recentLayout;
	private LinearLayout otherLayout;
	private TableLayout recentTable;
	private TableLayout otherTable;
	private TextView hintView;
	private View dropdownView;
	private Button spareButtonG;
	private Button spareButtonH;
	private Button spareButtonI;
	private Button spareButtonJ;
	private Button spareButtonK;
	private LinearLayout spareLayout;
	/**
	 * Chooses the flow in initWithData: true goes through dispatchViewType, false shows the method
	 * list or a preselected third-party payment.
	 */
	public boolean isStillMode = false;
	View.OnClickListener clickListener = null;
	Context context;

	private DKContainerActivity containerActivity;
	private Logger logger = Logger.getLogger(this.getClass().getName());

	private PopupWindow popupWindow;

	/**
	 * Item data taken from the Intent extra "cp_to_bridetra_data"; initPropsData copies it into
	 * payData, and the start methods read its price again.
	 */
	private GamePropsInfo propsInfo;
	private DKCMMdoData mdoData;
	private DKCMYBKData ybkData;
	/**
	 * The order passed on to later views; created in initPropsData and then changed in place by
	 * dispatchViewType, startAlipay and onClick.
	 */
	private PayOrder payData;
	/**
	 * Result of channel resolution; its view type becomes mViewType and it travels onward as the
	 * "channel_view_value" extra.
	 */
	private PayChannelViewValue channelView;
	/**
	 * Ordered method sequence from PayChannelResolver.getPaySequence, set only when not in still
	 * mode; showMainPayList keeps this order when it filters.
	 */
	private String[] allPayMethods;
	RelativeLayout hintContainer;

	/**
	 * The Context must be a DKContainerActivity, because the cast throws otherwise. The instance
	 * also registers itself in PayViewHolder.mainView so other code can reach the current main
	 * view.
	 */
	public PayMainView2(Context ctx, boolean isStillMode) {
		super(ctx);
		this.containerActivity = (DKContainerActivity) ctx;
		this.isStillMode = isStillMode;
		// 保存当前的支付主界面
		PayViewHolder.mainView = this;
		this.context = ctx;
	}

	boolean flagL = false;

	@Override
	public void initWithData(Object data) {
		payIntent = (Intent) data;
		propsInfo = (GamePropsInfo) payIntent
				.getParcelableExtra("cp_to_bridetra_data");
		mdoData = (DKCMMdoData) payIntent
				.getParcelableExtra("cm_mdo_data");
		payMethod = (String) payIntent.getStringExtra("PAYMETHOD");
		ybkData = (DKCMYBKData) payIntent
				.getParcelableExtra("cm_ybk_data");
		// Runs before channel resolution because the later branches read payData. propsInfo must
		// be non-null here, since initPropsData and the resolvers call its getters.
		initPropsData(propsInfo);
		// Configured third-party method codes from the channel cache; showMainPayList appends
		// "phone_sms" to this list and filters the sequence against it.
		thirdPayMethods = UserChannelCache.getInstance(mContext).getThirdPayMethods();
		logger.debug("isStill:" + isStillMode + "   needload:"
				+ containerActivity.needLoadFirstView);
		if (isStillMode) {
			channelView = (PayChannelViewValue) payIntent
					.getSerializableExtra("channel_view_value");
			// needLoadFirstView is used up once. It is cleared here, so a later construction in
			// still mode takes the PayChannelResolver branch instead of ChannelSelector.
			if (containerActivity.needLoadFirstView) {

				// Remembers the channel of the last order; dispatchViewType uses it to reopen that
				// method directly.
				lastPayMethod = containerActivity.payInfo.payChannel;
				containerActivity.needLoadFirstView = false;
				ChannelSelector selector = new ChannelSelector();

				// ChannelSelector also receives the last order's channel, unlike
				// PayChannelResolver in the other branches.
				channelView = selector.getPayView(propsInfo.getPropsId(),
						propsInfo.getPrice(), mdoData, ybkData,
						propsInfo.getThirdPay(),
						DKCMWoStoreContainer.getInstance().getViewManager().getActivity().payInfo
						.getPayChannel());
				logger.debug("channelViewValue2:" + channelView
						+ " lastOrderStatus chanle: "
						+ DKCMWoStoreContainer.getInstance().getViewManager().getActivity().payInfo
						.getPayChannel());
			} else {
				PayChannelResolver selector = new PayChannelResolver();
				channelView = selector.resolvePayView(propsInfo.getPropsId(),
						propsInfo.getPrice(), mdoData, ybkData,
						propsInfo.getThirdPay());
			}

		} else {
			// The non-still path also takes the display sequence and the two show values from the
			// same resolver; these are the only places orderId and orderExtra are set.
			PayChannelResolver selector = new PayChannelResolver();
			channelView = selector.resolvePayView(propsInfo.getPropsId(),
					propsInfo.getPrice(), mdoData, ybkData,
					propsInfo.getThirdPay());
			allPayMethods = selector.getPaySequence();
			orderId = selector.getPayShow();
			orderExtra = selector.getPayShowSecond();
		}
		// Both the "other" view type and the CP WoShop view type turn off SMS, so showMainPayList
		// will not add "phone_sms" for them.
		mViewType = channelView.getViewType();
		if (ViewType.VT_PayMainOtherView == mViewType) {
			logger.debug("短信不支持");
			smsAllowed = false;

		}
		if (ViewType.VT_PayCPWoShopView == mViewType) {
			logger.debug("短信不支持");
			smsAllowed = false;

		}

		logger.debug("channelViewValue.():" + channelView);
		// Inflates the whole cashier layout as mShowView; the findViewById calls that follow look
		// inside this tree.
		this.mShowView = (ViewGroup) View.inflate(mContext,
				ResourceUtil.getLayoutId(mContext, "dk_new_main_payview"), null);
		hintContainer = (RelativeLayout) mShowView
				.findViewById(ResourceUtil.getId(mContext, "hintContainer"));
		mainViewLayout = (LinearLayout) this
				.findViewById(getResId("dkMainViewLayout"));
		logger.debug("payMethod:" + payMethod);
		restoreFlag = PreferenceStore.getInstance(context).getBoolean("flag");
		if (!NetworkUtil.isNetworkAvailable(context)) {
			if (restoreFlag) {

			}
		}
		// Still mode lets dispatchViewType decide the screen. Otherwise the persisted "flag" is
		// cleared first and payMethod routes the flow.
		if (isStillMode) {
			dispatchViewType();
		} else {
			restoreFlag = false;
			PreferenceStore.getInstance(context).putBoolean("flag", restoreFlag);
			// "alipay" opens Alipay at once. "tencentmm" opens WeChat only when AppInstallChecker
			// reports it available, else the list. "phone_sms" and an empty code show the list.
			// Any other non-empty code shows nothing.
			if (StringUtils.haveContent(payMethod)) {
				if ("alipay".equals(payMethod)) {
					showAlipayPay();

				} else if ("tencentmm".equals(payMethod)) {
					if (!AppInstallChecker.isWechatAvailable(mContext)) {
						showMainPayList();
					} else {
						showTencentPay();
					}
				} else if ("phone_sms".equals(payMethod)) {
					showMainPayList();
				}
			} else {
				showMainPayList();
			}
		}

	}

	/**
	 * Each branch attaches channelView to payIntent and asks the container activity to show the
	 * SMS view. Only for the GB view type does this run on a newly started thread rather than the
	 * caller's thread.
	 */
	public void navigateToSms() {
		if (mViewType == ViewType.VT_PayCMGBView
				|| mViewType == ViewType.VT_PayCMMMView) {
			if (mViewType == ViewType.VT_PayCMGBView) {

				new Thread(new Runnable() {
					@Override
					public void run() {
						payIntent.putExtra(
								"channel_view_value", channelView);
						DKCMWoStoreContainer
								.getInstance()
								.getViewManager()
								.getActivity()
								.showView(
										ViewType.VT_PayMainSMSView,
										payIntent);
					}
				}).start();

			} else {
				payIntent.putExtra("channel_view_value",
						channelView);
				DKCMWoStoreContainer
						.getInstance()
						.getViewManager()
						.getActivity()
						.showView(
								ViewType.VT_PayMainSMSView,
								payIntent);
			}
		} else {
			payIntent.putExtra("channel_view_value", channelView);
			DKCMWoStoreContainer
					.getInstance()
					.getViewManager()
					.getActivity()
					.showView(
							ViewType.VT_PayMainSMSView,
							payIntent);
		}

	}

	/**
	 * Hides this view and keeps it off the view stack before WeChat starts. A cached discount that
	 * is non-empty and not "1.00", such as "0.90", sets isDiscount; nothing here sets it back to
	 * false.
	 */
	public void showTencentPay() {
		setShow(false);
		setAddViewStack(false);
		tencentDiscount = UserChannelCache.getInstance(mContext).getTencentmmDiscount();
		if ("1.00".equals(tencentDiscount)
				|| !StringUtils.haveContent(tencentDiscount)) {
		} else {
			isDiscount = true;
		}
		logger.debug("tencentmmDiscount:" + tencentDiscount + " isDiscount:"
				+ isDiscount);
		startTencentMM();

	}

	/**
	 * Same rule as showTencentPay, applied to the Alipay discount, before startAlipay builds the
	 * order.
	 */
	public void showAlipayPay() {
		setShow(false);
		setAddViewStack(false);
		alipayDiscount = UserChannelCache.getInstance(mContext).getAlipayDiscount();
		if ("1.00".equals(alipayDiscount)
				|| !StringUtils.haveContent(alipayDiscount)) {
		} else {
			isDiscount = true;
		}
		startAlipay();

	}

	private String alipayDiscount;
	private String tencentDiscount;
	private Intent payIntent;

	/**
	 * Builds the list mode. It filters the ordered sequence to the enabled methods, settles the
	 * discount state, then binds the first three rows and leaves rows four to six to the "load
	 * more" control.
	 */
	private void showMainPayList() {
		StatReporter.getInstance().report("page_enter_statistics", "", "", 6);
		StatReporter.getInstance().report("cashier_show", "", "", 1);
		initHeadButtons();
		initFootView();
		footTextView.setVisibility(View.GONE);
		headCloseButton.setVisibility(View.GONE);
		parentsGuardianLink.setVisibility(View.GONE);
		// Only here is "phone_sms" added to the enabled set, and only when initWithData left
		// smsAllowed true.
		if (smsAllowed) {// 支持短信
			thirdPayMethods.add("phone_sms");
		}
		// Starts empty so it stays a valid empty list if copying the sequence fails, for example
		// when allPayMethods is null.
		availableMethods = new ArrayList<String>();
		List<String> sequenceChannels = new ArrayList<String>();
		try {
			for (String string : allPayMethods) {
				sequenceChannels.add(string);
			}

			// retainAll keeps the sequence order and drops codes that are not enabled. Example:
			// sequence [quickpay, alipay, tencentmm, phone_sms] with enabled [alipay, phone_sms]
			// gives [alipay, phone_sms].
			sequenceChannels.retainAll(thirdPayMethods);
			availableMethods = sequenceChannels;
		} catch (Exception e) {
			e.printStackTrace();
		}

		logger.debug("allThirdPayMethods:" + thirdPayMethods);
		logger.debug("retainAll:" + availableMethods);

		alipayDiscount = UserChannelCache.getInstance(mContext).getAlipayDiscount();
		tencentDiscount = UserChannelCache.getInstance(mContext).getTencentmmDiscount();

		// An empty discount, or no network, falls back to "1.00", which the rest of the class
		// reads as no discount.
		if (!StringUtils.haveContent(alipayDiscount)
				|| !NetworkUtil.isNetworkAvailable(context)) {
			alipayDiscount = "1.00";
		}
		if (!StringUtils.haveContent(tencentDiscount)
				|| !NetworkUtil.isNetworkAvailable(context)) {
			tencentDiscount = "1.00";
		}
		// Reset first, so isDiscount is true only when at least one of the two rates, after the
		// fallback above, differs from "1.00".
		isDiscount = false;
		logger.debug("alipayDiscount:" + alipayDiscount + " tencentmmDiscount"
				+ tencentDiscount);
		if (!"1.00".equals(alipayDiscount)
				|| (!"1.00".equals(tencentDiscount))) {
			isDiscount = true;
		}
		// Prepaid-card payment appears only when the channel view allows it.
		if (!channelView.isFlagShowYeeCard()) {

			if (!availableMethods.contains("yeepay")) {

			} else {
				availableMethods.remove("yeepay");
			}
		}
		// WeChat is removed from the list when AppInstallChecker reports it unavailable.
		if (!AppInstallChecker.isWechatAvailable(mContext)) {
			if (!availableMethods.contains("tencentmm")) {

			} else {
				availableMethods.remove("tencentmm");
			}
		}
		setThirdPay(true);

		// While online, stores the final list as a comma-joined string with a trailing comma, such
		// as "alipay,phone_sms,", under "sequence_nonet".
		if (NetworkUtil.isNetworkAvailable(context)) {
			StringBuilder sb = new StringBuilder();
			for (String string : availableMethods) {
				sb.append(string).append(",");
			}
			String computerid = sb.toString();
			logger.debug("sequence_nonet:" + computerid);
			PreferenceStore.getInstance(context).putString("sequence_nonet",
					computerid);
		}
		logger.debug("retainAll:" + availableMethods);
		// Inflates the third-party list stub; the goods, price and pay-row views below exist only
		// after this call.
		payStub = (ViewStub) findViewById(getResId("dkPayThirdPart"));
		payStub.inflate();
		if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
			footTextView.setVisibility(View.GONE);
		}

		goodsNameView = (TextView) findViewById(getResId("dkTxtGoodsName"));
		goodsPriceView = (TextView) findViewById(getResId("dkTxtGoodsPrice"));
		loadMoreView = (TextView) findViewById(getResId("loadmore"));
		phoneLayout = (RelativeLayout) findViewById(getResId("phone"));
		phone2Layout = (RelativeLayout) findViewById(getResId("phone2"));
		discountLayout = (RelativeLayout) findViewById(getResId("pay_discount_layout"));

		// With orientation setting 0 the second phone row is hidden and the guardianship link sits
		// in its own layout; otherwise the link lives inside the second phone row.
		if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
			phone2Layout.setVisibility(View.GONE);
			linkParentLayout = (RelativeLayout) findViewById(getResId("rl_linkParent"));
			bindGuardianshipLink(linkParentLayout);
		} else {
			bindGuardianshipLink(phone2Layout);
		}

		findViewById(getResId("pay1"));
		findViewById(getResId("pay2"));
		findViewById(getResId("pay3"));
		final View item_pay4 = findViewById(getResId("pay4"));
		final View item_pay5 = findViewById(getResId("pay5"));
		final View item_pay6 = findViewById(getResId("pay6"));
		// Three or fewer methods fit in the fixed rows, so the "load more" control is hidden.
		if (availableMethods.size() <= 3) {
			loadMoreView.setVisibility(View.GONE);
		}
		// Row 1 gets the top background, and the last row gets the bottom one when it is not also
		// the first. Size 2: pay1 top, pay2 bottom. Size 1: pay1 top only.
		if(availableMethods.size()<=3){
			for (int i = 1; i <= availableMethods.size(); i++) {
				View itemView = findViewById(getResId("pay" + i));
				if (i == 1) {
					itemView.setBackgroundResource(ResourceUtil.getDrawableId(context, "btn_background_pay_selector_top"));
				}
				if (i != 1 && i == availableMethods.size()) {
					itemView.setBackgroundResource(ResourceUtil.getDrawableId(context, "btn_background_pay_selector_bottom"));
				}
				// A final copy of the zero-based index, so each click listener reads its own
				// method when it runs.
				final int index = i - 1;
				bindPayItem(itemView, availableMethods.get(index));

				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onPayMethodSelected(availableMethods.get(index));
					}
				});

			}
		}else{
			// With more than three methods only rows 1 to 3 are bound here, and no row gets the
			// bottom background.
			for (int i = 1; i <= 3; i++) {
				View itemView = findViewById(getResId("pay" + i));
				if (i == 1) {
					itemView.setBackgroundResource(ResourceUtil.getDrawableId(context, "btn_background_pay_selector_top"));
				}
				final int index = i - 1;
				bindPayItem(itemView, availableMethods.get(index));

				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onPayMethodSelected(availableMethods.get(index));
					}
				});

			}
		}

		// Binds rows 4 up to at most 6, then hides itself. Example: 5 methods bind pay4 and pay5.
		// Methods past the sixth are never shown.
		loadMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 4; i <= Math.min(availableMethods.size(), 6); i++) {
					View itemView = findViewById(getResId("pay" + i));
					final int index = i - 1;
					bindPayItem(itemView, availableMethods.get(index));
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onPayMethodSelected(availableMethods.get(index));
						}
					});
				}

				loadMoreView.setVisibility(View.GONE);
			}
		});
		// The price view's layout text serves as a format string that receives the item price.
		if (propsInfo != null) {
			goodsNameView.setText(propsInfo.getTitle());
			goodsPriceView.setText(String.format(goodsPriceView.getText()
					.toString(), propsInfo.getPrice()));
		}
		otherPaymethodView = (TextView) findViewById(getResId("dkTxtOtherPaymethod"));
		otherPaymethodView.setText("选择支付方式");

	}

	/**
	 * 是否已显示短信支付界面
	 */
	boolean smsShown = false;
	/**
	 * 首次点击确认按钮时不做防重复点击判断
	 */
	private boolean clickEnabled = true;
	/**
	 * Enabled third-party codes from UserChannelCache; bindPayItem checks it when deciding whether
	 * to show the original price.
	 */
	private List<String> thirdPayMethods;
	/**
	 * Methods displayed by showMainPayList, in display order; row click listeners index into it
	 * when clicked.
	 */
	List<String> availableMethods;
	RelativeLayout phoneLayout;
	TextView loadMoreView;
	RelativeLayout phone2Layout;

	private RelativeLayout linkParentLayout;
	/**
	 * Mirrors the persisted boolean "flag"; cleared and saved again when not in still mode.
	 */
	private boolean restoreFlag = false;

	/**
	 * payMethod is the preselected code from the Intent; orderId and orderExtra hold the
	 * resolver's show values.
	 */
	public String payMethod, orderId, orderExtra;
	private RelativeLayout discountLayout;

	private String lastPayMethod;

	/**
	 * Cleared in initWithData for view types that exclude SMS; read once when showMainPayList
	 * builds the enabled set.
	 */
	public boolean smsAllowed = true;

	/**
	 * Set when a non-"1.00" rate applies. It controls discounted prices in the start methods and
	 * the price and discount labels in the row binders.
	 */
	private boolean isDiscount;

	/**
	 * Looks up the guardianship link inside the given parent, so the parent must contain it. The
	 * touch listener returns false, so the tint change on press and release does not block the
	 * click listener.
	 */
	private void bindGuardianshipLink(RelativeLayout layoutParent) {

		parentsGuardianLink = (TextView) layoutParent
				.findViewById(getResId("dk_tv_link_parents_guardianship"));
		parentsGuardianLink.setVisibility(View.VISIBLE);
		parentsGuardianLink.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						parentsGuardianLink.setTextColor(Color
								.parseColor("#007BF4"));
						break;
					case MotionEvent.ACTION_UP:
						parentsGuardianLink.setTextColor(Color
								.parseColor("#1f8cf8"));
						break;
					default:
						break;
				}
				return false;
			}
		});
		parentsGuardianLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the stored "parenturl" when present; without one it shows the
				// network-error string resource.
				String link = PreferenceStore.getInstance(mContext)
						.getString("parenturl");
				if (link != null && !link.equals("")) {
					DateUtils.openUrl(link, mContext, "parents_guardianship");
				} else {
					Toast.makeText(
							mContext,
							ResourceUtil
									.getStringId(mContext,
											"dk_payment_yeepay_net_error"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Without network only "phone_sms" goes on. Other codes show a no-network message at most once
	 * per 2000 ms, as a Toast on SDK 24 and later and as a 4000 ms ToastDialog before that.
	 */
	final void onPayMethodSelected(String payCode) {
		// 无网络时只允许短信支付
		if (!NetworkUtil.isNetworkAvailable(mContext) && !"phone_sms".equals(payCode)) {
			if (!ClickGuard.isFastClick(2000L)) {
				if (Build.VERSION.SDK_INT >= 24) {
					Toast.makeText(mContext,
							"无网络连接，请连接网络后再操作", Toast.LENGTH_SHORT)
							.show();
				} else {

					ToastDialog mNetToast = new ToastDialog();
					mNetToast.setup(mContext, "无网络连接，请连接网络后再操作", 4000L);
					mNetToast
							.setView(LayoutInflater
									.from(mContext)
									.inflate(
											ResourceUtil.getLayoutId(mContext,
													"dk_networktoast"), null));
					mNetToast.show();
				}

			}

			return;
		}

		// Only Alipay and WeChat are throttled with the 2000 ms fast-click check here. SMS,
		// quickpay, game card and prepaid card act on every click, and an unknown code does
		// nothing.
		if ("alipay".equals(payCode)) {
			/**
			 * 支付宝
			 */
			if (!ClickGuard.isFastClick(2000L)) {
				StatReporter
						.getInstance()
						.report(SdkConstants.BTN_ALIPAY_PAY,
								"", "", 1);
				MTAReportUtil mta = MTAReportUtil
						.getInstance(containerActivity);
				mta.reportKVEvent("pay_alipayquick");
				startAlipay();
			}
		} else if ("tencentmm".equals(payCode)) {
			/**
			 * 微信
			 */
			if (!ClickGuard.isFastClick(2000L)) {
				MTAReportUtil mta = MTAReportUtil
						.getInstance(containerActivity);
				mta.reportKVEvent("pay_wechat");
				StatReporter
						.getInstance()
						.report(SdkConstants.BTN_WECHAT_PAY,
								"", "", 1);
				startTencentMM();
			}
		} else if ("phone_sms".equals(payCode)) {
			/**
			 * 短信
			 */
			StatReporter.getInstance().report(SdkConstants.BTN_TELEPHONE_CHARGE_PAY,
					"", "", 1);
			MTAReportUtil mta = MTAReportUtil
					.getInstance(DKCMWoStoreContainer.getInstance().getViewManager().getActivity());
			mta.reportKVEvent("pay_sms_pay");
			// The SMS view receives channelView through payIntent, matching navigateToSms.
			payIntent.putExtra("channel_view_value", channelView);
			DKCMWoStoreContainer
					.getInstance()
					.getViewManager()
					.getActivity()
					.showView(
							ViewType.VT_PayMainSMSView,
							payIntent);
		} else if ("quickpay".equals(payCode)) {
			/**
			 * 快捷支付
			 */
			StatReporter.getInstance()
					.report(SdkConstants.BTN_QUICKPAY, "", "", 1);
			startQuickpay();
		} else if ("gamecard".equals(payCode)) {
			/**
			 * 游戏卡
			 */
			MTAReportUtil mta = MTAReportUtil
					.getInstance(containerActivity);
			mta.reportKVEvent("pay_gamecard");
			StatReporter.getInstance()
					.report(SdkConstants.BTN_GAMECARD_PAY, "", "", 1);
			startGameCard();
		} else if ("yeepay".equals(payCode)) {
			/***
			 * 充值卡支付
			 */
			StatReporter
					.getInstance()
					.report(SdkConstants.BTN_RECHARGECARD_PAY,
							"", "", 1);
			// The prepaid-card view receives the raw item data, not an Intent.
			DKCMWoStoreContainer
					.getInstance()
					.getViewManager()
					.getActivity()
					.showView(
							ViewType.VT_PayMainPrepaidCardView,
							propsInfo);

		}

	}

	/**
	 * Fills one row for a method code. The original price is shown first and may then be replaced
	 * by the discounted price. The discount label starts hidden and is shown only for a discounted
	 * Alipay or WeChat row.
	 */
	private void bindPayItem(View item, String payCode) {
		item.setVisibility(View.VISIBLE);
		ImageView payIcon = (ImageView) item.findViewById(getResId("payicon"));
		TextView payName = (TextView) item.findViewById(ResourceUtil.getId(context, "payname"));
		TextView discount = (TextView) item.findViewById(ResourceUtil.getId(context, "discount"));
		TextView price = (TextView) item.findViewById(ResourceUtil.getId(context, "price"));

		// With no Alipay or WeChat configured the price is hidden. If WeChat is configured but
		// unavailable, only a discounted Alipay shows the original price. Otherwise a discounted
		// Alipay or WeChat entry in the list shows it.
		if (isDiscount) {

			if (!thirdPayMethods.contains("alipay")
					&& !thirdPayMethods.contains("tencentmm")) {
				price.setVisibility(View.INVISIBLE);
			} else {
				if (!AppInstallChecker.isWechatAvailable(mContext) && thirdPayMethods.contains("tencentmm")) {
					if ((availableMethods.contains("alipay") && (!"1.00"
							.equals(alipayDiscount)))) {
						price.setText("¥ " + payData.getPrice());
						price.setVisibility(View.VISIBLE);
					} else {
						price.setVisibility(View.INVISIBLE);
					}

				} else {
					if ((availableMethods.contains("alipay") && (!"1.00"
							.equals(alipayDiscount)))
							|| (availableMethods.contains("tencentmm") && (!"1.00"
							.equals(tencentDiscount)))) {
						price.setText("¥ " + payData.getPrice());
						price.setVisibility(View.VISIBLE);
					}

				}
			}

		}
		discount.setVisibility(View.INVISIBLE);

		if ("alipay".equals(payCode)) {
			/****
			 * 支付宝
			 */
			payIcon.setBackgroundResource(ResourceUtil.getDrawableId(context, "pay_other_alipay_icon"));
			payName.setText("支付宝");
			// A discount rate applies only when isDiscount is set and this channel's own rate is
			// not "1.00"; StringUtils.discoutPrice computes the shown price from the order price
			// and that rate.
			if (isDiscount && (!"1.00".equals(alipayDiscount))) {
				price.setText("¥ "
						+ StringUtils.discoutPrice(payData.getPrice(),
						alipayDiscount));// 计算价格
				discount.setText(StringUtils.changeDiscontName(alipayDiscount));
				discount.setVisibility(View.VISIBLE);
			}
		} else if ("tencentmm".equals(payCode)) {
			/**
			 * 微信
			 */
			payIcon.setBackgroundResource(ResourceUtil.getDrawableId(context, "pay_other_tencentmm_icon"));
			payName.setText("微信支付");
			if (isDiscount && (!"1.00".equals(tencentDiscount))) {
				price.setText("¥ "
						+ StringUtils.discoutPrice(payData.getPrice(),
						tencentDiscount));
				discount.setText(StringUtils
						.changeDiscontName(tencentDiscount));
				discount.setVisibility(View.VISIBLE);
			}
		} else if ("phone_sms".equals(payCode)) {
			/**
			 * 短信
			 */
			payIcon.setBackgroundResource(ResourceUtil.getDrawableId(context, "pay_other_message_icon"));
			// The SMS row changes no price state, so it keeps the visibility set by the discount
			// block above.
			payName.setText("话费支付");


		} else if ("quickpay".equals(payCode)) {
			/**
			 * 快捷支付
			 */
			price.setVisibility(View.INVISIBLE);
			payIcon.setBackgroundResource(ResourceUtil.getDrawableId(context, "pay_other_quickpay_icon"));
			payName.setText("一键支付");
		} else if ("gamecard".equals(payCode)) {
			/**
			 * 游戏卡
			 */
			price.setVisibility(View.INVISIBLE);
			payIcon.setBackgroundResource(ResourceUtil.getDrawableId(context, "pay_other_gamecard_icon"));
			payName.setText("游戏卡");
		} else if ("yeepay".equals(payCode)) {
			/***
			 * 充值卡支付
			 */
			price.setVisibility(View.INVISIBLE);
			payIcon.setBackgroundResource(ResourceUtil.getDrawableId(context, "pay_other_yeepay_icon"));
			payName.setText("充值卡");
		}

	}

	/**
	 * A holder-based version of bindPayItem. When isDiscount is set it shows prices and a discount
	 * label for Alipay and WeChat without checking that channel's own rate against "1.00".
	 */
	private void bindPayItemHolder(String payCode, PayItemHolder itemHolder) {
		if (isDiscount) {
			itemHolder.priceView.setText("¥ " + payData.getPrice());
			itemHolder.priceView.setVisibility(View.VISIBLE);
		}
		itemHolder.discountView.setVisibility(View.INVISIBLE);
		if ("alipay".equals(payCode)) {
			/****
			 * 支付宝
			 */
			itemHolder.iconView.setBackgroundResource(ResourceUtil.getDrawableId(context, "pay_other_alipay_icon"));
			itemHolder.nameView.setText("支付宝");
			if (isDiscount) {
				itemHolder.priceView.setText("¥ "
						+ StringUtils.discoutPrice(payData.getPrice(),
						alipayDiscount));// 计算价格
				itemHolder.discountView.setText(StringUtils
						.changeDiscontName(alipayDiscount));
				itemHolder.discountView.setVisibility(View.VISIBLE);
			}
		} else if ("tencentmm".equals(payCode)) {
			/**
			 * 微信
			 */
			itemHolder.iconView.setBackgroundResource(ResourceUtil.getDrawableId(context, "pay_other_tencentmm_icon"));
			itemHolder.nameView.setText("微信支付");
			if (isDiscount) {
				itemHolder.priceView.setText("¥ "
						+ StringUtils.discoutPrice(payData.getPrice(),
						tencentDiscount));
				itemHolder.discountView.setText(StringUtils
						.changeDiscontName(tencentDiscount));
				itemHolder.discountView.setVisibility(View.VISIBLE);
			}
		} else if ("phone_sms".equals(payCode)) {
			/**
			 * 短信
			 */
			itemHolder.iconView.setBackgroundResource(ResourceUtil.getDrawableId(context, "pay_other_message_icon"));
			itemHolder.nameView.setText("话费支付");

		} else if ("quickpay".equals(payCode)) {
			/**
			 * 快捷支付
			 */

			itemHolder.iconView.setBackgroundResource(ResourceUtil.getDrawableId(context, "pay_other_quickpay_icon"));
			itemHolder.nameView.setText("一键支付");
		} else if ("gamecard".equals(payCode)) {
			/**
			 * 游戏卡
			 */
			itemHolder.iconView.setBackgroundResource(ResourceUtil.getDrawableId(context, "pay_other_gamecard_icon"));
			itemHolder.nameView.setText("游戏卡");
		} else if ("yeepay".equals(payCode)) {
			/***
			 * 充值卡支付
			 */
			itemHolder.iconView.setBackgroundResource(ResourceUtil.getDrawableId(context, "pay_other_yeepay_icon"));
			itemHolder.nameView.setText("充值卡");
		}

	}

	/**
	 * Groups the views of one payment row for bindPayItemHolder.
	 */
	class PayItemHolder {
		RelativeLayout rootLayout;
		ImageView iconView;
		TextView nameView;
		TextView discountView;
		TextView priceView;
	}

	/**
	 * Hides this view, keeps it off the stack, and sends the order and channel view to the
	 * container as the CP WoShop event from the current view type.
	 */
	private void returnToCashier() {
		setShow(false);
		setAddViewStack(false);
		PayRequestData requestData = new PayRequestData();
		requestData.setPayOrder(payData);
		requestData.setChannelViewValue(channelView);
		DKCMWoStoreContainer
				.getInstance()
				.getViewManager()
				.getActivity()
				.dispatchEvent(mViewType, EventType.ET_GOCPWoShopView,
						requestData, getViewId());
	}

	/**
	 * Still-mode router. The "other" view type reopens the last paid method when it is still
	 * enabled, and otherwise falls back to showCpWoShop. SMS, CP WoShop and WoRead types show the
	 * mdo confirmation or the SMS tip, and YBK shows the SMS tip.
	 */
	private void dispatchViewType() {
		logger.debug("DKPaycenterMainView viewType = " + mViewType);
		StatReporter.getInstance().report("page_enter_statistics",
				"", "", 5);
		mainViewLayout = (LinearLayout) this
				.findViewById(getResId("dkMainViewLayout"));
		initHeadButtons();
		initFootView();
		parentsGuardianLink.setVisibility(View.VISIBLE);
		// payData must already exist here, so initPropsData has to run before this method.
		payData.setPayChannel(channelView.getPayChannel());

		if (mViewType == ViewType.VT_PayMainOtherView) {
			if (thirdPayMethods!=null&&thirdPayMethods.contains(lastPayMethod)) {
				if ("alipay".equals(lastPayMethod)) {
					setShow(false);
					setAddViewStack(false);
					showAlipayPay();
				} else if ("quickpay".equals(lastPayMethod)) {
					setShow(false);
					setAddViewStack(false);
					startQuickpay();
				} else if ("tencentmm".equals(lastPayMethod)) {
					setShow(false);
					setAddViewStack(false);
					payData.setPayChannel("tencentmm");
					showTencentPay();
				} else if ("quickpay".equals(lastPayMethod)) {
					setShow(false);
					setAddViewStack(false);
					StatReporter.getInstance().report(SdkConstants.BTN_QUICKPAY, "", "",1);
					startQuickpay();
				} else if ("gamecard".equals(lastPayMethod)) {
					setShow(false);
					setAddViewStack(false);
					MTAReportUtil mta = MTAReportUtil
							.getInstance(containerActivity);
					mta.reportKVEvent("pay_gamecard");
					StatReporter.getInstance()
							.report(SdkConstants.BTN_GAMECARD_PAY, "", "",1);
					startGameCard();
				} else if ("yeepay".equals(lastPayMethod)&&channelView.isFlagShowYeeCard()) {
					setShow(false);
					setAddViewStack(false);
					StatReporter
							.getInstance()
							.report(SdkConstants.BTN_RECHARGECARD_PAY,
									"", "",1);
					DKCMWoStoreContainer
							.getInstance()
							.getViewManager()
							.getActivity()
							.showView(
									ViewType.VT_PayMainPrepaidCardView,
									propsInfo);
				} else {
					showCpWoShop();
				}

			} else {
				showCpWoShop();
			}
		} else if (mViewType == ViewType.VT_PayMainSMSView
				|| mViewType == ViewType.VT_PayCPWoShopView
				|| mViewType == ViewType.VT_PayWoReadView) {
			// Channel "mdo" or "cm_zmzf" uses the confirmation dialog, and any other channel uses
			// the SMS tip layout. Both branches first store the channel in payData.
			if ("mdo".equals(channelView.getPayChannel())
					|| "mdo".equals(channelView.getPayChannel())
					|| "cm_zmzf".equals(channelView.getPayChannel())) {
				payData.setPayChannel(channelView.getPayChannel());
				showMdoConfirm();
			} else {
				payData.setPayChannel(channelView.getPayChannel());
				showSmsView();
			}

		} else if (mViewType == ViewType.VT_PayYBKView) {
			payData.setPayChannel(channelView.getPayChannel());
			showSmsView();
		}
	}

	/**
	 * Hides this view, keeps it off the stack, and calls the container activity's handleIntent
	 * with false.
	 */
	private void showCpWoShop() {
		Intent intent = new Intent();
		intent.putExtra("cp_to_bridetra_data", propsInfo);
		intent.putExtra("channel_view_value", channelView);

		setShow(false);
		setAddViewStack(false);
		DKCMWoStoreContainer.getInstance().getViewManager().getActivity().handleIntent(false);
	}

	/**
	 * Builds a separate PayOrder for WeChat. The channel name comes from preferences, defaulting
	 * to "tencentmm", and the other fields are copied from payData.
	 */
	public void startTencentMM() {
		String tencentName = PreferenceStore.getInstance(context)
				.getStringOrDefault("tencentpay_name", "tencentmm");
		payData.setPayChannel(tencentName);
		payData.setPrice(propsInfo.getPrice());
		PayOrder tencentMM = new PayOrder(context);
		tencentMM.setPayChannel(payData.payChannel);
		tencentMM.setOrderId(payData.orderId);
		tencentMM.setProductId(payData.productId);
		tencentMM.itemName = payData.itemName;
		tencentMM.setDescription(payData.description);
		tencentMM.extraParams = payData.extraParams;
		tencentMM.setPrice(payData.price);
		// The session id receives the undiscounted price, set before any discount is applied.
		tencentMM.setSessionId(payData.getPrice());
		if (isDiscount) {
			tencentMM.setPrice(StringUtils.discoutPrice(tencentMM.getPrice(),
					tencentDiscount));
		}
		// The remark wraps the digits after the decimal point. Example: "0.85" becomes "DK85DK".
		if (!"1.00".equals(tencentDiscount)
				&& StringUtils.haveContent(tencentDiscount)) {
			String biliString = tencentDiscount.substring(tencentDiscount
					.indexOf(".") + 1);
			tencentMM.remark = "DK" + biliString + "DK";
		}

		DKCMWoStoreContainer
				.getInstance()
				.getViewManager()
				.getActivity()
				.dispatchEvent(mViewType, EventType.ET_GOTencentMMView,
						tencentMM, getViewId());

	}

	/**
	 * Works on payData itself. The price is reset to the item price first, so calling again does
	 * not apply the discount a second time. The session id keeps the undiscounted price.
	 */
	public void startAlipay() {
		DKCMWoStoreContainer.getInstance().getViewManager().getActivity()
				.showLoading("正在加载中...");
		payData.setPrice(propsInfo.getPrice());
		payData.setSessionId(payData.getPrice());
		if (isDiscount) {
			payData.setPrice(StringUtils.discoutPrice(payData.getPrice(),
					alipayDiscount));
		}
		if (!"1.00".equals(alipayDiscount)
				&& StringUtils.haveContent(alipayDiscount)) {
			String biliString = alipayDiscount.substring(alipayDiscount
					.indexOf(".") + 1);
			payData.remark = "DK" + biliString + "DK";
		}
		payData.setPayChannel("alipay");
		DKCMWoStoreContainer
				.getInstance()
				.getViewManager()
				.getActivity()
				.dispatchEvent(mViewType, EventType.ET_GOAlipayView,
						payData, getViewId());
	}

	/**
	 * Quickpay first fetches the binding list; startQuickpayBinding opens the quickpay view once
	 * that request succeeds.
	 */
	public void startQuickpay() {
		startQuickpayBinding();
	}

	/**
	 * Inflates the SMS tip stub. An inflated ViewStub leaves the hierarchy, so this can run only
	 * once per view instance.
	 */
	private void showSmsView() {
		StatReporter.getInstance().report("sms_show", "", "", 1);
		if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
			setThinFlag(true);
		}
		smsShown = true;
		payStub = (ViewStub) findViewById(getResId("dkPaySMSTip"));
		payStub.inflate();
		goodsNameView = (TextView) findViewById(getResId("dkTxtGoodsName"));
		gameNameView = (TextView) findViewById(getResId("dkTxtGameName"));
		goodsPriceView = (TextView) findViewById(getResId("dkTxtGoodsPrice"));
		warningView = (TextView) findViewById(getResId("dkTxtWarning"));
		confirmButton = (Button) findViewById(getResId("dkBtnConfirmPay"));
		confirmButton.setOnClickListener(this);
		// As in the list mode, the layout's goods price and warning texts are format strings that
		// receive the item price.
		if (propsInfo != null) {
			goodsNameView.setText(propsInfo.getTitle());
			gameNameView.setText(DateUtils.getAppName(mContext));
			goodsPriceView.setText(String.format(goodsPriceView.getText()
					.toString(), propsInfo.getPrice()));
			warningView.setText(String.format(warningView.getText().toString(),
					propsInfo.getPrice()));
		}

		dropdownView = findViewById(getResId("dk_pay_dropdown"));
		dropdownView.setBackgroundResource(ResourceUtil.getDrawableId(
				mContext, "new_bg_popup1"));

		// Sets the carrier icon and label for China Mobile, Telecom or Unicom; any other operator
		// keeps the layout's defaults.
		DeviceInfo.Operator operator = DeviceInfo.getOperator(mContext);
		if (DeviceInfo.Operator.ChinaMobile == operator) {
			((ImageView) dropdownView.findViewById(getResId("dropdown_iv")))
					.setImageResource(ResourceUtil.getDrawableId(mContext,
							"pay_sms_cm_icon"));
			((TextView) dropdownView.findViewById(getResId("dropdown_tv")))
					.setText(mContext
							.getString(ResourceUtil.getStringId(mContext,
									"dk_payment_sms_cm")));

		} else if (DeviceInfo.Operator.ChinaTelcom == operator) {
			((ImageView) dropdownView.findViewById(getResId("dropdown_iv")))
					.setImageResource(ResourceUtil.getDrawableId(mContext,
							"pay_sms_ct_icon"));
			((TextView) dropdownView.findViewById(getResId("dropdown_tv")))
					.setText(mContext
							.getString(ResourceUtil.getStringId(mContext,
									"dk_payment_sms_ct")));
		} else if (DeviceInfo.Operator.ChinaUnicom == operator) {
			((ImageView) dropdownView.findViewById(getResId("dropdown_iv")))
					.setImageResource(ResourceUtil.getDrawableId(mContext,
							"pay_sms_cu_icon"));
			((TextView) dropdownView.findViewById(getResId("dropdown_tv")))
					.setText(mContext
							.getString(ResourceUtil.getStringId(mContext,
									"dk_payment_sms_cu")));
		}
		dropdownView.findViewById(getResId("dropdown_arrow_iv")).setVisibility(
				View.GONE);

		View.OnClickListener dropdownClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserChannelCache cache = UserChannelCache.getInstance(PayMainView2.this.mContext);
				List thirdPayMethods = cache.getThirdPayMethods();
				if (!channelView.isFlagShowYeeCard()) {
					if (!thirdPayMethods.contains("yeepay")) {

					} else {
						thirdPayMethods.remove("yeepay");
					}

				}
				if (!AppInstallChecker.isWechatAvailable(mContext)) {
					if (!thirdPayMethods.contains("tencentmm")) {

					} else {
						thirdPayMethods.remove("tencentmm");
					}
				}
				if (!thirdPayMethods.isEmpty()) {
					DKCMWoStoreContainer
							.getInstance()
							.getViewManager()
							.postEvent(EventType.ET_TransverseToOther, null,
									PayMainView2.this.hashCode());
				} else {
					ToastUtil.showToast(containerActivity, "暂无其他支付方式,请稍后再试");
				}
				confirmButton.setClickable(true);
			}
		};
	}

	/**
	 * Shows the inline dialog pane with the app name, item title and price (the price is used
	 * twice in the message). The first button is hidden and the second becomes confirmButton,
	 * which onClick handles.
	 */
	private void showMdoConfirm() {
		StatReporter.getInstance().report("mdo_show", "", "", 1);
		if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
			setThinFlag(true);
		}
		parentsGuardianLink.setVisibility(View.GONE);
		footTextView.setVisibility(View.GONE);
		findViewById(ResourceUtil.getId(mContext, "dk_pay_dialog_pane")).setVisibility(
				View.VISIBLE);
		TextView middleTextView = (TextView) findViewById(ResourceUtil.getId(mContext, "dk_dialog_tv_main"));
		middleTextView
				.setText(String
						.format("     您将购买    \"%s\"  %s,信息费%s元,需要发送一条短信%s元/条(不含通信费),是否确认？",
								DateUtils.getAppName(mContext), propsInfo.getTitle(),
								propsInfo.getPrice(), propsInfo.getPrice()));
		middleTextView.setGravity(0);
		// 隐藏第一个按钮
		findViewById(ResourceUtil.getId(mContext, "dk_dialog_btn1")).setVisibility(View.GONE);
		confirmButton = (Button) findViewById(ResourceUtil.getId(mContext, "dk_dialog_btn2"));
		confirmButton.setText("确认");
		confirmButton.setOnClickListener(this);
	}

	/**
	 * Splits the methods into a recent section and an "other" section. The recent section is
	 * hidden when no last-successful method is among them.
	 */
	private void showPayLists(List<String> availableMethods) {
		recentPaymethodView = (TextView) findViewById(getResId("dkTxtRecentPaymethod"));
		otherPaymethodView = (TextView) findViewById(getResId("dkTxtOtherPaymethod"));
		recentLayout = (LinearLayout) findViewById(getResId("pay_recent_linearlayout"));
		otherLayout = (LinearLayout) findViewById(getResId("pay_other_linearlayout"));

		otherLayout.setVisibility(View.VISIBLE);
		recentTable = (TableLayout) findViewById(getResId("pay_recent_tablelayout"));
		otherTable = (TableLayout) findViewById(getResId("pay_other_tablelayout"));
		List<String> recentList = new ArrayList<String>();

		List<String> methodlist = availableMethods;
		moveRecentMethod(recentList, methodlist);
		if (recentList.isEmpty()) {
			recentLayout.setVisibility(View.GONE);
			otherPaymethodView.setText("选择支付方式");
			fillPayLayout(methodlist, otherLayout);
		} else {
			fillPayLayout(recentList, recentLayout);
			fillPayLayout(methodlist, otherLayout);
		}

	}

	/**
	 * Moves the stored last-successful method, if found, from methodlist into recentList. This
	 * changes the caller's list, so the "other" section never repeats the recent method.
	 */
	private void moveRecentMethod(List<String> recentList,
								  List<String> methodlist) {
		PreferenceStore store = PreferenceStore.getInstance(mContext);

		String recent = store.getString("share_last_thirdpay_success");

		if (!"".equals(recent)) {
			String temp = null;

			for (String string : methodlist) {

				if (string.equals(recent)) {
					temp = string;
					break;
				}
			}
			if (temp != null) {
				recentList.add(temp);
				methodlist.remove(temp);
			}

		}
	}

	/**
	 * Lays methods into a table of 2 columns, or 3 when the orientation setting is 0, using
	 * ceiling division for the row count. Example: 5 methods in 2 columns give 3 rows of 2, 2 and
	 * 1 cells.
	 */
	private void fillPayTable(List<String> methodlist, TableLayout tableLayout) {
		int maxNumber = 2;
		if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
			maxNumber = 3;
		}
		int rowNumber = methodlist.size() % maxNumber == 0 ? methodlist.size()
				/ maxNumber : methodlist.size() / maxNumber + 1;
		for (int i = 0; i < rowNumber; i++) {
			TableRow tableRow = new TableRow(mContext);
			int cellNumber = (methodlist.size() - i * maxNumber) >= maxNumber ? maxNumber
					: (methodlist.size() - i * maxNumber);
			for (int j = 0; j < cellNumber; j++) {
				String payCode = methodlist.get(i * maxNumber + j);
				View item = LayoutInflater.from(mContext).inflate(
						ResourceUtil.getLayoutId(mContext, "dk_new_payment_item"), null, false);
				int imgSrc = ResourceUtil.getDrawableId(mContext, "pay_other_"
						+ payCode + "_icon");
				int nameSrc = ResourceUtil.getStringId(mContext, "channel_"
						+ payCode);
				// Icon and name are looked up as "pay_other_<code>_icon" and "channel_<code>".
				// When either resource id is 0, the cell is still added but left unbound and
				// without a click listener.
				if (imgSrc != 0 && nameSrc != 0) {
					ImageView imageView = (ImageView) item
							.findViewById(ResourceUtil.getId(mContext, "item_img"));
					imageView.setImageResource(imgSrc);
					TextView textView = (TextView) item
							.findViewById(ResourceUtil.getId(mContext, "item_name"));
					textView.setText(nameSrc);
					Button button = (Button) item
							.findViewById(ResourceUtil.getId(mContext, "item_main"));
					button.setTag(payCode);
					button.setOnClickListener(this);
				}
				tableRow.addView(item);
			}
			tableLayout.addView(tableRow);
		}
	}

	/**
	 * Fills the fixed slots "include_id1" to "include_idN" inside the layout, so the layout needs
	 * at least as many slots as methods. The clicks reach onClick through the button tag.
	 */
	private void fillPayLayout(List<String> methodlist, LinearLayout layout) {

		for (int i = 1; i <= methodlist.size(); i++) {
			String payCode = methodlist.get(i - 1);
			View item = layout.findViewById(ResourceUtil.getId(mContext, "include_id" + i));
			item.setVisibility(View.VISIBLE);
			int imgSrc = ResourceUtil.getDrawableId(mContext, "pay_other_"
					+ payCode + "_icon");
			int nameSrc = ResourceUtil.getStringId(mContext, "channel_"
					+ payCode);
			if (imgSrc != 0 && nameSrc != 0) {
				ImageView imageView = (ImageView) item
						.findViewById(ResourceUtil.getId(mContext, "item_img"));
				imageView.setImageResource(imgSrc);
				TextView textView = (TextView) item
						.findViewById(ResourceUtil.getId(mContext, "item_name"));
				textView.setText(nameSrc);
				Button button = (Button) item.findViewById(ResourceUtil.getId(mContext, "item_main"));
				button.setTag(payCode);
				button.setOnClickListener(this);
				// An unavailable WeChat shows the disabled icon and its button is made
				// unclickable.
				if (!AppInstallChecker.isWechatAvailable(mContext) && "tencentmm".equals(payCode)) {
					imageView
							.setImageResource(ResourceUtil.getDrawableId(mContext, "pay_other_tencentmm_icon_unable"));
					button.setClickable(false);
				}

			}
		}

	}

	/**
	 * Confirm-button clicks start the purchase for the SMS, CP WoShop, WoRead and YBK view types.
	 * Any other view is handled by its tag as a payment method.
	 */
	@Override
	public void onClick(View view) {
		if (confirmButton == view) {
			// The first confirm click skips the throttle. Later clicks within 1000 ms of the
			// previous one are dropped.
			if (clickEnabled) {
				clickEnabled = false;
			} else {
				if (ClickGuard.isFastClick(1000L))
					return;
			}

			PayRequestData requestData = new PayRequestData();
			requestData.setPayOrder(payData);
			requestData.setChannelViewValue(channelView);

			// Each confirm branch shows a loading message, then dispatches a request holding
			// payData and channelView. For other view types nothing is dispatched.
			if (mViewType == ViewType.VT_PayMainSMSView
					|| mViewType == ViewType.VT_PayCPWoShopView) {
				if ("mdo".equals(payData.payChannel)) {

					StatReporter.getInstance().report(SdkConstants.BTN_MDO_PAY_SURE, "", "",1);
				} else {

					StatReporter.getInstance().report(SdkConstants.BTN_SMS_PAY_SURE, "", "",1);
				}
				DKCMWoStoreContainer.getInstance().getViewManager().getActivity()
						.showLoading("正在购买,请耐心等待...");
				DKCMWoStoreContainer
						.getInstance()
						.getViewManager()
						.getActivity()
						.dispatchEvent(mViewType, EventType.ET_ConfirmSendSMS,
								requestData, getViewId());
			} else if (mViewType == ViewType.VT_PayWoReadView) {

				DKCMWoStoreContainer.getInstance().getViewManager().getActivity()
						.showLoading("正在购买,请耐心等待...");
				DKCMWoStoreContainer
						.getInstance()
						.getViewManager()
						.getActivity()
						.dispatchEvent(mViewType, EventType.ET_GOWoReaderView,
								requestData, getViewId());
			} else if (mViewType == ViewType.VT_PayYBKView) {

				DKCMWoStoreContainer.getInstance().getViewManager().getActivity()
						.showLoading("正在购买,请耐心等待...");
				DKCMWoStoreContainer
						.getInstance()
						.getViewManager()
						.getActivity()
						.dispatchEvent(mViewType, EventType.ET_CM_YBK_VIEW,
								requestData, getViewId());
			}

		} else {
			// Taps on mainViewLayout skip the rapid-click guard; other views must pass it.
			if (mainViewLayout != view) {
				if (ClickGuard.getInstance().isRapidClick())
					return;
			}

			if ("alipay".equals((String) view.getTag())) {
				StatReporter.getInstance().report(SdkConstants.BTN_ALIPAY_PAY,
						"", "",1);
				MTAReportUtil mta = MTAReportUtil
						.getInstance(containerActivity);
				mta.reportKVEvent("pay_alipayquick");
				startAlipay();
			} else if ("yeepay".equals((String) view.getTag())) {

				StatReporter
						.getInstance()
						.report(SdkConstants.BTN_RECHARGECARD_PAY, "", "",1);
				DKCMWoStoreContainer
						.getInstance()
						.getViewManager()
						.getActivity()
						.showView(
								ViewType.VT_PayMainPrepaidCardView,
								propsInfo);
			} else if ("quickpay".equals((String) view.getTag())) {

				StatReporter.getInstance()
						.report(SdkConstants.BTN_QUICKPAY, "", "",1);
				startQuickpay();
			} else if ("tencentmm".equals((String) view.getTag())) {

				DKCMWoStoreContainer.getInstance().getViewManager().getActivity()
						.showLoading("");
				payData.setPayChannel("tencentmm");
				MTAReportUtil mta = MTAReportUtil
						.getInstance(containerActivity);
				mta.reportKVEvent("pay_wechat");
				StatReporter
						.getInstance()
						.report(SdkConstants.BTN_WECHAT_PAY, "", "",1);
				DKCMWoStoreContainer
						.getInstance()
						.getViewManager()
						.getActivity()
						.dispatchEvent(mViewType, EventType.ET_GOTencentMMView,
								payData, getViewId());
			} else if ("gamecard".equals((String) view.getTag())) {
				MTAReportUtil mta = MTAReportUtil
						.getInstance(containerActivity);
				mta.reportKVEvent("pay_gamecard");
				StatReporter.getInstance()
						.report(SdkConstants.BTN_GAMECARD_PAY, "", "",1);
				startGameCard();
			}
		}
	}
	@Override
	protected void setViewType() {
		mViewType = ViewType.VT_PayMainBaseView;

	}

	@Override
	protected void setListener() {

	}

	/**
	 * Handles the two switch events by opening a new view with a new Intent. "Other" gets a fresh
	 * view value from PayChannelResolver for the item price. "SMS" gets a copy of the current mdo
	 * data, prepaid-card flag and SMS amount marked as the SMS view type.
	 */
	@Override
	public void updateWithData(EventType eventType, Object data) {
		if (eventType == EventType.ET_TransverseToOther
				|| eventType == EventType.ET_TransverseToSMS) {
			Intent intent = new Intent();
			intent.putExtra("cp_to_bridetra_data", propsInfo);
			intent.putExtra("cm_mdo_data", mdoData);
			PayChannelViewValue viewValue = new PayChannelViewValue();
			viewValue.setCmMdoData(channelView.getCmMdoData());
			viewValue.setFlagShowYeeCard(channelView.isFlagShowYeeCard());
			viewValue.setSmsAmount(channelView.getSmsAmount());
			if (EventType.ET_TransverseToOther == eventType) {
				PayChannelResolver resolver = new PayChannelResolver();
				intent.putExtra("channel_view_value",
						resolver.buildOtherPayView(propsInfo.getPrice()));
				DKCMWoStoreContainer
						.getInstance()
						.getViewManager()
						.getActivity()
						.showView(
								ViewType.VT_PayMainOtherView,
								intent);
			} else if (EventType.ET_TransverseToSMS == eventType) {

				viewValue
						.setViewType(ViewType.VT_PayMainSMSView);
				intent.putExtra("channel_view_value", viewValue);
				DKCMWoStoreContainer
						.getInstance()
						.getViewManager()
						.getActivity()
						.showView(
								ViewType.VT_PayMainSMSView,
								intent);
			}

		}
	}

	@Override
	public void onError(EventType eventType, int cpResult) {

	}

	/**
	 * Creates the base order from the item: price, title as description and name, props id, user
	 * data as extra params, status "0", and the current time in milliseconds as retryTime.
	 */
	public void initPropsData(GamePropsInfo propsInfo) {
		payData = new PayOrder(mContext);
		payData.setPrice(propsInfo.getPrice());
		payData.setDescription(propsInfo.getTitle());
		payData.setProductId(propsInfo.getPropsId());
		payData.itemName = propsInfo.getTitle();
		payData.extraParams = propsInfo.getUserdata();
		payData.setStatus("0");
		payData.retryTime = System.currentTimeMillis();
	}

	/**
	 * Sends the locally stored card version code to the card-list service. On success it imports
	 * any returned card list and opens the game card view. On failure it hides the loading message
	 * and shows the network error.
	 */
	public void startGameCard() {
		DKCMWoStoreContainer.getInstance().getViewManager().getActivity()
				.showLoading("正在载入,请稍等...");
		int versionCode = GameCardDao.getInstance(mContext).getVersionCode();
		ParamEncoder encoder = ParamEncoder.getInstance();
		final String jsonData = encoder.buildCardListParams(versionCode);
		NetworkManager instance = NetworkManager.getInstance();
		instance.sendRequest("https://gamesdk.example/standalone/queryRechargeCardList",
				146, jsonData,
				new ResponseListener() {
					@Override
					public void onSuccess(int tag, ResponseData responseData, int requestState) {
						DKCMWoStoreContainer.getInstance().getViewManager().getActivity()
								.hideLoading();
						CardListResponse vcResponse = (CardListResponse) responseData;
						if(vcResponse.getCardList()!=null){
							GameCardDao.getInstance(mContext).importCards(vcResponse);
						}

						DKCMWoStoreContainer.getInstance().getViewManager().getActivity()
								.showView(ViewType.VT_PayMainGameCardView,
										propsInfo);
					}

					@Override
					public void onDownloadState(ResponseListener.DownloadState result, int requestState) {

					}

					@Override
					public void onProgress(long totalLength, long loadedLength,
								  int requestState) {

					}

					@Override
					public void onFailure(int rc, int op, int cpResult, String msg) {
						DKCMWoStoreContainer.getInstance().getViewManager().getActivity()
								.hideLoading();
						ToastUtil.handleNetworkError(mContext, rc, op, cpResult, msg);
					}
				});
	}

	/**
	 * Fetches the user's quickpay binding list. On success it stores the list in the static
	 * PayQuickpayView.bindingList before showing that view, so the view can read it. On failure it
	 * shows the network error.
	 */
	private void startQuickpayBinding() {
		DKCMWoStoreContainer.getInstance().getViewManager().getActivity()
				.showLoading("正在载入,请稍等...");
		ParamEncoder encoder = ParamEncoder.getInstance();
		final String jsonData = encoder.buildQuickpayBindParams();
		NetworkManager instance = NetworkManager.getInstance();
		instance.sendRequest("https://gamesdk.example/standalone/getQuickpayBindinglist",
				135, jsonData,
				new ResponseListener() {
					@Override
					public void onSuccess(int tag, ResponseData responseData, int requestState) {

						DKCMWoStoreContainer.getInstance().getViewManager().getActivity()
								.hideLoading();
						BindListResponse bindListResponse = (BindListResponse) responseData;
						PayQuickpayView.bindingList = bindListResponse.getBindList();

						Intent intent = new Intent();
						intent.putExtra(
								"cp_to_bridetra_data", propsInfo);
						intent.putExtra("channel_view_value",
								channelView);
						DKCMWoStoreContainer
								.getInstance()
								.getViewManager()
								.getActivity()
								.showView(
										ViewType.VT_PayQuickpayView,
										intent);

					}

					@Override
					public void onDownloadState(ResponseListener.DownloadState result, int requestState) {

					}

					@Override
					public void onProgress(long totalLength, long loadedLength,
								  int requestState) {

					}

					@Override
					public void onFailure(int rc, int op, int cpResult, String msg) {

						DKCMWoStoreContainer.getInstance().getViewManager().getActivity()
								.hideLoading();
						ToastUtil.handleNetworkError(mContext, rc, op, cpResult, msg);
					}
				});
	}

	public GamePropsInfo getPropsInfo() {
		return propsInfo;
	}

}
