/*
 * Turns each public static call into one request object and sends it through a new
 * HttpRequestExecutor. Most methods first read the account from the SessionManager singleton and,
 * if there is none or it is a guest, return false without sending; otherwise they build the
 * request from the session's current access token or from a channel and order, attach any action,
 * product and query, submit it and return true. Most results go back through the caller's
 * Callback2 wrapped by ThreadSafeCallback.wrap. The three balance queries adapt an untyped result
 * by casting, and the two detail queries pass the callback through unwrapped. The three config
 * lookups skip the account check and go to a new ConfigManager, and no state is kept between
 * calls.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;

import java.util.List;

/**
 * Static entry points for account, password, order and payment requests; the class cannot be
 * instantiated.
 */
public class SdkRequests {

    public static final int SDK_APP_ID = 360101;

    /**
     * The private constructor leaves the class as a holder of static methods only, so every call
     * goes through the static entry points.
     */
    private SdkRequests() {
    }

    /**
     * Returns null when there is no signed-in account or the account is a guest, so callers must
     * handle null.
     */
    public static SessionInfo getSession(Context context) {
        // The context argument is never read; the result is built only from the account that
        // SessionManager currently holds.
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return null;
        }
        // The guest check must come after the null check, because isGuest is called on the account
        // object itself.
        if (account.isGuest()) {
            return null;
        }
        // Only reached for a signed-in non-guest account, so a non-null return always comes from a
        // real account.
        return SessionInfo.fromAccount(account);
    }

    /**
     * Needs no signed-in account. Only the application context is passed on, so the Context
     * argument is not retained.
     */
    public static void requestFindPayPasswordUrl(Context context, int type, Callback2<String> callback) {
        // A fresh ConfigManager is built for each call and no instance is shared between calls;
        // type is forwarded unchanged.
        new ConfigManager().requestFindPayPasswordUrl(context.getApplicationContext(),
                type, ThreadSafeCallback.wrap(callback));
    }

    /**
     * Uses the same ConfigManager path as the password URL lookup: no account check, the
     * application context, and a wrapped callback.
     */
    public static void requestServicePhone(Context context, Callback2<String> callback) {
        new ConfigManager().requestServicePhone(context.getApplicationContext(),
                ThreadSafeCallback.wrap(callback));
    }

    /**
     * Announcements are fetched whether or not anyone is signed in, because this path has no
     * account guard.
     */
    public static void getAnnouncements(Context context, Callback2<List<ActivityInfo>> callback) {
        new ConfigManager().getAnnouncements(context.getApplicationContext(),
                ThreadSafeCallback.wrap(callback));
    }

    /**
     * Returns false without sending anything when there is no account or it is a guest; the
     * callback is then never called. True only means the request was submitted.
     */
    public static boolean queryActionList(Context context, Callback2<ActionListResult> callback) {
        // This is the guard shared by every request method below: no account, or a guest account,
        // means false and no request.
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // The token is read from SessionManager again when the request is built, not from the
        // account object checked above.
        ActionListRequest request = ActionListRequest.create(context,
                SessionManager.getInstance().getAccessToken());
        // The callback is wrapped by ThreadSafeCallback before being handed to the executor.
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    /**
     * The flow matches queryActionList; only the request type and the result type differ.
     */
    public static boolean queryPromotion(Context context, Callback2<PromotionResult> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        PromotionRequest request = PromotionRequest.create(context,
                SessionManager.getInstance().getAccessToken());
        // The executor receives the wrapped callback, so the caller's callback is reached only
        // through ThreadSafeCallback.
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    /**
     * Sends the default balance request, so this is distinct from queryBalance and
     * queryFlagBalance, which send the voucher and flagged variants.
     */
    public static boolean queryPaymentStatus(Context context, final Callback2<PaymentStatus> callback) {
        // For a missing or guest account this returns false before any balance request is built.
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        AccountBalanceRequest request = AccountBalanceRequest.createDefault(context,
                SessionManager.getInstance().getAccessToken());
        // The executor delivers an untyped result, so it is cast to PaymentStatus here; a response
        // of another type makes this cast throw ClassCastException.
        HttpRequestExecutor.create().submitRequest(request, new Callback2<Object>() {
            @Override
            public void onResult(int status, String msg, Object data) {
                // wrap is applied inside the adapter each time a result arrives, not once
                // beforehand. A null data value passes the cast and reaches the caller as null.
                ThreadSafeCallback.wrap(callback).onResult(status, msg, (PaymentStatus) data);
            }
        });
        return true;
    }

    /**
     * Set, change and reset differ only in the PasswordRequest factory used; all send the current
     * access token with the given password.
     */
    public static boolean setPayPassword(Context context, String password, Callback2<Void> callback) {
        // The password string is forwarded as given; it is not checked for null or emptiness here.
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // Only the token and the password go into the request; there is no channel, order or
        // action.
        PasswordRequest request = PasswordRequest.createSetPassword(context,
                SessionManager.getInstance().getAccessToken(), password);
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    public static boolean changePayPassword(Context context, String password, Callback2<Void> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        PasswordRequest request = PasswordRequest.createChangePassword(context,
                SessionManager.getInstance().getAccessToken(), password);
        // Same submission path as setPayPassword; the caller receives a Callback2 of Void, so only
        // status and message carry meaning.
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    public static boolean resetPayPassword(Context context, String password, Callback2<Void> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        PasswordRequest request = PasswordRequest.createResetPassword(context,
                SessionManager.getInstance().getAccessToken(), password);
        // Reset is submitted exactly like set and change; the factory alone chooses which
        // operation is requested.
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    /**
     * Same flow as queryPaymentStatus but with the voucher request, and the result is cast to
     * BalanceInfo.
     */
    public static boolean queryBalance(Context context, final Callback2<BalanceInfo> callback) {
        // A false return means nothing was sent and the callback will not be called.
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        AccountBalanceRequest request = AccountBalanceRequest.createVoucher(context,
                SessionManager.getInstance().getAccessToken());
        HttpRequestExecutor.create().submitRequest(request, new Callback2<Object>() {
            @Override
            public void onResult(int status, String msg, Object data) {
                // As in queryPaymentStatus, the untyped result is cast to the caller's type before
                // the wrapped callback is reached.
                ThreadSafeCallback.wrap(callback).onResult(status, msg, (BalanceInfo) data);
            }
        });
        return true;
    }

    /**
     * Uses the flagged balance request; the data must be a SetPasswordFlagBalance or the cast
     * fails.
     */
    public static boolean queryFlagBalance(Context context, final Callback2<SetPasswordFlagBalance> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        AccountBalanceRequest request = AccountBalanceRequest.createFlagged(context,
                SessionManager.getInstance().getAccessToken());
        HttpRequestExecutor.create().submitRequest(request, new Callback2<Object>() {
            @Override
            public void onResult(int status, String msg, Object data) {
                // A null data value passes this cast as null, so the caller must handle null
                // balance data.
                ThreadSafeCallback.wrap(callback).onResult(status, msg, (SetPasswordFlagBalance) data);
            }
        });
        return true;
    }

    /**
     * orderInfo must not be null: it is dereferenced before the request is built. Like every
     * guarded method, this returns false for a missing or guest account.
     */
    public static boolean payOrder(Context context, ChannelItem<?> channel,
                                   OrderInfo2 orderInfo,
                                   ProductInfo productInfo, ActionInfo action,
                                   Callback2<PayOrderResult> callback) {
        // This guard runs before orderInfo is touched, so a missing account returns false even
        // when orderInfo is null.
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // Writes the serial back unchanged; whatever setSerial does with it runs before the
        // request copies the order.
        orderInfo.setSerial(orderInfo.getSerial());
        // The three payOrder variants differ only in which PayOrderRequest factory is used.
        PayOrderRequest request = PayOrderRequest.create(context, channel, orderInfo);
        // Action and product are set after creation; query parameters are not set on pay-order
        // requests.
        request.setAction(action);
        // Action and product must both be set before submitRequest, because the request object is
        // handed to the executor on the next line.
        request.setProduct(productInfo);
        // The result type is PayOrderResult for all three payOrder variants.
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    public static boolean payOrderAlternate(Context context, ChannelItem<?> channel,
                                            OrderInfo2 orderInfo,
                                            ProductInfo productInfo, ActionInfo action,
                                            Callback2<PayOrderResult> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        orderInfo.setSerial(orderInfo.getSerial());
        // Apart from the factory, this repeats payOrder step for step, including writing the
        // serial back first.
        PayOrderRequest request = PayOrderRequest.createAlternate(context, channel, orderInfo);
        request.setAction(action);
        request.setProduct(productInfo);
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    public static boolean payOrderSecondary(Context context, ChannelItem<?> channel,
                                            OrderInfo2 orderInfo,
                                            ProductInfo productInfo, ActionInfo action,
                                            Callback2<PayOrderResult> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        orderInfo.setSerial(orderInfo.getSerial());
        // createSecondary is the only difference from payOrder and payOrderAlternate.
        PayOrderRequest request = PayOrderRequest.createSecondary(context, channel, orderInfo);
        request.setAction(action);
        request.setProduct(productInfo);
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    public static boolean queryPayOrders(Context context, ChannelItem<?> channel, QueryParams query,
                                         ProductInfo productInfo,
                                         ActionInfo action,
                                         OrderInfo2 orderInfo,
                                         Callback2<OrderListResult> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // Order, action, product and query all go to the same request; any of them may be passed
        // through as given.
        OrderListRequest request = OrderListRequest.create(context, channel, orderInfo);
        // The request is created from channel and order; action, product and query are attached
        // afterwards.
        request.setAction(action);
        request.setProduct(productInfo);
        // Unlike the payOrder variants, the order-list request also gets the query parameters.
        request.setQuery(query);
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    public static boolean createCashOrder(Context context, ChannelItem<?> channel, QueryParams query,
                                          ProductInfo productInfo,
                                          ActionInfo action,
                                          OrderInfo2 orderInfo,
                                          Callback2<CashOrderInfo> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // Same create-then-set sequence as queryPayOrders, but the callback receives
        // CashOrderInfo.
        CashOrderRequest request = CashOrderRequest.create(context, channel, orderInfo);
        request.setAction(action);
        request.setProduct(productInfo);
        request.setQuery(query);
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    public static boolean queryOrderInfoList(Context context, ChannelItem<?> channel, QueryParams query,
                                             ProductInfo productInfo,
                                             ActionInfo action,
                                             OrderInfo2 orderInfo,
                                             Callback2<OrderInfoResult> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // Order info uses the same channel, order, action, product and query inputs as the
        // order-list request.
        OrderInfoRequest request = OrderInfoRequest.create(context, channel, orderInfo);
        request.setAction(action);
        request.setProduct(productInfo);
        request.setQuery(query);
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    public static boolean payByCard(Context context, ChannelItem<CardChannelInfo> channel, QueryParams query,
                                    ProductInfo productInfo,
                                    ActionInfo action,
                                    OrderInfo2 orderInfo,
                                    String cardNo, String cardPwd,
                                    Callback2<PayResult> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // The card number and password are put on the request before it is sent.
        CardPayRequest request = CardPayRequest.create(context, channel, orderInfo);
        // The card number and password are set along with the other fields before the request is
        // submitted; they are forwarded without any checks.
        request.setCardNo(cardNo);
        request.setCardPwd(cardPwd);
        request.setAction(action);
        request.setProduct(productInfo);
        request.setQuery(query);
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    public static boolean queryPayChannels(Context context, ChannelItem<?> channel, QueryParams query,
                                           ProductInfo productInfo,
                                           ActionInfo action,
                                           OrderInfo2 orderInfo,
                                           Callback2<PayChannelList> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // The pay-channel query uses the same inputs as the other channel-and-order requests and
        // returns a PayChannelList.
        PayChannelRequest request = PayChannelRequest.create(context, channel, orderInfo);
        request.setAction(action);
        request.setProduct(productInfo);
        request.setQuery(query);
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    public static boolean payByBank(Context context, ChannelItem<BankChannel> channel, QueryParams query,
                                    ProductInfo productInfo,
                                    ActionInfo action,
                                    OrderInfo2 orderInfo,
                                    String bankAccount, String bankPwd,
                                    Callback2<PayResult> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // The bank account and password are put on the request before it is sent.
        BankPayRequest request = BankPayRequest.create(context, channel, orderInfo);
        // The bank account and password are set on the request before the shared action, product
        // and query setters run.
        request.setBankAccount(bankAccount);
        request.setBankPassword(bankPwd);
        request.setAction(action);
        request.setProduct(productInfo);
        request.setQuery(query);
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    public static boolean queryPayResult(Context context, ChannelItem<?> channel, QueryParams query,
                                         ProductInfo productInfo,
                                         ActionInfo action,
                                         OrderInfo2 orderInfo,
                                         Callback2<PayResultResponse> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // The pay-result query follows the channel-and-order pattern, and its callback receives a
        // PayResultResponse.
        PayResultRequest request = PayResultRequest.create(context, channel, orderInfo);
        request.setAction(action);
        request.setProduct(productInfo);
        request.setQuery(query);
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    /**
     * Page number and page id are sent as decimal strings, e.g. 3 becomes "3".
     */
    public static boolean queryBeanDetail(Context context, String startTime, String endTime, int pageNumber, int pageId, Callback2<BeanDetailResponse> callback) {
        // The time range strings are passed through unparsed, so their format is whatever the
        // caller supplies.
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // The string conversion keeps the sign, so a pageNumber of -1 is sent as "-1"; no range
        // check is made.
        BeanDetailRequest request = BeanDetailRequest.create(context,
                SessionManager.getInstance().getAccessToken(), startTime, endTime, pageNumber + "", pageId + "");
        // Unlike most methods here, the callback is passed to the executor without the
        // ThreadSafeCallback wrapper.
        HttpRequestExecutor.create().submitRequest(request, callback);
        // True here only means the request was submitted to the executor.
        return true;
    }

    /**
     * The guard and token lookup are the same as queryBeanDetail; only the request class and the
     * paging types differ.
     */
    public static boolean queryOrderDetail(Context context, String startTime, String endTime, int pageNumber, int pageId, Callback2<OrderDetailResponse> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // Paging values are passed as ints here, unlike queryBeanDetail; the callback is not
        // wrapped.
        OrderDetailRequest request = OrderDetailRequest.create(context, SessionManager.getInstance().getAccessToken(), startTime, endTime, pageNumber, pageId);
        // The caller's callback is handed to the executor as given, with no wrapping step in
        // between.
        HttpRequestExecutor.create().submitRequest(request, callback);
        return true;
    }

    /**
     * orderSerial is forwarded unchanged; a null or empty serial is not rejected here.
     */
    public static boolean queryOrderStatus(Context context, String orderSerial, Callback2<OrderInfo> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        OrderStatusRequest request = OrderStatusRequest.create(context,
                SessionManager.getInstance().getAccessToken(), orderSerial);
        // The result is an OrderInfo, not the OrderInfo2 type that the payment methods take.
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    /**
     * Looks up status by the cp order serial rather than the order serial used by
     * queryOrderStatus.
     */
    public static boolean queryCpOrderStatus(Context context, String cpOrderSerial, Callback2<OrderInfo> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // This differs from queryOrderStatus only in the factory, createByCpOrder, which receives
        // the cp serial.
        OrderStatusRequest request = OrderStatusRequest.createByCpOrder(context,
                SessionManager.getInstance().getAccessToken(), cpOrderSerial);
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    /**
     * Bound cards are listed with a PhoneListRequest built from the channel and the current token;
     * the result is a list of BoundCard.
     */
    public static boolean queryBoundCards(Context context, ChannelItem<?> channel, Callback2<List<BoundCard>> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        PhoneListRequest request = PhoneListRequest.create(context, channel,
                SessionManager.getInstance().getAccessToken());
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    public static boolean payWithBoundCard(Context context, ChannelItem<?> channel, BoundCard card,
                                       QueryParams query,
                                       ProductInfo productInfo,
                                       ActionInfo action,
                                       OrderInfo2 orderInfo,
                                       Callback2<PayOrder> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // The chosen card goes into the factory together with the channel and order, before the
        // shared setters run.
        PhonePayRequest request = PhonePayRequest.create(context, card, channel, orderInfo);
        request.setAction(action);
        request.setProduct(productInfo);
        request.setQuery(query);
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    public static boolean payWithAccount(Context context, ChannelItem<?> channel, String bdAccount,
                                         String smsPwd, String phoneNo, String captcha,
                                         QueryParams query,
                                         ProductInfo productInfo,
                                         ActionInfo action,
                                         OrderInfo2 orderInfo,
                                         Callback2<PayOrder> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // The SMS password, phone number and captcha are carried on the same request as the
        // account.
        AccountPayRequest request = AccountPayRequest.create(context, channel, orderInfo);
        // The bdAccount string is stored as the request's account; the three setters that follow
        // carry smsPwd, phoneNo and captcha.
        request.setAccount(bdAccount);
        request.setPassword(smsPwd);
        request.setPhone(phoneNo);
        // The captcha parameter is stored through setSmsCode.
        request.setSmsCode(captcha);
        request.setAction(action);
        request.setProduct(productInfo);
        request.setQuery(query);
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    public static boolean updatePayOrder(Context context, PayOrder payOrder, ChannelItem<?> channel, OrderInfo2 orderInfo, Callback2<Void> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // The update request is built from the channel, the payOrder and the current token.
        UpdatePayOrderRequest request = UpdatePayOrderRequest.create(
                context, channel, payOrder, SessionManager.getInstance().getAccessToken());
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    /**
     * The guarded flow is the same as the other pay requests, plus the payOrder and the
     * confirmation code.
     */
    public static boolean confirmPayOrder(Context context, ChannelItem<?> channel,
                                          QueryParams query,
                                          PayOrder payOrder, String code,
                                          ProductInfo productInfo,
                                          ActionInfo action,
                                          OrderInfo2 orderInfo,
                                          Callback2<Void> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // The confirmation code and current access token are given at creation; action, product
        // and query are set afterwards.
        ConfirmPayOrderRequest request = ConfirmPayOrderRequest.create(
                context, channel, orderInfo, payOrder, SessionManager.getInstance().getAccessToken(), code);
        // Action, product and query are attached only after the create call that receives the code
        // and token.
        request.setAction(action);
        request.setProduct(productInfo);
        request.setQuery(query);
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    public static boolean submitBindInfo(Context context, ChannelItem<?> channel, BoundCard card, Callback2<Void> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // The bind request takes the card, the channel and the current token, and the callback
        // receives only status and message.
        BindInfoRequest request = BindInfoRequest.create(context, channel, card,
                SessionManager.getInstance().getAccessToken());
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

    /**
     * The guard comes first, so for a missing or guest account orderInfo is never read.
     */
    public static boolean createPayOrder(Context context, ProductInfo productInfo, ActionInfo action, OrderInfo2 orderInfo, Callback2<CreatePayOrderResult> callback) {
        UserAccount account = SessionManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // Writes the serial back unchanged before the create request reads orderInfo; no channel
        // is involved here.
        orderInfo.setSerial(orderInfo.getSerial());
        // Only the context and the order go into the factory; the action and product are set
        // afterwards, and no query is attached.
        CreatePayOrderRequest request = CreatePayOrderRequest.create(context, orderInfo);
        request.setAction(action);
        request.setProduct(productInfo);
        HttpRequestExecutor.create().submitRequest(request, ThreadSafeCallback.wrap(callback));
        return true;
    }

}
