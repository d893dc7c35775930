/*
 * Runs one download for a GPDownloadItemInput and relays its progress and completion to remote
 * listeners, whose calls can throw RemoteException. The owner keeps the task in a shared map,
 * attaches listeners and calls start. The download callbacks update the item's current, total and
 * status and notify listeners from the newest. On completion or failure they clear the listeners
 * and remove the task from the map under the item's task key. cancel stops the running download
 * through the handle that start keeps.
 */
package com.bridetra.platform.single.gameplus.download;

import android.content.Context;
import android.os.RemoteException;

import com.bridetra.platform.single.gameplus.helper.ApkVerifier;
import com.bridetra.platform.single.gameplus.mode.AidlListener;
import com.bridetra.platform.single.gameplus.net.http.DownloadManager;
import com.bridetra.platform.single.gameplus.net.http.task.DownloadCallback;
import com.bridetra.platform.single.gameplus.net.http.task.DownloadHandle;
import com.bridetra.platform.single.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class DownloadTask {
    
	protected List<AidlListener> listeners = new ArrayList<AidlListener>();
	protected GPDownloadItemInput itemInput;
    protected int status;
    private Context context; 
    /**
     * Shared with the owner. This task removes its own entry when its download finishes or fails.
     */
    private TreeMap<String, ? extends DownloadTask> taskMap; 
    private Logger logger = Logger.getLogger(DownloadTask.class.getSimpleName());;
    private DownloadManager downloader = new DownloadManager();
    /**
     * Set only by start, so calling cancel before start does nothing.
     */
    private DownloadHandle<File> downloadHandle;

    public DownloadTask(TreeMap<String, ? extends DownloadTask> taskMap,GPDownloadItemInput itemInput,Context context){
        this.taskMap = taskMap;
        this.itemInput = itemInput;
        this.context = context;
    }

    /**
     * Re-adding a listener moves it to the end of the list; each new listener is told at once that
     * the item is pending. False when the listener could not be told, so was dropped.
     */
    public boolean addListener(AidlListener listener){
		if (null == listeners) {
            return false;
        }else{
            if (listeners.contains(listener)) {
                listeners.remove(listener);
				listeners.add(listener);
            }else{
				listeners.add(listener);
            }
			try{
                // The shared item is marked pending on every attach, even while bytes are already
                // arriving; the next progress callback sets it back to downloading.
                itemInput.setStatus(GPDownloadItemInput.STATE_PENDING);
				listener.getListener().onStart(itemInput);
            }catch (RemoteException e) {
                removeListener(listener);
                e.printStackTrace();
                return false;
            }
            return true;
        }
	}

	public void removeListener(AidlListener listener){
		if (null != listener && listeners.contains(listener)) {
        	listeners.remove(listener);
        }
	}

    public void start(){
    	if(null != itemInput){
            logger.debug("开始下载－》》》"+itemInput.getIconUrl()+"\n"+itemInput.getBgUrl()+"\n"+itemInput.getFilePath());
            // The download address, also the task map key (getTaskKey), with resume enabled.
            downloadHandle =  downloader.download(itemInput.getDownloadUrl(), itemInput.getFilePath(), true, new DownloadCallback<File>() {
                @Override
                public void onProgress(long total, long current) {
                    itemInput.setCurrent(current);
                    itemInput.setTotal(total);
                    itemInput.setStatus(GPDownloadItemInput.STATE_DOWNLOADING);
                    // Walking backwards means that removing a listener whose remote call failed
                    // does not shift the listeners still to be told.
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        try {
                            listeners.get(i).getListener().onPause(itemInput);
                        } catch (RemoteException e) {
                            removeListener(listeners.get(i));
                            e.printStackTrace();
                        }
                    }
                    // The percentage is current*100/total in double arithmetic, so 512 of 2048
                    // bytes logs 25.0%. A total of 0 logs NaN or Infinity rather than throwing.
                    logger.debug(itemInput.getIconUrl()+"-->downloadProgress-->"+(itemInput.getCurrent()*100.0d/itemInput.getTotal() + "%")+"-->current:"+itemInput.getCurrent()+"-->total:"+itemInput.getTotal() + "-->Numbers of Listener:"+listeners.size());
                    
                }

                @Override
                public void onSuccess(File file) {
                    // A file counts as good only if it exists, is non-empty and passes
                    // ApkVerifier. Otherwise it goes to onFailure with error -1, which marks the
                    // item failed and drops the task.
                    if(isFileValid()){
                        logger.debug("download finished!"+itemInput.getFilePath());
                        itemInput.setStatus(GPDownloadItemInput.STATE_FINISHED);
                        for (int i = listeners.size() - 1; i >= 0; i--) {
                            try {
                                listeners.get(i).getListener().onStop(itemInput);
                            } catch (RemoteException e) {
                                removeListener(listeners.get(i));
                                e.printStackTrace();
                            }
                        }
                        // Listeners are told first and cleared afterwards, so each one gets the
                        // finished item before the task leaves the map.
                        listeners.clear();
                        taskMap.remove(itemInput.getTaskKey());
                    }else{
                        onFailure(new Exception("APK Invalid!"), -1, "APK Invalid!");
                    }
                    
                }

                @Override
                public void onFailure(Throwable e, int errorNo, String strMsg) {
                    //in case the file has been downloaded
                    if(errorNo == 416){
                        // onSuccess checks the file on disk rather than its argument, so null is
                        // enough here. If that check fails, onFailure runs again with -1, which is
                        // not 416, so the two callbacks cannot loop.
                        onSuccess(null);
                    }else{
                        logger.debug("error: " + strMsg+";errorNo:" + errorNo+";message:"+e.getMessage());
                        // Listeners get no callback on failure; they are simply dropped along with
                        // the task.
                        itemInput.setStatus(GPDownloadItemInput.STATE_FAILED);
                        //something wrong, clear all listeners
                        listeners.clear();
                        taskMap.remove(itemInput.getTaskKey());
                    }
                }
                
                boolean isFileValid(){
                    File localFile = new File(itemInput.getFilePath());
                    if (localFile.exists() && localFile.length() > 0 && ApkVerifier.verify(itemInput.getFilePath(), context)) {
                        return true;
                    }
                    return false;
                }
                
            });
        } else {
        	logger.debug("appinfo == null");
        }
        
    }
    
    public void cancel(){
        if(downloadHandle != null)
            downloadHandle.stop();
    }

    public void clearListeners(){
        listeners.clear();
    }
    
    /**
     * True only when an item is present and its state equals finished.
     */
    public boolean isCompleted(){
        if(itemInput != null){
            if(itemInput.getState() == GPDownloadItemInput.STATE_FINISHED){
                return true;
            }
        }
        return false;
    }

}
