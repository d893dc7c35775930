/*
 * Small list utilities shared through one lazily created instance: find the index nearest a
 * number, test or add by key or id, remove by id or selection, and sort by order. Every method
 * does nothing, or returns a neutral value, for a null or empty list, and changes the caller's
 * list in place.
 */
package com.bridetra.platform.ui.helper;

import java.util.List;

import com.bridetra.platform.ui.model.ListItem;

public class ListHelper {
	private ListHelper(){
		
	}
	/**
	 * Volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile ListHelper instance = null;
	
	public static ListHelper getInstance(){
		if (instance == null) {
			synchronized (ListHelper.class) {
				if (instance == null) {
					instance = new ListHelper();
				}
			}
		}
		return instance;
	}
	/**
	 * Entries must parse as ints, or a NumberFormatException is thrown. Ties keep the earlier
	 * index because the test is strict. For ["10","20","30"] and target 24, the distances are 14,
	 * 4 and 6, so the result is 1. A null or empty list also gives 0, the same as a match at index
	 * 0.
	 */
	public int findNearestIndex(List<String> values, int target){
		
		if (values == null)
			return 0;
		if (values.size() == 0)
			return 0;

		int nearestIndex = 0;
		int min = Math.abs(target - Integer.valueOf(values.get(0)));

		for (int i = 1; i < values.size(); i++) {
			int val = Integer.valueOf(values.get(i));

			if (Math.abs(target - val) < min) {
				min = Math.abs(target - val);
				nearestIndex = i;
			}
		}

		return nearestIndex;
	}
	/**
	 * Matches on getKey(), not getId(). k reaches size only when no entry matched.
	 */
	public boolean containsId(String id, List<ListItem> itemList) {
		
		if (itemList == null)
			return false;
		if (itemList.size() == 0)
			return false;

		int k = 0;
		while (k < itemList.size()) {
			if (itemList.get(k).getKey().equals(id))
				break;
			k++;
		}

		if (k == itemList.size())
			return false;

		return true;
	}

	/**
	 * Only the first entry whose id equals the decimal text of id is removed and returned.
	 */
	public ListItem removeById(List<ListItem> itemList, int id) {
		
		if (itemList == null)
			return null;
		if (itemList.size() == 0)
			return null;

		String str = String.valueOf(id);

		for (int i = 0; i < itemList.size(); i++) {
			if (str.equals(itemList.get(i).getId()))
				return itemList.remove(i);
		}

		return null;
	}

	/**
	 * An item is added only when no entry has the same id text, so duplicates by id are never
	 * appended.
	 */
	public void addIfAbsent(List<ListItem> itemList, ListItem item) {
		
		if (item == null)
			return;
		if (itemList == null)
			return;
		if (itemList.size() == 0) {
			itemList.add(item);
			return;
		}

		String id = String.valueOf(item.getId());

		int k = 0;
		while (k < itemList.size()) {
			if (id.equals(itemList.get(k).getId()))
				break;
			k++;
		}

		if (k == itemList.size())
			itemList.add(item);
	}

	// Insertion sort by the numeric order value of each item
	public void sortByOrder(List<ListItem> list){
		if (list == null)
			return ;
		if (list.size() == 0)
			return ;
		
		for (int i = 1; i < list.size(); i++) {
			// The strict < keeps items with equal order in their original relative order.
			for (int j = i; j > 0
					&& Integer.valueOf(list.get(j).getOrder()) < Integer.valueOf(list.get(j - 1).getOrder()); j--) {
				ListItem item = list.get(j - 1);
				list.set(j - 1, list.get(j));
				list.set(j, item);
			}
		}

	}

	/**
	 * Only the first selected item is removed; null means none was selected.
	 */
	public ListItem removeFirstSelected(List<ListItem> list) {
		if (list == null)
			return null;
		if (list.size() == 0)
			return null;
		
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isSelected())
				return list.remove(i);
		}

		return null;
	}
	
  
}
