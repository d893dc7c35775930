/*
 * A full-size logo view that inflates its layout and starts a background thread while it is being
 * built. That thread reads a cached LogoInfo and its bitmap, then sends a message to the handler,
 * which sets the image (or a bundled fallback drawable) and the image's clickability from the logo
 * type. A click on the image, unless throttled or the type is 0, copies the cached download data
 * into a RecommendGameData and asks DownloadLauncher to start the download. On detach the view
 * cancels loadTask and recycles logoBitmap, both of which are set only by loadLogo.
 */
package com.bridetra.platform.single.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridetra.platform.single.item.LogoDownloadData;
import com.bridetra.platform.single.item.LogoInfo;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.launch2.DownloadLauncher;
import com.bridetra.platform.single.util.ClickThrottle;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.R;

@SuppressLint("NewApi")
public class DKLogoView extends LinearLayout {
    private static Logger logger = Logger.getLogger(DKLogoView.class.getSimpleName());
    private Context context;
    private ImageView logoImage;
    private ImageView timeImage;
    private LayoutParams layoutParams;
    /**
     * Written by the load thread and read by the click listener. It stays 0 until the load
     * finishes, so clicks are ignored until then.
     */
    private int logoType;
    private Bitmap logoBitmap;
    /**
     * Set on a background thread; the click listener reads its download data.
     */
    private LogoInfo logoInfo;
    private AsyncTask<Void, Void, Bitmap> loadTask;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so
     * handleMessage runs there, normally the UI thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 100:
                    Log.d("msg.what:",msg.what+"");
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if(bitmap != null){
                        logoImage.setImageBitmap(bitmap);
                    }else{
                        logoImage.setImageResource(R.getDrawableId(context, "shanping_1"));
                    }
                    // arg1 carries the logo type: 0 disables the image and 2 enables it. Any other
                    // value leaves the clickable state set in initViews.
                    int showType = Integer.valueOf(msg.arg1);

