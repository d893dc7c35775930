/*
 * Displays an upgrade-complete message with a title, a body and one OK action that calls back
 * through OnUpgradeOkListener. The constructor converts escaped line breaks, and createContentView
 * looks up the three text views by resource name. onContentViewCreated fills the texts and wires
 * the click before delegating to the base class.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.bridetra.platform.single.util.ResourceUtil;

public class UpgradeDoneController extends BaseController {
    private String title;
    
    private String content;
    
    private TextView titleView;
    
    private TextView contentView;
    
    private TextView okView;
    
    /**
     * May stay null, in which case OK has no effect. UpgradeFlow sets it so that OK calls its
     * showLoginPrompt.
     */
    private OnUpgradeOkListener okListener;
    
    public UpgradeDoneController(ControllerStack host, String title, String content) {
        super(host);
        
        this.title = title;
        // Null or empty content leaves the field null. Non-empty text has each literal backslash-n
        // pair turned into a newline character.
        if(!TextUtils.isEmpty(content)) {
            // turn escaped line breaks into real ones
            this.content = content.replace("\\n", "\n");
        }
    }
    
    @Override
    protected View createContentView(Activity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int contentId = ResourceUtil.getLayoutId(context, "bdp_view_controller_account_tip_upgrade_done");
        
        View contentView = inflater.inflate(contentId, null);
        titleView = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "txt_title"));
        this.contentView = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "txt_content"));
        okView = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "txt_ok"));
        
        return contentView;
    }

    @Override
    protected void onContentViewCreated(Activity context, View contentView) {
        titleView.setText(title);
        this.contentView.setText(content);
        
        okView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(okListener != null) {
                    okListener.onOk();
                }
            }
        });
        
        // Base handling runs last, after the texts and the click listener are in place.
        super.onContentViewCreated(context, contentView);
    }

    public void setOnOkListener(OnUpgradeOkListener listener) {
        this.okListener = listener;
    }
    
    public interface OnUpgradeOkListener {
        void onOk();
    }
}
