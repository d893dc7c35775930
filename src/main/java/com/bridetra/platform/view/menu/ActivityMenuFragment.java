/*
 * Shows a paged list of activities inside a platform overlay view and lets the user act on entries
 * through a separately installed helper app. setData inflates the layout for the current
 * orientation, wires views and listeners, requests page 1, and binds to the helper's
 * IDKUserService. remoteService stays null until that binding connects, so each remote call first
 * checks it. Page results come back through onEvent, which fills itemData and the adapter and
 * advances page, while the scroll listener asks for further pages. A tip banner offers to download
 * or install the helper APK, and progressHandler turns download progress into the progress bar.
 */
package com.bridetra.platform.view.menu;

import com.bridetra.platform.util.ClickThrottle;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.bdgame.sdk.core.UserManager;
import com.baidu.bdgame.sdk.core.Callback2;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.game.helper.ex.uservice.IDKUserService;
import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.f.EventType;
import com.bridetra.platform.f.ViewType;
import com.bridetra.platform.loader.ActivityLoader;
import com.bridetra.platform.net.NetworkChecker;
import com.bridetra.platform.request.RequestFactory;
import com.bridetra.platform.response.ErrorResult;
import com.bridetra.platform.ui.helper.DialogManager;
import com.bridetra.platform.ui.manager.OverlayManager;
import com.bridetra.platform.ui.model.ActivityItem;
import com.bridetra.platform.ui.model.ActivityListResult;
import com.bridetra.platform.util.ApkInstallChecker;
import com.bridetra.platform.util.DkLog;
import com.bridetra.platform.util.ImageLoader;
import com.bridetra.platform.util.LoginUtil;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.view.BaseView;

import java.util.ArrayList;

public class ActivityMenuFragment extends BaseView {
	private TextView tipsText;

	private ImageView sub_above;

	private ImageView sub_bt;

	private ImageView backView;

	private TextView gl_tv;

	private TextView gl_tp;

	private ImageView gl_tcb;

	private RelativeLayout gl_layout;

	private RelativeLayout gl_case_layout;

	private RelativeLayout tip_layout;

	private ListView gift_listview;

	private ImageView close_bt;

	private ActivityAdapter adapter;

	private String userName;

	private String displayName;

	private String subtitle;

	private String savePath;

	private LinearLayout progress_layout;

	/**
	 * A successful page sets both loaded and loading true, and the scroll listener needs both
	 * before it fetches more; an empty later page clears both, which stops paging.
	 */
	private boolean loaded = false;

	private boolean loading = false;

	private LinearLayout layout;

	private RelativeLayout pb_layout;

	private ProgressBar pb_download;

	/**
	 * Next page to request, starting at 1; onEvent increments it only when a page brings at least
	 * one item.
	 */
	private int page = 1;

	private View loading_shadow;

	/**
	 * Last percentage reported to progressHandler; 0 or 100 means no download is running, the only
	 * state in which downloadListener starts one.
	 */
	private int downloadProgress;

	private FrameLayout rl_network_error;

	private IDKUserService remoteService;

	/**
	 * Command code passed to requestWithCode: 2 for an item request, 8 for a user request.
	 */
	private int actionType;

	private String token;

	private String sourceId;

	private RemoteConnection conn;

	private String payload;

	/**
	 * Rows shown by ActivityAdapter; page 1 replaces the list and later pages are appended to it.
	 */
	private ArrayList<ActivityItem> itemData;
	private ActivityLoader loader;

	public ActivityMenuFragment(Context con) {
		super(con);
	}

