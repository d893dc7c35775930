package com.baidu.bdgame.sdk.core;

/**
 * The choices of how the balance takes part in a payment: 0 not at all, 1 and 3 the balance
 * alone, 2 and 4 the balance with a channel.
 */
public class BalanceOptionView {

    public interface OptionListener {
        void onOptionSelected(int optionKey);

        /** False keeps the option from being chosen. */
        boolean interceptOption(int optionKey);

        boolean isPayBusy();
    }
}
