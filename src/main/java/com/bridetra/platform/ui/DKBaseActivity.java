/*
 * Base activity that stores the application context on the platform singleton when none is set,
 * and forces the screen orientation to match the game settings. Subclasses that call
 * setTracked(true) are pushed onto ActivityStack when resumed and removed from it when destroyed.
 */
package com.bridetra.platform.ui;

import com.bridetra.platform.single.view.ActivityStack;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.DkPlatformSettings;

public class DKBaseActivity extends Activity {

	protected boolean tracked = false;

	private DkPlatform platform;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the first activity created supplies the context; later ones leave it unchanged.
		if (DkPlatform.getInstance().getApplicationContext() == null) {
			DkPlatform.getInstance().setApplicationContext(
					this.getApplicationContext());
		}
		platform = DkPlatform.getInstance();
		applyOrientation();
	}
	

	
	public void applyOrientation(){
		try{
			// Requests a change only when the current orientation differs; for example, landscape
			// settings on a portrait screen request landscape. Any exception is printed and
			// ignored.
			if(platform.getGameSettings().getOrient()==DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE){
				if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}else{
				if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public int getOrientation(){
		// Any setting other than landscape maps to portrait.
		if(DkPlatform.getInstance().getGameSettings().getOrient()==DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE){
			return DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE;
		}else{
			return DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT;
		}
	}

	protected void setTracked(boolean tracked) {
		this.tracked = tracked;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only activities marked by setTracked register with ActivityStack on resume and
		// unregister on destroy. setTracked must be called before onResume to take effect.
		if (tracked) {
			ActivityStack.getInstance().pushActivity(this);
		}
	}

	@Override
	protected void onDestroy() {
		// The flag is read again here, so changing it after onResume changes whether the activity
		// is removed from the stack.
		if (tracked) {
			ActivityStack.getInstance().finishActivity(this);
		}

		super.onDestroy();
	}

}
