/*
 * Submits a competition score to the server for the stored login session and reports the outcome
 * to the game through DKProCallbackListener's static success, failure, cancel and retry calls.
 * submitScore is the entry point. With no network it shows a retry dialog. With StateHolder.state
 * 0 it hands off to uploadScore. With state 1 it compares the score against the best score and
 * rank kept in PreferenceStore, uploads a first score or one the ranking rule counts as better,
 * and writes the new bests after a successful upload. Whether results go straight to the game or
 * through dialogs is held in the singleton's showSdkDialog field, which is set per call and read
 * later by the asynchronous response listeners. The create*Dialog methods each return an unshown,
 * non-cancelable Dialog, and their button listeners are where the dialog paths send the game its
 * callback.
 */
package com.bridetra.platform.single.facade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.account.UserSession;
import com.bridetra.platform.single.callback.DKProCallbackListener;
import com.bridetra.platform.single.db.UserDaoManager;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.net.response.ScoreResponse;
import com.bridetra.platform.single.request.AccountServiceProvider;
import com.bridetra.platform.single.request.ResponseListener;
import com.bridetra.platform.single.server.StateHolder;
import com.bridetra.platform.single.util.AppConfig;
import com.bridetra.platform.single.util.ChannelInfoUtil;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.NicknameFilter;

/**
 * Apart from the singleton reference, the only mutable state is showSdkDialog, so calls made on
 * different activities still share one display mode. Every dialog builder here returns its Dialog
 * without showing it, and the caller must call show(). Every builder also sets the dialog
 * non-cancelable, so each one ends only through a listener wired to one of its views.
 */
public class CompetitionScoreManager {
    /**
     * Stays null until the first getInstance call and is never reset afterwards.
     */
    private static CompetitionScoreManager instance = null;
    /**
     * Defaults to false, so the data-only path applies until the state-1 branch of submitScore
     * assigns it. The response listeners and the nickname-less branch of that method read it.
     */
    private boolean showSdkDialog;
    /**
     * Read once during construction, so changing AppConfig.DEBUG after the first getInstance call
     * has no effect on logging.
     */
    private boolean debugLog = AppConfig.DEBUG;

    /**
     * Private so that getInstance is the only way to obtain the shared instance.
     */
    private CompetitionScoreManager() {
    	
    }

    /**
     * Lazily created. Being synchronized gives a single instance even with concurrent first calls.
     * Its showSdkDialog mode is shared by all callers.
     */
    public static synchronized CompetitionScoreManager getInstance() {
        if (instance == null) {
            instance = new CompetitionScoreManager();
        }
        return instance;
    }
    
