/*
 * Manages a stack of BaseController entries on one Activity, with only the top entry's view
 * attached to the container. Push detaches the current top but keeps it, replace and pop release
 * the top, and pop re-attaches the view below with a non-creation dispatchStateChange. Back
 * presses go to the top controller first and pop otherwise. finish releases the stack's own
 * callbacks and receivers, then every controller from the top down, and finishes the Activity.
 * Activity results are offered to controllers from the top down until one claims the request code.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

public final class ControllerStack {
    private Activity activity;

    private ViewGroup container;

    /**
     * Pairs a controller with the view it created. ViewGroup.addView throws
     * IllegalArgumentException for a null view, so a controller placed on the stack must return a
     * view.
     */
    static class StackEntry {
        public BaseController controller;

        public View view;

    }

    private List<StackEntry> entries;

    private List<SafeCallback<?>> cleanupTasks;

    private List<BroadcastReceiver> receivers;

    public static ControllerStack create(Activity activity, ViewGroup container) {
        return new ControllerStack(activity, container);
    }

    private ControllerStack(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        entries = new ArrayList<ControllerStack.StackEntry>();

        cleanupTasks = new ArrayList<>();
        receivers = new ArrayList<>();
    }

    /**
     * The old top is deactivated and its view detached, but the entry stays in the list
     * unreleased, so a later pop can show it again.
     */
    public void pushController(BaseController controller, Bundle parameter) {
        hideKeyboard();
        removeTop();
        addController(controller, parameter);
    }

    /**
     * The old top is released and removed for good; on an empty stack popTo returns false, nothing
     * is removed, and the new controller is still added.
     */
    public void replaceController(BaseController controller, Bundle parameter) {
        hideKeyboard();
        popTo(1);
        addController(controller, parameter);
    }

    public void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getActivity().getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void addCleanupTask(SafeCallback<?> task) {
        cleanupTasks.add(task);
    }

    /**
     * The receiver stays listed until unregisterReceiver or finish, and finish unregisters it.
     */
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        return getActivity().registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
        getActivity().unregisterReceiver(receiver);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Example: with one entry, the entry is released, showTop finds an empty stack, and the method
     * returns false; on an empty stack the failed popTo is ignored and it also returns false.
     */
    boolean popTop(Bundle parameter) {
        popTo(1);

        if (!showTop(parameter)) {
            return false;
        }
        return true;
    }

    /**
     * Example: with three entries and count 2, the top two are released and the bottom view is
     * re-attached; with one entry and count 2, nothing changes and it returns false.
     */
    boolean popCount(int count, Bundle parameter) {
        if (!popTo(count)) {
            return false;
        }

        if (!showTop(parameter)) {
            return false;
        }
        return true;
    }

    /**
     * Detaches only; the entry stays in the list and keeps its resources.
     */
    private void removeTop() {
        int size = entries.size();
        if (size <= 0) {
            return;
        }

        final StackEntry entry = entries.get(size - 1);
        entry.controller.onDeactivate();
        container.removeView(entry.view);
    }

    /**
     * Saved state is set before createContentView, so the view can read it. The hidden flag is
     * false only for the bottom entry: the first controller added gets false, and every later one
     * gets true. The view is attached before onContentViewCreated, and the creation-time show
     * comes last.
     */
    private void addController(BaseController controller, Bundle parameter) {
        StackEntry entry = new StackEntry();
        controller.setSavedState(parameter);
        entry.controller = controller;
        View view = controller.createContentView(activity);
        entry.view = view;
        entries.add(entry);

        if (entries.size() >= 2) {
            controller.setHidden(true);
        } else {
            controller.setHidden(false);
        }
        container.addView(view);

        controller.onContentViewCreated(activity, view);
        controller.dispatchStateChange(entry, true, parameter);
    }

    /**
     * Re-attaches the top view and sends a non-creation show, which checks whether the orientation
     * changed while the view was detached.
     */
    private boolean showTop(Bundle parameters) {
        int size = entries.size();
        if (size <= 0) {
            return false;
        }

        final StackEntry entry = entries.get(size - 1);
        container.addView(entry.view);
        entry.controller.dispatchStateChange(entry, false, parameters);
        return true;
    }

    /**
     * Deactivates, detaches, releases and removes entries from the top, count times; returns false
     * and changes nothing when fewer than count entries exist.
     */
    private boolean popTo(int count) {
        int size = entries.size();
        if (size < count) {
            return false;
        }

        while (count >= 1) {
            final StackEntry entry = entries.get(size - 1);
            entry.controller.onDeactivate();
            container.removeView(entry.view);

            entry.controller.releaseResources();

            entries.remove(size - 1);

            count--;
            size--;
        }

        return true;
    }



    private boolean topHandlesBack() {
        int size = entries.size();
        if (size <= 0) {
            return false;
        }

        StackEntry entry = entries.get(size - 1);
        return entry.controller.onBackPressed();
    }

    /**
     * Searches from the top down; the first controller whose pending code matches consumes the
     * result. If none matches, only a warning is logged.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {

        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).controller.handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }

        // This local named activity holds the class name, used as the log tag.
        String activity = ControllerStack.class.getSimpleName();
        String msg = "Miss Controller onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode + ", intent:";
        msg += (data != null ? data.toString() : "null");

        Logger.warn(activity, msg);
    }

    /**
     * Returns false only when the top declines the press and the stack was empty or is empty after
     * the pop.
     */
    public boolean handleBackPressed() {
        if (topHandlesBack()) {
            return true;
        }

        return popTop(null);
    }

    /**
     * Hides the keyboard and sends the top controller a non-creation show with null parameters;
     * the top view stays attached and the entry stays in the stack.
     */
    public void hideTop() {
        int size = entries.size();
        if (size <= 0) {
            return;
        }

        hideKeyboard();
        final StackEntry entry = entries.get(size - 1);
        entry.controller.dispatchStateChange(entry, false, null);
    }


    /**
     * Releases the stack's own tasks and receivers before the controllers'. Only the top entry has
     * its view attached, so only it is deactivated and detached; the entries below are just
     * released. The Activity is finished last.
     */
    public void finish() {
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
                getActivity().unregisterReceiver(item);
            }
        }
        receivers.clear();

        for (int i = entries.size() - 1; i >= 0; i--) {
            StackEntry entry = entries.get(i);
            if (i == entries.size() - 1) {

                entry.controller.onDeactivate();
                container.removeView(entry.view);

                entry.controller.releaseResources();
            } else {
                entry.controller.releaseResources();
            }
        }

        entries.clear();

        getActivity().finish();
    }

    /**
     * Uses the same extra keys and the same RESULT_OK as BaseController.setResultWithData.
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
        finish();
    }

}
