/*
 * Abstract base for one payment channel. Callers inject the controller stack, manager, order,
 * channel list and request parameters through setters, then call checkAndStart. When the
 * subclass's hasChannel reports false, checkAndStart shows a short toast; otherwise it hands
 * control to the subclass's start. Subclasses supply createTask. startRequest or
 * startFallbackRequest wrap that task with the shared context and order in a ChannelRequest, keep
 * it in request and start it at once. requestNext picks the order's pay time from the flag set
 * through setFlagSet.
 */
package com.baidu.bdgame.sdk.core;

import android.widget.Toast;

import java.util.List;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * Base payment channel task which handles sdk channels
 *
 */
public abstract class BasePaymentChannel {
    protected ControllerStack context;
    protected ChannelManager manager;
    protected OrderInfo2 payInfo;
    protected ChannelItem<?> channel;
    protected ChannelList channelList;
    protected ProductInfo requestParams;
    protected ActionInfo verifyParams;
    protected QueryParams queryParams;
    /**
     * Used as the order's pay time by requestNext only while flagSet is true.
     */
    protected long timeout;
    /**
     * Defaults to false, so requestNext copies the order time until setFlagSet(true) is called.
     */
    private boolean flagSet;
    protected ChannelRequest request;

    public void setContext(ControllerStack context) {
        this.context = context;
    }

    public void setPayInfo(OrderInfo2 info) {
        payInfo = info;
    }

    public void setChannelList(ChannelList list) {
        channelList = list;
    }

    public void setRequestParams(ProductInfo params) {
        requestParams = params;
    }

    public void setVerifyParams(ActionInfo params) {
        verifyParams = params;
    }

    public void setQueryParams(QueryParams params) {
        queryParams = params;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setFlagSet(boolean flagSet) {
        this.flagSet = flagSet;
    }

    protected boolean isFlagSet() {
        return flagSet;
    }

    /**
     * payInfo must be set before this runs. With the flag set, the pay time becomes timeout;
     * otherwise it is copied from the order's own order time.
     */
    protected void requestNext() {
        if (isFlagSet()) {
            payInfo.setPayTime(timeout);
        } else {
            payInfo.setPayTime(payInfo.getOrderTime());
        }
    }

    /**
     * Returns the first channel whose name equals name exactly, or null when the list is empty or
     * nothing matches. name must not be null, because equals is called on it.
     */
    protected ChannelItem<?> findChannel(String name) {
        List items = channelList.getChannels();
        if (items.size() == 0) {
            return null;
        } else {
            for (int i = 0; i < items.size(); i++) {
                if (name.equals(((ChannelItem) items.get(i)).getName())) {
                    return (ChannelItem) items.get(i);
                }
            }
            return null;
        }
    }

    /**
     * Checks that this channel type has a payment channel and then starts it.
     */
    public void checkAndStart() {
        if (! hasChannel()) {
            Toast.makeText(context.getActivity(), ResourceUtil.getStringId(context.getActivity(), "bdp_paycenter_channel_check_fail"), Toast.LENGTH_SHORT).show();
        } else {
            start();
        }
    }

    protected abstract boolean hasChannel();

    protected abstract void start();

    /**
     * Empty by default; subclasses may override it.
     */
    public void onFinish() {

    }

    public void setManager(ChannelManager manager) {
        this.manager = manager;
    }

    protected abstract ChannelTask createTask(int requestCode);

    /**
     * channel must be assigned before this runs, because its type is read here. createTask is
     * called on every request, so each ChannelRequest gets a new task, and the previous request
     * reference is replaced.
     */
    protected void startRequest(int requestCode, String channelCode, String loadingMessage) {
        request = new ChannelRequest(context, createTask(requestCode), payInfo, channelList, channel.getType(), channelCode, loadingMessage);
        request.start();
    }

    /**
     * Starts a request without a channel list.
     */
    protected void startFallbackRequest(int requestCode, String channelCode, String loadingMessage) {
        // Passes null for the channel list and the fixed type value 30 instead of
        // channel.getType(), so this path does not read channel.
        request = new ChannelRequest(context, createTask(requestCode), payInfo, null, 30, channelCode, loadingMessage);
        request.start();
    }
}
