/*
 * Runs a prepaid card payment screen. bindData turns the purchased item into a pending order,
 * inflates the layout, and shows only the carrier tabs that the stored channel config allows for
 * this price. Submitting checks that the card number and password are digit-only, gives the order
 * a fresh id and sends an upload-order request. onEvent reacts to an upload result by sending the
 * card payment request, and to a card-pay result by queuing the order for polling, reporting
 * success or reporting failure. The shared orderInfo is updated and saved at each step, while
 * selectedCarrier drives the tab highlight, the input length limits and the carrier number sent
 * with the card.
 */
package com.bridetra.platform.single.mo9pay;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.bridetra.platform.single.channel.ChannelAmountStore;
import com.bridetra.platform.single.channel.PaymentDatabase;
import com.bridetra.platform.single.service.SdkHolder;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.json.RequestBuilder;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.network.result.CountResult;
import com.bridetra.platform.single.network.result.SmsInfoResult;
import com.bridetra.platform.single.j.PendingOrder;
import com.bridetra.platform.single.pay.channel.PayChannelViewValue;
import com.bridetra.platform.single.payment.ChannelInfo;
import com.bridetra.platform.single.pending.PendingOrderQueue;
import com.bridetra.platform.single.task.OrderQueryTask;
import com.bridetra.platform.single.types.Controller;
import com.bridetra.platform.single.types.Request;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.DeviceUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.SharedPrefs;
import com.bridetra.platform.single.util.ToastUtil;

import java.util.ArrayList;

/**
 * 充值卡充值
 * 
 */

public class CardRechargeView extends PayBaseView implements OnEditorActionListener {

    private Button mobileButton;
    private Button unicomButton;
    private Button telecomButton;
    private EditText cardNumberField;
    private EditText cardPasswordField;
    private Button submitButton;
    private TextView tipText;
    /**
     * Per-carrier maximum input lengths, indexed by selectedCarrier minus one in mobileButton,
     * unicomButton, telecomButton order; for example carrier 2 lets the card number hold 15
     * characters and the password 19.
     */
    private int[] cardNumberLengths = new int[] { 17, 15, 19 };
    /**
     * Password limits for the same three carriers, applied together with the number limits by
     * applyTabFilters.
     */
    private int[] cardPasswordLengths = new int[] { 18, 19, 18 };
    /**
     * First visible carrier button in mobile, unicom, telecom order, set by loadCarriers. bindData
     * clicks it to make the first selection; if no known code is listed it stays null and that
     * click matches no branch in onClick.
     */
    private Button defaultButton;

    /**
     * Resource id of the highlighted tab, used by selectTab to ignore a tap on the tab already
     * chosen; it starts at 0, so the first selection always goes through.
     */
    private int selectedTabId = 0;
    private int selectedCarrier = 1; // 1.mobile 2.unicom 3.telecom

    private GamePropsInfo propsInfo;
    private PendingOrder orderInfo;
    private PayChannelViewValue payController;

    private String lastCarrier;

    private Logger logger = Logger.getLogger(this.getClass().getName());

    public CardRechargeView(Context ctx) {
        super(ctx);
    }

    /**
     * The order of steps matters: fillOrderInfo needs propsInfo, initViews reads propsInfo for the
     * hint and the config lookup, and setupListeners needs the buttons that initViews finds.
     */
    @Override
    public void bindData(Object data) {

        // Records this channel as the last third-party payment used before any payment is
        // attempted.
        SharedPrefs.getInstance(context).putString("share_last_thirdpay", "yeepay");

        // data must be a GamePropsInfo; any other type fails this cast with ClassCastException.
        propsInfo = (GamePropsInfo) data;
        fillOrderInfo(propsInfo);

        container = (ViewGroup) View.inflate(context, ResourceUtil.getLayoutId(context, "dk_payment_channel_rechargecard"), null);
        initViews();
        setupListeners();
        // 默认点击第一个运营商
        onClick(defaultButton);
    }

