/*
 * Shows a competition award and collects the mobile number it is delivered to. If the platform has
 * no application context, onCreate relaunches the app's launch activity and closes; otherwise it
 * reads the intent extras, builds the views with the panels hidden and queries the award as
 * request 17. A successful query reveals the panels, fills in the award text and pre-fills a
 * stored mobile. The confirm button then submits the number as request 18. Both requests report to
 * the same onSuccess and onFailure, which branch on requestID; a completed submission broadcasts
 * an award-change intent carrying chessIndexAward and finishes.
 */
package com.bridetra.platform.single.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.response.AwardResponse;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.item.DKCompetitionAwardItem;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.ClickGuard;
import com.bridetra.platform.single.view.DKPhoneEditText;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.network.NetworkUtil;

/**
 * 比赛领奖界面
 *
 */

public class DKGetAwardActivity extends DKBaseActivity implements HttpCallback {

    private TextView titleView;
    private Button closeButton;

    private TextView awardContentView;
    private DKPhoneEditText phoneEditText;
    private ImageButton confirmButton;

    private LinearLayout contentLayout;
    private LinearLayout loadingLayout;

    private String userId;

    private String sessionId;

    private String competitionTitle;

    private String competitionEventTitle;
    private String competitionId;
    private String competitionEventId;

    /**
     * Set only when the award query returns result code 0; the confirm button reads its award id
     * from here.
     */
    private DKCompetitionAwardItem awardItem;

    private TextView loadingMsgView;
    private RelativeLayout loadingContainer;
    private View loadingView;
    private FrameLayout topPanel;
    private ScrollView scrollView;
    private LinearLayout buttonPanel;

    private String eventDate;

    /**
     * Comes from the intent, -1 when absent, and is sent back unchanged in the award-change
     * broadcast.
     */
    private int chessIndexAward;

