/*
 * Manages the recommend activity's views as a back stack inside one RelativeLayout. init must
 * supply the activity and container before anything is shown. switchView builds a view for a
 * recommend view type, and showView fills it with data, puts it in the container and pushes it
 * when it asks to be stacked. Going back shows the view below the top, sets the container to half
 * or full screen width by that view's thin flag and pops the top, or finishes the activity when no
 * lower view exists.
 */
package com.bridetra.platform.single.navigation;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bridetra.platform.single.ui.DKRecommendActivity;
import com.bridetra.platform.single.ui.view.GameManagerView;
import com.bridetra.platform.single.ui.view.RecommendMainView;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.view.BaseView;

import java.util.Iterator;
import java.util.Stack;

public final class ViewStackManager
{
	private DKRecommendActivity activity;
	private RelativeLayout container;
	private Stack<BaseView> viewStack;
	/**
	 * The view whose onBackwards and onError are called; back navigation moves it to the view
	 * below the top.
	 */
	public BaseView currentView;
	private static Logger logger = Logger.getLogger(ViewStackManager.class.getName());

	public ViewStackManager()
	{
		this.viewStack = new Stack();
	}

	public void switchView(ViewType viewType, Object data)
	{
		// Only the two recommend types build a new view; any other type shows currentView again.
		switch (viewType)
		{
		case VT_RecommendMainView:
			this.currentView = new RecommendMainView(this.activity);
			break;
		case VT_ApkUpgradeManagerView:
			this.currentView = new GameManagerView(this.activity);
			break;
		default:
			break;
		}
		showView(data, this.currentView);
	}

	public void showView(Object data, BaseView view)
	{
		// Data is applied before isShow and isAddViewStack are asked.
		view.initWithData(data);
		if (view.isShow())
		{
			// A shown view replaces everything in the container.
			this.container.removeAllViews();
			this.container.addView(view.getView());
		}
		if (view.isAddViewStack())
			pushView(view);
	}

	public void handleEvent(EventType eventType, Object data)
	{
		switch (eventType)
		{
		case ET_BackToLastView:
			logger.log(this.viewStack.toString());
			// Example: the stack [A, B, C] shows B, sizes the container for B and pops C, leaving
			// [A, B]; with one view or none, the activity finishes instead.
			if (this.viewStack.size() > 1)
			{
				BaseView previousView = peekPreviousView();
				if (previousView != null)
				{
					this.currentView = previousView;
					this.container.removeAllViews();
					this.container.addView(previousView.getView());
					if (previousView.isThinFlag())
					{
						setHalfWidth();
						popView();
					}else
					{
						setFullWidth();
						popView();
					}
				}else
				{
					this.activity.finish();
				}
			}else
			{
				this.activity.finish();
			}
			logger.log(this.viewStack.toString());
			break;
		default:
			break;
		}
	}

	public void updateView(EventType eventType, Object data, int viewId)
	{
		// View ids here are hash codes of stacked views, so zero and negative ids are ignored.
		if(viewId <= 0)
		{
			return;
		}
		BaseView viewByHash = findViewByHash(viewId);
		
		if(viewByHash != null){
			viewByHash.updateWithData(eventType, data);
		}else{
			logger.log("update view failed because couldn't find view by viewid");
		}
	}

	public void goBack()
	{
		// A view that returns true from onBackwards has handled back itself, and the stack is left
		// unchanged.
		if (!this.currentView.onBackwards())
		{
			handleEvent(EventType.ET_BackToLastView, null);
		}
	}

	public void onError(EventType eventType, int errorCode, int viewId)
	{
		if (this.activity != null)
			this.currentView.onError(eventType, errorCode);
	}

	public void init(DKRecommendActivity activity, RelativeLayout container)
	{
		this.activity = activity;
		this.container = container;
	}

	public DKRecommendActivity getActivity()
	{
		return this.activity;
	}

	public RelativeLayout getContainer()
	{
		return this.container;
	}

	public BaseView getCurrentView()
	{
		return this.currentView;
	}

	private BaseView findViewByHash(int viewId) 
	{
		BaseView found = null;
		Iterator<BaseView> viewStackIta  = this.viewStack.iterator();
		while (viewStackIta.hasNext())
		{
			BaseView view = viewStackIta.next();
			if (view.hashCode()  == viewId )
			{
				found = view;
				break;
			}
		}
		return found;
	}

	/**
	 * Pops views until the one below the top has the given class name and returns it; the matching
	 * view stays below the top, and the result is null once fewer than two views remain.
	 */
	private BaseView findViewByClassName(String className)
	{
		BaseView view = null;
		while (!this.viewStack.isEmpty())
		{
			view = peekPreviousView();
			if (view == null)
				break;
			if (view.getClass().getName().equals(className))
				break;
			popView();
		}
		return view;
	}

	private BaseView peekPreviousView()
	{
		BaseView previousView = null;
		int size = this.viewStack.size();
		// With fewer than two entries there is no previous view, so null is returned.
		if (size > 1)
			previousView = this.viewStack.get(size - 2);
		return previousView;
	}

	private BaseView popView()
	{
		BaseView view = this.viewStack.pop();
		Log.d("stack", "stack size:" + this.viewStack.size() + " pop old\n" + view.toString() + " hashcode:" + view.hashCode());
		return view;
	}

	private void pushView(BaseView view)
	{
		Log.d("stack", "stack size:" + this.viewStack.size() + " push new\n" + view.toString() + " hashcode:" + view.hashCode());
		
		this.viewStack.push(view);
		
	}

	private void setHalfWidth()
	{
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.container.getLayoutParams();
		WindowManager windowManager = (WindowManager)this.activity.getSystemService("window");
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		// A 1080-pixel-wide display gives a container width of 540; the layout params are changed
		// in place.
		layoutParams.width = (metrics.widthPixels / 2);
	}

	private void setFullWidth()
	{
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.container.getLayoutParams();
		layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
	}

	/**
	 * Returns the live stack, so a caller that clears it empties the back history.
	 */
	public Stack<BaseView> getViewStack()
	{
		return this.viewStack;
	}
}
