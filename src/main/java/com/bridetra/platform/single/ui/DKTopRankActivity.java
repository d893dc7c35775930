/*
 * Shows the ranking of one competition event, requesting a single page of ten entries over HTTP
 * and feeding the result to a NonchessRankAdapter. The layout follows orientation (0 portrait, 1
 * landscape) and is rebuilt on a configuration change; initViews then reattaches the same adapter
 * and list, so a new request is sent only while the list is empty. Titles and the CompetitionItem
 * are static, so they outlive the activity until clearData resets them on close, back or destroy.
 * readIntent must run before initViews, since it sets orientation, rankList, competitionId and
 * userId.
 */
package com.bridetra.platform.single.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.adapter.NonchessRankAdapter;
import com.bridetra.platform.single.item.CompetitionItem;
import com.bridetra.platform.single.item.NonchessMyRankItem;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.RankResponse;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.request.AccountServiceProvider;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.ClickGuard;

import java.util.ArrayList;

public class DKTopRankActivity extends DKBaseActivity implements HttpCallback {
	private TextView competitionTitleView;
	private TextView competitionEventTitleView;

	private Button backButton;
	private Button closeButton;

	private RelativeLayout loadingLayout;
	private View loadingView;

	/**
	 * Static, so a later instance shows the previous response's titles in initViews before its own
	 * request returns; onSuccess overwrites them.
	 */
	private static String competitionTitle = "";
	private static String competitionEventTitle = "";

