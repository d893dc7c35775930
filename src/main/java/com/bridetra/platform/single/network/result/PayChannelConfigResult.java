/*
 * Builds itself from a JSON object, turning each "paychannels" entry's JSON text into a
 * ChannelInfo and reading two integer limits.
 */
package com.bridetra.platform.single.network.result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bridetra.platform.single.payment.ChannelInfo;

public class PayChannelConfigResult extends BaseResult {
	private ArrayList<ChannelInfo> payChannels = new ArrayList<ChannelInfo>();
	private int cuHjLimit;
	private int cuSfdxLimit;
	
	public PayChannelConfigResult(JSONObject object){
		try {
			// A missing array or a failing entry lands in the outer catch, which prints it and
			// keeps the channels added so far with zero limits.
			JSONArray jsonArray = object.getJSONArray("paychannels");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jo = jsonArray.getJSONObject(i);
				ChannelInfo channelInfo = new ChannelInfo(jo.toString());
				payChannels.add(channelInfo);
			}
			// 限额字段缺失时保留默认值
			try {
				// A missing cu_hj_limits leaves both at 0; a missing cu_sfdx_limits alone keeps
				// the cuHjLimit already read.
				cuHjLimit = object.getInt("cu_hj_limits");
				cuSfdxLimit = object.getInt("cu_sfdx_limits");
			} catch (JSONException e) {
			}
			
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public ArrayList<ChannelInfo> getPayChannels() {
		return payChannels;
	}

	public void setPayChannels(ArrayList<ChannelInfo> payChannels) {
		this.payChannels = payChannels;
	}

	public int getCuHjLimit() {
		return cuHjLimit;
	}

	public int getCuSfdxLimit() {
		return cuSfdxLimit;
	}

}
