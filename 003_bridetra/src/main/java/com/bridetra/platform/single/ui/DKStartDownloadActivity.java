/*
 * Shows a dialog-style screen for downloading one recommended game, which arrives in the intent as
 * a GameItem and fills the name, "/sdcard/" path and size fields. A single listener class serves
 * both buttons and tells them apart by resource id. Starting a download checks the busy flag and
 * the network, refuses while an earlier download recorded under the game's file name is still
 * running, then records three statistics events, hands the download to AppHelper and closes the
 * screen.
 */
package com.bridetra.platform.single.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.item.GameItem;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.stat.StatisticsManager;
import com.bridetra.platform.single.util.AppHelper;
import com.bridetra.platform.single.util.BusyStateManager;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class DKStartDownloadActivity extends DKBaseActivity {
	private EditText gameNameInput;
	private EditText gamePathInput;
	private TextView gameSizeView;
	private Button startDownloadButton;
	private Button closeButton;
	private GameItem gameItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil
				.getLayoutId(this, "dk_layout_download_dialog"));
		// Keeps the keyboard down on open even though the name and path fields are EditTexts.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initViews reads gameItem without a null check, so the starting intent must carry a
		// GameItem under this key.
		gameItem = (GameItem) getIntent().getSerializableExtra(
				"intent_data_dk_recommend_game_data");
		initViews();
	}

	private void initViews() {
		gameNameInput = (EditText) findViewById(ResourceUtil.getViewId(this,
				"txtGameName"));
		gamePathInput = (EditText) findViewById(ResourceUtil.getViewId(this,
				"txtGamePath"));
		gameSizeView = (TextView) findViewById(ResourceUtil.getViewId(this,
				"txtGameSize"));

		gameNameInput.setText(gameItem.getGameName());
		StringBuffer addText = new StringBuffer();
		// Display only: the click handler never reads this field back, it passes gameItem's file
		// name instead; a file name "a.apk" shows as "/sdcard/a.apk".
		addText.append("/sdcard/").append(gameItem.getFileName());
		gamePathInput.setText(addText.toString());

		StringBuffer addTextBuffer_size = new StringBuffer();
		// The formatted size gets a literal "M" appended after AppHelper.formatSize's output.
		addTextBuffer_size
				.append(AppHelper.formatSize(Long.valueOf(gameItem.getSize())))
				.append("M");
		gameSizeView.setText(addTextBuffer_size.toString());

		closeButton = (Button) findViewById(ResourceUtil.getViewId(this,
				"btnClose"));
		// Both buttons get their own instance of the same listener, which picks the action by
		// comparing the clicked view's id.
		closeButton.setOnClickListener(new StartDownloadClickListener());

		startDownloadButton = (Button) findViewById(ResourceUtil.getViewId(this,
				"btnStartDownload"));
		startDownloadButton.setOnClickListener(new StartDownloadClickListener());
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard explicitly as well, on top of the window's soft input mode.
		imm.hideSoftInputFromWindow(gamePathInput.getWindowToken(), 0);
	}

	class StartDownloadClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int closeId = ResourceUtil.getViewId(DKStartDownloadActivity.this,
					"btnClose");
			int btnDownloadId = ResourceUtil.getViewId(DKStartDownloadActivity.this,
					"btnStartDownload");
			int curId = v.getId();
			if (curId == closeId) {
				DKStartDownloadActivity.this.finish();
			} else if (curId == btnDownloadId) {
				// A missing gameItem or a set busy flag makes the tap do nothing, with no message.
				if (gameItem != null && !BusyStateManager.getInstance().isBusy()) {
					if (NetworkUtil.isNetworkAvailable()) {
						// id of an earlier download of this game, 0 if none
						long info = PreferenceStore.getInstance(
								DKStartDownloadActivity.this).getLong(
								gameItem.getFileName());
						if (info != 0) {
							// Only a running earlier download blocks; any other status of the
							// stored id falls through and a new download is started.
							if (DownloadManager.STATUS_RUNNING == AppHelper
									.getDownloadStatus(DKStartDownloadActivity.this, info)) {
								Toast.makeText(
										DKStartDownloadActivity.this,
										ResourceUtil
												.getString(
														DKStartDownloadActivity.this,
														"dk_txt_download_running"),
										Toast.LENGTH_LONG).show();
								// Returns without finish(), so the dialog stays open.
								return;
							}
						}
						// The toast reuses the start-download button text as its message.
						Toast.makeText(
								DKStartDownloadActivity.this,
								ResourceUtil
										.getString(DKStartDownloadActivity.this,
												"dk_btn_start_download"),
								Toast.LENGTH_LONG).show();

						// Each accepted start records three statistics events, all keyed by the
						// game id.
						StatisticsManager.getInstance()
								.recordEvent("statistics_single_game_download",
										gameItem.getGameId(), "",
										1);
						StatisticsManager
								.getInstance()
								.onEvent(DKStartDownloadActivity.this,
										"10004",
										gameItem.getGameId());
						Map<String, String> eventMap = new HashMap<String, String>();
						eventMap.put("game", gameItem.getGameId());
						StatisticsManager
								.getInstance()
								.onEventWithData(DKStartDownloadActivity.this,
										"td_suspen_agame_download",
										"suspen windown game download.",
										eventMap);
						AppHelper.startDownload(
								DKStartDownloadActivity.this,
								gameItem.getFileName(),
								gameItem.getGameName(),
								gameItem.getDownloadUrl());
						// Closes only after the download has been handed off.
						DKStartDownloadActivity.this.finish();

					} else {
						// Offline: shows the error toast and keeps the dialog open.
						Toast.makeText(
								DKStartDownloadActivity.this,
								ResourceUtil
										.getString(DKStartDownloadActivity.this,
												"dk_payment_error_2003"),
								Toast.LENGTH_LONG).show();
					}

				}
			}
		}
	}

}
