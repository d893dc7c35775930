/*
 * Drives the pay screen shown inside the SDK container activity. An Intent of game props and
 * carrier channel data is turned into a PayOrder and a ChannelViewData, and the view type in that
 * data picks the layout to build or the view that gets the order. initWithData must run first,
 * because it creates the order, the channel data and the inflated root that every later step uses.
 * User choices come back through onClick, which hands the order to the SdkManager view controller,
 * and through updateWithData, which rebuilds the Intent to switch between the SMS and other-method
 * screens. The quickpay route first fetches a binding list over HTTP and stores it in a static
 * field of QuickPayView before opening that view.
 */
package com.bridetra.platform.single.pay.view;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bridetra.platform.single.config.ConfigManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.dispatch.action.PayViewBuilder;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.QuickpayResponse;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.pay.data.OrderData;
import com.bridetra.platform.single.pay.dialog.QuickPayView;
import com.bridetra.platform.single.view.model.ChannelViewData;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.ui.pay.PayBaseView;
import com.bridetra.platform.single.util.ClickThrottle;
import com.bridetra.platform.single.util.DateUtil;
import com.bridetra.platform.single.util.DeviceUtil2;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PopupUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.PrefsStore;
import com.bridetra.platform.single.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level pay screen. initWithData picks a view type from the channel data, and initPayView either
 * builds the SMS, confirm-dialog or third-party layout or hands off at once to another view.
 */
public class PayMainView extends PayBaseView {

    private LinearLayout mainLayout;

    private Button backButton;
    private Button closeButton;

    private Button retryButton;
    private Button confirmButton;

    private TextView titleView;

    // sms
    private ViewStub smsTipStub;
    private TextView goodsNameView;
    private TextView gameNameView;
    private TextView goodsPriceView;
    private TextView warningView;

    // third part
    private TextView recentPayMethodView;
    private TextView otherPayMethodView;

    private TableLayout recentTable;
    private TableLayout otherTable;

    private LinearLayout recentLayout;
    private LinearLayout otherLayout;

    private LinearLayout extraLayout;
    private Button cancelButton;
    private Button okButton;
    private TextView summaryView;

    /**
     * Created on the first dropdown tap in the SMS view. Later it is only checked with isShowing
     * and dismissed, and each reopen replaces it with a new popup from PopupUtil.
     */
    private PopupWindow popupWindow;

    /**
     * Source of the view type, the pay channel and the yeepay flag. It is set once in initWithData
     * and copied into every Intent this view forwards.
     */
    private ChannelViewData channelViewValue;

    private GamePropsInfo gamePropsInfo;
    /**
     * Built by initOrder before any layout work. Its pay channel is overwritten as the route is
     * chosen; for example, it is set to "alipay" just before the Alipay view is opened.
     */
    private PayOrder orderInfo;

    /**
     * These carrier extras are kept only to pass on: to PayViewBuilder when channel data is built
     * here, and back into the Intent in updateWithData. Any of them is null if its extra was
     * absent.
     */
    private DKCMMdoData mdoData;
    private DKCMMMData mmData;
    private DKCMGBData gbData;

    /**
     * The SMS layout's method selector. It gets a carrier icon and label, and its tap toggles the
     * other-methods popup.
     */
    private View dropdownView;

    /**
     * True when the Intent already carries a ready ChannelViewData; false means one is built here
     * from the props and channel data.
     */
    private boolean channelMode = false;

    private Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * Cleared by the first confirm tap in onClick.
     */
    private boolean firstConfirm = true;

    // house keeping
    private DKContainerActivity containerActivity;

    /**
     * The context must be a DKContainerActivity, or the cast throws ClassCastException. It is also
     * kept in the context field that every resource lookup here uses.
     */
    public PayMainView(Context ctx, boolean isChannel) {
        super(ctx);
        containerActivity = (DKContainerActivity) ctx;
        context = ctx;
        channelMode = isChannel;

    }

    // ui.pay.PayBaseView names its context, type, layout, lookups and parts differently; these
    // fields and the helpers below keep the names this view uses.
    private Context context;
    /**
     * Set from channelViewValue in initWithData. initPayView and onClick read it to choose the
     * layout and the command to send.
     */
    private ViewType viewType;
    private ViewGroup rootView;
    private View contentView;
    private View progressView;

