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

/**
 * Manages the views inside one DKRecommendActivity container. The top of viewStack is the view
 * currently shown. init must be called before any view is shown.
 */
public final class ViewStackManager
{
	private DKRecommendActivity activity;
	private RelativeLayout container;
	private Stack<BaseView> viewStack;
	public BaseView currentView;
	private static Logger logger = Logger.getLogger(ViewStackManager.class.getName());

	public ViewStackManager()
	{
		this.viewStack = new Stack();
	}

	/**
	 * Any other view type reuses currentView unchanged. On the first call that view is null, and
	 * showView then fails.
	 */
	public void switchView(ViewType paramViewType, Object paramObject)
	{
		switch (paramViewType)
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
		showView(paramObject, this.currentView);
	}

	public void showView(Object paramObject, BaseView paramBaseView)
	{
		paramBaseView.initWithData(paramObject);
		// Views that return false from isAddViewStack are displayed but cannot be returned to with
		// back.
		if (paramBaseView.isShow())
		{
			this.container.removeAllViews();
			this.container.addView(paramBaseView.getView());
		}
		if (paramBaseView.isAddViewStack())
			pushView(paramBaseView);
	}

	public void handleEvent(EventType paramEventType, Object paramObject)
	{
		switch (paramEventType)
		{
		case ET_BackToLastView:
			logger.log(this.viewStack.toString());
			// If only one view is on the stack, or the stack is empty, there is nothing to go back
			// to, so the activity is finished.
			if (this.viewStack.size() > 1)
			{
				BaseView localBaseView = peekPreviousView();
				if (localBaseView != null)
				{
					this.currentView = localBaseView;
					this.container.removeAllViews();
					this.container.addView(localBaseView.getView());
					// The previous view decides the container width. After that the top view is
					// popped, so the previous view becomes the top.
					if (localBaseView.isThinFlag())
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

	public void updateView(EventType paramEventType, Object paramObject, int paramInt)
	{
		// View ids are hashCode values of the views. Non-positive ids are ignored, so a view whose
		// hash is zero or negative can never be updated.
		if(paramInt <= 0)
		{
			return;
		}
		BaseView viewByHash = findViewByHash(paramInt);
		
		if(viewByHash != null){
			viewByHash.updateWithData(paramEventType, paramObject);
		}else{
			logger.log("update view failed because couldn't find view by viewid");
		}
	}

	public void goBack()
	{
		// The current view may consume the back press by returning true from onBackwards.
		if (!this.currentView.onBackwards())
		{
			handleEvent(EventType.ET_BackToLastView, null);
		}
	}

	public void onError(EventType paramEventType, int paramInt1, int paramInt2)
	{
		if (this.activity != null)
			this.currentView.onError(paramEventType, paramInt1);
	}

	public void init(DKRecommendActivity arg1, RelativeLayout arg2)
	{
		this.activity = arg1;
		this.container = arg2;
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

	private BaseView findViewByHash(int paramInt) 
	{
		BaseView v2 = null;
		Object viewStackIta  = this.viewStack.iterator();
		while (((Iterator)viewStackIta).hasNext())
		{
			BaseView localField = (BaseView)((Iterator)viewStackIta).next();
			if (localField.hashCode()  == paramInt )
			{
				v2 = localField;
				break;
			}
		}
		return v2;
	}

	private BaseView findViewByClassName(String paramString)
	{
		BaseView localObject = null;
		while (!this.viewStack.isEmpty())
		{
			// This compares the second-from-top view and pops the top view until that view's class
			// name matches. It returns null once fewer than two views remain.
			localObject = peekPreviousView();
			if (localObject == null)
				break;
			if (((BaseView)localObject).getClass().getName().equals(paramString))
				break;
			popView();
		}
		return localObject;
	}

	private BaseView peekPreviousView()
	{
		BaseView localObject = null;
		int i = this.viewStack.size();
		if (i > 1)
			localObject = (BaseView)this.viewStack.get(i - 2);
		return localObject;
	}

	private BaseView popView()
	{
		BaseView localBaseView = (BaseView)this.viewStack.pop();
		Log.d("stack", "stack size:" + this.viewStack.size() + " pop old\n" + localBaseView.toString() + " hashcode:" + localBaseView.hashCode());
		return localBaseView;
	}

	private void pushView(BaseView paramBaseView)
	{
		Log.d("stack", "stack size:" + this.viewStack.size() + " push new\n" + paramBaseView.toString() + " hashcode:" + paramBaseView.hashCode());
		
		this.viewStack.push(paramBaseView);
		
	}

	private void setHalfWidth()
	{
		RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)this.container.getLayoutParams();
		WindowManager localWindowManager = (WindowManager)this.activity.getSystemService("window");
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
		// For example, a screen 1280 pixels wide gives a container 640 pixels wide.
		localLayoutParams.width = (localDisplayMetrics.widthPixels / 2);
	}

	private void setFullWidth()
	{
		RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)this.container.getLayoutParams();
		// A value of -1 is LayoutParams.MATCH_PARENT.
		localLayoutParams.width = -1;
	}

	public Stack<BaseView> getViewStack()
	{
		return this.viewStack;
	}
}
