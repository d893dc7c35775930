/*
 * A Task whose execute only stores its first argument, cast to PayOrder.
 */
package com.bridetra.platform.single.pay;

import com.bridetra.platform.single.order.PayOrder;

public class PayOrderTask extends Task {

    PayOrder order;
    
    @Override
    public void execute(Object... args) {
        this.order = (PayOrder) args[0];
    }
    
}