	@Override
	public void setData(Object obj) {
		loader = new ActivityLoader(context);
		if (DkPlatformManager.getInstance().isLandscape()) {
			contentView = (ViewGroup) View.inflate(context, ResourceUtil.getLayoutId(context,
					"dk_activity_landscape"), null);
		} else {
			contentView = (ViewGroup) View.inflate(context, ResourceUtil.getLayoutId(context,
					"dk_activity_portrait"), null);
		}
		initViews();
		// Binding is asynchronous: remoteService is assigned only in
		// RemoteConnection.onServiceConnected, and BIND_AUTO_CREATE starts the helper's service
		// when the package is present.
		Intent gameHelper = new Intent();
		gameHelper.setPackage("com.bridetra.game.helper");
		gameHelper.setAction("com.bridetra.game.helper.ex.uservice.IDKUserService");
		conn = new RemoteConnection();
		context.bindService(gameHelper, conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the overlay as hidden while this view is in front; onDestroy shows it again.
		OverlayManager.getInstance().setShowing(false);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		DkPlatformManager.getInstance().getCurrentActivity().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Set just before LoginUtil.relogin so that onDestroy leaves the overlay hidden while the user
	 * logs in again.
	 */
	private boolean destroyFlag = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing conn after unbinding keeps a second onDestroy from unbinding the same
		// connection twice.
		if (conn != null) {
			context.unbindService(conn);
			conn = null;
		}
		if (!destroyFlag) {
			OverlayManager.getInstance().setShowing(true);
		}
	}

	/**
	 * Looks up every view by resource name through ResourceUtil, so the layout inflated in setData
	 * must contain all these ids; it ends by wiring listeners and requesting the first page.
	 */
	private void initViews() {
		layout = (LinearLayout) findChild(ResourceUtil.getViewId(context, "dk_head"));
		gl_tv = (TextView) layout.findViewById(ResourceUtil.getViewId(context, "dk_tv_title"));
		gl_tv.setText("活动");
		close_bt = (ImageView) layout.findViewById(ResourceUtil.getViewId(context, "dk_payment_iv_close"));
		close_bt.setOnClickListener(closeListener);
		backView = (ImageView) layout.findViewById(ResourceUtil.getViewId(context, "dk_iv_payment_back"));
		gl_layout = (RelativeLayout) findChild(ResourceUtil.getViewId(context, "dk_gifts_layout"));
		gift_listview = (ListView) findChild(ResourceUtil.getViewId(context, "dk_activity_list"));
		gift_listview.setCacheColorHint(0);
		gl_case_layout = (RelativeLayout) findChild(ResourceUtil.getViewId(context, "dk_act_not_exist"));
		gl_tcb = (ImageView) findChild(ResourceUtil.getViewId(context, "dk_act_not_exist_iv"));
		gl_tp = (TextView) findChild(ResourceUtil.getViewId(context, "dk_act_not_exist_tv"));
		tip_layout = (RelativeLayout) findChild(ResourceUtil.getViewId(context, "dk_act_tips"));
		sub_above = (ImageView) findChild(ResourceUtil.getViewId(context, "dk_act_tips_iv"));
		tipsText = (TextView) findChild(ResourceUtil.getViewId(context, "dk_act_tips_text"));
		sub_bt = (ImageView) findChild(ResourceUtil.getViewId(context, "dk_act_tips_close"));
		pb_download = (ProgressBar) findChild(ResourceUtil.getViewId(context, "dk_act_progress"));

		pb_layout = (RelativeLayout) findChild(ResourceUtil
				.getViewId(context, "dk_act_tips_layout"));
		// The tips layout starts visible with the bar hidden; progressHandler swaps the two while
		// a download runs.
		pb_layout.setVisibility(View.VISIBLE);
		pb_download.setMax(100);
		pb_download.setVisibility(View.GONE);

		progress_layout = (LinearLayout) findChild(ResourceUtil
				.getViewId(context, "dk_layout_progress_account"));
		loading_shadow = findChild(ResourceUtil.getViewId(context,
				"dk_account_user_shodow"));

		rl_network_error = (FrameLayout) findChild(ResourceUtil.getViewId(context,
				"dk_layout_net_work_error"));
		bindListeners();
		// page is still 1 here, so loadPage shows the progress panel and hides the shadow.
		loadPage(page);
	}

	/**
	 * Handles replies to loadPage. Success copies the user fields and merges the page; failures on
	 * page 1 show the error panel, while failures on later pages are not shown.
	 */
	@Override
	public void onEvent(EventType type, Object arg) {
		if (type == EventType.ET_LoginSucess) {
			// Re-arms paging so the scroll listener may request the next page.
			loading = true;
			loaded = true;
			ActivityListResult result = (ActivityListResult) arg;
			userName = result.getUserName();
			displayName = result.getDisplayName();
			subtitle = result.getSubtitle();
			token = result.getToken();
			sourceId = result.getSourceId();
			tipsText.setText(displayName);
			// An empty page 1 shows the empty-state layout and creates no adapter; an empty later
			// page means the list is finished, so paging is switched off.
			if (result.getActivities() == null || result.getActivities().size() == 0) {
				if (page == 1) {
					itemData = result.getActivities();
					gift_listview.setVisibility(View.GONE);
					gl_case_layout.setVisibility(View.VISIBLE);
				} else {
					loaded = false;
					loading = false;
				}
			} else {
				if (page == 1) {
					itemData = result.getActivities();
					gift_listview.setVisibility(View.VISIBLE);
					gl_case_layout.setVisibility(View.GONE);
					adapter = new ActivityAdapter();
					gift_listview.setAdapter(adapter);
				} else {
					// Later pages extend the list the adapter already reads, so notifying it is
					// enough; for example 20 rows plus a page of 20 gives 40 rows.
					itemData.addAll(result.getActivities());
					adapter.notifyDataSetChanged();
				}
				// For example, after a full first page page becomes 2, which the scroll listener
				// requires (page > 1).
				++page;
			}
			// The download banner is shown only while the helper app is not installed for this
			// sourceId.
			if (ApkInstallChecker.isInstalled(context, "com.bridetra.game.helper",
					sourceId)) {
				tip_layout.setVisibility(View.GONE);
			} else {
				tip_layout.setVisibility(View.VISIBLE);
			}

			progress_layout.setVisibility(View.GONE);
			loading_shadow.setVisibility(View.VISIBLE);
		} else if (type == EventType.ET_LoadFailedByNetwork) {
			// Either way the error panel is shown with its default text.
			if (!NetworkChecker.isNetworkAvailable()) {
				showError(null);
			} else {
				showError(null);
			}
		} else if (type == EventType.ET_LoadFailedByNeedLogin) {
			// A reply that needs login shows the session-invalid dialog over the current activity.
			DialogManager.getDialogInstance().setActivity(
					DkPlatformManager.getInstance().getCurrentActivity());
			DialogManager.getDialogInstance().showSessionInvalid();
		} else if (type == EventType.ET_LoadFailedByTimeOut) {
			String errStr = String.format(context
					.getString(ResourceUtil.getStringId(context,
							"dk_tip_payment_network_time_out")), "");
			showError(errStr);
		} else if (type == EventType.ET_LoadFailedByOther) {
			ErrorResult result = (ErrorResult) arg;
			String errStr = String.format(
					context.getString(ResourceUtil.getStringId(context,
							"dk_user_request_error")), result
							.getErrorString());
			showError(errStr);
		}
	}

	/**
	 * Only the first page has an error panel; for later pages the call does nothing. The retry
	 * button hides the panel, shows the progress panel and requests the same page again.
	 */
	private void showError(String err) {
		if (page == 1) {
			Button retry = (Button) rl_network_error.findViewById(ResourceUtil
					.getViewId(context, "dk_btn_customer_retry"));
			TextView tipsView = (TextView) rl_network_error
					.findViewById(ResourceUtil.getViewId(context,
							"dk_tv_network_error"));
			if (err != null) {
				tipsView.setText(err);
			}
			tip_layout.setVisibility(View.GONE);
			progress_layout.setVisibility(View.GONE);
			rl_network_error.setVisibility(View.VISIBLE);
			// Each call sets a new listener, replacing the previous one.
			retry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rl_network_error.setVisibility(View.GONE);
					progress_layout.setVisibility(View.VISIBLE);
					loadPage(page);
				}
			});

		}
	}

	protected void bindListeners() {
		sub_bt.setOnClickListener(squareCloseListener);
		tip_layout.setOnClickListener(downloadListener);
		backView.setOnClickListener(backListener);
		gift_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// Fetches the next page only when the last row is visible, the previous page
			// succeeded, at least 20 items are loaded and page is past 1.
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 滚动到底部时加载下一页
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& loaded && itemData.size() >= 20 && page > 1
						&& loading) {
					// Cleared before the request so repeated scroll callbacks while it is pending
					// do not fetch the same page again; a successful page sets it back.
					loading = false;
					loadPage(page);
				}
			}
		});

		gift_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// Clicks do nothing without a current user. A guest is sent to bind a
						// visitor account, a UserType.Baidu user without a BDUSS value must log in
						// again, and any other type gets the account tip.
						BDPlatformUser user = UserManager.getInstance().getCurrentUser(
								DkPlatformManager.getInstance().getContext());
						if (user != null) {
							if (user.isGuest()) {
								registerGuest();
							} else if (user.getUserType() == BDPlatformUser.UserType.Baidu
									|| user.isGuest()) {
								if (user.getUserType() == BDPlatformUser.UserType.Baidu
										&& (user.getBaiduBDUSS() == null || user
												.getBaiduBDUSS().equals(""))) {
									destroyFlag = true;
									LoginUtil.relogin(context);
								} else {
									// With the helper installed, the item id goes to the helper as
									// command 2, but only for items whose status is "1" and only
									// once the service is connected; without the helper the
									// install dialog is shown instead.
									if (ApkInstallChecker.isInstalled(context, "com.bridetra.game.helper", sourceId)) {
										actionType = 2;
										String request = RequestFactory
												.getInstance()
												.buildActivityRequest(itemData.get(position).getId());
										try {
											// Returns silently when the helper service has not
											// connected yet, so the click is dropped.
											if (remoteService == null) {
												return;
											} else {
												if (itemData.get(position).getStatus().equals("1")) {
													// The returned code is only logged.
													int result = remoteService.requestWithCode(actionType, request);
													DkLog.getLogger(ActivityMenuFragment.this.getClass().getName()).error("code:" + result);
												}
											}
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									} else {
										DialogManager
												.getDialogInstance()
												.setActivity(DkPlatformManager
														.getInstance()
														.getCurrentActivity());
										String tip = getLocalString("dk_dialog_install_content_msg");
										DialogManager.getDialogInstance()
												.showInstallDialog(tip, userName, sourceId);
									}
								}
							} else {
								LoginUtil.showAccountTip();
							}
						}
					}

				});
	}

	/**
	 * On code 0 it broadcasts the visitor-update action and finishes the current activity; other
	 * codes are ignored.
	 */
	private void registerGuest() {
		UserManager.getInstance().bindVisitor(
				DkPlatformManager.getInstance().getContext(),
				new Callback2<Void>() {
					@Override
					public void onResult(int code, String desc, Void ext) {
						if (code == 0) {
							Intent i = new Intent(
									"com.bridetra.ACTION_VISITOR_UPDATE");
							context.sendBroadcast(i);
							DkPlatformManager.getInstance()
								.getCurrentActivity().finish();
						}
					}
				});
	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DkPlatformManager.getInstance().getCurrentActivity().finish();
		}
	};

	/**
	 * The parameter shadows the field. Only page 1 shows the full progress panel; later pages load
	 * without it. The outcome is delivered through getEventListener() to onEvent.
	 */
	private void loadPage(int page) {
		if (page == 1) {
			loading_shadow.setVisibility(View.GONE);
			progress_layout.setVisibility(View.VISIBLE);
		}
		DkPlatformManager.getInstance().getCurrentActivity()
				.requestData(viewType, EventType.ET_LoadActivityData, page, getEventListener());
	}

	private View.OnClickListener squareCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (View.GONE != tip_layout.getVisibility()) {
				tip_layout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Checks run in order: an already downloaded APK is installed at once; with no network a toast
	 * is shown; otherwise a download starts only when downloadProgress is 0 or 100, so clicks
	 * during a running download do nothing.
	 */
	private View.OnClickListener downloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			savePath = ApkInstallChecker.getSavePath();
			if (ApkInstallChecker.isApkDownloaded(savePath, context, sourceId)) {
				ApkInstallChecker.installApk(context, savePath);
			} else if (!NetworkChecker.isNetworkAvailable()) {
				ToastUtil.show(context, context.getResources().getString(
						ResourceUtil.getStringId(context, "dk_assistant_down_no_net")));
			} else if (downloadProgress == 0 || downloadProgress == 100) {
				if (View.GONE == tip_layout.getVisibility()) {
					tip_layout.setVisibility(View.VISIBLE);
				}
				Toast toast = Toast
						.makeText(
								context,
								context.getResources()
										.getString(
												ResourceUtil
														.getStringId(
																context,
																"dk_toast_down_text")),
								Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				savePath = ApkInstallChecker.getSavePath();
				// Progress updates for this download go to progressHandler.
				ApkInstallChecker.downloadApk(context, userName, progressHandler, savePath);
			}
		}
	};

	/**
	 * Applies the same user checks as an item click, but a usable account sends the user request
	 * through sendRequest.
	 */
	private View.OnClickListener userCheckListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BDPlatformUser user = UserManager.getInstance().getCurrentUser(
					DkPlatformManager.getInstance().getContext());
			if (user != null) {
				if (user.getUserType() == BDPlatformUser.UserType.Baidu
						|| user.isGuest()) {
					if (user.getUserType() == BDPlatformUser.UserType.Baidu
							&& (user.getBaiduBDUSS() == null || user
									.getBaiduBDUSS().equals(""))) {
						destroyFlag = true;
						LoginUtil.relogin(context);
					} else {
						sendRequest();
					}
				} else {
					LoginUtil.showAccountTip();
				}
			}
		}
	};

	/**
	 * ClickThrottle drops rapid repeat calls. The payload combines the token from the last page
	 * with the stored user id and access token and goes to the helper as command 8; it returns
	 * silently if the service is not connected.
	 */
	private void sendRequest() {
		if (ClickThrottle.getInstance().isThrottled()) {
			return;
		}

		actionType = 8;
		payload = RequestFactory.getInstance().buildUserRequest(token, LoginUtil.getUserId(context),
				LoginUtil.getAccessToken(context));
		try {
			if (remoteService == null) {
				return;
			} else {
				int result = remoteService.requestWithCode(actionType, payload);
				DkLog.getLogger(this.getClass().getName()).error("code:" + result);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DkPlatformManager.getInstance().getCurrentActivity().finish();
		}
	};

	/**
	 * Handles message 1, whose percentage sits under the key "present". A value above 0 shows the
	 * bar and hides the tips layout; for example 40 fills the bar to 40 of 100. At 100, if the
	 * banner is still visible, the tips layout returns and the bar hides.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 下载进度更新
			case 1:
				Bundle data = msg.getData();
				downloadProgress = data.getInt("present");
				if (downloadProgress > 0) {
					pb_download.setVisibility(View.VISIBLE);
					pb_download.setProgress(downloadProgress);
					pb_layout.setVisibility(View.GONE);
				}
				if (100 == downloadProgress
						&& tip_layout.getVisibility() == View.VISIBLE) {
					pb_layout.setVisibility(View.VISIBLE);
					pb_download.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Keeps remoteService in step with the binding: set on connect, cleared when the helper's
	 * service disconnects.
	 */
	class RemoteConnection implements ServiceConnection {
		private RemoteConnection() {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			remoteService = IDKUserService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			remoteService = null;
		}
	}

	/**
	 * Reads itemData directly, so it must not exist while itemData is null; onEvent creates it
	 * only for a non-empty first page.
	 */
	class ActivityAdapter extends BaseAdapter {
		private ImageLoader imageLoader = new ImageLoader();

		public ActivityAdapter() {
		}

		@Override
		public int getCount() {
			return itemData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the ActivityItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			ViewHolder holder = null;
			// New rows are inflated for the current orientation and keep their child views in a
			// ViewHolder tag; recycled rows reuse that holder.
			if (convertView == null) {
				if (DkPlatformManager.getInstance().isLandscape()) {
					v = LayoutInflater.from(context).inflate(
							ResourceUtil.getLayoutId(context,
									"dk_activity_lv_item_landscape"), null);
				} else {
					v = LayoutInflater.from(context).inflate(
							ResourceUtil.getLayoutId(context,
									"dk_activity_lv_item_portrait"), null);
				}
				holder = new ViewHolder();
				holder.icon = (ImageView) v
						.findViewById(ResourceUtil.getViewId(context,
								"bd_activity_lv_image"));
				holder.state = (ImageView) v
						.findViewById(ResourceUtil.getViewId(context, "bd_activity_lv_state"));
				holder.title = (TextView) v
						.findViewById(ResourceUtil.getViewId(context, "bd_activity_lv_title"));
				holder.content = (TextView) v
						.findViewById(ResourceUtil.getViewId(context, "bd_activity_lv_content"));
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			// The icon is reset to the default drawable before loading, so a recycled row does not
			// keep the previous row's picture meanwhile.
			holder.icon.setTag(itemData.get(position).getImageUrl());
			holder.icon.setImageResource(ResourceUtil.getDrawableId(context, "bd_activity_lv_default"));
			// The state icon is hidden for status "1", the same status for which an item click
			// sends a request.
			if (itemData.get(position).getStatus().equals("1")) {
				holder.state.setVisibility(View.GONE);
			} else {
				holder.state.setVisibility(View.VISIBLE);
			}
			imageLoader.display(itemData.get(position).getImageUrl(), holder.icon);
			// Content is parsed as HTML; the title is set as plain text.
			holder.content.setText(Html.fromHtml(itemData.get(position).getContent()));
			holder.title.setText(itemData.get(position).getTitle());
			return v;
		}
	}

	static class ViewHolder {
		ImageView icon;

		ImageView state;

		TextView title;

		TextView content;

		private ViewHolder() {
		}
	}

	/**
	 * viewType is passed to requestData in loadPage.
	 */
	@Override
	protected void initViewType() {
		viewType = ViewType.VT_DeskToolsActView;
	}

	/**
	 * The list is redrawn only once a non-empty first page has created the adapter. It binds again if
	 * the service is not connected, for example after the helper app was just installed.
	 */
	public void refresh() {
		tip_layout.setVisibility(View.GONE);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (remoteService == null) {
			Intent i = new Intent();
			i.setPackage("com.bridetra.game.helper");
			i.setAction("com.bridetra.game.helper.ex.uservice.IDKUserService");
			conn = new RemoteConnection();
			context.bindService(i, conn, Context.BIND_AUTO_CREATE);
		}
	}
}