                    if(showType == 0){
                        logoImage.setClickable(false);
                        logoImage.setEnabled(false);
                        logoImage.setFocusable(false);
                    }else if(showType == 2){
                        logoImage.setClickable(true);
                        logoImage.setEnabled(true);
                        logoImage.setFocusable(true);
                    }
                    break;
                // Sent when no LogoInfo could be read, so the fallback drawable is shown.
                case 101:
                    Log.d("msg.what:",msg.what+"");
                    logoImage.setImageResource(R.getDrawableId(context, "shanping_1"));
                    break;
            }
        };
    };
	
	public DKLogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DKLogoView(Context context) {
		super(context);
		init(context);
	}
 
	private void init(Context context) {
		this.context = context;
		initViews();
		// The loadThread field is initialized before the constructor body calls init, so it exists
		// here. It is started once per view.
		loadThread.start();
	}
	
	Thread loadThread = new Thread(){
		@Override
		public void run() {
			logoInfo = (LogoInfo) DateUtils.readObject(DateUtils.cacheDir,DateUtils.logoInfoFile);
			Message msg = new Message();
			if(logoInfo != null){
				// The bitmap may be null; the handler then falls back to the bundled drawable.
				Bitmap loadbitmap = DateUtils.loadBitmap(DateUtils.cacheDir,logoInfo.getImageUrl(),(BitmapFactory.Options) null);
				logoType = logoInfo.getLogoType();
				msg.what = 100;
				msg.arg1 = logoType;
				msg.obj = loadbitmap;
				handler.sendMessage(msg);
				logger.debug("zoudaolezheli,xianchengyiqidong");
			}else{
				msg.what = 101;
				handler.sendMessage(msg);
			}
			logger.debug("logoType2:"+logoType);
		}
	};
	
    @Override
    protected void onDetachedFromWindow() {
        // loadTask is only non-null after loadLogo has run.
        if (loadTask != null) {
        		loadTask.cancel(true);
        		loadTask = null;
        }
        // Only a bitmap stored by loadLogo is recycled; the one the load thread sends through the
        // handler is not stored in logoBitmap.
        if (logoBitmap != null){
        	logoBitmap.recycle();
        }
        super.onDetachedFromWindow();
    }

	private void initViews() {
	    setOrientation(VERTICAL);
	    layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layoutParams.weight=1;
        // Inflated with a null root, so the layout params passed to addView apply.
        View v = LayoutInflater.from(context).inflate(com.bridetra.platform.single.R.layout.dk_logoview, null);
        addView(v, layoutParams);
        
        logoImage = (ImageView) v.findViewById(R.getViewId(context, "shanping"));
        logoImage.setClickable(true);
        
		logoImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ClickThrottle drops clicks that come too quickly after the last one.
				if (ClickThrottle.isRapidClick()) {
					return;
				}
				if(logoType == 0){//该类型不响应点击
					return;
				}
				logger.debug("logoType2:"+logoType);
				RecommendGameData recommendGameData = new RecommendGameData();
				if(logoInfo != null){
					
					LogoDownloadData downData = logoInfo.getDownloadData();
					recommendGameData.setGameId(downData.getGameId());
					recommendGameData.setApkName(downData.getApkName());
					recommendGameData.setApkSize(downData.getApkSize());
					recommendGameData.setPackageName(downData.getPackageName());
					recommendGameData.setVersionCode(downData.getVercode());
					recommendGameData.setGameIconUrl(downData.getGameIconUrl());
					recommendGameData.setGameDownloadUrl(downData.getGameDownloadUrl());
					recommendGameData.setGameDesc(downData.getDldesc());
					recommendGameData.setGameName(downData.getGameName());
				}
				DownloadLauncher launcher = DownloadLauncher.getInstance();
				// Only when checkDownloadState returns false is the data handed to the launcher
				// and the download started.
				if(!launcher.checkDownloadState(context,recommendGameData.getGameName(),
						recommendGameData.getApkSize(),
						recommendGameData.getPackageName(),
						recommendGameData.getGameDownloadUrl(),
						recommendGameData.getVersionCode(),Constants.LOGO_DOWNLOAD_SOURCE)) {
					// The game data must be set before startDownload reads it.
					launcher.setGameData(null, recommendGameData, false);//参数格式准备完毕
					launcher.startDownload(context);
				}
			}
		});
        
        timeImage = (ImageView) v.findViewById(R.getViewId(context,"logo_time"));	
	}
	
	
	/**
	 * Reads the same cache as loadThread, but in an AsyncTask. The read runs in the background,
	 * and onPostExecute sets the image on the UI thread, keeping the bitmap in logoBitmap so it
	 * can be recycled on detach.
	 */
	private void loadLogo() {
		loadTask = new AsyncTask<Void,Void,Bitmap>(){

			@Override
			protected Bitmap doInBackground(Void... params) {
				logger.debug("doInBackground,  drt = " + DateUtils.cacheDir);
				logoInfo = (LogoInfo)
						DateUtils.readObject(DateUtils.cacheDir, 
								DateUtils.logoInfoFile);
				logger.debug("doInBackground,  logoinfo = " + logoInfo);
				Bitmap bitmap = null ;
				if(logoInfo != null){
					String url = logoInfo.getImageUrl();
					bitmap = 
							DateUtils.loadBitmap(DateUtils.cacheDir,url, (BitmapFactory.Options) null);
					logger.debug("doInBackground,  url = " + url +" bitmap = " + bitmap);
				} 
				if(bitmap != null){
					return bitmap;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// Cleared first so a failed load leaves no older bitmap to be recycled.
				logoBitmap = null;
				if(result != null){
					logger.debug("onPostExecute,  result != null");
					logoBitmap = result;
					logoImage.setImageBitmap(logoBitmap);
				}else {
					logger.debug("onPostExecute,  shanping_1");
					logoImage.setImageResource(R.getDrawableId(context, "shanping_1"));
				}
			}
		};
		loadTask.execute();
	}
}
