/*
 * Abstract base for screens that hold a root view group and a context, plus flags for view-stack
 * membership, visibility, thin width and third-party payment. Subclasses supply the view type,
 * data and error handling, and listeners. Lifecycle and click hooks default to doing nothing.
 */
package com.bridetra.platform.single.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.pay.dialog.PayDialog;

public abstract class BaseView implements View.OnClickListener {

	protected ViewType mViewType;

	protected boolean isAddViewStack = true;
	protected boolean isShow = true;
	protected boolean isThinFlag = false;
	private boolean isThirdPay = false;
	
	public void init(){
	}
	
	/**
	 * Order matters here. setViewType runs before mContext is assigned, and both it and init run
	 * before any subclass field initializers or constructor body, so overrides cannot rely on
	 * those yet.
	 */
	public BaseView(Context mContext) {
		super();
		setViewType();
		this.mContext = mContext;
		init();
	}

	/**
	 * 更新数据，保存状态时临时放置数据
	 * 
	 * @param type
	 *            : 事件类型，从EventType中取值
	 * @param in
	 *            ：输入参数，由传递进来的阐述得到
	 * 
	 * */
	public abstract void updateWithData(EventType type, Object in);

	/**
	 * 获取初始数据
	 * 
	 * @param in
	 *            : 初始数据
	 * 
	 * */
	public abstract void initWithData(Object in);

	/**
	 * 默认返回false。
	 * 
	 * */
	public boolean onBackwards() {
		return false;
	}

	/**
	 * 获取界面id，设计上是唯一的，当前为hashcode值
	 * */
	public int getViewId() {
		// Uses Object.hashCode() unless a subclass overrides it, so the id belongs to the instance
		// rather than to the screen type.
		return this.hashCode();
	}

	/**
	 * 点击事件，默认不处理
	 * */
	@Override
	public void onClick(View v) {
	}

	/**
	 * 出错时回调
	 * 
	 * @param type
	 *             ：事件类型，从EventType中取值
	 * @param errorCode
	 *             ：错误码
	 * */
	public abstract void onError(EventType type, int errorCode);

	public View getView() {
		return this.mShowView;
	}

	public void onRestart() {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	/**
	 * 在mShowView中查找子view
	 * 
	 * @param viewResouceID
	 *            ：子view的id
	 * */
	public View findViewById(int viewResouceID) {
		// mShowView must be assigned first; while it is null this throws NullPointerException.
		return this.mShowView.findViewById(viewResouceID);

	}

	public ViewGroup mShowView;
	public Context mContext;

	/**
	 * 设置view类型
	 * */
	protected abstract void setViewType();

	/**
	 * 设置view监听器
	 * */
	protected abstract void setListener();

	public boolean isAddViewStack() {
		return isAddViewStack;
	}

	public void setAddViewStack(boolean isAddViewStack) {
		this.isAddViewStack = isAddViewStack;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	/**
	 * Reading the flag also pushes it to the PayDialog singleton as its full-width setting, so
	 * every call has that side effect.
	 */
	public boolean isThinFlag() {
		PayDialog.getInstance(mContext).setFullWidth(isThinFlag);
		return isThinFlag;
	}

	public void setThinFlag(boolean isThinFlag) {
		this.isThinFlag = isThinFlag;
	}

	public ViewType getViewType() {
		return mViewType;
	}

	public boolean isThirdPay() {
		return isThirdPay;
	}

	public void setThirdPay(boolean isThirdPay) {
		this.isThirdPay = isThirdPay;
	}

	
}
