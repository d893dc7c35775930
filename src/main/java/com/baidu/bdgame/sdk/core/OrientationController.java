/*
 * Stack controller whose view is a FrameLayout showing one of two children, the portrait or the
 * landscape ChildController. The subclass factory methods create each child the first time it is
 * needed. onContentViewCreated picks a child by the current orientation; onShow, onDeactivate and
 * onBackPressed forward to the current child. onOrientationChanged switches children, reusing one
 * already built. Events are sent to the other child first when it exists, then to the current one,
 * and releaseResources releases both children.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class OrientationController extends BaseController {
    static class ChildEntry {
        public ChildController controller;
        public View view;
    }

    private FrameLayout container;

    private ChildEntry portraitEntry;

    private ChildEntry landscapeEntry;

    /**
     * Points to the entry whose view is in the container; null until onContentViewCreated runs.
     */
    private ChildEntry currentEntry;

    public OrientationController(ControllerStack host) {
        super(host);
    }

    @Override
    protected View createContentView(Activity activity) {
        container = new FrameLayout(activity);
        return container;
    }

    /**
     * Builds a new landscape child on every call and replaces whatever the container held. It
     * calls onContentViewCreated but not onShow; callers send onShow themselves.
     */
    private void showLandscape(ControllerStack host) {
        ChildController child = createLandscapeController(host);
        View view = child.createContentView(getActivity());
        landscapeEntry = new ChildEntry();
        landscapeEntry.controller = child;
        landscapeEntry.view = view;
        container.removeAllViews();
        container.addView(view);
        currentEntry = landscapeEntry;
        child.onContentViewCreated(getActivity(), view);
    }

    private void showPortrait(ControllerStack host) {
        ChildController child = createPortraitController(host);
        View view = child.createContentView(getActivity());
        portraitEntry = new ChildEntry();
        portraitEntry.controller = child;
        portraitEntry.view = view;
        container.removeAllViews();
        container.addView(view);
        currentEntry = portraitEntry;
        child.onContentViewCreated(getActivity(), view);
    }

    /**
     * Both factories return null by default, and show* calls createContentView on the result, so a
     * subclass must override both or a NullPointerException follows.
     */
    protected ChildController createLandscapeController(ControllerStack host) {
        return null;
    }

    protected ChildController createPortraitController(ControllerStack host) {
        return null;
    }

    /**
     * Runs when the stack creates this controller, so a child exists before the stack's first
     * onShow reaches it.
     */
    @Override
    protected void onContentViewCreated(Activity activity, View contentView) {
        int orientation = DeviceInfo.getScreenOrientation(activity);
        // Orientation 0 is treated as portrait and any other value as landscape; onOrientationChanged
        // instead checks for 1 as landscape.
        if (orientation == 0) {
            showPortrait(getHost());
        } else {
            showLandscape(getHost());
        }
    }

    @Override
    protected void onActivityResultReceived(int resultCode, Intent data) {
    }

    /**
     * Passes fromCreation through but always gives the child null parameters, discarding the
     * Bundle.
     */
    @Override
    protected void onShow(boolean fromCreation, Bundle parameters) {
        if (fromCreation) {
            currentEntry.controller.onShow(true, null);
        } else {
            currentEntry.controller.onShow(false, null);
        }
    }

    /**
     * Called from dispatchStateChange when a later show finds a new orientation. The child being
     * left is deactivated and told it is finishing, but it is kept. The target child is built and
     * shown with onShow(true) the first time, or has its view re-attached otherwise. onResume runs
     * in both cases, so a newly built child gets onShow and then onResume.
     */
    @Override
    protected void onOrientationChanged() {
        if (DeviceInfo.getScreenOrientation(getActivity()) == 1) {
            if (portraitEntry != null) {
                portraitEntry.controller.onDeactivate();
                portraitEntry.controller.onFinishing();
            }
            if (landscapeEntry == null) {
                showLandscape(getHost());
                landscapeEntry.controller.onShow(true, null);
            } else {
                if (currentEntry != landscapeEntry) {
                    currentEntry = landscapeEntry;
                    container.removeAllViews();
                    container.addView(currentEntry.view);
                }
            }

            currentEntry.controller.onResume();
        } else {
            if (landscapeEntry != null) {
                landscapeEntry.controller.onDeactivate();
                landscapeEntry.controller.onFinishing();
            }
            if (portraitEntry == null) {
                showPortrait(getHost());
                portraitEntry.controller.onShow(true, null);
            } else {
                if (currentEntry != portraitEntry) {
                    currentEntry = portraitEntry;
                    container.removeAllViews();
                    container.addView(currentEntry.view);
                }
            }

            currentEntry.controller.onResume();
        }
    }

    /**
     * Example: when landscape is current and a portrait child exists, portrait receives the value
     * first and landscape second. When only the current child exists, only it receives the value.
     */
    protected final <T> void dispatchEvent(T value) {
        if (currentEntry != portraitEntry && portraitEntry != null) {
            portraitEntry.controller.dispatchEvent(value);
        } else if (currentEntry != landscapeEntry && landscapeEntry != null) {
            landscapeEntry.controller.dispatchEvent(value);
        }

        currentEntry.controller.dispatchEvent(value);
    }

    /**
     * The non-current child is given dispatchEventFlag, while the current child is given
     * dispatchEventCode.
     */
    protected final void dispatchEventCode(int eventCode) {
        if (currentEntry != portraitEntry && portraitEntry != null) {
            portraitEntry.controller.dispatchEventFlag(eventCode);
        } else if (currentEntry != landscapeEntry && landscapeEntry != null) {
            landscapeEntry.controller.dispatchEventFlag(eventCode);
        }

        currentEntry.controller.dispatchEventCode(eventCode);
    }

    /**
     * Only the current child is deactivated; a child kept from an earlier orientation is not.
     */
    @Override
    protected void onDeactivate() {
        if (currentEntry != null) {
            currentEntry.controller.onDeactivate();
        }
    }

    /**
     * Releases this controller's own tasks and receivers first, then each child's, and drops both
     * entries, so a later orientation change would build new children.
     */
    @Override
    protected void releaseResources() {
        super.releaseResources();
        if (portraitEntry != null) {
            portraitEntry.controller.releaseResources();
            portraitEntry = null;
        }
        if (landscapeEntry != null) {
            landscapeEntry.controller.releaseResources();
            landscapeEntry = null;
        }
    }
    /**
     * Returns false through the base when no child has been shown yet.
     */
    @Override
    public boolean onBackPressed() {
        if(currentEntry!=null)
            return currentEntry.controller.onBackPressed();
        return super.onBackPressed();
    }

}
