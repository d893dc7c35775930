/*
 * Holds one SMS pay channel configuration and an index of its amount entries by amount string,
 * built from either a JSON object or a database cursor row. Both parsers fill the header fields
 * and then walk the amounts JSON array, turning each element into an SmsAmountsItem whose dest
 * falls back to the channel's dest. In single-amounts mode the input is only that array, and the
 * header fields stay null.
 */
package com.bridetra.platform.single.launch2;

import android.database.Cursor;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayChannel {
    
    public String operator;
    public String channelName;
    public String amounts;
    public String isValid;
    public String validStart;
    public String validEnd;
    public String mark;
    public String extra; 
    public String dayMax;
    
    /**
     * Used as the dest of any amount entry that has no dest of its own.
     */
    public String dest;	//默认的目标号码
    
    /**
     * Keyed by each entry's amount string. A repeated amount replaces the earlier entry, so the
     * last one in the array wins.
     */
    public HashMap<String, SmsAmountsItem> amountMap = new HashMap<String, SmsAmountsItem>();
    
    public PayChannel(String json){
    	
    	parseJson(json, false);
    }
    
    public PayChannel(String json, boolean isSingleAmounts){
    	
    	parseJson(json, isSingleAmounts);
    }
    
    public PayChannel(Cursor c){
    	parseCursor(c, false);
    }
    
    public PayChannel(Cursor c, boolean isSingleAmounts){
    	parseCursor(c, isSingleAmounts);
    }
    
    /**
     * Any exception ends parsing quietly, and entries added before it stay in amountMap. optString
     * yields an empty string for missing keys, while the valid_start, valid_end and day_max fields
     * stay null unless present.
     */
    private void parseJson(String json, boolean isSingleAmounts){
    	
    	try {
    		
    		if(isSingleAmounts){
    			amounts = json;
    		} else {
    			JSONObject jobj = new JSONObject(json);
            	operator = jobj.optString("operator");
            	amounts = jobj.optString("amounts");
            	channelName = jobj.optString("channel_name");
                isValid = jobj.optString("isvalid");  
                if(jobj.has("valid_start")){
                	validStart = jobj.getString("valid_start");
                }    
                if(jobj.has("valid_end")){
                	validEnd = jobj.getString("valid_end");
                }      

                if(jobj.has("day_max")){
                	dayMax = jobj.getString("day_max");
                }
                
                dest = jobj.optString("dest");
                
    		} 
    		
    		// When the JSON has no amounts key, amounts is an empty string, the array constructor
    		// throws, and amountMap stays empty.
    		JSONArray amoutArr = new JSONArray(amounts);

			for(int i=0; i< amoutArr.length(); i++){

				SmsAmountsItem smsAmountsItem = new SmsAmountsItem();
				
				JSONObject obj = amoutArr.getJSONObject(i);
				// optString is used here, so an element without an amount is stored under the
				// empty-string key.
				String item = obj.optString("amount");
				smsAmountsItem.setAmount(item);
				
				if(obj.has("code")){
					smsAmountsItem.setCode(obj.getString("code"));
				}
				
				if(obj.has("dest")){
					smsAmountsItem.setDest(obj.getString("dest"));
				} else {
					smsAmountsItem.setDest(dest);
				}
				
				if(obj.has("limit")){
					smsAmountsItem.setLimits(obj.getInt("limit"));
				}
				
				if(obj.has("subject")){
					smsAmountsItem.setSubject(obj.getString("subject"));
				}
				
				amountMap.put(item, smsAmountsItem);
			}
    	
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * The cursor must already be on a row. This method neither moves nor closes it. In
     * single-amounts mode only column 0 is read, and the column reads sit outside the try, so a
     * bad column stops construction.
     */
    private void parseCursor(Cursor c, boolean isSingleAmounts){
    	
    	if(isSingleAmounts){
    		amounts = c.getString(0);
    	} else {
    		operator = c.getString(c.getColumnIndex("operator"));  
            channelName = c.getString(c.getColumnIndex("channel"));  
            amounts = c.getString(c.getColumnIndex("amount"));
            isValid = c.getString(c.getColumnIndex("isvalid"));  
            validStart = c.getString(c.getColumnIndex("valid_start"));  
            validEnd = c.getString(c.getColumnIndex("valid_end"));  
            
            // The channel dest comes from the head_dest column, and day_max is never read on this
            // path.
            dest = c.getString(c.getColumnIndex("head_dest"));  
    	}
    	
    	try {
        	      	
        	JSONArray amoutArr = new JSONArray(amounts);
        	
			for(int i=0; i< amoutArr.length(); i++){
				
				SmsAmountsItem smsAmountsItem = new SmsAmountsItem();
				
				JSONObject obj = amoutArr.getJSONObject(i);
				// Unlike the JSON path, getString throws when amount is missing, which ends the
				// loop. Earlier entries remain.
				String item = obj.getString("amount");
				smsAmountsItem.setAmount(item);
				
				if(obj.has("code")){
					smsAmountsItem.setCode(obj.getString("code"));
				}
				
				if(obj.has("dest")){
					smsAmountsItem.setDest(obj.getString("dest"));
				} else {
					smsAmountsItem.setDest(dest);
				}
				
				if(obj.has("limit")){
					smsAmountsItem.setLimits(obj.getInt("limit"));
				}
				
				if(obj.has("subject")){
					smsAmountsItem.setSubject(obj.getString("subject"));
				}
				
				amountMap.put(item, smsAmountsItem);
			}
        	
        } catch(Exception e){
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
	 * Only the exact string "1" counts as valid. A null value, "0" or any other value returns
	 * false.
	 */
	public boolean isValid() {
		return "1".equals(isValid);
	}

	public void setValid(String isValid) {
		this.isValid = isValid;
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
    
    
    /**
     * mark and extra are never set by either parser, so they hold only what a setter stores.
     */
    public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}


	public String getDayMax() {
		return dayMax;
	}

	public void setDayMax(String dayMax) {
		this.dayMax = dayMax;
	}

}
