/*
 * Gives a list page a fragment-like lifecycle without being a Fragment. createView inflates the
 * flip-list layout, caches its list and loading widgets, and starts in the loading state; most
 * other lifecycle methods are empty hooks. The loading area moves among three states: spinner only
 * (showLoading), hidden (updateLoadingState(true)), and error icon with an optional message
 * (updateLoadingState(false) or showError). Display options and a shared fade-in listener are
 * prepared for loading list images.
 */
package com.bridetra.platform.single.ui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * ListView page with loading and error states
 *
 */

public class ListPageView
{

	protected static final long defaultDelayMillis = 100L;
	FlipListAdapter pageLoader;
	protected ImageLoadingListener imageLoadingListener;
	ViewGroup rootView;
	PullToRefreshListView listView;
	LinearLayout loadingLayout;
	ProgressBar loadingBar;
	DisplayImageOptions displayOptions;
	TextView loadingText;
	ImageView errorIcon;
	Activity activity;

	public ListPageView(Activity activity)
	{

		pageLoader = null;
		// Each page gets its own listener object, but all of them share the static URI list inside
		// FadeInImageListener.
		imageLoadingListener = new FadeInImageListener();
		displayOptions = null;
		this.activity = null;

		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public void onAttach(Activity activity)
	{
	}

	public void onFragmentGet()
	{
		Log.d("fragment", "onFragmentGet");
	}

	public View createView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
	{
		Log.d("fragment", "onCreateView");

		rootView = (ViewGroup)LayoutInflater.from(getActivity()).inflate(ResourceUtil.getLayoutId(getActivity(), "dk_layout_flip_lv"), null, false);
		listView = (PullToRefreshListView)rootView.findViewById(ResourceUtil.getId(getActivity(), "dk_id_flip_lv"));
		loadingLayout = (LinearLayout)rootView.findViewById(ResourceUtil.getId(getActivity(), "dk_id_flip_loading_linear"));
		loadingBar = (ProgressBar)rootView.findViewById(ResourceUtil.getId(getActivity(), "dk_id_flip_loading_pb"));
		errorIcon = (ImageView)rootView.findViewById(ResourceUtil.getId(getActivity(), "dk_id_flip_loading_iv"));
		loadingText = (TextView)rootView.findViewById(ResourceUtil.getId(getActivity(), "dk_id_flip_loading_tv"));
		// Must come after the widget lookups, since showLoading dereferences them and would throw
		// if the layout lacked any of them.
		showLoading();
		View view;

		// initDisplayOptions also works as a hook. A non-null return replaces rootView as the view
		// handed back, but this version always returns null, so rootView is returned.
		if ((view = initDisplayOptions()) == null)
			view = rootView;


		return view;
	}

	public View initDisplayOptions() {

		// The loading, empty-URI and failure cases all use the same default drawable. Images are
		// cached in memory and on disk, and EXIF orientation is honoured.
		displayOptions = (new DisplayImageOptions.Builder()).showImageOnLoading(ResourceUtil.getDrawableId(getActivity(), "dk_recommend_game_bg_default")).showImageForEmptyUri(ResourceUtil.getDrawableId(getActivity(), "dk_recommend_game_bg_default")).showImageOnFail(ResourceUtil.getDrawableId(getActivity(), "dk_recommend_game_bg_default")).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

		return null;
	}

	public void showLoading()
	{
		loadingLayout.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.VISIBLE);
		// Spinner with no message. The error icon's visibility is left as it was.
		loadingText.setVisibility(View.GONE);
	}

	public void showError(String message)
	{
		// Order matters: updateLoadingState(false) hides the text, so it must run before the text
		// is made visible with the message.
		updateLoadingState(false);
		loadingText.setVisibility(View.VISIBLE);
		loadingText.setText(message);
	}

	public void updateLoadingState(boolean loaded)
	{
		// true hides the whole loading area. false shows the area with the error icon in place of
		// the spinner and text.
		if (loaded) {
			loadingLayout.setVisibility(View.GONE);
			return;
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			errorIcon.setVisibility(View.VISIBLE);
			errorIcon.setBackgroundResource(ResourceUtil.getDrawableId(getActivity(), "dk_upgrade_noresponse_icon"));
			return;
		}
	}

	public void onShow()
	{
	}

	public void onHide()
	{
	}

	public void onResume()
	{
	}

	public void onRestoreState(Bundle bundle)
	{
	}

	public void onPause()
	{
	}

	public void onDestroyView()
	{
		Log.d("fragment", "onDestroyView");
	}


	private static class FadeInImageListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every page shares it. It is never cleared, so each distinct
		 * URI fades in only once per process, and the list grows with every new URI.
		 */
		static final List<String> loadedUris;

		static 
		{
			loadedUris = Collections.synchronizedList(new LinkedList<String>());
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			// A null bitmap is skipped and not recorded, so a later successful load of the same
			// URI still fades in.
			if (bitmap != null) {
				ImageView imageview = (ImageView)view;
				boolean firstLoad;
				if (!loadedUris.contains(imageUri))
					firstLoad = true;
				else
					firstLoad = false;
				if (firstLoad) {
					FadeInBitmapDisplayer.animate(imageview, 500);
					loadedUris.add(imageUri);
				}
			}
		}
	}

	public final ViewGroup getRootView()
	{
		return rootView;
	}

	public void onRefresh()
	{
	}

	public void onRetry()
	{
	}

	public void onDetach()
	{
	}
}
