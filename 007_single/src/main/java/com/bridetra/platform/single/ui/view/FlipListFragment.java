/*
 * Acts like a fragment without extending Android's Fragment: the owning Activity is passed in and
 * used to resolve resources by name through ResourceUtil. onCreateView inflates the list layout,
 * finds the list and the loading-overlay views, shows the loading state and builds the image
 * display options. showLoading, showError and setLoadingState then switch the overlay between
 * progress, error and hidden, so they must only run after onCreateView has filled the view fields.
 * A nested listener fades in each image URI the first time it finishes loading.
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

public class FlipListFragment {

	ViewGroup rootView;
	LinearLayout loadingLayout;

	PullToRefreshListView listView;
	ProgressBar loadingProgress;
	ImageView errorIcon;
	TextView loadingText;

	GameListAdapter adapter = null;
	DisplayImageOptions imageOptions = null;

	Activity activity = null;

	public FlipListFragment(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The loading, empty-URI and failure images are all the same default drawable, with memory and
	 * disk caching. Returning null makes onCreateView fall back to rootView.
	 */
	public View initImageOptions() {

		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(ResourceUtil.getDrawableId(getActivity(), "dk_recommend_game_bg_default"))
				.showImageForEmptyUri(ResourceUtil.getDrawableId(getActivity(), "dk_recommend_game_bg_default"))
				.showImageOnFail(ResourceUtil.getDrawableId(getActivity(), "dk_recommend_game_bg_default"))
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();

		return null;
	}

	public Activity getActivity() {
		return activity;
	}

	public void onAttach(Activity activity) {
		// 窗口已经附属
	}

	public void onFragmentGet() {
		Log.d("fragment", "onFragmentGet");
	}

	/**
	 * 创建视图，主要是显示xml中对应的视图
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("fragment", "onCreateView");
		// Inflates with no parent and the container argument unused, so the returned view is
		// detached and the caller has to add it to a hierarchy.
		rootView = (ViewGroup) LayoutInflater.from(getActivity())
				.inflate(ResourceUtil.getLayoutId(getActivity(), "dk_layout_flip_lv"), null, false);
		listView = (PullToRefreshListView) rootView
				.findViewById(ResourceUtil.getViewId(getActivity(), "dk_id_flip_lv"));
		loadingLayout = (LinearLayout) rootView
				.findViewById(ResourceUtil.getViewId(getActivity(), "dk_id_flip_loading_linear"));
		loadingProgress = (ProgressBar) rootView.findViewById(ResourceUtil.getViewId(getActivity(), "dk_id_flip_loading_pb"));
		errorIcon = (ImageView) rootView.findViewById(ResourceUtil.getViewId(getActivity(), "dk_id_flip_loading_iv"));
		loadingText = (TextView) rootView.findViewById(ResourceUtil.getViewId(getActivity(), "dk_id_flip_loading_tv"));
		// Starts with the progress spinner visible and the message text hidden, before any data
		// arrives.
		showLoading();
		// A non-null view from initImageOptions would replace rootView as the result. As written
		// it returns null, so rootView is always returned.
		View ret = initImageOptions();
		if (null == ret) {
			ret = rootView;
		}
		return ret;
	}

	public void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.GONE);
	}

	public void showError(String error) {
		// Order matters: setLoadingState(false) hides loadingText, so the text is made visible
		// again only afterwards. Swapping the steps would hide the message.
		setLoadingState(false);
		loadingText.setVisibility(View.VISIBLE);
		loadingText.setText(error);
	}

	public void setLoadingState(boolean isOk) {
		// true hides the whole overlay. false shows the overlay with the spinner and text hidden
		// and the no-response icon set as the background.
		if (isOk) {
			loadingLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			errorIcon.setVisibility(View.VISIBLE);
			errorIcon.setBackgroundResource(ResourceUtil.getDrawableId(getActivity(), "dk_upgrade_noresponse_icon"));
		}
	}

	public void onStart() {

	}

	public void onResume() {

	}

	public void onPause() {

	}

	public void onActivityCreated(Bundle savedInstanceState) {
	}

	public void onStop() {
	}

	public void onDestroyView() {
		Log.d("fragment", "onDestroyView");
	}

	/**
	 * Null until onCreateView has run.
	 */
	public final ViewGroup getRootView() {
		return rootView;
	}

	public void onDestroy() {
	}

	public void onDetach() {
	}

	public void onLowMemory() {
	}


	private static class FadeInImageListener extends SimpleImageLoadingListener {

		/**
		 * Static, so every listener instance shares one record of URIs already shown. The list is
		 * synchronized because completions may be reported from several listeners.
		 */
		static final List<String> LOADED_URLS = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap gets no animation. The view is assumed to be an ImageView.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// For example, the first completed load of URI "a" fades in over 500 ms and adds
				// "a", and later loads of "a" appear without a fade.
				boolean firstDisplay = !LOADED_URLS.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					LOADED_URLS.add(imageUri);
				}
			}
		}
	}

	/**
	 * Each instance gets its own listener object, but they all share the static URI record.
	 */
	protected ImageLoadingListener imageLoadingListener = new FadeInImageListener();
	protected static final long DEFAULT_DELAY = 100;

}
