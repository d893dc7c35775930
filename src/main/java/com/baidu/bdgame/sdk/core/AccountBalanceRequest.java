/*
 * Sends the balance query and turns its reply into one of three result objects. A factory sets the
 * command, the token and the balance type, and overrides applyBalance so the BalanceInfo is
 * stamped with a matching type. parseResponse checks the fields first. It then scales AccountMoney
 * into an integer amount with a precision, and adds the PayPasswordSet state for the two password
 * forms. buildParams sends the token and the type, and getUrl picks the address at send time.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Balance request (command 301). balanceType picks the result object: PaymentStatus for
 * TYPE_SET_PASSWORD, SetPasswordFlagBalance for TYPE_FLAG, BalanceInfo for TYPE_VOUCHER. It is
 * also sent to the server as BalanceType.
 */
public class AccountBalanceRequest extends BaseRequest<Object> {

    private static final short REQUEST_CODE = 301;

    /**
     * These values are sent as BalanceType, and each factory's applyBalance stamps the same value
     * on the BalanceInfo.
     */
    private static final int TYPE_SET_PASSWORD = 0;
    private static final int TYPE_VOUCHER = 1;
    private static final int TYPE_FLAG = 2;

    /**
     * Set by the factories after construction; the private constructor means instances come only
     * from them.
     */
    private String accessToken;
    private int balanceType;

    private AccountBalanceRequest(Context appContext, String url, AccountCache ac) {
        super(appContext, url, ac);
    }

    public static AccountBalanceRequest createDefault(Context appContext, String accessToken) {

        // Each factory subclasses the request so applyBalance stamps rate 1.0 and a balance type
        // matching its constant.
        AccountBalanceRequest request = new AccountBalanceRequest(appContext,
                SdkConstants.activeFallbackUrl, AccountCache.getInstance()) {

            @Override
            protected void applyBalance(BalanceInfo balance) {

                balance.setRate(1.0F);
                balance.setBalanceType(0);
            }
        };

        request.setRequestCode((short) 301);
        request.setRequestType(2);
        request.accessToken = accessToken;
        request.balanceType = TYPE_SET_PASSWORD;

        return request;
    }

    public static AccountBalanceRequest createFlagged(Context appContext, String accessToken) {

        AccountBalanceRequest request = new AccountBalanceRequest(appContext,
                SdkConstants.activeFallbackUrl, AccountCache.getInstance()) {

            @Override
            protected void applyBalance(BalanceInfo balance) {

                balance.setRate(1.0F);
                balance.setBalanceType(2);
            }
        };

        request.setRequestCode((short) 301);
        request.setRequestType(2);
        request.accessToken = accessToken;
        request.balanceType = TYPE_FLAG;

        return request;
    }

    public static AccountBalanceRequest createVoucher(Context appContext,
                                                      String accessToken) {

        AccountBalanceRequest request = new AccountBalanceRequest(appContext,
                SdkConstants.activeFallbackUrl, AccountCache.getInstance()) {

            @Override
            protected void applyBalance(BalanceInfo info) {

                info.setRate(1.0F);
                info.setBalanceType(1);
            }
        };

        request.setRequestCode((short) 301);
        request.setRequestType(2);
        request.accessToken = accessToken;
        request.balanceType = TYPE_VOUCHER;

        return request;
    }

    /**
     * Hook for the factories' subclasses, called once the vouchers are parsed and before the
     * amount is set.
     */
    protected void applyBalance(BalanceInfo info) {
    }

