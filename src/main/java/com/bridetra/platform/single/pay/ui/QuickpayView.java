/*
 * Runs a bank-card quick-pay flow inside a host RelativeLayout. It shows either the cards already
 * bound or a card-number page, then a credit or debit detail form, sends the pay request and runs
 * a phone verification dialog with a 60-second resend countdown. Pages are swapped by pushing the
 * container's current child onto a ViewStack, clearing the container and inflating a new layout,
 * while currentPage records which page is active. paramMap carries the submitted fields and the
 * server-issued verification code from the first pay request, through the verification dialog, to
 * the resubmission. Inner ResponseListener classes poll order status, report success or failure to
 * the SDK's pay result handler and update the card list after an unbind. The container, view host
 * and payment params must be set before initBindCardView or setCardList runs.
 */
package com.bridetra.platform.single.pay.ui;

import android.content.Intent;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.item.CardItem;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.network.response.BindListResponse;
import com.bridetra.platform.single.network.response.PayResponse;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.network.response.UnbindResponse;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.pay.dialog.PayDialog;
import com.bridetra.platform.single.view.ClickGuard;
import com.bridetra.platform.single.util.ExitDialogHelper;
import com.bridetra.platform.single.util.IdGenerator;
import com.bridetra.platform.single.util.PhoneNumberUtil;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps all per-session state in fields rather than in the views, so rebuilding a page keeps the
 * card selection, the stored verification codes and the countdown flags; one instance works
 * against the single Activity passed to its constructor.
 */
public class QuickpayView {
    private static final String LOG_TAG = "DKCreditPayView";
    /**
     * PreferenceStore keys under which payWithSelectedCard remembers the last card used.
     * showBindCardPage preselects the card whose title equals the stored KEY_BIND_ID, and the
     * confirm button wired by initBindCardView builds its bind-pay request entirely from these
     * stored values.
     */
    public static final String KEY_BIND_ID = "bindid";
    public static final String KEY_BANK_NAME = "bankname";
    public static final String KEY_LAST_NUM = "lastnum";
    public static final String KEY_PAY_TYPE = "paytype";
    public static final String KEY_CARD_TYPE = "cardtype";
    /**
     * Holds a masked label made of the bank name, six asterisks and the last digits, for example a
     * bank name followed by ******1234; UnbindCallback clears it together with the id, bank name
     * and last digits when that card is unbound.
     */
    public static final String KEY_DISPLAY = "display";
    
    /**
     * Page tags: each is set on the inflated root view and copied into currentPage.
     * submitCurrentPage and validateVerifyCode use currentPage to choose which group of paramMap
     * keys to read or write, and removeSelectedCard looks for the TAG_CARD_BIND view on the view
     * host.
     */
    private static final String TAG_CARD_BIND = "card_bind";
    private static final String TAG_CREDIT_INPUT = "credit_input";
    private static final String TAG_DEBIT_INPUT = "debit_input";
    private static final String TAG_CARD_NUMBER_INPUT = "card_number_input";
    
    /**
     * The starting value matches no page tag. Until a page is shown, submitCurrentPage therefore
     * sends nothing, and validateVerifyCode finds no stored code, so any code typed counts as a
     * mismatch.
     */
    private String currentPage = "TAG";
    
    private static final int STATE_DEFAULT = 2;
    public static final int CARD_LIMIT = 3;
    /**
     * Also the value that secondsLeft returns to whenever the countdown ends or is stopped, so
     * every run shows 60s, 59s and so on down to 1s before the resend button is enabled again.
     */
    private static  final int COUNTDOWN_SECONDS = 60;///信息验证60秒倒计时
    
    private static final int STATE_INIT =0;

    private int selectedIndex = 0;//被选取的信用卡index
    /**
     * Index of the row whose checkbox is currently checked. The row click handler unchecks this
     * row before checking the new one, so it has to stay in step with selectedIndex whenever the
     * list is rebuilt or a card is removed.
     */
    private int lastSelectedIndex = 0;
    
    /**
     * addCardListener refuses to open the card-number page once cardList holds this many cards.
     */
    private static final int MAX_CARDS = 3;
    
    /**
     * Set from a dialog row's title just before the confirm dialog opens; removeSelectedCard later
     * removes the first card whose title equals it.
     */
    private String unbindCardId = null;//要解绑的信用卡id
    /**
     * Footer of the card picked for unbinding, passed as the phone argument of buildUnbindParams.
     */
    private String unbindCardInfo = null;
    
    /**
     * Tip line inside the verification dialog, used for the empty-code and tries-left messages.
     */
    private TextView tipText;
    /**
     * CardListCallback may replace this list, and removeSelectedCard edits it in place;
     * selectedIndex and lastSelectedIndex are positions in it.
     */
    private List<CardItem> cardList;//已绑定信用卡列表
    /**
     * Passed along in the credit and debit pay parameters.
     */
    String sessionId;
    private CardItem selectedCard=null;//选中的信用卡
    
    ///dialog
    private Dialog mobileVerifyDialog;//手机验证
    /**
     * Views from the most recent bank-manage dialog. removeSelectedCard changes them after an
     * unbind, so showBindDialog must have set them before any unbind reply arrives.
     */
    private TextView bindDialogTipText;//解绑dialog
    private TextView supportBankText;
    private TextView customerNumberText;
    private View dialogDivider;
    private ListView bankListView;//银行列表
    /**
     * Holds one row per bound card on the bound-card page; it is refilled by
     * refreshCreditCardList.
     */
    private LinearLayout linkedCardsLayout;//已绑定信用卡布局
    private LinearLayout dialogContentLayout;//bind list 
    private LinearLayout supportBankLayout;
    private Button bankManageButton;
    /**
     * Resend button in the verification dialog. While countingDown holds, CountdownRunnable
     * rewrites its text every second.
     */
    private Button getCodeButton;
    private EditText verifyCodeInput;
    
    /**
     * validateVerifyCode keeps this value modulo 3, so the third wrong entry wraps it back to 0
     * and closes the dialog.
     */
    public int wrongCodeCount=0;//验证码输错次数
    private Timer countdownTimer;//倒计时
    /**
     * Rebuilt whenever a page is inflated. startCountdown posts it on handler, and it then reposts
     * itself once a second.
     */
    private CountdownRunnable countdownTask;
    
    /**
     * Chooses between the bound-card page and the card-number page, and between the two forms of
     * the bank-manage dialog.
     */
    private boolean hasBoundCards = true;
    /**
     * True while the countdown should keep ticking. Clearing it makes the next tick enable the
     * resend button and stop reposting.
     */
    private boolean countingDown = false;
    /**
     * Gate for starting a countdown. Each new pay attempt and the resend button set it; the end of
     * a countdown and cancelling the dialog clear it.
     */
    private boolean canResend=true;
    /**
     * Keeps startCountdown from posting a second copy of countdownTask while one is running. It is
     * only reset together with canResend, before a new request or a resend.
     */
    private boolean countdownStarted = false;
    private boolean verifyNeeded = false;
    public boolean isFinished = false;
    
    
    
    /**
     * Store shared by the pay click handlers, submitCurrentPage and the verification dialog. Keys
     * are grouped by the prefixes strBind, strCredit and strDebit, one group per page. Each of the
     * three VerifyCode keys holds the code the server returned, or an empty string when none is
     * pending.
     */
    private HashMap<String,String> paramMap = new HashMap<String,String>();
    
    /**
     * Order being paid. Its order id is replaced through IdGenerator before each new pay attempt
     * and on two server error codes, and every request and every result report reads it.
     */
    private PayOrder paymentParams;
    /**
     * Created lazily by startCountdown or showLoading on the calling thread's looper, and then
     * used for the countdown ticks and the delayed status polls; releaseResources sets it back to
     * null.
     */
    private Handler handler;
    
    /**
     * Host layout whose single child is the current page; each page switch pushes that child onto
     * viewHost before clearing the layout.
     */
    private RelativeLayout container;
    Activity activity;
    
    /**
     * One listener shared by the credit, debit and bind pay requests; it tells them apart by the
     * request tag 136, 137 or 138.
     */
    private CardSendCallback sendCallback = new CardSendCallback();
    
    public void setPaymentParams(PayOrder paymentParams) {
        this.paymentParams = paymentParams;
    }
    
    /**
     * The context must be an Activity, since the cast throws ClassCastException otherwise; the
     * activity supplies the inflater, resources, window size and preferences.
     */
    public QuickpayView(Context context) {
    	 activity = (Activity)context;
    }
    
    
    /**
     * Back stack of page views. Each page switch pushes the previous page with addFirst, and
     * removeSelectedCard asks it whether the bound-card page is still stacked.
     */
    private ViewStack viewHost;
    
    public void setViewHost(ViewStack viewHost) {
        this.viewHost = viewHost;
    }
    
    public RelativeLayout getContainer() {
        return container;
    }
    
    public void setContainer(RelativeLayout container) {
        this.container = container;
    }
    
    
    /**
     * Root of the page now shown. bindSupportViews searches inside it for the shared views, so
     * every page method reassigns it before that call.
     */
    private View rootView;

