package com.bridetra.platform.single.ui;

import static com.bridetra.platform.single.ui.DKPayCenterActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.bean.UserInfo;
import com.bridetra.platform.single.db.UserDaoManager;
import com.bridetra.platform.single.item.CompetitionItem;
import com.bridetra.platform.single.item.DKCompetitionItem;
import com.bridetra.platform.single.item.NonchessMyRankItem;
import com.bridetra.platform.single.request.AccountServiceProvider;
import com.bridetra.platform.single.request.ResponseListener;
import com.bridetra.platform.single.service.AppConfig;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.ClickGuard;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.stub.server.Single003Routes;
import com.bridetra.test.SdkTestRunner;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The competition screens: the player's rank list, and claiming an award with its mobile. */
@RunWith(SdkTestRunner.class)
public class DKRankActivityTest {

    private Application app;
    private String userId;

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        app = RuntimeEnvironment.getApplication();
        DKPlatform.getInstance().setApplicationContext(app);
        AppConfig.getInstance().setContext(app);
        // A new id per test keeps accounts added to the stub server by other tests apart from this
        // one.
        userId = "r" + System.nanoTime();
        // The session id "s-" + id is the one the saved user carries below, and the one upload()
        // sends.
        Single003Routes.addAccount(userId, "racer", "pass123", "s-" + userId);
        UserInfo user = new UserInfo();
        user.setUserId(userId);
        user.setSessionId("s-" + userId);
        user.setUserState(2);
        user.setLoginMarkTime(new java.util.Date());
        UserDaoManager.getDao().saveUser(user);
    }

    /**
     * Uploads one score for event e1 of competition 3001 and waits for the server's answer. An
     * error also ends the wait, so a failed upload does not hang here but also does not fail the
     * test.
     */
    private void upload(String uid, int score) throws Exception {
        // A one-element array, because the anonymous listener may only capture effectively final
        // locals.
        final boolean[] done = {false};
        AccountServiceProvider.getInstance().uploadRecord(uid, "s-" + uid, "3001", "e1", score, "", "", "",
                new ResponseListener() {
                    public void onStart(int type) {
                    }

                    public void onFinish(int type) {
                    }

                    public void onResult(int type, Object response) {
                        done[0] = true;
                    }

                    public void onError(int type, int errorCode, String errorString) {
                        done[0] = true;
                    }
                });
        idleUntil(() -> done[0]);
    }

    @Test
    public void myRankAndTopRankTabsShowTheBestScores() throws Exception {
        // A second account, so the top-rank tab has someone else's best above the player's.
        String rival = "r" + System.nanoTime();
        Single003Routes.addAccount(rival, "rival", "pass123", "s-" + rival);
        upload(userId, 80);
        // The rival's 120 beats the player's 80, so the rival should head the top ranks.
        upload(rival, 120);
        DKCompetitionItem competition = new DKCompetitionItem(new JSONObject()
                .put("competitionid", "3001").put("competitiontype", 1).put("title", "周末擂台赛"));
        DKRankActivity activity = Robolectric.buildActivity(DKRankActivity.class,
                new Intent(app, DKRankActivity.class).putExtra("dk_competition_data", competition)).setup().get();
        final ListView list = (ListView) activity.findViewById(ResourceUtil.getIdRes(activity, "rankListViewNonchess"));
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        assertTrue(list.getAdapter().getCount() >= 2);
        // Kept, so the test can check below that the top tab swaps in a different adapter.
        Object myRanks = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        ClickGuard.getInstance().skipNextClick();
        activity.findViewById(ResourceUtil.getIdRes(activity, "imgTopRank")).performClick();
        // The top-rank tab loads separately, so the test waits for rows beyond the header and
        // footer views.
        idleUntil(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertTrue(((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != myRanks);
        // The first row after the headers holds the highest best, so it is at least the rival's
        // 120.
        assertTrue(((NonchessMyRankItem) list.getItemAtPosition(list.getHeaderViewsCount())).getBests() >= 120);
    }

    @Test
    public void chessCompetitionListsTheEventsThePlayerAttended() throws Exception {
        // An award for event e7 is what makes e7 an event the player took part in.
        Single003Routes.addAward(userId, "e7", "话费5元");
        DKCompetitionItem competition = new DKCompetitionItem(new JSONObject()
                .put("competitionid", "3001").put("competitiontype", 0).put("title", "象棋赛"));
        DKRankActivity activity = Robolectric.buildActivity(DKRankActivity.class,
                new Intent(app, DKRankActivity.class).putExtra("dk_competition_data", competition)).setup().get();
        final ListView list = (ListView) activity.findViewById(ResourceUtil.getIdRes(activity, "rankListViewNonchess"));
        idleUntil(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals("e7", ((CompetitionItem) list.getItemAtPosition(list.getHeaderViewsCount())).getEventId());
    }

    @Test
    public void topRankOfAnEventShowsItsTitleAndScores() throws Exception {
        // Gives event e1 of 3001 a score, so its top rank has a row.
        upload(userId, 95);
        Intent intent = new Intent(app, DKTopRankActivity.class).putExtra("competition_id", "3001")
                .putExtra("partin_item", new CompetitionItem(new JSONObject().put("eventid", "e1").put("ranktype", 1)));
        DKTopRankActivity activity = Robolectric.buildActivity(DKTopRankActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(ResourceUtil.getIdRes(activity, "rankListView"));
        final TextView title = (TextView) activity.findViewById(ResourceUtil.getIdRes(activity, "txtCompetitionTitle"));
        idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals("周末擂台赛", title.getText().toString());
        assertTrue(list.getAdapter().getCount() > 0);
    }

    @Test
    public void selfRankShowsTheHandedRanksInItsTwoTabs() throws Exception {
        ArrayList<NonchessMyRankItem> mine = new ArrayList<NonchessMyRankItem>();
        mine.add(new NonchessMyRankItem(userId, "racer", 2, 70));
        // A copy of mine, with the leader put in front at rank 1: two rows, in rank order.
        ArrayList<NonchessMyRankItem> top = new ArrayList<NonchessMyRankItem>(mine);
        top.add(0, new NonchessMyRankItem("x1", "leader", 1, 90));
        DKCompetitionItem competition = new DKCompetitionItem(new JSONObject()
                .put("competitionid", "3001").put("competitiontype", 1).put("title", "周末擂台赛"));
        android.app.Activity game = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        DKPlatform.getInstance().showDKRankByCPData(game, competition, mine, 0, top);
        // a player without a nickname names one first
        final android.app.Dialog named = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(ResourceUtil.getIdRes(game, "dk_edit_nickname"))).setText("racer");
        ClickGuard.getInstance().skipNextClick();
        named.findViewById(ResourceUtil.getIdRes(game, "dk_dialog_btn_left")).performClick();
        // Only confirming a nickname goes on to start the self-rank screen, picked up below.
        idleUntil(() -> !named.isShowing());
        DKCPSelfRankActivity activity = Robolectric.buildActivity(DKCPSelfRankActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) activity.findViewById(ResourceUtil.getIdRes(activity, "rankListViewNonchess"));
        idleUntil(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals("racer", ((NonchessMyRankItem) list.getItemAtPosition(list.getHeaderViewsCount())).getNickName());
        ClickGuard.getInstance().skipNextClick();
        activity.findViewById(ResourceUtil.getIdRes(activity, "imgTopRank")).performClick();
        // Exactly two rows, the leader's and the player's, which are the handed top list and
        // nothing from the server.
        idleUntil(() -> list.getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 2);
        assertEquals("leader", ((NonchessMyRankItem) list.getItemAtPosition(list.getHeaderViewsCount())).getNickName());
    }

    @Test
    public void claimingAnAwardAcknowledgesIt() throws Exception {
        Single003Routes.addAward(userId, "e9", "话费10元");
        Intent intent = new Intent(app, DKGetAwardActivity.class).putExtra("userid", userId)
                .putExtra("sessionid", "s-" + userId).putExtra("event_date", "20260101")
                .putExtra("competition_id", "3001").putExtra("competition_event_id", "e9")
                .putExtra("competition_event_title", "第e9场").putExtra("dk_competition_chess_index_award", 0);
        final DKGetAwardActivity activity = Robolectric.buildActivity(DKGetAwardActivity.class, intent).setup().get();
        final TextView content = (TextView) activity.findViewById(ResourceUtil.getIdRes(activity, "dkTxtAwardContent"));
        // The award's content comes from the server; the mobile is typed only once it has arrived.
        idleUntil(() -> content.getText().toString().contains("话费10元"));
        ((EditText) activity.findViewById(ResourceUtil.getIdRes(activity, "phoneEditText"))).setText("13900000009");
        ClickGuard.getInstance().skipNextClick();
        activity.findViewById(ResourceUtil.getIdRes(activity, "dk_dialog_one_btn")).performClick();
        // Once the claim is acknowledged, the screen finishes.
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // The first broadcast sent is the award-change notice, so other screens can refresh the
        // award.
        Intent changed = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.bridetra.competition.chess.award.change", changed.getAction());
    }

    @Test
    public void anExpiredSessionOnTheAwardScreenAsksTheGameToRestart() throws Exception {
        final boolean[] restarted = {false};
        DKPlatform.getInstance().setDKRestartGameCallback(() -> restarted[0] = true);
        Intent intent = new Intent(app, DKGetAwardActivity.class).putExtra("userid", userId)
                .putExtra("sessionid", "expired").putExtra("event_date", "20260101")
                .putExtra("competition_id", "3001").putExtra("competition_event_id", "e9")
                .putExtra("competition_event_title", "第e9场").putExtra("dk_competition_chess_index_award", 0);
        Robolectric.buildActivity(DKGetAwardActivity.class, intent).setup();
        idleUntil(() -> restarted[0]);
        assertTrue(restarted[0]);
    }
}
