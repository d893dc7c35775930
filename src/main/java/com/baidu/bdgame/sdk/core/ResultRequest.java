package com.baidu.bdgame.sdk.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cashier call about the game's order through a channel: it sends the access token, the order
 * (serial, amount, amount paid, product), the channel, the game's extra info, the promotions that
 * apply, what a query asks about, and the kind of result wanted.
 */
public class ResultRequest<T> extends BaseRequest<T> {

    private final ChannelItem<?> channel;
    private final OrderInfo2 order;
    private ProductInfo product;
    private ActionInfo action;
    private QueryParams query;
    private int resultType;

    protected ResultRequest(Context context, ChannelItem<?> channel, OrderInfo2 order) {
        super(context, SdkConstants.activeFallbackUrl, AccountCache.getInstance());
        this.channel = channel;
        this.order = order;
    }

    public void setProduct(ProductInfo product) {
        this.product = product;
    }

    public void setAction(ActionInfo action) {
        this.action = action;
    }

    public void setQuery(QueryParams query) {
        this.query = query;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    @Override
    protected JSONObject buildParams(AccountCache accountCache) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("AccessToken", SessionManager.getInstance().getAccessToken());
        if (order != null) {
            params.put("CooperatorOrderSerial", order.getSerial());
            params.put("ProductName", order.getProductName());
            params.put("OrderMoney", order.getAmount());
            params.put("PayMoney", order.getPayAmount());
        }
        if (channel != null) {
            params.put("PayID", channel.getPayId());
            params.put("PayName", channel.getName());
        }
        if (product != null) {
            params.put("ExtInfo", product.getExtInfo());
            params.put("CallbackExtra", product.getCallbackExtra());
        }
        if (action != null) {
            params.put("ActionIDs", action.toJson());
        }
        if (query != null) {
            params.put("QueryType", query.getType());
        }
        params.put("ResultType", resultType);
        return params;
    }
}
