/*
 * Holds named integer codes from 19 to 42, each constant equal to the number in its name.
 */
package com.baidu.bdgame.sdk.core;

public interface ErrorCodes {
    final static int ERROR_19 = 19;
    final static int ERROR_20 = 20;
    final static int ERROR_21 = 21;
    final static int ERROR_22 = 22;
    final static int ERROR_23 = 23;
    final static int ERROR_24 = 24;
    final static int ERROR_25 = 25;
    final static int ERROR_26 = 26;
    final static int ERROR_27 = 27;
    final static int ERROR_28 = 28;
    final static int ERROR_29 = 29;
    final static int ERROR_30 = 30;
    final static int ERROR_31 = 31;
    final static int ERROR_32 = 32;
    final static int ERROR_33 = 33;
    final static int ERROR_34 = 34;
    final static int ERROR_35 = 35;
    final static int ERROR_36 = 36;
    final static int ERROR_37 = 37;
    final static int ERROR_38 = 38;
    final static int ERROR_39 = 39;
    final static int ERROR_40 = 40;
    /**
     * The sequence skips 41, so code that checks a range cannot assume every value in it has a
     * name here.
     */
    final static int ERROR_42 = 42;

}
