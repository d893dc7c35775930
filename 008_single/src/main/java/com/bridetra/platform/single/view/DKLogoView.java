/*
 * Shows a splash image that fills this layout. It starts as the bundled shanping_1 drawable, and
 * when built from code it is replaced by a logo bitmap loaded on an AsyncTask. The task reads a
 * LogoInfo stored under ApkUtil.logoInfoKey in ApkUtil.dataDir and loads the bitmap for its URL.
 * It then swaps that bitmap in on the UI thread, or keeps the drawable when the load fails.
 * Detaching from the window cancels the task and recycles the loaded bitmap.
 */
package com.bridetra.platform.single.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridetra.platform.single.item.LogoInfo;
import com.bridetra.platform.single.util.ApkUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;

public class DKLogoView extends LinearLayout{
	private ImageView imageView;
	private Bitmap logoBitmap;
	private static Logger logger = Logger.getLogger(DKLogoView.class.getSimpleName());
	private LinearLayout.LayoutParams layoutParams;
	private AsyncTask<Void, Void, Bitmap> loadTask;
	private Context context;
	
	/**
	 * The XML inflation constructor only sets up the default drawable and never starts loadLogo.
	 */
	public DKLogoView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}
	
	public DKLogoView(Context context) {
		super(context);
		init(context);
		loadLogo();
	}
	
	private void init(Context context) {
		this.context = context;
		setupViews();
	}
	
	protected void onDetachedFromWindow() {
		// Release AsyncTask
		if (loadTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so a load that finishes after detach
			// never touches imageView.
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// Recycle bitmap
		if (logoBitmap != null) {
			// Recycling frees the bitmap's pixel memory once the view can no longer show it.
			logoBitmap.recycle();
		}
		
		super.onDetachedFromWindow();
	}
	
	private void setupViews() {
		this.setOrientation(VERTICAL);
		// FILL_PARENT in both directions, weight 1 and FIT_XY stretch the image over the whole
		// layout without keeping its aspect ratio.
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams.weight = 1.0f;
		
		imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(ResourceUtil.getDrawableId(
				context, "shanping_1"));
		addView(imageView, layoutParams);
	}
	
	private void loadLogo() {
		loadTask = new AsyncTask<Void, Void, Bitmap>() {
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				logger.debug("doInBackground,  drt = " + ApkUtil.dataDir);
				LogoInfo logo = ((LogoInfo) ApkUtil.readObject(
						ApkUtil.dataDir, ApkUtil.logoInfoKey));
				logger.debug("doInBackground,  logoinfo = " + logo);
				if (logo != null) {
					String url = logo.getUrl();
					bitmap = ApkUtil.loadBitmap(ApkUtil.dataDir, url,
							(BitmapFactory.Options) null);
					logger.debug("doInBackground,  url = " + url
							+ " bitmap = " + bitmap);
				}
				
				if (bitmap != null) {
					return bitmap;
				}
				return null;
			}
			
			protected void onPostExecute(Bitmap result) {
				// Runs on the UI thread. A null result, from a missing LogoInfo or a failed load,
				// puts the shanping_1 drawable back.
				logoBitmap = null;
				if (result != null) {
					logger.debug("onPostExecute,  result != null");
					logoBitmap = result;
					imageView.setImageBitmap(logoBitmap);
				} else {
					logger.debug("onPostExecute,  shanping_1");
					imageView.setImageResource(ResourceUtil.getDrawableId(
							context, "shanping_1"));
				}
			}
		};
		loadTask.execute();
	}
}
