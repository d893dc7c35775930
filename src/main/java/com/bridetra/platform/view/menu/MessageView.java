/*
 * Shows the user's message list inside an overlay view and a detail pane for one message, whose
 * action button depends on the message type. setData inflates a layout for the current
 * orientation, then either fetches the first page of messages or, when given a message, shows only
 * that message. It also binds the helper app's user service. Pages arrive in MessageListCallback,
 * are appended to mMessages and drawn by mAdapter; scrolling to the footer requests the next page
 * through myHandler, using mLastMessageId as the cursor. The detail button routes through
 * BtClickListener to a browser, an embedded WebView, a download, a welfare claim or a call on the
 * bound service, and handleBack steps back from web page to detail, then list, then closes the
 * activity.
 */
package com.bridetra.platform.view.menu;

import com.bridetra.platform.DkErrorCode;
import com.bridetra.platform.util.ClickThrottle;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.bdgame.sdk.core.UserManager;
import com.baidu.bdgame.sdk.core.Callback2;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.game.helper.ex.uservice.IDKUserService;
import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.loader.ActivityLoader;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.net.HttpManager;
import com.bridetra.platform.net.NetworkChecker;
import com.bridetra.platform.request.RequestFactory;
import com.bridetra.platform.model.ResponseData;
import com.bridetra.platform.f.EventType;
import com.bridetra.platform.f.ViewType;
import com.bridetra.platform.ui.bean.MessageListBean;
import com.bridetra.platform.ui.bean.UserInfoBean;
import com.bridetra.platform.ui.helper.DialogManager;
import com.bridetra.platform.ui.manager.OverlayManager;
import com.bridetra.platform.util.ApkInstallChecker;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.DkLog;
import com.bridetra.platform.util.ImageLoader;
import com.bridetra.platform.util.LoginUtil;
import com.bridetra.platform.util.DkPreferences;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.view.BaseView;

import java.util.ArrayList;

public class MessageView extends BaseView {
	private ActivityLoader mActivityLoader;
	private TextView mTextViewTitle;
	private ImageView mImageBack, mImageClose;
	private RelativeLayout mRelativeLayoutMessage, mFootLayout;
	private FrameLayout mNetWorkErrorLayout;
	private ListView mListViewMessage;
	/**
	 * Paging cursor sent with every list request; it starts at "0" for the first page and each
	 * successful response replaces it with the server's last id, so the next request continues
	 * after it.
	 */
	private String mLastMessageId = "0";
	/**
	 * Holds every page fetched so far. The adapter's positions index straight into it, and item
	 * clicks and welfare claims update its entries in place.
	 */
	private ArrayList<UserInfoBean> mMessages = new ArrayList<UserInfoBean>();
	/**
	 * mHasRead comes from the list response and turns on unread hint icons; mIsDetail is true
	 * while the detail pane is up; mIsLaunchedFromMessageView marks single-message mode, where
	 * back closes the activity and no unread count is broadcast; mFirstShow limits the progress
	 * panel to the first fetch; mWebShow is true while the embedded WebView is open.
	 */
	private boolean mHasRead, mIsDetail, mIsLaunchedFromMessageView,
			mFirstShow = true, mWebShow;
	/**
	 * The adapter is attached on the first non-empty page only; later pages just notify it, which
	 * keeps the scroll position.
	 */
	private boolean mAdapterFirstShow = true;
	private RelativeLayout mNotExistLayout;
	/**
	 * mLastVisibleItem is the index of the last visible row, updated on every scroll; mMsgListSize
	 * is the message count at the last refresh. The footer row's index equals the message count,
	 * so the two match exactly when the footer is on screen.
	 */
	private int mLastVisibleItem, mMsgListSize;
	private LinearLayout mDetailLayout, mImageLayout;
	private TextView mContentText, mSourceText, mDateText, mContentTitle;
	private Button mPassedButton, mButtonDraw;
	private String mAppUrl, mAppVersion, mCurMessageId;
	/**
	 * mMessageType is set by chooseMessageType and read by BtClickListener, so the last message
	 * opened decides the button's action; mCurrentPosition is the clicked list index that
	 * WelfareCallback updates.
	 */
	private int mMessageType, mCurrentPosition;
	/**
	 * Package of the helper app, used both as the service bind target and for the install check
	 * before service actions.
	 */
	private final String mPkgName = "com.bridetra.game.helper";
	private WebView mWebview;
	/**
	 * mWelfareRequesting blocks a second claim while one is pending; mWebLoading lets WebView
	 * callbacks drive the progress panel; mPageLoading blocks overlapping page requests from
	 * repeated scroll events.
	 */
	private boolean mWelfareRequesting, mWebLoading, mPageLoading;

	@Override
	protected void initViewType() {
		viewType = ViewType.VT_DeskToolsMessageView;
	}

