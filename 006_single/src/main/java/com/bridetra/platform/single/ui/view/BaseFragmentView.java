/*
 * Holds the content and loading overlay for a fragment-like screen: onCreateView inflates a
 * pull-to-refresh list layout, finds the overlay's progress bar, text and icon, shows the loading
 * state, then builds the image display options. onCreateView must run before showLoading,
 * showMessage or updateLoadingState, because those methods use the views it assigns. The lifecycle
 * hooks only log or do nothing. Images loaded with imageLoadingListener fade in only the first
 * time their URI completes, and that record is kept in a list shared by every instance.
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

public class BaseFragmentView {
    ViewGroup rootView;
    PullToRefreshListView listView;
    DataHolder dataHolder = null;
    DisplayImageOptions imageOptions = null;
    Activity activity = null;
    ProgressBar loadingProgress;
    TextView loadingText;
    LinearLayout loadingLayout;
    ImageView errorIcon;

    protected ImageLoadingListener imageLoadingListener = new FadeInImageListener();
    protected static final long animationDuration = 100;

    /** Builds the image display options.
     * @return always null, so the root view is used as content
     */
    public View initImageOptions() {
        // The loading, empty-URI and failure placeholders all use the same drawable, and images
        // are cached in both memory and on disk.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(ResourceUtil.getDrawableId(getActivity(),"dk_recommend_game_bg_default"))
                .showImageForEmptyUri(ResourceUtil.getDrawableId(getActivity(),"dk_recommend_game_bg_default"))
                .showImageOnFail(ResourceUtil.getDrawableId(getActivity(), "dk_recommend_game_bg_default")).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();

        return null;
    }

    public Activity getActivity() {
        return activity;
    }

    public BaseFragmentView(Activity activity) {
        this.activity = activity;
    }

    public void attachActivity(Activity activity) {

    }

    public void onFragmentGet() {
        Log.d("fragment", "onFragmentGet");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("fragment", "onCreateView");
        // The layout is inflated without a parent, and the container argument is never used.
        rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(ResourceUtil.getLayoutId(getActivity(),"dk_layout_flip_lv"), null, false);
        listView = (PullToRefreshListView) rootView.findViewById(ResourceUtil.getId(getActivity(),"dk_id_flip_lv"));

        loadingLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId(getActivity(),"dk_id_flip_loading_linear"));
        loadingProgress = (ProgressBar) rootView.findViewById(ResourceUtil.getId(getActivity(),"dk_id_flip_loading_pb"));
        errorIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(getActivity(),"dk_id_flip_loading_iv"));
        loadingText = (TextView) rootView.findViewById(ResourceUtil.getId(getActivity(),"dk_id_flip_loading_tv"));

        // This call needs the overlay views found above; calling it earlier would dereference null
        // fields.
        showLoading();

        // An override that returns a non-null view replaces rootView as the content, but the
        // overlay views above are still bound and set to loading.
        View view = initImageOptions();
        if (view != null) {
            return view;
        }

        return rootView;
    }

    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.GONE);
    }

    public void showMessage(String message) {
        // This reuses the failure branch, which hides the progress bar and text and shows the
        // error icon. The text must be made visible after that call, or the message would stay
        // hidden.
        updateLoadingState(false);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(message);

    }

    /**
     * Passing true hides the whole overlay. Passing false shows the no-response state: the icon is
     * visible and the progress bar and text are hidden.
     */
    public void updateLoadingState(boolean loaded) {
        if (loaded) {
            loadingLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            errorIcon.setVisibility(View.VISIBLE);
            errorIcon.setBackgroundResource(ResourceUtil.getDrawableId(getActivity(),"dk_upgrade_noresponse_icon"));
        }

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStart() {

    }

    public void onRestoreState(Bundle savedInstanceState) {

    }

    public void onStop() {

    }

    public void onDestroyView() {
        Log.d("fragment", "onDestroyView");
    }

    /**
     * Returns null until onCreateView has run.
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
         * Static, so URIs recorded by one screen also suppress the fade on every other screen.
         * Wrapped as synchronized so contains and add calls from several threads do not corrupt
         * the list.
         */
        static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                // Assumes every view passed to this listener is an ImageView.
                ImageView imageView = (ImageView) view;
                // For example, when "a" completes for the first time it fades in over 500 ms and
                // "a" is recorded; when "a" completes again, no animation is applied.
                boolean firstDisplay = !loadedUris.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUris.add(imageUri);
                }
            }
        }
    }

}
