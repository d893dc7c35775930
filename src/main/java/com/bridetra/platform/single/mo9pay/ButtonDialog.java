/*
 * Builds modal message dialogs with one or two buttons on a layout from ExitDialogHelper. Callers
 * get an object from create, which is new on each call, or from getInstance, which reuses one
 * static object. They may set width, click and dismiss listeners through chained setters, then
 * call showOneButton or showTwoButtons. Each show call runs initDialog, which closes a dialog this
 * object still shows, creates a new one, applies the default style and wires the head and
 * first-button listeners; the show method then fills in the title, message and buttons.
 */
package com.bridetra.platform.single.mo9pay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bridetra.platform.single.util.ExitDialogHelper;
import com.bridetra.platform.single.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonDialog {
    /**
     * Applied by every initDialog, so any style set before a show call is reset: buttons shown and
     * not flipped.
     */
    private static final String DEFAULT_STYLE = "{\"isButtonStyleFlip\":false,\"isButtonShow\":true}";
    /**
     * Shared object for getInstance. Its listener and width settings persist between callers until
     * they are changed.
     */
    private static ButtonDialog instance;
    private Dialog dialog;
    private Context context;
    private OnClickListener defaultClickListener = null;
    private OnClickListener clickListener = null;
    private OnDismissListener dismissListener = null;
    /**
     * When true, initDialog sets the container width to half the screen, for example 540 px on a
     * 1080 px display.
     */
    private boolean isLessWidth = false;

    private ButtonDialog() {
    }

    /**
     * 创建一个dialog
     * 
     * @param context
     * @return
     */
    public static synchronized ButtonDialog create(Context context) {
        // Each call returns a fresh object whose default listener dismisses its own dialog.
        final ButtonDialog dialog = new ButtonDialog();
        dialog.context = context;
        dialog.defaultClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.dialog != null) {
                    dialog.dialog.dismiss();
                }
            }
        };
        return dialog;
    }

    /**
     * 获得按钮对话框 一些公用方法
     * 
     * @return
     */
    public static synchronized ButtonDialog getInstance(Context context) {
        if (instance == null) {
            instance = new ButtonDialog();
        }

        instance.context = context;
        instance.defaultClickListener = new DismissClickListener();
        return instance;
    }

    /**
     * Takes effect at the next initDialog, not on a dialog that is already showing.
     */
    public ButtonDialog setFullWidth(boolean full) {
        isLessWidth = full;
        return this;
    }

    /**
     * 按钮点击事件处理
     */
    public ButtonDialog setClickListener(OnClickListener listener) {
        clickListener = listener;
        return this;
    }

    /**
     * initDialog attaches this listener and then clears it, so it applies to the next dialog only.
     */
    public ButtonDialog setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    /**
     * 根据传入的 {"isButtonShow": true/false, "isButtonStyleFlip":true/false}
     * 切换两个按钮的显示样式及按钮区域的显示
     */
    public ButtonDialog applyStyle(String json) {
        // Needs a dialog created by initDialog. Keys that are absent leave that part unchanged.
        // Bad JSON, or a key whose value is not a boolean, is logged, and any keys after it are
        // skipped.
        try {
            JSONObject jData = new JSONObject(json);

            if (jData.has("isButtonStyleFlip")) {
                Button btnCancel = (Button) dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_btn1"));
                Button btnConfirm = (Button) dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_btn2"));
                // Flip true swaps the two looks: the first button gets white text on the pointer
                // selector and the second gets dark text on the quit selector.
                if (jData.getBoolean("isButtonStyleFlip")) {
                    btnCancel.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_btn_pointer_game_selector"));
                    btnCancel.setTextColor(Color.WHITE);
                    btnConfirm.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_btn_confirm_quit_selector"));
                    btnConfirm.setTextColor(ResourceUtil.getColor(context, "dk_color_333333"));
                } else {
                    btnCancel.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_btn_confirm_quit_selector"));
                    btnCancel.setTextColor(ResourceUtil.getColor(context, "dk_color_333333"));
                    btnConfirm.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_btn_pointer_game_selector"));
                    btnConfirm.setTextColor(Color.WHITE);
                }
            }

            if (jData.has("isButtonShow")) {
                if (jData.getBoolean("isButtonShow")) {
                    setButtonsVisible(true);
                } else {
                    setButtonsVisible(false);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 两个按钮的dilog
     * 
     * @param title
     * @param content
     * @param button1Txt
     * @param listener1st
     * @param button2Txt
     * @param listener2nd
     * @param backEnabled 是否显示关闭按钮
     */
    public ButtonDialog showTwoButtons(String title, String content, String button1Txt, final OnClickListener listener1st,
            String button2Txt, final OnClickListener listener2nd, boolean backEnabled) {

        // A null content returns without building anything, so any dialog on screen is left as it
        // is.
        if (content == null) {
            return this;
        }

        initDialog();

        if (title != null) {
            ((TextView) dialog.findViewById(ResourceUtil.getId(context, "dkMainHeadTxt"))).setText(title);
        }

        TextView txtMsg1st = (TextView) dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_tv_main"));
        setMessage(txtMsg1st, content);

        Button btn1st = (Button) dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_btn1"));
        btn1st.setVisibility(View.VISIBLE);
        if (button1Txt != null) {
            btn1st.setText(button1Txt);
        }
        // When the caller's listener is null, the button falls back to dismissing this dialog.
        btn1st.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener1st != null) {
                    listener1st.onClick(v);
                } else {
                    dialog.dismiss();
                }
            }
        });

        Button btn2nd = (Button) dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_btn2"));
        if (button2Txt != null) {
            btn2nd.setText(button2Txt);
        }
        btn2nd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener2nd != null) {
                    listener2nd.onClick(v);
                } else {
                    dialog.dismiss();
                }
            }
        });

        // The close button is hidden only when backEnabled is false; a new dialog shows it
        // otherwise.
        if (!backEnabled) {
            dialog.findViewById(ResourceUtil.getId(context, "dkMainHeadClose")).setVisibility(View.GONE);
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    /**
     * 一个按钮的dialog
     * 
     * @param title
     * @param content
     * @param buttonTxt
     * @param listener
     * @param backEnabled 是否显示关闭按钮
     */
    public ButtonDialog showOneButton(String title, String content, String buttonTxt, final OnClickListener listener,
            boolean backEnabled) {

        if (content == null) {
            return this;
        }

        initDialog();

        if (title != null) {
            ((TextView) dialog.findViewById(ResourceUtil.getId(context, "dkMainHeadTxt"))).setText(title);
        }

        TextView txtMsg = (TextView) dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_tv_main"));
        setMessage(txtMsg, content);

        // The first button is hidden, so the second button serves as the only one.
        dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_btn1")).setVisibility(View.GONE);

        Button btn2nd = (Button) dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_btn2"));
        if (buttonTxt != null) {
            btn2nd.setText(buttonTxt);
        }
        btn2nd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dialog.dismiss();
                }
            }
        });

        if (!backEnabled) {
            dialog.findViewById(ResourceUtil.getId(context, "dkMainHeadClose")).setVisibility(View.GONE);
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public Dialog getDialog() {
        return dialog;
    }

    protected void setButtonsVisible(boolean visible) {
        if (visible) {
            // Shows or hides the whole button area rather than single buttons.
            dialog.findViewById(ResourceUtil.getId(context, "btnContainer")).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(ResourceUtil.getId(context, "btnContainer")).setVisibility(View.GONE);
        }
    }

    protected void initDialog() {
        // Dismisses an earlier dialog still on screen before replacing it, without running its
        // dismiss listener.
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        // Each call creates a new dialog, so views looked up from an earlier dialog no longer
        // belong to the one on screen.
        dialog = ExitDialogHelper.createPaymentDialog(context);

        if (isLessWidth) {
            RelativeLayout container = (RelativeLayout) dialog.findViewById(ResourceUtil.getId(context, "dk_viewcontainer"));
            LayoutParams lp = (LayoutParams) container.getLayoutParams();

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            lp.width = dm.widthPixels / 2;
        }

        applyStyle(DEFAULT_STYLE);

        if (clickListener != null) {
            dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_btn1")).setOnClickListener(clickListener);
            dialog.findViewById(ResourceUtil.getId(context, "dkMainHeadBack")).setOnClickListener(clickListener);
            dialog.findViewById(ResourceUtil.getId(context, "dkMainHeadClose")).setOnClickListener(clickListener);
        } else {
            dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_btn1")).setOnClickListener(defaultClickListener);
            dialog.findViewById(ResourceUtil.getId(context, "dkMainHeadBack")).setOnClickListener(defaultClickListener);
            dialog.findViewById(ResourceUtil.getId(context, "dkMainHeadClose")).setOnClickListener(defaultClickListener);
        }
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
            // Clearing it here makes a later dialog not inherit this listener.
            dismissListener = null;
        }

    }

    private void setMessage(TextView messageView, String message) {
        // Messages longer than 15 characters get six leading spaces and default gravity; for
        // example, a 20-character message becomes 26 characters. Shorter ones are centred.
        if (message.length() > 15) {
            message = "      " + message;
            messageView.setGravity(Gravity.NO_GRAVITY);
        } else {
            messageView.setGravity(Gravity.CENTER);
        }
        messageView.setText(message);
    }

    /**
     * Always dismisses the shared instance's dialog; dialogs built by create get their own
     * listener.
     */
    static class DismissClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Reads the static instance at click time, so it dismisses whatever dialog the shared
            // object holds at that moment.
            if (instance.dialog != null) {
                instance.dialog.dismiss();
            }
        }
    }
}
