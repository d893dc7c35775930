/*
 * Shows a dialog that offers up to three other usernames when the chosen one is already
 * registered. The static show builds the dialog only when at least one suggestion exists, and
 * stores the list and listener before showing it. Otherwise it shows a toast instead. createView
 * puts one suggestion on each button and sends every button and the close image to onClick.
 * onClick passes the chosen name or the close event to the listener, then dismisses. fitToScreen
 * sets a fixed width from the screen size and lets the height wrap its content.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 用户名已被注册时的建议弹框
 * 使用方法：UsernameSuggestionDialog.show()
 */
public class UsernameSuggestionDialog extends PayDialogBase {

    //最多使用3个按钮
    private Button nameButton1;
    private Button nameButton2;
    private Button nameButton3;

    //关闭
    private ImageView closeButton;

    //数据与事件
    private List<String> suggestions;

    //回调接口（可选择、可关闭）
    public interface SuggestionSelectListener {
        //选择
        void onSelect(String username);

        //关闭
        void onClose();
    }
    private SuggestionSelectListener listener;

    public UsernameSuggestionDialog(Context context) {
        super(context);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // The layout must contain btn_name_1 to btn_name_3 and img_close, because each view is
        // found by resource name and used without a null check.
        View content = inflater.inflate(ResourceUtil.getLayoutId(
                context, "bdp_dialog_suggestion_username"), null);

        //按钮们
        nameButton1 = (Button) content.findViewById(
                ResourceUtil.getViewId(context, "btn_name_1"));
        nameButton2 = (Button) content.findViewById(
                ResourceUtil.getViewId(context, "btn_name_2"));
        nameButton3 = (Button) content.findViewById(
                ResourceUtil.getViewId(context, "btn_name_3"));

        //关闭
        closeButton = (ImageView) content.findViewById(
                ResourceUtil.getViewId(context, "img_close"));

        // Suggestions must be set before the view is created, because they are read only here.
        if(null != suggestions && 0 < suggestions.size()) {
            //至少显示一个
            nameButton1.setVisibility(View.VISIBLE);
            // Suggestions after the third are ignored. A button with no matching suggestion keeps
            // the visibility its layout gives it and gets no click handler. With two suggestions,
            // buttons 1 and 2 are filled and button 3 is left as it is.
            nameButton1.setText(suggestions.get(0));
            nameButton1.setOnClickListener(this);
            if(1 < suggestions.size()) {
                nameButton2.setVisibility(View.VISIBLE);
                nameButton2.setText(suggestions.get(1));
                nameButton2.setOnClickListener(this);
            }
            if(2 < suggestions.size()) {
                nameButton3.setVisibility(View.VISIBLE);
                nameButton3.setText(suggestions.get(2));
                nameButton3.setOnClickListener(this);
            }
        }

        // The close image always gets the handler, even when no suggestion button does.
        closeButton.setOnClickListener(this);

        return content;
    }

    @Override
    public int fitToScreen() {
        // In portrait (1) the width comes from the screen height, in landscape (0) from the screen
        // width, with 10dp taken off each side. Any other value gives width 0.
        int currentOrientation = DeviceInfo.getScreenOrientation(context);
        //设定了一些偏移量
        int horizontalMM = DeviceInfo.dipToPx(context, 10.0F);
        int width = 0;
        if (currentOrientation == 1) {
            // Example: with a screen height of 1920px and 10dp equal to 30px, the width is 1920 -
            // 2 * 30 = 1860px.
            width = DeviceInfo.getScreenHeight(context)
                    - horizontalMM * 2;
        } else if (currentOrientation == 0) {
            width = DeviceInfo.getScreenWidth(context)
                    - horizontalMM * 2;
        }

        //固定宽度，高度自适应
        getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The orientation is returned as read, so a caller can see which case chose the width.
        return currentOrientation;
    }

    /**
     * Both setters are private, so the list and listener are set only through the static show.
     */
    private void setSuggestions(List<String> suggestions) {
        this.suggestions = suggestions;
    }

    private void setListener(SuggestionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener, every click just dismisses, including a button click.
     */
    @Override
    public void onClick(View v) {
        if(null == listener) {
            dismiss();
            return;
        }

        // Views are told apart by identity. A click from any other view does nothing when a
        // listener is set.
        if(v == nameButton1) {
            // Index access is safe only because a button has a click handler just when its
            // suggestion exists.
            listener.onSelect(suggestions.get(0));
            dismiss();
        } else if(v == nameButton2) {
            listener.onSelect(suggestions.get(1));
            dismiss();
        } else if(v == nameButton3) {
            listener.onSelect(suggestions.get(2));
            dismiss();
        } else if(v == closeButton) {
            // Close follows the same order as selection: the callback runs first, then the dialog
            // is dismissed.
            listener.onClose();
            dismiss();
        }
    }

    /**
     * 根据建议内容来进行显示与否判断
     * @param context
     * @param suggestions
     */
    public static void show(Context context, List<String> suggestions,
                            SuggestionSelectListener listener) {
        // With a null or empty list no dialog is created and the listener is never called. The
        // user sees only the name-taken toast.
        if(null != suggestions && 0 < suggestions.size()) {
            UsernameSuggestionDialog dialog = new UsernameSuggestionDialog(context);
            dialog.setSuggestions(suggestions);
            dialog.setListener(listener);
            dialog.show();
        } else {
            //没有建议可用，提示用户名已被使用
            ToastUtil.show(context, ResourceUtil.getStringId(
                    context, "bdp_account_register_name_exist_tip"));
        }
    }

}
