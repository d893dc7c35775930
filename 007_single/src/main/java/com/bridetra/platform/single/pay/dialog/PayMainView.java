package com.bridetra.platform.single.pay.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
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

import com.bridetra.platform.single.core.SdkInitManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.database.GameCardDao;
import com.bridetra.platform.single.database.UserChannelCache;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.network.ResponseListener.DownloadState;
import com.bridetra.platform.single.network.response.CardListResponse;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.pay.ChannelSelector;
import com.bridetra.platform.single.pay.PayChannelResolver;
import com.bridetra.platform.single.pay.model.PayChannelViewValue;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.AppInstallChecker;
import com.bridetra.platform.single.util.DeviceInfo;
import com.bridetra.platform.single.util.DeviceInfo.Operator;
import com.bridetra.platform.single.util.FormatUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment entry screen. It reads the purchase extras, builds the order, picks a channel view, and
 * either forwards to a carrier-specific screen or builds the SMS, MDO or method-list layouts.
 */
public class PayMainView extends PayBaseView {

	private ViewStub smsTipStub;
	private TextView goodsNameText;
	private TextView gameNameText;
	private TextView goodsPriceText;
	private TextView warningText;
	private Button confirmButton;

	private ViewStub otherTipStub;
	private TextView hintText;
	private Button backButton;
	private Button closeButton;

	private TextView recentPayMethodText;
	private TextView otherPayMethodText;
	private TableLayout recentTable;
	private TableLayout otherTable;
	private LinearLayout recentLayout;
	private LinearLayout otherLayout;
	private LinearLayout mainViewLayout;
	private DKContainerActivity containerActivity;

	private TextView payTipText;
	private String[] payMethodNames;
	private List<String> payMethods;

	private GamePropsInfo propsInfo;
	private DKCMMdoData mdoData;
	private DKCMYBKData ybkData;
	private PayOrder order;
	private PayChannelViewValue channelViewValue;

	/**
	 * When true, the view resolves its channel and forwards immediately from initWithData. When
	 * false, it also keeps the resolver's pay sequence and show channels for later use.
	 */
	public boolean isStill = false;
	View.OnClickListener clickListener = null;

	private Logger logger = Logger.getLogger(getClass().getName());

	private PopupWindow popupWindow;
	RelativeLayout hintContainer;
	private RelativeLayout extraPanel;
	private RelativeLayout collapsedPanel;
	private RelativeLayout bottomPanel;

	private boolean hasSavedFlag = false;

	private Intent intent;

	/**
	 * Cleared when the resolved view type is the other-methods view or the CP Wo shop view. Every
	 * other view type leaves it true.
	 */
	public boolean smsSupported = true;

	public PayMainView(Context context, boolean isStill) {
		super(context);
		containerActivity = (DKContainerActivity) context;
		this.isStill = isStill;
		this.context = context;
	}

	public String pendingChannel;
	public String defaultChannel;
	private TextView toggleText;
	private Button retryButton;
	private Button moreButton;
	private Button cancelButton;
	private LinearLayout dialogLayout;
	private View dropdownView;
	Context context;
	public String payMethod;

	private String lastOrderChannel;
	boolean hasShownMdo = false;
	boolean smsShown = false;

