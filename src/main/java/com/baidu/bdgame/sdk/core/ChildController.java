/*
 * Base for the portrait and landscape screens that an OrientationController hosts. Children are
 * never added to the ControllerStack themselves, so startForResult and isHidden go to the parent.
 * The result hook is final and empty, and the event, resume and finishing hooks stay empty for
 * subclasses to fill in.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ChildController extends BaseController {
    private OrientationController parent;

    public ChildController(ControllerStack host, OrientationController parent) {
        super(host);
        this.parent = parent;
    }

    @Override
    public void startForResult(Intent intent) {
        // The request code is stored on the parent, because the stack offers activity results only
        // to its own entries.
        parent.startForResult(intent);
    }

    @Override
    protected View createContentView(Activity activity) {
        return super.createContentView(activity);
    }

    @Override
    protected void onContentViewCreated(Activity activity, View contentView) {
    }
    
    protected <T> void dispatchEvent(T value) {
    }

    protected void dispatchEventCode(int eventCode) {
    }

    protected void dispatchEventFlag(int eventCode) {
    }

    protected final void onLayoutChanged(View view, int layoutId, int parentId) {
    }

    @Override
    protected final void onActivityResultReceived(int resultCode, Intent data) {
    }

    protected void onFinishing() {
    }

    protected void onResume() {
    }

    /**
     * Reads the parent's flag, because the stack sets the hidden flag only on controllers it adds
     * itself.
     */
    @Override
    protected boolean isHidden() {
        return parent.isHidden();
    }

    @Override
    protected void onShow(boolean fromCreation, Bundle parameters) {
        super.onShow(fromCreation, parameters);
    }

    @Override
    protected void onDeactivate() {
        super.onDeactivate();
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }
}
