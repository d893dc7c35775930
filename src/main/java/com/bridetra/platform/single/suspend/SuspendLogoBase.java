/*
 * Shows a floating logo image whose views are held in static fields, so every instance shares one
 * inflated layout, and a hide timer collapses that logo. The first constructor call inflates the
 * layout and hides both red-dot images. Subclasses post hideRunnable on the per-instance handler.
 * When it runs with no popup showing, it sets the logo to lastIconRes, moves a visible right-side
 * dot to the other dot image, and may hide extraView.
 */
package com.bridetra.platform.single.suspend;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bridetra.platform.single.util.R;

public class SuspendLogoBase{	
	
	
	/**
	 * Shared across instances; while true, hideRunnable leaves both the logo and extraView
	 * untouched.
	 */
	protected static boolean popupShowing = false;
	protected static boolean logoVisible = true;
	protected static View extraView = null;
	protected static ImageView logoImage = null;
	protected static ImageView redDotImage = null;
	protected static ImageView rightRedDotImage = null;
	/**
	 * Stays -1 until a subclass sets it; hideRunnable passes it straight to setImageResource.
	 */
	protected static int lastIconRes = -1;	
	protected static int itemCount = 0;
	protected static int viewType = 0;
	protected static FrameLayout logoLayout = null;
	protected Handler handler = null;
	protected long shortDelay = 1500;
	protected long hideDelay = 4000;
	private Context context;
	
	public SuspendLogoBase(Context context){
		this.context = context;
		// The views are static, so only the first instance inflates them and later instances reuse
		// the same layout.
		if(logoImage == null){
			initViews();
		}
		if (handler == null) {
			handler = new Handler();
		}		
	}
	
	public SuspendLogoBase(Context context, View myView){
		this.context = context;
		if(logoImage == null){
			initViews();
		}
		if (handler == null) {
			handler = new Handler();
		}		
	}
	
	public void initViews(){
		
		// Inflated with the application context and a null parent, so the layout has no parent
		// until a caller adds it to a container.
		logoLayout = (FrameLayout)LayoutInflater.from(context.getApplicationContext()).inflate(R.getLayoutId(context, "dk_suspendlogoview"), null);
		logoImage = (ImageView) logoLayout.findViewById(R.getViewId(context, "iv_dk_suspend_logo"));
		redDotImage = (ImageView) logoLayout.findViewById(R.getViewId(context, "iv_dk_suspend_reddot"));
		rightRedDotImage = (ImageView)logoLayout.findViewById(R.getViewId(context, "iv_dk_suspend_r_reddot"));

		// Both dots start hidden; the subclass decides later whether to show one.
		redDotImage.setVisibility(View.GONE);
		rightRedDotImage.setVisibility(View.GONE);
		
	}
	
	protected Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
		
			if (popupShowing==false && logoImage != null) {
				
				logoImage.setImageResource(lastIconRes);
				// A dot that is on screen at hide time moves from the right image to the other dot
				// image.
				if (rightRedDotImage.isShown()) {
					redDotImage.setVisibility(View.VISIBLE);
					rightRedDotImage.setVisibility(View.GONE);
				}
				logoVisible = false;
				
				
			}
			// extraView is hidden here only when there are items or viewType is 2; otherwise it
			// stays as it is.
			if(popupShowing==false && extraView != null){	
				if(itemCount>0){
					extraView.setVisibility(View.GONE);
				}
				if(viewType == 2){
					extraView.setVisibility(View.GONE);
				}
			}
			
		}
	};
	
}
