/*
 * Provides the shared base for payment screens: empty hooks for the BaseView callbacks, lookups of
 * header and footer views by resource name, and the header's back and close behavior. Back
 * forwards a back-to-last-view command to the pay context's container. Close opens a confirm
 * dialog through the shared PayDialog; its return-to-game button reports a result and finishes the
 * container. exitPayFlow asks the same container to exit everything.
 */
package com.bridetra.platform.single.ui.pay;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.BaseView;

public class PayBaseView extends BaseView{

	protected ImageView backButton,closeButton;
	protected TextView footerView;
	
	public PayBaseView(Context context) {
		super(context);
	}
	
	/**
	 * These hooks are no-ops here, so the base class ignores initial data, updates and errors
	 * unless a subclass overrides them.
	 */
	@Override
	public void initWithData(Object extraData) {
	}

	@Override
	public void updateWithData(EventType viewType, Object data) {
	}

	@Override
	public void onError(EventType errorStateType, int infoType) {
	}

	@Override
	protected void setViewType() {
	}

	@Override
	protected void setListener() {
	}
	
	protected void initFooterView(){
		footerView = (TextView) this.findViewById(getResId("dkMainFootView"));
	}
	/**
	 * 初始化头部视图
	 * */
	protected void initHeaderView(){
		// Both ids are resolved by name at runtime, so the layout in use must define
		// dkMainHeadBack and dkMainHeadClose.
		backButton = (ImageView) this.findViewById(getResId("dkMainHeadBack"));
		closeButton = (ImageView) this.findViewById(getResId("dkMainHeadClose"));
		
		//点击返回按钮
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The command carries this view's type and id alongside ET_BackToLastView.
				SdkManager.getInstance().getPayContext().getContainer().onUICommand(mViewType,
						EventType.ET_BackToLastView,null,
						PayBaseView.this.getViewId());
			}
		});
		
		//点击关闭 按钮
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null listener for the first button makes it just dismiss the dialog, so
				// continuing keeps the user on this screen. Passing false hides the dialog's own
				// close button, and the recent-pay icons show only when this is not a third-party
				// pay. applyStyle must come after showTwoButtonDialog because it needs the dialog
				// that call builds; it replaces the default style with the flipped button look.
				PayDialog.getInstance(mContext)
				.showTwoButtonDialog(null, 
						mContext.getString(ResourceUtil.getStringId(mContext, "payment_not_finish_tip")), 
						"继续购买",
						null,
						"返回游戏", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 回调结果码 3014 后结束支付容器
								SdkManager.getInstance().getPayContext().getPayResultHandler().onPayResult(3014, null);
								SdkManager.getInstance().getPayContext().getContainer().finish();
							}
						},false,"DKPayBaseView.initViewHeader",!isThirdPay())
						.applyStyle("{\"isButtonStyleFlip\":true}");
			}
		});
	}
	
	/**
	 * 退出支付流程
	 * */
	protected void exitPayFlow(){
		//退出充值流程
		SdkManager.getInstance().getPayContext().getContainer().exitAll();
	}
	/**
	 * 获取R文件下的资源id
	 * @param name 资源名字
	 * @return 资源id
	 * */
	protected int getResId(String name){
		// Returns whatever id ResourceUtil finds for this name in mContext.
		return ResourceUtil.getId(mContext, name);
	} 
}