	/**
	 * Static and only taken from the intent while null, so a second launch before clearData keeps
	 * the earlier item.
	 */
	private static CompetitionItem competitionItem;
	private String userId;
	private DKBaseActivity activity;
	private String competitionId;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Replacing the content view drops the old widgets, so initViews must look them up again;
		// the adapter and rankList fields are kept and reattached.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = 1;
			setContentView(getLayoutRes("dk_top_rank_land"));
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = 0;
			setContentView(getLayoutRes("dk_top_rank_port"));
		}
		initViews();
	}

	private NonchessRankAdapter rankAdapter;
	private int orientation;
	/**
	 * Sent as "pagesize"; only this one page is requested.
	 */
	private final int pageSize = 10;
	private ListView rankListView;
	private ArrayList<NonchessMyRankItem> rankList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (null == DKPlatform.getInstance().getApplicationContext()) {
			// platform not initialised: restart the host app from its launcher activity
			Intent intent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
			return;
		}

		readIntent();
		// If the configuration reports neither portrait nor landscape, readIntent leaves
		// orientation at its default 0 and the portrait layout is used.
		if (this.orientation == 0) {
			setContentView(getLayoutRes("dk_top_rank_port"));
		} else if (this.orientation == 1) {
			setContentView(getLayoutRes("dk_top_rank_land"));
		}
		// A ColorDrawable of 0 is fully transparent, so whatever lies behind the window shows
		// through.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		initViews();

	}

	private void readIntent() {
		Configuration configuration = getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = 0;
		} else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = 1;
		}
		activity = this;
		Intent intent = this.getIntent();
		if (competitionItem == null) {
			competitionItem = (CompetitionItem) intent
					.getSerializableExtra("partin_item");
		}
		if (rankList == null) {
			rankList = new ArrayList<NonchessMyRankItem>();
		}
		// Unlike competitionItem, the id is read fresh from each intent.
		competitionId = intent.getStringExtra("competition_id");
		userId = AccountServiceProvider.getInstance().getAccountInfo().getUserId();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.rankAdapter != null) {
			this.rankAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * After this rankList is null, so initViews sends no request and onSuccess leaves the adapter
	 * alone.
	 */
	private void clearData() {
		if (this.rankList != null) {
			this.rankList.clear();
			rankList = null;
		}
		this.competitionTitle = null;
		this.competitionEventTitle = null;
		this.competitionItem = null;
	}

	@Override
	protected void onDestroy() {
		// The platform context is null on the path where onCreate finished early, and then
		// clearData is skipped.
		if (null != DKPlatform.getInstance().getApplicationContext()) {
			this.clearData();
		}
		super.onDestroy();
	}

	private void initViews() {
		backButton = (Button) findViewById(getIdRes("btnBack"));
		closeButton = (Button) findViewById(getIdRes("btnClose"));
		backButton.setOnClickListener(new CloseClickListener());
		closeButton.setOnClickListener(new CloseClickListener());
		competitionTitleView = (TextView) findViewById(getIdRes("txtCompetitionTitle"));
		competitionEventTitleView = (TextView) findViewById(getIdRes("txtCompetitionEventTitle"));
		competitionTitleView.setText(competitionTitle);
		competitionEventTitleView.setText(competitionEventTitle);
		loadingLayout = (RelativeLayout) findViewById(getIdRes("loadingLayout"));
		loadingView = findViewById(getIdRes("loadingView"));
		rankListView = (ListView) findViewById(getIdRes("rankListView"));
		// Created once with the first orientation and userId; after a rotation setItems passes the
		// current orientation to the same adapter.
		if (rankAdapter == null) {
			rankAdapter = new NonchessRankAdapter(this, orientation, userId);
		}
		rankListView.setAdapter(rankAdapter);
		if (rankList != null) {
			// An empty list triggers the request; otherwise the kept items are shown again, as
			// after a rotation.
			if (rankList.size() == 0) {
				if (NetworkUtil.isNetworkAvailable())
					requestRank(competitionId,
							competitionItem.getEventId(), pageSize);
				else
					Toast.makeText(activity, ResourceUtil.getString(activity, "dk_payment_yeepay_net_error"), Toast.LENGTH_SHORT).show();
			} else {
				rankAdapter.setItems(rankList, orientation);
			}
		}
	}

	private void requestRank(final String competitionId,
			final String competitionEventId, int pages) {
		// Both ids must be non-null and non-empty; otherwise a toast is shown, no request is sent
		// and the loading view is never shown.
		if (competitionId == null || "".equals(competitionId)) {
			Toast.makeText(this, "Illegal competitionId", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (competitionEventId == null || "".equals(competitionEventId)) {
			Toast.makeText(this, "Illegal competitionEventId",
					Toast.LENGTH_SHORT).show();
			return;
		}

		showLoading();
		// Arguments are name/value pairs after the request type; the rank type comes from the
		// static competitionItem.
		String params = RequestBuilder.getInstance().build(19,
				"competitionid", competitionId, "eventid", competitionEventId, "ranktype", competitionItem.getRankType(),
				"pagesize", pages);
		// 19 is the request type of the top rank query
		HttpClient.getInstance().sendRequest(
				"http://gamesdk.example/standalone/chessTopRank",
				19, params, this);
	}

	AnimationDrawable loadingAnimation;

	private void showLoading() {
		if (View.GONE == loadingLayout.getVisibility()) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		// Starting the animation from a posted runnable runs it on a later turn of the UI thread's
		// message queue, after the current layout work.
		loadingAnimation = (AnimationDrawable) loadingView.getBackground();
		loadingLayout.post(new Runnable() {
			@Override
			public void run() {
				loadingAnimation.start();
			}
		});
	}

	private void hideLoading() {
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	class CloseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// ClickGuard swallows rapid repeat taps, so clearData and finish run once per real
			// tap.
			if (!ClickGuard.getInstance().isRapidClick()) {
				clearData();
				activity.finish();
			}
		}
	}

	@Override
	public void onSuccess(int responseCode, BaseResponse response,
			int method) {
		hideLoading();
		// Only request type 19 is handled, and only a result code of 0 updates titles and list;
		// anything else just hides the loading view.
		if (19 == responseCode) {
			RankResponse rankResponse = (RankResponse) response;
			if (response.getResultCode() == 0) {
				competitionTitle = rankResponse.getCompetitionTitle();
				competitionEventTitle = rankResponse
						.getCompetitionEventTitle();
				competitionTitleView.setText(competitionTitle);
				competitionEventTitleView.setText(competitionEventTitle);
				// rankList is null after clearData, so a late response then leaves the adapter
				// untouched.
				if (rankList != null) {
					rankList.clear();
					rankList.addAll(rankResponse
							.getRankItems());
					rankAdapter.setItems(rankList, orientation);
				}
			}
		}
	}

	@Override
	public void onError(HttpError httpError, int method) {
	}

	@Override
	public void onProgress(long current, long total, int method) {
	}

	@Override
	public void onFailure(int responseCode, int retCode, int method,
			String retMsg) {
		hideLoading();
		// 1004: the session is no longer valid
		if (1004 == method) {
			onSessionInvalid();
		} else {
			Toast.makeText(activity,
					getStringRes("dk_load_data_error"),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the shared static state before finishing, and the key event still goes on to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearData();
			activity.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
