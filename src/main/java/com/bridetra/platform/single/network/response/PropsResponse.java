/*
 * Reads a props query reply: status, total, a message, and a list of DKPropsChannelInfo built from
 * each object in the "props" array. Parsing runs after the base response fields and overwrites
 * this class's scalar fields on every call.
 */
package com.bridetra.platform.single.network.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bridetra.platform.single.item.DKPropsChannelInfo;
import java.util.ArrayList;

/**
 * Total defaults to 0 and props to null, so an unfilled response reads as an empty result with no
 * list.
 */
public class PropsResponse extends BaseResponse 
{
	private int 							status;
	private int 							total 		= 0;
	private ArrayList<DKPropsChannelInfo> 	props 		= null;
	private String							message		= null;
	
	public int getStatus() 
	{
		return status;
	}
	public void setStatus(int status) 
	{
		this.status = status;
	}
	public int getTotal() 
	{
		return total;
	}
	public void setTotal(int total) 
	{
		this.total = total;
	}
	public ArrayList<DKPropsChannelInfo> getProps() 
	{
		return props;
	}
	public void setProps(ArrayList<DKPropsChannelInfo> props) 
	{
		this.props = props;
	}
	public String getMessage()
	{
		return message;
	}
	public void setMessage(String message)
	{
		this.message = message;
	}
	

	@Override
	public void parse(JSONObject json) throws JSONException {
		super.parse(json);
		// A missing or non-numeric "status" or "total" reads as 0 through optInt.
		status = json.optInt("status");
		total = json.optInt("total");
		// The message comes from the "province" key. Because of the explicit null default, it
		// stays null when that key is absent rather than becoming an empty string.
		message = json.optString("province", null);
		JSONArray list = json.optJSONArray("props");
		// Without a "props" array, props keeps its previous value, which is null for a new object.
		// With one, a fresh list replaces it.
		if (list != null) {
			props = new ArrayList<DKPropsChannelInfo>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject p = list.getJSONObject(i);
				// Each constructor argument uses optString, so a missing key in an entry becomes
				// an empty string.
				props.add(new DKPropsChannelInfo(p.optString("propsid"), p.optString("price"), p.optString("operator"),
						p.optString("channel"), p.optString("code"), p.optString("dest")));
			}
		}
	}
}