    @Override
    protected boolean parseResponse(AccountCache currentAc,
                                    int resultCode, Pair<String, Object> result, JSONObject data) {
        // A non-zero code is passed back as is; the body is not read, so result.second stays
        // unset.
        if (resultCode != 0) {
            return true;
        }

        // The emptiness check runs before trim, so a value of only spaces passes here, becomes ""
        // and then fails Double.parseDouble below as an invalid field.
        String accountMoneyString = JsonUtil.getString(data, "AccountMoney");
        if (TextUtils.isEmpty(accountMoneyString)) {
            result.first = missingFieldError("AccountMoney");
            return false;
        }

        accountMoneyString = accountMoneyString.trim();

        BalanceInfo info = new BalanceInfo();

        JSONArray voucherArr = JsonUtil.getArray(data, "VouchersList");
        // Vouchers are all-or-nothing: one malformed entry fails the whole response. When the
        // array is absent or empty, the voucher list is never set.
        if (voucherArr != null && voucherArr.length() > 0) {

            List<VoucherInfo> voucherList = new ArrayList<VoucherInfo>();
            info.setVoucherList(voucherList);

            for (int i = 0; i < voucherArr.length(); ++i) {
                // optJSONObject gives null for a non-object entry, which fails the whole response
                // here; ActionListRequest skips such entries instead.
                JSONObject obj = voucherArr.optJSONObject(i);
                if (obj == null) {
                    result.first = missingFieldError("VouchersList");
                    return false;
                }

                Number voucherMoneyCent = JsonUtil.getNumber(obj, "VouchersMoney");
                if (voucherMoneyCent == null) {
                    result.first = missingFieldError("VouchersMoney");
                    return false;
                }

                String expireTime = JsonUtil.getString(obj, "ExpireTime");
                if (TextUtils.isEmpty(expireTime)) {
                    result.first = missingFieldError("ExpireTime");
                    return false;
                }

                String actionObj = JsonUtil.getString(obj, "ActionInfo");
                if (TextUtils.isEmpty(actionObj)) {
                    result.first = missingFieldError("ActionInfo");
                    return false;
                }

                VoucherInfo voucherInfo = new VoucherInfo();
                // The voucher amount is stored as the raw double, without the amount/precision
                // scaling used for AccountMoney.
                voucherInfo.setMoney(voucherMoneyCent.doubleValue());
                voucherInfo.setExpireTime(expireTime);
                voucherInfo.setActionInfo(ActionInfo.parseVoucherAction(actionObj));

                voucherList.add(voucherInfo);
            }
        }

        // On the base class this does nothing; only the factory subclasses set rate and type. If
        // AccountMoney then fails to parse, the stamped info is thrown away.
        applyBalance(info);

        try {
            // Any exception in this block, from the parse or from toCents, is reported as an
            // invalid AccountMoney.
            double monetaryAmount = Double.parseDouble(accountMoneyString);

            // Money is stored as a scaled integer, amount / precision. Trailing zeros are dropped:
            // 12.50 becomes 1250 cents, then 125 / 10; 3.00 becomes 300, then 3 / 1; 12.34 stays
            // 1234 / 100; 0 stays 0 / 100.
            long amountCent = AmountFormatter.toCents(monetaryAmount);
            int precision = 100;

            // Strip trailing zeros, reducing the divisor accordingly
            while (amountCent != 0 && amountCent % 10 == 0) {
                amountCent = amountCent / 10;
                precision = precision / 10;

                // Precision never goes below 1, so 1000.00 gives 1000 / 1, not 1 with a precision
                // of 0.
                if (precision == 1) {
                    break;
                }
            }

            info.setAmount(amountCent);
            info.setPrecision(precision);
        } catch (Exception e) {
            result.first = invalidFieldError("AccountMoney");
            return false;
        }

        String pwdSetKey = "PayPasswordSet";

        // result.second is typed Object, so a caller must cast it according to the factory it
        // used.
        if (this.balanceType == TYPE_SET_PASSWORD) {
            PaymentStatus status = new PaymentStatus();
            status.setBalance(info);

            String isPasswordSetString = JsonUtil.getString(data, pwdSetKey);
            try {
                // A missing PayPasswordSet gives null, which fails the parse and reports the field
                // as invalid.
                int isPasswordSet = Integer.parseInt(isPasswordSetString);
                // The values 0, 1 and 2 map one to one onto the state, and any other integer is
                // rejected as invalid.
                if (isPasswordSet == 0) {
                    status.setPayPasswordState(0);
                } else if (isPasswordSet == 1) {
                    status.setPayPasswordState(1);
                } else if (isPasswordSet == 2) {
                    status.setPayPasswordState(2);
                } else {
                    result.first = invalidFieldError(pwdSetKey);
                    return false;
                }
            } catch (Exception e) {
                result.first = invalidFieldError(pwdSetKey);
                return false;
            }

            result.second = status;
        } else if (this.balanceType == TYPE_FLAG) {

            SetPasswordFlagBalance flag = new SetPasswordFlagBalance();
            flag.setBalance(info);

            String isPasswordSetString = JsonUtil.getString(data, pwdSetKey);
            try {
                int isPasswordSet = Integer.parseInt(isPasswordSetString);
                // The flag form accepts only 0 (not set) and 2 (set); 1 is rejected here although
                // PaymentStatus accepts it.
                if (isPasswordSet == 0) {
                    flag.setPayPasswordSet(false);
                } else if (isPasswordSet == 2) {
                    flag.setPayPasswordSet(true);
                } else {
                    result.first = invalidFieldError(pwdSetKey);
                    return false;
                }
            } catch (Exception e) {
                result.first = invalidFieldError(pwdSetKey);
                return false;
            }

            result.second = flag;
        } else {
            // The voucher form returns the bare BalanceInfo and never reads PayPasswordSet.
            result.second = info;
        }

        return true;
    }

    @Override
    protected JSONObject buildParams(AccountCache currentAc) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("AccessToken", accessToken);
        // The type goes out as a string, so TYPE_FLAG is sent as "2".
        params.put("BalanceType", String.valueOf(balanceType));
        return params;
    }

    @Override
    protected String getUrl() {
        // A non-empty activeFallbackUrl is read again here at send time and wins over the URL
        // stored at construction.
        if (!TextUtils.isEmpty(SdkConstants.activeFallbackUrl)) {
            return SdkConstants.activeFallbackUrl;
        } else {
            return super.getUrl();
        }
    }

}