    private int findResId(String name) {
        return getResId(name);
    }

    private View findView(int id) {
        return findViewById(id);
    }

    private int getCallbackId() {
        return getViewId();
    }

    /**
     * Points the base class's shown view at the inflated root, then builds the footer and keeps it
     * as contentView so the confirm dialog and third-party layouts can hide it. progressView is
     * assigned only here, so this must run before initPayView hides it.
     */
    private void initCommonViews() {
        mShowView = rootView;
        initFooterView();
        contentView = footerView;
        progressView = findView(findResId("dk_tv_link_parents_guardianship"));
    }

    private void initTitleBar() {
        initHeaderView();
    }

    @Override
    public void initWithData(Object data) {

        // Expects an Intent. The "cp_to_bridetra_data" extra must be present, because initOrder and
        // the non-channel branch dereference it with no null check.
        Intent intent = (Intent) data;

        gamePropsInfo = (GamePropsInfo) intent
                .getSerializableExtra("cp_to_bridetra_data");

        // channel data
        mdoData = (DKCMMdoData) intent.getSerializableExtra("cm_mdo_data");
        mmData = (DKCMMMData) intent.getSerializableExtra("cm_mm_data");
        gbData = (DKCMGBData) intent.getSerializableExtra("cm_gb_data");

        // The order is created before the channel data is resolved, so that initPayView can stamp
        // the pay channel onto an existing order.
        initOrder(gamePropsInfo);

        // In channel mode the "channel_view_value" extra must be present, since viewType is read
        // from it right after with no null check.
        if (channelMode) {
            // get channel info
            channelViewValue = (ChannelViewData) intent
                    .getSerializableExtra("channel_view_value");
        } else {

            // Outside channel mode the view data is derived from the props id, the price, the
            // three carrier objects and the third-pay setting.
            PayViewBuilder vb = new PayViewBuilder();
            channelViewValue = vb.createPayView(gamePropsInfo.getPropsId(),
                    gamePropsInfo.getPrice(), mdoData, mmData, gbData,
                    gamePropsInfo.getThirdPay());
        }

        viewType = channelViewValue.getViewType();

        // inflate main view
        rootView = (ViewGroup) View.inflate(context,
                ResourceUtil.getLayoutId(context, "dk_new_main_payview"), null);

        // The root is inflated first because initPayView resolves every child view from it.
        initPayView();

    }

