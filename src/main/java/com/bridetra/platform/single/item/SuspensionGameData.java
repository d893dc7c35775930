package com.bridetra.platform.single.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The banners the recommend data carries for the game's start and pause (an empty list when none).
 */
public class SuspensionGameData implements Serializable {
	private List<BannerItem> bannerItems = new ArrayList<BannerItem>();

	public List<BannerItem> getBannerItems() {
		return bannerItems;
	}

	public void setBannerItems(List<BannerItem> bannerItems) {
		this.bannerItems = bannerItems;
	}
}
