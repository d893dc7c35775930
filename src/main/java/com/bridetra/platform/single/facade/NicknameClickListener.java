/*
 * Handles the submit click of a nickname dialog. It checks the typed nickname and the network,
 * reads the current user's id and session id from the local store, and sends the nickname with the
 * score through AccountServiceProvider.changeUpload. On success it saves the nickname locally,
 * stores the score and the returned rank as best values in PreferenceStore, closes the dialog and
 * has CompetitionScoreManager show a follow-up dialog. On failure it maps the error code to a
 * message in errorText. The submit button stays disabled and the progress layout visible from the
 * request until either callback runs.
 */
package com.bridetra.platform.single.facade;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.account.UserSession;
import com.bridetra.platform.single.bean.UserInfo;
import com.bridetra.platform.single.db.UserDaoManager;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.net.response.ChangeUploadResponse;
import com.bridetra.platform.single.request.AccountServiceProvider;
import com.bridetra.platform.single.request.ResponseListener;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ToastUtil;

/**
 * Every collaborator arrives through the constructor and is kept final, so one instance serves
 * repeated clicks on the same dialog.
 */
class NicknameClickListener implements View.OnClickListener {
    /**
     * Used for debug logging and to build the dialog shown after a successful upload.
     */
    final CompetitionScoreManager manager;

    private final EditText nickNameField;
    private final Activity activity;

    private final ImageButton submitButton;
    private final LinearLayout progressLayout;
    private final String gameKey;
    private final String gameSecret;
    private final int score;

    private final String extraInfo;
    private final String extraData;

    private final PreferenceStore preferenceStore;
    private final Dialog dialog;
    /**
     * Not sent with the request; it is only passed through to the follow-up dialog.
     */
    private final int bestCount;
    /**
     * Receives the mapped error message when the upload fails.
     */
    private final TextView errorText;

    NicknameClickListener(CompetitionScoreManager manager, EditText nickNameField, Activity activity, ImageButton submitButton, LinearLayout progressLayout, String gameKey, String gameSecret, int score, String extraInfo, String extraData, PreferenceStore preferenceStore, Dialog dialog, int bestCount, TextView errorText) {
        this.manager = manager;
        this.nickNameField = nickNameField;
        this.activity = activity;
        this.submitButton = submitButton;
        this.progressLayout = progressLayout;
        this.gameKey = gameKey;
        this.gameSecret = gameSecret;
        this.score = score;
        this.extraInfo = extraInfo;
        this.extraData = extraData;
        this.preferenceStore = preferenceStore;
        this.dialog = dialog;
        this.bestCount = bestCount;
        this.errorText = errorText;
    }

    @Override
    public void onClick(View v) {
        final String nickName = nickNameField.getText().toString();
        // An empty nickname shows a toast and returns before any request is sent or the button is
        // changed.
        if (null == nickName || "".equals(nickName)) {
            ToastUtil.showToast(activity, activity.getString(ResourceUtil.getResourceId(activity, "dk_dialog_complete_nickname_error_null")));
            return;
        }
        // Length counts chars, so a one-character nickname such as A is rejected with the hint
        // text.
        if (nickName.length() < 2) {
            ToastUtil.showToast(activity, activity.getString(ResourceUtil.getResourceId(activity, "dk_nick_name_edit_hint")));
            return;
        }
        // No request is sent while offline, and the button stays enabled so the user can retry.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast(activity, activity.getString(ResourceUtil.getResourceId(activity, "dk_payment_yeepay_net_error")));
            return;
        }
        // The user id and session id sent with the upload come from the stored session looked up
        // with state 2.
        UserSession userSession = UserDaoManager.getDao().getLoginUserByState(2);
        final String userId = userSession.getUserId();
        final String sessionId = userSession.getSessionId();

