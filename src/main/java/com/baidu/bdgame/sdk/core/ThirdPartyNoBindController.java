/*
 * Shows a notice with a close image and an OK button. Close pops the current controller, or
 * finishes the activity when nothing is popped. OK replaces this screen with a login screen chosen
 * from the configured default platform type. Views are looked up by resource name in
 * createContentView and wired in onContentViewCreated, so the second relies on the first having
 * run.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import com.bridetra.platform.single.util.ResourceUtil;

public class ThirdPartyNoBindController extends BaseController {
    private ImageView closeImage;
    
    private Button okButton;
    
    public ThirdPartyNoBindController(ControllerStack host) {
        super(host);
    }

    @Override
    protected View createContentView(Activity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Layout and view ids are resolved by name at runtime through ResourceUtil, so these
        // strings must match the resource names packaged with the app.
        int contentId = ResourceUtil.getLayoutId(context, "bdp_view_controller_account_third_party_no_bind");
        
        View contentView = inflater.inflate(contentId, null);
        
        closeImage = (ImageView) contentView.findViewById(ResourceUtil.getViewId(context, "img_close"));
        
        okButton = (Button) contentView.findViewById(ResourceUtil.getViewId(context, "btn_ok"));
        
        return contentView;
    }

    @Override
    protected void onContentViewCreated(Activity context, View contentView) {
        closeImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // When popController returns false, the activity itself is finished instead.
                if(!popController(null)) {
                    finishActivity();
                }
            }
        });
        
        okButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                BaseController controller = null;
                Bundle arguments = null;
                // pick the login screen matching the configured account platform
                switch(BdGameApi.getDefaultPlatformType(getAppContext())) {
                case 1:
                    controller = new LoginController(getHost());
                    break;
                case 2:
                    controller = new PassportController(getHost());
                    
                    arguments = new Bundle();
                    arguments.putInt("bundle_key_index", 0);
                    break;
                default:
                    controller = new HomeController(getHost());
                    break;
                }
                
                replaceController(controller, arguments);
            }
        });
    }

}
