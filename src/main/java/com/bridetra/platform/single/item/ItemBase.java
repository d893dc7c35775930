package com.bridetra.platform.single.item;

/**
 * The common part of a list row: its sort index and two times. The download lists reuse them for
 * a row's download state (sortIndex), its percent done (createTime) and its downloaded bytes
 * (updateTime); GameListAdapter writes the state it draws into sortIndex.
 */
public class ItemBase {
	public int sortIndex;
	public long createTime;
	public long updateTime;
}