    private void initViews() {
        initHeadButtons();
        initFootView();

        mobileButton = (Button) findView(ResourceUtil.getId(context, "btnCardRechargeYidong"));
        unicomButton = (Button) findView(ResourceUtil.getId(context, "btnCardRechargeLiantong"));
        telecomButton = (Button) findView(ResourceUtil.getId(context, "btnCardRechargeDianxin"));
        submitButton = (Button) findView(ResourceUtil.getId(context, "btnRecharge"));
        tipText = (TextView) findView(ResourceUtil.getId(context, "tvRechargeTip"));
        cardNumberField = (EditText) findView(ResourceUtil.getId(context, "etCardNumber"));
        cardPasswordField = (EditText) findView(ResourceUtil.getId(context, "etCardPassword"));

        // Shows the item price inside the hint text, using the format string from resources.
        tipText.setText(String.format(context.getString(ResourceUtil.getStringId(context, "dk_payment_hint_yuan")), propsInfo.getPrice()));

        cardPasswordField.setOnEditorActionListener(this);

        // 根据网络运营商，选择默认标签
        DeviceUtil.Carrier carrier = DeviceUtil.getCarrier(context);
        // The device's network carrier only seeds selectedCarrier; loadCarriers may replace it,
        // and the default-button click in bindData sets the final selection.
        switch (carrier) {
        case ChinaMobile:
            selectedCarrier = 1;
            break;
        case ChinaUnicom:
            selectedCarrier = 2;
            break;
        case ChinaTelcom:
            selectedCarrier = 3;
            break;
        default:
            // 其他运营商
            selectedCarrier = 1;
            break;
        }
        // Runs last because it hides buttons found above and may finish the activity when this
        // price has no card option.
        loadCarriers();
    }