	@Override
	public void initWithData(Object data) {
		// The data must be an Intent. The cast fails with an exception for anything else.
		intent = (Intent) data;
		propsInfo = intent.getParcelableExtra("cp_to_bridetra_data");
		mdoData = intent.getParcelableExtra("cm_mdo_data");
		payMethod = intent.getStringExtra("PAYMETHOD");
		ybkData = intent.getParcelableExtra("cm_ybk_data");

		// The order is built before channel resolution, so propsInfo must already be non-null
		// here. createOrder dereferences it without a check.
		createOrder(propsInfo);

		logger.debug("isStill:" + isStill + "   needload:"
				+ containerActivity.needLoadFirstView);
		if (isStill) {
			// Any serialized channel value from the intent is overwritten below in both branches.
			// It only survives if neither branch runs, and both always do.
			channelViewValue = (PayChannelViewValue) intent
					.getSerializableExtra("channel_view_value");
			if (containerActivity.needLoadFirstView) {
				// The first-load flag is consumed here, so only the first still-view load goes
				// through ChannelSelector with the last order's channel. Later loads use
				// PayChannelResolver.
				lastOrderChannel = containerActivity.payInfo.channel;
				containerActivity.needLoadFirstView = false;

				channelViewValue = new ChannelSelector().getPayView(
						propsInfo.getPropsId(), propsInfo.getPrice(), mdoData,
						ybkData, propsInfo.getThirdPay(), SdkInitManager
								.getInstance().getStartupStatistics()
								.getContainerActivity().payInfo.getChannel());
				logger.debug("channelViewValue2:" + channelViewValue
						+ " lastOrderStatus chanle: "
						+ SdkInitManager.getInstance().getStartupStatistics()
								.getContainerActivity().payInfo.getChannel());
			} else {
				channelViewValue = new PayChannelResolver()
						.resolvePayView(propsInfo.getPropsId(),
								propsInfo.getPrice(), mdoData, ybkData,
								propsInfo.getThirdPay());
			}
		} else {
			final PayChannelResolver channelResolver = new PayChannelResolver();
			channelViewValue = channelResolver.resolvePayView(
					propsInfo.getPropsId(), propsInfo.getPrice(), mdoData,
					ybkData, propsInfo.getThirdPay());
			payMethodNames = channelResolver.getPaySequence();
			defaultChannel = channelResolver.getPayShow();
			pendingChannel = channelResolver.getPayShowSecond();
		}

		// mViewType comes from the resolved channel, which replaces the default set in
		// setViewType. The checks below and enterPayView depend on this value.
		mViewType = channelViewValue.getViewType();

		if (ViewType.VT_PayMainOtherView == mViewType) {

			logger.debug("短信不支持");
			smsSupported = false;
		}

		if (ViewType.VT_PayCPWoShopView == mViewType) {

			logger.debug("短信不支持");
			smsSupported = false;
		}

		logger.debug("channelViewValue.():" + channelViewValue);

		// The base view's findViewById calls below only work after mShowView is inflated, so this
		// inflation must stay ahead of every lookup.
		mShowView = (ViewGroup) View.inflate(mContext,
				ResourceUtil.getLayoutId(mContext, "dk_new_main_payview"),
				null);

		hintContainer = (RelativeLayout) mShowView
				.findViewById(ResourceUtil.getViewId(mContext,
						"hintContainer"));

		mainViewLayout = (LinearLayout) findViewById(getResId("dkMainViewLayout"));

		logger.debug("payMethod:" + payMethod);
		// The saved flag is only consulted in the empty offline check that follows, so reading it
		// has no effect on the UI.
		hasSavedFlag = PreferenceStore.getInstance(context).getBoolean("flag");

		if (!NetworkUtil.isConnected(context)
				&& hasSavedFlag) {
		}
		// Non-still views stop after inflation and do not forward to another screen here.
		if (isStill) {
			enterPayView();
		}

	}

	/**
	 * Only the CMGB and CMMM view types forward to another screen. All other types stay on the
	 * inflated layout with just the header and footer set up.
	 */
	private void enterPayView() {
		logger.debug("DKPaycenterMainView viewType = " + mViewType);
		SdkFacade.getInstance().sendRecommendStatistics(
				"page_enter_statistics", "", "", 5);
		mainViewLayout = (LinearLayout) findViewById(getResId("dkMainViewLayout"));
		initHeadButtons();
		initFootView();
		parentsGuardianLink.setVisibility(View.VISIBLE);

		// The channel must be set on the order before the order is put into the forwarding intent
		// below.
		order.setPayChannel(channelViewValue.getPayChannel());

		if (mViewType == ViewType.VT_PayCMGBView) {

			Intent intent1 = new Intent();
			intent1.putExtra("order", order);
			intent1.putExtra("channel_view_value", channelViewValue);
			// The view is hidden and kept off the back stack, so returning from the carrier screen
			// does not land on this one.
			setShow(false);
			setAddViewStack(false);
			SdkInitManager
					.getInstance()
					.getStartupStatistics()
					.getContainerActivity()
					.showViewForEvent(ViewType.VT_PayCMGBView,
							EventType.ET_GOCMGBView,
							intent1,
							0);
		} else if (mViewType == ViewType.VT_PayCMMMView) {
			Intent intent1 = new Intent();
			intent1.putExtra("order", order);
			intent1.putExtra("channel_view_value", channelViewValue);
			setShow(false);
			setAddViewStack(false);
			SdkInitManager
					.getInstance()
					.getStartupStatistics()
					.getContainerActivity()
					.showViewForEvent(ViewType.VT_PayCMMMView,
							EventType.ET_GOCMMMView,
							intent1,
							0);

		} 

	}