    AnimationDrawable loadingAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes("dk_activity_get_award"));
        getWindow().setGravity(Gravity.CENTER);

        // Without a platform context the screen cannot work, so the app's launch activity is
        // restarted with CLEAR_TOP and this activity finishes without reading extras or building
        // views.
        if (DKPlatform.getInstance().getApplicationContext() == null) {
            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            readIntentExtras();
            initViews();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userid");
        sessionId = intent.getStringExtra("sessionid");
        eventDate = intent.getStringExtra("event_date");
        competitionId = intent.getStringExtra("competition_id");
        competitionEventId = intent.getStringExtra("competition_event_id");
        competitionTitle = intent.getStringExtra("competition_title");
        competitionEventTitle = intent.getStringExtra("competition_event_title");
        chessIndexAward = intent.getIntExtra("dk_competition_chess_index_award", -1);

    }

    private void initViews() {
        titleView = (TextView) findViewById(getIdRes("dk_txt_title"));
        // A missing title extra is shown as an empty string.
        if (competitionTitle == null) {
            competitionTitle = "";
        }
        titleView.setText(competitionTitle);

        closeButton = (Button) findViewById(getIdRes("dk_btn_close"));

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close and confirm buttons both ignore taps that ClickGuard reports as rapid
                // repeats.
                if(!ClickGuard.getInstance().isRapidClick()) {
                    finish();
                }
            }
        });

        awardContentView = (TextView) findViewById(getIdRes("dkTxtAwardContent"));
        phoneEditText = (DKPhoneEditText) findViewById(getIdRes("phoneEditText"));
        confirmButton = (ImageButton) findViewById(getIdRes("dk_dialog_one_btn"));
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!ClickGuard.getInstance().isRapidClick()) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        // The raw phone text is passed on; submitAwardMobile does the validation.
                        submitAwardMobile(userId, sessionId, awardItem.getAwardId(), phoneEditText.getText().toString());
                    } else {
                        Toast.makeText(DKGetAwardActivity.this,
                                ResourceUtil.getStringRes(DKGetAwardActivity.this, "dk_payment_yeepay_net_error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        contentLayout = (LinearLayout) findViewById(getIdRes("dk_dialog_content"));
        // The content and all three panels start hidden, so nothing but the loading view appears
        // until the query answers.
        contentLayout.setVisibility(View.INVISIBLE);
        loadingLayout = (LinearLayout) findViewById(getIdRes("dkLoadingLayout"));
        loadingMsgView = (TextView) findViewById(getIdRes("dkLoadingMsg"));

        loadingContainer = (RelativeLayout) findViewById(getIdRes("loadingLayout"));
        loadingView = findViewById(getIdRes("loadingView"));
        topPanel = (FrameLayout) findViewById(getIdRes("dk_topPanel"));
        scrollView = (ScrollView) findViewById(getIdRes("dk_scrollView"));
        buttonPanel = (LinearLayout) findViewById(getIdRes("dk_buttonPanel"));

        topPanel.setVisibility(View.INVISIBLE);
        scrollView.setVisibility(View.INVISIBLE);
        buttonPanel.setVisibility(View.INVISIBLE);

        // Without a network only a toast is shown, and the panels stay hidden because no query is
        // sent.
        if (NetworkUtil.isNetworkAvailable()) {
            queryAward(userId, sessionId, competitionId, competitionEventId, eventDate);
        } else {
            Toast.makeText(DKGetAwardActivity.this,
                    ResourceUtil.getStringRes(DKGetAwardActivity.this, "dk_payment_yeepay_net_error"), Toast.LENGTH_SHORT).show();
        }

    }

    private void showLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
            // start is posted to the container so it runs in a later message-queue pass, after the
            // current onCreate and layout work, not during them.
            loadingAnimation = (AnimationDrawable) loadingView.getBackground();
            loadingContainer.post(new Runnable() {

                @Override
                public void run() {
                    loadingAnimation.start();
                }
            });
        }
    }

    private void hideLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The upload indicator is a separate layout from the loading container, with its message taken
     * from a string resource.
     */
    private void showUploading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingMsgView.setText(getStringRes("dk_uploading_award_mobile"));
        }
    }

    private void hideUploading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void queryAward(String userid, String sessionid, String competitionid, String competitioneventid, String date) {
        // Each required value is checked for null or empty; the first failure shows a toast and
        // returns before showLoading, so no request is sent.
        if (userid == null || "".equals(userid)) {
            Toast.makeText(DKGetAwardActivity.this, "Illegal userid", Toast.LENGTH_SHORT).show();
            return;
        }
        if (sessionid == null || "".equals(sessionid)) {
            Toast.makeText(DKGetAwardActivity.this, "Illegal sessionid", Toast.LENGTH_SHORT).show();
            return;
        }
        if (competitionid == null || "".equals(competitionid)) {
            Toast.makeText(DKGetAwardActivity.this, "Illegal competitionid", Toast.LENGTH_SHORT).show();
            return;
        }
        if (competitioneventid == null || "".equals(competitioneventid)) {
            Toast.makeText(DKGetAwardActivity.this, "Illegal competitionEventId", Toast.LENGTH_SHORT).show();
            return;
        }
        if (date == null || "".equals(date)) {
            Toast.makeText(DKGetAwardActivity.this, "Illegal eventDate", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        // The id 17 is used both to build the body and in execute; the same id comes back as
        // requestID in the callbacks.
        String content = RequestBuilder.getInstance().build(17, "userid", userid, "sessionid", sessionid, "competitionid", competitionid, "eventdate", date, "eventid", competitioneventid);
        HttpClient.getInstance().execute("http://sdk-server.example/standalone/queryAward", 17, content, this);

    }

    private void submitAwardMobile(String userid, String sessionid, int awardid, String awardMobile) {
        if (userid == null || "".equals(userid)) {
            Toast.makeText(DKGetAwardActivity.this, "Illegal userid", Toast.LENGTH_SHORT).show();
            return;
        }
        if (sessionid == null || "".equals(sessionid)) {
            Toast.makeText(DKGetAwardActivity.this, "Illegal sessionid", Toast.LENGTH_SHORT).show();
            return;
        }
        // competitionId is read from the field and only checked here; it is not part of the
        // request body.
        if (competitionId == null || "".equals(competitionId)) {
            Toast.makeText(DKGetAwardActivity.this, "Illegal competitionid", Toast.LENGTH_SHORT).show();
            return;
        }

        if (awardMobile == null || "".equals(awardMobile)) {
            Toast.makeText(DKGetAwardActivity.this, getStringRes("dk_please_input_phone_num_1"), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // "13812345678" passes; "1381234567" (10 characters) or "23812345678" is rejected with a
        // toast.
        if (awardMobile.length() != 11 || !awardMobile.startsWith("1")) {
            Toast.makeText(DKGetAwardActivity.this, getStringRes("dk_phone_edit_wrong"), Toast.LENGTH_SHORT).show();
            return;
        }


        showUploading();
        // Request 18 carries the award id from the earlier query together with the typed mobile.
        String content = RequestBuilder.getInstance().build(18, "userid", userid, "sessionid", sessionid, "awardid", awardid, "mobile", awardMobile);
        HttpClient.getInstance().execute("https://sdk-server.example/standalone/ackAward", 18, content, this);

    }

    @Override
    public void onSuccess(int requestID, BaseResponse response, int taskID) {
        if (requestID == 17) {
            hideLoading();
            // The panels are shown whatever the result code is, but the content layout and award
            // text appear only for result code 0.
            topPanel.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            buttonPanel.setVisibility(View.VISIBLE);
            AwardResponse awardResponse = (AwardResponse) response;
            if (response.getResultCode() == 0) {
                contentLayout.setVisibility(View.VISIBLE);
                awardItem = awardResponse.getAwardItem();
                StringBuilder sb = new StringBuilder();
                // The award content is wrapped in a red font tag, inserted as the second format
                // argument of the string resource, and rendered through Html.fromHtml.
                sb.append("<font color='red'>").append(awardItem.getAwardContent()).append("</font>");
                String awardText = String.format(getString(getStringRes("dk_dialog_award_content_txt")), competitionEventTitle, sb.toString());
                awardContentView.setText(Html.fromHtml(awardText));
                String mobile = awardItem.getAwardMobile();
                // A stored mobile is pre-filled only when it has exactly 11 characters; otherwise
                // the field just shows a hint.
                if (mobile == null || "".equals(mobile) || mobile.length() != 11) {
                    phoneEditText.setHint(getStringRes("dk_dialog_write_phone_tip"));
                } else {
                    phoneEditText.setText(awardItem.getAwardMobile());
                    // Puts the cursor after the pre-filled number.
                    phoneEditText.setSelection(phoneEditText.getText().length());
                }
            }

        } else if (requestID == 18) {
            hideUploading();
            // The success toast is shown for any response to request 18; only result code 0 also
            // broadcasts and closes the screen.
            Toast.makeText(DKGetAwardActivity.this, getStringRes("dk_upload_award_mobile_success"), Toast.LENGTH_SHORT)
                    .show();
            if (response.getResultCode() == 0) {
                Intent intent = new Intent("com.bridetra.competition.chess.award.change");
                intent.putExtra("dk_competition_chess_index_award", chessIndexAward);
                sendBroadcast(intent);
                finish();
            }
        }
    }

    @Override
    public void onFailure(int requestID, int httpStatus, int taskID, String errMsg) {
        if (requestID == 18) {
            hideUploading();
            // A taskID of -10001 takes the same path as a successful submission: broadcast the
            // change and finish.
            if (-10001 == taskID) {
                Intent intent = new Intent("com.bridetra.competition.chess.award.change");
                intent.putExtra("dk_competition_chess_index_award", chessIndexAward);
                sendBroadcast(intent);
                finish();
            } else if (1004 == taskID) {
                onSessionInvalid();
            } else {
                Toast.makeText(DKGetAwardActivity.this, getStringRes("dk_upload_award_mobile_failure"), Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (requestID == 17) {
            hideLoading();
            if (1004 == taskID) {
                onSessionInvalid();
            } else {
                // A failed query leaves nothing to show, so apart from 1004 the screen toasts and
                // closes.
                Toast.makeText(DKGetAwardActivity.this, getStringRes("dk_load_data_error"), Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        }
    }

    /**
     * Progress and transport-error callbacks are ignored; results and failures arrive only through
     * onSuccess and onFailure.
     */
    @Override
    public void onProgress(long totalSize, long currSize, int taskID) {

    }

    @Override
    public void onError(HttpCallback.HttpError errType, int taskID) {

    }

}