    /**
     * 上传成绩
     */
    public void uploadScore(final Activity activity, final int score, 
    		String competitionId, final String competitionEventId, 
    		final String competitionEventDate, final String page, int showPage) {
        // Account type 2 selects which stored session is used. A missing session is reported to
        // the game as a cancel.
        int accountType = 2;
        final UserSession userSession = UserDaoManager.getDao().getLoginUserByState(accountType);
        if (userSession == null) {
            DKProCallbackListener.onCancel(-9999);
            return;
        }
        // Only the user id and session id travel to the server. The competitionId, event id, date
        // and page strings are passed through unchanged.
        String uid = userSession.getUserId();
        String sessionId = userSession.getSessionId();
        // The upload runs asynchronously, so uploadScore returns before any callback. The empty
        // string fills the argument slot after the score, and this path never reads or writes the
        // stored best score or rank.
        AccountServiceProvider.getInstance().uploadRecord(uid,
                sessionId, 
                competitionId, 
                competitionEventId, 
                score,
                "",
                competitionEventDate, 
                page, 
                new ResponseListener() {
                    // Nothing is shown while the request runs on this path, so the start and
                    // finish hooks stay empty.
                    @Override
                    public void onStart(int cmdId) {

                    }
                    
                    @Override
                    public void onResult(int cmdId, Object body) {
                    	// The response is cast but not read. The game receives -1 for both rank
                    	// values, because this path never looks at ranking.
                    	ScoreResponse getInfoResponse = (ScoreResponse) body;
                        // 通知cp
                        DKProCallbackListener.onSuccess(score, -1, -1);
                    }
                    
                    @Override
                    public void onFinish(int cmdId) {
                    }
                    
                    // The server error code is forwarded unchanged, and no dialog appears on this
                    // path whatever showPage holds.
                    @Override
                    public void onError(int cmdId, int errorCode, String data) {
                        DKProCallbackListener.onFailed(errorCode);
                    }
                });
    }
    /**
     * 提交成绩
     */
    @SuppressWarnings("unused")
	public void submitScore(final Activity activity, final int score, 
			final String competitionId, final String competitionEventId,
            final String competitionEventDate, final String page, 
            final int showPage) {
    	//无网络
        if (!NetworkUtil.isNetworkAvailable()) { 
        	// The score is passed into the errorCode parameter. That parameter is unused, and the
        	// cancel button always reports 1001.
        	Dialog badNetDialog = createBadNetDialog(activity, score);
        	badNetDialog.show();
            return;
        }
        // StateHolder.state 0 uploads directly and always reports through callbacks. State 1 runs
        // the best-score and dialog logic. Any other state does nothing and sends no callback.
        if (StateHolder.state == 0 ) {//数据接口	
        	// On this path the stored bests are neither read nor updated, and showSdkDialog keeps
        	// whatever value an earlier state-1 call left in it.
        	uploadScore(activity, score, competitionId,
        			competitionEventId, competitionEventDate, page, showPage);
        } else if (StateHolder.state == 1) {
	        // Uses the same account type as uploadScore, so both paths look up the same stored
	        // session.
	        int accountType = 2;
	        final UserSession userSession = UserDaoManager.getDao().getLoginUserByState(accountType);
	    	// The pieces are joined with no separators, so values run straight into the next label
	    	// in the log line.
	    	logDebug("score == " + score
					+ "competitionId == " 
					+ competitionId 
					+ "competitionEventId == "
					+ competitionEventId 
					+ "competitionEventDate == "
					+ competitionEventDate);
    		// A null session is logged and reported to the game as a cancel here.
    		if (userSession == null) {
    			logDebug("curBaseUserInfo == null");
    			DKProCallbackListener.onCancel(-9999);
    			return;
    		}
	    	// showPage 1 selects the data-only path (callbacks straight to the game). showPage 2
	    	// shows SDK dialogs, whose buttons then fire the callbacks. Any other value keeps the
	    	// data-only path. This is a field on the shared singleton, and the response listeners
	    	// read it only when the response arrives. A later submitScore call that starts before
	    	// then will change the mode the earlier response sees.
	    	showSdkDialog = false;
	    	switch (showPage) {
			case 1:
				showSdkDialog = false;
				logDebug("确认不使用SDK弹窗！");
				break;
			case 2:
				showSdkDialog = true;
				logDebug("确认使用SDK弹窗！");
				break;

			default:
				break;
			}
	    	
		    // Only the user id, session id and nickname are taken from the session. Both stored
		    // bests are read once, before the upload. The response handlers then compare against
		    // these snapshot values, not against what they write back.
		    if (userSession != null) {
		        logDebug(userSession.toString());
		        final String uid = userSession.getUserId();
		        final String sessionId = userSession.getSessionId();
		        final String nickName = userSession.getNickName();
		        //以前最好成绩和排名
		        final PreferenceStore preferenceStore = 
		        		PreferenceStore.getInstance(DKPlatform.getInstance().getApplicationContext());
		        //以前最好成绩
	        	final int bestScores = 
	        			preferenceStore.getInt("dk_competition_nonchess_bests_value", -1);
	        	// The default of -1 means no best has been stored yet, and that value is what
	        	// selects the first-upload branch below.
	        	logDebug("以前最好成绩：" + bestScores);
	        	
	        	
	        	//这一次和之前对比的最好排名
	        	final int bestRank = 
	        			preferenceStore.getInt("dk_competition_nonchess_rank_best_number", -1);
	        	// Can still be -1 here if only the score key was ever written. That value then
	        	// flows into the callbacks and into the rank-progress arithmetic.
	        	logDebug("以前最好排名：" + bestRank);
	        	//第一次上传
	        	if ( -1 == bestScores) {
	        		// A first upload never compares scores. The path splits only on whether the
	        		// session already has a non-empty nickname.
	        		logDebug("第一次上传成绩！");
					//有昵称
		        	if (null != nickName && !nickName.equals("")) {
		        		logDebug("有昵称，直接上传成绩！");
		        		// The nickname is not sent. An empty string fills the slot after the
		        		// score, and the nickname appears only in the success dialog's title.
		        		AccountServiceProvider.getInstance().uploadRecord(uid, 
			                    sessionId, 
			                    competitionId, 
			                    competitionEventId, 
			                    score, 
			                    "", 
			                    competitionEventDate, 
			                    page, 
			                    new ResponseListener() {
			                        @Override
			                        public void onStart(int cmdId) {
			                            
			                        }
			                        
			                        @Override
			                        public void onResult(int cmdId, Object body) {
			                        	logDebug("成绩上传成功！");
			                        	// The cast assumes the provider delivers a ScoreResponse
			                        	// for this request. getCurrentRanking supplies the rank
			                        	// the server assigned to this upload.
			                        	ScoreResponse uploadResponse = (ScoreResponse) body;
			                            int currentRanking = uploadResponse.getCurrentRanking();
			                            // The plain copies make clear which values are being
			                            // stored. Both are written before the game is notified or
			                            // the dialog is built.
			                            int bestScoreCurrentSaved = score;
			                            int bestRankCurrentSaved = currentRanking;
			                            // After the first upload succeeds, this score and its rank
			                            // become the stored bests, and later calls compare against
			                            // them.
			                            preferenceStore.putInt("dk_competition_nonchess_bests_value", 
			                            		bestScoreCurrentSaved);
			                            preferenceStore.putInt("dk_competition_nonchess_rank_best_number", 
			                            		bestRankCurrentSaved);
			                            logDebug("currentRanking == " +currentRanking);
			                            
			                            //弹窗
			                            if (!showSdkDialog) {
			                            	logDebug("走数据接口，通知CP，成绩上传成功");
			                            	// The third value is the rank read before this upload.
			                            	// On a first upload that is normally the default -1.
			                            	DKProCallbackListener.onSuccess(score, currentRanking, bestRank);
			                            } else {
			                            	logDebug("弹窗提示，成绩上传成功！");
			                            	// The title is the nickname followed by a localized
			                            	// suffix taken from the resource named dk_welecome.
			                            	// For example, a nickname "Ann" gives "Ann" plus that
			                            	// resource's text.
			                            	String sentenceRight = nickName 
				                            		+ 
				                            activity.getString(ResourceUtil.getStringId(activity, "dk_welecome"));
				                            // Both buttons on this dialog report success with this
				                            // score, the new rank and the rank read before the
				                            // upload.
				                            Dialog firstUploadDialog = 
				                            		createFirstUploadDialog(activity, 
				                            				sentenceRight, score, currentRanking, bestRank);
				                            firstUploadDialog.show();
			                            }
			                        }
			                        
			                        @Override
			                        public void onFinish(int cmdId) {

			                        }
			                        
			                        @Override
			                        public void onError(int cmdId,
			                                int errorCode, String data) {
			                        	// A failed upload leaves both stored bests untouched, so
			                        	// the next call is still treated as a first upload.
			                        	if (!showSdkDialog) {
			                        		logDebug("走数据接口，直接通知CP！");
			                        		DKProCallbackListener.onFailed(errorCode);
			                        		return;
			                        	} else {
			                        		logDebug("弹窗提示，成绩上传失败！");
			                        		// -10010 makes the error's data string be treated as a
			                        		// URL. The dialog's button opens it with ACTION_VIEW.
			                        		if (-10010 == errorCode) {
			                        			Dialog dynamicUpgradeDialog = 
				                                		createAntiInvalidDialog(activity, errorCode, data);
			                        			dynamicUpgradeDialog.show();
			                        		} else {
			                        			// Every code other than -10010 gets the generic
			                        			// failure dialog. Its retry button sends onRetry,
			                        			// and its cancel button forwards this errorCode.
			                        			Dialog uploadFailedDialog = 
			                                		createUploadFailedDialog(activity, score, errorCode);
			                        			uploadFailedDialog.show();
			                        		}
			                        	}
			                        }
			                    });
		        	} else { //无昵称输入昵称
		        		// This is reached only when the session's nickname is null or empty.
		        		logDebug("无昵称");
		        		// Without dialogs, a missing nickname does not block the upload. The score
		        		// is sent with an empty nickname, like the other paths.
		        		if (showSdkDialog) {		
		        			logDebug("无昵称弹窗");
		        			// Despite the name, this holds a string resource id used as the dialog
		        			// title.
		        			final int believeMeRight = ResourceUtil.getStringId(activity, "dk_fisrt_upload_score");
		        			
        			        final Dialog dialog = 
        			                createNoNicknameDialog(activity, believeMeRight, score);
        			        dialog.show();
        			        
        			        //dialog关闭
        			        ImageView dialogClose = 
        			        		(ImageView) dialog.findViewById(ResourceUtil.getId(activity, 
        			        				"dk_dialog_close"));
        			        dialogClose.setVisibility(View.VISIBLE);
        			        dialogClose.setOnClickListener(new OnClickListener() {

        	                    @Override
        	                    public void onClick(View v) {
        	                        if (null != dialog && dialog.isShowing()) {
        	                            dialog.dismiss();
        	                            // -9999 is the cancel code that every close and dismiss
        	                            // path in this class sends to the game.
        	                            DKProCallbackListener.onCancel(-9999);
        	                        }
        	                    }
        	                });
	        			    // The EditText belongs to the content view that createNoNicknameDialog
	        			    // inflated into the dialog, which is why the dialog can find it.
	        			    EditText editText = 
	        			    		(EditText) dialog.findViewById(ResourceUtil.getId(activity, 
	        			    				"dk_nick_name_in_dialog_no_nickname_edit"));    	
	        			    //限制输入的字符串
	        			    InputFilter[] filters = new InputFilter[] {
	        			    	    new InputFilter.LengthFilter(12),
	        			    	    new NicknameFilter(activity)
	        			    	};
	        			    editText.setFilters(filters);
	        			    // The hint view, loading view and button are handed to the click
	        			    // listener, so it can update them while the nickname is being
	        			    // submitted.
	        			    final TextView nickNameHint = (TextView) dialog.findViewById(
	        			    		ResourceUtil.getId(activity, "dk_nick_name_hint_msg"));
	        			    final LinearLayout buttonPanel = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_buttonPanel"));
	        			    final LinearLayout btnContainerDouble = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_two_button"));
	        		        final ImageButton btnDialogLeft = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_btn_left"));
	        		        final ImageButton btnDialogRight = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_btn_right"));
	        		        	//默认为居中一个按钮
	        		        btnContainerDouble.setVisibility(View.GONE);
	        		        LinearLayout btnContainerOne = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_one_button"));
	        		        btnContainerOne.setVisibility(View.VISIBLE);
	        		        final ImageButton btnDialogOne = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_one_btn"));
	        		        btnDialogOne.setImageResource(ResourceUtil.getDrawableId(activity, "dk_dialog_just_use"));
	        		        // The loading view starts hidden. The listener receives it so that the
	        		        // listener decides when it appears.
	        		        final LinearLayout loadingInDialog = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_loading_in_dialog_no_nickname"));
	        		        loadingInDialog.setVisibility(View.GONE);
	        		        // The nickname submission and its upload are handled by
	        		        // NoNicknameSubmitListener. It receives the preference store and the
	        		        // earlier best rank so it can update the stored bests.
	        		        btnDialogOne.setOnClickListener(new NicknameClickListener(this, editText, activity, btnDialogOne, loadingInDialog, competitionId,
	        		        		competitionEventId, score, competitionEventDate, page, preferenceStore, dialog, bestRank, nickNameHint));		        			         	 
		        		} else {
		        			// With dialogs off, the missing nickname is ignored and the score goes
		        			// up with an empty string in the nickname slot.
		        			logDebug("直接上传成绩");
		        			AccountServiceProvider.getInstance().uploadRecord(uid, 
				                    sessionId, 
				                    competitionId, 
				                    competitionEventId, 
				                    score, 
				                    "", 
				                    competitionEventDate, 
				                    page, 
				                    new ResponseListener() {
				                        @Override
				                        public void onStart(int cmdId) {
				                        }
				                        
				                        @Override
				                        public void onResult(int cmdId, Object body) {
				                        	logDebug("上传成功！");
				                        	// This handler matches the nickname branch, except in
				                        	// how it notifies the game and which dialog it builds.
				                        	ScoreResponse uploadResponse = (ScoreResponse) body;
				                            int currentRanking = uploadResponse.getCurrentRanking();
				                            int bestScoreCurrentSaved = score;
				                            int bestRankCurrentSaved = currentRanking;
				                            
				                            // The bests are overwritten on every success in this
				                            // branch, whether or not the score is better than
				                            // before.
				                            preferenceStore.putInt("dk_competition_nonchess_bests_value", 
				                            		bestScoreCurrentSaved);
				                            preferenceStore.putInt("dk_competition_nonchess_rank_best_number", 
				                            		bestRankCurrentSaved);
				                            
				                            
				                            logDebug("currentRanking == " +currentRanking);
				                            
				                            // This branch was entered only with showSdkDialog
				                            // false. The field is read again here, at response
				                            // time, so the dialog arm runs only if another call
				                            // changed the mode in between.
				                            if (!showSdkDialog) {
				                            	logDebug("走数据接口，通知CP！");
				                            	DKProCallbackListener.onSuccess(score, currentRanking, bestRank);
				                            } else {
				                            	logDebug("不走数据接口，弹窗！");
												// Unlike the other dialog paths, this one notifies
												// the game immediately. The breaking-record dialog's
												// buttons then call onSuccess a second time.
												DKProCallbackListener.onSuccess(score, currentRanking, bestRank);
				                            	int titleId = ResourceUtil.getStringId(activity, "dk_break_recored_title");
				                            	// This subtraction runs the opposite way to the one
				                            	// in the non-first-upload branch (current minus
				                            	// best). An improvement from 20 to 12 gives -8 here,
				                            	// so the progress line stays hidden whenever the
				                            	// rank improved.
				                            	int mRankProgress = currentRanking - bestRank;
				                            	Dialog breakingRecordDialog = 
				                                		createBreakingRecordDialog(activity, titleId, 
				                                				score, currentRanking, mRankProgress, bestRank);
				                            	breakingRecordDialog.show();
				                            }
				                        }
				                        
				                        @Override
				                        public void onFinish(int cmdId) {

				                        }
				                        @Override
				                        public void onError(int cmdId, int errorCode, String data) {
				                        	// On failure the stored values stay as they were, so a
				                        	// retry is again treated as a first upload.
				                        	if (!showSdkDialog) {
				                        		logDebug("通知CP，上传成绩失败！");
				                        		DKProCallbackListener.onFailed(errorCode);
				                        		return;
				                        	} else {
				                        		logDebug("弹窗提示，成绩上传失败！");
				                        		if (-10010 == errorCode) {
				                        			Dialog dynamicUpgradeDialog = 
				                                		createAntiInvalidDialog(activity, errorCode, data);
				                        			dynamicUpgradeDialog.show();
				                        		} else {
				                        			Dialog uploadFailedDialog = 
				                                		createUploadFailedDialog(activity, score, errorCode);
				                        			uploadFailedDialog.show();
				                        		}
				                        	}      	
				                        }
				                    });
		        		}		        		
		        	}			        	
	        	} else { //非第一次上传成绩
	        		// A best score is stored. From here on, the ranking rule decides whether this
	        		// score is better and is uploaded at all.
	        		logDebug("非第一次上传成绩！");
	        		// Ranking rule read from preferences: 1 means a lower score is better, 2 means
	        		// higher is better. Any other value, including the default 0, leaves
	        		// currentIsBestScore true, so every score is treated as a new best and
	        		// uploaded.
	        		int rankRule = preferenceStore.getInt("dk_competion_rank_rule", 0);
	        		logDebug("rankRule == " + rankRule);
	        		// Starting at true means an unknown rule uploads every score. Only rules 1 and
	        		// 2 can set it to false.
	        		boolean currentIsBestScore = true;
	        		if (1 == rankRule) { //成绩数值越低越好
	        			// The comparison is strict. For example, with a best of 50, a score of 45
	        			// is uploaded and 50 is not.
	        			if (score < bestScores) {
	        				currentIsBestScore = true;
	        				logDebug("最好成绩");
	        			} else {
	        				currentIsBestScore =  false;
	        				logDebug("非最好成绩");
	        			}
	        		} else if (2 == rankRule) { //成绩数值越高越好
	        			// Also strict. For example, with a best of 80, a score of 81 is uploaded
	        			// and 80 falls through to the non-best dialogs.
	        			if (score > bestScores) {
	        				logDebug("最好成绩");
	        				currentIsBestScore = true;
	        			} else {
	        				logDebug("非最好成绩");
	        				currentIsBestScore =  false;
	        			}
	        		}
	        		// Only an improved score is uploaded. Ties count as not improved under both
	        		// rules.
	        		if (currentIsBestScore) { //当前是最好的成绩上传成绩
	        			logDebug("当前处于最好成绩，上传！");
	        			// The same upload call as the other paths, again with an empty string in
	        			// the slot after the score.
	        			AccountServiceProvider.getInstance().uploadRecord(uid, 
			                    sessionId, 
			                    competitionId, 
			                    competitionEventId, 
			                    score, 
			                    "", 
			                    competitionEventDate, 
			                    page, 
			                    new ResponseListener() {
			                        @Override
			                        public void onStart(int cmdId) {
			                           
			                        }
			                        
			                        @Override
			                        public void onResult(int cmdId, Object body) {
			                        	logDebug("成绩上传成功！");
			                        	ScoreResponse uploadResponse = (ScoreResponse) body;
			                            int currentRanking = uploadResponse.getCurrentRanking();
			                            logDebug("newRank == " +currentRanking);
			                          //之前最好的排名 - 新获得的排名
			                            int mRankProgress = bestRank - currentRanking;
			                            logDebug("rankProgress == " +mRankProgress);

			                            //或者是最好成绩
			                            int bestScoreCurrentSaved = score;
			                            int bestRankCurrentSaved = currentRanking;
			                            preferenceStore.putInt("dk_competition_nonchess_bests_value", 
			                            		bestScoreCurrentSaved);
			                            preferenceStore.putInt("dk_competition_nonchess_rank_best_number", 
			                            		bestRankCurrentSaved);
			                    
			                            // The dialog receives the rank read before this upload as
			                            // its third callback value, matching what the data-only
			                            // branch sends.
			                            if (showSdkDialog) {
			                            	logDebug("弹窗提示，成绩上传成功");
			                            	int titleId = ResourceUtil.getStringId(activity, "dk_break_recored_title");
			                            	Dialog breakingRecordDialog = 
			                                		createBreakingRecordDialog(activity, titleId, 
			                                				score, currentRanking, mRankProgress, bestRank);
			                            	breakingRecordDialog.show();
			                            } else {
			                            	logDebug("走数据接口，通知CP！");
			                            	// The game gets the score, the new rank and the rank
			                            	// read before this upload.
			                            	DKProCallbackListener.onSuccess(score, currentRanking, bestRank);
			                            	// With dialogs on, the game is notified only when the
			                            	// user closes the dialog or taps its button.
			                            	return;
			                            }
			                        }
			                        
			                        @Override
			                        public void onFinish(int cmdId) {
			                           
			                        }
			                        
			                        @Override
			                        public void onError(int cmdId, int errorCode, String data) {
			                        	// Error handling matches the first-upload listeners, and a
			                        	// failure here leaves the stored bests unchanged as well.
			                        	if (!showSdkDialog) {
			                        		logDebug("走数据接口，直接通知CP！");
			                        		DKProCallbackListener.onFailed(errorCode);
			                            } else {
											logDebug("弹窗提示，成绩上传失败！");
											if (-10010 == errorCode) {
												Dialog dynamicUpgradeDialog = createAntiInvalidDialog(
														activity, errorCode, data);
												dynamicUpgradeDialog.show();
											} else {
												Dialog uploadFailedDialog = createUploadFailedDialog(
														activity, score, errorCode);
												uploadFailedDialog.show();
											}
			                            }
			                        }
			                    });
	        		} else {
	        			// A score that is not better is never uploaded and never stored.
	        			logDebug("非最好成绩");
	        			// With dialogs off, the method returns with no callback to the game. With
	        			// dialogs on, every button of the non-best dialog reports cancel.
	        			if (showSdkDialog) {
	        				//近似记录系数为0.9
	        				float approximateRecord = 0.9f * bestScores;
	        				// Only rules 1 and 2 can reach this point, because any other rule
	        				// keeps currentIsBestScore true and goes to the upload.
	        				if (2 == rankRule) {
		        				// For rule 2, the near band is from 90% of the best up to the best
		        				// itself. With a best of 80, scores 72 through 80 count as near (a
		        				// tie included), and 60 is ordinary.
		        				if (score >= approximateRecord && score <= bestScores) {
		        					logDebug("快破纪录");    					
			                    	int newOrdardTitle = ResourceUtil.getStringId(activity, "dk_score_near_record");
			                    	Dialog notBestScoreDialog =  createNonBestScoreDialog(activity, newOrdardTitle, score, bestScores, bestRank);
			                    	notBestScoreDialog.show();
		        				} else {
		        					logDebug("普通成绩");
			                    	// This dialog differs from the near-record one only by its
			                    	// title string, and it shows the same three numbers.
			                    	int newOrdardTitle = ResourceUtil.getStringId(activity, "dk_score_non_best");
			                    	Dialog notBestScoreDialog =  createNonBestScoreDialog(activity, newOrdardTitle, score, bestScores, bestRank);
			                    	notBestScoreDialog.show();
		        				}
	        				} else if (1 == rankRule) {
	        					// Near-record band for rule 1 (lower is better): anything below
	        					// 110% of the stored best. Example: with a best of 50, scores
	        					// under 55 count as near. There is no lower bound, because scores
	        					// below the best were already sent down the upload path above.
	        					if ((bestScores + bestScores * 0.1) > score) {
		        					logDebug("快破纪录");
			                    	int newOrdardTitle = ResourceUtil.getStringId(activity, "dk_score_near_record");
			                    	Dialog notBestScoreDialog =  createNonBestScoreDialog(activity, newOrdardTitle, score, bestScores, bestRank);
			                    	notBestScoreDialog.show();
		        					
		        				} else {
		        					logDebug("普通成绩");
			                    	int newOrdardTitle = ResourceUtil.getStringId(activity, "dk_score_non_best");
			                    	Dialog notBestScoreDialog =  createNonBestScoreDialog(activity, newOrdardTitle, score, bestScores, bestRank);
			                    	notBestScoreDialog.show();
		        				}
	        				}		                   
	        			} else {
	        				// The game receives nothing for a non-best score on the data-only
	        				// path.
	        				return;
	        			}	        			
	        		}     		
	        	}
		    }
        } 
    } 
   
