package com.baidu.bdgame.sdk.core;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * The cashier's pay page: it loads the channels and promotions for the order, shows them on
 * PayHomePage, and pays through the channel chosen (the wallet, a bank card by UnionPay, or the
 * bean balance). A payment that ends paid or submitted ends the cashier with that result; a
 * failed one shows its message, and leaving then reports the failure.
 */
public class PayPage extends PayCenterPresenter implements BaseTask.TaskListener {

    /** The cashier's results, as the game's pay callback reads them. */
    public static final int RESULT_PAY_FAIL = -3002;
    public static final int RESULT_PAY_SUBMIT = -3003;

    private OrderInfo2 order;
    private ProductInfo product;
    private ActionInfo actionInfo;
    private SessionInfo session;
    private BalanceInfo balance;
    private int displayMode = PayFlowController.STATE_PAYING;
    private boolean balanceEnabled;
    private boolean paying;
    private PayChannelList channelPayInfo;
    private final List<ActivityInfo> activities = new ArrayList<ActivityInfo>();

    public PayPage(ControllerStack host) {
        super(host);
    }

    @Override
    protected ChildController createLandscapeController(ControllerStack host) {
        return createHome(host, true);
    }

    @Override
    protected ChildController createPortraitController(ControllerStack host) {
        return createHome(host, false);
    }