    /**
     * Wires the confirm button of a bound-card layout already inside container, without inflating
     * anything. The request it sends is rebuilt from the card remembered in PreferenceStore, not
     * from cardList.
     */
    public void initBindCardView() {
        // rootView is the container itself here, while the show*Page methods inflate a fresh
        // layout instead.
        rootView = container;
        countdownTask = new CountdownRunnable();
        rootView.setTag(TAG_CARD_BIND);
        
        Button confirmButton = (Button) rootView.findViewById(ResourceUtil.getViewId(activity, "dkBtnConfirmPay"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickGuard drops repeated taps, so one press cannot start two orders.
                if (ClickGuard.getInstance().isRapidClick()){
                    return;
                }
                // A fresh order id for each attempt, because requestBindPay registers and pays
                // under the id paymentParams holds at that moment.
                paymentParams.setOrderId(IdGenerator.generateId(15));
                // Clears any code left from an earlier order, so an old code cannot be matched in
                // the verification dialog for this one.
                paramMap.put("strBindVerifyCode", "");
                paramMap.put("strCreditVerifyCode", "");
                paramMap.put("strDebitVerifyCode", "");
                if(null == paramMap){
                    paramMap = new HashMap<String,String>();
                }
                String id =PreferenceStore.getInstance(activity).getString(KEY_BIND_ID);
                String name =PreferenceStore.getInstance(activity).getString(KEY_BANK_NAME);
                String lastnum =PreferenceStore.getInstance(activity).getString(KEY_LAST_NUM);
                String paytype =PreferenceStore.getInstance(activity).getString(KEY_PAY_TYPE);
                // The card type falls back to 0 when none has been stored.
                int  cardtype =PreferenceStore.getInstance(activity).getInt(KEY_CARD_TYPE, 0);
                // The same values are copied under the bind keys so that submitCurrentPage can
                // send them again together with the code the user types.
                paramMap.put("strBindBindId", id);
                paramMap.put("strBindPayAmount", paymentParams.getPrice());
                paramMap.put("strBindVerifyCode", "");
                paramMap.put("strBindBankName", name);
                paramMap.put("strBindLastNumber", lastnum);
                paramMap.put("strBindPayType", paytype);
                paramMap.put("intBindCardType", String.valueOf(cardtype));
                // The loading indicator is created on the handler; CardSendCallback closes it when
                // the server answers.
                showLoading(activity.getString(ResourceUtil.getStringId(activity, "dk_tip_progress_pay_info")),false);
                requestBindPay(
                		id,
                		paymentParams.getPrice(),
                		"",
                		name,
                		lastnum,
                		paytype,
                		cardtype);
            }
        });
        // Marks the bind page as active, so verification and resubmission use the strBind keys.
        currentPage = TAG_CARD_BIND;
    }

    /**
     * Entry point once the bound cards are known: a null or empty list leads to the card-number
     * page, anything else to the bound-card page.
     */
    public void setCardList(List<CardItem> cardList) {
        this.cardList = cardList;
        if(null == this.cardList || 0 == this.cardList.size()){
            hasBoundCards = false;
        }else{
            hasBoundCards = true;
        }
        showPageForCards();
    }
    
    /**
     * bindSupportViews runs after the page is built because it searches the newly assigned
     * rootView.
     */
    private void showPageForCards(){
        if (hasBoundCards) {
            showBindCardPage();
        }else{
            showCardNumberInputPage();
        }
        bindSupportViews();
    }
    
    /**
     * Finds the views that every page layout shares inside rootView, sets the amount text and the
     * customer-service number, and attaches the bank-list and bank-manage listeners. Every layout
     * it runs on must contain these ids, or findViewById returns null and the setter calls throw.
     */
    private void bindSupportViews(){
        supportBankText = (TextView) rootView.findViewById(
                ResourceUtil.getViewId(activity, "dk_text_view_support_bank"));
        customerNumberText = (TextView) rootView.findViewById(ResourceUtil.getViewId(activity, "tv_customer_number"));
        supportBankLayout = (LinearLayout) rootView.findViewById(
                ResourceUtil.getViewId(activity,
                		"dk_layout_support_bank"));
        bankManageButton = (Button) rootView.findViewById(ResourceUtil.getViewId(activity,
                		"dk_btn_bank_manage"));
        
        TextView fangxinTextView = (TextView) rootView.findViewById(
                ResourceUtil.getViewId(activity,
                		"dk_text_view_fangxin"));
        TextView titleTextView = (TextView) rootView.findViewById(
                ResourceUtil.getViewId(activity,
                		"dk_text_view_credit_pay_title"));
        TextView tvTipContentTextView = (TextView) rootView.findViewById(
                ResourceUtil.getViewId(activity,
                		"dk_tv_tip_select_content"));
        // The amount is the price string followed by 元; for example a price of "6" is shown as 6元.
        tvTipContentTextView.setText(paymentParams.getPrice()+"元");
        String customerNumber = activity.getString(ResourceUtil.getStringId(activity, "dk_payemnt_dialog_cc"));
        customerNumberText.setText(customerNumber);
        supportBankText.setOnClickListener(showBankListListener);
        supportBankLayout.setOnClickListener(showBankListListener);
        bankManageButton.setOnClickListener(toggleBankManageListener);
    }
    
    /**
     * 信用卡选择页面
     */
    private void showBindCardPage() {
        // The current child is pushed before the container is cleared, so viewHost keeps the
        // previous page.
        viewHost.addFirst(container.getChildAt(0));
        container.removeAllViews();
        // Each page gets its own countdown runnable, starting at 60 seconds.
        countdownTask = new CountdownRunnable();
        rootView = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, "dk_payment_credit_bind"), null);
        rootView.setTag(TAG_CARD_BIND);
        linkedCardsLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(activity, "dk_layout_link_credit_card"));
        
        // Preselects the card remembered from the last payment by comparing each title with the
        // stored bind id, and falls back to the first card when none matches. For example, a
        // stored id equal to the second card's title gives selectedIndex 1, and if several titles
        // match, the last one wins. The comparison calls equals on the stored id, so it relies on
        // PreferenceStore returning a non-null string.
        if (null!= cardList && 0 != cardList.size()){
            String id =PreferenceStore.getInstance(activity).getString(KEY_BIND_ID);
            boolean lastCardFound = false;
            for(int i = 0;i < cardList.size();i++){
                if(id.equals(cardList.get(i).getTitle())){
                    lastCardFound = true;
                    cardList.get(i).setSelected(true);
                    selectedIndex = i;
                    lastSelectedIndex = i;
                }
            }
            if(!lastCardFound){//没有上次使用的卡时选中第一张
                cardList.get(0).setSelected(true);
                selectedIndex = 0;
                lastSelectedIndex = 0;
            }
        }
        // Must come after the selection above, so that the checked box in the rebuilt rows matches
        // selectedIndex.
        refreshCreditCardList();
        
        Button confirmPayButton = (Button) rootView.findViewById(ResourceUtil.getViewId(activity, "dk_btn_quickpay_dopay"));//确认支付
        confirmPayButton.setOnClickListener(payClickListener);
        
        RelativeLayout addCardLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getViewId(activity, "dk_layout_other_credit_card"));//添加其他银行卡
        addCardLayout.setOnClickListener(addCardListener);
        
        currentPage = TAG_CARD_BIND;
        // The page is added only after every listener is wired.
        container.addView(rootView);
    }

	/**
     * 输入卡号界面
     */
    private void showCardNumberInputPage() {
        // Card-number page: pushes the current page, then shows a single digits-only field whose
        // next step is handled by PayConfirmClickListener.
        viewHost.addFirst(container.getChildAt(0));
        container.removeAllViews();
        View activityView = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, "dk_payment_cardnumber_input"), null);
        rootView = activityView;
        activityView.setTag(TAG_CARD_NUMBER_INPUT);
        EditText cardNumberEditText = (EditText) activityView.findViewById(ResourceUtil.getViewId(activity, "dk_et_card_number"));
        Button nextButton = (Button) activityView.findViewById(ResourceUtil.getViewId(activity, "dk_btn_input_next_step"));
        // Accepts only the ten digits and asks for the phone keypad, so letters, spaces and
        // separators cannot be typed.
        NumberKeyListener numberKeyListener = new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }

            @Override
            protected char[] getAcceptedChars() {
                char[] data = { '9', '8', '7', '6', '5', '4', '3', '2', '1', '0' };
                return data;
            }
        };
        cardNumberEditText.setKeyListener(numberKeyListener);
        // PayConfirmClickListener receives this view and the card field, and handles the next step
        // from there.
        nextButton.setOnClickListener(new PayConfirmClickListener(this,cardNumberEditText));
        currentPage = TAG_CARD_NUMBER_INPUT;
        container.addView(activityView);
        
        bindSupportViews();
    }
    
    /**
     * Credit form. The card number entered earlier is shown read-only, being neither focusable nor
     * typeable. The phone, expiry and CVV2 fields accept digits only, and CreditPayClickListener
     * keeps the card number as a plain string.
     */
    final void showCreditInputPage(final String cardNumber) {
        viewHost.addFirst(container.getChildAt(0));
        container.removeAllViews();
        countdownTask = new CountdownRunnable();
        rootView = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, "dk_payment_credit_input"), null);
        rootView.setTag(TAG_CREDIT_INPUT);
        EditText cardNumberEditText = (EditText) rootView.findViewById(ResourceUtil.getViewId(activity, "dk_et_credit_number"));
        EditText phoneNumberEditText = (EditText) rootView.findViewById(ResourceUtil.getViewId(activity, "dk_et_credit_phone"));
        EditText dateEditText = (EditText) rootView.findViewById(ResourceUtil.getViewId(activity, "dk_et_credit_date"));
        EditText codeEditText = (EditText) rootView.findViewById(ResourceUtil.getViewId(activity, "dk_et_credit_cvv2"));
        Button payButton = (Button) rootView.findViewById(ResourceUtil.getViewId(activity, "dk_btn_credit_card_pay"));
        cardNumberEditText.setText(cardNumber);
        cardNumberEditText.setFocusable(false);
        cardNumberEditText.setFocusableInTouchMode(false);
        cardNumberEditText.setInputType(InputType.TYPE_NULL);
        NumberKeyListener numberKeyListener = new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }

            @Override
            protected char[] getAcceptedChars() {
                char[] data = { '9', '8', '7', '6', '5', '4', '3', '2', '1', '0' };
                return data;
            }
        };
        phoneNumberEditText.setKeyListener(numberKeyListener);
        dateEditText.setKeyListener(numberKeyListener);
        codeEditText.setKeyListener(numberKeyListener);
        payButton.setOnClickListener(new CreditPayClickListener(cardNumber,phoneNumberEditText,dateEditText,codeEditText));
        currentPage = TAG_CREDIT_INPUT;
        container.addView(rootView);
        
        bindSupportViews();
    }
    
    /**
     * Debit form, built the same way as the credit form. Only the phone and password fields get
     * the digits-only listener; the name and id fields keep whatever input handling the layout
     * gives them.
     */
    final void showDebitInputPage(final String cardNumber) {
        viewHost.addFirst(container.getChildAt(0));
        container.removeAllViews();
        countdownTask = new CountdownRunnable();
        rootView = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, "dk_payment_debit_input"), null);
        rootView.setTag(TAG_DEBIT_INPUT);
        EditText cardNumberEditText = (EditText) rootView.findViewById(ResourceUtil.getViewId(activity, "dk_et_debit_number"));
        EditText nameEditText = (EditText) rootView.findViewById(ResourceUtil.getViewId(activity, "dk_et_debit_username"));
        EditText idEditText = (EditText) rootView.findViewById(ResourceUtil.getViewId(activity, "dk_et_debit_userid"));
        EditText phoneNumberEditText = (EditText) rootView.findViewById(ResourceUtil.getViewId(activity, "dk_et_debit_phone"));
        EditText passwordEditText = (EditText) rootView.findViewById(ResourceUtil.getViewId(activity, "dk_et_debit_password"));
        Button payButton = (Button) rootView.findViewById(ResourceUtil.getViewId(activity, "dk_btn_debit_card_pay"));
        cardNumberEditText.setText(cardNumber);
        cardNumberEditText.setFocusable(false);
        cardNumberEditText.setFocusableInTouchMode(false);
        cardNumberEditText.setInputType(InputType.TYPE_NULL);
        NumberKeyListener numberKeyListener = new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }

            @Override
            protected char[] getAcceptedChars() {
                char[] data = { '9', '8', '7', '6', '5', '4', '3', '2', '1', '0' };
                return data;
            }
        };
        phoneNumberEditText.setKeyListener(numberKeyListener);
        passwordEditText.setKeyListener(numberKeyListener);
        payButton.setOnClickListener(new DebitPayClickListener(cardNumber,nameEditText, idEditText, phoneNumberEditText, passwordEditText));
        currentPage = TAG_DEBIT_INPUT;
        container.addView(rootView);
        
        bindSupportViews();
    }
    
    /************************************* request **********************************/

    private void queryBindList(){
        showLoading(activity.getString(ResourceUtil.getStringId(activity, "dk_tip_progress_pay_info")),false);
    	String paramsCardInfo = ParamEncoder.getInstance().buildBindListParams();
    	NetworkManager.getRequestSender().sendRequest("http://gamesdk.example/standalone/getQuickpayBindinglist", 135, paramsCardInfo, new CardListCallback());
	}
    
    /**
     * Registers the order with requestMakeOrder first, then sends the card details, amount and
     * code under paymentParams' current order id; the reply reaches sendCallback with tag 136. The
     * code is empty on the first attempt and holds the user's entry when the verification dialog
     * resubmits.
     */
    private void requestCreditPay(String cardNumber,
    		String validDate,
    		String cvv2,
    		String phone,
    		String money,
    		String verifyCode) {//信用卡支付
    	requestMakeOrder(paymentParams, false);
    	String params = ParamEncoder.getInstance().buildCreditParams(cardNumber,
    			validDate,
    			cvv2,
    			phone,
    			money,
    			paymentParams.getOrderId(),
    			verifyCode,
    			paymentParams.getExtra(),
    			sessionId);
    	NetworkManager.getRequestSender().sendRequest("http://gamesdk.example/standalone/doCreditQuickpay", 136, params, sendCallback);
	}

    /**
     * Debit counterpart of requestCreditPay: the order is registered first, then the holder's
     * details are sent under tag 137 to the shared sendCallback.
     */
    private void requestDebitPay(String cardNumber,
    		String userName,
    		String userId,
    		String bindPhone,
    		String userPW,
    		String money,
    		String veryfyCode){
    	requestMakeOrder(paymentParams, false);
    	String params = ParamEncoder.getInstance().buildDebitParams(cardNumber,
    			userName,
    			userId,
    			bindPhone,
    			userPW,
    			money,
    			paymentParams.getOrderId(),
    			veryfyCode,
    			paymentParams.getExtra(),
    			sessionId);
    	NetworkManager.getRequestSender().sendRequest("http://gamesdk.example/standalone/doDebitQuickpay", 137, params, sendCallback);
    }
    
    /**
     * Pays with an already bound card: the bind id, bank name, last digits, pay type and card type
     * replace the full card details. The order is registered first, and the reply arrives under
     * tag 138.
     */
    private void requestBindPay(String bindId,
    		String mPayMoney,//金额,
    		String bindVerifyCode,//验证码
    		String bankName,//银行卡名称
    		String lastNumber,//银行卡后4位
    		String payType,//卡品牌
    		int cardType){
    	requestMakeOrder(paymentParams, false);
    	String params = ParamEncoder.getInstance().buildBindParams(bindId,
    			mPayMoney,//金额,
    			paymentParams.getOrderId(),
    			bindVerifyCode,//验证码
    			bankName,//银行卡名称
    			lastNumber,//银行卡后4位
    			paymentParams.getExtra(),
    			payType,//卡品牌
    			cardType);
    	NetworkManager.getRequestSender().sendRequest("http://gamesdk.example/standalone/doBindingQuickpay", 138, params, sendCallback);
    }
    
    /**
     * Asks the server to resend a code for the same order id. No listener is passed, so the reply
     * is not read. Because the resend button empties the code slots first, the next code typed is
     * sent to the server instead of being compared locally.
     */
    private void requestVerifyCodeAgain(String orderId) {//验证码重发订单号
    	String params = ParamEncoder.getInstance().buildResendVerifyCodeParams(orderId);
    	NetworkManager.getRequestSender().sendRequest("http://gamesdk.example/standalone/againGetVerifycode", 139, params, null);
    }
    
    /**
     * Status poll under tag 131. QuickpayOrderCallback schedules another call one second later for
     * as long as the reply status is "1".
     */
    private void queryPayStatus(final String orderId) {//订单支付状态查询
		final String params = ParamEncoder.getInstance().buildQueryPayParams(orderId);
		NetworkManager.getRequestSender().sendRequest("http://gamesdk.example/standalone/queryYibaoPay",
    		131,
    		params,
    		new QuickpayOrderCallback());
	}
    
    /**
     * Sends the unbind under tag 133; UnbindCallback updates the list and preferences when it
     * succeeds.
     */
    private void unbindCard(String cardId, String phone){
    	showLoading(activity.getString(ResourceUtil.getStringId(activity, "dk_tip_progress_pay_info")),false);
    	String params = ParamEncoder.getInstance().buildUnbindParams(cardId, phone);
    	NetworkManager.getRequestSender().sendRequest("http://gamesdk.example/standalone/unbindQuickpayCard", 133, params, new UnbindCallback());
    }
    
    /**
     * Sends the request for the active page again, using the fields saved in paramMap together
     * with the verification code that validateVerifyCode matched or stored. currentPage holds a
     * single tag, so at most one branch runs.
     */
    private void submitCurrentPage(){
        if (TAG_CREDIT_INPUT.equals(currentPage)) {
            String cardNumber = paramMap.get("strCreditCardNum");
            String validDate = paramMap.get("strCreditCardValidDate");
            String cvv2 = paramMap.get("strCreditCardCvv2");
            String phone = paramMap.get("strCreditBindPhone");
            String money = paramMap.get("strCreditPayAmount");
            String code = paramMap.get("strCreditVerifyCode");
            requestCreditPay(cardNumber, validDate, cvv2, phone, money, code);
        }
        if (TAG_DEBIT_INPUT.equals(currentPage)) {
            String cardNum = paramMap.get("strDebitCardNum");
            String userName = paramMap.get("strDebitUserName");
            String userId = paramMap.get("strDebitUserid");
            String bindPhone = paramMap.get("strDebitBindPhone");
            String password = paramMap.get("strDebitPassword");
            String money = paramMap.get("strDebitPayAmount");
            String code = paramMap.get("strDebitVerifyCode");
            requestDebitPay(cardNum, userName, userId, bindPhone, password, money, code);
        }
        if (TAG_CARD_BIND.equals(currentPage)) {
            String bindId = paramMap.get("strBindBindId");
            String mPayMoney = paramMap.get("strBindPayAmount");//bind-pay
            String bindVerifyCode = paramMap.get("strBindVerifyCode");//bind-pay
            String bankName = paramMap.get("strBindBankName");//bind-pay
            String lastNumber = paramMap.get("strBindLastNumber");//bind-pay
            String payType = paramMap.get("strBindPayType");//bind-pay
            // Integer.valueOf throws if intBindCardType was never filled. Both bind paths store
            // String.valueOf of the card type before any request, which avoids that.
            int cardType = Integer.valueOf(paramMap.get("intBindCardType"));//bind-pay
            requestBindPay(bindId,mPayMoney, bindVerifyCode, bankName, lastNumber, payType, cardType);
        }
    }
    
    /**
     * Looks up card details for the given bank string under tag 134; the caller supplies the
     * listener.
     */
    void requestCardInfo(String bank,ResponseListener responseListener) {//卡信息请求
        String params = ParamEncoder.getInstance().buildCardInfoParams(bank);
        NetworkManager.getRequestSender().sendRequest("http://gamesdk.example/standalone/getCardInfo", 134, params, responseListener);
    }
    
    
    /**
     * countingDown is set before the guard, so a call that starts no new run still keeps a running
     * countdown ticking. A new run begins only when resending is allowed and none has started
     * since the last reset. It disables the resend button and posts the runnable straight away,
     * which shows 60s and then reposts itself each second.
     */
    private  void startCountdown(){//开始倒计时 
        countingDown = true;
        if(canResend && !countdownStarted){            
            getCodeButton.setEnabled(false);
            countdownStarted = true;
            if(null == handler){
            	handler=new Handler();
            }
            countdownTask.setSecondsLeft(COUNTDOWN_SECONDS);
            handler.post(countdownTask);
        }
    }
 
    /**
     * Maps the chosen card's fields: the title is the bind id, the subtitle the bank name, the
     * summary the last digits, the footer the pay type and the position the card type. It stores
     * them in paramMap for resubmission and in PreferenceStore so the next session preselects this
     * card, then starts the bind-pay request with an empty code.
     */
    private void payWithSelectedCard(){//使用选择的卡进行支付
        String code ="";
        String payAmount = paymentParams.getPrice();
        String bindId = cardList.get(selectedIndex).getTitle();//bind-pay
        String bankName = cardList.get(selectedIndex).getSubtitle();//支付银行;
        String lastNumber = cardList.get(selectedIndex).getSummary();//卡号后4位
        String payType = cardList.get(selectedIndex).getFooter();//支付类型
        int cardType = cardList.get(selectedIndex).getPosition();//卡类型;
        
        if(null == paramMap){
            paramMap = new HashMap<String,String>();
        }
        paramMap.put("strBindBindId", bindId);
        paramMap.put("strBindPayAmount", payAmount);
        paramMap.put("strBindVerifyCode", code);
        paramMap.put("strBindBankName", bankName);
        paramMap.put("strBindLastNumber", lastNumber);
        paramMap.put("strBindPayType", payType);
        paramMap.put("intBindCardType", String.valueOf(cardType));
        PreferenceStore.getInstance(activity).putString(KEY_BIND_ID,bindId);
        PreferenceStore.getInstance(activity).putString(KEY_BANK_NAME,bankName);
        PreferenceStore.getInstance(activity).putString(KEY_LAST_NUM,lastNumber);
        PreferenceStore.getInstance(activity).putString(KEY_PAY_TYPE,payType);
        PreferenceStore.getInstance(activity).putInt(KEY_CARD_TYPE,cardType);
        // For example, a bank name and last digits 1234 are stored as the bank name followed by
        // ******1234.
        PreferenceStore.getInstance(activity).putString(KEY_DISPLAY,bankName+"******"+lastNumber);
        // Allows a new countdown in the verification dialog that this request may open.
        canResend = true;
        countdownStarted = false;
        showLoading(activity.getString(ResourceUtil.getStringId(activity, "dk_tip_progress_pay_info")),false);
        requestBindPay(bindId,payAmount, code, bankName, lastNumber, payType, cardType);
    } 
    
    /**
     * Removes the first card whose title equals unbindCardId, reselects index 0 and rebuilds both
     * the page list and the dialog list. When the last card is gone, the dialog switches to its
     * empty tip. If the bound-card page is also absent from viewHost's stack, the container is
     * replaced by the card-number page.
     */
    private void removeSelectedCard(){//在列表中移除已解绑的信用卡，选中列表第一张
        if (null==cardList) {
            return;
        }
        for(int i = 0; i < cardList.size(); i++){
            CardItem item = cardList.get(i);
            if(unbindCardId.equals(item.getTitle())){
                cardList.remove(i);
                break;
            }
        }
        if(null == cardList || 0 == cardList.size()){//do nothing
        }else{
            cardList.get(0).setSelected(true);
            selectedIndex = 0;
            lastSelectedIndex = 0;
        }
        refreshCreditCardList();
        refreshDialogCardList();
        LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(-1,-2);
        if(0 == cardList.size()){
            hasBoundCards = false;
            bindDialogTipText.setVisibility(View.VISIBLE);
            dialogDivider.setVisibility(View.VISIBLE);
            linkedCardsLayout.setVisibility(View.GONE);
            linkedCardsLayout.setVisibility(View.GONE);
            // findViewByTag looks up the bound-card page on the stack; the page is swapped only
            // when that page is not stacked.
            if (!viewHost.isInStack(viewHost.findViewByTag(TAG_CARD_BIND))) {
                container.removeAllViews();
                showCardNumberInputPage();
            }
        }
    }
    
    ///编辑框错误状态重置为默认状态
    private void resetInputBackgrounds(EditText e1,EditText e2,EditText e3){
        if(null != e1){
            e1.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_payment_edittext_selector"));
        }
        if(null != e2){
            e2.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_payment_edittext_selector"));
        }
        if(null != e3){
            e3.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_payment_edittext_selector"));
        }
    }
    
    ///编辑框错误状态重置为默认状态
    private void resetInputBackgrounds(EditText e1,EditText e2,EditText e3,EditText e4){
        if(null != e1){
            e1.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_payment_edittext_selector"));
        }
        if(null != e2){
            e2.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_payment_edittext_selector"));
        }
        if(null != e3){
            e3.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_payment_edittext_selector"));
        }
        if(null != e4){
            e4.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_payment_edittext_selector"));
        }
    }
    
    
    
    /************************************* validation **********************************/
    boolean validateBankNumber(EditText cardNumberEditText) {//卡号校验
        String cardNumber = cardNumberEditText.getText().toString().trim();
        if ("".equals(cardNumber)) {
            cardNumberEditText.requestFocus();
            cardNumberEditText.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_editview_pay_wrong"));
            ToastUtil.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "dk_toast_input_bank_number")));
            return false;
        }
        if (cardNumber.length() < 13 || cardNumber.length() > 19) {
            cardNumberEditText.requestFocus();
            cardNumberEditText.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_editview_pay_wrong"));
            ToastUtil.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "dk_toast_error_bank_number")));
            return false;
        }
        return true;
    }
    
    /**
     * Checks the fields in a fixed order and stops at the first failure. The phone must be
     * present, 11 characters long and not rejected by PhoneNumberUtil; then the expiry and the
     * CVV2 must be present; then the expiry must be exactly 4 characters and the CVV2 exactly 3.
     * An empty CVV2 is therefore reported before a 3-character expiry. Each failure focuses the
     * bad field, sets its error background, resets the other two fields and shows a toast.
     */
    private boolean validateCreditForm(EditText phone, EditText date, EditText code) {
        String phoneNumber = phone.getText().toString().trim();
        String validDate = date.getText().toString().trim();
        String cvv2 = code.getText().toString().trim();
        if ("".equals(phoneNumber)) {
            phone.requestFocus();
            resetInputBackgrounds(null, date, code);
            phone.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_editview_pay_wrong"));
            ToastUtil.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "dk_toast_input_card_phone")));
            return false;
        }

        // For example, a 7-digit phone number fails here with the length message.
        if (phoneNumber.length() != 11) {
            phone.requestFocus();
            resetInputBackgrounds(null, date, code);
            phone.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_editview_pay_wrong"));
            ToastUtil.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "dk_toast_error_credit_phone_length")));
            return false;
        }
       if(PhoneNumberUtil.isIllegalNumber(phoneNumber)){
    	   phone.requestFocus();
           resetInputBackgrounds(null, date, code);
           phone.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_editview_pay_wrong"));
           ToastUtil.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "dk_phonenum_rule_error")));
           return false;
       }
        if ("".equals(validDate)) {
            date.requestFocus();
            resetInputBackgrounds(phone, null, code);
            date.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_editview_pay_wrong"));
            ToastUtil.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "dk_toast_input_credit_date")));
            return false;
        }

        if ("".equals(cvv2)) {
            code.requestFocus();
            resetInputBackgrounds(phone, date, null);
            code.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_editview_pay_wrong"));
            ToastUtil.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "dk_toast_input_credit_code")));
            return false;
        }

        if (validDate.length() != 4) {
            date.requestFocus();
            resetInputBackgrounds(phone, null, code);
            date.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_editview_pay_wrong"));
            ToastUtil.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "dk_toast_error_credit_date")));
            return false;
        }
        
        if (cvv2.length() != 3) {
            code.requestFocus();
            resetInputBackgrounds(phone, date, null);
            code.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_editview_pay_wrong"));
            ToastUtil.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "dk_toast_error_credit_code")));
            return false;
        }
        return true;
    }

    
    
    /**
     * Checks in this order: phone present, 11 characters and accepted by PhoneNumberUtil; name
     * present; id present and 15 or 18 characters long; password present and exactly 6 characters.
     * For example, a 17-character id fails the length check. Each failure resets the other three
     * fields and marks only the failing one.
     */
    private boolean validateDebitForm(EditText name, EditText id, EditText phone, EditText pw) {
        String userName = name.getText().toString().trim();
        String userId = id.getText().toString().trim();
        String phoneNumber = phone.getText().toString().trim();
        String password = pw.getText().toString().trim();
        if ("".equals(phoneNumber)) {
            phone.requestFocus();
            resetInputBackgrounds(name, id, null, pw);
            phone.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_editview_pay_wrong"));
            ToastUtil.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "dk_toast_input_card_phone")));
            return false;
        }

        if (phoneNumber.length() != 11) {
            phone.requestFocus();
            resetInputBackgrounds(name, id, null, pw);
            phone.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_editview_pay_wrong"));
            ToastUtil.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "dk_toast_error_credit_phone_length")));
            return false;
        }
       if(PhoneNumberUtil.isIllegalNumber(phoneNumber)){
    	   phone.requestFocus();
           resetInputBackgrounds(name, id, null, pw);
           phone.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_editview_pay_wrong"));
           ToastUtil.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "dk_phonenum_rule_error")));
           return false;
       }
        if ("".equals(userName)) {
            name.requestFocus();
            resetInputBackgrounds(null, id, phone, pw);
            name.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_editview_pay_wrong"));
            ToastUtil.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "dk_toast_input_debit_name")));
            return false;
        }

        if ("".equals(userId)) {
            id.requestFocus();
            resetInputBackgrounds(name, null, phone, pw);
            id.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_editview_pay_wrong"));
            ToastUtil.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "dk_toast_input_debit_userid")));
            return false;
        }

        if (userId.length() != 15 && userId.length() != 18) {
            id.requestFocus();
            resetInputBackgrounds(name, null, phone, pw);
            id.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_editview_pay_wrong"));
            ToastUtil.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "dk_toast_error_debit_userid")));
            return false;
        }

        if ("".equals(password)) {
            pw.requestFocus();
            resetInputBackgrounds(name, id, phone, null);
            pw.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_editview_pay_wrong"));
            ToastUtil.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "dk_toast_input_debig_password")));
            return false;
        }
    
        if (password.length() != 6) {
            pw.requestFocus();
            resetInputBackgrounds(name, id, phone, null);
            pw.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_editview_pay_wrong"));
            ToastUtil.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "dk_toast_error_debit_password")));
            return false;
        }
    
        return true;
    }

    
    /**
     * Compares the typed code with the one the server returned for the active page. Empty input is
     * refused. When the stored code is an empty string, the typed code is saved into that page's
     * slot and accepted, so only the server checks it. Otherwise the two codes must be equal.
     */
    private boolean validateVerifyCode() {//验证码校验
        String inputCode = verifyCodeInput.getText().toString().trim();
        String realCode = null;
        if (TAG_CARD_BIND.equals(currentPage)) {
            realCode = paramMap.get("strBindVerifyCode");
        }
        if (TAG_CREDIT_INPUT.equals(currentPage)) {
            realCode = paramMap.get("strCreditVerifyCode");
        }
        if (TAG_DEBIT_INPUT.equals(currentPage)) {
            realCode = paramMap.get("strDebitVerifyCode");
        }
        
        if ("".equals(inputCode)) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(ResourceUtil.getStringId(activity, "dk_tip_input_message"));
            verifyCodeInput.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_editview_pay_wrong"));
            verifyCodeInput.requestFocus();
            return false;
        }
        if("".equals(realCode)){
            if (TAG_CARD_BIND.equals(currentPage)) {
                paramMap.put("strBindVerifyCode", inputCode);
            }
            if (TAG_CREDIT_INPUT.equals(currentPage)) {
                paramMap.put("strCreditVerifyCode", inputCode);
            }
            if (TAG_DEBIT_INPUT.equals(currentPage)) {
                paramMap.put("strDebitVerifyCode", inputCode);
            }
            return true;
        }
        if (!inputCode.equals(realCode)) {
            // Counts wrong entries modulo 3. The first miss moves the count from 0 to 1 and shows
            // 2 tries left, the second moves it to 2 and shows 1, and the third wraps it to 0 and
            // closes the dialog through cancelMobileVerify.
            wrongCodeCount = (wrongCodeCount + 1) % 3;
            if(wrongCodeCount != 0){
                tipText.setVisibility(View.VISIBLE);
                String msg = activity.getString(ResourceUtil.getStringId(activity, "dk_tip_typewrong_timeleft"));
                tipText.setText(String.format(msg, (3 - wrongCodeCount)));
                verifyCodeInput.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_editview_pay_wrong"));
                verifyCodeInput.requestFocus();
            }else{
                cancelMobileVerify();
            }
            return false;
        }
        return true;
    }
    
    /************************************* DIALOG **********************************/
    
    private OnClickListener addCardListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(cardList.size() >= MAX_CARDS){
                PayDialog.getInstance(activity).showSingleButtonDialog(
                		"温馨提示",
                		"您最多能绑定3张卡",
                		null,
                		null,
                		false,
                		"DKQuickpayView.layoutOtherCreditOnClickListener");
            }else{
                viewHost.addFirst(container.getChildAt(0));
                container.removeAllViews();
                showCardNumberInputPage();
            }
        }
    };
    
    /**
     * Opens the bank-manage dialog in list form when cards are bound, and in its empty-tip form
     * when none are.
     */
    private OnClickListener toggleBankManageListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(hasBoundCards){
                showBindDialog(true);
            }else{
                showBindDialog(false);
            }
        }
    };
    /**
     * Does nothing without cards. Otherwise it drops rapid repeat taps, takes a new order id,
     * clears any old codes and pays with the card at selectedIndex.
     */
    private OnClickListener payClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if(null == cardList){
				return;
			}
			if(0 == cardList.size()){
				return;
			}
            if (ClickGuard.getInstance().isRapidClick()){
                return;
            }
            paymentParams.setOrderId(IdGenerator.generateId(15));
            paramMap.put("strBindVerifyCode", "");
            paramMap.put("strCreditVerifyCode", "");
            paramMap.put("strDebitVerifyCode", "");
            payWithSelectedCard();
        }
    };
    
    ///弹出银行支持列表
    private OnClickListener showBankListListener =new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            showSupportBankList();
        }
    };
    
    /**
     * Builds a new dialog each time and stores its tip, content and divider views in fields that
     * removeSelectedCard later changes. The card rows are filled in only after show, and only when
     * there are cards.
     */
    private void showBindDialog(boolean hasList) {//分为有，无已绑定卡两种情况的对话框显示
        final Dialog dialog = ExitDialogHelper.createBaseDialog(activity);
        dialog.setContentView(ResourceUtil.getLayoutId(activity, "dk_layout_dialog_bind"));
        bindDialogTipText = (TextView) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_tv_tip_content"));
        Button cancelButton = (Button) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_btn_cancel"));
        dialogContentLayout = (LinearLayout) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_linear_content"));
        
        // Orientation value 1 is Configuration.ORIENTATION_PORTRAIT. In portrait the tip is 80% of
        // the screen width, for example 864 px on a 1080 px wide display.
        if (1 == activity.getResources().getConfiguration().orientation) {
                Display display = activity.getWindowManager().getDefaultDisplay();
                bindDialogTipText.setWidth((int)(display.getWidth() * 0.8));
        }
        
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogDivider = dialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_view_divider"));
        // With cards, the list is shown and the tip and divider are hidden; without cards it is
        // the other way round.
        if(hasList){//已经有绑定的情况
            bindDialogTipText.setVisibility(View.GONE);
            dialogContentLayout.setVisibility(View.VISIBLE);
            dialogDivider.setVisibility(View.GONE);
        }else{
            bindDialogTipText.setVisibility(View.VISIBLE);
            dialogContentLayout.setVisibility(View.GONE);
            dialogDivider.setVisibility(View.VISIBLE);
        }
        dialog.show();
        if(hasList){
            if (null!= cardList && 0 != cardList.size()){
                refreshDialogCardList();
            }
        }
    }
    
    
    /**
     * Confirming dismisses the dialog and sends the unbind for the card whose title and footer
     * were recorded by the row's button in refreshDialogCardList.
     */
    private void showUnbindConfirmDialog() {//显示解绑确认对话框
        final PayDialog dialog = PayDialog.getInstance(activity);
        
        dialog.showDialog("温馨提示", 
            "解除绑定后,您将无法使用一键支付", 
					"取消",
					null,
					"确定",
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.getDialog().dismiss();
							unbindCard(unbindCardId, unbindCardInfo);
						}
					},
					false,
            "DKQuickpayView.showCreditUnBindConfirmDialog",
            false);
    }
    
    
    