	/**
	 * Builds the not-a-best-score dialog, showing this score, the stored best score and the stored
	 * best rank. Both the close icon and the play-again button dismiss it and report cancel
	 * (-9999), not success. It cannot be cancelled with back, so one of these buttons ends it.
	 */
	public Dialog createNonBestScoreDialog(final Activity activity, 
			int bestRecordOneDialogTitle, final int curRecord, 
			int bestRecord, int bestRank) {
		// Every builder uses the same style resource, named dk_dialog_style, so all of these
		// dialogs look alike.
		final Dialog dialog = new Dialog(activity,
		        ResourceUtil.getStyleId(activity, "dk_dialog_style"));
		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of the next line.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(ResourceUtil.getLayoutId(activity, "dk_layout_dialog_competiton"));
		// A transparent window background lets the shape drawn by the layout show without the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		final LinearLayout parentPanel = (LinearLayout)dialog.findViewById(ResourceUtil.getId(activity, "dk_parent_panel"));
		final TextView dialogTitleView = (TextView) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_title"));
		// The int argument is a string resource id, which TextView resolves to its text.
		dialogTitleView.setText(bestRecordOneDialogTitle);
		dialogTitleView.setVisibility(View.VISIBLE);
		ImageView dialogClose = (ImageView) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_close"));
		dialogClose.setVisibility(View.VISIBLE);
		dialogClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
					DKProCallbackListener.onCancel(-9999);
				}
			}
		});
		final LinearLayout linearContent = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_content"));
		// With a null root, the layout's own root layout parameters are dropped. That is why
		// explicit LinearLayout parameters are supplied when the view is added.
		final LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(
				ResourceUtil.getLayoutId(activity, "dk_dialog_layout_non_best"), null);
		// A view freshly inflated with a null root has no parent, so this branch does not run in
		// the code as shown.
		ViewParent parent = view.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeAllViews();
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Each number is turned into a String with + "" because TextView.setText(int) would treat
		// it as a resource id and fail to find it.
		linearContent.addView(view, lp);		
		((TextView) view.findViewById(ResourceUtil.getId(activity, "dk_cur_score"))).setText(curRecord + "");
		((TextView) view.findViewById(ResourceUtil.getId(activity, "dk_best_record"))).setText(bestRecord + "");
		((TextView) view.findViewById(ResourceUtil.getId(activity, "dk_best_rank"))).setText(bestRank + "");

		final LinearLayout buttonPanel = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_buttonPanel"));
		final LinearLayout btnContainerDouble = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_two_button"));
		final ImageButton btnDialogLeft = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_btn_left"));
		final ImageButton btnDialogRight = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_btn_right"));
	        // Only the single play-again button is shown, so the game gets cancel from either
	        // control and never success.
	        btnContainerDouble.setVisibility(View.GONE);
	        LinearLayout btnContainerOne = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_one_button"));
	        btnContainerOne.setVisibility(View.VISIBLE);
	        final ImageButton btnDialogOne = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_one_btn"));
	        // The play-again image only labels the button. Its listener dismisses the dialog and
	        // reports cancel, like the close icon.
	        btnDialogOne.setImageResource(ResourceUtil.getDrawableId(activity, "dk_play_again"));
	        final ImageButton lightImageButton = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_btn_dialog_light_one"));
	        final ProgressBar progress = (ProgressBar) dialog.findViewById(ResourceUtil.getId(activity, "dk_btn_progress"));
	        btnDialogOne.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (null != dialog && dialog.isShowing()) {
	                    dialog.dismiss();
	                    DKProCallbackListener.onCancel(-9999);
	                }
	            }
	        });
		// With back-cancel disabled, every exit goes through a button listener, so the game always
		// gets exactly one callback per dismissal.
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * Builds the nickname prompt. It sets only the title and score; the caller attaches the close,
	 * input filter and submit handling after show().
	 */
	public Dialog createNoNicknameDialog(Activity activity, int believeMeRight, int score) {
		// This uses the same shared layout as the other result dialogs, so the caller can find the
		// close icon, buttons and loading view by the same ids.
		final Dialog dialog = new Dialog(activity,
		        ResourceUtil.getStyleId(activity, "dk_dialog_style"));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(ResourceUtil.getLayoutId(activity, "dk_layout_dialog_competiton"));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		final LinearLayout parentPanel = (LinearLayout)dialog.findViewById(ResourceUtil.getId(activity, "dk_parent_panel"));
		final TextView dialogTitleView = (TextView) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_title"));
		// The int argument is a string resource id, as passed from submitScore.
		dialogTitleView.setText(believeMeRight);
		dialogTitleView.setVisibility(View.VISIBLE);
		
		final LinearLayout linearContent = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_content"));
		final LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(
				ResourceUtil.getLayoutId(activity, "dk_dialog_layout_no_nickname"), null);
		ViewParent parent = view.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeAllViews();
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The score is the only value filled in, and it is turned into a String so it is not taken
		// as a resource id.
		linearContent.addView(view, lp);		
		((TextView) view.findViewById(ResourceUtil.getId(activity, "dk_dialog_in_no_nick_name_cur_score"))).setText(score + "");
		// Because the builder wires no buttons, the dialog cannot be left until the caller
		// attaches listeners to the close icon or submit button.
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * Builds the first-upload dialog titled with the nickname greeting. Both the close icon and
	 * play-again report success with the new and earlier ranks.
	 */
	public Dialog createFirstUploadDialog(final Activity activity, 
			String sentenceRight, final int score, final int currentRanking, final int bestRank) {
		final Dialog dialog = new Dialog(activity,
		        ResourceUtil.getStyleId(activity, "dk_dialog_style"));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(ResourceUtil.getLayoutId(activity, "dk_layout_dialog_competiton"));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		final LinearLayout parentPanel = (LinearLayout)dialog.findViewById(ResourceUtil.getId(activity, "dk_parent_panel"));
		final TextView dialogTitleView = (TextView) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_title"));
		// This overload takes the text itself rather than a resource id, because the title is
		// built at runtime from the nickname.
		dialogTitleView.setText(sentenceRight);
		dialogTitleView.setVisibility(View.VISIBLE);
		ImageView dialogClose = (ImageView) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_close"));
		dialogClose.setVisibility(View.VISIBLE);
		dialogClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
					// Closing counts as success because the upload already went through. bestRank
					// here is the value read before the upload, not the one just stored.
					DKProCallbackListener.onSuccess(score , currentRanking, bestRank);
				}
			}
		});
		final LinearLayout linearContent = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_content"));
		final LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(
				ResourceUtil.getLayoutId(activity, "dk_dialog_layout_first_upload"), null);
		ViewParent parent = view.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeAllViews();
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Only the score and the new rank are shown. The earlier rank reaches the game only
		// through the callback.
		linearContent.addView(view, lp);		
		((TextView) view.findViewById(ResourceUtil.getId(activity, "dk_cur_score_first_upload"))).setText(score + "");
		((TextView) view.findViewById(ResourceUtil.getId(activity, "dk_new_rank_first_upload"))).setText(currentRanking + "");

		final LinearLayout buttonPanel = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_buttonPanel"));
		final LinearLayout btnContainerDouble = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_two_button"));
		final ImageButton btnDialogLeft = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_btn_left"));
		final ImageButton btnDialogRight = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_btn_right"));
	        btnContainerDouble.setVisibility(View.GONE);
	        LinearLayout btnContainerOne = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_one_button"));
	        btnContainerOne.setVisibility(View.VISIBLE);
	        final ImageButton btnDialogOne = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_one_btn"));
	        btnDialogOne.setImageResource(ResourceUtil.getDrawableId(activity, "dk_play_again"));
	        // The play-again button sends the same success callback as the close icon, so either
	        // exit gives the game the same three values.
	        btnDialogOne.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
						DKProCallbackListener.onSuccess(score , currentRanking, bestRank);
					}
				}
			});
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * Builds the no-network dialog. The left button asks the game to retry; the right reports
	 * failure code 1001. Both dismiss first, so a retry starts with no dialog open.
	 */
	public Dialog createBadNetDialog(Activity activity, final int errorCode) {
		final Dialog dialog = new Dialog(activity,
		        ResourceUtil.getStyleId(activity, "dk_dialog_style"));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		// This uses the title-less layout, so there is no title view or close icon to set. The two
		// buttons are the only exits.
		dialog.setContentView(ResourceUtil.getLayoutId(activity, "dk_layout_dialog_no_title"));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		final LinearLayout parentPanel = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_parent_panel"));	
		final LinearLayout linearContent = (LinearLayout) dialog.findViewById(
				ResourceUtil.getId(activity, "dk_dialog_content"));
		final LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, 
				"dk_dialog_layout_bad_net"), null);
		ViewParent parent = view.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeAllViews();
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		linearContent.addView(view, lp);		
		final LinearLayout buttonPanel = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_buttonPanel"));
		final LinearLayout btnContainerDouble = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_two_button"));
		final ImageButton btnDialogLeft = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_btn_left"));
		final ImageButton btnDialogRight = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_btn_right"));
	        // This dialog uses the two-button row: the left button carries the try image and the
	        // right the cancel image. The single-button row is hidden further down.
	        btnContainerDouble.setVisibility(View.VISIBLE);
	        btnDialogLeft.setImageResource(ResourceUtil.getDrawableId(activity, "dk_dialog_try"));
	        btnDialogRight.setImageResource(ResourceUtil.getDrawableId(activity, "dk_dialog_cancel"));
	        btnDialogLeft.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					if (null !=dialog && dialog.isShowing()) {
						dialog.dismiss();
					}
					// Retry is sent even if the dialog was already gone, so a double tap can send
					// it twice.
					DKProCallbackListener.onRetry();
				}
			});
	        btnDialogRight.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}
					// A fixed code is sent, independent of the value passed in as errorCode.
					int badNetErrorCode = 1001;
					DKProCallbackListener.onFailed(badNetErrorCode);
				}
			});
	        // The single-button row is hidden so that only the retry and cancel pair is visible.
	        LinearLayout btnContainerOne = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_one_button"));
	        btnContainerOne.setVisibility(View.GONE);
	        final ImageButton btnDialogOne = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_one_btn"));
	        btnDialogOne.setVisibility(View.GONE);
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * Builds the new-record dialog. The rank-improvement line appears only when mRankProgress is
	 * above 0. Both close and play-again report success.
	 */
	public Dialog createBreakingRecordDialog(Activity activity, int titleId, 
			final int curRecord, final int curRank, int mRankProgress, final int bestRank) {
		final Dialog dialog = new Dialog(activity,
		        ResourceUtil.getStyleId(activity, "dk_dialog_style"));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(ResourceUtil.getLayoutId(activity, "dk_layout_dialog_competiton"));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		final LinearLayout parentPanel = (LinearLayout)dialog.findViewById(ResourceUtil.getId(activity, "dk_parent_panel"));
		final TextView dialogTitleView = (TextView) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_title"));
		dialogTitleView.setText(titleId);
		dialogTitleView.setVisibility(View.VISIBLE);
		// The close icon reports success rather than cancel, because this dialog appears only
		// after a successful upload.
		ImageView dialogClose = (ImageView) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_close"));
		dialogClose.setVisibility(View.VISIBLE);
		dialogClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
					// curRecord and curRank are this upload's score and rank, and bestRank is the
					// rank read before it.
					DKProCallbackListener.onSuccess(curRecord , curRank, bestRank);
				}
			}
		});
		final LinearLayout linearContent = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_content"));
		final LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(
				ResourceUtil.getLayoutId(activity, "dk_dialog_layout_breaking_record"), null);
		ViewParent parent = view.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeAllViews();
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		linearContent.addView(view, lp);		
		((TextView) view.findViewById(ResourceUtil.getId(activity, "dk_cur_score_in_breaking_dialog"))).setText(curRecord + "");
		((TextView) view.findViewById(ResourceUtil.getId(activity, "dk_cur_rank_in_breaking_dialog"))).setText(curRank + "");
		
		// The container holds the rank-progress line and is hidden whenever there is no gain to
		// show.
		final LinearLayout rankProgressContainer = (LinearLayout) view.findViewById(ResourceUtil.getId(activity, "dk_rank_progress_linearlayout"));

		if (mRankProgress > 0) {
			rankProgressContainer.setVisibility(View.VISIBLE);
			TextView rankProgress = (TextView) view.findViewById(ResourceUtil.getId(activity, "dk_rank_progress_in_breaking_dialog"));
			String leftStr = activity.getText(ResourceUtil.getStringId(activity, "dk_rank_progress_hint_left")).toString();
			String rightStr = activity.getText(ResourceUtil.getStringId(activity, "dk_rank_progress_hint_right")).toString();
			String rankProgresstStr = String.valueOf(mRankProgress);
			// The text is built as left hint + number + right hint. The span offsets below depend
			// on that order and on the lengths taken here.
			String wholeStr = leftStr + rankProgresstStr + rightStr;
			// Hint text is 14dp, and the number is 16dp and colored differently, so it stands out.
			// Sizes are converted to px because AbsoluteSizeSpan takes pixels here.
			int smallText = dpToPx(activity, 14);
			int bigText = dpToPx(activity, 16);
			SpannableString mSpan = new SpannableString(wholeStr);
			mSpan.setSpan(new ForegroundColorSpan(
					activity.getResources().getColor(ResourceUtil.getColorId(activity, "dk_color_333333"))), 
									0, leftStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Span ranges are [start, end) over wholeStr. Left hint is [0, left); number is [left,
			// left+num); right hint runs to the end. Example: with hints "Up " and " places", and
			// progress 8, the ranges are [0,3), [3,4) and [4,11).
			mSpan.setSpan(new AbsoluteSizeSpan(smallText), 0, leftStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
			// The right hint gets the same gray color resource and small size as the left hint,
			// from the end of the number to the end of the text.
			mSpan.setSpan(new ForegroundColorSpan(
					activity.getResources().getColor(ResourceUtil.getColorId(activity, "dk_color_333333"))),
									leftStr.length() + rankProgresstStr.length(), wholeStr.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSpan.setSpan(new AbsoluteSizeSpan(smallText), leftStr.length() + rankProgresstStr.length(), 
									wholeStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
			// Only the number gets the color resource named dk_color_d70306 and the larger size,
			// which sets it apart from the hints on either side.
			mSpan.setSpan(new ForegroundColorSpan(
					activity.getResources().getColor(ResourceUtil.getColorId(activity, "dk_color_d70306"))),
									leftStr.length(), leftStr.length() + rankProgresstStr.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSpan.setSpan(new AbsoluteSizeSpan(bigText), leftStr.length(), 
									leftStr.length() + rankProgresstStr.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
			rankProgress.setText(mSpan);
		} else {
			rankProgressContainer.setVisibility(View.GONE);
		}
		
		final LinearLayout buttonPanel = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_buttonPanel"));
		final LinearLayout btnContainerDouble = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_two_button"));
		final ImageButton btnDialogLeft = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_btn_left"));
		final ImageButton btnDialogRight = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_btn_right"));
	        btnContainerDouble.setVisibility(View.GONE);
	        LinearLayout btnContainerOne = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_one_button"));
	        btnContainerOne.setVisibility(View.VISIBLE);
	        final ImageButton btnDialogOne = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_one_btn"));
	        // The single play-again button reports the same success as the close icon.
	        btnDialogOne.setImageResource(ResourceUtil.getDrawableId(activity, "dk_play_again"));
	        final ImageButton lightImageButton = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_btn_dialog_light_one"));
	        final ProgressBar progress = (ProgressBar) dialog.findViewById(ResourceUtil.getId(activity, "dk_btn_progress"));
	        btnDialogOne.setOnClickListener(new OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                if (null != dialog && dialog.isShowing()) {
	                    dialog.dismiss();
	                    DKProCallbackListener.onSuccess(curRecord , curRank, bestRank);
	                }
	            }
	        });
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * Builds the invalid-version dialog. The button opens the given URL but leaves the dialog
	 * open, and only the close icon reports failure with the original error code.
	 */
	public Dialog createAntiInvalidDialog(final Activity activity, final int errorCode, final String downloadUrl) {
		final Dialog dialog = new Dialog(activity,
		        ResourceUtil.getStyleId(activity, "dk_dialog_style"));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(ResourceUtil.getLayoutId(activity, "dk_layout_dialog_competiton"));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		final TextView dialogTitleView = (TextView) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_title"));
		// A string resource id is used for the title, and the error data supplies only the
		// download link, not any text.
		dialogTitleView.setText(ResourceUtil.getStringId(activity, "dk_app_invalid_tip"));
		dialogTitleView.setVisibility(View.VISIBLE);
		ImageView dialogClose = (ImageView) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_close"));
		dialogClose.setVisibility(View.VISIBLE);
		dialogClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
					DKProCallbackListener.onFailed(errorCode);
				}
			}
		});
		final LinearLayout linearContent = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_content"));
		final LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(
				ResourceUtil.getLayoutId(activity, "dk_dialog_layout_anti_invalid"), null);
		ViewParent parent = view.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeAllViews();
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The text view with id dk_score_this_time is reused here to show the invalid-version
		// message instead of a score.
		linearContent.addView(view, lp);		
		((TextView) view.findViewById(ResourceUtil.getId(activity, "dk_score_this_time"))).setText(ResourceUtil.getStringId(activity, "dk_appgame_version_invalid"));
		
		final LinearLayout buttonPanel = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_buttonPanel"));
		// The download button is created in code rather than taken from the layout, because the
		// standard button rows are removed below.
		Button button = new Button(activity);
		button.setBackgroundResource(ResourceUtil.getDrawableId(activity, "dk_btn_red_selector"));
		button.setText(ResourceUtil.getStringId(activity, "dk_app_to_download"));
		button.setTextColor(Color.WHITE);
		// TextView.setTextSize(float) interprets the value in scaled pixels, so 16 follows the
		// user's font size setting.
		button.setTextSize(16);
		// The width of 120 is converted with ChannelInfoUtil's own dpToPx, not the one defined in
		// this class.
		LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
				ChannelInfoUtil.dpToPx(activity,120),
				LayoutParams.WRAP_CONTENT);
		buttonLp.gravity = Gravity.CENTER;
		// The standard button containers are removed and replaced by a single 120dp-wide download
		// button.
		buttonPanel.removeAllViews();
		buttonPanel.addView(button, buttonLp);
		button.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The dialog stays open while the link opens in another app. When the user
				// returns, only the close icon can end it, and that sends the failure callback.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(downloadUrl));
				activity.startActivity(intent);
			}
		});
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * Builds the upload-failed dialog. Retry reports onRetry; cancel reports the server error
	 * code.
	 */
	public Dialog createUploadFailedDialog(Activity activity, final int score, final int errorCode) {
		final Dialog dialog = new Dialog(activity,
		        ResourceUtil.getStyleId(activity, "dk_dialog_style"));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// This is the same title-less layout as the no-network dialog, so it also has no close
		// icon and only its two buttons lead out.
		dialog.setContentView(ResourceUtil.getLayoutId(activity, "dk_layout_dialog_no_title"));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		final LinearLayout parentPanel = (LinearLayout)dialog.findViewById(ResourceUtil.getId(activity, "dk_parent_panel"));
		final LinearLayout linearContent = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_content"));
		final LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(
				ResourceUtil.getLayoutId(activity, "dk_dialog_layout_upload_failed"), null);
		ViewParent parent = view.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeAllViews();
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		linearContent.addView(view, lp);		
		((TextView) view.findViewById(ResourceUtil.getId(activity, "dk_score_this_time"))).setText(score + "");
		
		final LinearLayout buttonPanel = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_buttonPanel"));
		final LinearLayout btnContainerDouble = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_two_button"));
		final ImageButton btnDialogLeft = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_btn_left"));
		final ImageButton btnDialogRight = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_btn_right"));
	        // The left button uses the try image and the right the cancel image, matching the
	        // no-network dialog.
	        btnContainerDouble.setVisibility(View.VISIBLE);
	        btnDialogLeft.setImageResource(ResourceUtil.getDrawableId(activity, "dk_dialog_try"));
	        btnDialogRight.setImageResource(ResourceUtil.getDrawableId(activity, "dk_dialog_cancel"));
	        btnDialogLeft.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					if (null !=dialog && dialog.isShowing()) {
						dialog.dismiss();
					}
					// The retry is sent even if the dialog was already gone, so each tap sends one
					// onRetry. The game is expected to call submitScore again itself.
					DKProCallbackListener.onRetry();
				}
			});
	        btnDialogRight.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}				
					// The server's code is passed on unchanged. Unlike the no-network dialog,
					// there is no fixed substitute code here.
					DKProCallbackListener.onFailed(errorCode);
				}
			});
	        LinearLayout btnContainerOne = (LinearLayout) dialog.findViewById(ResourceUtil.getId(activity, "dk_one_button"));
	        btnContainerOne.setVisibility(View.GONE);
	        final ImageButton btnDialogOne = (ImageButton) dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_one_btn"));
	        btnDialogOne.setVisibility(View.GONE);
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * Converts dp to px, rounding to nearest. Example: 14dp at density 1.5 gives 21.0 + 0.5, which
	 * truncates to 21. Adding 0.5 before the int cast rounds only for non-negative values.
	 */
	public static int dpToPx(Context context, float f) {
        float density =
                context.getResources().getDisplayMetrics().density;
        // The density comes from the context's current display metrics, so the result follows the
        // screen density at call time.
        return (int)(f * density + 0.5f);
    }
	
	/**
	 * Logging happens only when AppConfig.DEBUG was true when the singleton was created.
	 */
	final void logDebug(String msg) {
		if (debugLog) {
			// Every message uses the fixed tag "devlog", so the log can be filtered with that one
			// tag.
			Log.d("devlog", msg);
		}
	}
}
