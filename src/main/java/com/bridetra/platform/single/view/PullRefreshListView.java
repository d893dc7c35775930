/*
 * Extends ListView with a pull-down header that asks for a refresh and a pull-up footer that asks
 * for more items, both driven by one touch state machine. The header and footer are measured at
 * construction and hidden by negative padding equal to their heights. Dragging reduces that
 * padding by half the finger travel. The scroll callbacks record whether the list is at its top or
 * bottom, which decides which side may be pulled. Releasing past the threshold moves to REFRESHING
 * and calls the OnPullListener, and the owner then calls refreshComplete to hide that side again.
 */
package com.bridetra.platform.single.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridetra.platform.single.util.ResourceUtil;

import java.util.Date;

public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * RELEASE means the drag passed the threshold, PULL means the drag is still below it,
	 * REFRESHING means a callback is pending, and IDLE means that side is hidden.
	 */
	private static final int STATE_RELEASE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_REFRESHING = 2;
	private static final int STATE_IDLE = 3;
	private static final int STATE_LOADING = 4;

	/**
	 * These record which side the current gesture drives. At most one is true, and on release and
	 * in refreshComplete only the active side is redrawn.
	 */
	private boolean footerActive = false;
	private boolean headerActive = false;

	private static final int INITIAL_STATE = STATE_REFRESHING;

	private LayoutInflater inflater;
	private Context context;

	private LinearLayout headView;
	private LinearLayout footView;

	private TextView headTipsView;
	private ImageView headArrowView;
	private ProgressBar headProgressBar;

	private TextView footTipsView;
	private ImageView footArrowView;
	private ProgressBar footProgressBar;

	private RotateAnimation rotateUpAnimation;
	private RotateAnimation rotateDownAnimation;

	private boolean touching;

	private int headHeight;
	private int footHeight;

	/**
	 * startY is the y coordinate at touch down. firstVisibleItem is the last value from onScroll,
	 * and 0 means the header row is at the top.
	 */
	private int startY;
	private int firstVisibleItem;

	private int state = STATE_IDLE;

	/**
	 * This is set on entering RELEASE so that the next change back to PULL plays
	 * rotateDownAnimation. It is cleared there and on ACTION_UP.
	 */
	private boolean flipped;

	private OnPullListener refreshListener;
	private boolean pullUpEnabled = false;
	private boolean pullDownEnabled = false;
	
	public void setPullUpEnabled(boolean enabled){
		this.pullUpEnabled = enabled;
	}
	
	public void setPullDownEnabled(boolean enabled){
		this.pullDownEnabled = enabled;
	}

	/**
	 * Set by setOnRefreshListener; until then onTouchEvent skips all pull handling.
	 */
	private boolean listenerAttached;
	private boolean atListEnd = false;
	
	public PullRefreshListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		// A transparent cache color hint stops the list from drawing a solid color behind its rows
		// while scrolling.
		setCacheColorHint(0);
		inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(ResourceUtil.getLayoutId(context, "dk_rank_headview"), null);
		footView = (LinearLayout) inflater.inflate(ResourceUtil.getLayoutId(context, "dk_rank_footview"), null);
		initHeader();
		initFooter();
		initAnimations();
		setOnScrollListener(this);
	}

	private void initHeader() {
		headArrowView = (ImageView) headView.findViewById(ResourceUtil.getViewId(context, "head_arrowImageView"));
		headArrowView.setMinimumWidth(70);
		headArrowView.setMinimumHeight(50);
		headProgressBar = (ProgressBar) headView.findViewById(ResourceUtil.getViewId(context, "head_progressBar"));
		headTipsView = (TextView) headView.findViewById(ResourceUtil.getViewId(context, "head_tipsTextView"));
		// The header is not laid out yet, so measureView measures it directly. A top padding of
		// minus its height then hides it: with a height of 80, a padding of -80 moves it fully
		// above the first row. Passing false makes the header row not selectable.
		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -1 * headHeight, 0, 0);
		headView.invalidate();
		addHeaderView(headView, null, false);
		
	}

	private void initFooter() {
		footArrowView = (ImageView) footView.findViewById(ResourceUtil.getViewId(context, "foot_arrowImageView"));
		footArrowView.setMinimumWidth(70);
		footArrowView.setMinimumHeight(50);
		footProgressBar = (ProgressBar) footView.findViewById(ResourceUtil.getViewId(context, "foot_progressBar"));
		footTipsView = (TextView) footView.findViewById(ResourceUtil.getViewId(context, "foot_tipsTextView"));
		measureView(footView);
		footHeight = footView.getMeasuredHeight();
		// Works like the header but uses the bottom padding, so the footer hides below the last
		// row.
		footView.setPadding(0, 0, 0, -1 * footHeight);
		footView.invalidate();
		addFooterView(footView, null, false);
		
	}
	
	private void initAnimations() {
		// The arrow turns 180 degrees about its centre, and fillAfter keeps the final angle until
		// the other animation or clearAnimation resets it.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(250);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(200);
		rotateDownAnimation.setFillAfter(true);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// Returning to the top clears the bottom flag; onScrollStateChanged sets it again.
		if(this.firstVisibleItem == 0){
			this.atListEnd = false;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the header and footer, so this is true only while the footer row
			// is visible. It is rechecked when the scroll state changes, not on every scroll.
			if(view.getLastVisiblePosition() == view.getCount() - 1){
				this.atListEnd = true;
			}else{
				this.atListEnd = false;
			}
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// Every event still goes on to ListView below, so ordinary scrolling keeps working
		// alongside the pull handling.
		if (listenerAttached) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only the first down of a gesture sets startY; touching stays true until
				// ACTION_UP.
				if (!touching) {
					touching = true;
					startY = (int) event.getY();
				}
				break;

			case MotionEvent.ACTION_UP:
				// A release while a callback is pending changes nothing. A release in PULL
				// collapses the active side back to IDLE. A release in RELEASE keeps that side
				// fully open in REFRESHING and calls onLoadMore or onRefresh.
				if (state != STATE_REFRESHING && state != STATE_LOADING) {
					if (state == STATE_PULL) {
						state = STATE_IDLE;
						if(this.footerActive){
							updateFooterView();
						}
						if(this.headerActive){
							updateHeaderView();
						}
					}
					if (state == STATE_RELEASE) {
						state = STATE_REFRESHING;
						if(this.footerActive){
							updateFooterView();
							notifyLoadMore();
						}
						if(this.headerActive){
							updateHeaderView();
							notifyRefresh();
						}
					}
				}
				touching = false;
				this.flipped = false;
				break;

			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// A negative offset means the finger moved up, so only the footer can be pulled.
				// Otherwise only the header can be pulled, and only while the first row is at the
				// top.
				if(tempY - startY < 0){
					if(this.pullUpEnabled && state != STATE_REFRESHING && state != STATE_LOADING){
						this.footerActive = true;
						this.headerActive = false;
						if (state != STATE_REFRESHING && touching && state != STATE_LOADING) {
							// Half the upward travel, rounded down, is compared with footHeight.
							// With a height of 60, a drag of 100px gives 50 and stays in PULL. A
							// drag of 130px gives 65 and moves to RELEASE, but only while
							// atListEnd is true. Moving back to or below the start point returns
							// to IDLE.
							if (state == STATE_RELEASE) {
								if ((startY - tempY) / 2 < footHeight
										&& (startY - tempY) > 0) {
									state = STATE_PULL;
									updateFooterView();
								} else if (startY - tempY <= 0) {
									state = STATE_IDLE;
									updateFooterView();
								}
							}
							if (state == STATE_PULL && this.atListEnd) {
								if ((startY - tempY) / 2 >= footHeight) {
									state = STATE_RELEASE;
									this.flipped = true;
									updateFooterView();
								} else if (startY - tempY <= 0) {
									state = STATE_IDLE;
									updateFooterView();
								}
							}
							if (state == STATE_IDLE) {
								if (startY - tempY > 0) {
									state = STATE_PULL;
									updateFooterView();
								}
							}
							// With a height of 60 and a drag of 100px in PULL, the bottom padding
							// is -60 + 50 = -10, so part of the footer shows. With 130px in
							// RELEASE it is 65 - 60 = 5, which leaves space beyond the footer. The
							// padding changes only while the footer row is visible.
							if(this.atListEnd){
								if (state == STATE_PULL) {
									footView.setPadding(0, 0, 0, -1 * footHeight + (startY - tempY) / 2);
								}
								if (state == STATE_RELEASE) {
									footView.setPadding(0, 0, 0, (startY - tempY) / 2 - footHeight);
								}
							}
						}
					}
				}else{
					if(this.pullDownEnabled && this.firstVisibleItem == 0 && state != STATE_REFRESHING && state != STATE_LOADING){
						this.headerActive = true;
						this.footerActive = false;
						if (state != STATE_REFRESHING && touching && state != STATE_LOADING) {
							// The header uses the same thresholds with headHeight and downward
							// travel, but without the atListEnd check. With a height of 80, a drag
							// of 150px gives 75 and stays in PULL, and 170px gives 85 and moves to
							// RELEASE.
							if (state == STATE_RELEASE) {
								if ((tempY - startY) / 2 < headHeight
										&& (tempY - startY) > 0) {
									state = STATE_PULL;
									updateHeaderView();
								} else if ((tempY - startY) <= 0) {
									state = STATE_IDLE;
									updateHeaderView();
								}
							}
							if (state == STATE_PULL) {
								if ((tempY - startY) / 2 >= headHeight) {
									state = STATE_RELEASE;
									this.flipped = true;
									updateHeaderView();
								} else if ((tempY - startY) <= 0) {
									state = STATE_IDLE;
									updateHeaderView();
								}
							}
							if (state == STATE_IDLE) {
								if ((tempY - startY) > 0) {
									state = STATE_PULL;
									updateHeaderView();
								}
							}
							// With a height of 80 and a drag of 150px, the top padding is -80 + 75
							// = -5, so all but 5px of the header shows.
							if (state == STATE_PULL) {
								headView.setPadding(0, -1 * headHeight + (tempY - startY) / 2, 0, 0);
							}
							if (state == STATE_RELEASE) {
								headView.setPadding(0, (tempY - startY) / 2 - headHeight, 0, 0);
							}
						}
					}
				}
				break;

			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * REFRESHING sets the padding to 0 so the whole header stays open with its progress bar. IDLE
	 * hides the header again but leaves the arrow hidden if REFRESHING hid it; the next PULL shows
	 * the arrow again.
	 */
	private void updateHeaderView() {
		switch (state) {
		case STATE_RELEASE:
			headArrowView.setVisibility(View.VISIBLE);
			headProgressBar.setVisibility(View.GONE);
			headTipsView.setVisibility(View.VISIBLE);
			headArrowView.clearAnimation();
			headArrowView.startAnimation(rotateUpAnimation);
			headTipsView.setText(context.getString(ResourceUtil.getStringId(context, "dk_rank_release_refresh")));
			break;

		case STATE_PULL:
			headProgressBar.setVisibility(View.GONE);
			headTipsView.setVisibility(View.VISIBLE);
			headArrowView.clearAnimation();
			headArrowView.setVisibility(View.VISIBLE);
			if (flipped) {
				flipped = false;
				headArrowView.clearAnimation();
				headArrowView.startAnimation(rotateDownAnimation);
				headTipsView.setText(context.getString(ResourceUtil.getStringId(context, "dk_rank_pulldown_refresh")));
			} else {
				headTipsView.setText(context.getString(ResourceUtil.getStringId(context, "dk_rank_pulldown_refresh")));
			}
			break;

		case STATE_REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			headProgressBar.setVisibility(View.VISIBLE);
			headArrowView.clearAnimation();
			headArrowView.setVisibility(View.GONE);
			headTipsView.setText(context.getString(ResourceUtil.getStringId(context, "dk_rank_refreshing")));
			break;

		case STATE_IDLE:
			headView.setPadding(0, -1 * headHeight, 0, 0);
			headProgressBar.setVisibility(View.GONE);
			headArrowView.clearAnimation();
			headArrowView.setImageResource(ResourceUtil.getDrawableId(context, "dk_rank_pulltorefresh_arrow"));
			headTipsView.setText(context.getString(ResourceUtil.getStringId(context, "dk_rank_pulldown_refresh")));
			break;
		}
	}

	/**
	 * Mirrors updateHeaderView for the footer, using the bottom padding and the pull-up text.
	 */
	private void updateFooterView() {
		switch (state) {
		case STATE_RELEASE:
			footArrowView.setVisibility(View.VISIBLE);
			footProgressBar.setVisibility(View.GONE);
			footTipsView.setVisibility(View.VISIBLE);
			footArrowView.clearAnimation();
			footArrowView.startAnimation(rotateUpAnimation);
			footTipsView.setText(context.getString(ResourceUtil.getStringId(context, "dk_rank_release_refresh")));
			break;

		case STATE_PULL:
			footProgressBar.setVisibility(View.GONE);
			footTipsView.setVisibility(View.VISIBLE);
			footArrowView.clearAnimation();
			footArrowView.setVisibility(View.VISIBLE);
			if (flipped) {
				flipped = false;
				footArrowView.clearAnimation();
				footArrowView.startAnimation(rotateDownAnimation);
				footTipsView.setText(context.getString(ResourceUtil.getStringId(context, "dk_rank_pullup_refresh")));
			} else {
				footTipsView.setText(context.getString(ResourceUtil.getStringId(context, "dk_rank_pullup_refresh")));
			}
			break;

		case STATE_REFRESHING:
			footView.setPadding(0, 0, 0, 0);
			footProgressBar.setVisibility(View.VISIBLE);
			footArrowView.clearAnimation();
			footArrowView.setVisibility(View.GONE);
			footTipsView.setText(context.getString(ResourceUtil.getStringId(context, "dk_rank_refreshing")));
			break;

		case STATE_IDLE:
			footView.setPadding(0, 0, 0, -1 * footHeight);
			footProgressBar.setVisibility(View.GONE);
			footArrowView.clearAnimation();
			footArrowView.setImageResource(ResourceUtil.getDrawableId(context, "dk_rank_pulltorefresh_arrow"));
			footTipsView.setText(context.getString(ResourceUtil.getStringId(context, "dk_rank_pullup_refresh")));
			break;
		}
	}

	/**
	 * Setting any listener turns pull handling on. If it is null, the gestures still run, but
	 * notifyRefresh and notifyLoadMore skip the callback.
	 */
	public void setOnRefreshListener(OnPullListener refreshListener) {
		this.refreshListener = refreshListener;
		listenerAttached = true;
	}

	/**
	 * Must be called once onRefresh or onLoadMore has finished; until then state stays REFRESHING
	 * and every pull is ignored. It returns to IDLE, hides whichever side was active and clears
	 * the side flags and the bottom flag.
	 */
	public void refreshComplete() {
		state = STATE_IDLE;
		Date lastRefreshTime = new Date();
		lastRefreshTime.toLocaleString();
		if(this.headerActive){
			updateHeaderView();
		}
		if(this.footerActive){
			updateFooterView();
		}
		this.footerActive = false;
		this.headerActive = false;
		this.atListEnd = false;
	}

	private void notifyLoadMore() {
		if (refreshListener != null)
			refreshListener.onLoadMore();
	}

	private void notifyRefresh() {
		if (refreshListener != null)
			refreshListener.onRefresh();
	}

	public interface OnPullListener {
		public void onRefresh();
		public void onLoadMore();
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With a zero parent spec, the width stays unconstrained unless the layout params give a
		// fixed size. The height is exact when positive, otherwise unspecified so the view reports
		// its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * This overload takes a BaseAdapter and passes it on to ListView; the constructor has already
	 * added the header and footer.
	 */
	public void setAdapter(BaseAdapter adapter) {
		Date lastRefreshTime = new Date();
		lastRefreshTime.toLocaleString();
		super.setAdapter(adapter);
	}
}