    private void initPayView() {

        mainLayout = (LinearLayout) findView(findResId("dkMainViewLayout"));

        initCommonViews();
        initTitleBar();
        // progressView only exists after initCommonViews, which is why that call comes before this
        // line.
        progressView.setVisibility(View.GONE);

        // Each branch starts from the channel named in the view data. The Alipay shortcut and item
        // clicks overwrite it later.
        orderInfo.setPayChannel(channelViewValue.getChannel());

        // The CMGB view type never builds its own layout; it hides itself, stays off the view
        // stack and forwards the order to the CMGB view with callback id 0.
        if (viewType == ViewType.VT_PayCMGBView) {
            Intent intent = new Intent();
            intent.putExtra("order", orderInfo);
            intent.putExtra("channel_view_value", channelViewValue);
            setShow(false);
            setAddViewStack(false);

            SdkManager
                    .getInstance()
                    .getController()
                    .getViewController()
                    .onUICommand(ViewType.VT_PayCMGBView,
                            EventType.ET_GOCMGBView, intent, 0);

        } else if (viewType == ViewType.VT_PayCMMMView) {
            // The CMMM type shows the regular SMS layout. Its confirm tap then forwards to the
            // CMMM view, as onClick shows.
            initSmsView();
        }
        else if (viewType == ViewType.VT_PayMainOtherView) {

            // A saved last successful third-party method can skip the chooser. "alipay" goes
            // straight to the Alipay view and returns. "quickpay", outside channel mode and with a
            // non-empty "display" preference, opens the default quickpay view. Every other case,
            // including quickpay while "display" is empty, falls through to build the chooser.
            String lastPayMethod = PrefsStore.getInstance(context)
                    .getString("share_last_thirdpay_success");

            if (lastPayMethod.equals("alipay")) {
                // As in the CMGB branch, the view is hidden and not added to the view stack before
                // handing the order off.
                setShow(false);
                setAddViewStack(false);
                orderInfo.setPayChannel("alipay");
                SdkManager
                        .getInstance()
                        .getController()
                        .getViewController()
                        .onUICommand(viewType, EventType.ET_GOAlipayView, orderInfo,
                                getCallbackId());
                return;
            } else if (lastPayMethod.equals("quickpay") && !channelMode) {
                if (!"".equals(PrefsStore.getInstance(context).getString("display"))) {
                    // The default quickpay view gets the props and channel data, not a built
                    // order.
                    Intent intent = new Intent();
                    intent.putExtra("cp_to_bridetra_data", gamePropsInfo);
                    intent.putExtra("channel_view_value", channelViewValue);
                    setShow(false);
                    setAddViewStack(false);
                    SdkManager
                            .getInstance()
                            .getController()
                            .getViewController()
                            .showView(ViewType.VT_PayQuickpayDefaultView, intent);
                    return;
                }
            }
            initThirdPartView();

        } else if (viewType == ViewType.VT_PayMainSMSView
                || viewType == ViewType.VT_PayCPWoShopView
                || viewType == ViewType.VT_PayWoReadView) {

            // The "mdo" channel gets the inline confirm dialog. Any other channel of these three
            // view types gets the SMS layout with its dropdown.
            String defaultchan = channelViewValue.getChannel();
            if ("mdo".equals(defaultchan) || "mdo".equals(defaultchan)) {

                orderInfo.setPayChannel(channelViewValue.getChannel());
                initSmsConfirmDialog();

            } else {

                orderInfo.setPayChannel(channelViewValue.getChannel());
                initSmsView();
            }
        }
    }

