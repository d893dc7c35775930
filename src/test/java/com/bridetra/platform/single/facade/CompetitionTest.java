package com.bridetra.platform.single.facade;

import static com.bridetra.platform.single.ui.DKPayCenterActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.EditText;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.bean.UserInfo;
import com.bridetra.platform.single.callback.DKCompetitionInitCallBack;
import com.bridetra.platform.single.callback.DKGetAccountNicknamesCallBack;
import com.bridetra.platform.single.callback.DKHomeRaceWindowListener;
import com.bridetra.platform.single.callback.DKProCallbackListener;
import com.bridetra.platform.single.db.UserDaoManager;
import com.bridetra.platform.single.item.CrossRecommendData;
import com.bridetra.platform.single.item.DKCompetitionItem;
import com.bridetra.platform.single.item.GameItem;
import com.bridetra.platform.single.util.CompetitionDialogs;
import com.bridetra.platform.single.ui.DKRankActivity;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.ClickGuard;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.stub.server.Single003Routes;
import com.bridetra.test.SdkTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The game's competition calls on DKPlatform: the competition, score uploads, nicknames, the rank screen, the tip and quit dialogs. */
@RunWith(SdkTestRunner.class)
public class CompetitionTest {

    private Application app;
    private Activity game;
    private String userId;
    private final List<String> told = new ArrayList<String>();

    /** A new player, signed in last, with the competition loaded through the game's call. */
    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        app = RuntimeEnvironment.getApplication();
        DKPlatform.getInstance().setApplicationContext(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        userId = "p" + System.nanoTime();
        Single003Routes.addAccount(userId, "player", "pass123", "s-" + userId);
        UserInfo user = new UserInfo();
        user.setUserId(userId);
        user.setSessionId("s-" + userId);
        user.setLoginMarkTime(new java.util.Date());
        UserDaoManager.getDao().saveUser(user);
        final List<DKCompetitionItem> loaded = new ArrayList<DKCompetitionItem>();
        DKPlatform.getInstance().setDKCompetitionCallbackInterface(app, new DKCompetitionInitCallBack() {
            public void onLoadCompetitionDataSuccess(DKCompetitionItem item) {
                loaded.add(item);
            }

            public void onLoadCompetitionUnavailable() {
            }

            public void onLoadCompetitionDataFailure() {
            }
        }, null);
        idleUntil(() -> !loaded.isEmpty());
        assertEquals("3001", loaded.get(0).getCompetitionID());
    }

    private void upload(int score, int showPage) {
        DKPlatform.getInstance().doUpload(game, score, "3001", "e1", "", "", new DKProCallbackListener.DKUploadListener() {
            public void onSuccess(int score, int currentRanking, int bestRanking) {
                told.add("success " + score + " rank " + currentRanking);
            }

            public void onFailed(int errorCode) {
                told.add("failed " + errorCode);
            }

            public void onCancel(int code) {
                told.add("cancel " + code);
            }

            public void onRetry() {
            }
        }, showPage);
    }

    private void tap(Dialog dialog, String id) {
        ClickGuard.getInstance().skipNextClick();
        dialog.findViewById(ResourceUtil.getIdRes(game, id)).performClick();
    }

    @Test
    public void aBetterScoreReachesTheGameWithItsRankAndALowerOneIsNotUploaded() throws Exception {
        upload(5000, 1);
        idleUntil(() -> !told.isEmpty());
        assertEquals("success 5000 rank 1", told.get(0));
        upload(10, 1);
        idleUntil(() -> told.size() > 1);
        assertEquals(1, told.size());
    }

    @Test
    public void aFirstScoreWithTheSdkDialogsAsksForANicknameThenShowsTheRank() throws Exception {
        upload(70, 2);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((EditText) nickname.findViewById(ResourceUtil.getIdRes(game, "dk_nick_name_in_dialog_no_nickname_edit"))).setText("Racer");
        tap(nickname, "dk_dialog_one_btn");
        idleUntil(() -> ShadowDialog.getLatestDialog() != nickname);
        assertTrue(told.isEmpty());
        tap(ShadowDialog.getLatestDialog(), "dk_dialog_one_btn");
        assertTrue(told.get(0).startsWith("success 70 rank "));
        assertEquals("Racer", UserDaoManager.getDao().getUserByState(2).getNickName());
    }

    /** A new record three places up the ranks says so in the record dialog. */
    @Test
    public void theRecordDialogShowsThePlacesClimbed() throws Exception {
        Dialog dialog = CompetitionScoreManager.getInstance().createBreakingRecordDialog(game,
                ResourceUtil.getStringId(game, "dk_break_recored_title"), 5000, 1, 3, 4);
        assertEquals(View.VISIBLE, dialog.findViewById(ResourceUtil.getIdRes(game, "dk_rank_progress_linearlayout")).getVisibility());
    }

    @Test
    public void theRankScreenWaitsForANicknameWhichTheNicknameQueryThenAnswers() throws Exception {
        DKPlatform.getInstance().showDKCompetitionRankContent(game, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        ((EditText) dialog.findViewById(ResourceUtil.getIdRes(game, "dk_edit_nickname"))).setText("Ace");
        tap(dialog, "dk_dialog_btn_left");
        idleUntil(() -> !dialog.isShowing());
        assertEquals(DKRankActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        DKPlatform.getInstance().getUserNicknamesByUserId(app, new ArrayList<String>(Arrays.asList(userId)),
                new DKGetAccountNicknamesCallBack() {
                    public void onGetAccountNicknameSuccess(ArrayList<String> nicknames) {
                        told.addAll(nicknames);
                    }

                    public void onGetAccountNicknameFailure() {
                    }
                });
        idleUntil(() -> !told.isEmpty());
        assertEquals(Arrays.asList("Ace"), told);
        DKPlatform.getInstance().showDKCompetitionRankContent(game, null);
        assertEquals(DKRankActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTipAndQuitDialogsHandThePlayersChoiceToTheGame() throws Exception {
        DKCompetitionItem competition = new DKCompetitionItem(new org.json.JSONObject().put("competitionid", "3001"));
        DKPlatform.getInstance().showDKCompetitionTipWindow(game, competition, new DKHomeRaceWindowListener() {
            public void onEnterDKCompetition(DKCompetitionItem item) {
                told.add("enter " + item.getCompetitionID());
            }

            public void onIgnoreDKCompetition() {
                told.add("ignore");
            }
        });
        tap(ShadowDialog.getLatestDialog(), "dk_dialog_btn_right");
        DKPlatform.getInstance().detectDKGameExit(game, () -> told.add("quit"));
        tap(ShadowDialog.getLatestDialog(), "dk_btn_quit_game");
        assertEquals(Arrays.asList("ignore", "quit"), told);
    }

    @Test
    public void aFileOfAQuitDialogGamesNameAndSizeOnTheSharedStorageIsNotInstalled() throws Exception {
        CrossRecommendData recommend = new CrossRecommendData();
        recommend.setFlagShowExitData(1);
        recommend.setGames(Arrays.asList(new GameItem(new org.json.JSONObject().put("appid", "1001").put("packagename",
                "com.example.farm").put("filename", "farm.apk").put("filesize", "2048"))));
        Files.write(new File(Environment.getExternalStorageDirectory(), "farm.apk").toPath(), new byte[2048]); // another app's file
        Dialog quit = CompetitionDialogs.showQuitDialog(game, recommend, () -> { });
        ((GridView) quit.findViewById(ResourceUtil.getIdRes(game, "dk_game_recomend_arrays"))).performItemClick(null, 0, 0);
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
