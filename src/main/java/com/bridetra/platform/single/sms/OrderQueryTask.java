/*
 * Drains the shared RingQueue of pending pay orders on a background thread, asking the server for
 * each order's status until it settles. Each pass polls one order and applies the success and
 * failure overrides from SdkConstants. It then either makes a final query, makes a periodic query
 * and re-queues the order, or re-queues it without a query. The public state field moves from
 * READY to RUNNING or WAITING as it works, and back to INVALID when the loop ends.
 */
package com.bridetra.platform.single.sms;

import android.content.Context;

import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.queue.RingQueue;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PayChannelResolver;
import com.bridetra.platform.single.util.SdkConstants;

public class OrderQueryTask implements Runnable {
	public enum QueryState {
		WAITING, RUNNING, DESTORYING, INVALID, READY
	}

	Logger logger = Logger.getLogger(OrderQueryTask.class
			.getName());
	private Context context = null;

	/**
	 * Starts as INVALID and returns to INVALID when run ends, so INVALID means either not started
	 * or finished.
	 */
	public QueryState state = QueryState.INVALID;

	public OrderQueryTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void run() {
		this.logger.debug("\u67e5\u8be2\u7ebf\u7a0b\u542f\u52a8");
		this.state = QueryState.READY;
		RingQueue queue = RingQueue.getInstance();
		// A null context means the loop body never runs.
		while (this.context != null && queue.size() > 0) {
			this.logger.debug("\u961f\u5217\u957f\u5ea6 " + queue.size());
			this.state = QueryState.RUNNING;
			PayOrder order = queue.poll();
			this.logger.debug("\u961f\u5217\u957f\u5ea6 " + queue.size());
			long currentTime = System.currentTimeMillis();
			if (order != null) {
				this.logger.debug("\u8ba2\u5355\u53f7\uff1a" + order.orderId);
				// Both override maps are keyed by order id, and only a true value sets the flag on
				// the order.
				if (SdkConstants.disabledChannels
						.containsKey(order.orderId)) {
					if (SdkConstants.disabledChannels
							.get(order.orderId)) {
						order.payFailed = true;
					}
				}
				if (SdkConstants.enabledChannels
						.containsKey(order.orderId)) {
					if (SdkConstants.enabledChannels
							.get(order.orderId)) {
						order.paySuccess = true;
					}
				}
				// The order is treated as expired once the time since retryTime exceeds
				// backoffFactor minutes; for example, 5 gives 300000 ms. It gets one last query
				// and is not offered back, so it leaves the queue, and continue skips the sleep.
				if ((currentTime - order.retryTime) > SdkConstants.backoffFactor * 60.0
						* 1000.0) {
					// last retry

					this.logger.debug("\u6700\u540e\u4e00\u6b21\u67e5\u8be2\u8ba2\u5355\u72b6\u6001");
					order.waitingResult = true;
					queryOrderStatus(order);
					continue;
				} else {
					this.logger.debug("\u8ba2\u5355\u72b6\u6001\uff1a" + order.status);
					// Queries happen every retryCount seconds (10 gives 10000 ms), and resetting
					// createTime restarts that interval. Orders with status "2", "3" or "4" are
					// neither queried nor re-queued here.
					if ((currentTime - order.createTime) > SdkConstants.retryCount * 1000) {
						order.setCreateTime(System.currentTimeMillis());
						if ((!order.status.equals("4"))
								&& (!order.status.equals("2"))
								&& (!order.status.equals("3"))) {
							this.logger.debug("\u67e5\u8be2\u8ba2\u5355\u72b6\u6001");
							queryOrderStatus(order);
							// An order flagged payFailed by the override above is dropped instead
							// of being offered back.
							if (!order.payFailed) {

								queue.offer(order);
							}
						}

					} else {
						this.logger.debug("\u7b49\u5f85\u4e00\u6bb5\u65f6\u95f4\u4ee5\u540e\u518d\u8fdb\u884c\u67e5\u8be2");
						// Within the interval, only statuses "2" and "3" drop the order, so status
						// "4" is still re-queued on this path.
						if (!order.status.equals("2")
								&& !order.status.equals("3")) {
							queue.offer(order);
						}
					}
				}
				try {
					// The three-second pause happens only while orders remain, so the thread exits
					// without delay once the queue is empty.
					if (queue.size() > 0) {
						this.logger.debug("\u7ebf\u7a0b\u4f11\u606f\u4e00\u4e0b\u3002");
						this.state = QueryState.WAITING;
						Thread.sleep(1000 * 3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A null poll ends the loop when size is 1; otherwise the queue is compacted and
				// polling continues.
				if (queue.size() == 1) {
					break;
				}
				this.logger.debug("\u83b7\u53d6\u8ba2\u5355\u5931\u8d25\u3002");
				queue.compact();
			}
		}
		this.state = QueryState.INVALID;
	}

	/**
	 * 查询订单状态
	 * 
	 * @param payOrder
	 *            需要查询的订单
	 */
	private void queryOrderStatus(PayOrder payOrder) {
		final String QUERY_ORDER = "http://gamesdk.sdkhost.example/standalone/queryOrderById";
		String url = "";
		String data = ParamEncoder.getInstance().encodeOrderQuery(payOrder.orderId,
				PayChannelResolver.resolveChannel(payOrder.payChannel));
		url = QUERY_ORDER;
		// Sends the encoded order id and resolved channel with request type 4, passing the order
		// itself along with the request.
		NetworkManager.getRequestSender()
				.sendRequest(url, 4, data, payOrder);
	}

	public QueryState getState() {
		return state;
	} 
}
