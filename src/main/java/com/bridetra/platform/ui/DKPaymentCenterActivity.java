/*
 * Runs the payment screen for one game order. It reads the order from the launching intent, asks
 * the server for the Kubi balance and the usable channels, and then builds a row of payment tabs
 * in fixed slots. Each tab opens a sub-page: Kubi payment or exchange, recharge or game card
 * entry, an Alipay amount picker, or a debit-card web page. A sub-page replaces the content and
 * pushes the previous page onto viewHistory so the back key can restore it. Flags such as
 * kubiPayment, errorState, paymentFinished, inWebPayment and inExchangeMode are shared by the
 * close button and onKeyDown, and they decide whether leaving asks for confirmation. Most exits
 * end in exitToGame, which finishes the activity and tells the host whether play continues.
 */
package com.bridetra.platform.ui;

import com.bridetra.platform.DkErrorCode;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.DkPlatformSettings;
import com.bridetra.platform.DkProCallbackListener;
import com.bridetra.platform.account.AccountManager;
import com.bridetra.platform.sign.AlipayPayment;
import com.bridetra.platform.user.UserInfo;
import com.bridetra.platform.i.RequestEngineHolder;
import com.bridetra.platform.i.ReplyListener;
import com.bridetra.platform.i.NetworkProxyHelper;
import com.bridetra.platform.client.ClientInfoManager;
import com.bridetra.platform.j.ServerReply;
import com.bridetra.platform.result.GameOrderResult;
import com.bridetra.platform.result.KubiPayResult;
import com.bridetra.platform.result.PayChannelDetail;
import com.bridetra.platform.result.PayChannelItem;
import com.bridetra.platform.manager.LoginManager;
import com.bridetra.platform.manager.SessionManager;
import com.bridetra.platform.manager.UserService;
import com.bridetra.platform.userstore.StoreProvider;
import com.bridetra.platform.single.view.ActivityStack;
import com.bridetra.platform.util.MathUtil;
import com.bridetra.platform.util.PhoneInfo;
import com.bridetra.platform.util.PlatformUtils;
import com.bridetra.platform.util.PrefsManager;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.util.ViewPool;
import com.bridetra.platform.view.DKDebitCardWebView;
import com.bridetra.platform.view.DKFlowLayout;
import com.bridetra.platform.view.DKLineFeedLayout;
import com.bridetra.platform.view.DebitCardWebCallback;
import com.bridetra.platform.view.MarqueeTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uses members inherited from DKPayBaseActivity. getOrientation chooses between portrait and
 * landscape resources, createTipDialog builds every dialog here, and showProgressDialog,
 * dismissProgressDialog and progressDialog cover the waits for server replies. Sub-pages are
 * swapped in and out as children of contentLayout, while the tab header and the exchange form are
 * children of paymentModeLayout.
 */