	public MessageView(Context context) {
		super(context);
	}

	@Override
	public void setData(Object obj) {
		mActivityLoader = new ActivityLoader(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Orientation is read once here, so the layout does not follow later rotation while this
		// view lives.
		boolean isLand = DkPlatformManager.getInstance().isLandscape();
		if (isLand) {
			contentView = (ViewGroup) inflater.inflate(
					ResourceUtil.getLayoutId(context,
							"dk_message_landscape"), null);
		} else {
			contentView = (ViewGroup) inflater.inflate(
					ResourceUtil.getLayoutId(context,
							"dk_message_portrait"), null);
		}
		// 获得界面实例
		initViews();

		// A null argument means list mode. Otherwise one message is shown directly, and the app
		// URL and version come from preferences because no list response will supply them.
		if (obj == null) {
			// 获得消息列表
			getMessages();
		} else {
			mAppUrl = DkPreferences.getInstance(context).getString("dkAppUrl");
			mAppVersion = DkPreferences.getInstance(context).getString("dkAppVersion");
			UserInfoBean msgInfo = (UserInfoBean) obj;
			mIsLaunchedFromMessageView = true;
			showViewDetails(msgInfo);
			// Reports the message as read as soon as it is shown.
			markReadStatus(msgInfo.getId());
		}

		// Binding happens in both modes so the service may already be connected when an action
		// button is pressed; handleAction does nothing if it is not.
		bindService();
	}

	@Override
	public void onEvent(EventType type, Object obj) {
	}

	/**
	 * The intent names the service action and is limited to the helper package by setPackage.
	 * BIND_AUTO_CREATE starts the service if needed, and the connection is kept so onDestroy can
	 * unbind it.
	 */
	private void bindService() {
		Intent intent = new Intent();
		intent.setPackage(mPkgName);
		intent.setAction("com.bridetra.game.helper.ex.uservice.IDKUserService");
		mConnection = new DKUserConnection();
		context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mNeedWait is set when handleAction starts a relogin; in that case the overlay is not
		// re-shown and no count is sent.
		if (!mNeedWait) {
			OverlayManager.getInstance().setShowing(true);
			// Only list mode keeps an unread count worth reporting.
			if (!mIsLaunchedFromMessageView)
				sendCountBroadCast(mUnReadCount);
		}
		// The connection is cleared after unbinding so a second destroy does not unbind twice.
		if (mConnection != null) {
			context.unbindService(mConnection);
			mConnection = null;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the overlay while this view is in front; onDestroy turns it back on.
		OverlayManager.getInstance().setShowing(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Keeps the soft keyboard hidden when the view starts; this assumes a current activity is
		// registered.
		Activity activity = DkPlatformManager.getInstance()
				.getCurrentActivity();
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	private LinearLayout mLayoutHead, mLayoutProgressRoom, mMessageContLayout;
	private View mShodow;

	// 布局监听
	private void initViews() {
		// 获得控件实例
		mLayoutHead = (LinearLayout) findChild(ResourceUtil.getId(
				context, "dk_head"));
		mTextViewTitle = (TextView) mLayoutHead.findViewById(ResourceUtil.getId(
				context, "dk_tv_title"));
		mTextViewTitle.setText((getLocalString("dk_message_title")));
		mImageClose = (ImageView) mLayoutHead.findViewById(ResourceUtil.getId(
				context, "dk_payment_iv_close"));
		mImageBack = (ImageView) mLayoutHead.findViewById(ResourceUtil.getId(
				context, "dk_iv_payment_back"));
		mPassedButton = (Button) findChild(ResourceUtil.getId(context,
				"dk_message_content_bt_canclick"));
		mButtonDraw = (Button) findChild(ResourceUtil.getId(context,
				"dk_message_content_bt_noclick"));
		mRelativeLayoutMessage = (RelativeLayout) findChild(ResourceUtil.getId(
				context, "dk_message_layout"));
		mListViewMessage = (ListView) findChild(ResourceUtil.getId(
				context, "dk_message_list"));
		// The footer is added here, before the first successful page calls setAdapter, which older
		// ListView versions require for footers.
		mFootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(context,
						"dk_message_refresh_footer"), null);
		mListViewMessage.addFooterView(mFootLayout);
		mNotExistLayout = (RelativeLayout) findChild(ResourceUtil.getId(
				context, "dk_message_not_exist"));
		mDetailLayout = (LinearLayout) findChild(ResourceUtil.getId(
				context, "dk_message_detail"));
		mListViewMessage.setOnItemClickListener(mOnItemClickListener);
		mImageClose.setOnClickListener(mCloseListener);
		mImageBack.setOnClickListener(mBackListener);

		mLayoutProgressRoom = (LinearLayout) findChild(ResourceUtil.getId(
				context, "dk_layout_progress_account"));
		mShodow = findChild(ResourceUtil.getId(context,
				"dk_account_user_shodow"));
		mNetWorkErrorLayout = (FrameLayout) findChild(ResourceUtil.getId(
				context, "dk_layout_net_work_error"));
		mMessageContLayout = (LinearLayout) findChild(ResourceUtil.getId(
				context, "dk_message_content_layout"));
		mContentText = (TextView) mMessageContLayout.findViewById(ResourceUtil
				.getId(context, "dk_message_content"));
		mSourceText = (TextView) mMessageContLayout.findViewById(ResourceUtil
				.getId(context, "dk_messge_source"));
		mContentTitle = (TextView) mMessageContLayout.findViewById(ResourceUtil
				.getId(context, "dk_message_content_title"));
		mDateText = (TextView) mMessageContLayout.findViewById(ResourceUtil
				.getId(context, "dk_messge_date"));
		mImageLayout = (LinearLayout) mMessageContLayout
				.findViewById(ResourceUtil.getId(context,
						"dk_message_iv"));
	}

	/**
	 * Requests the page of 20 messages after mLastMessageId. The progress panel is raised only on
	 * the first call; the retry button raises it itself.
	 */
	private void getMessages() {
		if (mFirstShow) {
			mShodow.setVisibility(View.GONE);
			mLayoutProgressRoom.setVisibility(View.VISIBLE);
			mFirstShow = false;
		}

		// The page size of "20" matches the at-least-20 check that allows loading more in the
		// scroll listener.
		String mMessageListRequest = RequestFactory.getInstance().buildMessageListRequest(mLastMessageId,
				"20", "", "");
		HttpManager.getInstance().sendRequest(Constants.DK_MESSAGE_INFO_URL,
				12, mMessageListRequest,
				new MessageListCallback());
	}

	class MessageListCallback implements HttpCallback {

		@Override
		public void onStatus(CallbackStatus status, int reason) {

		}

		@Override
		public void onProgress(long alreadyCount, long totalCount, int percent) {

		}

		@Override
		public void onSuccess(int statuscode, ResponseData data, int reason) {
			// Assumes the response for this request is always a MessageListBean.
			MessageListBean messages = (MessageListBean) data;
			mPageLoading = false;
			// The cursor advances even when the page comes back empty.
			mLastMessageId = messages.getLastMessageId();
			mHasRead = messages.hasRead();
			mAppUrl = messages.getAppUrl();
			mAppVersion = messages.getAppVersion();
			// New items are appended before any check, so the list only grows. The field is never
			// null, so the outer test really checks for an empty total.
			mMessages.addAll(messages.getMessageList());
			mNetWorkErrorLayout.setVisibility(View.GONE);
			// Three outcomes: an empty total shows the not-exist panel; a non-empty new page
			// refreshes the list; an empty page after earlier pages shows a no-more toast and
			// removes the footer.
			if (mMessages != null && mMessages.size() != 0) {
				if (messages.getMessageList() != null && messages.getMessageList().size() != 0) {
					// Unread messages are recounted over the whole list on each page, with status
					// "1" meaning unread. For example, statuses 1, 2, 1 give a count of 2.
					mUnReadCount = 0;
					for (int i = 0; i < mMessages.size(); i++) {
						if ("1".equals(mMessages.get(i).getReadStatus())) {
							mUnReadCount++;
						}
					}
					mMsgListSize = mMessages.size();
					mListViewMessage
							.setOnScrollListener(new AbsListView.OnScrollListener() {

								@Override
								public void onScrollStateChanged(
										AbsListView view, int scrollState) {
									// A new page loads only when the footer is the last visible
									// row, scrolling has stopped, at least 20 messages are loaded
									// and no request is pending. Setting mPageLoading first stops
									// later idle events from sending a duplicate request.
									if (mLastVisibleItem == mMsgListSize
											&& scrollState == SCROLL_STATE_IDLE
											&& mMsgListSize >= 20 && !mPageLoading) {
										mPageLoading = true;
										mFootLayout
												.setVisibility(View.VISIBLE);
										// Posting to the handler runs getMessages after the scroll
										// callback returns instead of inside it.
										myHandler
												.sendEmptyMessage(HANDLER_SERVER_LOAD_MORE);
									}

								}

								@Override
								public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
									mLastVisibleItem = firstVisibleItem
											+ visibleItemCount - 1;

								}
							});
					// The list stays hidden if the user opened a detail while the page was
					// loading.
					if (!mIsDetail)
						mListViewMessage.setVisibility(View.VISIBLE);
					if (mAdapterFirstShow) {
						mListViewMessage.setAdapter(mAdapter);
						mAdapterFirstShow = false;
					} else {
						mAdapter.notifyDataSetChanged();
					}
					mLayoutProgressRoom.setVisibility(View.GONE);
					mShodow.setVisibility(View.VISIBLE);

				} else {
					mLayoutProgressRoom.setVisibility(View.GONE);
					mListViewMessage.setVisibility(View.VISIBLE);
					ToastUtil.show(context,
							context.getResources().getString(ResourceUtil.getStringId(context,"dk_message_nomore")));
					// The footer is removed through the handler, like the load-more request.
					myHandler
							.sendEmptyMessage(HANDLER_REMOVE_FOOTVIEW);
				}
			} else {
				mNotExistLayout.setVisibility(View.VISIBLE);
				mListViewMessage.setVisibility(View.GONE);
				mLayoutProgressRoom.setVisibility(View.GONE);
			}

		}

		@Override
		public void onFailure(int statuscode, int type, int errorcode,
				String errorstring) {
			// Clearing mPageLoading lets scrolling try again. Timeouts and general network errors
			// show the retry panel, a login error opens the session dialog, and any other code
			// shows the server's error text.
			String tipString = "";
			mPageLoading = false;
			switch (errorcode) {
			case DkErrorCode.DK_NET_TIME_OUT:
				tipString = String.format(context.getString(ResourceUtil.getStringId(context, "dk_tip_payment_network_time_out")), "");
				showNetWorkError(tipString);
				break;
			case DkErrorCode.DK_NET_GENER_ERROR:
				if (!NetworkChecker.isNetworkAvailable()) {

					showNetWorkError(null);
				}else{
					showNetWorkError(null);
				}
				break;
			case DkErrorCode.DK_NEEDLOGIN:
				DialogManager.getDialogInstance().setActivity(
						DkPlatformManager.getInstance()
								.getCurrentActivity());
				DialogManager.getDialogInstance().showSessionInvalid();
				break;
			default:
				tipString = String.format(context.getString(ResourceUtil.getStringId(context, "dk_user_request_error")), errorstring);
				showNetWorkError(tipString);
				break;
			}
		}

	}

	/**
	 * Hides the list and shows the error panel. A null tip keeps the panel's current text. Retry
	 * re-sends with the same cursor, so no page is skipped.
	 */
	private void showNetWorkError(String tipString) {
		mListViewMessage.setVisibility(View.GONE);
		Button button = (Button) mNetWorkErrorLayout
				.findViewById(ResourceUtil.getId(context,
						"dk_btn_message_retry"));
		TextView textView = (TextView) mNetWorkErrorLayout
				.findViewById(ResourceUtil.getId(context,
						"dk_tv_network_error"));
		if (tipString != null)
			textView.setText(tipString);
		mLayoutProgressRoom.setVisibility(View.GONE);
		mNetWorkErrorLayout.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNetWorkErrorLayout.setVisibility(View.GONE);
				mLayoutProgressRoom.setVisibility(View.VISIBLE);
				getMessages();
			}
		});

	}

	/**
	 * Message codes for myHandler.
	 */
	private final int HANDLER_SERVER_LOAD_MORE = 0;
	private final int HANDLER_REMOVE_FOOTVIEW = 1;
	/**
	 * The no-argument Handler uses the looper of the thread that builds this view, so its work
	 * runs on that thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SERVER_LOAD_MORE:
				getMessages();
				break;
			case HANDLER_REMOVE_FOOTVIEW:
				mFootLayout.setVisibility(View.GONE);
				mListViewMessage.removeFooterView(mFootLayout);
				break;
			}
		}
	};

	/**
	 * Close finishes the hosting activity whatever the view is showing.
	 */
	private View.OnClickListener mCloseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DkPlatformManager.getInstance().getCurrentActivity().finish();
		}
	};

	/**
	 * Unwinds one level per press: from a list-mode detail to the list, from the WebView to its
	 * previous page or back to the detail, and otherwise closes the activity.
	 */
	public void handleBack() {
		if (mIsDetail && !mWebShow && !mIsLaunchedFromMessageView) {
			// 当前显示的是消息详情，返回键显示消 息列表
			mDetailLayout.setVisibility(View.GONE);
			mListViewMessage.setVisibility(View.VISIBLE);
			mTextViewTitle.setText(getLocalString("dk_message_title"));
			// showViewDetails appends a new ImageView for each image message, so the old one is
			// cleared here before another detail opens.
			if (mImageLayout.getVisibility() == View.VISIBLE) {
				mImageLayout.removeAllViews();
			}
			mIsDetail = false;
		} else if (mWebShow && !mIsLaunchedFromMessageView) {
			// WebView history is used up before the web page itself is closed.
			if (mWebview.canGoBack()) {
				mWebview.goBack();
			} else {
				mWebShow = false;
				mDetailLayout.setVisibility(View.VISIBLE);
				mLayoutProgressRoom.setVisibility(View.GONE);
				mWebview.setVisibility(View.GONE);
				mWebLoading = false;
				mWebview.stopLoading();
				// After destroy this WebView cannot be reused; openWebView makes a new one each
				// time.
				mWebview.destroy();
			}
		} else {
			// 返回键关闭Activity
			DkPlatformManager.getInstance().getCurrentActivity().finish();
		}
	}

	private View.OnClickListener mBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			handleBack();
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer row's position equals the message count, so clicks on it are ignored.
			if (position >= mMessages.size())
				return;
			mCurrentPosition = position;
			LinearLayout parentLayout = (LinearLayout) view;
			int iconId = 0;
			// Changes the row icon from the unread hint to the plain operation (type 1) or system
			// icon.
			if (1 == mMessages.get(position).getType()) {
				iconId = ResourceUtil.getDrawableId(context,
						"dk_message_operation");
			} else {
				iconId = ResourceUtil.getDrawableId(context,
						"dk_message_system");
			}
			ImageView iconImageView = (ImageView) parentLayout
					.findViewById(ResourceUtil.getId(context,
							"dk_message_item_iv"));
			iconImageView.setBackgroundResource(iconId);

			showViewDetails(mMessages.get(position));
			// The count drops only for status "1", which is then set to "2", so clicking the same
			// message again does not count twice. The server is still told on every click.
			if ("1".equals(mMessages.get(position).getReadStatus())) {
				mUnReadCount--;
				mMessages.get(position).setReadStatus("2");
			}
			markReadStatus(mMessages.get(position).getId());
		}
	};

	/**
	 * Fills the detail pane. Content is rendered as HTML; the source line is hidden when empty or
	 * null; an image URL loads asynchronously into a new ImageView appended to mImageLayout.
	 */
	private void showViewDetails(UserInfoBean currentMessage) {
		mImageBack.setVisibility(View.VISIBLE);
		mTextViewTitle.setText(getLocalString("dk_message_content_title"));
		mContentTitle.setText(currentMessage.getTitle());
		mDateText.setText(currentMessage.getDate());
		mContentText.setText(Html.fromHtml(currentMessage.getContent()));
		if (currentMessage.getSource() != null
				&& !"".equals(currentMessage.getSource())) {
			String sourceText = String.format(context.getString(ResourceUtil.getStringId(
					context, "dk_message_content_source"), currentMessage
					.getSource()));
			mSourceText.setText(sourceText);
			mSourceText.setVisibility(View.VISIBLE);
		} else {
			mSourceText.setVisibility(View.GONE);
		}
		if (currentMessage.getImageUrl() != null
				&& !"".equals(currentMessage.getImageUrl())) {
			ImageLoader imageLoader = new ImageLoader();
			ImageView imageView = new ImageView(context);
			imageLoader.display(
					currentMessage.getImageUrl(), imageView);
			mImageLayout.addView(imageView);
			mImageLayout.setVisibility(View.VISIBLE);
		} else {
			mImageLayout.setVisibility(View.GONE);
		}

		chooseMessageType(currentMessage);
		mListViewMessage.setVisibility(View.GONE);
		mDetailLayout.setVisibility(View.VISIBLE);
		mCurMessageId = currentMessage.getId();
		mIsDetail = true;
		// Each opened message starts with the claim guard cleared.
		mWelfareRequesting = false;
		mLayoutProgressRoom.setVisibility(View.GONE);
	}

	/**
	 * Sends the read report without waiting; ReadCallback ignores the result.
	 */
	private void markReadStatus(String msgId) {
		String markReadRequest = RequestFactory.getInstance()
				.buildMarkReadRequest(msgId, "");
		HttpManager.getInstance().sendRequest(Constants.DK_MESSAGE_INFO_READ_URL,
				15, markReadRequest, new ReadCallback());
	}

	/*
	 * 根据消息类型设置按钮
	 */

	private void chooseMessageType(UserInfoBean currentMessage) {
		// Starts from a visible, enabled action button and a hidden, disabled draw button, then
		// changes them by type. Types 9/12/15 and 10/13/16 show only the disabled draw button as
		// already claimed or expired. For example, type 8 shows the claim button, and a successful
		// claim stores 9 so reopening shows the disabled button.
		int messageType = currentMessage.getType();
		String buttonText = "";
		mPassedButton.setEnabled(true);
		mButtonDraw.setEnabled(false);
		mPassedButton.setVisibility(View.VISIBLE);
		mButtonDraw.setVisibility(View.GONE);
		switch (messageType) {
		case 1:
			mPassedButton.setVisibility(View.GONE);
			break;
		case 2:
			mPassedButton.setText(buttonText = getLocalString("dk_message_bt_gift"));
			break;
		case 3:
			mPassedButton
					.setText(buttonText = getLocalString("dk_message_bt_activity"));
			break;
		case 4:
			mPassedButton
					.setText(buttonText = getLocalString("dk_message_bt_detail"));
			break;
		case 5:
			mPassedButton.setText(buttonText = getLocalString("dk_message_bt_web"));
			break;
		case 6:
			mPassedButton.setText(buttonText = getLocalString("dk_message_bt_draw"));
			break;
		case 7:
			mPassedButton.setText(buttonText = getLocalString("dk_message_bt_download"));
			break;
		case 8:
		case 11:
		case 14:
			mPassedButton.setText(buttonText = getLocalString("dk_message_bt_get"));
			break;
		case 9:
		case 12:
		case 15:
			mButtonDraw.setVisibility(View.VISIBLE);
			mPassedButton.setVisibility(View.GONE);
			mButtonDraw.setEnabled(false);
			mButtonDraw.setText(buttonText = getLocalString("dk_message_bt_got"));
			break;
		case 10:
		case 13:
		case 16:
			mButtonDraw.setVisibility(View.VISIBLE);
			mPassedButton.setVisibility(View.GONE);
			mButtonDraw.setEnabled(false);
			mButtonDraw.setText(buttonText = getLocalString("dk_message_bt_passed"));
			break;
		default:
			mPassedButton.setVisibility(View.GONE);
			mButtonDraw.setVisibility(View.GONE);
			break;
		}
		mMessageType = messageType;

		// A new listener is set on each call, so it holds the message currently shown.
		mPassedButton.setOnClickListener(new BtClickListener(
				currentMessage));
	}

	class BtClickListener implements View.OnClickListener {
		UserInfoBean mCurrentMessage = null;

		public BtClickListener(UserInfoBean msg) {
			mCurrentMessage = msg;
		}

		@Override
		public void onClick(View v) {
			// Ignores taps that come too close together.
			if (ClickThrottle.getInstance().isThrottled())
				return;
			// Types 2, 3 and 6 go to the helper service, 4 opens the browser, 5 the embedded
			// WebView, 7 a download, and 8/11/14 a welfare claim; other types do nothing.
			switch (mMessageType) {
			case 2:
				handleAction(2, MessageView.this,
						mCurrentMessage);
				break;
			case 3:
				handleAction(3, MessageView.this,
						mCurrentMessage);
				break;
			case 4:
				openUrl(mCurrentMessage);
				break;
			case 5:
				mWebLoading = true;
				openWebView(mCurrentMessage);
				break;
			case 6:
				handleAction(6, MessageView.this,
						mCurrentMessage);
				break;
			case 7:
				ApkInstallChecker.download(context, mCurrentMessage.getUrl());
				break;
			case 8:
			case 11:
			case 14:
				claimAction(mCurrentMessage);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens the message URL with an ACTION_VIEW intent started from this view's context.
	 */
	private void openUrl(UserInfoBean currentMessage) {
		Uri uri = Uri.parse(currentMessage.getUrl());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	/**
	 * Upgrades a guest account. On result code 0 it broadcasts a visitor update and closes the
	 * activity; other results are ignored.
	 */
	private void updateVisitor() {
		UserManager.getInstance().bindVisitor(
				DkPlatformManager.getInstance().getContext(),
				new Callback2<Void>() {
					@Override
					public void onResult(int resultCode, String resultDesc,
							Void aVoid) {
						if (resultCode == 0) {
							Intent intent = new Intent(
									"com.bridetra.ACTION_VISITOR_UPDATE");
							context.sendBroadcast(intent);
							DkPlatformManager.getInstance()
									.getCurrentActivity().finish();
						}
					}
				});
	}

	/**
	 * Channel code and parameter for the last service request, set in handleAction just before the
	 * call.
	 */
	private int mEventChanle;
	private IDKUserService mUserService;
	private String mChanleParam = "";
	private DKUserConnection mConnection;

	/**
	 * Checks the account in order: guests are upgraded, non-UserType.Baidu accounts get a tip, a
	 * Baidu account without a BDUSS is sent to relogin, and only then is the helper app checked.
	 * When it is installed, the event type picks the channel and parameter for the service call;
	 * otherwise an install dialog is shown. A null user does nothing.
	 */
	private void handleAction(int eventType, BaseView view,
			UserInfoBean currentMessage) {
		BDPlatformUser user = UserManager.getInstance().getCurrentUser(
				DkPlatformManager.getInstance().getContext());
		if (user != null) {
			if (user.isGuest()) {
				updateVisitor();
			} else if (user.getUserType() != BDPlatformUser.UserType.Baidu
					&& !user.isGuest()) {
				LoginUtil.showAccountTip();
			} else if (user.getUserType() == BDPlatformUser.UserType.Baidu && (user
					.getBaiduBDUSS() == null || user.getBaiduBDUSS()
					.equals(""))) {
				// Marks that a relogin is under way so onDestroy leaves the overlay and unread
				// broadcast alone.
				mNeedWait = true;
				LoginUtil.relogin(context);
			} else {

				if (ApkInstallChecker.isInstalled(context, mPkgName,
						mAppVersion)) {
					// Maps event 2 to channel 4, 3 to 2 and 6 to 1; 2 and 3 both send the message
					// URL as an activity request, and 6 sends a prize parameter with the URL and
					// title.
					switch (eventType) {
					case 2:
						mEventChanle = 4;
						mChanleParam = RequestFactory.getInstance()
								.buildActivityRequest(currentMessage.getUrl());
						break;
					case 3:
						mEventChanle = 2;
						mChanleParam = RequestFactory.getInstance().buildActivityRequest(
								currentMessage.getUrl());
						break;
					case 6:
						mEventChanle = 1;
						mChanleParam = RequestFactory
								.getInstance()
								.buildPrizeParam(3, currentMessage.getUrl(), "",
										currentMessage.getTitle(), 0);
						break;
					default:
						break;
					}
					try {
						// If the service has not connected yet the tap is dropped;
						// reconnectService can rebind.
						if (mUserService != null) {
							int ret = mUserService.requestWithCode(
									mEventChanle, mChanleParam);
							DkLog.getLogger(this.getClass().getName()).error(
									"code:" + ret);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					DialogManager.getDialogInstance().setActivity(
							DkPlatformManager.getInstance()
									.getCurrentActivity());
					String conString;
					// Draw messages (type 6) use their own install prompt text.
					if (eventType == 6) {
						conString = getLocalString("dk_dialog_install_content_draw");
					} else {
						conString = getLocalString("dk_dialog_install_content_msg");
					}
					DialogManager.getDialogInstance().showInstallDialog(conString,
							mAppUrl, mAppVersion);
				}
			}
		}
	}

	/**
	 * Type 8 claims with welfare type 2, types 11 and 14 with type 1. The guard is set after
	 * sending and stays set until the callback clears it or another detail opens.
	 */
	private void claimAction(UserInfoBean msg) {
		int welFareType = 1;

		if (!mWelfareRequesting) {
			if (8 == msg.getType()) {
				welFareType = 2;
			}
			String claimReq = RequestFactory.getInstance().buildWelfareRequest(
					msg.getId(), "", welFareType, msg.getUrl());
			HttpManager.getInstance().sendRequest(Constants.DK_GET_WELFARE,
					58, claimReq,
					new WelfareCallback());
			mWelfareRequesting = true;
		}
	}

	class WelfareCallback implements HttpCallback {

		@Override
		public void onStatus(CallbackStatus status, int reason) {

		}

		@Override
		public void onProgress(long alreadyCount, long totalCount, int percent) {

		}

		@Override
		public void onSuccess(int statuscode, ResponseData data,
				int reason) {
			// On success the disabled got button replaces the claim button in place.
			ToastUtil.show(context, getLocalString("dk_message_get_success"));
			mButtonDraw.setText(getLocalString("dk_message_bt_got"));
			mButtonDraw.setVisibility(View.VISIBLE);
			mPassedButton.setVisibility(View.GONE);
			// Only list mode has a valid mCurrentPosition into mMessages. The type moves to its
			// claimed value (8 to 9, 11 to 12, 14 to 15) so reopening shows it as claimed.
			if (!mIsLaunchedFromMessageView) {
				int status = 0;
				switch (mMessages.get(mCurrentPosition).getType()) {
				case 8:
					status = 9;
					break;
				case 11:
					status = 12;
					break;
				case 14:
					status = 15;
					break;
				default:
					break;
				}
				mMessages.get(mCurrentPosition).setType(status);
			}

		}

		@Override
		public void onFailure(int beforestatemsgid, int errcode, int msgid,
				String errmsg) {
			// Codes 1089 and 1091 and any unlisted code show a toast and allow another try; code
			// 1004 opens the session dialog and keeps the guard set.
			if (1089 == msgid) {
				ToastUtil.show(context,
						getLocalString("dk_message_get_again"));
				mWelfareRequesting = false;
			} else if (1091 == msgid) {
				ToastUtil.show(context,
						getLocalString("dk_message_get_passed"));
				mWelfareRequesting = false;
			}  else if (msgid == 1004) {
				DialogManager.getDialogInstance().setActivity(
						DkPlatformManager.getInstance()
								.getCurrentActivity());
				DialogManager.getDialogInstance().showSessionInvalid();
			} else {
				ToastUtil.show(context,
						getLocalString("dk_message_get_fail"));
				mWelfareRequesting = false;
			}
		}

	}

	/**
	 * Needs a network connection, else only a toast. Each call builds a new WebView with
	 * JavaScript on and lays it over the detail pane. INVISIBLE keeps the detail's space in the
	 * layout, and the progress panel covers the gap until loading is far enough along.
	 */
	private void openWebView(UserInfoBean msg) {
		if (!NetworkChecker.isNetworkAvailable()) {
			ToastUtil.show(context, context.getResources()
					.getString(ResourceUtil.getStringId(context,"dk_tip_payment_network_error")));
			return;
		}
		mWebShow = true;
		mWebview = new WebView(context);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Leaves a 6-pixel bottom margin under the web page.
		layout.setMargins(0, 0, 0, 6);
		mRelativeLayoutMessage.addView(mWebview, layout);
		mDetailLayout.setVisibility(View.INVISIBLE);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				if(mWebLoading){
				mLayoutProgressRoom.setVisibility(View.VISIBLE);}
				super.onPageStarted(view, url, favicon);
			}

		});
		mWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 在进度到达某一值时将网页显示
				if (newProgress >= 30) {
					if(mWebLoading){
						mWebview.setVisibility(View.VISIBLE);
						mLayoutProgressRoom.setVisibility(View.GONE);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		mWebview.loadUrl(msg.getUrl());
	}

	/**
	 * Rows are reused through ViewHolder tags; row layouts follow the orientation at the time each
	 * row is inflated.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				if (DkPlatformManager.getInstance().isLandscape()) {
					convertView = LayoutInflater.from(context).inflate(
							ResourceUtil.getLayoutId(context,
									"dk_message_lv_item_landscape"), null);
				} else {
					convertView = LayoutInflater.from(context).inflate(
							ResourceUtil.getLayoutId(context,
									"dk_message_lv_item_port"), null);
				}
				holder.title = (TextView) convertView.findViewById(ResourceUtil
						.getId(context, "dk_message_item_title"));
				holder.date = (TextView) convertView.findViewById(ResourceUtil
						.getId(context, "dk_message_item_time"));
				holder.content = (TextView) convertView
						.findViewById(ResourceUtil.getId(context,
								"dk_message_item_overview"));
				holder.icon = (ImageView) convertView.findViewById(ResourceUtil
						.getId(context, "dk_message_item_iv"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			int id = 0;
			// The hint icon is drawn only when the response's read flag is set and the row's
			// status is "1"; otherwise the plain icon for the type is used.
			if (mHasRead
					&& "1".equals(mMessages.get(position)
							.getReadStatus())) {
				if (1 == mMessages.get(
						position).getType()) {
					id = ResourceUtil.getDrawableId(
							context, "dk_message_operation_hint");
				} else {
					id = ResourceUtil.getDrawableId(
							context, "dk_message_system_hint");
				}
				ImageView iconImageView = holder.icon;
				iconImageView.setBackgroundResource(id);
			} else {
				if (1 == mMessages.get(
						position).getType()) {
					id = ResourceUtil.getDrawableId(
							context, "dk_message_operation");
				} else {
					id = ResourceUtil.getDrawableId(
							context, "dk_message_system");
				}

				ImageView iconImageView = holder.icon;
				iconImageView.setBackgroundResource(id);
			}

			holder.title.setText(mMessages.get(position)
					.getTitle());
			holder.date.setText(mMessages.get(position)
					.getDate());
			holder.content.setText(Html.fromHtml(mMessages.get(position)
					.getContent()));

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Items have no ids of their own, so the position is used.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return mMessages.size();
		}
	};

	/**
	 * Caches a row's child views so recycled rows skip the lookups.
	 */
	static class ViewHolder {
		TextView title;
		TextView date;
		TextView content;
		ImageView icon;
	}

	class ReadCallback implements HttpCallback {

		@Override
		public void onStatus(CallbackStatus status, int reason) {
		}

		@Override
		public void onProgress(long alreadyCount, long totalCount, int percent) {
		}

		@Override
		public void onSuccess(int statuscode, ResponseData data,
				int reason) {
		}

		@Override
		public void onFailure(int beforestatemsgid,
				int errcode, int msgid, String errmsg) {

		}

	}

	/**
	 * Recounted on each page, decremented on item clicks, and broadcast from onDestroy in list
	 * mode.
	 */
	private int mUnReadCount;

	private boolean mNeedWait = false;

	/**
	 * Keeps mUserService in step with the connection; it is null until connected and after a
	 * disconnect.
	 */
	class DKUserConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mUserService = IDKUserService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mUserService = null;
		}

	}

	/**
	 * 通知中心未读数量
	 */
	private void sendCountBroadCast(int count) {
		// Sends the count under the unreadCount extra for whichever receivers keep the unread
		// badge.
		Intent intent = new Intent("com.bridetra.ACTION_MESSAGE_REFRESH");
		intent.putExtra("unreadCount", count);
		context.sendBroadcast(intent);
	}

	/**
	 * Rebinds only when no service proxy is held.
	 */
	public void reconnectService() {
		if (mUserService == null) {
			bindService();
		}
	}

}
