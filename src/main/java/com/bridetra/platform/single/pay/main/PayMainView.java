/*
 * Runs a payment screen inside the SDK container activity. It reads the item and carrier-billing
 * data from an Intent, builds a PayOrder, and resolves a channel view. It then does one of three
 * things: routes straight into one payment method, lists the methods in a cashier, or shows a
 * channel-specific confirmation pane. initWithData must run first, because nearly every other
 * method reads the orderInfo, channelView, allMethods and intent it fills. Discount rates,
 * isDiscount and availableMethods are shared by the cashier rows, ExpandToggleListener and the pay
 * methods that price the order. Screens change through the connector's view controller, and the
 * game card and quickpay routes open their screen only from an HttpClient2 success callback.
 */
package com.bridetra.platform.single.pay.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.bridetra.platform.single.db.ThirdPayDao;
import com.bridetra.platform.single.database.GameCardDao;
import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKCpWoStoreData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.view.model.ChannelViewData;
import com.bridetra.platform.single.pay.data.OrderData;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.pay.dialog.PayBaseView;
import com.bridetra.platform.single.pay.dialog.QuickPayView;
import com.bridetra.platform.single.payment.PayChannelResolver;
import com.bridetra.platform.single.payment.PayChannelRouter;
import com.bridetra.platform.single.network.HttpCallback;
import com.bridetra.platform.single.network.HttpClient2;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.network.response.ItemListResponse;
import com.bridetra.platform.single.network.response.CardListResponse;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.AppUtil;
import com.bridetra.platform.single.util.ClickThrottle;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.DeviceUtil2;
import com.bridetra.platform.single.util.ExitDialogHelper;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PrefsStore;
import com.bridetra.platform.single.util.R;
import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.view.CustomToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PayMainView extends PayBaseView
{
    private View dropdownView;
    private ViewStub payStub;
    private Button confirmButton;
    RelativeLayout hintContainer;
    private LinearLayout mainLayout;
    private TextView payTitleText;
    private TextView goodsName;
    private TextView gameName;
    private TextView goodsPrice;
    private TextView warningText;
    private TextView recentPayMethodText;
    private TextView otherPayMethodText;
    private ViewStub smsTipStub;
    private LinearLayout recentLayout;
    private LinearLayout otherLayout;
    private TableLayout recentTable;
    private TableLayout otherTable;
    private TextView noticeText;
    private Button cancelButton;
    private Button okButton;
    private Button retryButton;
    private Button dialogButton;
    private Button closeButton;
    private LinearLayout payListLayout;
    TextView loadMoreText;
    RelativeLayout phoneLayout;
    RelativeLayout phone2Layout;
    private PopupWindow popupWindow;
    /**
     * Item from the "cp_to_bridetra_data" extra. It is the source of the order's price, title and
     * id, and it is passed on to the game card, prepaid card and quickpay screens.
     */
    private GamePropsInfo propsInfo;
    /**
     * Carrier-billing extras fed into channel resolution. updateWithData also forwards the mdo, mm
     * and gb data into the Intent it builds.
     */
    private DKCMMdoData mdoData;
    private DKCMMMData mmData;
    private DKCMGBData gbData;
    /**
     * Optional. Without it, SMS support is turned off for the store view; when present, goToWoShop
     * copies its code into the channel data.
     */
    private DKCpWoStoreData woStoreData;
    private DKCMYBKData ybkData;
    /**
     * Order built by initOrder from propsInfo. payWithAlipay and the confirm button send this
     * instance, while payWithTencentMM sends a priced copy of it.
     */
    private PayOrder orderInfo;
    /**
     * Resolved channel view. Its view type becomes mViewType, and it is put into the intents
     * handed to the SMS, quickpay and confirm routes.
     */
    private ChannelViewData channelView;
    /**
     * Chosen by the caller. When true, initWithData goes to showChannelView for the resolved
     * channel; when false, it goes to the cashier or to a preselected method.
     */
    public boolean isStill = false;
    View.OnClickListener clickListener = null;
    Context context;
    /**
     * payType and payExtra are set from the resolver only on the non-isStill path and otherwise
     * stay null.
     */
    public String payType;
    /**
     * Preselected method from the "PAYMETHOD" extra. initWithData acts only on "alipay",
     * "tencentmm" and "phone_sms".
     */
    public String payMethod;
    public String payExtra;
    private Logger logger;
    private DKContainerActivity containerActivity;
    /**
     * Mirrors the "flag" preference. It is read in initWithData and, on the non-isStill path,
     * reset to false and written back.
     */
    private boolean flagSaved;
    /**
     * Channel of the previous order, taken from the container only when the container asks for a
     * reload. showChannelView tries to resume it.
     */
    private String lastMethod;
    boolean tipShown;
    private RelativeLayout linkLayout;
    boolean smsShown;
    /**
     * Lets the first confirm tap through without the 1000 ms throttle that applies to later taps.
     */
    private boolean firstClick;
    /**
     * Channel keys from ThirdPayDao, against which availableMethods is filtered. showCashierView
     * appends "phone_sms" to this same list when SMS is supported.
     */
    private List<String> allMethods;
    /**
     * Rate strings where only the exact text "1.00" means no discount, so a value such as "1.0" or
     * "1" counts as a discount.
     */
    private String alipayDiscount;
    private String tencentDiscount;
    /**
     * Set when a rate other than "1.00" is in play. bindPayItem then shows prices, and the pay
     * methods apply their rate.
     */
    private boolean isDiscount;
    private RelativeLayout discountLayout;
    /**
     * Cleared in initWithData for the other-methods view, and for the store view when there is no
     * store data. It decides whether the cashier lists "phone_sms".
     */
    public boolean smsSupported;
    /**
     * The Intent passed to initWithData. The SMS routes reuse it after putting channel_view_value
     * into it.
     */
    private Intent intent;
    /**
     * Method order from the resolver. It is set only on the non-isStill path, which is also the
     * only path that reaches showCashierView.
     */
    private String[] thirdPayMethods;
    /**
     * Cashier entries in display order. The first three row listeners read it by position at tap
     * time.
     */
    List<String> availableMethods;
    /**
     * Taken from the base class footer by initContentView. setupGuardianLink replaces it with the
     * link found in the layout it is given.
     */
    private TextView guardianText;
    private RelativeLayout titleLayout;
    private RelativeLayout closeLayout;

    /**
     * The context is cast to DKContainerActivity, so it must be one. The new instance also becomes
     * ExitDialogHelper.sharedTask, replacing whatever was stored there.
     */
    public PayMainView(final Context context, final boolean isStill) {
        super(context);
        this.logger = Logger.getLogger(this.getClass().getName());
        this.flagSaved = false;
        this.tipShown = false;
        this.smsShown = false;
        this.firstClick = true;
        this.smsSupported = true;
        this.containerActivity = (DKContainerActivity)context;
        this.isStill = isStill;
        ExitDialogHelper.sharedTask = this;
        this.context = context;
    }
    
    /**
     * Reads every extra, builds the order and picks the channel view. It then inflates the layout
     * and routes to showChannelView, to a direct pay method, or to showCashierView.
     */
    @Override
    public void initWithData(final Object data) {
        // The data must be an Intent. The "cp_to_bridetra_data" extra must be present, because
        // initOrder and the channel resolution dereference propsInfo without a null check.
        this.intent = (Intent)data;
        this.propsInfo = (GamePropsInfo)this.intent.getParcelableExtra("cp_to_bridetra_data");
        this.mdoData = (DKCMMdoData)this.intent.getParcelableExtra("cm_mdo_data");
        this.mmData = (DKCMMMData)this.intent.getSerializableExtra("cm_mm_data");
        this.gbData = (DKCMGBData)this.intent.getSerializableExtra("cm_gb_data");
        this.woStoreData = (DKCpWoStoreData)this.intent.getParcelableExtra("cu_wo_data");
        this.payMethod = this.intent.getStringExtra("PAYMETHOD");
        this.ybkData = (DKCMYBKData)this.intent.getParcelableExtra("cm_ybk_data");
        this.initOrder(this.propsInfo);
        // Loaded before any routing, because showChannelView and showCashierView both read
        // allMethods.
        this.allMethods = ThirdPayDao.getInstance(this.mContext).getUnsupportedChannels();
        this.logger.debug("isStill:" + this.isStill + "   needload:" + this.containerActivity.needLoad);
        if (this.isStill) {
            this.channelView = (ChannelViewData)this.intent.getSerializableExtra("channel_view_value");
            // With needLoad set, the container's last order channel becomes lastMethod, and the
            // router reselects the view using the view controller's last order channel. needLoad
            // is then cleared, so only the first load after the request does this.
            if (this.containerActivity.needLoad) {
                this.lastMethod = this.containerActivity.orderInfo.channel;
                this.containerActivity.needLoad = false;
                this.channelView = new PayChannelRouter().selectPayView(this.propsInfo.getPropsId(), this.propsInfo.getPrice(), this.mdoData, this.mmData, this.gbData, this.ybkData, this.propsInfo.getThirdPay(), SdkInitManager.getInstance().getConnector().getViewController().orderInfo.getChannel());
                this.logger.debug("channelViewValue2:" + this.channelView + " lastOrderStatus chanle: " + SdkInitManager.getInstance().getConnector().getViewController().orderInfo.getChannel());
            }
            else {
                // Without a pending reload, the resolver picks the view from the item and carrier
                // data alone.
                this.channelView = new PayChannelResolver().resolveView(this.propsInfo.getPropsId(), this.propsInfo.getPrice(), this.mdoData, this.mmData, this.gbData, this.ybkData, this.propsInfo.getThirdPay());
            }
        }
        else {
            // Kept in a local because the same resolver instance also supplies the method order
            // and the two display strings read right after.
            final PayChannelResolver payChannelResolver = new PayChannelResolver();
            this.channelView = payChannelResolver.resolveView(this.propsInfo.getPropsId(), this.propsInfo.getPrice(), this.mdoData, this.mmData, this.gbData, this.ybkData, this.propsInfo.getThirdPay());
            this.thirdPayMethods = payChannelResolver.getPayOrder();
            this.payType = payChannelResolver.getPayShow();
            this.payExtra = payChannelResolver.getPayShowSecond();
        }
        // The channel's view type replaces the base value from setViewType and steers every later
        // branch, including onClick.
        this.mViewType = this.channelView.getViewType();
        if (ViewType.VT_PayMainOtherView == this.mViewType) {
            this.logger.debug("\u77ed\u4fe1\u4e0d\u652f\u6301");
            this.smsSupported = false;
        }
        // The store view depends on woStoreData, so without it SMS is also treated as unsupported.
        if (ViewType.VT_PayCPWoShopView == this.mViewType && this.woStoreData == null) {
            this.logger.debug("\u77ed\u4fe1\u4e0d\u652f\u6301");
            this.smsSupported = false;
        }
        this.logger.debug("channelViewValue.():" + this.channelView);
        // Inflated before routing, because every show method looks up its views inside this
        // layout.
        this.mShowView = (ViewGroup)View.inflate(this.mContext, R.getLayoutId(this.mContext, "dk_new_main_payview"), null);
        this.hintContainer = (RelativeLayout)this.mShowView.findViewById(R.getId(this.mContext, "hintContainer"));
        this.mainLayout = (LinearLayout)this.findViewById(this.resourceId("dkMainViewLayout"));
        this.logger.debug("payMethod:" + this.payMethod);
        this.flagSaved = PrefsStore.getInstance(this.context).getBoolean("flag");
        if (!NetworkUtil2.isNetworkAvailable()) {}
        // The isStill path keeps the stored flag. The other path resets it to false and persists
        // that before routing.
        if (this.isStill) {
            this.showChannelView();
            return;
        }
        this.flagSaved = false;
        PrefsStore.getInstance(this.context).putBoolean("flag", this.flagSaved);
        // A preselected method skips the list. "alipay" pays at once, and "tencentmm" pays at once
        // only if the app check passes, otherwise showing the cashier. "phone_sms" shows the
        // cashier. Any other non-empty value matches no branch, and a value without content shows
        // the cashier.
        if (StringUtils.haveContent(this.payMethod)) {
            if ("alipay".equals(this.payMethod)) {
                this.startAlipay();
                return;
            }
            if ("tencentmm".equals(this.payMethod)) {
                if (!AppUtil.isTencentMMAvailable(this.mContext)) {
                    this.showCashierView();
                    return;
                }
                this.startTencentMMPay();
            }
            else if ("phone_sms".equals(this.payMethod)) {
                this.showCashierView();
            }
        }
        else {
            this.showCashierView();
        }
    }
    
    /**
     * Opens the SMS view after putting channelView into the shared intent. For the GB view type
     * this runs on a new thread; every other type, MM included, runs on the calling thread.
     */
    public void goToSmsPay() {
        if (this.mViewType == ViewType.VT_PayCMGBView || this.mViewType == ViewType.VT_PayCMMMView) {
            if (this.mViewType == ViewType.VT_PayCMGBView) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PayMainView.this.intent.putExtra("channel_view_value", PayMainView.this.channelView);
                        SdkInitManager.getInstance().getConnector().getViewController().showView(ViewType.VT_PayMainSMSView, PayMainView.this.intent);
                    }
                }).start();
                return;
            }
            this.intent.putExtra("channel_view_value", this.channelView);
            SdkInitManager.getInstance().getConnector().getViewController().showView(ViewType.VT_PayMainSMSView, this.intent);
        }
        else {
            this.intent.putExtra("channel_view_value", this.channelView);
            SdkInitManager.getInstance().getConnector().getViewController().showView(ViewType.VT_PayMainSMSView, this.intent);
        }
    }
    
    /**
     * Direct entry for the tencentmm key. It reads the rate without the offline fallback the
     * cashier applies, and it only ever raises isDiscount, so an earlier true value stays.
     */
    public void startTencentMMPay() {
        this.setShow(false);
        this.setAddViewStack(false);
        this.tencentDiscount = ThirdPayDao.getInstance(this.mContext).getTencentDiscount();
        // Example: "0.90" sets isDiscount, while "1.00" or a rate without content leaves it as it
        // was.
        if (!"1.00".equals(this.tencentDiscount) && StringUtils.haveContent(this.tencentDiscount)) {
            this.isDiscount = true;
        }
        this.logger.debug("tencentmmDiscount:" + this.tencentDiscount + " isDiscount:" + this.isDiscount);
        this.payWithTencentMM();
    }
    
    /**
     * Same flow as startTencentMMPay but with the alipay rate, and without the debug log.
     */
    public void startAlipay() {
        this.setShow(false);
        this.setAddViewStack(false);
        this.alipayDiscount = ThirdPayDao.getInstance(this.mContext).getAlipayDiscount();
        if (!"1.00".equals(this.alipayDiscount) && StringUtils.haveContent(this.alipayDiscount)) {
            this.isDiscount = true;
        }
        this.payWithAlipay();
    }
    
    /**
     * Builds the cashier from thirdPayMethods, filtered by allMethods, availability checks and
     * discount rates. It binds up to three rows at once and leaves rows four to six to the
     * load-more toggle.
     */
    private void showCashierView() {
        StatisticsManager.getInstance().onEvent("page_enter_statistics", "", "", 6);
        StatisticsManager.getInstance().onEvent("cashier_show", "", "", 1);
        // Footer and head must be set up first, because guardianText, titleLayout and closeLayout
        // are hidden right after.
        this.initContentView();
        this.initTitleBar();
        this.titleLayout.setVisibility(View.GONE);
        this.closeLayout.setVisibility(View.GONE);
        this.guardianText.setVisibility(View.GONE);
        // Adding "phone_sms" to allMethods is what lets it survive the retainAll below.
        if (this.smsSupported) {
            this.allMethods.add("phone_sms");
        }
        // Set before the try, so an exception inside it, for example from a null thirdPayMethods,
        // leaves an empty list rather than null.
        this.availableMethods = new ArrayList<String>();
        final ArrayList<String> list = new ArrayList<String>();
        try {
            final String[] thirdPayMethods;
            final int length = (thirdPayMethods = this.thirdPayMethods).length;
            for (int i = 0; i < length; ++i) {
                list.add(thirdPayMethods[i]);
            }
            // retainAll keeps the resolver's order and drops keys absent from allMethods. Example:
            // [alipay, yeepay, tencentmm] against [tencentmm, alipay, phone_sms] gives [alipay,
            // tencentmm].
            list.retainAll(this.allMethods);
            this.availableMethods = list;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.logger.debug("allThirdPayMethods:" + this.allMethods);
        this.logger.debug("retainAll:" + this.availableMethods);
        this.alipayDiscount = ThirdPayDao.getInstance(this.mContext).getAlipayDiscount();
        this.tencentDiscount = ThirdPayDao.getInstance(this.mContext).getTencentDiscount();
        // Offline, or with no stored rate, each rate falls back to "1.00", so no discount is
        // priced or shown without network.
        if (!StringUtils.haveContent(this.alipayDiscount) || !NetworkUtil2.isNetworkAvailable()) {
            this.alipayDiscount = "1.00";
        }
        if (!StringUtils.haveContent(this.tencentDiscount) || !NetworkUtil2.isNetworkAvailable()) {
            this.tencentDiscount = "1.00";
        }
        // Reset here, then raised if either rate differs from "1.00". bindPayItem and the pay
        // methods read the result.
        this.isDiscount = false;
        this.logger.debug("alipayDiscount:" + this.alipayDiscount + " tencentmmDiscount" + this.tencentDiscount);
        if (!"1.00".equals(this.alipayDiscount) || !"1.00".equals(this.tencentDiscount)) {
            this.isDiscount = true;
        }
        // yeepay stays only when the channel view enables it, and tencentmm only when the app
        // check passes. remove(Object) drops just the first occurrence of the key.
        if (!this.channelView.isYeepayEnabled() && this.availableMethods.contains("yeepay")) {
            this.availableMethods.remove("yeepay");
        }
        if (!AppUtil.isTencentMMAvailable(this.mContext) && this.availableMethods.contains("tencentmm")) {
            this.availableMethods.remove("tencentmm");
        }
        this.setThirdPay(true);
        // Only when online, the filtered order is saved under "sequence_nonet" as comma-joined
        // text with a trailing comma, for example "alipay,tencentmm,".
        if (NetworkUtil2.isNetworkAvailable()) {
            final StringBuilder sb = new StringBuilder();
            final Iterator<String> iterator = this.availableMethods.iterator();
            while (iterator.hasNext()) {
                sb.append(String.valueOf(iterator.next()) + ",");
            }
            final String sequence = sb.toString();
            this.logger.debug("sequence_nonet:" + sequence);
            PrefsStore.getInstance(this.context).putString("sequence_nonet", sequence);
        }
        this.logger.debug("retainAll:" + this.availableMethods);
        // A ViewStub inflates once and then leaves the view hierarchy, so this lookup finds the
        // stub only on the first call.
        this.payStub = (ViewStub)this.findViewById(this.resourceId("dkPayThirdPart"));
        this.payStub.inflate();
        if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
            this.titleLayout.setVisibility(View.GONE);
        }
        this.goodsName = (TextView)this.findViewById(this.resourceId("dkTxtGoodsName"));
        this.goodsPrice = (TextView)this.findViewById(this.resourceId("dkTxtGoodsPrice"));
        this.loadMoreText = (TextView)this.findViewById(this.resourceId("loadmore"));
        this.phoneLayout = (RelativeLayout)this.findViewById(this.resourceId("phone"));
        this.phone2Layout = (RelativeLayout)this.findViewById(this.resourceId("phone2"));
        this.discountLayout = (RelativeLayout)this.findViewById(this.resourceId("pay_discount_layout"));
        // When SCREEN_ORIENT is 0, the guardian link is taken from rl_linkParent and phone2 is
        // hidden; otherwise the link is taken from phone2.
        if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
            this.phone2Layout.setVisibility(View.GONE);
            this.linkLayout = (RelativeLayout)this.findViewById(this.resourceId("rl_linkParent"));
            this.setupGuardianLink(this.linkLayout);
        }
        else {
            this.setupGuardianLink(this.phone2Layout);
        }
        this.findViewById(this.resourceId("pay1"));
        this.findViewById(this.resourceId("pay2"));
        this.findViewById(this.resourceId("pay3"));
        // Rows four to six are handed to ExpandToggleListener and are bound only when load more is
        // tapped.
        final View pay4View = this.findViewById(this.resourceId("pay4"));
        final View pay5View = this.findViewById(this.resourceId("pay5"));
        final View pay6View = this.findViewById(this.resourceId("pay6"));
        // Up to three methods fit without load more, and row i shows method i-1. The first row
        // gets the top background, and the last row gets the bottom one unless it is also the
        // first. Example: two methods give pay1 top and pay2 bottom; one method gives pay1 top
        // only.
        if (this.availableMethods.size() <= 3) {
            this.loadMoreText.setVisibility(View.GONE);
            for (int i = 1; i <= this.availableMethods.size(); ++i) {
                final View payItem = this.findViewById(this.resourceId("pay" + i));
                if (i == 1) {
                    payItem.setBackgroundResource(R.getDrawableId(this.context, "btn_background_pay_selector_top"));
                }
                if (i != 1 && i == this.availableMethods.size()) {
                    payItem.setBackgroundResource(R.getDrawableId(this.context, "btn_background_pay_selector_bottom"));
                }
                // The index is captured instead of the key, so the tap reads availableMethods as
                // it stands when tapped.
                final int position = i - 1;
                this.bindPayItem(payItem, this.availableMethods.get(position));
                payItem.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        PayMainView.this.onPayMethodSelected(PayMainView.this.availableMethods.get(position));
                    }
                });
            }
        }
        else {
            // With four or more methods, only rows one to three are bound here, and only row one
            // gets a special background.
            for (int n = 1; n <= 3; ++n) {
                final View payItem = this.findViewById(this.resourceId("pay" + n));
                if (n == 1) {
                    payItem.setBackgroundResource(R.getDrawableId(this.context, "btn_background_pay_selector_top"));
                }
                final int index = n - 1;
                this.bindPayItem(payItem, this.availableMethods.get(index));
                payItem.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        PayMainView.this.onPayMethodSelected(PayMainView.this.availableMethods.get(index));
                    }
                });
            }
        }
        // Set in both cases. With three or fewer methods the text is hidden, and the toggle's loop
        // would bind nothing anyway.
        this.loadMoreText.setOnClickListener(new ExpandToggleListener(this, pay4View, pay5View, pay6View));
        if (this.propsInfo != null) {
            this.goodsName.setText(this.propsInfo.getTitle());
            // The layout's current price text serves as the format pattern into which the item
            // price is inserted.
            this.goodsPrice.setText(String.format(this.goodsPrice.getText().toString(), this.propsInfo.getPrice()));
        }
        this.otherPayMethodText = (TextView)this.findViewById(this.resourceId("dkTxtOtherPaymethod"));
        this.otherPayMethodText.setText("\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f");
    }
    
    /**
     * Shows the guardianship link found in layout and stores it in guardianText. It wires colours
     * that change on press and release, plus a click that opens the stored "parenturl" page.
     */
    private void setupGuardianLink(final RelativeLayout layout) {
        (this.guardianText = (TextView)layout.findViewById(this.resourceId("dk_tv_link_parents_guardianship"))).setVisibility(View.VISIBLE);
        this.guardianText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // Action 0 is ACTION_DOWN and 1 is ACTION_UP. Returning false leaves the event
                // unconsumed, so the click listener still fires.
                switch (motionEvent.getAction()) {
                    case 0: {
                        PayMainView.this.guardianText.setTextColor(Color.parseColor("#007BF4"));
                        break;
                    }
                    case 1: {
                        PayMainView.this.guardianText.setTextColor(Color.parseColor("#1f8cf8"));
                        break;
                    }
                }
                return false;
            }
        });
        this.guardianText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final String url = PrefsStore.getInstance(PayMainView.this.mContext).getString("parenturl");
                // When there is no stored URL, a short toast (duration 0) is shown instead of
                // opening a page.
                if (url != null && !url.equals("")) {
                    DateUtils.openWebPage(url, PayMainView.this.mContext, "parents_guardianship");
                    return;
                }
                Toast.makeText(PayMainView.this.mContext, R.getStringId(PayMainView.this.mContext, "dk_payment_yeepay_net_error"), 0).show();
            }
        });
    }
    
    /**
     * Dispatches a cashier row tap by method key. Offline, every key except "phone_sms" is
     * refused, and the toast shows only when the tap is not within 2000 ms of the last.
     */
    final void onPayMethodSelected(final String method) {
        if (!NetworkUtil2.isNetworkAvailable() && !"phone_sms".equals(method)) {
            if (!ClickThrottle.isRapidClick(2000L)) {
                final CustomToast customToast = new CustomToast();
                customToast.init(this.mContext, "\u65e0\u7f51\u7edc\u8fde\u63a5\uff0c\u8bf7\u8fde\u63a5\u7f51\u7edc\u540e\u518d\u64cd\u4f5c", 4000L);
                customToast.setView(LayoutInflater.from(this.mContext).inflate(R.getLayoutId(this.mContext, "dk_networktoast"), null));
                customToast.show();
            }
            return;
        }
        // alipay and tencentmm taps within 2000 ms of the last are dropped. The branch does not
        // return, and none of the later keys matches, so nothing runs.
        if ("alipay".equals(method)) {
            if (!ClickThrottle.isRapidClick(2000L)) {
                StatisticsManager.getInstance().onEvent(Constants.STAT_ALIPAY_TAB_CLICK, "", "", 1);
                this.payWithAlipay();
                return;
            }
        }
        else if ("tencentmm".equals(method)) {
            if (!ClickThrottle.isRapidClick(2000L)) {
                StatisticsManager.getInstance().onEvent(Constants.STAT_TENCENTMM_TAB_CLICK, "", "", 1);
                this.payWithTencentMM();
                return;
            }
        }
        else if ("phone_sms".equals(method)) {
            // phone_sms needs no network and is not throttled. It opens the SMS view with
            // channelView put into the shared intent.
            StatisticsManager.getInstance().onEvent(Constants.STAT_SMS_TAB_CLICK, "", "", 1);
            this.intent.putExtra("channel_view_value", this.channelView);
            SdkInitManager.getInstance().getConnector().getViewController().showView(ViewType.VT_PayMainSMSView, this.intent);
            return;
        }
        // quickpay, gamecard and yeepay are not throttled here.
        if ("quickpay".equals(method)) {
            StatisticsManager.getInstance().onEvent(Constants.STAT_QUICKPAY_TAB_CLICK, "", "", 1);
            this.payWithQuickpay();
            return;
        }
        if ("gamecard".equals(method)) {
            StatisticsManager.getInstance().onEvent(Constants.STAT_GAMECARD_TAB_CLICK, "", "", 1);
            this.payWithGameCard();
            return;
        }
        // yeepay opens the prepaid card view with the item itself rather than an Intent.
        if ("yeepay".equals(method)) {
            StatisticsManager.getInstance().onEvent(Constants.STAT_YEEPAY_TAB_CLICK, "", "", 1);
            SdkInitManager.getInstance().getConnector().getViewController().showView(ViewType.VT_PayMainPrepaidCardView, this.propsInfo);
        }
    }
    
    /**
     * Fills one cashier row for method and makes it visible. When isDiscount is set, the price
     * column first shows the full order price if some listed method carries a discount. Discounted
     * alipay or tencentmm rows then overwrite it with the discounted price and a label, while
     * quickpay, gamecard and yeepay rows hide it.
     */
    private void bindPayItem(final View view, final String method) {
        view.setVisibility(View.VISIBLE);
        final ImageView iconView = (ImageView)view.findViewById(this.resourceId("payicon"));
        final TextView nameText = (TextView)view.findViewById(R.getId(this.context, "payname"));
        final TextView discountText = (TextView)view.findViewById(R.getId(this.context, "discount"));
        final TextView priceText = (TextView)view.findViewById(R.getId(this.context, "price"));
        if (this.isDiscount) {
            // With neither alipay nor tencentmm among the keys, no row can carry a discount, so
            // the price column is hidden.
            if (!this.allMethods.contains("alipay") && !this.allMethods.contains("tencentmm")) {
                priceText.setVisibility(View.INVISIBLE);
            }
            else if (!AppUtil.isTencentMMAvailable(this.mContext) && this.allMethods.contains("tencentmm")) {
                if (this.availableMethods.contains("alipay") && !"1.00".equals(this.alipayDiscount)) {
                    priceText.setText("\u00a5 " + this.orderInfo.getPrice());
                    priceText.setVisibility(View.VISIBLE);
                }
                else {
                    priceText.setVisibility(View.INVISIBLE);
                }
            }
            else if ((this.availableMethods.contains("alipay") && !"1.00".equals(this.alipayDiscount)) || (this.availableMethods.contains("tencentmm") && !"1.00".equals(this.tencentDiscount))) {
                priceText.setText("\u00a5 " + this.orderInfo.getPrice());
                priceText.setVisibility(View.VISIBLE);
            }
        }
        // The label starts hidden and is shown only for a discounted alipay or tencentmm row
        // below.
        discountText.setVisibility(View.INVISIBLE);
        if ("alipay".equals(method)) {
            iconView.setBackgroundResource(R.getDrawableId(this.context, "pay_other_alipay_icon"));
            nameText.setText("\u652f\u4ed8\u5b9d");
            // The discounted text comes from StringUtils.discoutPrice with the order price and the
            // rate. isDiscount alone is not enough; this method's own rate must also differ from
            // "1.00".
            if (this.isDiscount && !"1.00".equals(this.alipayDiscount)) {
                priceText.setText("\u00a5 " + StringUtils.discoutPrice(this.orderInfo.getPrice(), this.alipayDiscount));
                discountText.setText(StringUtils.changeDiscontName(this.alipayDiscount));
                discountText.setVisibility(View.VISIBLE);
            }
        }
        else if ("tencentmm".equals(method)) {
            iconView.setBackgroundResource(R.getDrawableId(this.context, "pay_other_tencentmm_icon"));
            nameText.setText("\u5fae\u4fe1\u652f\u4ed8");
            if (this.isDiscount && !"1.00".equals(this.tencentDiscount)) {
                priceText.setText("\u00a5 " + StringUtils.discoutPrice(this.orderInfo.getPrice(), this.tencentDiscount));
                discountText.setText(StringUtils.changeDiscontName(this.tencentDiscount));
                discountText.setVisibility(View.VISIBLE);
            }
        }
        else if ("phone_sms".equals(method)) {
            iconView.setBackgroundResource(R.getDrawableId(this.context, "pay_other_message_icon"));
            nameText.setText("\u8bdd\u8d39\u652f\u4ed8");
        }
        else if ("quickpay".equals(method)) {
            priceText.setVisibility(View.INVISIBLE);
            iconView.setBackgroundResource(R.getDrawableId(this.context, "pay_other_quickpay_icon"));
            nameText.setText("\u4e00\u952e\u652f\u4ed8");
        }
        else if ("gamecard".equals(method)) {
            priceText.setVisibility(View.INVISIBLE);
            iconView.setBackgroundResource(R.getDrawableId(this.context, "pay_other_gamecard_icon"));
            nameText.setText("\u6e38\u620f\u5361");
        }
        else if ("yeepay".equals(method)) {
            priceText.setVisibility(View.INVISIBLE);
            iconView.setBackgroundResource(R.getDrawableId(this.context, "pay_other_yeepay_icon"));
            nameText.setText("\u5145\u503c\u5361");
        }
    }
    
    /**
     * Holder-based variant of bindPayItem. With isDiscount set, it shows the full price, then
     * writes the discounted price and label for alipay and tencentmm whatever their individual
     * rate.
     */
    private void bindOtherItem(final String method, final PayItemHolder payItemHolder) {
        if (this.isDiscount) {
            payItemHolder.price.setText("\u00a5 " + this.orderInfo.getPrice());
            payItemHolder.price.setVisibility(View.VISIBLE);
        }
        payItemHolder.discount.setVisibility(View.INVISIBLE);
        if ("alipay".equals(method)) {
            payItemHolder.icon.setBackgroundResource(R.getDrawableId(this.context, "pay_other_alipay_icon"));
            payItemHolder.name.setText("\u652f\u4ed8\u5b9d");
            if (this.isDiscount) {
                payItemHolder.price.setText("\u00a5 " + StringUtils.discoutPrice(this.orderInfo.getPrice(), this.alipayDiscount));
                payItemHolder.discount.setText(StringUtils.changeDiscontName(this.alipayDiscount));
                payItemHolder.discount.setVisibility(View.VISIBLE);
            }
        }
        else if ("tencentmm".equals(method)) {
            payItemHolder.icon.setBackgroundResource(R.getDrawableId(this.context, "pay_other_tencentmm_icon"));
            payItemHolder.name.setText("\u5fae\u4fe1\u652f\u4ed8");
            if (this.isDiscount) {
                payItemHolder.price.setText("\u00a5 " + StringUtils.discoutPrice(this.orderInfo.getPrice(), this.tencentDiscount));
                payItemHolder.discount.setText(StringUtils.changeDiscontName(this.tencentDiscount));
                payItemHolder.discount.setVisibility(View.VISIBLE);
            }
        }
        else if ("phone_sms".equals(method)) {
            payItemHolder.icon.setBackgroundResource(R.getDrawableId(this.context, "pay_other_message_icon"));
            payItemHolder.name.setText("\u8bdd\u8d39\u652f\u4ed8");
        }
        else if ("quickpay".equals(method)) {
            payItemHolder.icon.setBackgroundResource(R.getDrawableId(this.context, "pay_other_quickpay_icon"));
            payItemHolder.name.setText("\u4e00\u952e\u652f\u4ed8");
        }
        else if ("gamecard".equals(method)) {
            payItemHolder.icon.setBackgroundResource(R.getDrawableId(this.context, "pay_other_gamecard_icon"));
            payItemHolder.name.setText("\u6e38\u620f\u5361");
        }
        else if ("yeepay".equals(method)) {
            payItemHolder.icon.setBackgroundResource(R.getDrawableId(this.context, "pay_other_yeepay_icon"));
            payItemHolder.name.setText("\u5145\u503c\u5361");
        }
    }
    
    /**
     * Hands the order and channel view to the store flow. When woStoreData is present, its code is
     * first copied into the channel data.
     */
    private void goToWoShop() {
        this.setShow(false);
        this.setAddViewStack(false);
        final OrderData orderData = new OrderData();
        orderData.setOrder(this.orderInfo);
        if (this.woStoreData != null) {
            this.channelView.getChannelData().setCode(this.woStoreData.getCode());
        }
        orderData.setChannelView(this.channelView);
        // The event goes out under the current mViewType and this view's id.
        SdkInitManager.getInstance().getConnector().getViewController().onUICommand(this.mViewType, EventType.ET_GOCPWoShopView, orderData, this.getViewId());
    }
    
    /**
     * The isStill route. It sets up head and footer, stamps the order with the channel, then
     * branches on mViewType. GB and MM hand off to their own views, the other-methods view resumes
     * lastMethod or closes, and the SMS, store, reader and YBK views show a confirmation pane.
     */
    private void showChannelView() {
        this.logger.debug("DKPaycenterMainView viewType = " + this.mViewType);
        StatisticsManager.getInstance().onEvent("page_enter_statistics", "", "", 5);
        this.mainLayout = (LinearLayout)this.findViewById(this.resourceId("dkMainViewLayout"));
        this.initContentView();
        this.initTitleBar();
        this.guardianText.setVisibility(View.VISIBLE);
        // Set before branching, so every hand-off below carries the resolved channel.
        this.orderInfo.setPayChannel(this.channelView.getChannel());
        if (this.mViewType == ViewType.VT_PayCMGBView) {
            final Intent intent = new Intent();
            intent.putExtra("order", this.orderInfo);
            intent.putExtra("channel_view_value", this.channelView);
            this.setShow(false);
            this.setAddViewStack(false);
            // A fresh Intent carries the order and channel view, and the view id argument is 0
            // here rather than getViewId().
            SdkInitManager.getInstance().getConnector().getViewController().onUICommand(ViewType.VT_PayCMGBView, EventType.ET_GOCMGBView, intent, 0);
            return;
        }
        if (this.mViewType == ViewType.VT_PayCMMMView) {
            final Intent intent = new Intent();
            intent.putExtra("order", this.orderInfo);
            intent.putExtra("channel_view_value", this.channelView);
            this.setShow(false);
            this.setAddViewStack(false);
            SdkInitManager.getInstance().getConnector().getViewController().onUICommand(ViewType.VT_PayCMMMView, EventType.ET_GOCMMMView, intent, 0);
            return;
        }
        if (this.mViewType == ViewType.VT_PayMainOtherView) {
            // The flow closes when there is no lastMethod, which is set only when the container
            // asked for a reload, or when it is no longer listed.
            if (this.allMethods == null || !this.allMethods.contains(this.lastMethod)) {
                this.closePayView();
                return;
            }
            // Resume order is alipay, quickpay, tencentmm, gamecard, then yeepay only if enabled.
            // Any other key closes the flow.
            if ("alipay".equals(this.lastMethod)) {
                this.setShow(false);
                this.setAddViewStack(false);
                this.startAlipay();
                return;
            }
            if ("quickpay".equals(this.lastMethod)) {
                this.setShow(false);
                this.setAddViewStack(false);
                this.payWithQuickpay();
                return;
            }
            if ("tencentmm".equals(this.lastMethod)) {
                this.setShow(false);
                this.setAddViewStack(false);
                // tencentmm is stamped on the order here, but payWithTencentMM then overwrites it
                // with the preference-backed channel name.
                this.orderInfo.setPayChannel("tencentmm");
                this.startTencentMMPay();
                return;
            }
            if ("quickpay".equals(this.lastMethod)) {
                this.setShow(false);
                this.setAddViewStack(false);
                StatisticsManager.getInstance().onEvent(Constants.STAT_QUICKPAY_TAB_CLICK, "", "", 1);
                this.payWithQuickpay();
                return;
            }
            if ("gamecard".equals(this.lastMethod)) {
                this.setShow(false);
                this.setAddViewStack(false);
                StatisticsManager.getInstance().onEvent(Constants.STAT_GAMECARD_TAB_CLICK, "", "", 1);
                this.payWithGameCard();
                return;
            }
            if ("yeepay".equals(this.lastMethod) && this.channelView.isYeepayEnabled()) {
                this.setShow(false);
                this.setAddViewStack(false);
                StatisticsManager.getInstance().onEvent(Constants.STAT_YEEPAY_TAB_CLICK, "", "", 1);
                SdkInitManager.getInstance().getConnector().getViewController().showView(ViewType.VT_PayMainPrepaidCardView, this.propsInfo);
                return;
            }
            this.closePayView();
        }
        else {
            // The SMS, store and reader views share one pane choice. "mdo" and "cm_zmzf" channels
            // get the dialog pane, and every other channel gets the SMS tip pane.
            if (this.mViewType == ViewType.VT_PayMainSMSView || this.mViewType == ViewType.VT_PayCPWoShopView || this.mViewType == ViewType.VT_PayWoReadView) {
                if ("mdo".equals(this.channelView.getChannel()) || "mdo".equals(this.channelView.getChannel()) || "cm_zmzf".equals(this.channelView.getChannel())) {
                    this.orderInfo.setPayChannel(this.channelView.getChannel());
                    this.showMdoDialog();
                    return;
                }
                this.orderInfo.setPayChannel(this.channelView.getChannel());
                this.showSmsTipView();
                return;
            }
            else if (this.mViewType == ViewType.VT_PayYBKView) {
                this.orderInfo.setPayChannel(this.channelView.getChannel());
                this.showSmsTipView();
            }
        }
    }
    
    /**
     * Ends the flow through the view controller after turning off the show and view-stack flags.
     */
    private void closePayView() {
        final Intent intent = new Intent();
        intent.putExtra("cp_to_bridetra_data", this.propsInfo);
        intent.putExtra("channel_view_value", this.channelView);
        this.setShow(false);
        this.setAddViewStack(false);
        SdkInitManager.getInstance().getConnector().getViewController().finish();
    }
    
    /**
     * Prices a copy of orderInfo and sends it, so the discount never touches orderInfo's own
     * price. The channel name comes from the "tencentpay_name" preference, defaulting to
     * "tencentmm", and is also stored on orderInfo.
     */
    public void payWithTencentMM() {
        final String channel = PrefsStore.getInstance(this.context).getStringOrDefault("tencentpay_name", "tencentmm");
        this.orderInfo.setPayChannel(channel);
        final PayOrder orderInfo = new PayOrder(this.context);
        orderInfo.setPayChannel(this.orderInfo.payChannel);
        orderInfo.setOrderId(this.orderInfo.orderId);
        orderInfo.setProductId(this.orderInfo.productId);
        orderInfo.itemName = this.orderInfo.itemName;
        orderInfo.setDescription(this.orderInfo.description);
        orderInfo.extraParams = this.orderInfo.extraParams;
        orderInfo.setPrice(this.orderInfo.price);
        // The original price is read from orderInfo before any discount, so it records the
        // undiscounted amount.
        orderInfo.setOriginalPrice(this.orderInfo.getPrice());
        // isDiscount alone decides this step, so the rate passed may be "1.00" when only the
        // alipay rate raised the flag.
        if (this.isDiscount) {
            orderInfo.setPrice(StringUtils.discoutPrice(orderInfo.getPrice(), this.tencentDiscount));
        }
        // The extra tag wraps the digits after the dot, so "0.85" becomes "DK85DK". A rate with no
        // dot gives indexOf -1, so the whole string is used and "1" becomes "DK1DK".
        if (!"1.00".equals(this.tencentDiscount) && StringUtils.haveContent(this.tencentDiscount)) {
            orderInfo.extra = "DK" + this.tencentDiscount.substring(1 + this.tencentDiscount.indexOf(".")) + "DK";
        }
        SdkInitManager.getInstance().getConnector().getViewController().onUICommand(this.mViewType, EventType.ET_GOTencentMMView, orderInfo, this.getViewId());
    }
    
    /**
     * Shows a loading message, prices orderInfo itself with the alipay rate, stamps the "alipay"
     * channel and sends the order.
     */
    public void payWithAlipay() {
        SdkInitManager.getInstance().getConnector().getViewController().showLoading("\u6b63\u5728\u52a0\u8f7d\u4e2d...");
        // Every call starts again from the item price, so the discount is applied only once per
        // call on the same order.
        this.orderInfo.setPrice(this.propsInfo.getPrice());
        this.orderInfo.setOriginalPrice(this.orderInfo.getPrice());
        if (this.isDiscount) {
            this.orderInfo.setPrice(StringUtils.discoutPrice(this.orderInfo.getPrice(), this.alipayDiscount));
        }
        // Same tag rule as the tencentmm path, so "0.90" gives "DK90DK". Without a discount, extra
        // keeps whatever it already held.
        if (!"1.00".equals(this.alipayDiscount) && StringUtils.haveContent(this.alipayDiscount)) {
            this.orderInfo.extra = "DK" + this.alipayDiscount.substring(1 + this.alipayDiscount.indexOf(".")) + "DK";
        }
        this.orderInfo.setPayChannel("alipay");
        SdkInitManager.getInstance().getConnector().getViewController().onUICommand(this.mViewType, EventType.ET_GOAlipayView, this.orderInfo, this.getViewId());
    }
    
    /**
     * Quickpay always starts by fetching the user's bindings, and its screen opens only when that
     * request succeeds.
     */
    public void payWithQuickpay() {
        this.requestQuickpayBindings();
    }
    
    /**
     * Inflates the SMS tip pane and fills the item, game name, price and warning from propsInfo.
     * It also shows a carrier-specific row and routes the confirm button to onClick.
     */
    private void showSmsTipView() {
        StatisticsManager.getInstance().onEvent("sms_show", "", "", 1);
        if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
            this.setThinFlag(true);
        }
        this.smsShown = true;
        this.payStub = (ViewStub)this.findViewById(this.resourceId("dkPaySMSTip"));
        this.payStub.inflate();
        this.goodsName = (TextView)this.findViewById(this.resourceId("dkTxtGoodsName"));
        this.gameName = (TextView)this.findViewById(this.resourceId("dkTxtGameName"));
        this.goodsPrice = (TextView)this.findViewById(this.resourceId("dkTxtGoodsPrice"));
        this.warningText = (TextView)this.findViewById(this.resourceId("dkTxtWarning"));
        (this.confirmButton = (Button)this.findViewById(this.resourceId("dkBtnConfirmPay"))).setOnClickListener(this);
        if (this.propsInfo != null) {
            this.goodsName.setText(this.propsInfo.getTitle());
            this.gameName.setText(DateUtils.getGameName(this.mContext));
            // Both texts are format patterns from the layout, and the item price is inserted into
            // each.
            this.goodsPrice.setText(String.format(this.goodsPrice.getText().toString(), this.propsInfo.getPrice()));
            this.warningText.setText(String.format(this.warningText.getText().toString(), this.propsInfo.getPrice()));
        }
        this.dropdownView = this.findViewById(this.resourceId("dk_pay_dropdown"));
        this.dropdownView.setBackgroundResource(R.getDrawableId(this.mContext, "new_bg_popup1"));
        // Only the three carrier types checked here get an icon and text; any other carrier leaves
        // the row as inflated.
        final DeviceUtil2.CarrierType carrierType = DeviceUtil2.getCarrierType(this.mContext);
        if (DeviceUtil2.CarrierType.ChinaMobile == carrierType) {
            ((ImageView)this.dropdownView.findViewById(this.resourceId("dropdown_iv"))).setImageResource(R.getDrawableId(this.mContext, "pay_sms_cm_icon"));
            ((TextView)this.dropdownView.findViewById(this.resourceId("dropdown_tv"))).setText(this.mContext.getString(R.getStringId(this.mContext, "dk_payment_sms_cm")));
        }
        else if (DeviceUtil2.CarrierType.ChinaTelcom == carrierType) {
            ((ImageView)this.dropdownView.findViewById(this.resourceId("dropdown_iv"))).setImageResource(R.getDrawableId(this.mContext, "pay_sms_ct_icon"));
            ((TextView)this.dropdownView.findViewById(this.resourceId("dropdown_tv"))).setText(this.mContext.getString(R.getStringId(this.mContext, "dk_payment_sms_ct")));
        }
        else if (DeviceUtil2.CarrierType.ChinaUnicom == carrierType) {
            ((ImageView)this.dropdownView.findViewById(this.resourceId("dropdown_iv"))).setImageResource(R.getDrawableId(this.mContext, "pay_sms_cu_icon"));
            ((TextView)this.dropdownView.findViewById(this.resourceId("dropdown_tv"))).setText(this.mContext.getString(R.getStringId(this.mContext, "dk_payment_sms_cu")));
        }
        this.dropdownView.findViewById(this.resourceId("dropdown_arrow_iv")).setVisibility(View.GONE);
        new View.OnClickListener() {
            public void onClick(final View view) {
                final List<String> list = ThirdPayDao.getInstance(PayMainView.this.mContext).getUnsupportedChannels();
                if (!PayMainView.this.channelView.isYeepayEnabled() && list.contains("yeepay")) {
                    list.remove("yeepay");
                }
                if (!AppUtil.isTencentMMAvailable(PayMainView.this.mContext) && list.contains("tencentmm")) {
                    list.remove("tencentmm");
                }
                if (list.isEmpty()) {
                    ToastUtil.showToast(PayMainView.this.containerActivity, "\u6682\u65e0\u5176\u4ed6\u652f\u4ed8\u65b9\u5f0f,\u8bf7\u7a0d\u540e\u518d\u8bd5");
                }
                else {
                    SdkInitManager.getInstance().getConnector().updateView(EventType.ET_TransverseToOther, null, PayMainView.this.hashCode());
                }
                PayMainView.this.confirmButton.setClickable(true);
            }
        };
    }
    
    /**
     * Turns the footer dialog pane into a one-button confirmation. Its text is built from the game
     * name, the item title and the price, used twice. Its button becomes confirmButton and is
     * handled in onClick.
     */
    private void showMdoDialog() {
        StatisticsManager.getInstance().onEvent("mdo_show", "", "", 1);
        if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
            this.setThinFlag(true);
        }
        this.guardianText.setVisibility(View.GONE);
        this.titleLayout.setVisibility(View.GONE);
        this.findViewById(R.getId(this.mContext, "dk_pay_dialog_pane")).setVisibility(View.VISIBLE);
        final TextView textView = (TextView)this.findViewById(R.getId(this.mContext, "dk_dialog_tv_main"));
        textView.setText(String.format("     \u60a8\u5c06\u8d2d\u4e70    \"%s\"  %s,\u4fe1\u606f\u8d39%s\u5143,\u9700\u8981\u53d1\u9001\u4e00\u6761\u77ed\u4fe1%s\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39),\u662f\u5426\u786e\u8ba4\uff1f", DateUtils.getGameName(this.mContext), this.propsInfo.getTitle(), this.propsInfo.getPrice(), this.propsInfo.getPrice()));
        textView.setGravity(0);
        this.findViewById(R.getId(this.mContext, "dk_dialog_btn1")).setVisibility(View.GONE);
        (this.confirmButton = (Button)this.findViewById(R.getId(this.mContext, "dk_dialog_btn2"))).setText("\u786e\u8ba4");
        this.confirmButton.setOnClickListener(this);
    }
    
    /**
     * Splits the methods into a recent section, holding the last successful one, and an other
     * section holding the rest. With no recent match, the recent section is hidden and only the
     * other section is filled.
     */
    private void loadPayMethodViews(final List<String> list) {
        this.recentPayMethodText = (TextView)this.findViewById(this.resourceId("dkTxtRecentPaymethod"));
        this.otherPayMethodText = (TextView)this.findViewById(this.resourceId("dkTxtOtherPaymethod"));
        this.recentLayout = (LinearLayout)this.findViewById(this.resourceId("pay_recent_linearlayout"));
        this.otherLayout = (LinearLayout)this.findViewById(this.resourceId("pay_other_linearlayout"));
        this.otherLayout.setVisibility(View.VISIBLE);
        this.recentTable = (TableLayout)this.findViewById(this.resourceId("pay_recent_tablelayout"));
        this.otherTable = (TableLayout)this.findViewById(this.resourceId("pay_other_tablelayout"));
        final ArrayList<String> recentMethods = new ArrayList<String>();
        // The last successful third-party method moves from list into recentMethods and is rendered
        // in the recent section.
        this.moveRecentMethod(recentMethods, list);
        if (recentMethods.isEmpty()) {
            this.recentLayout.setVisibility(View.GONE);
            this.otherPayMethodText.setText("\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f");
            this.fillPayMethodLayout(list, this.otherLayout);
            return;
        }
        this.fillPayMethodLayout(recentMethods, this.recentLayout);
        this.fillPayMethodLayout(list, this.otherLayout);
    }
    
    /**
     * Moves the entry equal to the "share_last_thirdpay_success" preference from methods to
     * recentMethods. Only the first match moves, so a duplicate key stays in methods. A value that
     * matches no entry, or a null value, changes nothing.
     */
    private void moveRecentMethod(final List<String> recentMethods, final List<String> methods) {
        final String lastPay = PrefsStore.getInstance(this.mContext).getString("share_last_thirdpay_success");
        if (!"".equals(lastPay)) {
            String found = null;
            for (final String method : methods) {
                if (method.equals(lastPay)) {
                    found = method;
                    break;
                }
            }
            if (found != null) {
                recentMethods.add(found);
                methods.remove(found);
            }
        }
    }
    
    /**
     * Lays methods out in a table row by row, two per row, or three per row when SCREEN_ORIENT is
     * 0.
     */
    private void fillPayMethodTable(final List<String> list, final TableLayout tableLayout) {
        int columns = 2;
        if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
            columns = 3;
        }
        // rows is the ceiling of size / columns. Five methods in two columns give 3 rows holding
        // 2, 2 and 1; an empty list adds no rows.
        int rows;
        if (list.size() % columns == 0) {
            rows = list.size() / columns;
        }
        else {
            rows = list.size() / columns + 1;
        }
        for (int i = 0; i < rows; ++i) {
            final TableRow tableRow = new TableRow(this.mContext);
            int count;
            if (list.size() - i * columns >= columns) {
                count = columns;
            }
            else {
                count = list.size() - i * columns;
            }
            for (int j = 0; j < count; ++j) {
                final String method = list.get(i * columns + j);
                final View itemView = LayoutInflater.from(this.mContext).inflate(R.getLayoutId(this.mContext, "dk_new_payment_item"), null, false);
                final int iconId = R.getDrawableId(this.mContext, "pay_other_" + method + "_icon");
                final int nameId = R.getStringId(this.mContext, "channel_" + method);
                // A zero icon or name id leaves the cell added but blank and without a listener.
                // Otherwise the button's tag is the key that onClick dispatches on.
                if (iconId != 0 && nameId != 0) {
                    ((ImageView)itemView.findViewById(R.getId(this.mContext, "item_img"))).setImageResource(iconId);
                    ((TextView)itemView.findViewById(R.getId(this.mContext, "item_name"))).setText(nameId);
                    final Button btnPayMain = (Button)itemView.findViewById(R.getId(this.mContext, "item_main"));
                    btnPayMain.setTag(method);
                    btnPayMain.setOnClickListener(this);
                }
                tableRow.addView(itemView);
            }
            tableLayout.addView(tableRow);
        }
    }
    
    /**
     * Binds the include_id1, include_id2 and following views inside linearLayout to methods in
     * order, so the layout needs one such include per entry.
     */
    private void fillPayMethodLayout(final List<String> list, final LinearLayout linearLayout) {
        for (int i = 1; i <= list.size(); ++i) {
            final String method = list.get(i - 1);
            final View itemView = linearLayout.findViewById(R.getId(this.mContext, "include_id" + i));
            itemView.setVisibility(View.VISIBLE);
            final int iconId = R.getDrawableId(this.mContext, "pay_other_" + method + "_icon");
            final int nameId = R.getStringId(this.mContext, "channel_" + method);
            // Same zero-id rule as the table: the include is made visible but left unbound.
            if (iconId != 0) {
                if (nameId != 0) {
                    final ImageView imageView = (ImageView)itemView.findViewById(R.getId(this.mContext, "item_img"));
                    imageView.setImageResource(iconId);
                    ((TextView)itemView.findViewById(R.getId(this.mContext, "item_name"))).setText(nameId);
                    final Button btnPayMain = (Button)itemView.findViewById(R.getId(this.mContext, "item_main"));
                    btnPayMain.setTag(method);
                    btnPayMain.setOnClickListener(this);
                    // When the app check fails, tencentmm gets a greyed icon and its button is
                    // made unclickable.
                    if (!AppUtil.isTencentMMAvailable(this.mContext) && "tencentmm".equals(method)) {
                        imageView.setImageResource(R.getDrawableId(this.mContext, "pay_other_tencentmm_icon_unable"));
                        btnPayMain.setClickable(false);
                    }
                }
            }
        }
    }
    
    /**
     * Reacts only to the two transverse events, re-opening a view with the item and carrier data
     * copied into a fresh Intent. All other events are ignored.
     */
    @Override
    public void updateWithData(final EventType eventType, final Object data) {
        if (eventType == EventType.ET_TransverseToOther || eventType == EventType.ET_TransverseToSMS) {
            final Intent intent = new Intent();
            intent.putExtra("cp_to_bridetra_data", this.propsInfo);
            intent.putExtra("cm_mdo_data", this.mdoData);
            intent.putExtra("cm_mm_data", this.mmData);
            intent.putExtra("cm_gb_data", this.gbData);
            // Copy of channelView's shared parts. It is used only for the SMS event, where its
            // view type is set to the SMS view.
            final ChannelViewData channelViewData = new ChannelViewData();
            channelViewData.setPrimaryInfo(this.channelView.getPrimaryInfo());
            channelViewData.setSecondaryInfo(this.channelView.getSecondaryInfo());
            channelViewData.setYeepayEnabled(this.channelView.isYeepayEnabled());
            channelViewData.setChannelData(this.channelView.getChannelData());
            if (EventType.ET_TransverseToOther == eventType) {
                // The other-methods view gets a channel view freshly built from the price, not the
                // copy.
                intent.putExtra("channel_view_value", new PayChannelResolver().buildViewData(this.propsInfo.getPrice()));
                SdkInitManager.getInstance().getConnector().getViewController().showView(ViewType.VT_PayMainOtherView, intent);
                return;
            }
            if (EventType.ET_TransverseToSMS == eventType) {
                channelViewData.setViewType(ViewType.VT_PayMainSMSView);
                intent.putExtra("channel_view_value", channelViewData);
                SdkInitManager.getInstance().getConnector().getViewController().showView(ViewType.VT_PayMainSMSView, intent);
            }
        }
    }
    
    @Override
    public void onError(final EventType eventType, final int errorCode) {
    }
    
    /**
     * Only an initial value, since initWithData replaces mViewType with the channel view's type.
     */
    @Override
    protected void setViewType() {
        this.mViewType = ViewType.VT_PayMainBaseView;
    }
    
    @Override
    protected void setListener() {
    }
    
    /**
     * Handles two sources: the confirm button of the SMS tip or dialog pane, and method buttons
     * tagged with a key by fillPayMethodTable or fillPayMethodLayout.
     */
    public void onClick(final View view) {
        if (this.confirmButton == view) {
            // The first confirm always passes, and later ones within 1000 ms of the previous tap
            // are dropped.
            if (this.firstClick) {
                this.firstClick = false;
            }
            else if (ClickThrottle.isRapidClick(1000L)) {
                return;
            }
            // Every confirm route sends this same OrderData, which pairs orderInfo with
            // channelView.
            final OrderData orderData = new OrderData();
            orderData.setOrder(this.orderInfo);
            orderData.setChannelView(this.channelView);
            // Confirm dispatches on mViewType. SMS sends the message, counted as mdo or plain SMS
            // by the order's channel. Store goes to goToWoShop, and reader and YBK send their own
            // events. Other view types do nothing.
            if (this.mViewType == ViewType.VT_PayMainSMSView) {
                if ("mdo".equals(this.orderInfo.payChannel)) {
                    StatisticsManager.getInstance().onEvent(Constants.STAT_MDO_CONFIRM, "", "", 1);
                }
                else {
                    StatisticsManager.getInstance().onEvent(Constants.STAT_SMS_CONFIRM, "", "", 1);
                }
                SdkInitManager.getInstance().getConnector().getViewController().showLoading("\u6b63\u5728\u8d2d\u4e70,\u8bf7\u8010\u5fc3\u7b49\u5f85...");
                SdkInitManager.getInstance().getConnector().getViewController().onUICommand(this.mViewType, EventType.ET_ConfirmSendSMS, orderData, this.getViewId());
                return;
            }
            if (this.mViewType == ViewType.VT_PayCPWoShopView) {
                this.goToWoShop();
                return;
            }
            if (this.mViewType == ViewType.VT_PayWoReadView) {
                SdkInitManager.getInstance().getConnector().getViewController().showLoading("\u6b63\u5728\u8d2d\u4e70,\u8bf7\u8010\u5fc3\u7b49\u5f85...");
                SdkInitManager.getInstance().getConnector().getViewController().onUICommand(this.mViewType, EventType.ET_GOWoReaderView, orderData, this.getViewId());
                return;
            }
            if (this.mViewType == ViewType.VT_PayYBKView) {
                SdkInitManager.getInstance().getConnector().getViewController().showLoading("\u6b63\u5728\u8d2d\u4e70,\u8bf7\u8010\u5fc3\u7b49\u5f85...");
                SdkInitManager.getInstance().getConnector().getViewController().onUICommand(this.mViewType, EventType.ET_CM_YBK_VIEW, orderData, this.getViewId());
            }
        }
        else {
            // Method buttons use ClickThrottle's default window, and a tap on mainLayout skips the
            // throttle check.
            if (this.mainLayout != view && ClickThrottle.isRapidClick()) {
                return;
            }
            // A tag that is none of these keys does nothing, and "phone_sms" has no branch here.
            if ("alipay".equals((String)view.getTag())) {
                StatisticsManager.getInstance().onEvent(Constants.STAT_ALIPAY_TAB_CLICK, "", "", 1);
                this.payWithAlipay();
            }
            else if ("yeepay".equals((String)view.getTag())) {
                StatisticsManager.getInstance().onEvent(Constants.STAT_YEEPAY_TAB_CLICK, "", "", 1);
                SdkInitManager.getInstance().getConnector().getViewController().showView(ViewType.VT_PayMainPrepaidCardView, this.propsInfo);
            }
            else if ("quickpay".equals((String)view.getTag())) {
                StatisticsManager.getInstance().onEvent(Constants.STAT_QUICKPAY_TAB_CLICK, "", "", 1);
                this.payWithQuickpay();
            }
            else if ("tencentmm".equals((String)view.getTag())) {
                // This path sends orderInfo directly on the fixed "tencentmm" channel. Unlike
                // payWithTencentMM, it applies no rate or preference-backed channel name.
                SdkInitManager.getInstance().getConnector().getViewController().showLoading("");
                this.orderInfo.setPayChannel("tencentmm");
                StatisticsManager.getInstance().onEvent(Constants.STAT_TENCENTMM_TAB_CLICK, "", "", 1);
                SdkInitManager.getInstance().getConnector().getViewController().onUICommand(this.mViewType, EventType.ET_GOTencentMMView, this.orderInfo, this.getViewId());
            }
            else if ("gamecard".equals((String)view.getTag())) {
                StatisticsManager.getInstance().onEvent(Constants.STAT_GAMECARD_TAB_CLICK, "", "", 1);
                this.payWithGameCard();
            }
        }
    }
    
    /**
     * Creates a fresh order from the item. It sets the price, the title as description and name,
     * the props id as product id, user data as extra params, status "0" and the current time.
     * gamePropsInfo must not be null.
     */
    public void initOrder(final GamePropsInfo gamePropsInfo) {
        (this.orderInfo = new PayOrder(this.mContext)).setPrice(gamePropsInfo.getPrice());
        this.orderInfo.setDescription(gamePropsInfo.getTitle());
        this.orderInfo.setProductId(gamePropsInfo.getPropsId());
        this.orderInfo.itemName = gamePropsInfo.getTitle();
        this.orderInfo.extraParams = gamePropsInfo.getUserdata();
        this.orderInfo.setStatus("0");
        this.orderInfo.createTime = System.currentTimeMillis();
    }
    
    /**
     * Fetches recharge card data behind a loading message, sending the locally stored version
     * code. The game card view opens only from the success callback.
     */
    public void payWithGameCard() {
        SdkInitManager.getInstance().getConnector().getViewController().showLoading("\u6b63\u5728\u8f7d\u5165,\u8bf7\u7a0d\u7b49...");
        final String requestBody = UserSession.getInstance().buildRechargeCardListParams(GameCardDao.getInstance(this.mContext).getVersionCode());
        HttpClient2.getInstance().sendRequest("https://pay-api.example/standalone/queryRechargeCardList", 146, requestBody, new HttpCallback() {
            @Override
            public void onSuccess(final int requestType, final BaseResponse baseResponse, final int requestId) {
                SdkInitManager.getInstance().getConnector().getViewController().hideLoading();
                final CardListResponse response = (CardListResponse)baseResponse;
                // Cards are imported only when the response carries card JSON, but the view opens
                // either way.
                if (response.getCardListJson() != null) {
                    GameCardDao.getInstance(PayMainView.this.mContext).importCards(response);
                }
                SdkInitManager.getInstance().getConnector().getViewController().showView(ViewType.VT_PayMainGameCardView, PayMainView.this.propsInfo);
            }
            
            @Override
            public void onError(final HttpCallback.HttpError httpError, final int requestId) {
            }
            
            @Override
            public void onProgress(final long current, final long total, final int requestId) {
            }
            
            @Override
            public void onFailure(final int requestType, final int requestId, final int code, final String message) {
                // Failure hides the loading message and leaves the error display to ToastUtil.
                SdkInitManager.getInstance().getConnector().getViewController().hideLoading();
                ToastUtil.handleNetworkError(PayMainView.this.mContext, requestType, requestId, code, message);
            }
        });
    }
    
    /**
     * Fetches the user's quickpay bindings behind a loading message. On success it hands them to
     * QuickPayView through its static channelList, then opens the quickpay view with the item and
     * channel view.
     */
    private void requestQuickpayBindings() {
        SdkInitManager.getInstance().getConnector().getViewController().showLoading("\u6b63\u5728\u8f7d\u5165,\u8bf7\u7a0d\u7b49...");
        final String requestBody = UserSession.getInstance().buildQuickpayBindingParams();
        HttpClient2.getInstance().sendRequest("https://pay-api.example/standalone/getQuickpayBindinglist", 135, requestBody, new HttpCallback() {
            @Override
            public void onSuccess(final int requestType, final BaseResponse baseResponse, final int requestId) {
                SdkInitManager.getInstance().getConnector().getViewController().hideLoading();
                // Written before showView, so the list is already in place when the quickpay view
                // opens.
                QuickPayView.channelList = ((ItemListResponse)baseResponse).getItems();
                final Intent intent = new Intent();
                intent.putExtra("cp_to_bridetra_data", PayMainView.this.propsInfo);
                intent.putExtra("channel_view_value", PayMainView.this.channelView);
                SdkInitManager.getInstance().getConnector().getViewController().showView(ViewType.VT_PayQuickpayView, intent);
            }
            
            @Override
            public void onError(final HttpCallback.HttpError httpError, final int requestId) {
            }
            
            @Override
            public void onProgress(final long current, final long total, final int requestId) {
            }
            
            @Override
            public void onFailure(final int requestType, final int requestId, final int code, final String message) {
                SdkInitManager.getInstance().getConnector().getViewController().hideLoading();
                ToastUtil.handleNetworkError(PayMainView.this.mContext, requestType, requestId, code, message);
            }
        });
    }
    
    public GamePropsInfo getPropsInfo() {
        return this.propsInfo;
    }

    // pay.dialog.PayBaseView names its head, foot and lookups differently; the helpers below keep
    // the names this view uses.
    private int resourceId(final String name) {
        return this.getResId(name);
    }

    /**
     * initFootView runs first, then guardianText is read from the base class's
     * parentsGuardianLink.
     */
    private void initContentView() {
        this.initFootView();
        this.guardianText = this.parentsGuardianLink;
    }

    /**
     * Head buttons are set up before the head layouts are looked up. Callers hide titleLayout and
     * closeLayout right after, so this must run before that.
     */
    private void initTitleBar() {
        this.initHeadButtons();
        this.titleLayout = (RelativeLayout)this.findViewById(this.getResId("dkMainHeadLayout"));
        this.closeLayout = (RelativeLayout)this.findViewById(this.getResId("dkMainHeadCloseLayout"));
    }
    
    // Shows the payment entries beyond the first three once "load more" is tapped.
    static class ExpandToggleListener implements View.OnClickListener
    {
        /**
         * The outer view whose availableMethods, loadMoreText and bindPayItem the toggle uses.
         */
        private final PayMainView payView;
        /**
         * Holds pay4, pay5 and pay6 in order, so method index i maps to moreViews[i - 3].
         */
        private final View[] moreViews;

        ExpandToggleListener(final PayMainView payView, final View pay4View, final View pay5View, final View pay6View) {
            this.payView = payView;
            this.moreViews = new View[] { pay4View, pay5View, pay6View };
        }

        /**
         * Hides the load-more text, then binds methods from index 3 up to the sixth method or the
         * end of the list. Example: five methods bind indices 3 and 4 to pay4 and pay5 and leave
         * pay6 untouched; a seventh method has no row.
         */
        @Override
        public void onClick(final View view) {
            this.payView.loadMoreText.setVisibility(View.GONE);
            for (int i = 3; i < this.payView.availableMethods.size() && i - 3 < this.moreViews.length; ++i) {
                final String method = this.payView.availableMethods.get(i);
                final View item = this.moreViews[i - 3];
                this.payView.bindPayItem(item, method);
                // The key is captured directly, unlike the first three rows, which read
                // availableMethods by index at tap time.
                item.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View clicked) {
                        ExpandToggleListener.this.payView.onPayMethodSelected(method);
                    }
                });
            }
        }
    }
    
    /**
     * Holds one row's views for bindOtherItem, which sets icon, name, discount and price;
     * container is not set there.
     */
    class PayItemHolder
    {
        RelativeLayout container;
        ImageView icon;
        TextView name;
        TextView discount;
        TextView price;
    }
}
