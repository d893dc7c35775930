/*
 * Shows a titled tip with a single OK action, whose click is forwarded to an optional OnOkListener
 * set by the caller. Text is prepared in the constructor. The views are found in createContentView
 * and filled in onContentViewCreated before the base class handles the created view.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.bridetra.platform.single.util.ResourceUtil;

public class TipBaiduLoginController extends BaseController {
    private String title;
    
    private String content;
    
    private TextView titleView;
    
    private TextView contentView;
    
    private TextView okView;
    
    /**
     * Optional: while null, tapping OK does nothing. It is read at click time, so setting it after
     * the view is built still takes effect.
     */
    private OnOkListener okListener;
    
    public TipBaiduLoginController(ControllerStack host, String title, String content) {
        super(host);
        
        this.title = title;
        // For null or empty input, content stays null. Otherwise each two-character backslash-n
        // sequence becomes a real newline, so Line1, backslash, n, Line2 is shown on two lines.
        if(!TextUtils.isEmpty(content)) {
            // turn escaped line breaks into real ones
            this.content = content.replace("\\n", "\n");
        }
    }
    
    @Override
    protected View createContentView(Activity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int contentId = ResourceUtil.getLayoutId(context, "bdp_view_controller_account_tip_baidu_login");
        
        View contentView = inflater.inflate(contentId, null);
        titleView = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "txt_title"));
        this.contentView = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "txt_content"));
        okView = (TextView) contentView.findViewById(ResourceUtil.getViewId(context, "txt_ok"));
        
        return contentView;
    }

    @Override
    protected void onContentViewCreated(Activity context, View contentView) {
        // Reads the view fields assigned in createContentView, so that method must have run first.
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
        
        super.onContentViewCreated(context, contentView);
    }

    public void setOnOkListener(OnOkListener listener) {
        this.okListener = listener;
    }
    
    public interface OnOkListener {
        void onOk();
    }
}
