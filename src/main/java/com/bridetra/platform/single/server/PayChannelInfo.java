/*
 * Describes one payment channel and its purchasable amounts, built either from a JSON string or
 * from a database cursor row. Both constructors read the channel fields, then parse the amounts
 * field as a JSON array. Each entry becomes a ProductInfo in amountMap, keyed by its amount
 * string. Parsing errors are caught and printed, which leaves the object partly filled rather than
 * throwing.
 */
package com.bridetra.platform.single.server;

import android.database.Cursor;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayChannelInfo {

    public String channelName;
    public String amounts;
    public String operator;
    /**
     * Keyed by the amount text, such as "5". A repeated amount overwrites the earlier entry, so
     * the last one in the array wins.
     */
    public HashMap<String, ProductInfo> amountMap = new HashMap<String, ProductInfo>();
    public String valid;
    public String validStart;
    public String validEnd;
    public String limit;
    public String note;
    public String dayMax;
    public String prefix;

    public PayChannelInfo(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            // The operator, amounts, channel_name and isvalid keys are required. A missing one
            // throws inside the try, so the later fields and the whole amount map stay empty.
            this.operator = jo.getString("operator");
            this.amounts = jo.getString("amounts");
            this.channelName = jo.getString("channel_name");
            this.valid = jo.getString("isvalid");
            // These keys are optional; absent ones leave the field null.
            if (jo.has("valid_start")) {
                this.validStart = jo.getString("valid_start");
            }
            if (jo.has("valid_end")) {
                this.validEnd = jo.getString("valid_end");
            }
            if (jo.has("day_max")) {
                this.dayMax = jo.getString("day_max");
            }
            if (jo.has("prefix")) {
                this.prefix = jo.getString("prefix");
            }
            // amounts holds a JSON array encoded as a string, so it is parsed a second time. Each
            // entry needs amount; code, dest, limit and subject fill description, icon, count and
            // extra.
            JSONArray amounts_ja = new JSONArray(amounts);
            for (int j = 0; j < amounts_ja.length(); j++) {
                ProductInfo ai = new ProductInfo();
                JSONObject entryJo = amounts_ja.getJSONObject(j);
                String amount = entryJo.getString("amount");
                ai.setName(amount);
                if (entryJo.has("code")) {
                    ai.setDescription(entryJo.getString("code"));
                }
                if (entryJo.has("dest")) {
                    ai.setIcon(entryJo.getString("dest"));
                }
                if (entryJo.has("limit")) {
                    ai.setCount(entryJo.getInt("limit"));
                }
                if (entryJo.has("subject")) {
                    ai.setExtra(entryJo.getString("subject"));
                }

                amountMap.put(amount, ai);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PayChannelInfo(Cursor cursor) {
        // Columns are read by position: 0 operator, 1 channel name, 2 amounts, 3 valid flag, 4 and
        // 5 the validity window. dayMax and prefix stay null. These reads sit outside the try, so
        // a cursor error propagates and only amount parsing errors are caught.
        this.operator = cursor.getString(0);
        this.amounts = cursor.getString(2);
        this.channelName = cursor.getString(1);
        this.valid = cursor.getString(3);
        this.validStart = cursor.getString(4);
        this.validEnd = cursor.getString(5);
        try {
            JSONArray amounts_ja = new JSONArray(amounts);
            for (int j = 0; j < amounts_ja.length(); j++) {
                ProductInfo ai = new ProductInfo();
                JSONObject entryJo = amounts_ja.getJSONObject(j);
                String amount = entryJo.getString("amount");
                ai.setName(amount);
                if (entryJo.has("code")) {
                    ai.setDescription(entryJo.getString("code"));
                }
                if (entryJo.has("dest")) {
                    ai.setIcon(entryJo.getString("dest"));
                }
                // Only this constructor records the channel name on each ProductInfo, through
                // setUrl.
                ai.setUrl(channelName);
                if (entryJo.has("limit")) {
                    ai.setCount(entryJo.getInt("limit"));
                }
                if (entryJo.has("subject")) {
                    ai.setExtra(entryJo.getString("subject"));
                }

                amountMap.put(amount, ai);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getAmounts() {
        return amounts;
    }

    public void setAmounts(String amounts) {
        this.amounts = amounts;
    }

    /**
     * Returns true only for the exact string "1"; null or any other text, such as "true", counts
     * as invalid.
     */
    public boolean isValid() {
        if ("1".equals(valid))
            return true;
        else
            return false;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public String getValidStart() {
        return validStart;
    }

    public void setValidStart(String validStart) {
        this.validStart = validStart;
    }

    public String getValidEnd() {
        return validEnd;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDayMax() {
        return dayMax;
    }

    public void setDayMax(String dayMax) {
        this.dayMax = dayMax;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

}