	/**
	 * The intent built here is never passed on, so only the hide, the back-stack exclusion and the
	 * closeView(false) call take effect.
	 */
	private void returnToCp() {
		Intent intent = new Intent();
		intent.putExtra("cp_to_bridetra_data", propsInfo);
		intent.putExtra("channel_view_value", channelViewValue);
		setShow(false);
		setAddViewStack(false);

		SdkInitManager.getInstance().getStartupStatistics().getContainerActivity()
				.closeView(false);
	}

	private void initSmsView() {
		SdkFacade.getInstance().sendRecommendStatistics(
				"sms_show", "", "", 1);
		// Orientation value 0 selects the thin layout, and it is applied before the SMS tip is
		// inflated.
		if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
			setThinFlag(true);
		}

		smsShown = true;
		smsTipStub = (ViewStub) findViewById(getResId("dkPaySMSTip"));
		// ViewStub.inflate replaces the stub and may run only once. A second call on this view
		// would throw, so initSmsView must not run twice.
		smsTipStub.inflate();

		goodsNameText = (TextView) findViewById(getResId("dkTxtGoodsName"));
		gameNameText = (TextView) findViewById(getResId("dkTxtGameName"));
		goodsPriceText = (TextView) findViewById(getResId("dkTxtGoodsPrice"));
		warningText = (TextView) findViewById(getResId("dkTxtWarning"));
		confirmButton = (Button) findViewById(getResId("dkBtnConfirmPay"));
		confirmButton.setOnClickListener(this);

		if (propsInfo != null) {
			goodsNameText.setText(propsInfo.getTitle());
			gameNameText.setText(FormatUtil.getGameName(mContext));
			// The layout text acts as the format pattern with the price as its single argument.
			// For example, a pattern of "%s元" with price "6" gives "6元".
			goodsPriceText.setText(String.format(goodsPriceText.getText()
					.toString(), propsInfo.getPrice()));
			warningText.setText(String.format(warningText.getText().toString(),
					propsInfo.getPrice()));
		}

		dropdownView = findViewById(getResId("dk_pay_dropdown"));
		dropdownView.setBackgroundResource(ResourceUtil.getDrawableId(mContext,
				"new_bg_popup1"));

		Operator operator = DeviceInfo.getOperator(mContext);
		// Only the three listed carriers get an icon and label. Any other operator keeps the
		// dropdown's layout defaults.
		if (Operator.ChinaMobile == operator) {
			ImageView iv = (ImageView) dropdownView
					.findViewById(getResId("dropdown_iv"));
			iv.setImageResource(ResourceUtil.getDrawableId(mContext,
					"pay_sms_cm_icon"));
			TextView tv = (TextView) dropdownView
					.findViewById(getResId("dropdown_tv"));
			tv.setText(mContext.getString(ResourceUtil.getStringId(mContext,
					"dk_payment_sms_cm")));
		} else if (Operator.ChinaTelcom == operator) {
			ImageView iv = (ImageView) dropdownView
					.findViewById(getResId("dropdown_iv"));
			iv.setImageResource(ResourceUtil.getDrawableId(mContext,
					"pay_sms_ct_icon"));
			TextView tv = (TextView) dropdownView
					.findViewById(getResId("dropdown_tv"));
			tv.setText(mContext.getString(ResourceUtil.getStringId(mContext,
					"dk_payment_sms_ct")));
		} else if (Operator.ChinaUnicom == operator) {
			ImageView iv = (ImageView) dropdownView
					.findViewById(getResId("dropdown_iv"));
			iv.setImageResource(ResourceUtil.getDrawableId(mContext,
					"pay_sms_cu_icon"));
			TextView tv = (TextView) dropdownView
					.findViewById(getResId("dropdown_tv"));
			tv.setText(mContext.getString(ResourceUtil.getStringId(mContext,
					"dk_payment_sms_cu")));
		}

