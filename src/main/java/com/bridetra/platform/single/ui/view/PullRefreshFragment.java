/*
 * Manages a pull-to-refresh list screen with a loading and error overlay. It offers fragment-style
 * lifecycle methods without extending Fragment. onCreateView must run first: it inflates the
 * layout, looks up the list and overlay views, shows the loading state and builds the image
 * options, and every overlay method relies on the views it finds. The overlay has three states: a
 * spinner while loading, an error icon with an optional message, or hidden once done. Images
 * loaded through imageListener fade in only the first time each URI appears.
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

public class PullRefreshFragment
{
  Activity activity;
  
  PullToRefreshListView listView;
  
  LinearLayout loadingLayout;
  
  ProgressBar loadingBar;
  
  ImageView errorIcon;
  
  TextView loadingText;
  
  ViewGroup rootView;
  
  protected static final long loadDelay = 100;
  
  FlipListAdapter adapter = null;
  
  DisplayImageOptions imageOptions = null;
  
  protected ImageLoadingListener imageListener = new FadeInImageListener();
  
  public PullRefreshFragment(Activity activity)
  {
    this.activity = activity;
  }

  /**
   * Builds options that use one default drawable for loading, empty and failed images, and that
   * cache in memory and on disk. Always returns null, so onCreateView falls back to rootView.
   */
  public View setupImageOptions()
  {
    imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(ResourceUtil.getDrawableId(this.getActivity(), "dk_recommend_game_bg_default")).showImageForEmptyUri(ResourceUtil.getDrawableId(this.getActivity(), "dk_recommend_game_bg_default")).showImageOnFail(ResourceUtil.getDrawableId(this.getActivity(), "dk_recommend_game_bg_default")).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    return null;
  }
  
  public Activity getActivity()
  {
    return this.activity;
  }
  
  public void onAttach(Activity activity)
  {
  }
  
  public void onFragmentGet()
  {
    Log.d("fragment", "onFragmentGet");
  }
  
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
  {
    Log.d("fragment", "onCreateView");

    rootView = (ViewGroup) LayoutInflater.from(this.getActivity()).inflate(ResourceUtil.getLayoutId(this.getActivity(), "dk_layout_flip_lv"), null, false);
    
    listView = (PullToRefreshListView) rootView.findViewById(ResourceUtil.getId(this.getActivity(), "dk_id_flip_lv"));
    
    loadingLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId(this.getActivity(), "dk_id_flip_loading_linear"));
    
    loadingBar = (ProgressBar) rootView.findViewById(ResourceUtil.getId(this.getActivity(), "dk_id_flip_loading_pb"));
    
    errorIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(this.getActivity(), "dk_id_flip_loading_iv"));
    
    loadingText = (TextView) rootView.findViewById(ResourceUtil.getId(this.getActivity(), "dk_id_flip_loading_tv"));
    
    // The overlay starts in the loading state, before any data arrives.
    showLoading();
    
    View view = null;
    
    view = setupImageOptions();
    
    if (view == null)
    {
      view = rootView;
    }
    return view;
  }
  
  public void showLoading()
  {
    this.loadingLayout.setVisibility(View.VISIBLE);
    this.loadingBar.setVisibility(View.VISIBLE);
    this.loadingText.setVisibility(View.GONE);
  }
  
  /**
   * setLoadingState(false) hides the text, so it must run before the text is shown. The result is
   * the error icon with msg and no spinner.
   */
  public void showMessage(String msg)
  {
    setLoadingState(false);
    this.loadingText.setVisibility(View.VISIBLE);
    this.loadingText.setText(msg);
  }
  
  /**
   * true hides the whole overlay; false shows the error icon with its drawable and hides the
   * spinner and text.
   */
  public void setLoadingState(boolean done)
  {
    if (done)
    {
      this.loadingLayout.setVisibility(View.GONE);
    }
    else
    {
      this.loadingLayout.setVisibility(View.VISIBLE);
      this.loadingBar.setVisibility(View.GONE);
      this.loadingText.setVisibility(View.GONE);
      this.errorIcon.setVisibility(View.VISIBLE);
      errorIcon.setBackgroundResource(ResourceUtil.getDrawableId(this.getActivity(), "dk_upgrade_noresponse_icon"));
    }
  }
  
  public void onResume()
  {
  }
  
  public void onPause()
  {
  }
  
  public void onStart()
  {
  }
  
  public void onActivityCreated(Bundle savedInstanceState)
  {
  }
  
  public void onDestroy()
  {
  }
  
  public void onDestroyView()
  {
    Log.d("fragment", "onDestroyView");
  }
  
  public final ViewGroup getRootView()
  {
    return this.rootView;
  }
  
  public void onRefresh()
  {
  }
  
  public void onLoadMore()
  {
    
  }
  
  public void onRetry()
  {
  }
  
  
  private static class FadeInImageListener extends SimpleImageLoadingListener
  {
    
    /**
     * Static and synchronized, so every listener in the process shares one list of seen URIs. An
     * image whose URI is already listed appears without the fade.
     */
    static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());
    
    
    public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage)
    {
      if (loadedImage != null)
      {
        boolean firstLoading = loadedUris.contains(imageUri) ? false : true;
        if (firstLoading)
        {
          // Fades the image in over 500 ms, then records the URI so later loads skip the
          // animation.
          FadeInBitmapDisplayer.animate((ImageView) imageView, 500);
          loadedUris.add(imageUri);
        }
      }
    }
  }
}
