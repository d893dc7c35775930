/*
 * Suppresses rapid repeat clicks through one shared instance: shouldBlock returns true when called
 * under 800 ms after the last accepted call, and skipNextCheck lets just the next call pass
 * without recording its time.
 */
package com.bridetra.platform.view;

public class ClickLimiter {
    private static ClickLimiter instance;
    /** 上次点击的时间 */
    private long lastClickTime;
    private boolean skipNext = false;

    private ClickLimiter() {
    }

    public static ClickLimiter getInstance() {
        if (instance == null) {
            instance = new ClickLimiter();
        }
        return instance;
    }

    /**
     * 判断两次点击的间隔，如果小于800ms，则认为是多次无效点击
     */
    public synchronized boolean shouldBlock() {
        // 确认执行了该函数，但是不需要进行连击处理
        if (skipNext) {
            skipNext = false;
            return false;
        }
        long time = System.currentTimeMillis();
        // 时差
        long timeD = time - lastClickTime;
        // 如果时差大于0并且小于800，那么则忽略当前点击
        if (0 < timeD && timeD < 800) {
            // Blocked calls leave lastClickTime unchanged, so after a click accepted at 1000,
            // calls at 1500 and 1700 are both blocked, and one at 1900 passes.
            return true;
        }
        // 更新时间
        lastClickTime = time;
        return false;
    }

    /**
     * 下一次调用shouldBlock方法时，跳过连击检测。用于某些情况下要修改判断条件又不能脏话连击检测逻辑的情况下。
     */
    public synchronized void skipNextCheck() {
        skipNext = true;
    }
}