/***************************ADAPTER/LISTENER/THREAD.ETC*********************/
    
    private void showSupportBankList() {//显示支持银行列表对话框
        final Dialog dialog = ExitDialogHelper.createBaseDialog(activity);
        dialog.setContentView(ResourceUtil.getLayoutId(activity, "dk_layout_dialog_bind"));
        dialog.setCanceledOnTouchOutside(true);
        
        ImageView closeButton = (ImageView) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_iv_close"));
        
        Button cancelButton = (Button) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_btn_cancel"));
        cancelButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        TextView dialogTitleTextView = (TextView) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_tv_tip_title"));
        dialogTitleTextView.setText("银行支持列表");
        View dialogDivider = dialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_view_divider"));
        dialogDivider.setVisibility(View.GONE);
        TextView dialogContentTextView  = (TextView) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_tv_tip_content"));
        dialogContentTextView.setVisibility(View.GONE);
        // In each row, the entry's credit flag and debit flag each pick a tick or untick icon.
        final String bankListString = "[{\"name\":\"工商银行\",\"credit\":true,\"debit\":true},{\"name\":\"建设银行\",\"credit\":true,\"debit\":true},{\"name\":\"农业银行\",\"credit\":true,\"debit\":false},{\"name\":\"中国银行\",\"credit\":true,\"debit\":true},{\"name\":\"光大银行\",\"credit\":true,\"debit\":true},{\"name\":\"华夏银行\",\"credit\":true,\"debit\":true},{\"name\":\"兴业银行\",\"credit\":true,\"debit\":true},{\"name\":\"邮政储蓄银行\",\"credit\":true,\"debit\":false},{\"name\":\"交通银行\",\"credit\":true,\"debit\":false},{\"name\":\"中信银行\",\"credit\":true,\"debit\":false},{\"name\":\"民生银行\",\"credit\":true,\"debit\":false},{\"name\":\"招商银行\",\"credit\":true,\"debit\":false},{\"name\":\"浦发银行\",\"credit\":true,\"debit\":false},{\"name\":\"深圳发展银行\",\"credit\":true,\"debit\":false},{\"name\":\"上海银行\",\"credit\":true,\"debit\":false},{\"name\":\"北京银行\",\"credit\":true,\"debit\":false},{\"name\":\"东亚银行\",\"credit\":true,\"debit\":false},{\"name\":\"广发银行\",\"credit\":true,\"debit\":false},{\"name\":\"平安银行\",\"credit\":true,\"debit\":false},{\"name\":\"长沙银行\",\"credit\":true,\"debit\":false},{\"name\":\"承德银行\",\"credit\":true,\"debit\":false},{\"name\":\"成都农村商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"重庆农村商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"重庆银行\",\"credit\":true,\"debit\":false},{\"name\":\"大连银行\",\"credit\":true,\"debit\":false},{\"name\":\"东营市商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"鄂尔多斯银行\",\"credit\":true,\"debit\":false},{\"name\":\"福建农村信用社\",\"credit\":true,\"debit\":false},{\"name\":\"贵阳银行\",\"credit\":true,\"debit\":false},{\"name\":\"广州银行\",\"credit\":true,\"debit\":false},{\"name\":\"广州农村商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"湖南省农村信用社\",\"credit\":true,\"debit\":false},{\"name\":\"徽商银行\",\"credit\":true,\"debit\":false},{\"name\":\"河北银行\",\"credit\":true,\"debit\":false},{\"name\":\"杭州银行\",\"credit\":true,\"debit\":false},{\"name\":\"常熟农商银行\",\"credit\":true,\"debit\":false},{\"name\":\"江苏银行\",\"credit\":true,\"debit\":false},{\"name\":\"江阴农商银行\",\"credit\":true,\"debit\":false},{\"name\":\"九江银行\",\"credit\":true,\"debit\":false},{\"name\":\"兰州银行\",\"credit\":true,\"debit\":false},{\"name\":\"龙江银行\",\"credit\":true,\"debit\":false},{\"name\":\"南昌银行\",\"credit\":true,\"debit\":false},{\"name\":\"南京银行\",\"credit\":true,\"debit\":false},{\"name\":\"青海银行\",\"credit\":true,\"debit\":false},{\"name\":\"齐鲁银行\",\"credit\":true,\"debit\":false},{\"name\":\"上海农商银行\",\"credit\":true,\"debit\":false},{\"name\":\"上饶银行\",\"credit\":true,\"debit\":false},{\"name\":\"顺德农商银行\",\"credit\":true,\"debit\":false},{\"name\":\"台州银行\",\"credit\":true,\"debit\":false},{\"name\":\"威海市商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"廊坊银行\",\"credit\":true,\"debit\":false},{\"name\":\"温州银行\",\"credit\":true,\"debit\":false},{\"name\":\"乌鲁木齐银行\",\"credit\":true,\"debit\":false},{\"name\":\"无锡农村商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"宜昌市商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"鄞州银行\",\"credit\":true,\"debit\":false},{\"name\":\"吴江农村商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"尧都农村商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"浙江稠州商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"浙江泰隆商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"浙江民泰商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"赣州银行\",\"credit\":true,\"debit\":false},{\"name\":\"金华银行\",\"credit\":true,\"debit\":false},{\"name\":\"江苏省农村信用社联合社\",\"credit\":true,\"debit\":false},{\"name\":\"山西尧都农村商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"锦州银行\",\"credit\":true,\"debit\":false},{\"name\":\"宁夏银行\",\"credit\":true,\"debit\":false}]";
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(bankListString);
            final JSONArray bankList = jsonArray;
            ListView bankListView = (ListView) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_list_view_bind_credit"));
            bankListView.setVisibility(View.VISIBLE);
            bankListView.addHeaderView(LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "dk_payment_item_banklist_head"), null, false),null,false);
            bankListView.setBackgroundResource(ResourceUtil.getDrawableId(activity, "banklist_bg"));
            bankListView.setAdapter(new BaseAdapter() {
                // Caches one inflated row per position and ignores convertView. A new row is
                // appended at the end and then read back at index position, so positions must
                // first arrive in increasing order from 0.
                List<View>views=new ArrayList<View>();
                @Override
                public int getCount() {
                    return bankList.length();
                }

                @Override
                public Object getItem(int position) {
                    try {
                        return bankList.getJSONObject(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    
                    if(position>=views.size()){//每个位置只生成一次条目视图
                        View inflate = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "dk_payment_item_banklist"), null, false);
                        try {
                            ((TextView)inflate.findViewById(ResourceUtil.getViewId(activity, "item_banklist_tv_bankname"))).setText(bankList.getJSONObject(position).getString("name"));
                            
                            ImageView creditImageView = (ImageView) inflate.findViewById(ResourceUtil.getViewId(activity, "item_banklist_iv_credit"));
                            if (bankList.getJSONObject(position).getBoolean("credit")) {
                                creditImageView.setImageResource(ResourceUtil.getDrawableId(activity, "new_icon_tick"));
                            }else{
                                creditImageView.setImageResource(ResourceUtil.getDrawableId(activity, "new_icon_untick"));
                            }
                            ImageView debitImageView = (ImageView) inflate.findViewById(ResourceUtil.getViewId(activity, "item_banklist_iv_debit"));
                            if (bankList.getJSONObject(position).getBoolean("debit")) {
                                debitImageView.setImageResource(ResourceUtil.getDrawableId(activity, "new_icon_tick"));
                            }else{
                                debitImageView.setImageResource(ResourceUtil.getDrawableId(activity, "new_icon_untick"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        views.add(inflate);
                    }
                    
                    return views.get(position);
                }
            });
            dialog.show();
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        
    }
    
    protected OnClickListener callPhoneListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    String phoneNumber = activity.getString(ResourceUtil.getStringId(activity, "dk_payemnt_dialog_telephone"));;
			// util.DeviceUtil has no dialPhone, so the call is placed here.
			// ACTION_CALL needs CALL_PHONE; without it startActivity throws a SecurityException.
			Intent intent = new Intent(Intent.ACTION_CALL, android.net.Uri.parse("tel:" + phoneNumber));
			activity.startActivity(intent);
		}
	};
    
    
    /**
     * Last dialog made by showLoading. dismissLoading and releaseResources close it only if it is
     * showing, and then drop it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Posts the creation of the loading dialog onto handler, so it runs after the current message.
     * Each call puts a new LoadingDialog with the given message and cancelable flag in the field,
     * and any exception while building it is printed and ignored. Because creation is deferred, a
     * dismissLoading that runs before the posted task sees the previous dialog, or none.
     */
    void showLoading(final String msg,final boolean cancelable){
        
        if(null == handler){
            handler=new Handler();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingDialog = new LoadingDialog(activity);
                    loadingDialog.setCancelable(cancelable);
                    loadingDialog.setMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    final void dismissLoading(){
        if(null != loadingDialog && loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    
    /**
     * Read by createPaymentDialog, which limits the message width only when the screen is not
     * landscape.
     */
    public boolean isLandscape(){//判断当前是否为横屏模式
        if (Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Reuses the dialog object if one exists but always resets its content view, so each call
     * binds the code field, resend button and tip line to new views. On the bind page it records
     * the current selection. Pay validates the code and resubmits the active page; resend clears
     * old codes and asks the server for a new one.
     */
    private void showMobileVerifyDialog() {
        if(null == mobileVerifyDialog){
            mobileVerifyDialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "payment_dialog_style"));
        }
        mobileVerifyDialog.setContentView(ResourceUtil.getLayoutId(activity, "dk_layout_dialog_mobile"));
        Button payButton=(Button) mobileVerifyDialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_btn_pay"));
        Button cancelButton = (Button) mobileVerifyDialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_btn_cancel"));
        ImageView closeButton = (ImageView) mobileVerifyDialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_iv_close"));
        verifyCodeInput = (EditText) mobileVerifyDialog.findViewById(ResourceUtil.getViewId(activity, "dk_et_bind_mobile_message"));
        getCodeButton = (Button) mobileVerifyDialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_btn_bind_message"));
        tipText = (TextView) mobileVerifyDialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_tv_tip_code"));
        if (TAG_CARD_BIND.equals(currentPage)) {
            lastSelectedIndex = selectedIndex;
            verifyNeeded = true;
        }
        if(canResend){
            startCountdown();
        }
        
        // This label lasts only until the first countdown tick, which runs after this method
        // returns and replaces it with the seconds left.
        if(canResend){
            getCodeButton.setEnabled(false);
            getCodeButton.setTextColor(ResourceUtil.getColorId(activity, "dk_color_9c9c9c"));
            getCodeButton.setText(ResourceUtil.getStringId(activity, "dk_dialog_string_geting"));
        }
        
        // In portrait the tip line is limited to 80% of the screen width, as in the bind dialog.
        if(1 == activity.getResources().getConfiguration().orientation){
            Display display = activity.getWindowManager().getDefaultDisplay();
            tipText.setWidth((int)(display.getWidth() * 0.8));
        }
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMobileVerify();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMobileVerify();
            }
        });
        
        getCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new 60-second countdown by resetting canResend and countdownStarted,
                // then empties the stored codes before asking for a new one, so the old code can
                // no longer be matched.
                verifyCodeInput.setText(null);
                tipText.setVisibility(View.INVISIBLE);
                canResend = true;
                countdownStarted = false;
                startCountdown();
                
                paramMap.put("strBindVerifyCode", "");
                paramMap.put("strCreditVerifyCode", "");
                paramMap.put("strDebitVerifyCode", "");
                requestVerifyCodeAgain(paymentParams.getOrderId());
            }
        });
        
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.getInstance().isRapidClick()){
                    return;
                }
                // On success the tip is hidden and the field restored before the request is
                // resent. The code slots are emptied only after submitCurrentPage has read them,
                // so a later retry cannot reuse this code.
                if (validateVerifyCode()) {
                    tipText.setVisibility(View.INVISIBLE);
                    verifyCodeInput.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_payment_edittext_selector"));
                    showLoading(activity.getString(ResourceUtil.getStringId(activity, "dk_tip_progress_pay_info")),false);
                    submitCurrentPage();
                    paramMap.put("strBindVerifyCode", "");
                    paramMap.put("strCreditVerifyCode", "");
                    paramMap.put("strDebitVerifyCode", "");
                }
            }
        });
        // The dialog object may be a reused one that is already on screen, so show is called only
        // when it is not.
        if (!mobileVerifyDialog.isShowing()) {
            mobileVerifyDialog.show();
        }
    }

    /**
     * Empties every code slot, then dismisses the dialog and drops it. If a countdown may be
     * running, it clears countingDown so the next tick stops. With canResend false, reopening the
     * dialog starts no countdown until a new pay attempt or the resend button sets it again.
     */
    private void cancelMobileVerify() {
        paramMap.put("strBindVerifyCode", "");
        paramMap.put("strCreditVerifyCode", "");
        paramMap.put("strDebitVerifyCode", "");
        mobileVerifyDialog.dismiss();
        mobileVerifyDialog = null;
        if(canResend){
            countingDown = false;
            canResend = false;
        }
    }

    /**
     * Each run while countingDown holds shows the prefix text plus secondsLeft and "s", for
     * example 60s, then decrements and reposts itself after 1000 ms. At 0 it stops, enables the
     * button with the resend label and resets to 60. If countingDown was cleared elsewhere, the
     * next run enables the button the same way and stops without reposting.
     */
    protected class CountdownRunnable implements Runnable {
        private int secondsLeft = COUNTDOWN_SECONDS;

		public void setSecondsLeft(int secondsLeft){
			this.secondsLeft = secondsLeft;
		}
        
        @Override
        public void run() {
            if(countingDown) {
                if(secondsLeft > 0){
                	String string = activity.getString(ResourceUtil.getStringId(activity, "dk_dialog_string_leaving"));
                    String text =string+secondsLeft+"s";
                    getCodeButton.setText(text);
                    secondsLeft--;
                    getCodeButton.setTextColor(ResourceUtil.getColorId(activity, "dk_color_0066cc"));
                    handler.postDelayed(this,1000);
                } else {
                    countingDown = false;
                    canResend = false;
                    secondsLeft = COUNTDOWN_SECONDS;
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(ResourceUtil.getStringId(activity, "dk_dialog_string_reget"));
                    getCodeButton.setTextColor(Color.parseColor(activity.getString(ResourceUtil.getColorId(activity, "dk_color_0066cc"))));
                    handler.removeCallbacks(countdownTask);
                }
            }else {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(ResourceUtil.getStringId(activity, "dk_dialog_string_reget"));
                getCodeButton.setTextColor(Color.parseColor(activity.getString(ResourceUtil.getColorId(activity, "dk_color_0066cc"))));
                canResend = false;
                handler.removeCallbacks(countdownTask);
                secondsLeft = COUNTDOWN_SECONDS;
            }
        }
    }
    
    /**
     * Tear-down: cancels the timer if there is one, closes a loading dialog that is showing,
     * removes pending countdown ticks and drops the handler. A later showLoading or startCountdown
     * creates a new handler.
     */
    public void releaseResources() {
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if(null != loadingDialog && loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        
        if(null != handler){
        	if (null != countdownTask) {
        		handler.removeCallbacks(countdownTask);
        	}
           handler=null;
        }
        
    }

    /**
     * Builds a tip dialog without showing it; touching outside does not cancel it. A null title
     * falls back to the generic tip string, and when not landscape the message width is widthRatio
     * of the screen, for example 0.8 of 720 px gives 576.
     */
    protected Dialog createPaymentDialog(String title,String message,double widthRatio){
        Dialog tipDialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "payment_dialog_style"));
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.setContentView(ResourceUtil.getLayoutId(activity, "dk_payment_layout_dialog"));
        
        TextView titleText = (TextView) tipDialog.findViewById(ResourceUtil.getViewId(activity, "dk_tv_dialog_tip_title"));
        TextView phoneText = (TextView) tipDialog.findViewById(ResourceUtil.getViewId(activity, "dk_tv_dialog_tip_info"));
        if(null == title){
            titleText.setText(ResourceUtil.getStringId(activity, "dk_tip"));
        }else{
            titleText.setText(title);
        }
        phoneText.setText(message);
        if(!isLandscape()){
            Display display = activity.getWindowManager().getDefaultDisplay();
            phoneText.setWidth((int)(display.getWidth() * widthRatio));
        }
        return tipDialog;
    }
    
    /**
     * Unlike cancelMobileVerify, acts only on a dialog that is showing and leaves the stored codes
     * untouched.
     */
    protected void closeMobileDialog(){
        if (null != mobileVerifyDialog && mobileVerifyDialog.isShowing()) {
            mobileVerifyDialog.dismiss();
            mobileVerifyDialog = null;
            if(canResend){
                countingDown = false;
                canResend = false;
            }
        }
    }
    /**
     * ToastUtil handles network-level errors first, and this method stops if it did. Otherwise the
     * server error code picks the reaction. The caller's listener is the fallback for codes that
     * end the order; without one, an order-failure toast is shown.
     */
    protected void handlePayError(int tag,int statusCode,int errorCode,String msg,View.OnClickListener clickListener){
    	if (ToastUtil.handleNetworkError(activity, tag, statusCode, errorCode, msg)) {
			return;
		}
        switch (errorCode) {
            // These two codes end the order through the caller's fallback, which in the pay
            // callbacks stops the countdown and reports failure.
            case 700001:
            case 1038:
                if(null != clickListener){
                    clickListener.onClick(null);
                }else{
                    showToast("订单失败!");
                }
                break;
            // If the message mentions the verification code, the user is asked to type it again
            // and the field is cleared while the dialog stays open; any other message is handled
            // as an order failure.
            case 600116://校验码
                if(msg.contains("验证码")){
                    showToast("验证码错误,请重新输入验证码!");
                    if (null != verifyCodeInput) {
                        verifyCodeInput.setText(null);
                    }
                }else{
                    if(null != clickListener){
                        clickListener.onClick(null);
                    }else{
                        showToast("订单失败!");
                    }
                }
                break;
            case 700002:
                showToast("卡校验信息失败,请重新核对卡信息!");
                closeMobileDialog();
                break;
            // Shows the server message, closes the verification dialog and sends a back key to the
            // onKeyDown of the SDK connector's activity, passing a null KeyEvent.
            case 1001:
            case 700003:
                showToast(msg);
                closeMobileDialog();
                SdkInitManager.getInstance().getConnector().getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;
           // Rejected card: after the toast, it closes the dialog and sends the same back key as
           // the case above.
           case 600053:
                    showToast("银行卡不支持,请参照支持银行卡列表进行支付!");
                    closeMobileDialog();
                    SdkInitManager.getInstance().getConnector().getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;
            // A new order id is taken before the toast, so the next submission does not reuse the
            // order the server rejected.
            case 600049:
            case 600050:
                paymentParams.setOrderId(IdGenerator.generateId(15));
                showToast("服务器错误,请重新提交!");
                closeMobileDialog();
                break;
            default:
                showToast(msg);
                closeMobileDialog();
                break;
        }
    }

    /**
     * All messages from this class are shown with the long toast duration.
     */
    protected void showToast(String msg) {
        ToastUtil.showToast(activity, msg, Toast.LENGTH_LONG);
    }
    
    
    /*************************************processPayBehavior***********************************************/
    
    public void reportPayFailure(int payAmount, String errorMsg) {
        DKOrderInfoData orderInfoData = new DKOrderInfoData();
        orderInfoData.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_QUICKPAY);
        orderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
        orderInfoData.setDkOrderId(paymentParams.orderId);
        orderInfoData.setDkOrderPrice(paymentParams.price);
        orderInfoData.setDkOrderProductId(paymentParams.productId);
        orderInfoData.setPayChannelString(paymentParams.payChannel);
        closeMobileDialog();
        SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3011, orderInfoData);
    }
    
    /**
     * 处理支付成功的回调
     */
    public void reportPaySuccess() {
        DKOrderInfoData orderInfoData = new DKOrderInfoData();
        orderInfoData.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_QUICKPAY);
        orderInfoData.setDkOrderPrice(paymentParams.price);
        orderInfoData.setDkOrderProductId(paymentParams.productId);
        orderInfoData.setDkOrderId(paymentParams.orderId);
        orderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
        orderInfoData.setPayChannelString(paymentParams.payChannel);
        PreferenceStore.getInstance(activity).putString("share_last_thirdpay_success", "quickpay");
        SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3010, orderInfoData);
        closeMobileDialog();
        showPaySuccessDialog();
    }
    
    /**
     * Built on the SDK connector's activity rather than this view's activity. Any dismissal,
     * including through its single button, calls exitAll on that activity.
     */
    public void showPaySuccessDialog() {
        final PayDialog payDialog = PayDialog.getInstance(SdkInitManager.getInstance().getConnector().getActivity());
        OnClickListener cancelListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog.getDialog().dismiss();
            }
        };
        payDialog
        .setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                SdkInitManager.getInstance().getConnector().getActivity().exitAll();
            }
        })
        .setClickListener(cancelListener)
        .showSingleButtonDialog(
        		"温馨提示",
        		"支付成功了,您将获得更多游戏体验,赶快返回游戏吧！",
        		"返回游戏",
        		cancelListener,
        		false,
        		"DKQuickpayView.showSuccessDialog");
        
    }

    /**
     * 返回布局view
     * @return
     */
	public View getRootView() {
		return rootView;
	}
	
	 ///向服务器提交订单记录
    private void requestMakeOrder(PayOrder paymentParams,boolean isForce) {
    	String paramMakeOrder = "";
    	if(isForce){
    		paramMakeOrder = ParamEncoder.getInstance().buildMakeOrderParams(
        		paymentParams.payChannel,
        		paymentParams.orderId,
        		paymentParams.price,
        		paymentParams.productId,
        		paramMakeOrder,
        		paymentParams.itemName,
        		paymentParams.extraParams);
    	}else{
    		paramMakeOrder = ParamEncoder.getInstance().buildMakeOrderParams(
            		paymentParams.payChannel,
            		paymentParams.orderId,
            		paymentParams.price,
            		paymentParams.productId,
            		paramMakeOrder,
            		paymentParams.itemName,
            		paymentParams.extraParams);
    	}
    	
        NetworkManager.getRequestSender().sendRequest("http://gamesdk.example/standalone/makeOrder", 
        		3, 
        		paramMakeOrder,
        		null);
    }
    
    /**
	 * 刷新卡列表
	 */
	private void refreshCreditCardList() {
		// Rebuilds one row per card, labelled as the subtitle, a comma, eight asterisks, the last
		// digits and a closing parenthesis, for example "BankA , ********1234)". Each CardItem
		// keeps its row view, so a click can uncheck the previous row without a full rebuild.
		linkedCardsLayout.removeAllViews();
		for(int i = 0; i < cardList.size(); i++){
			final int index = i;
			View layout = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "dk_payment_item_credit_bind"), null, false);
			final CardItem item = cardList.get(index);
			item.setView(layout);
			TextView nameTextView = (TextView) layout.findViewById(ResourceUtil.getViewId(activity, "dk_item_tv_credit_bind"));
			
			final CheckBox checkBox = (CheckBox) layout.findViewById(ResourceUtil.getViewId(activity, "dk_item_ck_credit_bind"));
			nameTextView.setText(item.getSubtitle()+" , "+"********"+item.getSummary()+")");
			checkBox.setChecked(item.isSelected());
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping row i while lastSelectedIndex is j unchecks j, checks i and makes i
					// the new last index; tapping the row already selected changes nothing.
					selectedIndex = index;
					if(selectedIndex != lastSelectedIndex){
						cardList.get(lastSelectedIndex).setSelected(false);
						CardItem lastSelectItem = cardList.get(lastSelectedIndex);
						CheckBox lastCheckBox = (CheckBox) lastSelectItem.getView().findViewById(ResourceUtil.getViewId(activity, "dk_item_ck_credit_bind"));
						lastCheckBox.setChecked(false);
						cardList.get(selectedIndex).setSelected(true);							
						checkBox.setChecked(true);
						lastSelectedIndex = selectedIndex;
					}
				}
			});
			linkedCardsLayout.addView(layout);
		}
	}
	/**
	 * Fills the manage dialog with one row per card. Each row's button records that card's title
	 * and footer, then asks for confirmation.
	 */
	private void refreshDialogCardList() {
		dialogContentLayout.removeAllViews();
		for(int i = 0; i < cardList.size(); i++){
			final int index = i;
			View itemLayout = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, "dk_payment_item_dialog_bind"), null, false);
			final CardItem item = cardList.get(index);
			TextView nameTextView = (TextView) itemLayout.findViewById(ResourceUtil.getViewId(activity, "dk_item_dialog_tv_credit_name"));
			TextView numberTextView = (TextView) itemLayout.findViewById(ResourceUtil.getViewId(activity, "dk_item_dialog_tv_credit_number"));
			Button unbindButton = (Button) itemLayout.findViewById(ResourceUtil.getViewId(activity, "dk_item_ck_credit_bind"));
			// The layout's own text is used as a format pattern for the last digits, so the layout
			// string must contain a placeholder such as %s.
			String numberTipString = numberTextView.getText().toString();
			numberTipString = String.format(numberTipString, item.getSummary());
			nameTextView.setText(item.getSubtitle());
			numberTextView.setText(numberTipString);
			unbindButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					unbindCardId = item.getTitle();
					unbindCardInfo = item.getFooter();
					showUnbindConfirmDialog();
				}
			});
			dialogContentLayout.addView(itemLayout);
		}
	}
    
    /**
     * Handles a status poll. Status "3" closes loading, registers the order again and reports
     * success. Status "1" polls again after one second. Status "2" or "0" reports failure, and any
     * other value shows a server-error toast.
     */
    public class QuickpayOrderCallback implements ResponseListener{
		@Override
		public void onSuccess(int tag, ResponseData responseData2, int id) {
        	PayResponse data = (PayResponse)responseData2;
			String pStatus = data.getPayStatus();
			if("3".equals(pStatus)){
				dismissLoading();
                requestMakeOrder(paymentParams, true);
                reportPaySuccess();
			}else if("1".equals(pStatus)){
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d("QuickpayPaymentOrder", " ORDER_STATUS_DEALING");
						queryPayStatus(paymentParams.orderId);
					}
				}, 1000);
			}else if("2".equals(pStatus) || "0".equals(pStatus)){
				dismissLoading();
                reportPayFailure(0, null);
			}
			else{
				dismissLoading();
				showToast("服务器错误,请重试!");
			}
		}

		@Override
		public void onProgress(long finished, long total, int progress) {
		}

		/**
		 * Closes loading and passes a fallback to handlePayError that stops any countdown and
		 * reports failure with the server's code and message.
		 */
		@Override
		public void onFailure(int tag, int statusCode, final int errorCode, final String errorMessage) {
			dismissLoading();
			handlePayError(tag, statusCode, errorCode, errorMessage,new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(canResend){
                        countingDown = false;
                        canResend = false;
                    }
                    reportPayFailure(errorCode, errorMessage);
                }
            });
		}
		@Override
		public void onStatus(ResponseListener.DownloadState state, int id) {
		}
	}
    
    /**
     * If the server asks for verification and sends a code, the code is stored in the slot for the
     * request's tag (136 credit, 137 debit, 138 bind) and the verification dialog opens. Otherwise
     * only a reply whose order tag equals GSDK followed by the current order id is acted on; for
     * example, order id 42 needs the tag GSDK42. Replies that fit neither case show a server-error
     * toast.
     */
    public class CardSendCallback implements ResponseListener {
		@Override
		public void onSuccess(int tag, ResponseData responseData2, int id) {
        	PayResponse data = (PayResponse)responseData2;
			if(data.isVerifyRequired() && null != data.getVerifyCode()){
                dismissLoading();
                switch (tag) {
                case 136:
                    paramMap.put("strCreditVerifyCode",data.getVerifyCode());
                    break;
                case 137:
                    paramMap.put("strDebitVerifyCode",data.getVerifyCode());
                    break;
                case 138:
                    paramMap.put("strBindVerifyCode",data.getVerifyCode());
                    break;
                default:
                    break;
                }
                showMobileVerifyDialog();
            }else if(null!=data.getPayStatus()&&null!=data.getOrderTag()&&("GSDK"+paymentParams.orderId).equals(data.getOrderTag())){
                // Status "3" is success, "1" schedules a status poll after 2000 ms, and "2" is
                // failure; any other status takes no action here.
                if("3".equals(data.getPayStatus())){
                    dismissLoading();
                    requestMakeOrder(paymentParams, true);
                    reportPaySuccess();
                }else if("1".equals(data.getPayStatus())){
                    handler.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                        	Log.d("QuickpayPaymentSendS", " ORDER_STATUS_DEALING");
                            queryPayStatus(paymentParams.orderId);
                        }
                    }, 2000);
                }else if("2".equals(data.getPayStatus())){
                    dismissLoading();
                    reportPayFailure(0, null);
                }
            }
            else{
                dismissLoading();
                showToast("服务器错误,请重试!");
            }
		}
		@Override
		public void onStatus(ResponseListener.DownloadState state, int id) {
		}
		@Override
		public void onProgress(long finished, long total, int progress) {
		}
		
		/**
		 * The fallback given to handlePayError stops any countdown and reports failure with the
		 * error code only.
		 */
		@Override
		public void onFailure(int tag, int statusCode, final int errorCode, String errorMessage) {
			int tempTag=tag;
				dismissLoading();
				handlePayError(tag, statusCode, errorCode, errorMessage,new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					    if(canResend){
	                        countingDown = false;
	                        canResend = false;
	                    }
						reportPayFailure(errorCode, null);
					}
				});
			}
		}
    
    /**
     * Replaces cardList with the server's list, cast to ArrayList, works out hasBoundCards again
     * and rebuilds the page before closing loading. A failure only closes loading, and the current
     * page stays as it is.
     */
    private class CardListCallback implements ResponseListener {
		@Override
		public void onSuccess(int tag, ResponseData responseData2, int id) {
        	BindListResponse data = (BindListResponse)responseData2;
			cardList = (ArrayList<CardItem>) data.getCards();
			if(null == cardList || 0 == cardList.size()){
				hasBoundCards = false;
			}else{
				hasBoundCards = true;
			}
			showPageForCards();
			dismissLoading();
		}
		@Override
		public void onStatus(ResponseListener.DownloadState state, int id) {
		}
		@Override
		public void onProgress(long finished, long total, int progress) {
		}
		
		@Override
		public void onFailure(int tag, int statusCode, int errorCode, String errorMessage) {
			
			dismissLoading();
		}
	}
    
    /**
     * A reply that carries a card id removes the card locally through unbindCardId, not the id in
     * the reply. If the reply's id is the remembered last-used card, its display label, id, bank
     * name and last digits are cleared from preferences, while pay type and card type stay stored.
     * A reply without an id changes nothing.
     */
    private class UnbindCallback implements ResponseListener {
		@Override
		public void onSuccess(int tag, ResponseData responseData2, int id) {
        	UnbindResponse data = (UnbindResponse)responseData2;
            if(null != data.getCardId()){
                dismissLoading();
                removeSelectedCard();
                if(data.getCardId().equals(PreferenceStore.getInstance(activity).getString(QuickpayView.KEY_BIND_ID))){
                	PreferenceStore.getInstance(activity).clearString(QuickpayView.KEY_DISPLAY);
                	PreferenceStore.getInstance(activity).clearString(QuickpayView.KEY_BIND_ID);
                	PreferenceStore.getInstance(activity).clearString(QuickpayView.KEY_BANK_NAME);
                	PreferenceStore.getInstance(activity).clearString(QuickpayView.KEY_LAST_NUM);
                }
                ToastUtil.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "dk_tip_credit_unbind_success")));
            }
		}
		@Override
		public void onStatus(ResponseListener.DownloadState state, int id) {
		}
		@Override
		public void onProgress(long finished, long total, int progress) {
		}
		/**
		 * On failure, the fallback given to handlePayError shows an unbind-failed toast instead of
		 * reporting a pay result.
		 */
		@Override
		public void onFailure(int tag, int statusCode, int errorCode, final String errorMessage) {
				dismissLoading();
				handlePayError(tag, statusCode, errorCode, errorMessage,new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					    showToast("解绑失败!");
					}
				});
		}
		
	}
    
    /**
     * Carries the debit page's card number and field references from showDebitInputPage to the
     * click.
     */
    private class DebitPayClickListener implements View.OnClickListener {
    	
    	private String cardNumber;
    	private EditText nameEditText;
    	private EditText idEditText;
    	private EditText phoneNumberEditText;
    	private EditText passwordEditText;
    	
    	public DebitPayClickListener(String cardNumber,EditText nameEditText,EditText idEditText,
    			EditText phoneNumberEditText,EditText passwordEditText){
    		this.cardNumber = cardNumber;
    		this.nameEditText = nameEditText;
    		this.idEditText = idEditText;
    		this.phoneNumberEditText = phoneNumberEditText;
    		this.passwordEditText = passwordEditText;
    	}
    	
		@Override
		public void onClick(View v) {
			// Validation runs before the rapid-click check, so invalid input is reported on every
			// tap. A valid form gets a new order id, has old codes cleared, has its fields saved
			// to paramMap for resubmission, enables a new countdown and sends the first request
			// with an empty code.
			if (validateDebitForm(nameEditText, idEditText, phoneNumberEditText, passwordEditText)) {
                resetInputBackgrounds(nameEditText, idEditText, phoneNumberEditText, passwordEditText);
                if (ClickGuard.getInstance().isRapidClick()){
                    return;
                }
                paymentParams.setOrderId(IdGenerator.generateId(15));
                paramMap.put("strBindVerifyCode", "");
                paramMap.put("strCreditVerifyCode", "");
                paramMap.put("strDebitVerifyCode", "");
                String code = "";
                String mPayMoney =  paymentParams.getPrice();
                String cardNum = cardNumber;
                String userName = nameEditText.getText().toString().trim();
                String userId = idEditText.getText().toString().trim();
                String bindPhone = phoneNumberEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();
                cardNum.substring(cardNum.length() - 4);
                if(null == paramMap){
                    paramMap = new HashMap<String,String>();
                }
                // These keys must match the ones submitCurrentPage reads back for the debit page.
                paramMap.put("strDebitCardNum", cardNum);
                paramMap.put("strDebitUserName", userName);
                paramMap.put("strDebitUserid", userId);
                paramMap.put("strDebitBindPhone", bindPhone);
                paramMap.put("strDebitPassword", password);
                paramMap.put("strDebitPayAmount", mPayMoney);
                paramMap.put("strDebitVerifyCode", code);
                canResend = true;
                countdownStarted = false;
                showLoading(activity.getString(ResourceUtil.getStringId(activity, "dk_tip_progress_pay_info")),false);
                requestDebitPay(cardNum, userName, userId, bindPhone, password, mPayMoney, code);
            }
		}
    	
    }
    
    /**
     * Carries the credit page's card number and field references from showCreditInputPage to the
     * click.
     */
    private class CreditPayClickListener implements View.OnClickListener {
    	
    	private String cardNumber;
    	private EditText phoneNumberEditText;
    	private EditText dateEditText;
    	private EditText codeEditText;
    	
    	public CreditPayClickListener(String cardNumber,EditText phoneNumberEditText,EditText dateEditText,
    			EditText codeEditText) {
    		this.cardNumber = cardNumber;
    		this.phoneNumberEditText = phoneNumberEditText;
    		this.dateEditText = dateEditText;
    		this.codeEditText = codeEditText;
		}
    	
		@Override
		public void onClick(View v) {
			// Same sequence as the debit handler: validate, reset the backgrounds, drop rapid
			// taps, take a new order id, clear old codes, save the fields and send the first
			// request with an empty code.
			if(validateCreditForm(phoneNumberEditText, dateEditText, codeEditText)){
                resetInputBackgrounds(phoneNumberEditText, dateEditText, codeEditText);
                if (ClickGuard.getInstance().isRapidClick()){
                    return;
                }
                paymentParams.setOrderId(IdGenerator.generateId(15));
                paramMap.put("strBindVerifyCode", "");
                paramMap.put("strCreditVerifyCode", "");
                paramMap.put("strDebitVerifyCode", "");
                String code = "";
                String mPayMoney =   paymentParams.getPrice();
                String cardNum = cardNumber;
                String validDate = dateEditText.getText().toString().trim();
                String cvv2 = codeEditText.getText().toString().trim();
                String phoneNum = phoneNumberEditText.getText().toString().trim();
                cardNum.substring(cardNum.length() - 4);
                
                if(null == paramMap){
                    paramMap = new HashMap<String,String>();
                }
                // These keys must match the ones submitCurrentPage reads back for the credit page.
                paramMap.put("strCreditCardNum", cardNum);
                paramMap.put("strCreditCardValidDate", validDate);
                paramMap.put("strCreditCardCvv2", cvv2);
                paramMap.put("strCreditBindPhone", phoneNum);
                paramMap.put("strCreditPayAmount", mPayMoney);
                paramMap.put("strCreditVerifyCode", code);
                canResend = true;
                countdownStarted = false;
                showLoading(activity.getString(ResourceUtil.getStringId(activity, "dk_tip_progress_pay_info")),false);
                requestCreditPay(cardNum, validDate, cvv2, phoneNum, mPayMoney, code);
            }
		}
    	
    }
    
    
}
