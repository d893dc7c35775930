/*
 * Binds prize-card items to rows showing title, validity period and either a state icon or a use
 * button, and turns a click on that button into a request through the remote user service. getView
 * reuses rows via a holder in the row's tag and rebinds text and visibility each time. On click,
 * the current platform user is checked; a Baidu account lacking BDUSS is sent to log in again, and
 * otherwise the request is sent only when the helper app is installed, with a toast during a
 * running download or an install dialog when none runs.
 */
package com.bridetra.platform.adapter;

import android.content.Context;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.bdgame.sdk.core.UserManager;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.game.helper.ex.uservice.IDKUserService;
import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.model.PrizeCardItem;
import com.bridetra.platform.request.RequestFactory;
import com.bridetra.platform.ui.helper.DialogManager;
import com.bridetra.platform.util.ApkInstallChecker;
import com.bridetra.platform.util.DkLog;
import com.bridetra.platform.util.LoginUtil;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.view.user.AccountManagerView;

import java.util.ArrayList;

/**
 * Adapter for prize cards; unused cards get a button that sends a use request through the remote
 * user service.
 */
public class PrizeCardAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    private ArrayList<PrizeCardItem> items = null;
    private String extra;
    /**
     * May be null at construction; the click handler then fetches it from userPage and keeps it
     * here for later clicks.
     */
    IDKUserService remoteService;
    /**
     * The account page supplies a fallback service and receives the restarting flag before
     * relogin; it may be null.
     */
    private AccountManagerView userPage;

    public PrizeCardAdapter(Context context, ArrayList<PrizeCardItem> items, IDKUserService remoteService,String content,AccountManagerView userPage) {
        this.context = context;
        this.extra = content;
        this.items = items;
        this.remoteService = remoteService;
        this.userPage = userPage;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PrizeCardHolder holder = null;

        // Child views are found once per inflated row and cached in the holder set as the row's
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceUtil.getLayoutId(context,
                    "dk_tool_lv_prizecard_port"), null);
            holder = new PrizeCardHolder();
            holder.titleView = (TextView) convertView.findViewById(ResourceUtil
                    .getId(context, "tv_list_prizecard_title"));
            holder.timeView = (TextView) convertView.findViewById(ResourceUtil.getId(
                    context, "tv_valuetime"));
            holder.stateView = (TextView) convertView.findViewById(ResourceUtil.getId(
                    context, "tv_use_state"));
            holder.goButton = (Button) convertView.findViewById(ResourceUtil.getId(
                    context, "btn_goprize"));
            holder.stateIcon = (ImageView) convertView
                    .findViewById(ResourceUtil.getId(context, "iv_use_state"));
            convertView.setTag(holder);
        } else {
            holder = (PrizeCardHolder) convertView.getTag();
        }

        holder.titleView.setText(items.get(position).getTitle());
        // The period is start and end joined by 至, so a start of 1 and an end of 7 read 1至7.
        holder.timeView.setText(new StringBuilder(String.valueOf(items.get(position)
                        .getStartTime())).append("至").append(items.get(position).getEndTime()).toString());
        //1：有效；0：已使用；2：已过期
        if (items.get(position).getState().equals("0")) {
            // Reached for state 0; equals is called on the state itself, so a null state throws
            // before any branch runs.
            holder.goButton.setVisibility(View.INVISIBLE);
            holder.stateIcon.setImageResource(ResourceUtil.getDrawableId(context,
                    "dk_prizecard_used"));
            // Each branch sets all three views' visibility, because a reused row may carry
            // settings from an item in another state; INVISIBLE keeps their space so rows line up.
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateView.setVisibility(View.INVISIBLE);
        } else if (items.get(position).getState().equals("1")) {
            // Only state 1 shows the button, and an invisible button takes no clicks, so the
            // listener set below acts only for these cards.
            holder.goButton.setVisibility(View.VISIBLE);
            holder.stateIcon.setVisibility(View.INVISIBLE);
            holder.stateView.setVisibility(View.INVISIBLE);
        } else {
            // Any state other than 0 and 1, not just 2, lands here and gets the invalid icon.
            holder.goButton.setVisibility(View.INVISIBLE);
            holder.stateIcon.setImageResource(ResourceUtil.getDrawableId(context,
                    "dk_prizecard_invaild"));
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateView.setVisibility(View.INVISIBLE);
        }
        // 点击去使用奖品卡
        holder.goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user comes from the platform manager's context, not the adapter's.
                BDPlatformUser userInfo = UserManager.getInstance().getCurrentUser(
                        DkPlatformManager.getInstance().getContext());
                if (null != userInfo) {
                    // Only Baidu or guest users may use a card; others get a prompt. A null user
                    // does nothing.
                    if (userInfo.getUserType() == BDPlatformUser.UserType.Baidu || userInfo.isGuest()) {
                        // A Baidu user with no BDUSS must log in again first; restarting is
                        // flagged on the page before relogin.
                        if (userInfo.getUserType() == BDPlatformUser.UserType.Baidu
                                && (null == userInfo.getBaiduBDUSS() || userInfo
                                        .getBaiduBDUSS().equals(""))) {
                            if (null != userPage) {
                                userPage.restarting = true;
                            }
                            LoginUtil.relogin(context);
                        } else {
                        // The request goes out only when the helper app is installed; otherwise a
                        // toast shows while a download thread runs, or an install dialog is
                        // offered.
                        if (ApkInstallChecker.isInstalled(context, "com.bridetra.game.helper", AccountManagerView.installSign)) {
							// The fixed code 1 and the built parameter string go to
							// requestWithCode; the card's id, code and title feed the parameter.
							int code = 1;
							RequestFactory factory = RequestFactory.getInstance();
							String requestStr = factory.buildPrizeParam(2,
									items.get(position).getCardId(),
									items.get(position).getCardCode(),
									items.get(position).getTitle(), 0);
                            try {
								// The service may be obtained lazily from the page; if still null,
								// no request is sent. userPage is not checked for null here.
								if(null == remoteService){
									remoteService = userPage.getUserService();
								}
								if (null != remoteService) {
									int codereturn;
									codereturn = remoteService.requestWithCode(code,
											requestStr);
									// The returned code is only logged, at error level, and is not
									// shown to the user.
									DkLog.getLogger(getClass().getName())
											.error("code:" + codereturn);
								}
							} catch (RemoteException e) {
								// A failed remote call is printed and dropped; the user sees no
								// message.
								e.printStackTrace();

							}
						} else if (ApkInstallChecker.getDownloadThread().isAlive()) {
							ToastUtil.show(context, context
									.getString(ResourceUtil.getStringId(context,
											"dk_toast_down_text")));
                        } else {
                            // The shared dialog manager is pointed at the platform's current
                            // activity before the install dialog is requested with the page's
                            // install URL and signature.
                            DialogManager
                                    .getDialogInstance()
                                    .setActivity(DkPlatformManager
                                            .getInstance()
                                            .getCurrentActivity());
                            DialogManager
                                    .getDialogInstance()
									.showInstallDialog(context
                                                    .getString(ResourceUtil
                                                            .getStringId(context, "dk_dialog_install_content_msg")),
                                                            AccountManagerView.installUrl,AccountManagerView.installSign);
                        }
                        }
                    } else {
                        // Users who are neither Baidu nor guest reach this prompt instead of any
                        // request.
                        LoginUtil.showAccountTip();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Holds a row's child views, found once when the row is inflated and read back from the tag on
     * reuse.
     */
    class PrizeCardHolder {
        /** 卡内容描述 **/
        TextView titleView;
        /** 有效期 **/
        TextView timeView;
        /** 未使用 已使用 已过期 **/
        TextView stateView;
        /** 未使用时显示的去使用卡的按钮 **/
        Button goButton;
        /** 已使用 已过期  展示图标**/
        ImageView stateIcon;

        private PrizeCardHolder() {
        }
    }
}
