/*
 * Keeps the account activity's views in a stack and swaps them in and out of one container layout.
 * showView builds a view for a ViewType and hands it to displayView, which initialises it, puts it
 * in the container if it is to be shown, and pushes it if it is to be stacked. Back presses first
 * ask the current view. If it does not handle them, the entry below the top is shown and the top
 * is popped, and the activity finishes when fewer than two entries remain. updateView sends data
 * to a stacked view chosen by its hashCode.
 */
package com.bridetra.platform.single.bdpass;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.view.BaseView;
import com.bridetra.platform.single.view.DKVerifyView;

import java.util.Iterator;
import java.util.Stack;

public final class ViewStackManager {

    private Logger logger = Logger.getLogger(ViewStackManager.class.getName());

    private Stack<BaseView> viewStack;

    private RelativeLayout container;

    private DKAccountContainerActivity activity;

    /**
     * The view most recently built or returned to; it is not on the stack if it chose not to be
     * stacked.
     */
    private BaseView currentView;

    public ViewStackManager(DKAccountContainerActivity activity, RelativeLayout container) {
        this.activity = activity;
        this.container = container;
        viewStack = new Stack<BaseView>();
    }

    public void showView(ViewType viewType, Object extraData) {
        // A type with no case leaves currentView as it was, so the previously built view is
        // initialised and displayed again.
        switch (viewType) {

        case VT_Accountlogin:
            currentView = new AccountLoginView(activity);
            break;
        case VT_VerifyView:
            currentView = new DKVerifyView(activity);
            break;
        case VT_AccountPhoneFastReg:
            currentView = new FastRegView(activity);
            break;
        case VT_AccountForgetPwd:
            currentView = new ForgetPwdView(activity);
            break;
        case VT_AccountModifyPwd:
            currentView = new ModifyPwdView(activity);
            break;
        case VT_AccountReg:
            currentView = new RegView(activity);
            break;
        default:
            break;
        }
        displayView(extraData, currentView);
    }

    public void displayView(Object extraData, BaseView baseView) {
        // initWithData runs first because the views inflate their layout there, and getView reads
        // that layout.
        baseView.initWithData(extraData);
        if (baseView.isShow()) {
            container.removeAllViews();
            container.addView(baseView.getView());
        }

        if (baseView.isAddViewStack()) {
            pushView(baseView);
        }
    }

    public void handleEvent(EventType eventType, Object eventData) {
        switch (eventType) {
        case ET_BackToLastView:
            logger.debug(viewStack.toString());
            // Example: with the stack [login, verify], the login view is put back in the
            // container, its width is set by its thin flag, and verify is popped, leaving [login].
            // A second back finds one entry and finishes the activity.
            if (viewStack.size() > 1) {
                BaseView lastView = getPreviousView();
                if (lastView != null) {

                    currentView = lastView;

                    container.removeAllViews();
                    container.addView(lastView.getView());
                    if (lastView.isThinFlag()) {
                        setThinLayout();
                    } else {
                        setFullLayout();
                    }

                    popView();
                } else {
                    activity.finish();
                }
            } else {
                activity.finish();
            }
            logger.debug(viewStack.toString());
            break;
        default:
            break;
        }
    }

    /**
     * 更新制定View
     * 
     * @param eventType
     * @param updateData
     * @param callerHashCode
     */
    public void updateView(EventType eventType, Object updateData, int callerHashCode) {
        // Only positive codes are looked up; zero or less returns without any search or log.
        if (callerHashCode <= 0) {
            return;
        }

        // 寻找指定的View
        BaseView view = findViewByHashCode(callerHashCode);

        if (view != null) {
            view.updateWithData(eventType, updateData);
        } else {
            logger.debug("update view failed because couldn't find view by viewid");
        }

    };

    private BaseView findViewByHashCode(int hashCode) {
        Iterator<BaseView> iter = viewStack.iterator();
        BaseView tempView = null;

        // The search runs from the bottom entry upward and returns the first match. tempView is
        // cleared after each miss, so the loop ends with null when nothing matches.
        while (iter.hasNext()) {
            tempView = iter.next();
            if (tempView.hashCode() == hashCode) {
                return tempView;
            }
            tempView = null;
        }

        return tempView;
    }

    public void onBack() {
        // onBackwards returning true means the view handled back itself, so the stack is left
        // untouched.
        if (!currentView.onBackwards()) {
            handleEvent(EventType.ET_BackToLastView, null);
        }

    }

    public void onError(EventType et, int code, int after) {
        if (activity != null) {
            currentView.onError(et, code);
        }
    }

    public void setActivity(DKAccountContainerActivity act) {
        activity = act;
    }

    public DKAccountContainerActivity getActivity() {
        return activity;
    }

    private BaseView getPreviousView() {
        BaseView prevView = null;
        int size = viewStack.size();
        if (size > 1) {
            // This is the entry just below the top; a stack of size 1 or 0 yields null.
            prevView = viewStack.get(size - 2);
        }
        return prevView;
    }

    private BaseView popView() {
        BaseView top = viewStack.pop();
        Log.d("stack", "stack size:" + viewStack.size() + " pop old\n" + top.toString() + " hashcode:"
                + top.hashCode());
        return top;
    }

    private void pushView(BaseView viewItem) {

        Log.d("stack", "stack size:" + viewStack.size() + " push new\n" + viewItem.toString() + " hashcode:"
                + viewItem.hashCode());
        viewStack.push(viewItem);
    }

    private void setThinLayout() {
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Half the screen width in pixels, for example 540 on a 1080-pixel-wide display. The
        // container's params are changed in place.
        lParams.width = dm.widthPixels / 2;
    }

    private void setFullLayout() {
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // FILL_PARENT lets the container span its parent again after a thin view.
        lParams.width = RelativeLayout.LayoutParams.FILL_PARENT;
    }

    public RelativeLayout getContainer() {
        return container;
    }

    public BaseView getCurrentView() {
        return currentView;
    }

    public Stack<BaseView> getViewStack() {
        return viewStack;
    }

    public void removeTopView() {
        if (viewStack.size() > 0) {
            // Only the stack entry is removed; the container and currentView stay as they were, so
            // callers follow with onBack or showView to change what is shown.
            viewStack.remove(viewStack.size() - 1);
        }

    }

}