		dropdownView.findViewById(getResId("dropdown_arrow_iv")).setVisibility(
				View.GONE);

		// The listener is created but never attached to any view
		new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<String> paychannels = UserChannelCache.getInstance(mContext)
						.getPayChannels();
				if (!channelViewValue.isFlagShowYeeCard()) {
					if (paychannels.contains("yeepay")) {
						paychannels.remove("yeepay");
					}
				}

				if (!AppInstallChecker.isInstalled(mContext)) {
					if (paychannels.contains("tencentmm")) {
						paychannels.remove("tencentmm");
					}
				}

				// If filtering leaves nothing, a toast is shown instead of an event, and the
				// confirm button is re-enabled on both paths.
				if (paychannels.isEmpty()) {
					ToastUtil.showToast(containerActivity, "暂无其他支付方式,请稍后再试");

				} else {
					SdkInitManager
							.getInstance()
							.getStartupStatistics()
							.dispatchEvent(EventType.ET_TransverseToOther,
									null,
									PayMainView.this.hashCode());
				}
				confirmButton.setClickable(true);
			}
		};
	}

	private void initMdoDialog() {
		SdkFacade.getInstance().sendRecommendStatistics(
				"mdo_show", "", "", 1);
		if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
			setThinFlag(true);
		}

		parentsGuardianLink.setVisibility(View.GONE);
		footTextView.setVisibility(View.GONE);

		findViewById(
				ResourceUtil.getViewId(mContext, "dk_pay_dialog_pane"))
				.setVisibility(View.VISIBLE);
		TextView textView = (TextView) findViewById(ResourceUtil.getViewId(
				mContext, "dk_dialog_tv_main"));
		// The price fills two placeholders, the information fee and the per-message cost.
		textView.setText(String
				.format("     您将购买    \"%s\"  %s,信息费%s元,需要发送一条短信%s元/条(不含通信费),是否确认？",
						FormatUtil.getGameName(mContext), propsInfo.getTitle(),
						propsInfo.getPrice(), propsInfo.getPrice()));
		// Gravity 0 means no gravity, so the text sits at the top-left.
		textView.setGravity(0);

		findViewById(ResourceUtil.getViewId(mContext, "dk_dialog_btn1"))
				.setVisibility(View.GONE);
		confirmButton = (Button) findViewById(ResourceUtil.getViewId(mContext,
				"dk_dialog_btn2"));

		confirmButton.setText("确认");

		confirmButton.setOnClickListener(this);

	}

	private void bindPayMethods(List<String> payMethods) {

		recentPayMethodText = (TextView) findViewById(getResId("dkTxtRecentPaymethod"));
		otherPayMethodText = (TextView) findViewById(getResId("dkTxtOtherPaymethod"));
		recentLayout = (LinearLayout) findViewById(getResId("pay_recent_linearlayout"));
		otherLayout = (LinearLayout) findViewById(getResId("pay_other_linearlayout"));
		otherLayout.setVisibility(View.VISIBLE);
		recentTable = (TableLayout) findViewById(getResId("pay_recent_tablelayout"));
		otherTable = (TableLayout) findViewById(getResId("pay_other_tablelayout"));

		List<String> recentMethods = new ArrayList<String>();
		// This is an alias and not a copy. extractLastSuccess removes the last-success method from
		// the caller's list.
		List<String> others = payMethods;
		extractLastSuccess(recentMethods, others);

		// With no recent method, the recent block is hidden and the other list is titled as the
		// only choice.
		if (recentMethods.isEmpty()) {
			recentLayout.setVisibility(View.GONE);
			otherPayMethodText.setText("选择支付方式");
			fillOtherItems(others, otherLayout);
		} else {
			fillOtherItems(recentMethods, recentLayout);
			fillOtherItems(others, otherLayout);
		}
	}

	/**
	 * Moves at most one entry, the first one equal to the stored last-success channel, from others
	 * into recents. An empty stored value moves nothing.
	 */
	private void extractLastSuccess(List<String> recents, List<String> others) {
		String outs = PreferenceStore.getInstance(mContext).getString(
				"share_last_thirdpay_success");
		if (!"".equals(outs)) {
			String lastSuccess = null;
			for (String method : others) {
				if (method.equals(outs)) {
					lastSuccess = method;
					break;
				}
			}
			if (lastSuccess != null) {
				recents.add(lastSuccess);
				others.remove(lastSuccess);
			}
		}
	}

	private void fillTable(List<String> methods, TableLayout table) {

		int columns = 2;
		if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
			columns = 3;
		}
		// Rounds up. For example, 5 methods in 2 columns gives 3 rows, and the last row holds 1
		// item.
		int rows = methods.size() % columns == 0 ? methods.size() / columns
				: methods.size() / columns + 1;
		for (int i = 0; i < rows; ++i) {
			TableRow row = new TableRow(mContext);
			int innerColums = methods.size() - i * columns >= columns ? columns
					: methods.size() - i * columns;
			for (int j = 0; j < innerColums; ++j) {
				String method = methods.get(i * columns + j);
				View item = LayoutInflater.from(mContext).inflate(
						ResourceUtil.getLayoutId(mContext,
								"dk_new_payment_item"), null, false);

				int iconResId = ResourceUtil.getDrawableId(mContext,
						"pay_other_" + method + "_icon");
				int nameId = ResourceUtil.getStringId(mContext, "channel_"
						+ method);

				// If a method has no matching icon or string resource, its cell is still added but
				// stays blank and unclickable.
				if (iconResId != 0 && nameId != 0) {

					ImageView iv = (ImageView) item
							.findViewById(ResourceUtil.getViewId(mContext,
									"item_img"));
					iv.setImageResource(iconResId);
					TextView tv = (TextView) item
							.findViewById(ResourceUtil.getViewId(mContext,
									"item_name"));
					tv.setText(nameId);

					Button b = (Button) item.findViewById(ResourceUtil
							.getViewId(mContext, "item_main"));
					b.setTag(method);
					b.setOnClickListener(this);
				}

				row.addView(item);
			}
			table.addView(row);
		}
	}

	private void fillOtherItems(List<String> methods, LinearLayout layout) {
		// Slots are 1-based ids include_id1, include_id2 and so on in the layout. The list must
		// not be longer than the number of slots the layout defines, or the lookup fails.
		for (int count = 1; count <= methods.size(); ++count) {
			String method = methods.get(count - 1);
			View view = layout.findViewById(ResourceUtil.getViewId(mContext,
					"include_id" + count));
			view.setVisibility(View.VISIBLE);
			int iconResId = ResourceUtil.getDrawableId(mContext,
					"pay_other_" + method + "_icon");
			int nameId = ResourceUtil.getStringId(mContext, "channel_" + method);

			if (iconResId != 0 && nameId != 0) {

				ImageView iv = (ImageView) view
						.findViewById(ResourceUtil.getViewId(mContext,
								"item_img"));
				iv.setImageResource(iconResId);
				TextView tv = (TextView) view
						.findViewById(ResourceUtil.getViewId(mContext,
								"item_name"));
				tv.setText(nameId);

				Button b = (Button) view.findViewById(ResourceUtil.getViewId(
						mContext, "item_main"));
				b.setTag(method);
				b.setOnClickListener(this);
				// When the checked app is missing, the tencentmm item is shown with its disabled
				// icon and made unclickable, while other methods stay active.
				if (!AppInstallChecker.isInstalled(mContext)) {
					if ("tencentmm".equals(method)) {
						iv.setImageResource(ResourceUtil.getDrawableId(
								mContext, "pay_other_tencentmm_icon_unable"));
						b.setClickable(false);
					}
				}
			}
		}
	}

	@Override
	public void updateWithData(EventType eventType, Object data) {
		if (eventType == EventType.ET_TransverseToOther
				|| eventType == EventType.ET_TransverseToSMS) {
			Intent intent = new Intent();
			intent.putExtra("cp_to_bridetra_data", propsInfo);
			intent.putExtra("cm_mdo_data", mdoData);
			// vv copies only the MDO data, the yee card flag and the SMS amount. It is used only
			// for the SMS transition, and the other-methods path builds a new value from the
			// price.
			PayChannelViewValue vv = new PayChannelViewValue();
			vv.setCmMdoData(channelViewValue.getCmMdoData());
			vv.setFlagShowYeeCard(channelViewValue.isFlagShowYeeCard());
			vv.setSmsAmount(channelViewValue.getSmsAmount());
			if (EventType.ET_TransverseToOther == eventType) {
				intent.putExtra("channel_view_value", new PayChannelResolver()
						.buildOtherPayView(propsInfo.getPrice()));
				SdkInitManager
						.getInstance()
						.getStartupStatistics()
						.getContainerActivity()
						.showView(ViewType.VT_PayMainOtherView,
								intent);
			} else if (EventType.ET_TransverseToSMS == eventType) {
				vv.setViewType(ViewType.VT_PayMainSMSView);
				intent.putExtra("channel_view_value", vv);
				SdkInitManager
						.getInstance()
						.getStartupStatistics()
						.getContainerActivity()
						.showView(ViewType.VT_PayMainSMSView,
								intent);
			}
		}
	}

	@Override
	public void onError(EventType eventType, int errorCode) {

	}

	@Override
	protected void setViewType() {
		mViewType = ViewType.VT_PayMainBaseView;
	}

	public void createOrder(GamePropsInfo propsInfo) {
		order = new PayOrder(mContext);
		order.setPrice(propsInfo.getPrice());
		order.setDescription(propsInfo.getTitle());
		order.setProductId(propsInfo.getPropsId());
		order.itemName = propsInfo.getTitle();
		order.extraParams = propsInfo.getUserdata();
		// A new order always starts with status "0" and the current time in milliseconds as
		// retryTime.
		order.setStatus("0");
		order.retryTime = System.currentTimeMillis();

	}

	public void loadRechargeCards() {
		SdkInitManager.getInstance().getStartupStatistics().getContainerActivity()
				.showLoading("正在载入,请稍等...");
		// The stored card-list version is sent, so the server can answer relative to it. Cards are
		// imported only when a list comes back.
		int oldVersion = GameCardDao.getInstance(mContext).getVersionCode();
		String param = ParamEncoder.getInstance().buildCardListParams(oldVersion);
		NetworkManager.getRequestSender().sendRequest(
				"http://gamesdk.sdk.example/standalone/queryRechargeCardList",
				146, param,
				new ResponseListener() {

					@Override
					public void onSuccess2(int requestType,
							ResponseData resultData, int totalSize) {
						// Loading is hidden on both success and failure, so the spinner never
						// stays up after the response.
						SdkInitManager.getInstance().getStartupStatistics()
								.getContainerActivity().hideLoading();
						CardListResponse response = (CardListResponse) resultData;
						if (response.getCardList() != null) {
							GameCardDao.getInstance(mContext)
									.importCards(response);
						}
						SdkInitManager
								.getInstance()
								.getStartupStatistics()
								.getContainerActivity()
								.showView(ViewType.VT_PayMainGameCardView,
										propsInfo);
					}

					@Override
					public void onStatus(DownloadState downloadState,
							int currentDownloadType) {

					}

					@Override
					public void onProgress(long current, long total, int type) {

					}

					@Override
					public void onFailure2(int requestType,
							int responseLength, int ERROR, String responseStr) {

						SdkInitManager.getInstance().getStartupStatistics()
								.getContainerActivity().hideLoading();
						ToastUtil.handleNetworkError(
								PayMainView.this.mContext, requestType,
								responseLength, ERROR, responseStr);

					}

				});
	}

	@Override
	protected void setListener() {

	}

	public GamePropsInfo getPropsInfo() {
		return propsInfo;
	}

}
