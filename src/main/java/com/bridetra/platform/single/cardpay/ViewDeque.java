/*
 * Wraps a LinkedList of Views that grows only at the front. Getters and removals return null on an
 * empty list rather than throwing, and lookups match a view by the string form of its tag.
 */
package com.bridetra.platform.single.cardpay;

import android.view.View;

import java.util.LinkedList;

public class ViewDeque {
	private LinkedList<View> viewList = new LinkedList<View>();

	public View getFirstView() {
		if (!viewList.isEmpty()) {
			return viewList.getFirst();
		}
		return null;
	}

	public View getLastView() {
		if (!viewList.isEmpty()) {
			return viewList.getLast();
		}
		return null;
	}

	public View removeFirstView() {
		if (!viewList.isEmpty()) {
			return viewList.removeFirst();
		}
		return null;
	}

	/**
	 * Returns true whenever the list is non-empty and view is non-null, even if view was not in
	 * the list.
	 */
	public boolean removeView(View view) {
		if (!viewList.isEmpty()&&view!=null) {
			viewList.remove(view);
			return true;
		}
		return false;
	}

	public boolean isEmpty() {
		return viewList.isEmpty();
	}

	public void addFirstView(View view) {
		// Null views are skipped, so the list never holds null.
		if (view != null) {
			viewList.addFirst(view);
		}
	}

	public void clear() {
		viewList.clear();
	}

	public int size() {
		return viewList.size();
	}

	public View findByTag(String type) {
		for (int i = 0; i < viewList.size(); i++) {

			// A null type throws NullPointerException once any view has a tag.
			if ((viewList.get(i).getTag() != null)
					&& type.equals(viewList.get(i).getTag().toString())) {

				return viewList.get(i);
			}
		}
		return null;
	}

	public int indexOfView(String type) {

		// Returns the one-based position of the first view whose tag matches, or 0 if none does.
		for (int i = 0; i < viewList.size(); i++) {
			if ((viewList.get(i).getTag() != null)
					&& type.equals(viewList.get(i).getTag().toString())) {
				// For example, a match at index 2 returns 3, which leaves 0 free to mean no match.
				return i + 1;
			}
		}
		return 0;
	}
}
