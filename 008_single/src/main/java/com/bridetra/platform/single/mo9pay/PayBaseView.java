/*
 * Base for the payment screens in this package: every BaseView callback is a no-op, and it adds
 * helpers that look up views by id name and wire the shared header and footer. The back button
 * asks the view manager to return to the previous view. The close button asks the user to confirm
 * before leaving the payment. Subclasses set controller in initView, since the back dispatch sends
 * it.
 */
package com.bridetra.platform.single.mo9pay;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.platform.single.constants.Request;
import com.bridetra.platform.single.service.SdkHolder;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.BaseView;

public class PayBaseView extends BaseView {

    protected ImageView closeButton;
    protected ImageView backButton;
    protected TextView footView;

    public PayBaseView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {

    }

    @Override
    public void bindData(Object data) {

    }

    @Override
    public void onEvent(Request request, Object controller) {

    }

    @Override
    public void onEventCode(Request request, int eventCode) {

    }

    @Override
    protected void setupListeners() {

    }

    protected void initFootView() {
        footView = (TextView) findView(getResourceId(("dkMainFootView"))); // 底部文字
    }
    
    protected void initHeadButtons() {
    	backButton=(ImageView)findView(getResourceId("dkMainHeadBack")); // 返回按钮
       closeButton=(ImageView)findView(getResourceId("dkMainHeadClose")); 
        // The listeners are set without null checks, so both header views must exist in the
        // current layout.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// getIdentity identifies this view to the view manager alongside the subclass's
            	// controller.
            	SdkHolder.getInstance().getController().getViewManager().dispatchEvent(controller, Request.ET_BackToLastView, null, getIdentity());
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
		        // The confirmation dialog shows the not-finished tip with "continue buying" and
		        // "return to game" labels; only the listener passed after them has an action, and
		        // false is passed as the last argument.
		        ButtonDialog.getInstance(context)
		                .showTwoButtons(
		                        null,
		                        context.getString(ResourceUtil.getStringId(context,"payment_not_finish_tip")), "继续购买",null,"返回游戏"
		                          ,new View.OnClickListener(){
										@Override
										public void onClick(View v) {
										    // Reports result code 3014 with no order data to the
										    // payment manager before finishing the view manager,
										    // so the caller is notified ahead of the screen
										    // closing.
										    SdkHolder.getInstance().getController().getPaymentManager().notifyResult(3014, (DKOrderInfoData) null);  
											SdkHolder.getInstance()
					                        .getController()
					                        .getViewManager()
					                        .finish();
										}
		                            	
		                            },false).applyStyle("{\"isButtonStyleFlip\":true}");
            }
        });
    }
    /**
     * Dismisses through the view manager, unlike the close dialog, which finishes it and reports a
     * result.
     */
    protected void dismissPayment(){
        SdkHolder.getInstance().getController().getViewManager().dismiss();
    }

    /**
     * Maps an id name to a resource id through ResourceUtil with this view's context; the header
     * and footer helpers pass names, not ids, through it.
     */
    protected int getResourceId(String viewId) {
        return ResourceUtil.getIdId(this.context, viewId);
    }
}
