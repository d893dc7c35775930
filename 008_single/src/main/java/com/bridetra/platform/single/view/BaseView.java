/*
 * Abstract base for views that a Controller drives: subclasses build their widgets in initView,
 * fill them from data in bindData and receive results through onEvent or onEventCode. It keeps the
 * shared display flags and empty lifecycle hooks that subclasses override only as needed, and it
 * listens for clicks with a default handler that does nothing.
 */
package com.bridetra.platform.single.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.platform.single.controller.Controller;
import com.bridetra.platform.single.controller.Request;
import com.bridetra.platform.single.mo9pay.ButtonDialog;

/**
 * View基类
 * 
 */
public abstract class BaseView implements View.OnClickListener {
	public Context context;
    protected ViewGroup container;
    protected Controller controller;
    
    /**
     * The flags start as visible, enabled and not registered; the setters only store the new
     * value.
     */
    protected boolean visible = true;
    protected boolean enabled = true;
    protected boolean registered = false;

    protected DialogInterface.OnCancelListener cancelListener;

    /**
     * 先初始化View，再保存context并调用onInit
     */
    public BaseView(Context context) {
        // initView runs while context is still null, so it must not read context; onInit is the
        // first hook that sees it set.
        this.initView();
        this.context = context;
        this.onInit();
    }
    
    // For overwriting
    public void onInit() {}
    
    public Controller getController() {
    	return controller;
    }

    /**
     * 传入数据来初始化View中的组件
     * 
     * @param data
     *            初始化所用的数据
     */
    public abstract void bindData(Object data);

    /**
     * View的回调方法
     * 
     * @param request
     *            View发起的请求
     * @param data
     *            回调时携带的数据
     */
    public abstract void onEvent(Request request, Object data);

    /**
     * View的回调方法
     * 
     * @param request
     *            View发起的请求
     * @param statusCode
     *            状态码
     */
    public abstract void onEventCode(Request request, int statusCode);

    /**
     * Searches only inside container, which this class never assigns; a subclass must set it
     * before any lookup, or this throws a NullPointerException.
     */
    protected View findView(int id) {
        return this.container.findViewById(id);
    }

    protected abstract void initView();

 
    protected abstract void setupListeners();

    /**
     * Every view reports that it cannot be shown unless a subclass overrides this.
     */
    public boolean canShow() {
        return false;
    }

    public int getIdentity() {
        return this.hashCode();
    }

    public void onClick(View v) {

    }

    public View getContainer() {
        return this.container;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRegistered() {
    	// Reading the flag also passes its current value to setFullWidth on the ButtonDialog
    	// obtained for this view's context, so even a plain check changes that dialog.
    	ButtonDialog.getInstance(this.context).setFullWidth(registered);
        return this.registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
