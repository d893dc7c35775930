/*
 * Base class for screens that a ControllerStack shows one at a time inside a single Activity. The
 * stack calls createContentView, then onContentViewCreated, then dispatchStateChange, which calls
 * onShow and, on later shows, onOrientationChanged first when the screen was rotated. Subclasses
 * override these empty hooks. The controller also keeps the SafeCallbacks and BroadcastReceivers
 * registered through it and releases them in releaseResources. Activity results come back through
 * handleActivityResult and are matched against the request code taken from a counter shared by
 * every controller.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BaseController {
    private ControllerStack host;

    private Bundle savedState;
    private boolean hidden = false;

    /**
     * Static, so request codes grow across all controllers in the process: the first
     * startForResult anywhere sends 1, the next sends 2, and so on.
     */
    private static int requestCounter = 0;
    /**
     * Zero means no result is awaited; only the code of the latest startForResult is kept.
     */
    private int pendingRequestCode = 0;
    /**
     * Stays -1 until the first dispatchStateChange records the real orientation.
     */
    private int lastOrientation = -1;

    private List<SafeCallback<?>> cleanupTasks;
    private List<BroadcastReceiver> receivers;

    private MessageToaster messageHelper;

    protected boolean isHidden() {
        return hidden;
    }

    void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    protected final Bundle getSavedState() {
        return savedState;
    }

    protected final void setSavedState(Bundle parameter) {
        this.savedState = parameter;
    }

    public BaseController(ControllerStack host) {
        this.host = host;
        // Reads the Activity through host, so host must be assigned before this line.
        messageHelper = new MessageToaster(getActivity());
        cleanupTasks = new ArrayList<>();
        receivers = new ArrayList<>();
    }

    protected View createContentView(Activity activity) {
        return null;
    }

    protected void onContentViewCreated(Activity activity, View contentView) {
    }

    protected void onActivityResultReceived(int resultCode, Intent data) {
    }

    /**
     * On first show it records the orientation. On later shows it calls onOrientationChanged only if the
     * orientation changed since then, and always before onShow.
     */
    final void dispatchStateChange(ControllerStack.StackEntry entry, boolean fromCreation, Bundle parameters) {
        if (fromCreation) {
            lastOrientation = DeviceInfo.getScreenOrientation(getActivity());
            onShow(true, parameters);
        } else {
            // Re-layout when the orientation changed while hidden
            int current = DeviceInfo.getScreenOrientation(getActivity());
            if (current != lastOrientation) {
                onOrientationChanged();
                lastOrientation = current;
            }
            onShow(false, parameters);
        }

    }

    protected void onShow(boolean fromCreation, Bundle parameters) {
    }

    protected void onOrientationChanged() {
    }

    protected void onDeactivate() {
    }

    /**
     * Mutes every cleanup task and unregisters every receiver still listed, skipping null entries,
     * then empties both lists; subclasses that override it should call super.
     */
    protected void releaseResources() {
        for (int i = 0; i < cleanupTasks.size(); i++) {
            SafeCallback<?> item = cleanupTasks.get(i);
            if (null != item) {
                item.mute();
            }
        }
        cleanupTasks.clear();

        for (int i = 0; i < receivers.size(); i++) {
            BroadcastReceiver item = receivers.get(i);
            if (item != null) {
                // Receivers already unregistered through unregisterReceiver were removed from the
                // list, so none is unregistered twice.
                getActivity().unregisterReceiver(item);
            }
        }
        receivers.clear();
    }

    public final ControllerStack getHost() {
        return host;
    }

    /**
     * Example: if two other calls came before in the process, this one sends request code 3; a
     * second call before the first result arrives overwrites the code, so the earlier result no
     * longer matches.
     */
    public void startForResult(Intent intent) {
        requestCounter++;
        pendingRequestCode = requestCounter;
        host.getActivity().startActivityForResult(intent, pendingRequestCode);
    }

    /**
     * Returns false on a mismatch so ControllerStack.dispatchActivityResult can offer the result
     * to the next controller down.
     */
    final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingRequestCode != requestCode) {
            return false;
        }

        // Cleared before the hook runs, so the same result is not delivered again if it is
        // dispatched twice.
        pendingRequestCode = 0;
        onActivityResultReceived(resultCode, data);
        return true;
    }

    final void addCleanupTask(SafeCallback<?> callback) {
        cleanupTasks.add(callback);
    }

    /**
     * Listed before registering, so releaseResources unregisters it later; returns whatever
     * Context.registerReceiver returns.
     */
    final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        // Not exported: the controllers listen to this app's own broadcasts only.
        if (Build.VERSION.SDK_INT >= 33) {
            return getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Removing it from the list first keeps releaseResources from unregistering it a second time.
     */
    final void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
        getActivity().unregisterReceiver(receiver);
    }

    public final void finishActivity() {
        host.finish();
    }

    public final void pushController(BaseController controller, Bundle property) {
        host.pushController(controller, property);
    }

    public final void replaceController(BaseController controller, Bundle property) {
        host.replaceController(controller, property);
    }

    /**
     * Returns false when the stack is left with nothing to show after the pop.
     */
    public final boolean popController(Bundle property) {
        return host.popTop(property);
    }

    /**
     * Returns false without popping anything when the stack holds fewer than count entries.
     */
    public final boolean popControllers(int count, Bundle property) {
        return host.popCount(count, property);
    }

    /**
     * The Activity result code is always RESULT_OK; the SDK's own code, message and Parcelable
     * travel as the three extras, under the same keys ControllerStack uses.
     */
    public final <T extends Parcelable> void setResultWithData(int code, String message, T data) {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", code);
        intent.putExtra("intent_key_callback_result_desc", message);
        intent.putExtra("intent_key_callback_extradata", data);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    public final <T extends Parcelable> void finishWithResult(int code, String message, T data) {
        setResultWithData(code, message, data);
        finishActivity();
    }

    public final Context getAppContext() {
        return host.getActivity().getApplicationContext();
    }

    public final Activity getActivity() {
        return host.getActivity();
    }

    /**
     * Returning false lets ControllerStack.handleBackPressed pop this controller.
     */
    public boolean onBackPressed() {
        return false;
    }


    public final void showToast(String message) {
        messageHelper.show(message);
    }

    public final void showMessageCode(int msgCode) {
        this.messageHelper.showCode(msgCode);
    }

    public final void dismissToast() {
        messageHelper.dismiss();
    }

}
