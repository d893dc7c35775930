/*
 * Holds a list-style response on top of BaseResponse: an integer count, an info string, a list of
 * GameEntry records and a list of TaskRecord items, each stored and returned by plain setters and
 * getters.
 */
package com.bridetra.platform.single.network.response;

import com.bridetra.platform.single.item.TaskRecord;
import java.util.List;

public class GameListResponse2 extends BaseResponse
{
	private int		count;
	private String		info;
	private List<GameEntry>	entries;
	private List<TaskRecord>	items;

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public String getInfo()
	{
		return info;
	}

	public void setInfo(String info)
	{
		this.info = info;
	}

	public List<GameEntry> getEntries()
	{
		return entries;
	}

	public void setEntries(List<GameEntry> entries)
	{
		this.entries = entries;
	}

	public List<TaskRecord> getItems()
	{
		return items;
	}

	public void setItems(List<TaskRecord> items)
	{
		this.items = items;
	}

	/**
	 * Plain record with public fields and no accessors; fields never assigned stay 0 or null.
	 */
	public static class GameEntry
	{
		public int code;
		public String description;
		public String name;
	}

}
