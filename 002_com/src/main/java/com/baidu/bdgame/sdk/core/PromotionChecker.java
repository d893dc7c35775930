/*
 * Fetches promotion rules and applies them to a stored flag and to a list of pay channels. The
 * fetch callback first clears the stored flag, then walks the rules: a type "1" rule sets the flag
 * again, and a type "2" rule hides each listed channel by setting its show value to 99, provided
 * the rule's time window contains the current time. Once the rules are processed, the optional
 * callback is invoked through ThreadSafeCallback with status 0 and no data. It is not invoked when
 * the request fails or the channel list is empty. Channels are changed in place, so the caller's
 * list holds the result.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PromotionChecker {

    private static final String TYPE_FLAG = "1";
    private static final String TYPE_SCHEDULE = "2";
    private static final long TIME_WINDOW_MS = 1112096768L;
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private PromotionFetcher fetcher = new PromotionFetcher();

    public void checkPromotions(PayPage payPage, List<ChannelList> channels,
            Callback2 promotionCallback) {
        fetchAndApply(channels, payPage, promotionCallback);
    }

    private void fetchAndApply(final List<ChannelList> channels, final PayPage payPage,
            final Callback2 callback) {
        // A null or empty channel list sends no request, invokes no callback and leaves the flag
        // as it was.
        if (channels == null || channels.isEmpty()) {
            return;
        }
        fetcher.fetch(payPage.getContext(),
                new Callback2<PromotionResponse>() {
                    @Override
                    public void onResult(int status, String statusDesc,
                            PromotionResponse response) {
                        // The reset comes before the status check, so a failed request leaves the
                        // flag false.
                        saveFlag(payPage.getContext(), false);
                        if (status != 0
                                || response == null
                                || response.getRules() == null) {
                            return;
                        }

                        for (PromotionRule rule : response.getRules()) {
                            // Rule types other than the two constants are skipped.
                            if (rule.getType().equals(TYPE_FLAG)) {
                                saveFlag(payPage.getContext(), true);
                            } else if (rule.getType().equals(TYPE_SCHEDULE)) {
                                applyRule(payPage, rule, channels);
                            }
                        }
                        if (callback != null) {
                            ThreadSafeCallback.wrap(callback).onResult(0, null, null);
                        }
                    }
                });
    }

    private void saveFlag(Context context, boolean flag) {
        NetworkUtils.setPromotionFlag(context, flag);
    }

    public static boolean isFlagSet(Context context) {
        return NetworkUtils.getPromotionFlag(context);
    }

    private void applyRule(PayPage payPage, PromotionRule rule, List<ChannelList> channels) {
        if (rule == null) {
            return;
        }
        if (!isWithinWindow(rule)) {
            return;
        }

        // A rule with no excluded-channel text hides nothing.
        String excludedChannels = rule.getExcludedChannels();
        if (excludedChannels == null
                || JSONObject.NULL.equals(excludedChannels)) {
            return;
        }
        ExcludedChannels excluded = new ExcludedChannels(excludedChannels);
        if (excluded.getChannelIds() == null || excluded.getChannelIds().isEmpty()) {
            return;
        }
        // Each excluded id is checked against every channel. Show value 99 is the same value that
        // verifyItem sets on a failed risk check.
        for (String excludedId : excluded.getChannelIds()) {
            for (ChannelList channel : channels) {
                if (excludedId.equals(channel.getChannelId())) {
                    channel.setShowValue(99);
                }
            }
        }
    }

    private void verifyItem(final PayPage payPage, final ChannelList channel) {
        // If the risk check fails, the channel is hidden and the page gets event 10001, the value
        // of CouponManager.ERROR_PAY_DENIED.
        RiskChecker.check(payPage.getViewContext(), new RiskChecker.Callback() {
            @Override
            public void onChecked(boolean passed) {
                if (passed) {
                    return;
                }
                channel.setShowValue(99);
                payPage.onEvent(10001);
            }
        });
    }

    private boolean isWithinWindow(PromotionRule rule) {
        // Rules without a time limit always pass.
        if (rule.hasTimeLimit()) {
            // check range
            if (TextUtils.isEmpty(rule.getStartTime())) {
                // A missing bound is filled from the synced clock, moved by TIME_WINDOW_MS in
                // either direction, and written back into the rule, so later checks of the same
                // rule reuse it.
                String start = DateUtil.formatDate(
                        DateUtil.fromMillis(TimeSync.currentTime() - TIME_WINDOW_MS),
                        DATE_PATTERN);
                rule.setStartTime(start);
            }
            if (TextUtils.isEmpty(rule.getEndTime())) {
                String end = DateUtil.formatDate(
                        DateUtil.fromMillis(TimeSync.currentTime() + TIME_WINDOW_MS),
                        DATE_PATTERN);
                rule.setEndTime(end);
            }

            // Both bounds must match DATE_PATTERN, the same format used to fill in defaults above.
            Date beginDate = DateUtil.parseDate(rule.getStartTime(), DATE_PATTERN);
            Date endDate = DateUtil.parseDate(rule.getEndTime(), DATE_PATTERN);
            // The current instant comes from the device clock, while the filled-in defaults come
            // from TimeSync.currentTime().
            Date currentDate = new Date();

            // ensure valid
            if (!currentDate.after(beginDate) || !currentDate.before(endDate)) {
                // Both bounds are exclusive: a current time exactly equal to the start or the end
                // counts as outside the window.
                return false;
            }
        }
        return true;
    }
}