public class DKPaymentCenterActivity extends DKPayBaseActivity {
    private ImageView closeImage;
    private EditText kubiAmountEdit;
    private TextView accountView;
    private TextView kubiBalanceView;
    private TextView merchandiseNameView;
    private TextView merchandiseMoneyView;
    private LinearLayout kubiCardLayout;
    private LinearLayout rechargeCardLayout;
    private LinearLayout payCardLayout;
    private LinearLayout bankCardLayout;
    private LinearLayout wealthCardLayout;
    private LinearLayout gameCardLayout;
    private LinearLayout currentAccountLayout;
    private LinearLayout contentLayout;
    private LinearLayout paymentModeLayout;
    private FrameLayout progressLayout;
    private LayoutInflater inflater;
    /**
     * Carrier list of the card page now on screen. It is reassigned every time showGameCardPayment
     * runs. submitGameOrder reads the chosen carrier's ID from its child at selectedGameCardIndex,
     * so the list must belong to the page whose form is being submitted.
     */
    private ViewGroup gameCardListView;
    /**
     * Stack of replaced pages. Each sub-page pushes contentLayout's first child before it clears
     * the content. Each back press in onKeyDown pops one entry and puts it back as the content.
     */
    private ViewPool viewHistory;
    /**
     * Portrait only. This is the measured width of the carrier list, set in a global layout
     * listener, and columnCount splits it into equal item widths.
     */
    private int gameCardListWidth = 0;
    private int columnCount = 3;
    /**
     * Position of the highlighted carrier among gameCardListView's children. Each carrier item's
     * tag holds this position. The card page resets it to 0 and CardItemClickListener updates it.
     */
    private int selectedGameCardIndex = 0;
    /**
     * Position of the highlighted amount in the amount flow layout. Amount views use their
     * position as their view ID, so a click stores v.getId() here. showConfirmDialog and
     * submitGameOrder read the chosen denomination through it.
     */
    private int selectedAmountIndex = 0;
    private long timeoutMillis = 1500;
    private long lastActionTime = 0;
    /**
     * Name of the highlighted carrier. The submit-time length check compares it with the 移动 name
     * to choose between the paired-rule check and the independent check.
     */
    private String selectedCardName;
    /**
     * HTML for the customer-service line. initViews builds it once from a title and the coloured
     * number, and each sub-page that has a service row reuses it.
     */
    private String customerServiceText;
    /**
     * Order price as text from the intent. An empty value becomes "0", and "0" means exchange
     * mode. It is parsed as Float, Double and Integer in different places, so the Integer parses
     * in fillAmountOptions, showConfirmDialog and adjustPreferredChannel need a whole number.
     */
    private String payAmount;
    /**
     * Flag sent with the channel query and the game order: "1" for payment and "0" for exchange,
     * as set by resolvePayFlag.
     */
    private String payFlagValue;
    /**
     * Kubi balance as text, set from the channel reply after rounding to two decimals, such as
     * "12" or "12.35". It is compared with payAmount to decide whether Kubi can be used, and it
     * caps the exchange input.
     */
    private String kubiBalance;
    private String orderId;
    /**
     * Coins per yuan as an integer string. It starts from the intent and is replaced by a non-zero
     * server value. The exchange tips and the success dialog multiply Kubi amounts by it.
     */
    private String exchangeRatio;
    private String payDesc;
    private String gameName;
    /**
     * True when preferredChannel is 0 or below after the reply has been checked. It chooses the
     * mode layout and decides whether buildPaymentModes reorders the tabs.
     */
    private boolean noPreselected = true;
    private boolean isLandscape = true;
    /**
     * True for a fixed-price payment and false for an open exchange. resolvePayFlag sets it before
     * the channel query, so the true default holds only until that first call.
     */
    private boolean kubiPayment = true;
    /**
     * True while the exchange form is shown inside paymentModeLayout. The back key uses it to hide
     * the form and show the mode header again.
     */
    private boolean inExchangeMode = false;
    /**
     * Set once an order or exchange has succeeded. After that the close button and the back key
     * leave without the confirmation dialog.
     */
    private boolean paymentFinished = false;
    /**
     * Set while an error panel is shown. Close and back then exit with continueGame false and no
     * confirmation. A successful channel reply or the retry button clears it.
     */
    private boolean errorState = false;
    /**
     * Allowed card-number lengths of the carrier selected last, as strings such as "15" or "17".
     * The hint builder fills it and the submit check reads it.
     */
    private String[] cardNumberLengths;
    /**
     * Allowed password lengths, in the same order as cardNumberLengths, so the paired check for 移动
     * can match a number rule and a password rule by position.
     */
    private String[] cardPasswordLengths;
    /**
     * Drawable IDs for the six tab kinds, in the same order as channelNames.
     */
    private int[] iconResIds;
    private String[] channelNames;
    /**
     * Label for each card channel ID. showGameCardPayment indexes it with a carrier's channel ID
     * to get the item text.
     */
    private String[] carrierNames;
    /**
     * Positions 0 to 17 are card channel IDs equal to their index. Positions 18 to 21 hold the
     * channel IDs 103, 101, 106 and 102. carrierNames and channelFlags use the same 22 positions,
     * so all three must stay aligned.
     */
    private int[] channelIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 103, 101, 106, 102};
    /**
     * Channel ID the server wants shown first, kept as text. "-1" stands for no preference. An
     * empty value, an ID not in channelIds, or in payment mode a price above every card
     * denomination is turned into "-1".
     */
    private String preferredChannel;
    /**
     * Recharge-card channels by ID, 1 to 3, from the server list in server order. The recharge
     * card page lists these carriers.
     */
    private LinkedHashMap<Integer, PayChannelItem> chargeCardItems;
    /**
     * Game-card channels by ID, 4 to 17, from the server list in server order. The game card page
     * lists these carriers.
     */
    private LinkedHashMap<Integer, PayChannelItem> gameCardItems;
    /**
     * Direct channels with IDs 101 to 106 from the server list.
     */
    private LinkedHashMap<Integer, PayChannelItem> payChannelItems;
    /**
     * Slot number, 0 to 5, to tab view. Slots are filled in display order, and each slot's tag
     * decides which channel it opens.
     */
    private LinkedHashMap<Integer, LinearLayout> paymentLayouts;
    /**
     * Channel ID to tab label, filled only when there is a preferred channel. It lets the ordering
     * code find the preferred tab, and Kubi under ID 103, by its label.
     */
    private LinkedHashMap<Integer, String> defaultChannelNames;
    /**
     * Labels of the tabs to show, collected in server order. The card kinds appear once each,
     * however many carriers the server lists.
     */
    private ArrayList<String> availableChannels;
    /**
     * Task IDs returned by startRequest for the last game order and the last Kubi request.
     */
    private int gameOrderRequest;
    private int kubiRequest;
    /**
     * Separator inside the card length rules, as in "15,17".
     */
    private final String separator = ",";
    /**
     * Slot for the preferred tab (defaultIndex) and the first slot after it (firstIndex).
     */
    private final int defaultIndex = 0;
    private final int firstIndex = 1;
    private Button backToGameButton;
    /**
     * Set by the debit-card page's success callback. With it set, close and back exit without
     * asking.
     */
    private boolean debitCardSucceeded = false;
    /**
     * True while the debit-card web page is the content. Close and back check it before any other
     * state.
     */
    private boolean inWebPayment = false;
    /**
     * Set when the web page reports that it closed. Close and back treat it like success and exit
     * without asking.
     */
    private boolean webPaymentClosed = false;
    /**
     * Session whose user ID is stored with the remaining Kubi after a Kubi payment or exchange.
     */
    private UserService userSession;
    /**
     * Created in onCreate, so Runnables posted to it run on the UI thread. The web page's finish
     * callback uses it.
     */
    private Handler mainHandler;
    /**
     * Tabs are tagged in bindPaymentLayouts with an index into channelNames. The same number is
     * used here as a key into paymentLayouts. That works only because both use the same order: 0
     * Kubi, 1 recharge, 2 Alipay, 3 bank, 4 wealth, 5 game card.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Example: if slot 0 is tagged 3, paymentLayouts.get(3) is bankCardLayout, so the
            // debit-card page opens even though the view clicked is the Kubi slot.
            LinearLayout selectedLayout = paymentLayouts.get(Integer.valueOf(v.getTag().toString()));
            if (selectedLayout == kubiCardLayout) {
                // In payment mode the Kubi tab pays at once, but only when the balance covers the
                // price. Otherwise the click does nothing except record the event below.
                if (!kubiPayment) {
                    // Kubi exchange
                    showKubiExchange();
                } else if (Float.parseFloat(kubiBalance) >= Float.parseFloat(payAmount)) {
                    // Kubi payment
                    submitKubiPayment();
                }
                // Records one StatService event per tab click, labelled with the app ID saved
                // under "mAppid". Each tab kind has its own event name.
                StatService.onEvent(DKPaymentCenterActivity.this, "cp_kubi_statistic",
                        PrefsManager.getInstance(DKPaymentCenterActivity.this).getString("mAppid"), 1);
            } else if (selectedLayout == rechargeCardLayout) {
                // Mobile top-up card
                showGameCardPayment(false);
                StatService.onEvent(DKPaymentCenterActivity.this, "cp_charge_statistic",
                        PrefsManager.getInstance(DKPaymentCenterActivity.this).getString("mAppid"), 1);
            } else if (selectedLayout == payCardLayout) {
                showAlipayPayment();
                StatService.onEvent(DKPaymentCenterActivity.this, "cp_alipay_statistic",
                        PrefsManager.getInstance(DKPaymentCenterActivity.this).getString("mAppid"), 1);
            } else if (selectedLayout == bankCardLayout) {
                // Debit card
                showBankCardPayment();
                StatService.onEvent(DKPaymentCenterActivity.this, "cp_bank_statistic",
                        PrefsManager.getInstance(DKPaymentCenterActivity.this).getString("mAppid"), 1);
            } else if (selectedLayout == wealthCardLayout) {

            } else if (selectedLayout == gameCardLayout) {
                // Game card
                showGameCardPayment(true);
                StatService.onEvent(DKPaymentCenterActivity.this, "cp_game_statistic",
                        PrefsManager.getInstance(DKPaymentCenterActivity.this).getString("mAppid"), 1);
            }
        }
    };
    /**
     * Shared by every customer-service row and, in landscape, by the logo area.
     */
    private View.OnClickListener dialingListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The number is read from the string resources at each click and passed to PhoneInfo
            // to dial.
            String serviceNumber = getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_custom_service_dialnum"));
            PhoneInfo.dialPhone(DKPaymentCenterActivity.this, serviceNumber);
        }
    };
    /**
     * Amount used by the manual-amount pages. It is set by the 10/30/50/100 buttons or by typed
     * text. Zero means there is no valid amount and the pay button refuses it.
     */
    int selectedAmount = 10;
    /**
     * Set by an amount button just before it clears the edit box. It lets the text watcher skip
     * the change caused by that clear, so the button's highlight and amount survive. The watcher
     * resets it on that event.
     */
    boolean amountFromButton = false;

    /**
     * The order of steps matters: the window feature must be requested before setContentView, and
     * the layout must be set before initViews looks up any view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView. Called after content has
        // been added, it throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        userSession = SessionManager.getInstance();
        // Registered here and removed again in onDestroy through ActivityStack.finishActivity.
        ActivityStack.getInstance().pushActivity(DKPaymentCenterActivity.this);
        // The orientation is read once. The layout chosen here stays for the activity's lifetime,
        // and isLandscape later chooses how the carrier list is built.
        if (getOrientation() == DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            setContentView(ResourceUtil.getLayoutId(this, "dk_payment_centre_landscape"));
        } else {
            isLandscape = false;
            setContentView(ResourceUtil.getLayoutId(this, "dk_payment_centre"));
        }
        // Created on the thread running onCreate, which is the UI thread, so Runnables posted from
        // web callbacks can touch views.
        mainHandler = new Handler();
        // initViews ends by sending the channel query. The rest of the page is built only when its
        // reply arrives.
        initViews();
    }

    private void initViews() {
        // Reads the order extras. An empty cpAmount becomes "0", which later selects exchange mode
        // in resolvePayFlag.
        orderId = getIntent().getExtras().getString("cpOrderId");
        payDesc = getIntent().getExtras().getString("cpPayDesc");
        payAmount = getIntent().getExtras().getString("cpAmount");
        exchangeRatio = getIntent().getExtras().getString("cpExchageRatio");
        gameName = getIntent().getExtras().getString("cpGameBiName");
        if ("".equals(payAmount)) {
            payAmount = "0";
        }
        // Created only when absent. initViews runs once per activity instance, from onCreate.
        if (viewHistory == null) {
            viewHistory = new ViewPool();
        }
        // progressLayout covers the screen until the channel reply arrives. contentLayout is where
        // the sub-pages are swapped in and out.
        progressLayout = (FrameLayout) findViewById(ResourceUtil.getViewId(this, "dk_frame_layout_progress"));
        contentLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_all_content"));
        closeImage = (ImageView) findViewById(ResourceUtil.getViewId(this, "dk_payment_iv_close"));
        // Uses the same decision order as the first checks in onKeyDown. The close button,
        // however, never returns through viewHistory or the exchange form: it always leaves or
        // asks to leave.
        closeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the web page, a closed page or a reported success exits directly. Otherwise
                // the user is asked, and a confirmed exit still reports continueGame true.
                if (inWebPayment) {
                    if (webPaymentClosed || debitCardSucceeded) {
                        exitToGame(true);
                    } else {
                        confirmExit(true);
                    }
                } else if (paymentFinished) {
                    exitToGame(true);
                } else if (errorState) {
                    exitToGame(false);
                } else {
                    confirmExit(false);
                }
            }
        });
        // Amounts above 99999 show the warning panel and return early. None of the payment views
        // are bound and no channel query is sent. errorState makes close and back leave without
        // confirmation.
        if (Double.parseDouble(payAmount) > 99999) {
            errorState = true;
            // The payment amount is too big.
            ImageView notifyImage = (ImageView) findViewById(ResourceUtil.getViewId(this, "dk_iv_network_error"));
            notifyImage.setImageResource(ResourceUtil.getDrawableId(this, "dk_ic_amont_warning"));
            TextView notifyText = (TextView) findViewById(ResourceUtil.getViewId(this, "dk_tv_network_error"));
            notifyText.setText(ResourceUtil.getStringId(this, "dk_tip_recharge_amount_error"));
            Button repayButton = (Button) findViewById(ResourceUtil.getViewId(this, "dk_btn_payment_retry"));
            // On this panel the retry button is relabelled, and its listener exits with
            // continueGame false instead of querying again.
            repayButton.setText(ResourceUtil.getStringId(this, "dk_btn_string_back"));
            repayButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    exitToGame(false);
                }
            });
            LinearLayout progressPanel = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_progress"));
            LinearLayout errorPanel = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_net_error"));
            progressPanel.setVisibility(View.GONE);
            errorPanel.setVisibility(View.VISIBLE);
            return;
        }
        kubiBalanceView = (TextView) findViewById(ResourceUtil.getViewId(this, "dk_tv_kubi_balance"));
        accountView = (TextView) findViewById(ResourceUtil.getViewId(this, "dk_tv_current_account"));
        // Shows the signed-in user name from AccountManager in the header.
        accountView.setText(AccountManager.getInstance().getUserName());
        merchandiseNameView = (TextView) findViewById(ResourceUtil.getViewId(this, "dk_tv_merchandise_name"));
        merchandiseMoneyView = (TextView) findViewById(ResourceUtil.getViewId(this, "dk_tv_merchandise_money"));
        TextView customerNumberView = (TextView) findViewById(ResourceUtil.getViewId(this, "tv_customer_number"));
        LinearLayout logoLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_baidu_logo"));
        String customerTitle = getString(ResourceUtil.getStringId(this, "dk_customer_service_title"));
        // The service number is wrapped in a coloured font tag. The same HTML is reused on every
        // sub-page that shows the service line.
        customerServiceText = customerTitle + "<Html><font color = '#0066cc'>" + getString(ResourceUtil.getStringId(this, "dk_customer_service_number")) + "</font><Html>";
        // Html.fromHtml renders the font tag, so the number appears coloured next to the title.
        customerNumberView.setText(Html.fromHtml(customerServiceText));
        customerNumberView.setOnClickListener(dialingListener);
        // Only in landscape does the logo area also dial the service number.
        if (getOrientation() == DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE) {
            logoLayout.setOnClickListener(dialingListener);
        }
        currentAccountLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_current_account"));
        // An amount of "0" means an open exchange with no fixed merchandise price, so the price
        // row is hidden.
        if ("0".equals(payAmount)) {
            currentAccountLayout.setVisibility(View.GONE);
        } else {
            currentAccountLayout.setVisibility(View.VISIBLE);
            if (Float.parseFloat(payAmount) > 99999) {
                payAmount = "99999";
            }
            merchandiseMoneyView.setText(payAmount + " \u5143");
        }
        // paymentModeLayout must be found before the query, because the reply callback inserts the
        // mode layout into it.
        paymentModeLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_payment_mode"));
        // The query is sent last, after every view the reply callback uses has been looked up.
        queryPayChannels();
    }

    /**
     * Switches to the error panel and sets errorState so that close exits at once. Retry clears
     * the flag and repeats the channel query.
     */
    private void showNetworkError() {
        errorState = true;
        // The panels are final so the retry listener can swap them back: progress visible, error
        // hidden, then a new query.
        final LinearLayout progressPanel = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_progress"));
        final LinearLayout errorPanel = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_net_error"));
        Button button = (Button) findViewById(ResourceUtil.getViewId(this, "dk_btn_payment_retry"));
        // setOnClickListener replaces any earlier listener, so repeated failures leave only one
        // retry action on the button.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorState = false;
                progressPanel.setVisibility(View.VISIBLE);
                errorPanel.setVisibility(View.GONE);
                queryPayChannels();
            }
        });
        progressPanel.setVisibility(View.GONE);
        errorPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the reply to the channel query. onResult maps failures to panels, dialogs or toasts,
     * and onTaskUpdate fills the header, picks the mode layout and builds the tabs. The state and
     * byte progress callbacks do nothing.
     */
    private class ChannelQueryCallback implements ReplyListener {

        @Override
        public void onStateChanged(RequestState state, int taskId) {

        }

        @Override
        public void onResult(int taskId, int httpStatus, int errorCode, String message) {
            // 504 is a timeout, 1001 a network failure, 1004 an expired session and 1030 a server
            // message shown as a toast. Other codes are ignored, so the progress panel stays up.
            switch (errorCode) {
                case DkErrorCode.DK_NET_TIME_OUT:
                    TextView notifyTextView = (TextView) findViewById(ResourceUtil.getViewId(DKPaymentCenterActivity.this, "dk_tv_network_error"));
                    // The time-out text has one format slot, filled here with an empty string. The
                    // order dialogs fill the same slot with the back button's label.
                    notifyTextView.setText(String.format(getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_tip_payment_network_time_out")), ""));
                    showNetworkError();
                    break;
                case DkErrorCode.DK_NET_GENER_ERROR:
                    // Show the network error panel
                    showNetworkError();
                    break;
                case DkErrorCode.DK_NEEDLOGIN:
                    // Show session invalid
                    showSessionInvalid();
                    break;
                case 1030:
                    ToastUtil.showShort(DKPaymentCenterActivity.this, message);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onBytesProgress(long received, long total, int taskId) {
        }

        /**
         * On success the reply parameter carries the channel detail, so the cast to
         * PayChannelDetail depends on the request type 31 used in queryPayChannels.
         */
        @Override
        public void onTaskUpdate(int taskId, ServerReply reply, int requestType) {
            // A good reply ends any error state, so close and back go back to asking before
            // leaving.
            errorState = false;
            PayChannelDetail detail = (PayChannelDetail) reply;

            // The balance is rounded half-up to two decimals. A whole number then drops its
            // fraction: 12.345 becomes "12.35", and 12.0 becomes "12".
            kubiBalance = String.valueOf(MathUtil.round(Double.parseDouble(detail.getKubiBalance()), 2, BigDecimal.ROUND_HALF_UP));
            if (Double.valueOf(kubiBalance) == (int) Double.parseDouble(kubiBalance)) {
                kubiBalance = String.valueOf((int) Double.parseDouble(kubiBalance));
            }
            // Appends the Kubi unit label to the formatted balance.
            String kubiBalanceTip = kubiBalance + " " + getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_kubi"));
            kubiBalanceView.setText(kubiBalanceTip);

            // A non-empty coin name from the server replaces the name passed in the intent. It is
            // stored in gameName so later tips and dialogs use it.
            if (!"".equals(detail.getGameCoinName()) && detail.getGameCoinName() != null) {
                // Prefer the game coin name returned by the server.
                gameName = detail.getGameCoinName();
                merchandiseNameView.setText(detail.getGameCoinName());
            } else {
                merchandiseNameView.setText(gameName);
            }

            // The ratio is replaced only when the server sends a non-zero value, and it is
            // truncated to an integer, so "10.0" becomes "10". Later
            // Integer.valueOf(exchangeRatio) calls rely on this integer form.
            if (!"".equals(detail.getExchangeRatio()) && (Double.parseDouble(detail.getExchangeRatio()) != 0)) {
                exchangeRatio = String.valueOf((int) Double.parseDouble(detail.getExchangeRatio()));
            }

            // The server's preferred channel ID as text. It is checked against channelIds below.
            preferredChannel = detail.getPreferredChannel();
            // An empty preference, or an ID not found in channelIds, becomes "-1". That means no
            // preselected channel.
            if ("".equals(preferredChannel)) {
                preferredChannel = "-1";
            }

            // A linear search of channelIds, where index ends at channelIds.length when nothing
            // matches. For "101" the loop stops at 19, while "50" runs to 22 and becomes "-1".
            int index;
            for (index = 0; index < channelIds.length; index++) {
                if (channelIds[index] == Integer.valueOf(preferredChannel)) {
                    break;
                }
            }

            if (index == channelIds.length) {
                preferredChannel = "-1";
            }

            // This may also reset the preference to "-1" when no card amount can cover the price.
            // It must run before noPreselected is worked out below.
            adjustPreferredChannel(preferredChannel, detail.getChannelList());

            View modeLayout = null;
            int pos = 0;
            // The inflater is kept in a field and every sub-page uses it, so no tab can open a
            // page before this reply has arrived.
            inflater = (LayoutInflater) DKPaymentCenterActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Values of 0 and below both count as no preselection.
            if (Integer.valueOf(preferredChannel) <= 0) {
                noPreselected = true;
            } else {
                noPreselected = false;
            }

            // Decide which layout resource to be inflated.
            if (!kubiPayment) {
                // Kubi exchange
                if (noPreselected) {
                    if (0.0f == Float.parseFloat(kubiBalance)) {
                        pos = getLayoutId("dk_payment_layout_first", "dk_payment_layout_first_landscape");
                    } else {
                        pos = getLayoutId("dk_payment_layout_nofix_first", "dk_payment_layout_nofix_first_landscape");
                    }
                } else {
                    if (0.0f == Float.parseFloat(kubiBalance)) {
                        if (!preferredChannel.equals("103")) {
                            pos = getLayoutId("dk_payment_layout_nofix_first", "dk_payment_layout_nofix_first_landscape");
                        } else {
                            pos = getLayoutId("dk_payment_layout_first", "dk_payment_layout_first_landscape");
                        }
                    } else {
                        if (!preferredChannel.equals("103")) {
                            pos = getLayoutId("dk_payment_layout_nofirst", "dk_payment_layout_nofirst_landscape");
                        } else {
                            pos = getLayoutId("dk_payment_layout_nofix_first", "dk_payment_layout_nofix_first_landscape");
                        }
                    }
                }
            } else {
                // Kubi payment
                if (noPreselected) {
                    if (Float.parseFloat(payAmount) > Float.parseFloat(kubiBalance)) {
                        pos = getLayoutId("dk_payment_layout_first", "dk_payment_layout_first_landscape");
                    } else {
                        pos = getLayoutId("dk_payment_layout_nofix_first", "dk_payment_layout_nofix_first_landscape");
                    }
                } else {
                    if (Float.parseFloat(payAmount) > Float.parseFloat(kubiBalance)) {
                        if (!preferredChannel.equals("103")) {
                            pos = getLayoutId("dk_payment_layout_nofix_first", "dk_payment_layout_nofix_first_landscape");
                        } else {
                            pos = getLayoutId("dk_payment_layout_first", "dk_payment_layout_first_landscape");
                        }
                    } else {
                        if (!preferredChannel.equals("103")) {
                            pos = getLayoutId("dk_payment_layout_nofirst", "dk_payment_layout_nofirst_landscape");
                        } else {
                            pos = getLayoutId("dk_payment_layout_nofix_first", "dk_payment_layout_nofix_first_landscape");
                        }
                    }
                }
            }

            // Inflated without a parent and inserted at child 0. showKubiExchange and the back key
            // later toggle child 0 and child 1 of paymentModeLayout.
            modeLayout = inflater.inflate(pos, null);
            paymentModeLayout.addView(modeLayout, 0);
            // Fills the notice banner of the new layout. A null or empty notice leaves the banner
            // hidden.
            showPaymentNotice(modeLayout, detail.getNotice());

            // Runs after the addView above, so tab views inside the new mode layout can be found
            // by the activity-level lookups in bindPaymentLayouts.
            buildPaymentModes(detail.getChannelList());

            // Only now does the page replace the progress view. After a failure the content stays
            // hidden, with the error panel showing instead.
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * resolvePayFlag also sets kubiPayment from payAmount. It must run before the callback,
     * because every layout and channel decision reads that flag.
     */
    private void queryPayChannels() {
        // The payload carries the pay flag, the price and the ratio. Request type 31 is paired
        // with the PayChannelDetail cast in onTaskUpdate.
        String merchandiseJson = ClientInfoManager.getInstance().buildPayChannelQuery(resolvePayFlag(), payAmount, exchangeRatio);
        // Each call uses a fresh callback. The task ID returned by startRequest is not kept for
        // this query.
        RequestEngineHolder.getEngine().startRequest("https://sdk.example/gamesdk/queryPayChannelDetail", 31, merchandiseJson, new ChannelQueryCallback());
    }

    /**
     * The notice row stays hidden when the text is null or empty. Focus is requested so the
     * marquee starts scrolling.
     */
    private void showPaymentNotice(View firstLayout, String noticeText) {
        // All three views are looked up in the given layout rather than the activity, so the
        // notice belongs to the mode layout just inflated.
        LinearLayout noticeLayout = (LinearLayout) firstLayout.findViewById(ResourceUtil.getViewId(this, "dk_layout_payment_notice"));
        ImageView noticeImage = (ImageView) firstLayout.findViewById(ResourceUtil.getViewId(this, "dk_iv_payment_notice"));
        MarqueeTextView noticeMessage = (MarqueeTextView) firstLayout.findViewById(ResourceUtil.getViewId(this, "dk_tv_payment_notice"));
        if (null != noticeText && !"".equals(noticeText)) {
            noticeMessage.setText(noticeText);
            noticeMessage.requestFocus();
            noticeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the visible payment tabs from the server's channel list and places them in fixed
     * slots. Slot 0 holds the preferred channel when one exists. With the preference present, slot
     * 1 holds Kubi if the balance allows it.
     */
    private void buildPaymentModes(List<PayChannelItem> supportedChannelList) {
        String kubiExchangeText = getString(ResourceUtil.getStringId(this, "dk_ku_bi_exchange"));
        String kubiPaymentText = getString(ResourceUtil.getStringId(this, "dk_ku_bi_payment"));
        String rechargeText = getString(ResourceUtil.getStringId(this, "dk_recharge_card"));
        String alipayText = getString(ResourceUtil.getStringId(this, "dk_pay_card"));
        String bankCardText = getString(ResourceUtil.getStringId(this, "dk_bank_card"));
        String wealthCardText = getString(ResourceUtil.getStringId(this, "dk_wealth_card"));
        String gameCardText = getString(ResourceUtil.getStringId(this, "dk_game_card"));

        // The chosen text is the key that ties carrierNames, channelNames, availableChannels,
        // defaultChannelNames and tempList together. Tabs are matched by this label text, not by
        // channel ID.
        String kubiChannelText;
        if (kubiPayment) {
            kubiChannelText = kubiPaymentText;
        } else {
            kubiChannelText = kubiExchangeText;
        }

        // Indexed by channel ID for IDs 0 to 17; index 0 is unused. Positions 18 to 21 follow
        // channelIds, so carrierNames[Integer.valueOf(carrierId)] in showGameCardPayment needs a
        // card ID between 1 and 17.
        carrierNames = new String[]{"",
                "移动", "联通", "电信", "骏网一卡通", "盛大一卡通", "网易一卡通", "征途卡", "搜狐卡", "完美卡", "Q币卡", "久游卡",
                "天下一卡通", "纵游一卡通", "天宏一卡通", "商联通卡", "奥斯卡", "亿卡通",
                kubiChannelText,
                alipayText,
                bankCardText,
                wealthCardText
        };

        boolean[] channelFlags = new boolean[22];
        channelFlags[1] = true;
        channelFlags[2] = true;
        channelFlags[3] = true;
        channelFlags[4] = true;
        channelFlags[5] = true;
        channelFlags[6] = true;
        channelFlags[7] = true;
        channelFlags[8] = true;
        channelFlags[9] = true;
        channelFlags[11] = true;
        channelFlags[12] = true;
        channelFlags[13] = true;
        channelFlags[14] = true;
        channelFlags[18] = true;
        channelFlags[19] = true;
        channelFlags[20] = true;
        channelFlags[21] = true;

        boolean isAppearChargeCard = true;
        boolean isAppearBankCard = true;
        boolean isAppearGameCard = true;

        // iconResIds and channelNames share one order: Kubi, recharge, Alipay, bank, wealth, game.
        // Values in resultList index both arrays and the paymentLayouts map.
        iconResIds = new int[]{
                ResourceUtil.getDrawableId(this, "dk_img_kubi"),
                ResourceUtil.getDrawableId(this, "dk_img_chongzhika"),
                ResourceUtil.getDrawableId(this, "dk_img_zhifubao"),
                ResourceUtil.getDrawableId(this, "dk_img_yinhangka"),
                ResourceUtil.getDrawableId(this, "dk_img_caifutong"),
                ResourceUtil.getDrawableId(this, "dk_img_youxika")};

        channelNames = new String[]{
                kubiChannelText,
                rechargeText,
                alipayText,
                bankCardText,
                wealthCardText,
                gameCardText};

        // All collections are rebuilt on each call, so a retried query starts from empty maps.
        chargeCardItems = new LinkedHashMap<Integer, PayChannelItem>();
        gameCardItems = new LinkedHashMap<Integer, PayChannelItem>();
        payChannelItems = new LinkedHashMap<Integer, PayChannelItem>();
        defaultChannelNames = new LinkedHashMap<Integer, String>();
        availableChannels = new ArrayList<String>();
        // resultList will hold channelNames indices and tempList the matching labels, both in
        // channelNames order.
        ArrayList<Integer> resultList = new ArrayList<Integer>();
        ArrayList<String> tempList = new ArrayList<String>();

        // With a preferred channel, maps its ID to the tab label it belongs to. All recharge cards
        // (1 to 3) share one label, and all game cards (4 to 17) share another.
        for (int i = 1; i <= 3; i++) {
            if (noPreselected) {
                continue;
            } else {
                if (Integer.valueOf(preferredChannel) == i) {
                    defaultChannelNames.put(i, rechargeText);
                }
            }
        }

        for (int i = 4; i <= 17; i++) {
            if (noPreselected) {
                continue;
            } else {
                if (Integer.valueOf(preferredChannel) == i) {
                    defaultChannelNames.put(i, gameCardText);
                }
            }
        }

        // Positions 18 to 21 are the direct channels. Whenever Kubi is usable, the Kubi label is
        // stored under ID 103, preferred or not. The slot-1 placement further down finds Kubi this
        // way.
        for (int i = 18; i <= 21; i++) {
            if (noPreselected) {
                continue;
            } else {
                // Kubi is only offered when the balance covers the payment.
                if (i == 18) {
                    if ((kubiPayment && (Float.parseFloat(payAmount) > Float.parseFloat(kubiBalance))) || 0.0f == Float.parseFloat(kubiBalance)) {
                        if (kubiPayment && (Float.parseFloat(payAmount) <= Float.parseFloat(kubiBalance))
                                && !defaultChannelNames.containsKey(channelIds[i])) {
                            defaultChannelNames.put(channelIds[i], kubiChannelText);
                        }
                    } else if (!defaultChannelNames.containsKey(channelIds[i])) {
                        defaultChannelNames.put(channelIds[i], kubiChannelText);
                    }
                }

                // Only the entry whose ID equals the preference gets its own label here.
                // containsKey keeps a Kubi label that was already stored at position 18.
                if (channelIds[i] == Integer.valueOf(preferredChannel)) {
                    switch (Integer.valueOf(preferredChannel)) {
                        case 101:
                            if (!defaultChannelNames.containsKey(channelIds[i])) {
                                defaultChannelNames.put(channelIds[i], alipayText);
                            }
                            break;
                        case 102:
                            if (!defaultChannelNames.containsKey(channelIds[i])) {
                                defaultChannelNames.put(channelIds[i], wealthCardText);
                            }
                            break;
                        case 103:
                            // A preferred Kubi channel gets no label when the balance is zero, or
                            // when it is below the price in payment mode. The selection code later
                            // finds no index for it and skips slot 0.
                            if ((kubiPayment && (Float.parseFloat(payAmount) > Float.parseFloat(kubiBalance))) || 0.0f == Float.parseFloat(kubiBalance)) {

                            } else {
                                if (!defaultChannelNames.containsKey(channelIds[i])) {
                                    defaultChannelNames.put(channelIds[i], kubiChannelText);
                                }
                            }
                            break;
                        case 106:
                            if (!defaultChannelNames.containsKey(channelIds[i])) {
                                defaultChannelNames.put(channelIds[i], bankCardText);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // Groups channels by ID range: 1 to 3 are recharge cards, 4 to 17 are game cards, 101 to
        // 106 are direct channels. IDs outside these ranges get no tab.
        for (int j = 0; j < supportedChannelList.size(); j++) {
            // Channel IDs arrive as strings and are parsed here. Each map keeps one item per ID.
            Integer channelInteger = Integer.valueOf(supportedChannelList.get(j).getChannelId());
            if (channelInteger >= 1 && channelInteger <= 3) {
                chargeCardItems.put(channelInteger, supportedChannelList.get(j));
            } else if (channelInteger >= 4 && channelInteger <= 17) {
                gameCardItems.put(channelInteger, supportedChannelList.get(j));
            } else if (channelInteger >= 101 && channelInteger <= 106) {
                payChannelItems.put(channelInteger, supportedChannelList.get(j));
            }

            // The boolean guards add the recharge or game-card label only once, however many
            // carriers of that kind the server lists.
            if (chargeCardItems.containsKey(channelInteger) && isAppearChargeCard == true) {
                isAppearChargeCard = false;
                availableChannels.add(rechargeText);
            } else if (gameCardItems.containsKey(channelInteger) && isAppearGameCard == true) {
                isAppearGameCard = false;
                availableChannels.add(gameCardText);
            } else if (payChannelItems.containsKey(channelInteger)) {
                switch (channelInteger) {
                    case 101:
                        availableChannels.add(alipayText);
                        break;
                    case 102:
                        availableChannels.add(wealthCardText);
                        break;
                    // A listed Kubi channel gives a tab only when Kubi is usable, by the same test
                    // as the preference code above.
                    case 103:
                        if ((kubiPayment && (Float.parseFloat(payAmount) > Float.parseFloat(kubiBalance))) || 0.0f == Float.parseFloat(kubiBalance)) {

                        } else {
                            availableChannels.add(kubiChannelText);
                        }
                        break;
                    case 106:
                        availableChannels.add(bankCardText);
                        break;
                    default:
                        break;
                }
            }
        }

        // Makes sure the preferred channel's tab is shown even if the server list did not produce
        // it.
        if (defaultChannelNames.size() != 0) {
            if (!availableChannels.contains(defaultChannelNames.get(Integer.valueOf(preferredChannel)))) {
                availableChannels.add(defaultChannelNames.get(Integer.valueOf(preferredChannel)));
            }
        }

        // Rebuilds the list in channelNames order, not server order. resultList then holds the
        // channelNames index of each visible tab, e.g. recharge and bank give [1, 3].
        for (int i = 0; i < channelNames.length; i++) {
            if (availableChannels.contains(channelNames[i])) {
                tempList.add(channelNames[i]);
            }
        }

        for (int i = 0; i < channelNames.length; i++) {
            if (tempList.contains(channelNames[i])) {
                resultList.add(i);
            }
        }

        // Bind layout for selectable payment mode
        bindPaymentLayouts(resultList);

        if (null == tempList) {
            return;
        }

        // Without a preference the slots keep bindPaymentLayouts' order, so slot i shows
        // resultList[i].
        if (noPreselected == true) {
            for (int i = 0; i < tempList.size(); i++) {
                bindPaymentItem(i, i, resultList);
            }
        } else {
            // Slot 0 gets the preferred tab. The tab and its index are then removed from the
            // copies so the remaining tabs fill the slots that follow.
            int preferredPayChannel = Integer.valueOf(preferredChannel).intValue();
            // -1 when the preferred label is not among the tabs, as for a preferred Kubi that got
            // no label.
            int selectedindex = tempList.indexOf(defaultChannelNames.get(preferredPayChannel));
            int layoutCounter = defaultIndex;

            if (selectedindex != -1) {
                // The slot's tag is rewritten so that tabClickListener opens the preferred channel
                // from slot 0.
                paymentLayouts.get(layoutCounter).setTag(resultList.get(selectedindex));
                bindPaymentItem(selectedindex, layoutCounter, resultList);
            }

            // Copies, so removing the placed tabs does not disturb tempList and resultList, which
            // later lookups still index.
            ArrayList<String> remainingNames = (ArrayList<String>) tempList.clone();
            ArrayList<Integer> remainingIds = (ArrayList<Integer>) resultList.clone();

            if (selectedindex != -1) {
                remainingNames.remove(defaultChannelNames.get(preferredPayChannel));
                // remainingIds is an ArrayList<Integer> and this argument is an int, so this removes
                // by position, not by value. The positions match because tempList and resultList
                // were built in the same order.
                remainingIds.remove(tempList.indexOf(defaultChannelNames.get(preferredPayChannel)));
            }

            // Kubi cannot be used here, so the other tabs follow directly from slot 1. When Kubi
            // itself was preferred, slot 0 was never filled, so the tabs start at slot 0.
            if ((kubiPayment && (Float.parseFloat(payAmount) > Float.parseFloat(kubiBalance))) || 0.0f == Float.parseFloat(kubiBalance)) {
                // Example: preferred Alipay (101) with tempList [recharge, Alipay, bank]. Slot 0
                // shows Alipay, and recharge and bank fill slots 1 and 2.
                if (!preferredChannel.equals("103")) {
                    if (remainingNames != null && remainingNames.size() > 0) {
                        int j = 0;
                        layoutCounter = firstIndex;
                        for (; j < remainingNames.size(); j++, layoutCounter++) {
                            paymentLayouts.get(layoutCounter).setTag(remainingIds.get(j));
                            bindPaymentItem(j, layoutCounter, remainingIds);
                        }
                    }
                } else {
                    // Example: a preferred Kubi that cannot be used, with tempList [recharge,
                    // bank]. Both tabs fill slots 0 and 1 in channelNames order.
                    if (remainingNames != null && remainingNames.size() > 0) {
                        for (int i = 0; i < remainingNames.size(); i++) {
                            paymentLayouts.get(i).setTag(remainingIds.get(i));
                            bindPaymentItem(i, i, remainingIds);
                        }
                    }
                }
            } else {
                if (!preferredChannel.equals("103")) {
                    // Kubi is usable and not preferred, so when it is listed it is pinned to slot 1
                    // and the other tabs follow.
                    int position = channelIds[18];
                    int kubiIndex = tempList.indexOf(defaultChannelNames.get(position));
                    layoutCounter = firstIndex;
                    if (kubiIndex != -1) {
                        paymentLayouts.get(layoutCounter).setTag(resultList.get(kubiIndex));
                        bindPaymentItem(kubiIndex, layoutCounter, resultList);

                        remainingNames.remove(defaultChannelNames.get(position));
                        remainingIds.remove(tempList.indexOf(defaultChannelNames.get(position)));
                    }

                    if (remainingNames != null && remainingNames.size() > 0) {
                        int j = 0;
                        // When Kubi takes position 1, the remaining modes start at position 2.
                        layoutCounter = kubiIndex != -1 ? firstIndex + 1 : firstIndex;
                        // Example: preferred bank (106) with tempList [Kubi, recharge, bank] and
                        // resultList [0, 1, 3]. This gives slot 0 bank, slot 1 Kubi and slot 2
                        // recharge.
                        for (; j < remainingNames.size(); j++, layoutCounter++) {
                            paymentLayouts.get(layoutCounter).setTag(remainingIds.get(j));
                            bindPaymentItem(j, layoutCounter, remainingIds);
                        }
                    }
                } else {
                    // A usable preferred Kubi was placed in slot 0 above. remainingNames holds the
                    // other tabs in channelNames order.
                    if (remainingNames != null && remainingNames.size() > 0) {
                        for (int i = 0; i < remainingNames.size(); i++) {
                            // The first position is reserved, so the layouts start from position 1.
                            paymentLayouts.get(i + firstIndex).setTag(remainingIds.get(i));
                            bindPaymentItem(i, i + firstIndex, remainingIds);
                        }
                    }
                }
            }
        }
    }

    /**
     * position indexes resultList, whose value selects the label and icon. layoutIndex selects the
     * slot that is shown.
     */
    private void bindPaymentItem(int position, int layoutIndex, ArrayList<Integer> resultList) {
        // Only the label and icon change here. The slot's tag and listener are set by the caller
        // or by bindPaymentLayouts.
        LinearLayout paymentLayout = paymentLayouts.get(layoutIndex);
        TextView paymentTextView = (TextView) paymentLayout.findViewById(ResourceUtil.getViewId(this, "dk_tv_payment_text"));
        ImageView paymentImageView = (ImageView) paymentLayout.findViewById(ResourceUtil.getViewId(this, "dk_iv_payment_icon"));
        paymentTextView.setText(channelNames[resultList.get(position)]);
        paymentImageView.setImageResource(iconResIds[resultList.get(position)]);
        paymentLayout.setVisibility(View.VISIBLE);
    }

    private void showBankCardPayment() {
        // Any nickname other than "0" goes straight to the web page for the order amount. "0"
        // first shows an amount picker and uses the chosen amount.
        if (!"0".equals(PlatformUtils.getNickName())) {
            inWebPayment = true;
            // The same layout name is passed for both orientations.
            int layoutId = getLayoutId("dk_payment_layout_debitcard", "dk_payment_layout_debitcard");
            View debitLayout = inflater.inflate(layoutId, null);

            // The current page is pushed so the back key can restore it. This works only while the
            // web page is not active, because inWebPayment takes priority in onKeyDown.
            viewHistory.push(contentLayout.getChildAt(0));
            contentLayout.removeAllViews();
            contentLayout.addView(debitLayout);

            // Final so that the retry button can reload this same view.
            final DKDebitCardWebView webView = (DKDebitCardWebView) debitLayout.findViewById(ResourceUtil.getViewId(this, "dk_debitcard_webview"));
            webView.setCallback(new DebitCardWebCallback() {

                @Override
                public void onChannelSelected(String channel) {
                }

                @Override
                public void onSessionInvalid() {
                    DKPaymentCenterActivity.this.showSessionInvalid();
                }

                @Override
                public void onPaySuccess(String info) {
                    // Only records success. Leaving is still up to the user, and close or back
                    // then exit without asking.
                    DKPaymentCenterActivity.this.debitCardSucceeded = true;
                }

                // ACTION_CALL places the call without a dial screen and needs the CALL_PHONE
                // permission.
                @Override
                public void onCallService() {
                    Uri uri = Uri.parse("tel:4000-000-000");
                    Intent intent = new Intent(Intent.ACTION_CALL, uri);
                    startActivity(intent);
                }

                @Override
                public void onBackToGame() {
                    exitToGame(true);
                }

                @Override
                public void onPageClosed() {
                    // Only recorded here. Close and back check it and then exit without a dialog.
                    webPaymentClosed = true;
                }

                @Override
                public void onPayFinished() {
                    // Posted to mainHandler so the state change and exit run on the thread that
                    // created the handler, which is the UI thread in onCreate.
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            inWebPayment = false;
                            exitToGame(true);
                        }
                    });
                }
            });

            // Loads the page for the fixed order amount, together with the order ID and
            // description from the intent.
            webView.loadPayPage(payAmount, orderId, payDesc);
            Button resetWebPageButton = (Button) debitLayout.findViewById(ResourceUtil.getViewId(this, "dk_btn_payment_retry_webview"));
            // Retry reloads the page with the same three values.
            resetWebPageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    webView.loadPayPage(payAmount, orderId, payDesc);
                }
            });
            backToGameButton = (Button) debitLayout.findViewById(ResourceUtil.getViewId(this, "dk_btn_payment_backtogame_webview"));
            backToGameButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    exitToGame(true);
                }
            });
        } else {
            // Clears a flag left over from an earlier visit, so the first typed change on this
            // page is not skipped.
            amountFromButton = false;
            View rootViewTemp = inflater.inflate(ResourceUtil.getLayoutId(this, "dk_payment_alipay_amountchoose"), null);

            // The tab page is pushed, so the back key returns to it from the amount picker.
            viewHistory.push(contentLayout.getChildAt(0));
            contentLayout.removeAllViews();
            contentLayout.addView(rootViewTemp);

            ((TextView) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "dk_alipay_layout_paymethod_alipay"))).setText("银行卡");
            final EditText amountEdit = (EditText) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "dk_alipay_tv_card_number"));
            PlatformUtils.setUsid(exchangeRatio);
            PlatformUtils.setUserId(gameName);
            TextView amountCaption = (TextView) rootViewTemp
                    .findViewById(ResourceUtil.getViewId(this, "dk_alipay_tv_tip_select_content"));
            amountCaption.setText("(1" + "元=" + PlatformUtils.getUserId()
                    + PlatformUtils.getAccessToken() + ")");

            final TextView tipAmountView1 = (TextView) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "dk_alipay_tv_tip_jinbiamount1"));
            final TextView amount30View = (TextView) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "dk_alipay_amount_30"));
            final TextView amount50View = (TextView) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "dk_alipay_amount_50"));
            final TextView amount100View = (TextView) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "dk_alipay_amount_100"));
            final TextView amount10View = (TextView) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "dk_alipay_amount_10"));
            amount10View.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_payment_amount_selected_bg"));
            // Each preset button highlights itself, clears the other three, and shows its amount
            // times the integer from PlatformUtils.getUserId: 30 with a multiplier of 8 shows 240.
            // It then sets selectedAmount, sets the flag and clears the box.
            amount10View.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    amount10View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_selected_bg"));
                    amount30View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount50View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount100View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));

                    long tip_amount = Integer.valueOf(PlatformUtils.getUserId()) * 10;
                    tipAmountView1.setText(String.valueOf(tip_amount));
                    selectedAmount = 10;
                    amountFromButton = true;
                    // Clearing the box triggers afterTextChanged. That sees amountFromButton,
                    // keeps the preset amount and highlight, and resets the flag.
                    amountEdit.setText("");

                }
            });
            amount30View.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    amount30View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_selected_bg"));
                    amount10View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount50View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount100View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));

                    long tip_amount = Integer.valueOf(PlatformUtils.getUserId()) * 30;
                    tipAmountView1.setText(String.valueOf(tip_amount));
                    selectedAmount = 30;
                    amountFromButton = true;
                    amountEdit.setText("");

                }
            });
            amount50View.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    amount50View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_selected_bg"));
                    amount30View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount10View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount100View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));

                    long tip_amount = Integer.valueOf(PlatformUtils.getUserId()) * 50;
                    tipAmountView1.setText(String.valueOf(tip_amount));
                    selectedAmount = 50;
                    amountFromButton = true;
                    amountEdit.setText("");

                }
            });
            amount100View.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    amount100View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_selected_bg"));
                    amount30View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount50View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount10View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));

                    long tip_amount = Integer.valueOf(PlatformUtils.getUserId()) * 100;
                    tipAmountView1.setText(String.valueOf(tip_amount));
                    selectedAmount = 100;
                    amountFromButton = true;
                    amountEdit.setText("");

                }
            });

            // Initial tip for the 10 button, which starts highlighted.
            long tip_amount = Integer.valueOf(PlatformUtils.getUserId()) * 10;
            tipAmountView1.setText(String.valueOf(tip_amount));
            TextView tipAmountView2 = (TextView) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "dk_alipay_tv_tip_jinbiamount2"));
            tipAmountView2.setText(PlatformUtils.getAccessToken());

            amountEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A typed change drops any preset highlight and takes the amount from the
                    // text.
                    if (!amountFromButton) {
                        amount100View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                        amount30View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                        amount50View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                        amount10View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                        String amountString = s.toString();
                        // Input longer than five digits is clamped to 99999, the same ceiling as
                        // the order amount.
                        if (amountString.length() > 5) {
                            amountString = "99999";
                            // Detached so that setText does not run this watcher again. The cursor
                            // is then moved to the end of the new text.
                            amountEdit.removeTextChangedListener(this);
                            amountEdit.setText(amountString);
                            amountEdit.setSelection(amountString.length());
                            amountEdit.addTextChangedListener(this);
                        }
                        long tip_amount;
                        if (!amountString.equals("")) {
                            // Example: "25" with a multiplier of 8 gives a tip of 200 and
                            // selectedAmount 25. After the clamp the text has at most five digits,
                            // so it fits in an int.
                            tip_amount = Long.valueOf(amountString) * Integer.valueOf(PlatformUtils.getUserId());
                            selectedAmount = Integer.valueOf(amountString);
                            // Input that is all zeros, such as "000", becomes a single "0" with
                            // amount 0. The listener is detached around setText to stop this
                            // method running on its own change.
                            if (Double.valueOf(amountString) == 0) {
                                // A zero amount is normalized to a single "0".
                                amountEdit.removeTextChangedListener(this);
                                tip_amount = 0;
                                selectedAmount = 0;
                                amountEdit.setText(String.valueOf(tip_amount));
                                amountEdit.setSelection(amountEdit.getText().length());
                                amountEdit.addTextChangedListener(this);
                            }
                        } else {
                            // An empty box gives amount 0, which the pay button refuses.
                            tip_amount = 0;
                            selectedAmount = 0;
                        }
                        tipAmountView1.setText(String.valueOf(tip_amount));
                    } else {
                        // Consumes the flag set by a preset button, for the one change its
                        // setText("") caused.
                        amountFromButton = false;
                    }

                }
            });
            Button payButton = (Button) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "dk_alipay_btn_login"));
            payButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A zero amount only shows a long toast, and nothing is sent.
                    if (selectedAmount == 0) {
                        Toast.makeText(DKPaymentCenterActivity.this, "请输入正确的金额", Toast.LENGTH_LONG).show();

                    } else {
                        // Enters the web state before swapping pages. The picker is not pushed,
                        // and while inWebPayment is set the back key exits instead of popping.
                        inWebPayment = true;
                        contentLayout.removeAllViews();
                        int layoutId = getLayoutId("dk_payment_layout_debitcard", "dk_payment_layout_debitcard");
                        final View debitLayout = inflater.inflate(layoutId, null);
                        contentLayout.addView(debitLayout);

                        final DKDebitCardWebView webView = (DKDebitCardWebView) debitLayout.findViewById(ResourceUtil.getViewId(DKPaymentCenterActivity.this, "dk_debitcard_webview"));
                        webView.setCallback(new DebitCardWebCallback() {

                            @Override
                            public void onChannelSelected(String channel) {
                            }

                            @Override
                            public void onSessionInvalid() {
                                DKPaymentCenterActivity.this.showSessionInvalid();
                            }

                            @Override
                            public void onPaySuccess(String info) {
                                DKPaymentCenterActivity.this.debitCardSucceeded = true;
                            }

                            @Override
                            public void onCallService() {
                                Uri uri = Uri.parse("tel:4000-000-000");
                                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                                startActivity(intent);
                            }

                            @Override
                            public void onBackToGame() {
                                exitToGame(true);
                            }

                            @Override
                            public void onPageClosed() {
                                webPaymentClosed = true;
                            }

                            @Override
                            public void onPayFinished() {
                                mainHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        inWebPayment = false;
                                        exitToGame(true);
                                    }
                                });
                            }
                        });

                        // Loads the page for the chosen amount rather than payAmount. Retry reads
                        // selectedAmount again at click time.
                        webView.loadPayPage(String.valueOf(selectedAmount), orderId, payDesc);
                        Button resetWebPageButton = (Button) debitLayout.findViewById(ResourceUtil.getViewId(DKPaymentCenterActivity.this, "dk_btn_payment_retry_webview"));
                        resetWebPageButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                webView.loadPayPage(String.valueOf(selectedAmount), orderId, payDesc);
                            }
                        });
                        backToGameButton = (Button) debitLayout.findViewById(ResourceUtil.getViewId(DKPaymentCenterActivity.this, "dk_btn_payment_backtogame_webview"));
                        backToGameButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Exits first, then removes the web layout from contentLayout.
                                exitToGame(true);
                                contentLayout.removeView(debitLayout);
                            }
                        });
                    }


                }
            });
            // The picker page has its own service row, wired like the one on the main page.
            TextView customerNumberView = (TextView) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "tv_customer_number"));
            LinearLayout logoLayout = (LinearLayout) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "dk_layout_baidu_logo"));
            customerNumberView.setText(Html.fromHtml(customerServiceText));
            customerNumberView.setOnClickListener(dialingListener);
            if (getOrientation() == DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE) {
                logoLayout.setOnClickListener(dialingListener);
            }
        }

    }

    /**
     * Binds the six fixed slots in the order 0 Kubi to 5 game card. Each visible slot is tagged
     * with its channelNames index. Slots past list.size() get no listener. Their visibility
     * depends only on bindPaymentItem.
     */
    private void bindPaymentLayouts(ArrayList<Integer> list) {
        kubiCardLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_kubi_card"));
        rechargeCardLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_recharge_card"));
        payCardLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_pay_card"));
        bankCardLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_bank_card"));
        wealthCardLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_wealth_card"));
        gameCardLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_game_card"));

        // Slot numbers map to the six tab views in a fixed order. tabClickListener turns a tag
        // into a view through this map.
        paymentLayouts = new LinkedHashMap<Integer, LinearLayout>();
        paymentLayouts.put(0, kubiCardLayout);
        paymentLayouts.put(1, rechargeCardLayout);
        paymentLayouts.put(2, payCardLayout);
        paymentLayouts.put(3, bankCardLayout);
        paymentLayouts.put(4, wealthCardLayout);
        paymentLayouts.put(5, gameCardLayout);

        // Example: list [1, 3] tags slot 0 with 1 and slot 1 with 3. Clicking the view in slot 0,
        // which is kubiCardLayout, then resolves to rechargeCardLayout and opens the recharge-card
        // page.
        for (int i = 0; i < list.size(); i++) {
            paymentLayouts.get(i).setTag(list.get(i));
            paymentLayouts.get(i).setOnClickListener(tabClickListener);
        }
    }

    /**
     * Caps typed Kubi amounts at maxAmount, the balance. Values that would exceed it are replaced
     * by the maximum.
     */
    private class AmountLimitWatcher implements TextWatcher {
        /**
         * The field being watched, and the balance that caps it.
         */
        private EditText amountEdit = null;
        private double maxAmount = 0;

        public AmountLimitWatcher(EditText edit, double amount) {
            amountEdit = edit;
            maxAmount = amount;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A whole-number maximum is written without a fraction. A max of 12.0 turns input 15
            // into "12", and a max of 12.5 gives "12.5".
            long amount2 = Math.round(maxAmount);
            double amount1 = amount2;
            if (!s.toString().equals("")) {
                // With a balance below 1, any non-zero input is replaced by the balance itself.
                if (maxAmount < 1 && Double.valueOf(s.toString()) != 0) {
                    amountEdit.removeTextChangedListener(this);
                    amountEdit.setText(String.valueOf(maxAmount));
                    amountEdit.setSelection(amountEdit.getText().length());
                    amountEdit.addTextChangedListener(this);
                } else if (Double.valueOf(s.toString()) > maxAmount) {
                    if (amount1 == maxAmount) {
                        amountEdit.setText(String.valueOf(amount2));
                    } else {
                        amountEdit.setText(String.valueOf(maxAmount));
                    }
                    amountEdit.setSelection(amountEdit.getText().length());
                } else if (Double.valueOf(s.toString()) == maxAmount) {
                    amountEdit.removeTextChangedListener(this);
                    if (amount1 == maxAmount) {
                        amountEdit.setText(String.valueOf(amount2));
                    } else {
                        amountEdit.setText(String.valueOf(maxAmount));
                    }
                    amountEdit.setSelection(amountEdit.getText().length());
                    amountEdit.addTextChangedListener(this);
                } else if (Double.valueOf(s.toString()) < 1) {
                    amountEdit.setText(String.valueOf(maxAmount));
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Hides the mode header (child 0) and adds the exchange form as child 1. The back key reverses
     * this while inExchangeMode is set.
     */
    private void showKubiExchange() {
        inExchangeMode = true;
        // Child 0 is the mode layout inserted by the channel callback.
        paymentModeLayout.getChildAt(0).setVisibility(View.GONE);
        int layoutId = ResourceUtil.getLayoutId(this, "dk_payment_layout_kubi_exchange");
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(layoutId, null);
        ScrollView scrollView = (ScrollView) findViewById(ResourceUtil.getViewId(this, "dk_scroll_view_mode"));
        // Redraws the scroll view after the header has been hidden.
        scrollView.invalidate();
        Button actionButton = (Button) linearLayout.findViewById(ResourceUtil.getViewId(this, "dk_btn_kubi_exchange"));
        kubiAmountEdit = (EditText) linearLayout.findViewById(ResourceUtil.getViewId(this, "dk_et_gold_coin_amount"));
        TextView exchangeAmountTipView = (TextView) linearLayout.findViewById(ResourceUtil.getViewId(this, "dk_tv_tip_exchange_amount"));
        TextView exchangeRateTipView = (TextView) linearLayout.findViewById(ResourceUtil.getViewId(this, "dk_tv_tip_exchange_rate"));
        TextView kubiTipView = (TextView) linearLayout.findViewById(ResourceUtil.getViewId(this, "dk_tv_cp_gold_coin"));

        // The balance is both the cap for the input and the base of the most-coins tip.
        double maxKubiAmount = Double.parseDouble(kubiBalance);
        // Shows the most coin the balance can buy: a balance of 12.5 at a ratio of 10 gives 125.
        long maxFeeBalance = Math.round(maxKubiAmount * Integer.valueOf(exchangeRatio));

        // maxFeeBalance is formatted into the string resource, and trimTrailingZeros then runs on
        // the whole formatted text.
        String feeBalanceTip = String.format(getString(ResourceUtil.getStringId(this, "dk_tip_exchange_amount_most")), maxFeeBalance + "");
        exchangeRateTipView.setText(String.format(getString(ResourceUtil.getStringId(this, "dk_tip_exchange_rate")), exchangeRatio) + gameName + ")");
        String convertedAmount = trimTrailingZeros(feeBalanceTip);
        exchangeAmountTipView.setText(convertedAmount + gameName);
        // Caps the typed Kubi amount at the balance while the user types.
        kubiAmountEdit.addTextChangedListener(new AmountLimitWatcher(kubiAmountEdit, maxKubiAmount));
        // Only digits 0 to 9 are accepted, so the decimal branch of validateExchangeAmount is
        // never reached from this field.
        kubiAmountEdit.setKeyListener(new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }

            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = {'9', '8', '7', '6', '5', '4', '3', '2', '1', '0'};
                return numberChars;
            }
        });

        // The button reads the trimmed text at click time and passes it to submitExchange, which
        // validates it.
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String exchangeAmount = kubiAmountEdit.getText().toString().trim();
                submitExchange(exchangeAmount);
            }
        });

        // Inserted as child 1, the position that onKeyDown hides when leaving the form.
        paymentModeLayout.addView(linearLayout, 1);
    }

    /**
     * Pays the whole order price in Kubi, using request type 30, the same type the exchange form
     * uses.
     */
    private void submitKubiPayment() {
        String clientInfoJson = ClientInfoManager.getInstance().buildKubiPayRequest(orderId, payAmount, exchangeRatio, payDesc);
        // The progress dialog is shown before the request and dismissed in both the failure and
        // success callbacks.
        showProgressDialog(getString(ResourceUtil.getStringId(this, "dk_tip_progress_pay_info")), false);
        kubiRequest = RequestEngineHolder.getEngine().startRequest("https://sdk.example/gamesdk/kubiToGameMoney", 30, clientInfoJson, new ReplyListener() {

            @Override
            public void onStateChanged(RequestState state, int taskId) {

            }

            @Override
            public void onResult(int taskId, int httpStatus, int errorCode, String message) {
                dismissProgressDialog();
                // Failure handling is shared with the exchange path. A retry from there calls
                // submitExchange, which in payment mode sends payAmount again.
                handleOrderError(errorCode, payAmount);
            }

            @Override
            public void onBytesProgress(long received, long total, int taskId) {
            }

            @Override
            public void onTaskUpdate(int taskId, ServerReply reply, int requestType) {
                // The remaining Kubi from the reply is saved for the current user before the
                // success dialog opens.
                String ramainKuBi = ((KubiPayResult) reply).getRemainKubi();
                UserInfo user = new UserInfo();
                user.setRemainKuBi(ramainKuBi);
                user.setUserId(userSession.getUid());
                StoreProvider.getStore().saveUser(user);
                dismissProgressDialog();
                showExchangeSuccess(payAmount);
            }
        });
    }

    /**
     * The card page lists carriers of one kind, recharge or game card. Both indices are reset, so
     * the first carrier and first amount start selected.
     */
    private void showGameCardPayment(final boolean isGameCard) {
        // Pushed so the back key returns to the tabs page.
        viewHistory.push(contentLayout.getChildAt(0));
        contentLayout.removeAllViews();
        // Counts the carriers added so far. Each item's tag and list position come from it.
        int index = 0;
        int layoutId = getLayoutId("dk_payment_game_card", "dk_payment_game_card_landscape");
        View rootView = inflater.inflate(layoutId, null);
        TextView tipPayInfoView = (TextView) rootView.findViewById(ResourceUtil.getViewId(this, "dk_tv_tip_kubi_pay_info"));
        TextView titleTipView = (TextView) rootView.findViewById(ResourceUtil.getViewId(this, "dk_tv_tip_select_title"));
        TextView amountTipView = (TextView) rootView.findViewById(ResourceUtil.getViewId(this, "dk_tv_tip_select_content"));
        TextView cardTipView = (TextView) rootView.findViewById(ResourceUtil.getViewId(this, "dk_tv_tip_card_info"));
        final EditText cardNumberEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(this, "dk_et_card_number"));
        final EditText cardPasswordEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(this, "dk_et_card_password"));
        Button paymentButton = (Button) rootView.findViewById(ResourceUtil.getViewId(this, "dk_btn_game_card_pay"));

        // In payment mode the Kubi note is wrapped in red parentheses and shown. Exchange mode
        // hides it.
        if (kubiPayment) {
            tipPayInfoView.setText(Html.fromHtml("<Html><font color = \"#ff3300\">(</font></Html>" + tipPayInfoView.getText() + "<Html><font color = \"#ff3300\">" + ")" + "</font></Html>"));
            tipPayInfoView.setVisibility(View.VISIBLE);
        } else {
            tipPayInfoView.setVisibility(View.GONE);
        }

        // Recharge cards accept only digits in both fields. Game-card fields keep the input type
        // set by their layout.
        if (!isGameCard) {
            cardNumberEdit.setKeyListener(new NumberKeyListener() {
                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_PHONE;
                }

                @Override
                protected char[] getAcceptedChars() {
                    char[] numberChars = {'9', '8', '7', '6', '5', '4', '3', '2', '1', '0'};
                    return numberChars;
                }
            });

            cardPasswordEdit.setKeyListener(new NumberKeyListener() {
                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_PHONE;
                }

                @Override
                protected char[] getAcceptedChars() {
                    char[] numberChars = {'9', '8', '7', '6', '5', '4', '3', '2', '1', '0'};
                    return numberChars;
                }
            });
        }

        // Focusing a field restores the normal background after a red error state.
        cardNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    cardNumberEdit.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_edittext_selector"));
                }
            }
        });

        cardPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    cardPasswordEdit.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_edittext_selector"));
                }
            }
        });

        // Landscape uses a plain list. Portrait shows one of two line-feed lists and hides the
        // header of the other kind.
        if (isLandscape) {
            gameCardListView = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(this, "dk_layout_game_card_list"));
        } else {
            LinearLayout topGameCardLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(this, "dk_layout_top_game_card"));
            LinearLayout topChargeCardLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(this, "dk_layout_top_charge_card"));
            if (isGameCard) {
                topGameCardLayout.setVisibility(View.VISIBLE);
                topChargeCardLayout.setVisibility(View.GONE);
                gameCardListView = (DKLineFeedLayout) rootView.findViewById(ResourceUtil.getViewId(this, "dk_layout_game_card_list"));
            } else {
                topGameCardLayout.setVisibility(View.GONE);
                topChargeCardLayout.setVisibility(View.VISIBLE);
                gameCardListView = (DKLineFeedLayout) rootView.findViewById(ResourceUtil.getViewId(this, "dk_layout_charge_card_list"));
            }
        }

        LinearLayout amountLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(this, "dk_layout_amout_select_panel"));
        final DKFlowLayout flowLayout = (DKFlowLayout) rootView.findViewById(ResourceUtil.getViewId(this, "dk_layout_line_feed_panel"));
        // The ratio caption. In payment mode the first carrier below replaces it with the price.
        amountTipView.setText("(1元＝" + exchangeRatio + gameName + ")");

        TextView customerNumberView = (TextView) rootView.findViewById(ResourceUtil.getViewId(this, "tv_customer_number"));
        LinearLayout logoLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(this, "dk_layout_baidu_logo"));
        customerNumberView.setText(Html.fromHtml(customerServiceText));
        customerNumberView.setOnClickListener(dialingListener);
        if (getOrientation() == DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE) {
            logoLayout.setOnClickListener(dialingListener);
        }

        selectedGameCardIndex = 0;
        selectedAmountIndex = 0;
        // The carrier items come from the maps built in buildPaymentModes, in server order.
        LinkedHashMap<Integer, PayChannelItem> cardItems = isGameCard ? gameCardItems : chargeCardItems;
        for (Map.Entry<Integer, PayChannelItem> entry : cardItems.entrySet()) {
            final String carrierId = entry.getValue().getChannelId();
            // The carrier's channel ID, 1 to 17, indexes carrierNames directly.
            final String cardName = carrierNames[Integer.valueOf(carrierId)];
            // Per-carrier data: the length rules (numbers at index 0, passwords at index 1) and
            // the denominations. Both are handed to the item's listener.
            final ArrayList<String> lengthRules = (ArrayList<String>) entry.getValue().getCardLengthRules();
            final ArrayList<String> amountOptions = (ArrayList<String>) entry.getValue().getAmountList();

            final TextView itemView = (TextView) inflater.inflate(ResourceUtil.getLayoutId(this, "dk_payment_item_game_card"), null, false);
            itemView.setTag(index);
            itemView.setText(cardName);
            // The view ID carries the carrier channel ID. submitGameOrder reads it back as the
            // cardId, and the tag holds the list position.
            itemView.setId(Integer.valueOf(carrierId));
            // Portrait items get their width after layout. Landscape items keep the width from
            // their layout.
            if (!isLandscape) {
                ViewTreeObserver observer = gameCardListView.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // Each item takes one column of the measured width: a 300 px list with 3
                        // columns gives 100 px per item. Width is known only after layout, which
                        // is why this runs in a global layout listener.
                        gameCardListWidth = gameCardListView.getWidth();
                        // Change the width of item based on the width of the layout.
                        itemView.setWidth(gameCardListWidth / columnCount);
                        // Remove the global layout listener to prevent the onGlobalLayout method to be called repeatedly.
                        ViewTreeObserver obsr = gameCardListView.getViewTreeObserver();
                        obsr.removeGlobalOnLayoutListener(this);
                        int version = Build.VERSION.SDK_INT;
                    }
                });
            }
            // Each item gets its own listener, holding that carrier's amounts and rules and the
            // page's shared views.
            itemView.setOnClickListener(new CardItemClickListener(rootView, isGameCard, titleTipView, cardTipView, gameCardListView, flowLayout, cardNumberEdit, cardPasswordEdit, amountOptions, lengthRules));
            // The first carrier is pre-highlighted and its hints and amounts are filled, matching
            // selectedGameCardIndex = 0.
            if (index == 0) {
                itemView.setTextColor(Color.WHITE);
                itemView.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_selector_info"));
                if (kubiPayment) {
                    // Payment mode shows the current carrier and the price. Exchange mode asks the
                    // user to pick an amount for the carrier.
                    titleTipView.setText(String.format(getString(ResourceUtil.getStringId(this, "dk_tip_current_amount")), cardName));
                    amountTipView.setText(payAmount + "元");
                } else {
                    titleTipView.setText(String.format(getString(ResourceUtil.getStringId(this, "dk_tip_game_card_please_select")), cardName));
                }

                selectedCardName = itemView.getText().toString();
                String internalCardName = selectedCardName;
                String extenedInfoMobile = getString(ResourceUtil.getStringId(this, "dk_tip_card_info_extend_mobile"));
                String extenedInfoUnicom = getString(ResourceUtil.getStringId(this, "dk_tip_card_info_extend_unicom"));
                String recommendExchangeCardTip = internalCardName + (!isGameCard ? (selectedCardName.equals("移动") ? extenedInfoMobile : extenedInfoUnicom) : "。");
                String cardInfo = String.format(getString(ResourceUtil.getStringId(this, "dk_tip_card_info_content")), recommendExchangeCardTip);
                cardTipView.setText(Html.fromHtml("<Html><font color = \"#ff3300\">" + getString(ResourceUtil.getStringId(this, "dk_tip_card_info_title")) + "</font></Html>" + cardInfo));
                // Fills the first carrier's amounts and hint texts. This also stores its length
                // arrays for the submit check.
                fillAmountOptions(flowLayout, amountOptions);
                validateCardInput(isGameCard, selectedCardName, cardNumberEdit, cardPasswordEdit, lengthRules);
            }
            // Added at its counting position, which matches the tag set above.
            gameCardListView.addView(itemView, index++);
        }

        // The pay button validates against the saved lengths, then submits or asks for
        // confirmation.
        paymentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String cardNumber = cardNumberEdit.getText().toString().trim();
                final String cardPassword = cardPasswordEdit.getText().toString().trim();

                // Uses the lengths saved by the last validateCardInput(…, numberRules) call, which
                // always belong to the carrier currently selected.
                boolean validateInput = validateCardInput(isGameCard, selectedCardName, cardNumberEdit, cardPasswordEdit, cardNumberLengths, cardPasswordLengths);
                if (validateInput) {
                    cardNumberEdit.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_edittext_selector"));
                    cardPasswordEdit.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_edittext_selector"));
                    // Exchange mode submits straight away. Payment mode asks for confirmation
                    // first, because the card value may exceed the price.
                    if (!kubiPayment) {
                        submitGameOrder(flowLayout, cardNumber, cardPassword);
                    } else if (kubiPayment) {
                        showConfirmDialog(flowLayout, cardNumber, cardPassword);
                    }
                }
            }
        });

        contentLayout.addView(rootView);
    }

    /**
     * Exchange mode validates the typed amount and charges it. Payment mode ignores the argument.
     */
    private void submitExchange(String exchangeAmount) {
        if (!kubiPayment) {
            boolean validateInput = validateExchangeAmount(exchangeAmount);
            if (validateInput) {
                // Kept final for the callbacks, which report and retry with this amount.
                final String amount = exchangeAmount;
                String clientInfoJson = ClientInfoManager.getInstance().buildKubiPayRequest(orderId, exchangeAmount, exchangeRatio, payDesc);
                showProgressDialog(getString(ResourceUtil.getStringId(this, "dk_tip_progress_pay_info")), false);
                kubiRequest = RequestEngineHolder.getEngine().startRequest("https://sdk.example/gamesdk/kubiToGameMoney", 30, clientInfoJson, new ReplyListener() {

                    @Override
                    public void onStateChanged(RequestState state, int taskId) {

                    }

                    @Override
                    public void onResult(int taskId, int httpStatus, int errorCode, String message) {
                        dismissProgressDialog();
                        handleOrderError(errorCode, amount);
                    }

                    @Override
                    public void onBytesProgress(long received, long total, int taskId) {
                    }

                    @Override
                    public void onTaskUpdate(int taskId, ServerReply reply, int requestType) {
                        String ramainKuBi = ((KubiPayResult) reply).getRemainKubi();
                        UserInfo user = new UserInfo();
                        user.setRemainKuBi(ramainKuBi);
                        user.setUserId(userSession.getUid());
                        StoreProvider.getStore().saveUser(user);
                        dismissProgressDialog();
                        showExchangeSuccess(amount);
                    }
                });
            } else {
                // Invalid input keeps the form open and marks the field red.
                // validateExchangeAmount has already shown a toast.
                kubiAmountEdit.requestFocus();
                kubiAmountEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_editview_pay_wrong"));
            }
        } else {
            // Payment mode charges the fixed order amount and ignores exchangeAmount.
            String clientInfoJson = ClientInfoManager.getInstance().buildKubiPayRequest(orderId, payAmount, exchangeRatio, payDesc);
            showProgressDialog(getString(ResourceUtil.getStringId(this, "dk_tip_progress_pay_info")), false);
            kubiRequest = RequestEngineHolder.getEngine().startRequest("https://sdk.example/gamesdk/kubiToGameMoney", 30, clientInfoJson, new ReplyListener() {

                @Override
                public void onStateChanged(RequestState state, int taskId) {

                }

                @Override
                public void onResult(int taskId, int httpStatus, int errorCode, String message) {
                    dismissProgressDialog();
                    handleOrderError(errorCode, payAmount);
                }

                @Override
                public void onBytesProgress(long received, long total, int taskId) {
                }

                @Override
                public void onTaskUpdate(int taskId, ServerReply reply, int requestType) {
                    dismissProgressDialog();
                    showExchangeSuccess(payAmount);
                }
            });
        }
    }

    private void showExchangeSuccess(String exchangedAmount) {
        // Set before the dialog opens, so back exits even while the dialog is showing.
        paymentFinished = true;
        String exchangeAction;
        // The dialog's verb follows the mode: pay or exchange.
        if (kubiPayment) {
            exchangeAction = getString(ResourceUtil.getStringId(this, "dk_btn_string_pay"));
        } else {
            exchangeAction = getString(ResourceUtil.getStringId(this, "dk_btn_string_exchange"));
        }

        String dialogTitle = String.format(getString(ResourceUtil.getStringId(this, "dk_tip_exchange_gold_success")), exchangeAction);
        // The coin credited is amount × ratio, rounded: 12.5 Kubi at a ratio of 10 gives 125.
        long feeBalance = Math.round(Double.parseDouble(exchangedAmount) * Integer.valueOf(exchangeRatio));
        String dialogMessage = dialogTitle + "<Html><font color = \"#ff3300\">" + feeBalance + gameName + "</font></Html>！";
        // The title seeds the dialog. The message view is then overwritten with HTML that adds the
        // credited coins.
        final Dialog dialog = createTipDialog((String) null, dialogTitle);
        // Not cancelable, so only the OK button closes it, and OK exits with continueGame true.
        dialog.setCancelable(false);
        TextView resultTextView = (TextView) dialog.findViewById(ResourceUtil.getViewId(this, "dk_tv_dialog_tip_info"));
        resultTextView.setText(Html.fromHtml(dialogMessage));
        Button okayButton = (Button) dialog.findViewById(ResourceUtil.getViewId(this, "dk_btn_dialog_back"));
        okayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                exitToGame(true);
            }
        });
        dialog.show();
    }

    /**
     * 504 and a failure with the network still up end in a dialog that exits to the game. With no
     * connection, the dialog offers a retry through submitExchange and a Wi-Fi settings shortcut.
     * Other codes are ignored.
     */
    private void handleOrderError(int errorCode, final String exchangeAmount) {
        String exceptionTitle;
        switch (errorCode) {
            // Time-out: a dialog whose OK exits to the game. Its format slot gets the back label.
            case DkErrorCode.DK_NET_TIME_OUT:
                if (kubiPayment) {
                    exceptionTitle = getString(ResourceUtil.getStringId(this, "dk_tip_payment_fail"));
                } else {
                    exceptionTitle = getString(ResourceUtil.getStringId(this, "dk_tip_exchange_fail"));
                }
                String exceptionMessage = String.format(getString(ResourceUtil.getStringId(this, "dk_tip_payment_network_time_out")), getString(ResourceUtil.getStringId(this, "dk_btn_string_back")));
                showErrorDialog(exceptionTitle, exceptionMessage);
                break;
            case DkErrorCode.DK_NET_GENER_ERROR:
                // Show dialog tip of network error
                String dialogTitle;
                if (kubiPayment) {
                    dialogTitle = getString(ResourceUtil.getStringId(this, "dk_tip_payment_fail"));
                } else {
                    dialogTitle = getString(ResourceUtil.getStringId(this, "dk_tip_exchange_fail"));
                }
                // With no connection, the dialog offers a retry and a Wi-Fi settings shortcut
                // instead of exiting.
                if (!NetworkProxyHelper.isNetworkConnected()) {
                    String errorMessage = getString(ResourceUtil.getStringId(this, "dk_tip_payment_network_error"));
                    final Dialog dialog = createTipDialog(dialogTitle, errorMessage);
                    LinearLayout titleLayout = (LinearLayout) dialog.findViewById(ResourceUtil.getViewId(this, "dk_layout_dialog_tip_title"));
                    titleLayout.setVisibility(View.VISIBLE);
                    Button retryButton = (Button) dialog.findViewById(ResourceUtil.getViewId(this, "dk_btn_dialog_back"));
                    Button networkButton = (Button) dialog.findViewById(ResourceUtil.getViewId(this, "dk_btn_dialog_cancel"));
                    retryButton.setText(getString(ResourceUtil.getStringId(this, "dk_btn_string_repay")));
                    networkButton.setText(getString(ResourceUtil.getStringId(this, "dk_btn_string_check_network")));
                    networkButton.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_payment_btn_retry_selector"));
                    networkButton.setTextColor(ResourceUtil.getColorId(this, "dk_color_333333"));
                    networkButton.setVisibility(View.VISIBLE);
                    retryButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Retries through submitExchange with the same amount. In payment mode
                            // that sends payAmount again.
                            submitExchange(exchangeAmount);
                        }
                    });
                    networkButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                // Opens the system Wi-Fi settings screen. The catch covers a
                                // device where no activity handles that action.
                                Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                                startActivity(intent);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    // With a connection, the failure is shown as a general error, and OK exits.
                    String errorMessage = getString(ResourceUtil.getStringId(this, "dk_tip_payment_other_error"));
                    showErrorDialog(dialogTitle, errorMessage);
                }
                break;
            case DkErrorCode.DK_NEEDLOGIN:
                // Show session invalid
                showSessionInvalid();
                break;
            default:
                break;
        }
    }

    /**
     * Each error dialog built here ends the same way: dismiss, then return to the game with
     * continueGame true.
     */
    private void showErrorDialog(String errorTitle, String errorMessage) {
        final Dialog dialog = createTipDialog(errorTitle, errorMessage);
        dialog.setCancelable(false);
        LinearLayout titleLayout = (LinearLayout) dialog.findViewById(ResourceUtil.getViewId(this, "dk_layout_dialog_tip_title"));
        titleLayout.setVisibility(View.VISIBLE);
        Button retryButton = (Button) dialog.findViewById(ResourceUtil.getViewId(this, "dk_btn_dialog_back"));
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                exitToGame(true);
            }
        });
        dialog.show();
    }

    private void showConfirmDialog(final DKFlowLayout rootViewTemp, final String cardNumber, final String cardPassword) {
        final Dialog dialog = createTipDialog((String) null, (String) null);
        // The dialog's default body is replaced by the extended layout with the amount, price and
        // saving rows.
        LinearLayout contentLayout = (LinearLayout) dialog.findViewById(ResourceUtil.getViewId(this, "dk_layout_dialog_content"));
        int resourceId = ResourceUtil.getLayoutId(this, "dk_payment_layout_dialog_extend");
        View extendLayout = inflater.inflate(resourceId, null);
        contentLayout.removeAllViews();
        contentLayout.addView(extendLayout);
        TextView amountTipView = (TextView) contentLayout.findViewById(ResourceUtil.getViewId(this, "dk_tv_dialog_all_amount"));
        TextView priceTipView = (TextView) contentLayout.findViewById(ResourceUtil.getViewId(this, "dk_tv_dialog_good_price"));
        TextView kubiTipView = (TextView) contentLayout.findViewById(ResourceUtil.getViewId(this, "dk_tv_dialog_kubi_save"));
        TextView tipView = (TextView) contentLayout.findViewById(ResourceUtil.getViewId(this, "dk_tv_dialog_is_not_pay"));
        final Button okayButton = (Button) dialog.findViewById(ResourceUtil.getViewId(this, "dk_btn_dialog_back"));
        final Button cancelButton = (Button) dialog.findViewById(ResourceUtil.getViewId(this, "dk_btn_dialog_cancel"));

        // The tag of the selected amount view holds the bare denomination string set in
        // fillAmountOptions.
        String amountStr = ((TextView) rootViewTemp.getChildAt(selectedAmountIndex)).getTag().toString();
        String amountTip = "<Html><font color = \"#ff3300\">" + amountStr + "</font></Html>";
        amountTipView.setText(Html.fromHtml(String.format(getString(ResourceUtil.getStringId(this, "dk_tip_pay_dialog_all_amount")), amountTip)));

        String priceFormat = getString(ResourceUtil.getStringId(this, "dk_tip_pay_dialog_good_price"));
        // The price row shows the order price from the intent.
        String priceTip = "<Html><font color = \"#ff3300\">" + payAmount + "</font></Html>";
        priceTipView.setText(Html.fromHtml(String.format(priceFormat, priceTip)));

        // The difference is kept as Kubi: a 50 card against a price of 30 gives 20. Both values
        // must parse as integers.
        int delta = Integer.valueOf(amountStr) - Integer.valueOf(payAmount);
        String kubiFormat = getString(ResourceUtil.getStringId(this, "dk_tip_pay_dialog_kubi_save"));
        String kubiTip = "<Html><font color = \"#ff3300\">" + delta + "</font></Html>";
        kubiTipView.setText(Html.fromHtml(String.format(kubiFormat, kubiTip)));

        tipView.setText(ResourceUtil.getStringId(this, "dk_tip_is_not_pay"));

        if (getOrientation() == DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT) {
            // Portrait only: the amount row gets 80% of the display width, which is 576 px on a
            // display 720 px wide.
            int windowWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
            amountTipView.setWidth(windowWidth);
        }

        // The cancel button is made visible if the layout had it gone, then given the secondary
        // style.
        if (cancelButton.getVisibility() == android.view.View.GONE) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        cancelButton.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_payment_btn_retry_selector"));
        cancelButton.setTextColor(ResourceUtil.getColorId(this, "dk_color_333333"));
        cancelButton.setText(ResourceUtil.getStringId(this, "dk_cancel"));
        okayButton.setText(ResourceUtil.getStringId(this, "dk_confirm"));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Confirming submits the card order with the selections as they are at that moment.
        okayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                submitGameOrder(rootViewTemp, cardNumber, cardPassword);
            }
        });
        dialog.show();
    }

    /**
     * The card ID comes from the selected list view's ID, and the amount from the selected
     * option's tag.
     */
    private void submitGameOrder(final DKFlowLayout rootViewTemp, final String cardNumber, final String cardPassword) {
        // The progress dialog appears before the selection is read, and every callback dismisses
        // it.
        showProgressDialog(getString(ResourceUtil.getStringId(this, "dk_tip_progress_pay_info")), false);
        String cardId = String.valueOf((gameCardListView.getChildAt(selectedGameCardIndex)).getId());
        String cardAmount = ((TextView) rootViewTemp.getChildAt(selectedAmountIndex)).getTag().toString();
        // The order carries the pay flag, the price, the carrier ID, the chosen denomination, and
        // the card's number and password.
        String jsonUrl = ClientInfoManager.getInstance().buildGameOrderRequest(orderId, resolvePayFlag(), payAmount, cardId, cardAmount, cardNumber, cardPassword, payDesc);
        // Request type 32. The task ID is kept in gameOrderRequest.
        gameOrderRequest = RequestEngineHolder.getEngine().startRequest("https://sdk.example/gamesdk/gameOrder", 32, jsonUrl, new ReplyListener() {

            @Override
            public void onStateChanged(RequestState state, int taskId) {

            }

            @Override
            public void onResult(int taskId, int httpStatus, int errorCode, String message) {
                dismissProgressDialog();
                String errorTitle;
                String errorMessage;
                // Follows the pattern of handleOrderError, but the title is always the
                // payment-failure text, and retry resubmits this card order.
                switch (errorCode) {
                    case DkErrorCode.DK_NET_TIME_OUT:
                        errorTitle = getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_tip_payment_fail"));
                        errorMessage = String.format(getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_tip_payment_network_time_out")),
                                getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_btn_string_back")));
                        showErrorDialog(errorTitle, errorMessage);
                        break;
                    case DkErrorCode.DK_NET_GENER_ERROR:
                        // Show dialog tip of network error
                        errorTitle = getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_tip_payment_fail"));
                        if (!NetworkProxyHelper.isNetworkConnected()) {
                            errorMessage = getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_tip_payment_network_error"));
                            final Dialog dialog = createTipDialog(errorTitle, errorMessage);
                            LinearLayout titleLayout = (LinearLayout) dialog.findViewById(ResourceUtil.getViewId(DKPaymentCenterActivity.this, "dk_layout_dialog_tip_title"));
                            Button retryButton = (Button) dialog.findViewById(ResourceUtil.getViewId(DKPaymentCenterActivity.this, "dk_btn_dialog_back"));
                            Button networkButton = (Button) dialog.findViewById(ResourceUtil.getViewId(DKPaymentCenterActivity.this, "dk_btn_dialog_cancel"));
                            titleLayout.setVisibility(View.VISIBLE);
                            retryButton.setText(getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_btn_string_repay")));
                            networkButton.setText(getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_btn_string_check_network")));
                            networkButton.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_btn_retry_selector"));
                            networkButton.setTextColor(ResourceUtil.getColorId(DKPaymentCenterActivity.this, "dk_color_333333"));
                            networkButton.setVisibility(View.VISIBLE);
                            retryButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Retries with the same card number and password and the
                                    // on-screen selection.
                                    submitGameOrder(rootViewTemp, cardNumber, cardPassword);
                                }
                            });
                            networkButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                                        startActivity(intent);
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            });
                            dialog.show();
                        } else {
                            errorMessage = getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_tip_payment_other_error"));
                            showErrorDialog(errorTitle, errorMessage);
                        }
                        break;
                    case DkErrorCode.DK_NEEDLOGIN:
                        // Show session invalid
                        DKPaymentCenterActivity.this.showSessionInvalid();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onBytesProgress(long received, long total, int taskId) {
            }

            // A success reply means only that the order was submitted. paymentFinished makes close
            // and back leave without confirmation.
            @Override
            public void onTaskUpdate(int taskId, ServerReply reply, int requestType) {
                dismissProgressDialog();
                paymentFinished = true;
                GameOrderResult result = (GameOrderResult) reply;
                String statusMessage = getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_tip_recharge_already_submit"));
                final Dialog dialog = createTipDialog((String) null, statusMessage);
                dialog.setCancelable(false);
                TextView tipView = (TextView) dialog.findViewById(ResourceUtil.getViewId(DKPaymentCenterActivity.this, "dk_tv_dialog_tip_info"));
                tipView.setGravity(Gravity.NO_GRAVITY);
                Button okayButton = (Button) dialog.findViewById(ResourceUtil.getViewId(DKPaymentCenterActivity.this, "dk_btn_dialog_back"));
                okayButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        exitToGame(true);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * One instance per carrier item. It keeps that carrier's amounts and length rules and the page
     * views it must update on a click.
     */
    private class CardItemClickListener implements View.OnClickListener {
        private boolean isGameCard = true;
        private View rootView = null;
        private EditText cardNumberEdit = null;
        private EditText cardPasswordEdit = null;
        private TextView selectedCardTip = null;
        private TextView cardInfoView = null;
        private ViewGroup cardListLayout = null;
        private DKFlowLayout amountLayout = null;
        private ArrayList<String> numberRules = null;
        private ArrayList<String> amountOptions = null;

        public CardItemClickListener(View rootView, boolean isGameCard, TextView selectedCardTip, TextView cardInfoView,
                                     ViewGroup cardListLayout, DKFlowLayout amountLayout, EditText cardNumberEdit, EditText cardPasswordEdit,
                                     ArrayList<String> amountOptions, ArrayList<String> numberRules) {
            this.rootView = rootView;
            this.isGameCard = isGameCard;
            this.cardNumberEdit = cardNumberEdit;
            this.cardPasswordEdit = cardPasswordEdit;
            this.selectedCardTip = selectedCardTip;
            this.cardInfoView = cardInfoView;
            this.cardListLayout = cardListLayout;
            this.amountLayout = amountLayout;
            this.amountOptions = amountOptions;
            this.numberRules = numberRules;
        }

        public void onClick(View v) {
            // Clears the highlight of the previously selected carrier before highlighting the
            // clicked one. The amount selection goes back to the first option.
            for (int i = 0; i < cardListLayout.getChildCount(); i++) {
                if (i == selectedGameCardIndex) {
                    TextView textView = (TextView) cardListLayout.getChildAt(i);
                    // Removes the highlight background from the item selected before.
                    textView.setBackgroundDrawable(null);
                    textView.setTextColor(Color.parseColor(getString(ResourceUtil.getColorId(DKPaymentCenterActivity.this, "dk_color_333333"))));
                    break;
                }
            }

            TextView textView = (TextView) v;
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_selector_info"));
            selectedAmountIndex = 0;

            // The item's tag is its position in the list, set when the page was built.
            selectedGameCardIndex = Integer.valueOf(v.getTag().toString());
            String cardName = textView.getText().toString();
            selectedCardName = textView.getText().toString();
            String internalCardName = cardName;
            String extenedInfoMobile = getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_tip_card_info_extend_mobile"));
            String extenedInfoUnicom = getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_tip_card_info_extend_unicom"));
            String extendInfoMSpecial = getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_tip_card_info_extend_specity"));
            // Recharge carriers get a Mobile or Unicom extension text. Two listed game cards get a
            // special text, and the rest end with "。".
            String recommendExchangeCardTip = internalCardName + (!isGameCard ? (cardName.equals("移动") ? extenedInfoMobile : extenedInfoUnicom)
                    : (cardName.equals("搜狐卡") || cardName.equals("久游卡") ? extendInfoMSpecial : "。"));
            String cardInfo = String.format(getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_tip_card_info_content")), recommendExchangeCardTip);
            cardInfoView.setText(Html.fromHtml("<Html><font color = \"#ff3300\">"
                    + getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_tip_card_info_title"))
                    + "</font></Html>" + cardInfo));

            // Only exchange mode changes the title. In payment mode the title keeps the price text
            // set for the first carrier.
            if (!kubiPayment) {
                String selectText = String.format(getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_tip_game_card_please_select")), textView.getText());
                selectedCardTip.setText(selectText);
            }

            // Fields are cleared and unfocused, and focus moves to the amount panel, so no card
            // data typed for the old carrier stays in the form.
            cardNumberEdit.setText("");
            cardPasswordEdit.setText("");
            cardNumberEdit.clearFocus();
            cardPasswordEdit.clearFocus();
            amountLayout.requestFocus();

            // Clears any red error background left by a failed submit.
            cardNumberEdit.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_edittext_selector"));
            cardPasswordEdit.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_edittext_selector"));

            ScrollView scrollView = (ScrollView) rootView.findViewById(ResourceUtil.getViewId(DKPaymentCenterActivity.this, "dk_scroll_view_card"));
            // Redraws the card page's scroll view after the changes.
            scrollView.invalidate();
            // Refreshes the length hints and the saved length arrays for the new carrier before
            // the amounts are rebuilt.
            validateCardInput(isGameCard, cardName, cardNumberEdit, cardPasswordEdit, numberRules);
            fillAmountOptions(amountLayout, amountOptions);
        }
    }

    /**
     * Rebuilds the amount buttons. Each view ID equals its position, which selectedAmountIndex
     * relies on, and the first option starts selected.
     */
    private void fillAmountOptions(final DKFlowLayout amountLayout, ArrayList<String> amountOptions) {
        // Old buttons are removed first, because each carrier has its own denominations.
        if (amountLayout.getChildCount() != 0) {
            amountLayout.removeAllViews();
        }

        // Works on a copy, so dropping options does not change the carrier's own list. In payment
        // mode, options below the price are dropped: price 30 with 10, 30, 50 leaves 30 and 50.
        ArrayList<String> options = (ArrayList<String>) amountOptions.clone();

        Iterator<String> iterator = options.iterator();
        if (kubiPayment) {
            while (iterator.hasNext()) {
                // Both values are parsed as int, so the price and every option must be whole
                // numbers here.
                if (Integer.valueOf(payAmount) > Integer.valueOf(iterator.next())) {
                    iterator.remove();
                }
            }
        }

        for (int i = 0; i < options.size(); i++) {
            TextView amountChoiceView = (TextView) inflater.inflate(ResourceUtil.getLayoutId(DKPaymentCenterActivity.this, "dk_payment_item_game_amount"), null, false);
            // The ID equals the position in the filtered list, which the click handler stores in
            // selectedAmountIndex.
            amountChoiceView.setId(i);
            // The tag keeps the bare denomination for the order and the confirm dialog. The text
            // adds the unit.
            amountChoiceView.setTag(options.get(i));

            amountChoiceView.setText(options.get(i) + "元");
            amountChoiceView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Clears the highlight of the amount selected before this click.
                    for (int j = 0; j < amountLayout.getChildCount(); j++) {
                        if (j == selectedAmountIndex) {
                            TextView amountTempView = (TextView) amountLayout.getChildAt(j);
                            amountTempView.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                            break;
                        }
                    }
                    TextView textView = (TextView) v;
                    textView.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_selected_bg"));
                    selectedAmountIndex = v.getId();
                }
            });

            // The first option starts highlighted, matching the callers' reset of
            // selectedAmountIndex to 0.
            if (i == 0) {
                amountChoiceView.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_selected_bg"));
            }
            amountLayout.addView(amountChoiceView, i);
        }
    }

    /**
     * numberRules[0] lists the allowed card-number lengths and numberRules[1] the password
     * lengths, each comma-separated, e.g. "15,17" gives the hint "15…或17位". The saved arrays feed
     * the submit-time check.
     */
    private void validateCardInput(boolean isGameCard, String cardName, EditText cardNumberEdit, EditText cardPasswordEdit, ArrayList<String> numberRules) {
        // With null rules nothing changes: the hints and the saved arrays keep their earlier
        // values.
        if (numberRules != null) {
            String cardTipExtend = getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_tip_card_number"));
            String cardPassExtend = getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_tip_card_pass"));
            String cardNumberHint = getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_tip_card_number_hint"));
            String cardPassHint = getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_tip_card_password_hint"));
            String mobileNumberHint = getString(ResourceUtil.getStringId(DKPaymentCenterActivity.this, "dk_tip_game_card_number_hint"));
            // The 移动 recharge card gets its own hint texts at the end of this method.
            boolean isMobile = !isGameCard && cardName.equals("移动");

            // Empty arrays replace null, so the submit check can loop over them.
            if (null == cardNumberLengths) {
                cardNumberLengths = new String[]{};
            }
            if (null == cardPasswordLengths) {
                cardPasswordLengths = new String[]{};
            }

            // Example: "15,17" saves ["15", "17"], formats cardTipExtend with 15 and appends
            // "或17位".
            if (-1 != numberRules.get(0).indexOf(separator)) {
                cardNumberLengths = numberRules.get(0).split(separator);
                String hintTip = String.format(cardTipExtend, cardNumberLengths[0]);
                for (int i = 1; i < cardNumberLengths.length; i++) {
                    hintTip += "或" + cardNumberLengths[i] + "位";
                }
                // Game cards use the mobileNumberHint format and recharge cards the card-number
                // format, both with the same length text.
                if (isGameCard) {
                    cardNumberEdit.setHint(String.format(mobileNumberHint, hintTip));
                } else {
                    cardNumberEdit.setHint(String.format(cardNumberHint, hintTip));
                }
            } else {
                if (isGameCard) {
                    cardNumberEdit.setHint(String.format(mobileNumberHint, String.format(cardTipExtend, numberRules.get(0))));
                } else {
                    cardNumberEdit.setHint(String.format(cardNumberHint, String.format(cardTipExtend, numberRules.get(0))));
                }
                // A single length such as "17" is saved as a one-element array.
                cardNumberLengths = new String[]{numberRules.get(0)};
            }

            // Password lengths follow the same split and hint rules.
            if (-1 != numberRules.get(1).indexOf(separator)) {
                cardPasswordLengths = numberRules.get(1).split(separator);
                String hintTip = String.format(cardPassExtend, cardPasswordLengths[0]);
                for (int i = 1; i < cardPasswordLengths.length; i++) {
                    hintTip += "或" + cardPasswordLengths[i] + "位";
                }
                cardPasswordEdit.setHint(String.format(cardPassHint, hintTip));
            } else {
                cardPasswordEdit.setHint(String.format(cardPassHint, String.format(cardPassExtend, numberRules.get(1))));
                cardPasswordLengths = new String[]{numberRules.get(1)};
            }
            // For 移动 both hints are replaced. The saved arrays still come from the rules above.
            if (isMobile) {
                cardNumberEdit.setHint(getString(ResourceUtil.getStringId(this, "dk_tip_mobile_card_number_hint")));
                cardPasswordEdit.setHint(getString(ResourceUtil.getStringId(this, "dk_tip_mobile_card_password_hint")));
            }
        }
    }

    /**
     * The amount must be non-empty, numeric, above zero and no more than the balance. Each failure
     * shows its own toast and returns false.
     */
    private boolean validateExchangeAmount(String exchangeAmount) {
        String kubiTip = getString(ResourceUtil.getStringId(this, "dk_kubi"));

        // An empty amount gets the prompt to enter a Kubi amount.
        if ("".equals(exchangeAmount)) {
            ToastUtil.showShort(this, String.format(getString(ResourceUtil.getStringId(this, "dk_tip_exchange_gold_amount")), kubiTip));
        } else if (isDigits(exchangeAmount) || isDecimal(exchangeAmount)) {
            if (Double.valueOf(exchangeAmount) > 0) {
                // Equal to the balance is allowed: a balance of 12 accepts 12 and rejects 13.
                if (Double.valueOf(kubiBalance) >= Double.valueOf(exchangeAmount)) {
                    return true;
                } else {
                    ToastUtil.showShort(this, getString(ResourceUtil.getStringId(this, "dk_tip_exchange_no_enough")));
                }
            } else {
                ToastUtil.showShort(this, String.format(getString(ResourceUtil.getStringId(this, "dk_tip_exchange_gold_number")), kubiTip));
            }
        } else {
            ToastUtil.showShort(this, String.format(getString(ResourceUtil.getStringId(this, "dk_tip_exchange_gold_number")), kubiTip));
        }
        return false;
    }

    /**
     * Empty fields are reported first, the card number before the password. Lengths must match one
     * of the allowed values. A length check is skipped if its hint is empty.
     */
    private boolean validateCardInput(boolean isGameCard, String cardName, EditText cardNumberEdit, EditText cardPasswordEdit, String[] cardNumberLengths, String[] cardPasswordLengths) {
        // The length arrays arrive as parameters. The pay button passes the fields saved by the
        // hint builder.
        String cardNumber = cardNumberEdit.getText().toString().trim();
        String cardPassword = cardPasswordEdit.getText().toString().trim();
        // The hints set by the hint builder double as the error messages.
        String cardNumberPrompt = cardNumberEdit.getHint().toString();
        String cardPasswordPrompt = cardPasswordEdit.getHint().toString();
        boolean isMobile = !isGameCard && cardName.equals("移动");

        // An empty number is reported before anything else, with the number hint as the toast.
        if ("".equals(cardNumber)) {
            cardNumberEdit.requestFocus();
            cardNumberEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_editview_pay_wrong"));
            ToastUtil.showShort(this, cardNumberEdit.getHint().toString());
            return false;
        } else if ("".equals(cardPassword)) {
            cardPasswordEdit.requestFocus();
            // Resets the number field's background, since only the password field is marked here.
            cardNumberEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_payment_edittext_selector"));
            cardPasswordEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_editview_pay_wrong"));
            ToastUtil.showShort(this, cardPasswordEdit.getHint().toString());
            return false;
        } else {
            // Other carriers check the number and password lengths independently. Example: numbers
            // ["15", "17"] and passwords ["19", "21"] accept a 15-digit number with a 21-digit
            // password.
            if (!isMobile) {
                boolean isCardNumberMatched = false;
                boolean isCardPasswordMatched = false;
                for (int i = 0; i < cardNumberLengths.length; i++) {
                    if (cardNumber.length() == Integer.valueOf(cardNumberLengths[i])) {
                        isCardNumberMatched = true;
                        break;
                    }
                }

                for (int i = 0; i < cardPasswordLengths.length; i++) {
                    if (cardPassword.length() == Integer.valueOf(cardPasswordLengths[i])) {
                        isCardPasswordMatched = true;
                        break;
                    }
                }

                if (!isCardNumberMatched && !"".equals(cardNumberPrompt)) {
                    cardNumberEdit.requestFocus();
                    ToastUtil.showShort(this, cardNumberPrompt);
                    cardNumberEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_editview_pay_wrong"));
                    cardPasswordEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_payment_edittext_selector"));
                    return false;
                } else if (!isCardPasswordMatched && !"".equals(cardPasswordPrompt)) {
                    cardPasswordEdit.requestFocus();
                    ToastUtil.showShort(this, cardPasswordPrompt);
                    cardNumberEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_payment_edittext_selector"));
                    cardPasswordEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_editview_pay_wrong"));
                    return false;
                } else {
                    return true;
                }
            } else {
                // 移动 pairs the rules by position: a password is accepted only for a rule whose
                // number length matches.
                int matchedIndex = -1;
                boolean isCardPasswordMatched = false;
                for (int i = 0; i < cardNumberLengths.length; i++) {
                    if (cardNumber.length() == Integer.valueOf(cardNumberLengths[i])) {
                        matchedIndex = i;
                        break;
                    }
                }

                if (matchedIndex == -1) {
                    cardNumberEdit.requestFocus();
                    cardNumberEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_editview_pay_wrong"));
                    cardPasswordEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_payment_edittext_selector"));
                    ToastUtil.showShort(this, getString(ResourceUtil.getStringId(this, "dk_tip_card_number_error")));
                    return false;
                } else {
                    // The password length must belong to a rule with the matched card number length.
                    String hintTip = getString(ResourceUtil.getStringId(this, "dk_tip_mobile_card_password_hint"))
                            + String.format(getString(ResourceUtil.getStringId(this, "dk_tip_card_pass")), cardPasswordLengths[matchedIndex]);
                    // Example: numbers ["17", "17", "10"] and passwords ["18", "21", "8"]. A
                    // 17-digit number matches index 0, and indices 0 and 1 share that length, so
                    // passwords of 18 or 21 digits pass and the hint lists both.
                    ArrayList<Integer> numberMatchesIndices = new ArrayList<Integer>();
                    for (int j = 0; j < cardNumberLengths.length; j++) {
                        if (cardNumberLengths[matchedIndex].equals(cardNumberLengths[j])) {
                            numberMatchesIndices.add(j);
                            if (matchedIndex != j) {
                                hintTip += ("或" + cardPasswordLengths[j] + "位");
                            }
                        }
                    }

                    for (int m = 0; m < numberMatchesIndices.size(); m++) {
                        if (cardPassword.length() == Integer.valueOf(cardPasswordLengths[numberMatchesIndices.get(m)])) {
                            isCardPasswordMatched = true;
                            break;
                        }
                    }

                    if (!isCardPasswordMatched) {
                        cardPasswordEdit.requestFocus();
                        cardNumberEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_payment_edittext_selector"));
                        cardPasswordEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_editview_pay_wrong"));
                        ToastUtil.showShort(this, hintTip);
                        return false;
                    }
                }
                return true;
            }
        }
    }

    /**
     * In payment mode a preferred recharge or game card is dropped (set to "-1") when the price is
     * above every denomination the server offers. In that case no card option could cover it.
     */
    private void adjustPreferredChannel(String preferredChannelTemp, List<PayChannelItem> resultList) {
        // Exchange mode and "no preference" leave the preference as it is.
        if ("-1".equals(preferredChannelTemp) || !kubiPayment) {
            return;
        }

        boolean isExistChargeCard = false;
        boolean isExistGameCard = false;
        int maxKubiAmount = 0;
        // Classifies the preference as a recharge card (1 to 3) or a game card (4 to 17). A direct
        // channel returns early below.
        for (int i = 1; i <= 3; i++) {
            if (channelIds[i] == Integer.valueOf(preferredChannelTemp)) {
                isExistChargeCard = true;
                break;
            }
        }

        for (int i = 4; i <= 17; i++) {
            if (channelIds[i] == Integer.valueOf(preferredChannelTemp)) {
                isExistGameCard = true;
                break;
            }
        }

        if (!isExistChargeCard && !isExistGameCard) {
            return;
        }

        // Finds the largest denomination among the listed channels. For a recharge preference it
        // reads channels up to ID 3. For a game-card preference it reads channels up to ID 17,
        // recharge cards included.
        for (int i = 0; i < resultList.size(); i++) {
            PayChannelItem channelItem = resultList.get(i);
            List<String> kubiAmountList = channelItem.getAmountList();
            if (isExistChargeCard && kubiAmountList != null) {
                for (int j = 0; j < kubiAmountList.size()
                        && Integer.valueOf(channelItem.getChannelId()) <= 3; j++) {
                    if (Integer.valueOf(kubiAmountList.get(j)) > maxKubiAmount) {
                        maxKubiAmount = Integer.valueOf(kubiAmountList.get(j));
                    }
                }
            } else if (isExistGameCard && kubiAmountList != null) {
                for (int j = 0; j < kubiAmountList.size()
                        && Integer.valueOf(channelItem.getChannelId()) <= 17; j++) {
                    if (Integer.valueOf(kubiAmountList.get(j)) > maxKubiAmount) {
                        maxKubiAmount = Integer.valueOf(kubiAmountList.get(j));
                    }
                }
            }
        }

        // Example: preference 2, price 120, amounts 50 and 100 on channel 1 and 30 on channel 2.
        // The maximum, 100, is below 120, so the preference becomes "-1".
        boolean isValidateMaxKubi = (isExistChargeCard || isExistGameCard) && (Integer.valueOf(payAmount) > maxKubiAmount);
        if (isValidateMaxKubi) {
            preferredChannel = "-1";
        }
    }

    /**
     * Returns the landscape resource in landscape and the portrait one otherwise. Callers pass the
     * portrait name first.
     */
    private int getLayoutId(String portraitId, String landscapeId) {
        int layoutId = 0;
        if (getOrientation() == DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE) {
            layoutId = ResourceUtil.getLayoutId(this, landscapeId);
        } else {
            layoutId = ResourceUtil.getLayoutId(this, portraitId);
        }
        return layoutId;
    }

    /**
     * An amount other than "" or "0" means payment (flag "1"). "0" means exchange (flag "0"). An
     * empty string keeps the previous values.
     */
    private String resolvePayFlag() {
        // Called before each channel query and each game order, so kubiPayment follows payAmount
        // when those requests are built.
        if (!"".equals(payAmount) && !"0".equals(payAmount)) {
            payFlagValue = "1";
            kubiPayment = true;
        } else if (!"".equals(payAmount) && "0".equals(payAmount)) {
            payFlagValue = "0";
            kubiPayment = false;
        }
        return payFlagValue;
    }

    /**
     * Also matches the empty string, because of "*".
     */
    private boolean isDigits(String s) {
        // The pattern is compiled on each call, and matches() requires the whole string to be
        // digits.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(s);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    private boolean isDecimal(String s) {
        // Accepts any run of digits and dots, so values like "1.2.3" also pass this check.
        String regExp = "[\\d.]+";
        return s.matches(regExp);
    }

    /**
     * Strips trailing zeros only when a dot appears after the first character: "12.500" becomes
     * "12.5" and "12.0" becomes "12".
     */
    private static String trimTrailingZeros(String s) {
        if (s.indexOf(".") > 0) {
            // The lazy quantifier is anchored at the end, so it still removes the whole run of
            // trailing zeros: "1.000" becomes "1." and then "1". The dot check keeps "100" from
            // becoming "1".
            s = s.replaceAll("0+?$", "");// Remove trailing zeros
            s = s.replaceAll("[.]$", "");// If all decimal numbers are zeros, the decimal point is removed
        }
        return s;
    }

    /**
     * Closes this screen, returns to the game's activity and reports whether play continues: true
     * after payment, false after an error exit.
     */
    private void exitToGame(boolean continueGame) {
        // Finishes this screen, then asks PlatformUtils to launch the activity held by
        // LoginManager.
        DKPaymentCenterActivity.this.finish();
        PlatformUtils.launchActivity(this, LoginManager.getInstance().getActivity());
        final boolean isBackgroundCall = continueGame;
        String userId = PlatformUtils.getUsid();
        // The host is told whether play continues, together with the usid from PlatformUtils.
        DkProCallbackListener.onPlatformBackground(isBackgroundCall, userId);
    }

    /**
     * Asks before leaving. Confirm exits with the given flag, and cancel only closes the dialog.
     */
    private void confirmExit(final boolean continueGame) {
        // Hides the keyboard so it does not cover the dialog.
        PlatformUtils.hideSoftKeyboard(DKPaymentCenterActivity.this);
        String paymentTitle = getString(ResourceUtil.getStringId(this, "dk_tip"));
        String paymentTip = getString(ResourceUtil.getStringId(this, "dk_tip_payment_abort"));
        final Dialog dialog = createTipDialog(paymentTitle, paymentTip);
        LinearLayout titleLayout = (LinearLayout) dialog.findViewById(ResourceUtil.getViewId(this, "dk_layout_dialog_tip_title"));
        titleLayout.setVisibility(View.VISIBLE);
        Button okayButton = (Button) dialog.findViewById(ResourceUtil.getViewId(this, "dk_btn_dialog_back"));
        Button cancelButton = (Button) dialog.findViewById(ResourceUtil.getViewId(this, "dk_btn_dialog_cancel"));
        okayButton.setText(getString(ResourceUtil.getStringId(this, "dk_confirm")));
        // Shows the cancel button if the layout had it gone, then gives it the secondary style.
        if (cancelButton.getVisibility() == android.view.View.GONE) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        cancelButton.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_payment_btn_retry_selector"));
        cancelButton.setTextColor(ResourceUtil.getColorId(this, "dk_color_333333"));
        okayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                exitToGame(continueGame);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    /**
     * Forwards to the AlipayPayment singleton together with the usid from PlatformUtils.
     */
    private void payByAlipay(final Activity context, final String kubiStatus, final String payMode, String currentSessionId, final String rmb) {
        final String userId = PlatformUtils.getUsid();
        AlipayPayment payment = AlipayPayment.getInstance();
        payment.pay(context, userId, kubiStatus, payMode, currentSessionId, rmb);
    }

    private void showAlipayPayment() {
        if (kubiPayment) {
            // Payment mode goes straight to AlipayPayment with mode "1". The order price is passed
            // both as kubiStatus and as the amount.
            payByAlipay(DKPaymentCenterActivity.this, payAmount, "1", PlatformUtils.getSessionId(), payAmount);
        } else {
            // Exchange mode first shows the same amount picker as the bank-card page.
            View rootViewTemp = inflater.inflate(ResourceUtil.getLayoutId(this, "dk_payment_alipay_amountchoose"), null);

            viewHistory.push(contentLayout.getChildAt(0));
            contentLayout.removeAllViews();
            contentLayout.addView(rootViewTemp);

            final EditText amountEdit = (EditText) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "dk_alipay_tv_card_number"));
            PlatformUtils.setUsid(exchangeRatio);
            PlatformUtils.setUserId(gameName);
            TextView amountCaption = (TextView) rootViewTemp
                    .findViewById(ResourceUtil.getViewId(this, "dk_alipay_tv_tip_select_content"));
            amountCaption.setText("(1" + "元=" + PlatformUtils.getUserId()
                    + PlatformUtils.getAccessToken() + ")");

            final TextView tipAmountView1 = (TextView) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "dk_alipay_tv_tip_jinbiamount1"));
            final TextView amount30View = (TextView) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "dk_alipay_amount_30"));
            final TextView amount50View = (TextView) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "dk_alipay_amount_50"));
            final TextView amount100View = (TextView) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "dk_alipay_amount_100"));
            final TextView amount10View = (TextView) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "dk_alipay_amount_10"));
            amount10View.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_payment_amount_selected_bg"));
            amount10View.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    amount10View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_selected_bg"));
                    amount30View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount50View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount100View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));

                    long tip_amount = Integer.valueOf(PlatformUtils.getUserId()) * 10;
                    tipAmountView1.setText(String.valueOf(tip_amount));
                    selectedAmount = 10;
                    amountFromButton = true;
                    amountEdit.setText("");

                }
            });
            amount30View.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    amount30View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_selected_bg"));
                    amount10View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount50View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount100View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));

                    long tip_amount = Integer.valueOf(PlatformUtils.getUserId()) * 30;
                    tipAmountView1.setText(String.valueOf(tip_amount));
                    selectedAmount = 30;
                    amountFromButton = true;
                    amountEdit.setText("");

                }
            });
            amount50View.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    amount50View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_selected_bg"));
                    amount30View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount10View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount100View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));

                    long tip_amount = Integer.valueOf(PlatformUtils.getUserId()) * 50;
                    tipAmountView1.setText(String.valueOf(tip_amount));
                    selectedAmount = 50;
                    amountFromButton = true;
                    amountEdit.setText("");

                }
            });
            amount100View.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    amount100View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_selected_bg"));
                    amount30View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount50View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount10View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));

                    long tip_amount = Integer.valueOf(PlatformUtils.getUserId()) * 100;
                    tipAmountView1.setText(String.valueOf(tip_amount));
                    selectedAmount = 100;
                    amountFromButton = true;
                    amountEdit.setText("");

                }
            });

            long tip_amount = Integer.valueOf(PlatformUtils.getUserId()) * 10;
            tipAmountView1.setText(String.valueOf(tip_amount));
            TextView tipAmountView2 = (TextView) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "dk_alipay_tv_tip_jinbiamount2"));
            tipAmountView2.setText(PlatformUtils.getAccessToken());

            amountEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!amountFromButton) {
                        amount100View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                        amount30View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                        amount50View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                        amount10View.setBackgroundResource(ResourceUtil.getDrawableId(DKPaymentCenterActivity.this, "dk_payment_amount_no_selected_bg"));
                        String amountString = s.toString();
                        // This clamp does not detach the watcher. The nested call sees "99999",
                        // which is five characters, and does not clamp again.
                        if (amountString.length() > 5) {
                            amountString = "99999";
                            amountEdit.setText(amountString);
                            amountEdit.setSelection(amountString.length());
                        }
                        long tip_amount;
                        // "000" gives selectedAmount 0 and a tip of 0, so the pay button refuses
                        // it.
                        if (!amountString.equals("")) {
                            tip_amount = Long.valueOf(amountString) * Integer.valueOf(PlatformUtils.getUserId());
                            selectedAmount = Integer.valueOf(amountString);
                        } else {
                            tip_amount = 0;
                            selectedAmount = 0;
                        }
                        tipAmountView1.setText(String.valueOf(tip_amount));
                    } else {
                        amountFromButton = false;
                    }

                }
            });
            Button payButton = (Button) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "dk_alipay_btn_login"));
            payButton.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (selectedAmount == 0) {
                        Toast.makeText(DKPaymentCenterActivity.this, "请输入正确的金额", Toast.LENGTH_LONG).show();

                    } else {
                        // Exchange sends mode "0" and kubiStatus "0" with the picked amount.
                        payByAlipay(DKPaymentCenterActivity.this, "0", "0", PlatformUtils.getSessionId(), String.valueOf(selectedAmount));
                    }
                }
            });
            TextView customerNumberView = (TextView) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "tv_customer_number"));
            LinearLayout logoLayout = (LinearLayout) rootViewTemp.findViewById(ResourceUtil.getViewId(this, "dk_layout_baidu_logo"));
            customerNumberView.setText(Html.fromHtml(customerServiceText));
            customerNumberView.setOnClickListener(dialingListener);
            if (getOrientation() == DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE) {
                logoLayout.setOnClickListener(dialingListener);
            }
        }
    }

    /**
     * The back key is always consumed. An active web payment or a finished payment exits first.
     * Otherwise the previous sub-page is restored, then the exchange form is closed, and only then
     * is an exit offered.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (inWebPayment) {
                if (webPaymentClosed || debitCardSucceeded) {
                    exitToGame(true);
                } else {
                    confirmExit(true);
                }
            } else if (paymentFinished) {
                exitToGame(true);
            } else {
                // Pops one page per press: the page pushed last replaces the current content.
                if (viewHistory.isEmpty() == false) {
                    contentLayout.removeAllViews();
                    contentLayout.addView(viewHistory.pop());
                } else if (inExchangeMode) {
                    inExchangeMode = false;
                    // Child 1, the exchange form, is hidden rather than removed.
                    paymentModeLayout.getChildAt(0).setVisibility(View.VISIBLE);
                    paymentModeLayout.getChildAt(1).setVisibility(View.GONE);
                    ScrollView scrollView = (ScrollView) findViewById(ResourceUtil.getViewId(this, "dk_scroll_view_mode"));
                    scrollView.invalidate();
                } else if (errorState) {
                    exitToGame(false);
                } else {
                    confirmExit(false);
                }
            }
        }

        // Returns true for every key, so no key reaches the default handling, and keys other than
        // back do nothing.
        return true;
    }

    /**
     * Relaunches the host app's launcher activity. CLEAR_TOP removes activities above it if it is
     * already in the task.
     */
    private void restartApp() {
        // The package name comes from the platform's saved application context, which onResume
        // restores when it is missing.
        Context context = DkPlatform.getInstance().getApplicationContext();
        PackageManager packageManager = getPackageManager();
        // getLaunchIntentForPackage returns the launcher entry of that package.
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void showSessionInvalid() {
        String contentInfo = getResources().getString(ResourceUtil.getStringId(this, "dk_pay_session_invalid"));
        final Dialog mDialog = createTipDialog((String) null, contentInfo);
        // Not cancelable. The only way out is OK, which relaunches the host app.
        mDialog.setCancelable(false);
        Button okayButton = (Button) mDialog.findViewById(ResourceUtil.getViewId(this, "dk_btn_dialog_back"));
        okayButton.setText("确定");
        okayButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
                restartApp();
            }
        });
        mDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the platform's application context if it was lost, for example after the
        // process was restarted.
        if (DkPlatform.getInstance().getApplicationContext() == null) {
            DkPlatform.getInstance().setApplicationContext(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A progress dialog still showing is dismissed before the activity is dropped from the
        // stack, so its window does not outlive the activity.
        if ((null != progressDialog) && (true == progressDialog.isShowing())) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        ActivityStack.getInstance().finishActivity(DKPaymentCenterActivity.this);
    }


    /**
     * The leave dialog of the platform's dialog manager was confirmed.
     */
    public void onBackConfirmed(boolean paymentFlag) {
        exitToGame(paymentFlag);
    }
}