    /**
     * Builds the SMS layout. It inflates the tip stub, fills in the goods, game and price text,
     * labels the dropdown for the detected carrier, and wires the dropdown to a popup that offers
     * other methods.
     */
    private void initSmsView() {
        if (DKSingleSDKSettings.SCREEN_ORIENT == 0)
            setThinFlag(true);

        smsTipStub = (ViewStub) findView(findResId("dkPaySMSTip"));
        // The stub's views exist only after inflate, so every lookup below must follow this call.
        // A ViewStub can be inflated only once, so this method can run only once per view.
        smsTipStub.inflate();

        goodsNameView = (TextView) findView(findResId("dkTxtGoodsName"));
        gameNameView = (TextView) findView(findResId("dkTxtGameName"));
        goodsPriceView = (TextView) findView(findResId("dkTxtGoodsPrice"));
        warningView = (TextView) findView(findResId("dkTxtWarning"));
        confirmButton = (Button) findView(findResId("dkBtnConfirmPay"));
        confirmButton.setOnClickListener(this);

        if (null != gamePropsInfo) {
            goodsNameView.setText(gamePropsInfo.getTitle());
            gameNameView.setText(DateUtil.getGameName(context));
            // The layout's current text serves as the format pattern and the price is substituted
            // into it. The layout strings therefore need a specifier that matches the price value.
            goodsPriceView.setText(String.format(goodsPriceView.getText()
                    .toString(), gamePropsInfo.getPrice()));
            warningView.setText(String.format(warningView.getText().toString(),
                    gamePropsInfo.getPrice()));
        }

        dropdownView = findView(findResId("dk_pay_dropdown"));
        dropdownView.setBackgroundResource(ResourceUtil.getDrawableId(context,
                "new_bg_popup1"));

        // Only the three listed carriers get their own icon and label. For any other carrier type,
        // the dropdown keeps what the layout defines.
        DeviceUtil2.CarrierType ct = DeviceUtil2.getCarrierType(context);
        if (DeviceUtil2.CarrierType.ChinaMobile == ct) {

            ImageView logo = (ImageView) dropdownView
                    .findViewById(findResId("dropdown_iv"));
            logo.setImageResource(ResourceUtil
                    .getDrawableId(context, "pay_sms_cm_icon"));
            TextView paymethod = (TextView) dropdownView
                    .findViewById(findResId("dropdown_tv"));
            paymethod.setText(context
                    .getString(ResourceUtil.getStringId(context, "dk_payment_sms_cm")));
        } else if (DeviceUtil2.CarrierType.ChinaTelcom == ct) {

            ImageView logo = (ImageView) dropdownView
                    .findViewById(findResId("dropdown_iv"));
            logo.setImageResource(ResourceUtil
                    .getDrawableId(context, "pay_sms_ct_icon"));
            TextView paymethod = (TextView) dropdownView
                    .findViewById(findResId("dropdown_tv"));
            paymethod.setText(context
                    .getString(ResourceUtil.getStringId(context, "dk_payment_sms_ct")));
        } else if (DeviceUtil2.CarrierType.ChinaUnicom == ct) {

            ImageView logo = (ImageView) dropdownView
                    .findViewById(findResId("dropdown_iv"));
            logo.setImageResource(ResourceUtil
                    .getDrawableId(context, "pay_sms_cu_icon"));
            TextView paymethod = (TextView) dropdownView
                    .findViewById(findResId("dropdown_tv"));
            paymethod.setText(context
                    .getString(ResourceUtil.getStringId(context, "dk_payment_sms_cu")));
        }

        // The arrow is hidden, but the whole dropdown stays clickable and still opens the popup.
        dropdownView.findViewById(findResId("dropdown_arrow_iv")).setVisibility(
                View.GONE);

        // Runs when the popup entry is tapped. It posts ET_TransverseToOther through the
        // controller with this view's hashCode as id; updateWithData turns that same event into
        // the other-methods view. It also re-enables the confirm button that was disabled when the
        // popup opened.
        final View.OnClickListener transverseListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SdkManager
                        .getInstance()
                        .getController()
                        .updateView(EventType.ET_TransverseToOther, null,
                                PayMainView.this.hashCode());
                confirmButton.setClickable(true);
            }
        };

        dropdownView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Acts as a toggle. An open popup is closed and confirm is re-enabled; otherwise
                // confirm is disabled while a new popup is shown, so a purchase cannot start with
                // the popup open.
                if (popupWindow != null && popupWindow.isShowing()) {
                    confirmButton.setClickable(true);
                    popupWindow.dismiss();
                } else {
                    confirmButton.setClickable(false);
                    popupWindow = PopupUtil.showPopup(context,
                            ResourceUtil.getDrawableId(context, "other_pay_icon_plus"),
                            "\u5176\u4ed6\u652f\u4ed8\u65b9\u5f0f", dropdownView, transverseListener);
                }

            }

        });
    }

    /**
     * Swaps the regular content for the shared dialog pane. The footer is hidden, the main text
     * states the game, item and price, the first button is hidden, and the second becomes
     * confirmButton so its tap reaches onClick. Unlike initSmsView, it reads gamePropsInfo without
     * a null check.
     */
    private void initSmsConfirmDialog() {

        if (DKSingleSDKSettings.SCREEN_ORIENT == 0)
            setThinFlag(true);
        contentView.setVisibility(View.GONE);
        findView(ResourceUtil.getId(context, "dk_pay_dialog_pane")).setVisibility(
                View.VISIBLE);

        TextView mainText = (TextView) findView(ResourceUtil.getId(context,
                "dk_dialog_tv_main"));
        // The fourth argument repeats the price, so both price placeholders in the message receive
        // the same value.
        mainText.setText(String
                .format("     \u60a8\u5c06\u8d2d\u4e70    \"%s\"  %s,\u4fe1\u606f\u8d39%s\u5143,\u9700\u8981\u53d1\u9001\u4e00\u6761\u77ed\u4fe1%s\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39),\u662f\u5426\u786e\u8ba4\uff1f",
                        DateUtil.getGameName(context), gamePropsInfo.getTitle(),
                        gamePropsInfo.getPrice(), gamePropsInfo.getPrice()));
        // NO_GRAVITY lets the long message start from the top-left, whatever gravity the layout
        // set.
        mainText.setGravity(Gravity.NO_GRAVITY);

        // Only one button is left so the dialog offers a single confirm action; it is wired to
        // this view's onClick like the SMS layout's confirm button.
        View btn1 = findView(ResourceUtil.getId(context, "dk_dialog_btn1"));
        btn1.setVisibility(View.GONE);

        confirmButton = (Button) findView(ResourceUtil.getId(context, "dk_dialog_btn2"));
        confirmButton.setText("\u786e\u8ba4");
        confirmButton.setOnClickListener(this);

    }

    /**
     * Builds the method chooser. A fixed list of alipay and quickpay, plus yeepay when the channel
     * data enables it, is split by moveRecentPayment into a recent part and the rest. Each part is
     * then filled into its pre-laid-out slots.
     */
    private void initThirdPartView() {
        if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
            contentView.setVisibility(View.GONE);
        }

        // The same field now holds this second stub. initPayView calls only one of initSmsView or
        // initThirdPartView, so only one stub is inflated per view.
        smsTipStub = (ViewStub) findView(findResId("dkPayThirdPart"));
        smsTipStub.inflate();

        goodsNameView = (TextView) findView(findResId("dkTxtGoodsName"));
        goodsPriceView = (TextView) findView(findResId("dkTxtGoodsPrice"));

        if (null != gamePropsInfo) {
            goodsNameView.setText(gamePropsInfo.getTitle());
            goodsPriceView.setText(String.format(goodsPriceView.getText()
                    .toString(), gamePropsInfo.getPrice()));
        }

        recentPayMethodView = (TextView) findView(findResId("dkTxtRecentPaymethod"));
        otherPayMethodView = (TextView) findView(findResId("dkTxtOtherPaymethod"));

        recentLayout = (LinearLayout) findView(findResId("pay_recent_linearlayout"));
        otherLayout = (LinearLayout) findView(findResId("pay_other_linearlayout"));

        recentTable = (TableLayout) findView(findResId("pay_recent_tablelayout"));
        otherTable = (TableLayout) findView(findResId("pay_other_tablelayout"));

        List<String> mostpays = new ArrayList<String>();
        List<String> payments = new ArrayList<String>();
        // add payment
        payments.add("alipay");
        payments.add("quickpay");
        if (channelViewValue.isYeepayEnabled())
            payments.add("yeepay");

        // For example, if the saved method is "yeepay" and yeepay is enabled, mostpays becomes
        // [yeepay] and payments becomes [alipay, quickpay]. If yeepay is disabled, nothing moves
        // and mostpays stays empty.
        moveRecentPayment(mostpays, payments);

        // With no recent method, the recent section is hidden and the other section's header is
        // replaced, so all methods appear in one list.
        if (mostpays.isEmpty()) {
            recentLayout.setVisibility(View.GONE);

            otherPayMethodView.setText("\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f");
            fillPaymentItems(payments, otherLayout);
        } else {
            fillPaymentItems(mostpays, recentLayout);
            fillPaymentItems(payments, otherLayout);
        }

    }

    /**
     * Moves the saved last successful method from allpayments into recents if it is still in
     * allpayments; both lists change in place. For example, with [alipay, quickpay, yeepay] and a
     * saved "quickpay", recents becomes [quickpay] and allpayments becomes [alipay, yeepay]. A
     * saved value that is empty or not in the list leaves both lists unchanged.
     */
    private void moveRecentPayment(List<String> recents,
            List<String> allpayments) {
        String lastPayMethod = PrefsStore.getInstance(context).getString(
                "share_last_thirdpay_success");

        if (!"".equals(lastPayMethod)) {
            String method = null;
            // The loop keeps the list's own element and stops at the first match. remove then
            // drops only the first equal entry, so a duplicate would stay in allpayments.
            for (String payment : allpayments) {
                if (payment.equals(lastPayMethod)) {
                    method = payment;
                    break;
                }
            }

            if (method != null) {
                recents.add(method);
                allpayments.remove(method);
            }

        }

    }

    private void fillPaymentTable(List<String> paymentList, TableLayout table) {
        int colnum = 2;

        if (DKSingleSDKSettings.SCREEN_ORIENT == 0)
            colnum = 3;
        // add the payment item
        int rowsnum;
        if (paymentList.size() % colnum == 0)
            rowsnum = paymentList.size() / colnum;
        else
            rowsnum = paymentList.size() / colnum + 1;

        for (int i = 0; i < rowsnum; i++) {
            TableRow row = new TableRow(context);

            // add columns
            int currColNum;
            if (paymentList.size() - i * colnum >= colnum)
                currColNum = colnum;
            else
                currColNum = paymentList.size() - i * colnum;

            for (int j = 0; j < currColNum; j++) {
                String id = paymentList.get(i * colnum + j);
                View viewItem = LayoutInflater.from(context).inflate(
                        ResourceUtil.getLayoutId(context, "dk_new_payment_item"),
                        null, false);

                int imgresid = ResourceUtil.getDrawableId(context, "pay_other_"
                        + id + "_icon");
                int nameresid = ResourceUtil.getStringId(context, "channel_" + id);

                if (imgresid != 0 && nameresid != 0) {

                    ImageView itemImgv = (ImageView) viewItem.findViewById(ResourceUtil.getId(context, "item_img"));
                    itemImgv.setImageResource(imgresid);

                    TextView itemName = (TextView) viewItem
                            .findViewById(ResourceUtil.getId(context, "item_name"));
                    itemName.setText(nameresid);
                    Button itemBtn = (Button) viewItem.findViewById(ResourceUtil.getId(context, "item_main"));

                    itemBtn.setTag(id);
                    itemBtn.setOnClickListener(this);
                }
                row.addView(viewItem);
            }
            table.addView(row);
        }
    }

    /**
     * Fills fixed slots instead of creating views. Entry i, counted from 1, goes into the child
     * with id "include_id" + i inside layout, and that child is made visible. The layout must have
     * a slot for every entry, because findViewById returns null for a missing one and
     * setVisibility would then throw. For example, [alipay, yeepay] fills include_id1 and
     * include_id2, and later slots stay as the layout had them.
     */
    private void fillPaymentItems(List<String> paymentList, LinearLayout layout) {
        for (int i = 1; i <= paymentList.size(); i++) {

            String id = paymentList.get(i - 1);
            View target = layout.findViewById(ResourceUtil.getId(context,
                    "include_id" + i));
            target.setVisibility(View.VISIBLE);

            // The icon and label ids are built from the method name: "alipay" looks up drawable
            // "pay_other_alipay_icon" and string "channel_alipay". If either id is 0, the slot is
            // still shown but gets no image, label or click listener.
            int imgresid = ResourceUtil.getDrawableId(context, "pay_other_"
                    + id + "_icon");
            int nameresid = ResourceUtil.getStringId(context, "channel_" + id);

            if (imgresid != 0 && nameresid != 0) {
                ImageView itemImgv = (ImageView) target.findViewById(ResourceUtil.getId(context, "item_img"));
                itemImgv.setImageResource(imgresid);

                TextView itemName = (TextView) target.findViewById(ResourceUtil.getId(context, "item_name"));
                itemName.setText(nameresid);

                Button itemBtn = (Button) target.findViewById(ResourceUtil.getId(context, "item_main"));

                // The method name is stored as the tag, and onClick reads it back to pick the
                // payment route.
                itemBtn.setTag(id);
                itemBtn.setOnClickListener(this);

            }
        }
    }

    @Override
    public void updateWithData(EventType evt, Object carrier) {
        // Only the two transverse events are handled; any other event is ignored. The outgoing
        // Intent repeats the original props and carrier extras, so the next view can rebuild its
        // order and channel data the way initWithData does here.
        if (evt == EventType.ET_TransverseToOther
                || evt == EventType.ET_TransverseToSMS) {

            Intent intent = new Intent();
            intent.putExtra("cp_to_bridetra_data", gamePropsInfo);
            intent.putExtra("cm_mdo_data", mdoData);
            intent.putExtra("cm_mm_data", mmData);
            intent.putExtra("cm_gb_data", gbData);

            // The copy carries only the primary and secondary info, the yeepay flag and the
            // channel data. It is put in the Intent only on the switch to SMS, where its view type
            // is set to the SMS view.
            ChannelViewData imstCvv = new ChannelViewData();
            imstCvv.setPrimaryInfo(channelViewValue.getPrimaryInfo());
            imstCvv.setSecondaryInfo(channelViewValue.getSecondaryInfo());
            imstCvv.setYeepayEnabled(channelViewValue.isYeepayEnabled());
            imstCvv.setChannelData(channelViewValue.getChannelData());

            if (EventType.ET_TransverseToOther == evt) {
                // Switching to other methods drops the current channel data and uses the builder's
                // default view for the price.
                PayViewBuilder vb = new PayViewBuilder();
                intent.putExtra("channel_view_value",
                        vb.createDefaultView(gamePropsInfo.getPrice()));
                SdkManager
                        .getInstance()
                        .getController()
                        .getViewController()
                        .showView(ViewType.VT_PayMainOtherView, intent);
            } else if (EventType.ET_TransverseToSMS == evt) {
                imstCvv.setViewType(ViewType.VT_PayMainSMSView);
                intent.putExtra("channel_view_value", imstCvv);
                SdkManager
                        .getInstance()
                        .getController()
                        .getViewController()
                        .showView(ViewType.VT_PayMainSMSView, intent);
            }

        }
    }

    @Override
    public void onError(EventType evt, int callbackId) {
    }

    /**
     * Base class hook. initWithData overwrites viewType with the type from the channel data.
     */
    @Override
    protected void setViewType() {
        viewType = ViewType.VT_PayMainBaseView;
    }

    @Override
    protected void setListener() {
    }

    View.OnClickListener itemClickListener = null;

    /**
     * There are two paths. The confirm button starts the purchase for the current view type; any
     * other click is treated as a payment item whose tag names the method.
     */
    @Override
    public void onClick(View v) {
        if (confirmButton == v) {
            // The first confirm tap skips ClickThrottle, so it is never dropped. From the second
            // tap on, a tap that isRapidClick(1000L) flags returns before any loading or command.
            if (firstConfirm) {
                firstConfirm = false;
            } else {
                if (ClickThrottle.isRapidClick(1000L)) {
                    return;
                }
            }
            SdkManager.getInstance().getController().getViewController().showLoading("\u6b63\u5728\u8d2d\u4e70,\u8bf7\u8010\u5fc3\u7b49\u5f85...");
            // OrderData pairs the order with the channel data for the SMS, WoShop and WoRead
            // commands; the CMMM branch sends an Intent instead.
            OrderData payRequest = new OrderData();
            payRequest.setOrder(orderInfo);
            payRequest.setChannelView(channelViewValue);

            if (viewType == ViewType.VT_PayMainSMSView) {

                SdkManager
                        .getInstance()
                        .getController()
                        .getViewController()
                        .onUICommand(viewType, EventType.ET_ConfirmSendSMS,
                                payRequest, getCallbackId());

            } else if (viewType == ViewType.VT_PayCPWoShopView) {
                SdkManager
                        .getInstance()
                        .getController()
                        .getViewController()
                        .onUICommand(viewType, EventType.ET_GOCPWoShopView, payRequest,
                                getCallbackId());
            } else if (viewType == ViewType.VT_PayWoReadView) {
                SdkManager
                        .getInstance()
                        .getController()
                        .getViewController()
                        .onUICommand(viewType, EventType.ET_GOWoReaderView,
                                payRequest, getCallbackId());
            } else if (viewType == ViewType.VT_PayCMMMView) {
                // Like initPayView's CMGB branch, the view hides itself, stays off the view stack
                // and forwards with callback id 0.
                Intent intent = new Intent();
                intent.putExtra("order", orderInfo);
                intent.putExtra("channel_view_value", channelViewValue);
                setShow(false);
                setAddViewStack(false);

                SdkManager
                        .getInstance()
                        .getController()
                        .getViewController()
                        .onUICommand(ViewType.VT_PayCMMMView,
                                EventType.ET_GOCMMMView, intent, 0);

            }
        } else {
            // Item clicks use ClickThrottle's default interval, not the 1000 ms passed for repeat
            // confirm taps.
            if (ClickThrottle.isRapidClick()) {
                return;
            }
            // payment item buttons
            if ("alipay".equals((String) v.getTag())) {
                SdkManager.getInstance().getController().getViewController().showLoading("");
                orderInfo.setPayChannel("alipay");
                SdkManager
                        .getInstance()
                        .getController()
                        .getViewController()
                        .onUICommand(viewType, EventType.ET_GOAlipayView, orderInfo,
                                getCallbackId());
            } else if ("yeepay".equals((String) v.getTag())) {
                SdkManager
                        .getInstance()
                        .getController()
                        .getViewController()
                        .showView(ViewType.VT_PayMainPrepaidCardView,
                                gamePropsInfo);
            } else if ("mo9".equals((String) v.getTag())) {
                SdkManager
                        .getInstance()
                        .getController()
                        .getViewController()
                        .showView(ViewType.VT_PayMo9View, gamePropsInfo);
            } else if ("quickpay".equals((String) v.getTag())) {
                requestQuickpayBinding();
            }
        }
    }

    /**
     * Builds a fresh PayOrder from the props: the price, the title as description, the props id as
     * product id, userdata as extra params, status "0" and the current time as creation time. The
     * argument must not be null, since every getter is called on it.
     */
    public void initOrder(GamePropsInfo intent) {
        orderInfo = new PayOrder(context);
        orderInfo.setPrice(intent.getPrice());
        orderInfo.setDescription(intent.getTitle());
        orderInfo.setProductId(intent.getPropsId());
        orderInfo.description = intent.getTitle();
        orderInfo.extraParams = intent.getUserdata();
        orderInfo.setStatus("0");
        orderInfo.createTime = System.currentTimeMillis();
    }

    /**
     * Shows loading and sends the parameters built by ConfigManager to the binding-list endpoint.
     * On success it opens the quickpay view, and the loading indicator is hidden on both success
     * and failure.
     */
    private void requestQuickpayBinding() {
        SdkManager.getInstance().getController().getViewController().showLoading("\u6b63\u5728\u8f7d\u5165,\u8bf7\u7a0d\u7b49...");
        String orderId = ConfigManager.getInstance().buildQuickpayBindingParams();

        HttpClient
                .getInstance()
                .sendRequest("https://gamesdk.m.platform.example/standalone/getQuickpayBindinglist",
                        135, orderId,
                        new HttpCallback() {

                            @Override
                            public void onError(HttpCallback.HttpError status,
                                    int callbackId) {
                            }

                            @Override
                            public void onSuccess(int event,
                                    BaseResponse response, int callbackId) {
                                SdkManager.getInstance().getController().getViewController().hideLoading();
                                // The response is cast without a check, so this callback expects a
                                // QuickpayResponse.
                                QuickpayResponse rsp = (QuickpayResponse) response;
                                // keep the binding list for the quickpay view
                                QuickPayView.channelList = rsp.getBindingList();
                                // QuickPayView gets its list from the static field set just above,
                                // so that assignment must happen before showView.
                                Intent intent = new Intent();
                                intent.putExtra("cp_to_bridetra_data",
                                        gamePropsInfo);
                                intent.putExtra("channel_view_value",
                                        channelViewValue);
                                SdkManager
                                        .getInstance()
                                        .getController()
                                        .getViewController()
                                        .showView(ViewType.VT_PayQuickpayView,
                                                intent);
                            }

                            @Override
                            public void onProgress(long lenWritten,
                                    long lenTotal, int callbackId) {
                            }

                            @Override
                            public void onFailure(int event, int statusCode,
                                    int errorCode, String errorString) {
                                SdkManager.getInstance().getController().getViewController().hideLoading();
                                // Failures are reported through ToastUtil, and the screen stays on
                                // the chooser.
                                ToastUtil.handleNetworkError(context, event, statusCode,
                                        errorCode, errorString);
                            }
                        });
    }
}
