package com.baidu.bdgame.sdk.core;

/**
 * A payment through one channel of the cashier. The pay page gives it the order, the channel and
 * its category, what the order's query, product and promotions add, and a listener that hears how
 * it ended.
 */
public abstract class BaseTask {

    /** Told the ending (toResult of the channel's code), the channel's message and the order's id. */
    public interface TaskListener {
        void onTaskResult(ChannelTask result, String message, String orderId);
    }

    private final String name;
    protected ControllerStack controllerStack;
    protected OrderInfo2 order;
    protected ChannelList category;
    protected ChannelItem<?> channel;
    protected QueryParams payMode;
    protected ProductInfo tradeNo;
    protected ActionInfo extraInfo;
    private TaskListener listener;

    protected BaseTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setup(ControllerStack stack, OrderInfo2 order, ChannelList category, ChannelItem<?> channel,
                      ProductInfo product, ActionInfo action, TaskListener listener) {
        this.controllerStack = stack;
        this.order = order;
        this.category = category;
        this.channel = channel;
        this.tradeNo = product;
        this.extraInfo = action;
        this.listener = listener;
    }

    public abstract void execute();

    /** A fixed price is paid as it is. */
    protected void prepare() {
        order.setPayAmount(order.getAmount());
    }

    protected abstract ChannelTask toResult(int errCode);

    protected void reportResult(int code, String msg, String orderId) {
        if (listener != null) {
            listener.onTaskResult(toResult(code), msg, orderId);
        }
    }
}
