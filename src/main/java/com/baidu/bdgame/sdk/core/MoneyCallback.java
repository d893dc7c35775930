/*
 * Receives an amount in cents; the pay tasks set it on the amount page.
 */
package com.baidu.bdgame.sdk.core;

public interface MoneyCallback {
    
    public abstract void onMoneyCent(long cent);
    
}
