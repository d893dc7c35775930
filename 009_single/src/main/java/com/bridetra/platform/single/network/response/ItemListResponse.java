package com.bridetra.platform.single.network.response;

import com.bridetra.platform.single.item.SelectableItemView;
import java.util.List;

/**
 * The list is stored by reference and is null until it is set.
 */
public class ItemListResponse extends BaseResponse
{

	private List<SelectableItemView> items;

	public List<SelectableItemView> getItems() {
		return items;
	}

	public void setItems(List<SelectableItemView> items) {
		this.items = items;
	}
	

}
