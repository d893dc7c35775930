package com.bridetra.platform.single.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.ImageView;

import com.bridetra.platform.single.adapter.BannerPagerAdapter;
import com.bridetra.platform.single.item.BannerItem;
import com.bridetra.platform.single.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner dialog of the game's start and pause: the banners' images in a pager, each opening its
 * game; a tap on one closes the dialog. It shows as soon as it is made.
 */
public class BannerCallback extends Dialog {

	public BannerCallback(Activity activity, List<BannerItem> items, boolean landscape) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		List<ImageView> images = new ArrayList<ImageView>();
		for (BannerItem item : items) {
			ImageView image = new ImageView(activity);
			Bitmap bitmap = DateUtils.loadBitmap(DateUtils.IMAGE_DIR, item.getBgurl(), null);
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			}
			images.add(image);
		}
		ViewPager pager = new ViewPager(activity);
		pager.setAdapter(new BannerPagerAdapter(activity, images, items, this));
		setContentView(pager);
		setCanceledOnTouchOutside(true);
		if (!activity.isFinishing()) {
			show();
		}
	}

	/** A banner was tapped: its game opens and the dialog closes. */
	public void onBannerClicked() {
		dismiss();
	}
}
