/*
 * Builds the mo9 payment screen from a GamePropsInfo. It records mo9 as the last third-party pay
 * choice and turns the item into a fresh PendingOrder. It then wires the header and footer and
 * wraps the order in a PayContentView. bindData must run before the content exists, since
 * setupContent reads orderInfo.
 */
package com.bridetra.platform.single.mo9pay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridetra.platform.single.constants.Controller;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.j.PendingOrder;
import com.bridetra.platform.single.ui.widget.PayContentView;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.SharedPrefs;

public class Mo9PayView extends PayBaseView{
    
	PendingOrder orderInfo;
    GamePropsInfo propsInfo;
    RelativeLayout hintContainer;
    /**
     * Same Context given to the superclass; used for SharedPrefs and PayContentView.
     */
    Context context2;
    public Mo9PayView(Context context) {
        super(context);
        context2=context;
        
    }

    @Override
    public void bindData(Object data) {
    	
        // Written before any other step, so the preference is updated even if the cast or the
        // layout lookups below fail.
        SharedPrefs.getInstance(context2).putString("share_last_thirdpay", "mo9");
        propsInfo = (GamePropsInfo) data;
        bindPropsInfo(propsInfo);
        
        // container first holds the inflated layout; setupContent later replaces it with the
        // PayContentView, while hintContainer keeps pointing into the inflated one.
        container = (ViewGroup) View.inflate(context, ResourceUtil.getLayoutId(context, "dk_new_main_payview"), null);
		hintContainer = (RelativeLayout) container.findViewById(ResourceUtil.getIdId(context,
				"hintContainer"));
		hintContainer.removeAllViews();
		
        // Must follow bindPropsInfo, because PayContentView is built from orderInfo.
        setupContent();

    }

    private void setupContent() {
    	// initHeadButtons and initFootView run while container is still the inflated layout,
    	// before it is reassigned below.
    	initHeadButtons();
    	initFootView();
        PayContentView contentView = new PayContentView(context2,orderInfo);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        container = contentView;
    }
    
    public void bindPropsInfo(GamePropsInfo propsInfo) {
        // Each call creates a new order and replaces any earlier one; its id is a RandomUtil
        // string requested at length 15, price, item id and title come straight from the props,
        // and the props' userdata goes to extInfo.
        orderInfo = new PendingOrder(context);
        orderInfo.setOrderId(RandomUtil.randomString(15));
        orderInfo.setPrice(propsInfo.getPrice());
        orderInfo.setDesc(propsInfo.getTitle());
        orderInfo.setItemId(propsInfo.getPropsId());
        orderInfo.itemName=propsInfo.getTitle();

        // Channel "mo9" matches the value bindData saves in SharedPrefs.
        orderInfo.setChannel("mo9");
        orderInfo.setStatus("0");
        orderInfo.createTime = System.currentTimeMillis();
        orderInfo.extInfo = propsInfo.getUserdata();
    }

    @Override
    protected void initView() {
    	// Sets the controller that PayBaseView sends when the back button dispatches an event.
    	controller=Controller.VT_PayMo9View;

    }
    
}
