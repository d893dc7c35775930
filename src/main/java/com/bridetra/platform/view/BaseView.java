/*
 * Base of the platform's dialog-style views. The constructor fixes the view type through the
 * subclass's initViewType, stores the context and prepares a cancel listener. create then records
 * the data and calls the subclass's setData, which must inflate contentView before findChild or
 * getContentView are useful. Replies reach the subclass's onEvent through the listener from
 * getEventListener.
 */
package com.bridetra.platform.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.platform.f.EventType;
import com.bridetra.platform.f.ViewType;
import com.bridetra.platform.net.AccountRequests;
import com.bridetra.platform.net.AccountRequestsFactory;
import com.bridetra.platform.util.DkResources;

public abstract class BaseView implements View.OnClickListener {
    protected Context context;
    protected ViewGroup contentView;
    protected ViewType viewType;

    /**
     * Request object created for each view; cancelListener cancels it and then sets cancelled when
     * the dialog it is attached to is cancelled.
     */
    protected AccountRequests cancelHandler;
    protected DialogInterface.OnCancelListener cancelListener;
    protected boolean cancelled = false;

    public BaseView(Context context) {
        // Runs from the superclass constructor, before subclass field initializers and before
        // context is set, so initViewType may only assign viewType.
        initViewType();
        this.context = context;
        initListeners();
    }

    public void initListeners() {
        cancelHandler = AccountRequestsFactory.create();
        cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelHandler.cancel();
                cancelled = true;
            }
        };
    }

    public ViewType getViewType() {
        return viewType;
    }

    protected Object data;

    public abstract void setData(Object object);

    /**
     * Builds the view for the object it is shown with.
     */
    public void create(Object data) {
        this.data = data;
        setData(data);
    }

    /**
     * The object the view was shown with.
     */
    public Object getData() {
        return data;
    }

    public abstract void onEvent(EventType type, Object data);

    protected View findChild(int id) {
        // Searches the inflated contentView, so calling it before setData has set contentView
        // throws NullPointerException.
        return contentView.findViewById(id);
    }

    protected abstract void initViewType();

    public int getViewHash() {
        // Subclasses pass this with each dispatchEvent to identify the sending instance. None of
        // these view classes overrides hashCode, so it is the object's identity hash.
        return hashCode();
    }

    @Override
    public void onClick(View view) {

    }

    public void onStart() {

    }

    public void onBack() {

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

    public void onRefresh() {

    }

    /**
     * The view's own events (replies to its requests) come back through this listener.
     */
    public EventListener getEventListener() {
        return new EventListener() {
            @Override
            public void onEvent(EventType type, Object data) {
                BaseView.this.onEvent(type, data);
            }
        };
    }

    public interface EventListener {
        void onEvent(EventType type, Object data);
    }

    /**
     * Letters and digits, 6 to 16 of them.
     */
    protected boolean isPasswordValid(String password) {
        // A null password returns false instead of throwing. Spaces are not stripped, so "ab 1234"
        // fails here although validatePassword in CommonView accepts it.
        return password != null && password.matches("[a-zA-Z0-9]{6,16}");
    }

    protected int getViewId(String resName) {
        return DkResources.getViewId(context, resName);
    }

    public View getContentView() {
        return contentView;
    }

    public String getLocalString(String resName) {
        return context.getString(DkResources.getStringId(context, resName));
    }

}