        // The button stays disabled until onResult or onError re-enables it, so a second click
        // cannot send a duplicate request while one is pending.
        submitButton.setEnabled(false);
        progressLayout.setVisibility(View.VISIBLE);
        // The empty string fills the seventh argument, and extraInfo and extraData are forwarded
        // as given.
        AccountServiceProvider.getInstance().changeUpload(userId, sessionId, nickName, gameKey, gameSecret, score, "", extraInfo, extraData, new ResponseListener() {

            // These copies hold the same references as the outer fields, while nickName, userId
            // and sessionId are captured as final locals.
            private final LinearLayout progressLayout = NicknameClickListener.this.progressLayout;
            private final PreferenceStore preferenceStore = NicknameClickListener.this.preferenceStore;
            private final int score = NicknameClickListener.this.score;
            private final ImageButton submitButton = NicknameClickListener.this.submitButton;
            private final Activity activity = NicknameClickListener.this.activity;
            private final Dialog dialog = NicknameClickListener.this.dialog;
            private final int bestCount = NicknameClickListener.this.bestCount;
            private final TextView errorText = NicknameClickListener.this.errorText;

            @Override
            public void onResult(int flag, Object obj) {
                NicknameClickListener.this.manager.logDebug("onRequestSuccess()!");
                progressLayout.setVisibility(View.GONE);
                // The cast expects the provider to deliver a ChangeUploadResponse on success.
                ChangeUploadResponse changeUploadResponse = (ChangeUploadResponse) obj;
                int rank = changeUploadResponse.getRankNew();
                NicknameClickListener.this.manager.logDebug("rankNew == " + rank);

                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(userId);
                userInfo.setNickName(nickName);
                // Saves the accepted nickname with the user id in the local user store.
                UserDaoManager.getDao().saveUser(userInfo);
                // The uploaded score and the server's rank become the stored best values; for
                // example, score 1200 and rankNew 35 are written under these two keys.
                preferenceStore.putInt("dk_competition_nonchess_bests_value", score);
                preferenceStore.putInt("dk_competition_nonchess_rank_best_number", rank);
                submitButton.setEnabled(true);
                // The welcome text is the nickname followed by the resource string, so Ana gives
                // Ana plus that string.
                String welcome = nickName + activity.getString(ResourceUtil.getResourceId(activity, "dk_welecome"));
                // The null and isShowing checks make dismiss run only on a dialog that is on
                // screen.
                if ((dialog != null) && (dialog.isShowing())) {
                    dialog.dismiss();
                }
                // The follow-up dialog is created and shown only after the nickname dialog has
                // been dismissed.
                NicknameClickListener.this.manager.createFirstUploadDialog(activity, welcome, score, rank, bestCount).show();
            }

            @Override
            public void onError(int flag, int errCode, String obj) {
                progressLayout.setVisibility(View.GONE);
                submitButton.setEnabled(true);
                // Codes 504, 1000 and 1001 share the network message. Any code not listed leaves
                // errorText unchanged, although the button and progress layout are still reset
                // above.
                switch (errCode) {
                    case 504:
                    case 1000:
                    case 1001:
                        errorText.setText(ResourceUtil.getResourceId(activity, "dk_user_requesterror_net_dead"));
                        break;
                    case -99999:
                        errorText.setText(ResourceUtil.getResourceId(activity, "dk_status_complete_nickname_99999"));
                        break;
                    case -10005:
                        errorText.setText(ResourceUtil.getResourceId(activity, "dk_status_complete_nickname_10005"));
                        break;
                    case -10003:
                        errorText.setText(ResourceUtil.getResourceId(activity, "dk_status_complete_nickname_10003"));
                        break;
                    case -10002:
                        errorText.setText(ResourceUtil.getResourceId(activity, "dk_status_complete_nickname_10002"));
                        break;
                    case -10001:
                        errorText.setText(ResourceUtil.getResourceId(activity, "dk_status_complete_nickname_10001"));
                }
            }

            // onStart and onFinish do nothing; the UI state is set before the call and reset in
            // onResult and onError.
            @Override
            public void onStart(int flag) {
            }

            @Override
            public void onFinish(int flag) {
            }
        });
    }
}
