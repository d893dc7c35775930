/*
 * Shows one kind of card as a paged grid inside the tools area of a parent account view, and
 * reuses that parent's layouts, title, token and view stack. The card kind is picked by a type of
 * 1, 2 or 3. The constructor sets up the panels and asks for page 0 at once. Each reply goes to a
 * ToolsDataCallback, which appends the cards to the list for that type and then either builds the
 * grid's adapter or refreshes it. Scrolling to the grid's end asks for the next page while hasMore
 * and loading both allow it. A failure swaps the progress panel for a retry panel whose click
 * repeats the same page request.
 */
package com.bridetra.platform.view.user;

import com.bridetra.platform.DkErrorCode;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.game.helper.ex.uservice.IDKUserService;
import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.adapter.CashCardAdapter;
import com.bridetra.platform.adapter.ChargeCardAdapter;
import com.bridetra.platform.adapter.PrizeCardAdapter;
import com.bridetra.platform.model.CashCardItem;
import com.bridetra.platform.model.CashCardListData;
import com.bridetra.platform.model.ChargeCardItem;
import com.bridetra.platform.model.ChargeCardListData;
import com.bridetra.platform.model.PrizeCardItem;
import com.bridetra.platform.model.PrizeCardListData;
import com.bridetra.platform.model.ResponseData;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.net.HttpManager;
import com.bridetra.platform.net.NetworkChecker;
import com.bridetra.platform.request.RequestFactory;
import com.bridetra.platform.ui.helper.DialogManager;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class ToolsListView {

	private Context context;

	private String accountKey;

	private IDKUserService remoteService;

	/**
	 * Selects the card kind, and every branch here tests it for 1, 2 or 3. Any other value sends
	 * no request and leaves the title unchanged.
	 */
	private int toolType;

	private LinearLayout progressLayout;

	private LinearLayout netErrorLayout;

	private LinearLayout dataErrorLayout;

	private LinearLayout noHistoryLayout;

	private GridView toolsGrid;

	private Button introduceButton;

	private List<CashCardItem> cashItems = new ArrayList<CashCardItem>();

	private List<ChargeCardItem> chargeItems = new ArrayList<ChargeCardItem>();

	private List<PrizeCardItem> prizeItems = new ArrayList<PrizeCardItem>();

	private CashCardAdapter cashAdapter;

	private ChargeCardAdapter chargeAdapter;

	private PrizeCardAdapter prizeAdapter;

	/**
	 * Next page to request, sent as text. It only advances after a non-empty page, so onSuccess
	 * also treats page 0 as meaning nothing is shown yet.
	 */
	int pageIndex = 0;

	/**
	 * Cleared once a page comes back with fewer than 20 cards, or with none. After that, scrolling
	 * sends no more requests.
	 */
	private boolean hasMore = true;

	/**
	 * True when another page request may be sent. The scroll listener clears it just before
	 * asking, and both callback methods set it back to true.
	 */
	private boolean loading = true;

	private AccountManagerView parentView;

	public ToolsListView(AccountManagerView parentView, Context context, int type, IDKUserService remoteService,
			String accountKey) {
		this.parentView = parentView;
		this.context = context;
		this.toolType = type;
		this.remoteService = remoteService;
		this.accountKey = accountKey;
		initView();
	}

	private void initView() {
		parentView.personalCenterLayout.setVisibility(View.GONE);
		parentView.toolsLayout.setVisibility(View.VISIBLE);
		// Type 1, 2 or 3 picks one string key for both the stack tag and the title. The tag gets
		// the localized text, while the title is set from the resource id.
		if (toolType == 1) {
			parentView.toolsLayout.setTag(parentView.getLocalString("dk_tv_string_tools_cash"));
			parentView.titleText.setText(ResourceUtil.getStringId(context, "dk_tv_string_tools_cash"));
		} else if (toolType == 2) {
			parentView.toolsLayout.setTag(parentView.getLocalString("dk_tv_string_tools_charge"));
			parentView.titleText.setText(ResourceUtil.getStringId(context, "dk_tv_string_tools_charge"));
		} else if (toolType == 3) {
			parentView.toolsLayout.setTag(parentView.getLocalString("dk_tv_string_tools_prize"));
			parentView.titleText.setText(ResourceUtil.getStringId(context, "dk_tv_string_tools_prize"));
		}
		// Records this panel on the parent's view stack, with one push for each construction.
		parentView.viewStack.push(parentView.toolsLayout);
		// The panels are looked up on the whole activity, so context must be an Activity that
		// already holds this layout. Otherwise the cast or the later calls on these fields fail.
		progressLayout = ((LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getId(context, "dk_layout_progress_tool")));
		netErrorLayout = ((LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getId(context, "dk_layout_net_error_tool")));
		noHistoryLayout = ((LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getId(context, "dk_layout_recharge_no_history_tool")));
		dataErrorLayout = ((LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getId(context, "dk_layout_data_error_tool")));
		toolsGrid = (GridView) ((Activity) context).findViewById(ResourceUtil.getId(context, "lv_tooldetail"));
		introduceButton = (Button) ((Activity) context).findViewById(ResourceUtil.getId(context, "btn_cashcard_introduce"));
		if (toolType == 1) {
			introduceButton.setVisibility(View.VISIBLE);
		} else {
			introduceButton.setVisibility(View.GONE);
		}
		// Landscape uses two columns; in portrait, the column count set in the layout stays.
		if (DkPlatformManager.getInstance().isLandscape()) {
			toolsGrid.setNumColumns(2);
		}
		// Only the progress panel shows until the first reply arrives. The grid stays hidden so
		// that an empty first page can show the no-history panel instead.
		dataErrorLayout.setVisibility(View.GONE);
		netErrorLayout.setVisibility(View.GONE);
		noHistoryLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		parentView.recordLayout.setVisibility(View.GONE);
		toolsGrid.setVisibility(View.GONE);
		// Requests page 0 straight away.
		loadTools();

		toolsGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Acts only when the last item is on screen. For example, first item 12 with 8
				// visible out of 20 total gives 12 + 8 == 20.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					if (hasMore && loading) {
						loading = false;
						if (toolType == 1) {
							// A list under 20 cards means the first page was already short, so
							// nothing is sent. For example, after page 0 returns 20 cards,
							// pageIndex is 1 and this sends page 1.
							if (cashItems.size() >= 20) {
								loadTools();
							}

						} else if (toolType == 2) {
							if (chargeItems.size() >= 20) {
								loadTools();
							}

						} else if (toolType == 3) {
							if (prizeItems.size() >= 20) {
								loadTools();
							}

						}
					}
				}
			}
		});

		introduceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the introduction view on the same parent, passing 2.
				new IntroduceView(parentView, context, 2);
			}
		});
	}

	/**
	 * Sends the page request for the current type, built from pageIndex as text and the parent's
	 * token. Each type has its own URL and request type number, and a fresh callback handles each
	 * reply.
	 */
	private void loadTools() {
		if (toolType == 1) {
			String param = RequestFactory.getInstance().buildCashCardListParams("" + pageIndex, parentView.getToken());
			HttpManager.getInstance().sendRequest(Constants.DK_TOOLSLIST_CASH_URL, 71, param, new ToolsDataCallback());
		} else if (toolType == 2) {
			String param = RequestFactory.getInstance().buildChargeCardListParams("" + pageIndex, parentView.getToken());
			HttpManager.getInstance().sendRequest(Constants.DK_TOOLSLIST_CHARGE_URL, 72, param, new ToolsDataCallback());
		} else if (toolType == 3) {
			String param = RequestFactory.getInstance().buildPrizeCardListParams("" + pageIndex, parentView.getToken());
			HttpManager.getInstance().sendRequest(Constants.DK_TOOLSLIST_PRIZE_URL, 73, param, new ToolsDataCallback());
		}
	}

	/**
	 * Binds the retry button each time the panel is shown. A retry shows progress again and asks
	 * for the same pageIndex, since pageIndex only moves on success.
	 */
	private void showNetError() {
		Button retryButton = (Button) netErrorLayout.findViewById(ResourceUtil.getId(context, "dk_btn_history_retry_tool"));
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				progressLayout.setVisibility(View.VISIBLE);
				netErrorLayout.setVisibility(View.GONE);
				loadTools();
			}
		});
		progressLayout.setVisibility(View.GONE);
		netErrorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The image and the text both retry the load, in the same way as the network panel.
	 */
	private void showDataError() {
		ImageView retryImage = (ImageView) dataErrorLayout
				.findViewById(ResourceUtil.getId(context, "dk_iv_data_fail_load_tool"));
		TextView retryText = (TextView) dataErrorLayout
				.findViewById(ResourceUtil.getId(context, "dk_tv_data_fail_load_tool"));
		retryImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				progressLayout.setVisibility(View.VISIBLE);
				dataErrorLayout.setVisibility(View.GONE);
				loadTools();
			}
		});
		retryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				progressLayout.setVisibility(View.VISIBLE);
				dataErrorLayout.setVisibility(View.GONE);
				loadTools();
			}
		});
		progressLayout.setVisibility(View.GONE);
		dataErrorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Stops the parent's main scroll view from taking over the gesture, and returns false so the
	 * touched view still handles the event.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			parentView.mainScroll.requestDisallowInterceptTouchEvent(true);
			return false;
		}
	};

	/**
	 * Handles the reply to one page request by reading and updating the enclosing view's fields
	 * directly.
	 */
	class ToolsDataCallback implements HttpCallback {

		private ToolsDataCallback() {
		}

		@Override
		public void onProgress(long curSize, long totalSize, int requestType) {
		}

		@Override
		public void onStatus(CallbackStatus status, int requestType) {

		}

		@Override
		public void onSuccess(int responseCode, ResponseData responseData, int requestType) {
			// Allows the next scroll-driven request again, whatever the page held.
			loading = true;
			progressLayout.setVisibility(View.GONE);
			parentView.toolsLayout.setVisibility(View.VISIBLE);
			if (toolType == 1) {
				// The cast expects the reply for this type to be parsed as the matching list data.
				CashCardListData cashData = (CashCardListData) responseData;
				// An empty page stops paging. On page 0 it also swaps the grid for the no-history
				// panel, while a later empty page leaves the grid as it is.
				if (cashData.getCards().size() == 0) {
					hasMore = false;
					if (pageIndex == 0) {
						toolsGrid.setVisibility(View.GONE);
						noHistoryLayout.setVisibility(View.VISIBLE);
					}
				} else {
					// Fewer than 20 cards marks the last page. For example, page 1 with 7 cards
					// leaves 27 items, hasMore false and pageIndex 2.
					if (cashData.getCards().size() < 20) {
						hasMore = false;
					}
					cashItems.addAll(cashData.getCards());
					if (pageIndex == 0) {
						toolsGrid.setVisibility(View.VISIBLE);
						noHistoryLayout.setVisibility(View.GONE);
						// The adapter is built once, on page 0, from the list that later pages are
						// added to; later pages only call notifyDataSetChanged. The cast holds
						// because the field starts as an ArrayList.
						cashAdapter = new CashCardAdapter(context, (ArrayList<CashCardItem>) cashItems);
						toolsGrid.setAdapter(cashAdapter);
					} else {
						cashAdapter.notifyDataSetChanged();
					}

					pageIndex++;
				}
			} else if (toolType == 2) {
				// Same paging rules as type 1, using the charge card list and adapter.
				ChargeCardListData chargeData = (ChargeCardListData) responseData;
				if (chargeData.getCards().size() == 0) {
					hasMore = false;
					if (pageIndex == 0) {
						toolsGrid.setVisibility(View.GONE);
						noHistoryLayout.setVisibility(View.VISIBLE);
					}
				} else {
					if (chargeData.getCards().size() < 20) {
						hasMore = false;
					}
					chargeItems.addAll(chargeData.getCards());
					if (pageIndex == 0) {
						toolsGrid.setVisibility(View.VISIBLE);
						noHistoryLayout.setVisibility(View.GONE);
						chargeAdapter = new ChargeCardAdapter(context, (ArrayList<ChargeCardItem>) chargeItems);
						toolsGrid.setAdapter(chargeAdapter);
					} else {
						chargeAdapter.notifyDataSetChanged();
					}
					pageIndex++;
				}
			} else if (toolType == 3) {
				// Same paging rules again. The prize adapter also receives the remote service, the
				// account key and the parent view.
				PrizeCardListData prizeData = (PrizeCardListData) responseData;
				if (prizeData.getCards().size() == 0) {
					hasMore = false;
					if (pageIndex == 0) {
						toolsGrid.setVisibility(View.GONE);
						noHistoryLayout.setVisibility(View.VISIBLE);
					}
				} else {
					if (prizeData.getCards().size() < 20) {
						hasMore = false;
					}
					prizeItems.addAll(prizeData.getCards());
					if (pageIndex == 0) {
						toolsGrid.setVisibility(View.VISIBLE);
						noHistoryLayout.setVisibility(View.GONE);
						prizeAdapter = new PrizeCardAdapter(context, (ArrayList<PrizeCardItem>) prizeItems, remoteService, accountKey, parentView);
						toolsGrid.setAdapter(prizeAdapter);
						// On the first prize page, the parent's main scroll view is moved back to
						// the top.
						parentView.mainScroll.scrollTo(0, 0);
					} else {
						prizeAdapter.notifyDataSetChanged();
					}
					pageIndex++;
				}
			}
		}

		@Override
		public void onFailure(int responseCode, int reqType, int statusCode, String errorString) {
			// Re-enables page requests before choosing what to show.
			loading = true;
			switch (statusCode) {
			// A general network error shows the data error panel when a connection is present, and
			// the network error panel when none is.
			case DkErrorCode.DK_NET_GENER_ERROR:
				if (NetworkChecker.isNetworkAvailable()) {
					showDataError();
				} else {
					showNetError();
				}
				break;
			// An expired login shows the session dialog on the current activity. Any other status
			// changes nothing on screen, so the progress panel stays as it was.
			case DkErrorCode.DK_NEEDLOGIN:
				DialogManager.getDialogInstance().setActivity(
						DkPlatformManager.getInstance().getCurrentActivity());
				DialogManager.getDialogInstance().showSessionInvalid();
				break;
			default:
			}
		}

	}
}
