package com.baidu.bdgame.sdk.core;

import java.util.List;
import java.util.Locale;

/**
 * Amounts in cents and in yuan: 1250 cents show as "12.5", 300 as "3".
 */
final class AmountFormatter {

    /** The most one payment may take, in yuan. */
    static final float MAX_AMOUNT = 50000f;

    private AmountFormatter() {
    }

    static long toCents(double yuan) {
        return Math.round(yuan * 100);
    }

    /** An amount in cents, as a whole number of cents. */
    static long toLong(double cents) {
        return Math.round(cents);
    }

    /** Cents as yuan text, without trailing zeros. */
    static String format(long cents) {
        String text = String.format(Locale.US, "%.2f", cents / 100.0);
        return text.replaceAll("\\.?0+$", "");
    }

    /** The balance as yuan text. */
    static String format(BalanceInfo balance) {
        return balance == null ? "0" : format(balance.getAmountCent());
    }

    static String[] formatAll(List<Long> cents) {
        String[] texts = new String[cents == null ? 0 : cents.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = format(cents.get(i));
        }
        return texts;
    }

    /** The cents given, kept as an amount. */
    static long toAmount(long cents) {
        return cents;
    }

    static boolean exceedsLimit(float yuan) {
        return yuan > MAX_AMOUNT;
    }
}