    private ChildController createHome(ControllerStack host, boolean landscape) {
        PayHomePage home = new PayHomePage(host, this);
        home.setLandscape(landscape);
        home.setDisplayMode(displayMode);
        home.setContentLayoutRes(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paycontent_home"));
        home.setListLayoutRes(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_list_home"));
        return home;
    }

    @Override
    protected void onShow(boolean fromCreation, Bundle parameters) {
        super.onShow(fromCreation, parameters);
        if (fromCreation) {
            loadChannels();
            loadActivities();
        }
    }

    private void loadChannels() {
        showLoadingTips();
        boolean sent = SdkRequests.queryPayChannels(getAppContext(), null, null, product, actionInfo, order,
                new Callback2<PayChannelList>() {
                    @Override
                    public void onResult(int resultCode, String resultMsg, PayChannelList result) {
                        hideLoadingDialog();
                        if (resultCode == 0 && result != null) {
                            channelPayInfo = result;
                            channelPayInfo.setListener(new PayChannelList.OnChannelSelectedListener() {
                                @Override
                                public void onChannelSelected(ChannelList category, ChannelItem<?> channel) {
                                    startChannel(category, channel);
                                }
                            });
                            deliverData();
                        } else {
                            showBackResult(TextUtils.isEmpty(resultMsg)
                                    ? ResourceUtil.getStringValue(getAppContext(), "bdp_paycenter_tips_request_fail")
                                    : resultMsg);
                        }
                    }
                });
        if (!sent) {
            hideLoadingDialog();
            showBackResult(ResourceUtil.getStringValue(getAppContext(), "bdp_paycenter_tips_unlogin"));
        }
    }

    private void loadActivities() {
        SdkRequests.queryActionList(getAppContext(), new Callback2<ActionListResult>() {
            @Override
            public void onResult(int resultCode, String resultMsg, ActionListResult result) {
                if (resultCode == 0 && result != null && result.getActivityList() != null) {
                    activities.clear();
                    activities.addAll(result.getActivityList());
                    onEvent(9999);
                }
            }
        });
    }

    /** The channels are loaded: the page is built. */
    @Override
    protected void deliverData() {
        if (channelPayInfo != null) {
            completeWith(channelPayInfo);
        }
    }

    public void onEvent(int eventCode) {
        if (isDone()) {
            dispatchEventCode(eventCode);
        }
    }

    private void startChannel(ChannelList category, ChannelItem<?> channel) {
        BaseTask task;
        if ("BaiduPay".equals(channel.getName())) {
            task = new WalletPayTask();
        } else if ("BankCard".equals(channel.getName())) {
            task = new BankCardTask();
        } else if ("BaiduBean".equals(channel.getName())) {
            task = new BeanPayTask(this);
        } else {
            PayTipUtil.showTip(getActivity(), "bdp_paycenter_channel_check_fail");
            return;
        }
        onEvent(10001);
        paying = true;
        task.setup(getHost(), order, category, channel, product, actionInfo, this);
        task.execute();
    }

    /** Pays the order from the bean balance. */
    public void payByBalance() {
        if (channelPayInfo == null) {
            return;
        }
        for (ChannelList category : channelPayInfo.getCategories()) {
            for (ChannelItem<?> channel : category.getChannels()) {
                if ("BaiduBean".equals(channel.getName())) {
                    channelPayInfo.select(category, channel);
                    return;
                }
            }
        }
        PayTipUtil.showTip(getActivity(), "bdp_paycenter_channel_check_fail");
    }

    @Override
    public void onTaskResult(ChannelTask result, String message, String orderId) {
        paying = false;
        if (result == ChannelTask.success) {
            finishWithResult(0, message, null);
        } else if (result == ChannelTask.submit) {
            finishWithResult(RESULT_PAY_SUBMIT, message, null);
        } else {
            setResultWithData(RESULT_PAY_FAIL, message, null);
            showBackResult(message);
        }
    }

    /** Whether the balance covers the order, told at once; the check always runs. */
    public boolean checkPay(OnPayCheckListener listener) {
        listener.onCheckResult(balance != null && balance.getAmountCent() >= order.getAmount());
        return true;
    }

    public void goBack() {
        showConfirmDialog();
    }

    public void setOrderInfo(OrderInfo2 order) {
        this.order = order;
    }

    public OrderInfo2 getOrder() {
        return order;
    }

    public void setProductInfo(ProductInfo product) {
        this.product = product;
    }

    public void setSession(SessionInfo session) {
        this.session = session;
    }

    public void setBalance(BalanceInfo balance) {
        this.balance = balance;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /** The payment's promotions, which also tell how the balance pays. */
    public void setBalanceInfo(ActionInfo actionInfo) {
        this.actionInfo = actionInfo;
    }

    public ActionInfo getActionInfo() {
        return actionInfo;
    }

    public void setActionInfo(ActionInfo actionInfo) {
        this.actionInfo = actionInfo;
    }

    /** The balance, with the way it pays: alone when it covers the order (1), else with a channel (2). */
    public BalanceInfo getBalanceInfo() {
        BalanceInfo info = balance == null ? new BalanceInfo() : balance;
        ActionInfo channelInfo = actionInfo;
        if (channelInfo == null) {
            channelInfo = new ActionInfo();
            channelInfo.setPayType(info.getAmountCent() >= order.getAmount() ? 1 : 2);
        }
        info.setChannelInfo(channelInfo);
        return info;
    }

    public void setBalanceEnabled(boolean enabled) {
        balanceEnabled = enabled;
    }

    public boolean isBalanceEnabled() {
        return balanceEnabled;
    }

    public PayChannelList getChannelPayInfo() {
        return channelPayInfo;
    }

    public List<ActivityInfo> getActivityInfo() {
        return activities;
    }

    public String getUsername() {
        return session == null ? "" : session.resolveDisplayName();
    }

    public String getBeanBalance() {
        return AmountFormatter.format(balance);
    }

    /** The game sells a named product at a fixed price. */
    public boolean hasGoods() {
        return order.isAmountFixed() && !TextUtils.isEmpty(order.getProductName());
    }

    public String getGoodsName() {
        return order.getProductName();
    }

    public String getPayMoney() {
        return AmountFormatter.format(order.getAmount());
    }

    /** No product: the player recharges through a channel. */
    public boolean isChannelOnly() {
        return !hasGoods();
    }

    public boolean isPaying() {
        return paying;
    }
}
