/*
 * Holds a list screen built from an inflated layout with a pull-to-refresh list and a loading
 * area, driven by an Activity passed in at construction rather than by a platform fragment.
 * onCreateView inflates the layout, looks up the views, shows the loading state and builds the
 * image display options. showLoading, updateLoadingState and showErrorMessage then switch the
 * loading area among spinner, hidden, and error icon with text. The lifecycle hooks are empty or
 * only log, and a shared listener fades in each image URI only the first time it loads.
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

import com.bridetra.platform.single.util.R;
import com.bridetra.platform.single.view.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** 列表类fragment的基类 */
public class FlipListFragment {
	ViewGroup rootView; // 内容根节点
	PullToRefreshListView listView; // 列表组件
	ProgressBar progressBar; // 进度条
	LinearLayout loadingLayout;
	ImageView errorIcon;
	TextView loadingText;
	FlipListAdapter state = null;
	DisplayImageOptions displayOptions = null;
	
	Activity activity = null;
	
	
	public FlipListFragment(Activity activity) {
		this.activity = activity;
	}

	//初始化图片加载的参数
	public View initDisplayOptions() {
		// All three placeholder states use the same drawable, and images are cached in memory and
		// on disk and rotated according to their EXIF data.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.getDrawableId(getActivity(),
						"dk_recommend_game_bg_default"))
				.showImageForEmptyUri(R.getDrawableId(getActivity(),
						"dk_recommend_game_bg_default"))
				.showImageOnFail(R.getDrawableId(getActivity(),
						"dk_recommend_game_bg_default")).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		// Always null here, so onCreateView falls back to rootView; a subclass returning a view
		// would replace it.
		return null;
	}

	public Activity getActivity() {
		return activity;
	}

	public void onAttach(Activity activity) {
	};

	public void onFragmentGet() {
		Log.d("fragment", "onFragmentGet");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.d("fragment", "onCreateView");
		// Inflated with no parent, so the caller must attach the returned view itself; every view
		// field stays null until this method has run, and the show and update methods depend on
		// them.
		rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.getLayoutId(getActivity(), "dk_layout_flip_lv"),
				null, false);
		listView = (PullToRefreshListView) rootView.findViewById(R.getId(
				getActivity(), "dk_id_flip_lv"));
		loadingLayout = (LinearLayout) rootView.findViewById(R.getId(getActivity(), "dk_id_flip_loading_linear"));
		progressBar = (ProgressBar) rootView.findViewById(R.getId(
				getActivity(), "dk_id_flip_loading_pb"));
		errorIcon = (ImageView) rootView.findViewById(R.getId(
				getActivity(), "dk_id_flip_loading_iv"));
		loadingText = (TextView) rootView.findViewById(R.getId(
				getActivity(), "dk_id_flip_loading_tv"));
		showLoading();
		View rv = initDisplayOptions();
		if (null == rv) {
			rv = rootView;
		}
		return rv;
	}

	public void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.GONE);
	}

	/**
	 * updateLoadingState(false) shows the icon and hides the spinner and text, then the text is
	 * made visible again carrying the message.
	 */
	public void showErrorMessage(String message) {
		updateLoadingState(false);
		loadingText.setVisibility(View.VISIBLE);
		loadingText.setText(message);
	}

	/**
	 * true hides the whole loading area; false keeps the area visible but swaps the spinner for
	 * the no-response icon, which makes it the error state rather than a loading one.
	 */
	public void updateLoadingState(boolean show) {
		if (show) { // hide
			loadingLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			errorIcon.setVisibility(View.VISIBLE);
			errorIcon.setBackgroundResource(R.getDrawableId(getActivity(), "dk_upgrade_noresponse_icon"));
		}
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onRestoreState(Bundle savedInstanceState) {
	}

	public void onStop() {
	}

	public void onDestroyView() {
		Log.d("fragment", "onDestroyView");
	}

	public final ViewGroup getContentView() {
		return rootView;
	}

	// 隐藏
	public void onHide() {
	}

	// 显示
	public void onShow() {
	}

	// 刷新数据, 有些fragment希望重新获取数据，就override这个函数
	public void onRefresh() {
	}

	protected static final long REFRESH_DELAY = 100;
	protected ImageLoadingListener imageLoadingListener = new FadeImageListener();

	private static class FadeImageListener extends SimpleImageLoadingListener {
		/**
		 * Static, so every listener instance shares one record of URIs that have already faded in,
		 * and it is a synchronized list, so each contains and add call runs under its lock.
		 */
		static final List<String> displayedImageUris = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI seen before is shown without animation, for example when a recycled row
				// loads the same image again.
				boolean firstDisplay = !displayedImageUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImageUris.add(imageUri);
				}
			}
		}
	}
}