    /**
     * Handles two result tags, the order upload result and the card-pay result; any other tag is
     * ignored.
     */
    @Override
    public void onEvent(Request reqTag, Object info) {
        if (reqTag == Request.ET_UploadEndPay) {
            CountResult result = (CountResult) info;
            ToastUtil.showIfDebug(context, "tag:" + result.getTag() + "\n" + "errorcode:" + result.getErrorCode() + "\n" + "errormessage:"
                    + result.getErrorString() + "\n" + "orderstatus:" + result.getCount());

            if (result.getErrorCode() == 0) {
                // On a successful upload, a count of 4 draws a new 15-character random order id
                // and uploads again. This repeats for as long as the server keeps answering 4.
                if (result.getCount() == 4) {
                    orderInfo.orderId = RandomUtil.randomString(15);
                    uploadCardOrder(orderInfo.orderId);
                    return;
                }
                // Any other count registers the order locally and moves on to the card payment
                // request, which reads the card fields as they are at that moment.
                orderInfo.register();
                startCardPay();
            } else {
                SdkHolder.getInstance().getSession().getActivity().hideLoading();
                ToastUtil
                        .showToast(context, context.getString(ResourceUtil.getStringId(context, "dk_payment_error_1001")),
                                1000);
            }
        } else if (reqTag == Request.ET_EndYeeCardPay) {
            // The password field is cleared on every card-pay result, whether it succeeded or not,
            // so a retry needs the password typed again.
            cardPasswordField.setText("");
            SmsInfoResult result = (SmsInfoResult) info;

            ToastUtil.showIfDebug(context, "tag:" + result.getTag() + "\n" + "errorcode:" + result.getErrorCode() + "\n" + "errormessage:"
                    + result.getErrorString() + "\n" + "orderstatus:" + result.getSmsCount());
            // The count is compared as text: for example, a count of 3 becomes "3" and takes the
            // success branch.
            String orderStatus = "" + result.getSmsCount();

            // Result record handed to the pay callback. The order id is filled in from the server
            // reply or, on error, from the local order.
            DKOrderInfoData infodata = new DKOrderInfoData();
            infodata.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_YEEPAY);
            infodata.setDkOrderPrice(orderInfo.getPrice());
            infodata.setDkOrderProductId(orderInfo.itemId);

            if (result.getErrorCode() == 0) {
                infodata.setDkOrderId(result.getSmsContent());
                if (orderStatus.equals("1")) {
                    // Status 1 leaves the loading dialog up and hands the order to the pending
                    // queue. The shared OrderQueryTask is created once and started on a new thread
                    // only while its state compares equal to INVALID.
                    PendingOrderQueue.getInstance().add(orderInfo);
                    // 启动定时任务,如果不存在就发起一个
                    if (Constants.orderQueryTask == null) {
                        Constants.orderQueryTask = new OrderQueryTask(context);
                    }
                    if (Constants.orderQueryTask.getState().compareTo(OrderQueryTask.State.INVALID) == 0) {
                        new Thread(Constants.orderQueryTask).start();
                    }
                } else if (orderStatus.equals("3")) {
                    SdkHolder.getInstance().getSession().getActivity().hideLoading();
                    // The reported price comes from the server reply, not from the local order
                    // price.
                    infodata.setDkOrderPrice(String.valueOf(result.getSmsPrice()));
                    orderInfo.setStatus(orderStatus);
                    SharedPrefs.getInstance(context).putString("share_last_thirdpay_success", "yeepay");
                    PaymentDatabase.getInstance(context).updateOrderStatusByInfo(orderInfo);

                    infodata.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
                    SdkHolder.getInstance().getSession().getPayCallback().onPayResult(3010, infodata);
                    orderInfo.showDialog("\u5145\u503c\u5361\u652f\u4ed8\u6210\u529f,\u70b9\u51fb\u8fd4\u56de\u7ee7\u7eed\u6e38\u620f!");

                } else {
                    // Any status other than 1 or 3 is saved on the order, reported to the server
                    // and passed to the pay callback as a failure.
                    SdkHolder.getInstance().getSession().getActivity().hideLoading();
                    orderInfo.setStatus(orderStatus);
                    PaymentDatabase.getInstance(context).updateOrderStatusByInfo(orderInfo);

                    infodata.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                    RequestBuilder.getInstance().reportOrderResult(3011, infodata);
                    SdkHolder.getInstance().getSession().getPayCallback().onPayResult(3011, infodata);
                }
            } else {
                // An error reply marks the order "2", saves it, and reports failure with the local
                // order id because the reply carries none.
                SdkHolder.getInstance().getSession().getActivity().hideLoading();
                orderInfo.setStatus("2");
                PaymentDatabase.getInstance(context).updateOrderStatusByInfo(orderInfo);
                infodata.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                infodata.setDkOrderId(orderInfo.orderId);
                SdkHolder.getInstance().getSession().getPayCallback().onPayResult(3011, infodata);
            }

        }

    }

    /**
     * Called with an error code instead of a result. A card-pay error clears the password, marks
     * the order "2" and saves it. An upload error only hides loading and shows a toast, leaving
     * the saved order unchanged.
     */
    @Override
    public void onEventCode(Request reqTag, int info) {
        if (Request.ET_EndYeeCardPay == reqTag) {
            cardPasswordField.setText("");
            SdkHolder.getInstance().getSession().getActivity().hideLoading();
            orderInfo.setStatus("2");
            PaymentDatabase.getInstance(context).updateOrderStatusByInfo(orderInfo);
            ToastUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "dk_payment_yeepay_timeout")), 1000);
        } else if (Request.ET_UploadYeeCardPay == reqTag) {
            SdkHolder.getInstance().getSession().getActivity().hideLoading();
            ToastUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "dk_payment_yeepay_net_error")), 1000);
        }

    }

    @Override
    protected void initView() {
        // Sets the controller value that setupListeners checks and that every sendRequest call
        // passes along.
        controller = Controller.VT_PayMainPrepaidCardView;
    }

    @Override
    protected void setupListeners() {
        // The buttons react only if initView has already set controller to this value; otherwise
        // no listener is attached.
        if (controller == Controller.VT_PayMainPrepaidCardView) {
            mobileButton.setOnClickListener(this);
            unicomButton.setOnClickListener(this);
            telecomButton.setOnClickListener(this);
            submitButton.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View view) {
        if (view == mobileButton) {
            selectTab(mobileButton);
        } else if (view == unicomButton) {
            selectTab(unicomButton);
        } else if (view == telecomButton) {
            selectTab(telecomButton);
        } else if (view == submitButton) {
            // A submit tap while offline shows a toast and stops before any order state changes.
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showResToast(context, ResourceUtil.getStringId(context, "dk_payment_error_2003"), 1000);
                return;
            }
            submitCardRecharge();
        }

    }

    /**
     * Creates a fresh order with status "0" from the item's price, title, id and user data. The
     * order id is assigned later, at submit time.
     */
    public void fillOrderInfo(GamePropsInfo props) {
        orderInfo = new PendingOrder(context);
        orderInfo.setPrice(props.getPrice());
        orderInfo.setDesc(props.getTitle());
        orderInfo.setItemId(props.getPropsId());
        orderInfo.itemName = props.getTitle();
        orderInfo.setChannel("yeepay");
        orderInfo.setStatus("0");
        orderInfo.createTime = System.currentTimeMillis();
        orderInfo.extInfo = props.getUserdata();
    }

    private void loadCarriers() {
        // With no stored channel config, or no option for this exact price, the screen finishes;
        // for example, a price of 2 against options of 100 and 1000.
        ChannelInfo channel = ChannelAmountStore.getInstance(context).findYeepayChannel();

        // 比如钱数是2，确有100,1000的充值选项，不能充
        if (channel == null || !channel.priceOptions.containsKey(propsInfo.getPrice())) {
            SdkHolder.getInstance().getSession().getActivity().finish();
            return;
        }
        // The option's card types are a comma-separated list of carrier codes such as "cm,ct".
        String orderStatus = channel.priceOptions.get(propsInfo.getPrice()).getCardTypes();

        String carriers[] = orderStatus.split(",");
        // String.split drops trailing empty strings, so a value made only of commas gives length 0
        // and finishes. An empty value still gives one empty element and passes, which hides all
        // three buttons.
        if (carriers.length < 1) {
            SdkHolder.getInstance().getSession().getActivity().finish();
            return;
        }
        ArrayList<String> list = new ArrayList<String>();
        for (String carrier : carriers) {
            list.add(carrier);
        }
        // For each carrier, a missing code hides its button and, if that carrier was preselected,
        // moves the selection to the first listed code. A present code becomes defaultButton if
        // none is set yet. For example, "cu,ct" on a carrier-1 device hides mobileButton, selects
        // carrier 2 and makes unicomButton the default.
        if (!list.contains("cm")) {
            mobileButton.setVisibility(View.GONE);
            if (selectedCarrier == 1) {
                selectedCarrier = pickDefaultCarrier(list);
                applyTabFilters();
            }
        } else {
            if (defaultButton == null) {
                defaultButton = mobileButton;
            }
        }
        if (!list.contains("cu")) {
            unicomButton.setVisibility(View.GONE);
            if (selectedCarrier == 2) {
                selectedCarrier = pickDefaultCarrier(list);
                applyTabFilters();
            }
        } else {
            if (defaultButton == null) {
                defaultButton = unicomButton;
            }
        }
        if (!list.contains("ct")) {
            telecomButton.setVisibility(View.GONE);
            if (selectedCarrier == 3) {
                selectedCarrier = pickDefaultCarrier(list);
                applyTabFilters();
            }
        } else {
            if (defaultButton == null) {
                defaultButton = telecomButton;
            }
        }

    }

    /**
     * Maps the first listed code to carrier 1, 2 or 3 and records that tab's id, so the later
     * default click on the same tab is skipped. An empty list or an unknown first code keeps the
     * current carrier and tab id.
     */
    private int pickDefaultCarrier(ArrayList<String> carriers) {
        if (carriers.size() > 0) {
            String target = carriers.get(0);
            if (target.equals("cm")) {
                selectedTabId = ResourceUtil.getId(context, "btnCardRechargeYidong");
                return 1;
            }
            if (target.equals("cu")) {
                selectedTabId = ResourceUtil.getId(context, "btnCardRechargeLiantong");
                return 2;
            }
            if (target.equals("ct")) {
                selectedTabId = ResourceUtil.getId(context, "btnCardRechargeDianxin");
                return 3;
            }
        }
        return selectedCarrier;
    }

    /**
     * A repeat tap returns early without redrawing. Otherwise all tabs are cleared, the carrier
     * number is taken from the tapped button's id, and the new tab and length limits are applied.
     */
    public void selectTab(View view) {
        if (selectedTabId == view.getId()) {
            return;
        }
        selectedTabId = view.getId();
        resetTabs();
        if (selectedTabId == mobileButton.getId()) {
            selectedCarrier = 1;
        }
        if (selectedTabId == unicomButton.getId()) {
            selectedCarrier = 2;
        }
        if (selectedTabId == telecomButton.getId()) {
            selectedCarrier = 3;
        }
        applyTabFilters();
    }

    private void resetTabs() {
        // A background resource of 0 removes the selected-tab drawable.
        mobileButton.setBackgroundResource(0);
        mobileButton.setTextColor(Color.parseColor("#333333"));
        unicomButton.setBackgroundResource(0);
        unicomButton.setTextColor(Color.parseColor("#333333"));
        telecomButton.setBackgroundResource(0);
        telecomButton.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * Highlights the tab for selectedCarrier and replaces both fields' filter arrays with that
     * carrier's limits; a value outside 1 to 3 changes nothing.
     */
    private void applyTabFilters() {
        switch (selectedCarrier) {
        case 1:
            mobileButton.setBackgroundResource(ResourceUtil.getDrawableId(context, "tab_selected"));
            mobileButton.setTextColor(Color.parseColor("#ffffff"));
            cardNumberField.setFilters(new InputFilter[] { new LengthFilter(cardNumberLengths[0]) });
            cardPasswordField.setFilters(new InputFilter[] { new LengthFilter(cardPasswordLengths[0]) });
            break;
        case 2:
            unicomButton.setBackgroundResource(ResourceUtil.getDrawableId(context, "tab_selected"));
            unicomButton.setTextColor(Color.parseColor("#ffffff"));
            cardNumberField.setFilters(new InputFilter[] { new LengthFilter(cardNumberLengths[1]) });
            cardPasswordField.setFilters(new InputFilter[] { new LengthFilter(cardPasswordLengths[1]) });
            break;
        case 3:
            telecomButton.setBackgroundResource(ResourceUtil.getDrawableId(context, "tab_selected"));
            telecomButton.setTextColor(Color.parseColor("#ffffff"));
            cardNumberField.setFilters(new InputFilter[] { new LengthFilter(cardNumberLengths[2]) });
            cardPasswordField.setFilters(new InputFilter[] { new LengthFilter(cardPasswordLengths[2]) });
            break;
        }
    }

    /**
     * Consumes the editor action only when offline, after the no-network toast. Online it returns
     * false, and this method itself never submits.
     */
    @Override
    public boolean onEditorAction(TextView tv, int keyCode, KeyEvent event) {
        if(!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showResToast(context, ResourceUtil.getStringId(context, "dk_payment_error_2003"), 1000);
            return true;
            }
        return false;
    }

    private void submitCardRecharge() {

        // The empty checks come before the digit check, so containsNonDigit never sees an empty
        // string from here.
        if (cardNumberField.getText().toString().equals("")) {

            ToastUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "alert_card_num_cannot_null")),
                    1000);
            return;
        }
        if (cardPasswordField.getText().toString().equals("")) {
            ToastUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "alert_card_pwd_cannot_null")),
                    1000);
            return;
        }

        String cardNumber = cardNumberField.getText().toString();
        String cardPassword = cardPasswordField.getText().toString();

        // 检查卡号、卡密是否含有数字以外的字符
        if (!containsNonDigit(cardNumber) && !containsNonDigit(cardPassword)) {

            // The loading dialog stays up until a result or error handler hides it, or until
            // status 1 hands the order to the poller.
            SdkHolder.getInstance().getSession().getActivity().showLoading("\u5145\u503c\u65f6\u95f4\u8f83\u957f\u8bf7\u8010\u5fc3\u7b49\u5019...");
            hideKeyboard();

            // Each submit gets a new random 15-character id, status "1", a new create time and a
            // timestamp in the extra field, and marks the order as not retryable.
            orderInfo.setOrderId(RandomUtil.randomString(15));
            orderInfo.setStatus("1");
            orderInfo.createTime = System.currentTimeMillis();
            orderInfo.setExtra("" + System.currentTimeMillis());
            orderInfo.retryable = false;

            uploadCardOrder(orderInfo.orderId);
        } else {
            ToastUtil.showResToast(context, ResourceUtil.getStringId(context, "dk_incorrect_type_of_card_num_or_pwd"),
                    1000);
        }

    }

    // 检查是否含有数字以外的字符,有则返回true
    private boolean containsNonDigit(String src) {
        for (int i = 0; i < src.length(); i++) {
            if (!Character.isDigit(src.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null. The catch absorbs that and any other failure, so
            // the order upload still goes ahead.
            imm.hideSoftInputFromWindow(SdkHolder.getInstance().getSession().getActivity().getCurrentFocus().getWindowToken(), 2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void uploadCardOrder(String cardOrderId) {
        // Builds the request from orderInfo's current fields, so the order id must be set before
        // this runs. Errors for this tag arrive in onEventCode.
        String cardOrder = RequestBuilder.getInstance().buildUploadOrder(orderInfo.getChannel()
                , orderInfo.getOrderId()
                , orderInfo.getPrice()
                , propsInfo.getPropsId()
                , "", propsInfo.getTitle(), orderInfo.extInfo
        );
        SdkHolder.getInstance().getSession().getActivity()
                .sendRequest(controller, Request.ET_UploadYeeCardPay, cardOrder, this.getIdentity());
    }

    private void startCardPay() {
        // The card fields and selectedCarrier are read at send time, so switching tabs after
        // submit changes what is sent.
        String payCard = RequestBuilder.getInstance().buildCardPay(orderInfo.getOrderId(),
                // 1:mobile : 2:unicom 3:telecom
                selectedCarrier,
                1,
                propsInfo.getPrice(),
                cardNumberField.getText().toString(), cardPasswordField.getText().toString(),
                selectedCarrier, propsInfo.getPropsId()
        );

        SdkHolder.getInstance().getSession().getActivity()
                .sendRequest(controller, Request.ET_StartYeeCardPay, payCard, this.getIdentity());
    }
}
