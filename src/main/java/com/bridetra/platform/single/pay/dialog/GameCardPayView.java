/*
 * Shows the game-card payment page: one tab per prepaid card type offered at the item's price,
 * fields for card number and password, and a recharge button. Submitting checks the fields, gives
 * the PayOrder a new id from IdGenerator.generateId(15) and sends ET_UploadGameCardPay through the
 * container activity. The ET_UploadGameCardPayEnd reply either uploads again under another id or
 * registers the order and sends ET_StartGameCardPay with the card data. The ET_EndGameCardPay
 * reply either queues the order for OrderQueryTask polling or saves it as failed and reports
 * result 3011. selectedIndex, shared by the tab clicks and both request builders, picks the card
 * row used.
 */
package com.bridetra.platform.single.pay.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.database.GameCardDao;
import com.bridetra.platform.single.database.OrderDbManager;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.queue.RingQueue;
import com.bridetra.platform.single.network.NetworkUtils;
import com.bridetra.platform.single.network.response.GameCardPayResult;
import com.bridetra.platform.single.network.response.UploadPayResult;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.sms.OrderQueryTask;
import com.bridetra.platform.single.util.MTAReportUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.IdGenerator;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.util.SdkConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameCardPayView extends PayBaseView implements TextView.OnEditorActionListener {
    /**
     * Per-tab maximum lengths for the card number and password, indexed like channelList;
     * refreshTabSelection sets a length filter only when the array has an entry for the selected
     * index, so while these arrays are empty no limit is set.
     */
    private int[] cardNumberLengths = new int[]{};
    private int[] passwordLengths = new int[]{};
    private Button rechargeButton;
    private TextView tipText;
    private EditText cardNumberEdit, passwordEdit;
    private GamePropsInfo propsInfo;
    private PayOrder payParams;
    private Button[] gameCardButtons;
    private Context context;
    /**
     * Row of channelList and gameCardButtons that is highlighted; lastSelectedIndex is the tab to
     * un-highlight and stays -1 until the first switch, which makes refreshTabSelection skip the
     * reset.
     */
    private int selectedIndex = 0;
    private int lastSelectedIndex = -1;
    /**
     * Card rows from GameCardDao for the order price; each row is read by its "id" key (a numeric
     * card type, parsed in startGameCardPay and looked up in channelNames) and its "cardname" key
     * (the button label).
     */
    private List<Map<String, String>> channelList;
    /**
     * Maps a card row's id to the pay channel string stored on the order; filled once by
     * initChannelNames.
     */
    private Map<String, String> channelNames = new HashMap<String, String>();

    public GameCardPayView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void initWithData(Object data) {
        PreferenceStore.getInstance(context).putString(
                "share_last_thirdpay",
                "gamecard");
        propsInfo = (GamePropsInfo) data;
        // payParams must exist before the card query, which filters on its price, and before
        // updatePayChannel writes to it.
        initPayParams(propsInfo);
        channelList = GameCardDao.getInstance(context).queryCards(
                payParams.getPrice());
        // The layout is inflated into mShowView before initViews looks up the child views by name.
        mShowView = (ViewGroup) View.inflate(context,
                ResourceUtil.getLayoutId(context, "dk_payment_channel_gamecard"), null);
        initChannelNames();
        initViews();
        // Order matters: the buttons must exist before the first tab is highlighted, and
        // updatePayChannel reads channelList at selectedIndex. Both are skipped when the card list
        // is empty.
        if (!channelList.isEmpty()) {
            refreshTabSelection();
            updatePayChannel();
        }
    }

    private void initChannelNames() {
        channelNames.put("4", "JUNNET");
        channelNames.put("5", "SNDACARD");
        channelNames.put("6", "NETEASE");
        channelNames.put("7", "ZHENGTU");
        channelNames.put("8", "SOHU");
        channelNames.put("9", "WANMEI");
        channelNames.put("10", "QQCARD");
        channelNames.put("11", "JIUYOU");
        channelNames.put("12", "TIANXIA");
        channelNames.put("13", "ZONGYOU");
        channelNames.put("14", "TIANHONG");
    }

    /**
     * Does nothing until initPayParams has run; it reads the card row at selectedIndex, so the
     * list must not be empty.
     */
    public void updatePayChannel() {
        if (payParams != null) {
            // An id such as "4" gets its string from channelNames, while an id absent from the
            // map, for example "3", falls back to the generic "gamecard" channel.
            String channelString = channelNames.get(channelList.get(selectedIndex).get("id"));
            if (channelString != null) {
                payParams.setPayChannel(channelString);
            } else {
                payParams.setPayChannel("gamecard");
            }
        }
    }

    private void initViews() {
        initHeadButtons();
        initFootView();
        // One button per card row: the layout must hold views btnGameCard1 to btnGameCardN for N
        // rows, e.g. three cards use btnGameCard1..btnGameCard3; the tag stores the row index that
        // onClick reads back.
        gameCardButtons = new Button[channelList.size()];
        for (int i = 0; i < channelList.size(); i++) {
            gameCardButtons[i] = (Button) findViewById(ResourceUtil.getViewId(context, "btnGameCard" + (i + 1)));
            gameCardButtons[i].setText(channelList.get(i).get("cardname"));
            gameCardButtons[i].setVisibility(View.VISIBLE);
            gameCardButtons[i].setOnClickListener(this);
            gameCardButtons[i].setTag(i);
        }
        rechargeButton = (Button) findViewById(ResourceUtil.getViewId(context, "btnRecharge"));
        rechargeButton.setOnClickListener(this);
        tipText = (TextView) findViewById(ResourceUtil.getViewId(context, "tvRechargeTip"));
        cardNumberEdit = (EditText) findViewById(ResourceUtil.getViewId(context, "etCardNumber"));
        passwordEdit = (EditText) findViewById(ResourceUtil.getViewId(context, "etCardPassword"));
        // The tip puts the item's price into the dk_payment_hint_yuan format string.
        tipText.setText(String.format(context.getString(ResourceUtil.getStringId(context, "dk_payment_hint_yuan")), propsInfo.getPrice()));
        // Only the password field gets the editor action listener, so only its keyboard action is
        // blocked while offline.
        passwordEdit.setOnEditorActionListener(this);

    }

    @Override
    public void updateWithData(EventType event, Object data) {
        // Reply to the order upload. With error code 0, order status 4 gives the order a new id
        // and uploads again, while any other status registers the order and starts the card
        // payment with the entered card data. A nonzero error code ends the loading and shows the
        // dk_payment_error_1001 message.
        if (event == EventType.ET_UploadGameCardPayEnd) {
            UploadPayResult result = (UploadPayResult) data;
            ToastUtil.showIfDebug(context, "tag:" + result.getTag() + "\n" + "errorcode:"
                    + result.getErrorCode() + "\n" + "errormessage:"
                    + result.getErrorMessage() + "\n" + "orderstatus:"
                    + result.getOrderStatus());
            if (result.getErrorCode() == 0) {
                if (result.getOrderStatus() == 4) {
                    payParams.orderId = IdGenerator.generateId(15);
                    startUploadPay(payParams.orderId);
                } else {
                    payParams.registerOrder();
                    startGameCardPay();
                }
            } else {
                SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();
                ToastUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "dk_payment_error_1001")), 1000);
            }
        } else if (event == EventType.ET_EndGameCardPay) {
            // The password is cleared on every payment reply, whatever its outcome.
            passwordEdit.setText("");
            GameCardPayResult result = (GameCardPayResult) data;
            ToastUtil.showIfDebug(context, "tag:" + result.getTag() + "\n" + "errorcode:"
                    + result.getErrorCode() + "\n" + "errormessage:"
                    + result.getErrorMessage() + "\n" + "orderstatus:"
                    + result.getOrderStatus() + "\n"
                    + "orderprice:" + result.getOrderPrice());
            // The status becomes a string for the comparisons with "1" and "3"; infoData carries
            // channel, price and product id for the result callbacks below.
            String orderStatus = result.getOrderStatus() + "";
            DKOrderInfoData infoData = new DKOrderInfoData();
            infoData.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_GAMECARD);
            infoData.setDkOrderPrice(payParams.getPrice());
            infoData.setDkOrderProductId(payParams.productId);
            infoData.setPayChannelString("gamecard");
            if (result.getErrorCode() == 0) {
                infoData.setDkOrderId(result.getOrderId());
                // Statuses "1" and "3" leave the loading shown and hand the order to RingQueue for
                // OrderQueryTask to check; only "3" also sends the pay_gamecard_success event, and
                // only when context is set.
                if (orderStatus.equals("1") || orderStatus.equals("3")) {
                    if ((orderStatus.equals("3")) && (context != null)) {
                        MTAReportUtil.getInstance(context).reportKVEvent("pay_gamecard_success");
                    }
                    payParams.setPayChannel("gamecard");
                    RingQueue.getInstance().offer(payParams);
                    // One OrderQueryTask is kept in SdkConstants.payListener and created on first
                    // use; a thread is started for it only when its state is INVALID, so a task in
                    // any other state gets no new thread.
                    if (SdkConstants.payListener == null) {
                        SdkConstants.payListener = new OrderQueryTask(context);
                    }
                    if (SdkConstants.payListener.getState().compareTo(OrderQueryTask.QueryState.INVALID) == 0) {
                        new Thread(SdkConstants.payListener).start();
                    }

                } else {
                    // Any other status with error code 0 ends the flow as failed: the status is
                    // saved on the order, the order row is updated, and result 3011 is sent with
                    // the order id from the reply.
                    SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();
                    payParams.setStatus(orderStatus);
                    OrderDbManager.getInstance(context).updateOrder(payParams);
                    infoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                    ParamEncoder.getInstance().encode(3011, infoData);
                    SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3011, infoData);
                }
            } else {
                // A nonzero error code saves status "2" and reports 3011 with the local order id,
                // as the reply's id is not read here.
                SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();
                payParams.setStatus("2");
                OrderDbManager.getInstance(context).updateOrder(payParams);
                infoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                infoData.setDkOrderId(payParams.orderId);
                SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3011, infoData);
            }
        }
    }

    @Override
    public void onError(EventType event, int errorCode) {
        // A failed payment request saves the order with status "2" and shows the timeout message;
        // a failed upload only ends the loading and shows the network error, leaving the order as
        // it was.
        if (EventType.ET_EndGameCardPay == event) {
            passwordEdit.setText("");
            SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();
            payParams.setStatus("2");
            OrderDbManager.getInstance(context).updateOrder(payParams);
            ToastUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "dk_payment_yeepay_timeout")), 1000);
        } else if (EventType.ET_UploadGameCardPay == event) {
            SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();
            ToastUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "dk_payment_yeepay_net_error")), 1000);
        }
    }

    @Override
    protected void setViewType() {
        mViewType = ViewType.VT_PayMainGameCardView;
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(final View v) {
        // The recharge button needs a network before submitting; any other clicked view is handled
        // as a card tab only when it carries an Integer tag, as set in initViews.
        if (v == rechargeButton) {
            if (NetworkUtils.isNetworkAvailable()) {
                submitCardPay();
            } else {
                ToastUtil.showResToast(context, ResourceUtil.getStringId(context, "dk_payment_error_2003"), 1000);
            }
        } else {
            if (v.getTag() != null && v.getTag() instanceof Integer) {
                int clickIndex = (Integer) v.getTag();
                // Switches tabs only when a different tab is clicked; e.g. from tab 0, clicking
                // tab 2 sets lastSelectedIndex to 0 and selectedIndex to 2, repaints both buttons
                // and updates the pay channel.
                if (clickIndex != selectedIndex && selectedIndex != lastSelectedIndex) {
                    lastSelectedIndex = selectedIndex;
                    selectedIndex = clickIndex;
                    refreshTabSelection();
                    updatePayChannel();
                }
            }
        }
    }

    /**
     * Builds a new PayOrder from the item with status "0" and channel "gamecard"; the order id is
     * set only later, when the user submits.
     */
    public void initPayParams(GamePropsInfo gamePropsInfo) {
        payParams = new PayOrder(context);
        payParams.setPrice(gamePropsInfo.getPrice());
        payParams.setDescription(gamePropsInfo.getTitle());
        payParams.setProductId(gamePropsInfo.getPropsId());
        payParams.itemName = gamePropsInfo.getTitle();
        payParams.setPayChannel("gamecard");
        payParams.setStatus("0");
        payParams.retryTime = System.currentTimeMillis();
        payParams.extraParams = gamePropsInfo.getUserdata();
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Returning true consumes the editor action so it goes no further while offline; false
        // lets the default handling of the action run.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showResToast(context, ResourceUtil.getStringId(context, "dk_payment_error_2003"), 1000);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 改变tab标签选择状态时调用
     */
    private void refreshTabSelection() {
        // Un-highlights the previous tab before highlighting the selected one, then applies the
        // per-tab length limits.
        if (lastSelectedIndex != -1) {
            gameCardButtons[lastSelectedIndex].setBackgroundResource(0);
            gameCardButtons[lastSelectedIndex].setTextColor(Color.parseColor("#333333")); // 设置未选定时的字体颜色
        }
        gameCardButtons[selectedIndex].setBackgroundResource(ResourceUtil.getDrawableId(context, "tab_selected")); // tab_selected 设置选定时的背景样式
        gameCardButtons[selectedIndex].setTextColor(Color.parseColor("#ffffff")); // 设置选定时的字体颜色
        if (selectedIndex < cardNumberLengths.length) {
            cardNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cardNumberLengths[selectedIndex])});
        }
        if (selectedIndex < passwordLengths.length) {
            passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLengths[selectedIndex])});
        }
    }

    private void submitCardPay() {
        // The empty checks come first, each with its own message, then both values must be digits
        // only; hasNonDigit would let an empty string pass, which these checks already exclude.
        if (cardNumberEdit.getText().toString().equals("")) {
            ToastUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "alert_card_num_cannot_null")), 1000);
            return;
        } else if (passwordEdit.getText().toString().equals("")) {
            ToastUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "alert_card_pwd_cannot_null")), 1000);
            return;
        } else {
            String cardPwd = cardNumberEdit.getText().toString();
            String pwd = passwordEdit.getText().toString();
            if (hasNonDigit(cardPwd) || hasNonDigit(pwd)) {
                ToastUtil.showResToast(context, ResourceUtil.getStringId(context, "dk_incorrect_type_of_card_num_or_pwd"), 1000);
            } else {
                // The loading stays shown across the upload and payment requests until a reply or
                // error handler hides it.
                SdkInitManager.getInstance().getConnector().getContainerActivity().showLoading("充值时间较长请耐心等候...");
                hideKeyboard();
                // Each submit gets a new order id and status "1", and the current time goes into
                // retryTime and extra before the upload reads the order.
                payParams.setOrderId(IdGenerator.generateId(15));
                payParams.setStatus("1");
                payParams.retryTime = System.currentTimeMillis();
                payParams.setExtra(System.currentTimeMillis() + "");
                payParams.waitingResult = false;
                startUploadPay(payParams.orderId);
            }

        }
    }

    /**
     * Returns true at the first character Character.isDigit rejects; e.g. "12a4" stops at index 2
     * and "1234" returns false. Character.isDigit also accepts non-ASCII Unicode digits.
     */
    private boolean hasNonDigit(String cardNumber) {
        for (int i = 0; i < cardNumber.length(); i++) {
            if (!Character.isDigit(cardNumber.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private void hideKeyboard() {
        // If no view has focus, getCurrentFocus returns null; the resulting exception is caught
        // and printed, so a missing focus never stops the submit.
        try {
            InputMethodManager imm =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(SdkInitManager.getInstance().getConnector().getContainerActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startUploadPay(String orderId) {
        // The local string named payParams shadows the field, hence this.payParams; the encoded
        // make-order parameters go with ET_UploadGameCardPay, whose reply arrives in
        // updateWithData.
        String payParams = ParamEncoder.getInstance().buildMakeOrderParams(this.payParams.getPayChannel(), this.payParams.getOrderId(), this.payParams.getPrice(), propsInfo.getPropsId(), "", propsInfo.getTitle(), this.payParams.extraParams);
        SdkInitManager.getInstance().getConnector().getContainerActivity().onUICommand(mViewType, EventType.ET_UploadGameCardPay,
                payParams, getViewId());
    }

    private void startGameCardPay() {
        // The card type is the selected row's "id" parsed as an int, which throws if it is not
        // numeric; it is passed twice together with the price, card number and password.
        int sncsType = Integer.parseInt(channelList.get(selectedIndex).get("id"));
        String payParams = ParamEncoder.getInstance().buildGameCardPayParams(this.payParams.getOrderId(), sncsType, 1, propsInfo.getPrice(), cardNumberEdit.getText().toString(), passwordEdit.getText().toString(), sncsType, propsInfo.getPropsId());
        SdkInitManager.getInstance().getConnector().getContainerActivity().onUICommand(mViewType, EventType.ET_StartGameCardPay, payParams, getViewId());
    }
}
