/*
 * Shows a content view as its own window by adding it straight to the WindowManager, either at
 * fixed coordinates or dropped down from an anchor view. Setters only record state; it takes
 * effect when a show method builds fresh layout params through createLayoutParams, computeFlags
 * and prepareContentView, or when an update method compares new values with the live params and
 * calls updateViewLayout only if something differs. With a background set, the content is wrapped
 * in a PopupContentLayout that draws it, closes on back and outside touches and routes touches to
 * the interceptor. For drop-downs, a scroll listener on the anchor's view tree repositions the
 * window until dismiss or a new show detaches it.
 */
package com.bridetra.platform.single.suspend;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class SuspensionPopup extends SuspensionWindowBase {
	
	private static final String LOG_TAG = "DKPopupWindowExtend";
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_ALT_FOCUS = 1;
	public static final int MODE_ALT_FOCUS_ALWAYS = 2;
	/**
	 * Taken from the content view when one is given, otherwise from the constructor argument;
	 * setContentView fills it only if it is still null.
	 */
	private Context context;
	private WindowManager windowManager;
	private boolean focusable;
	/**
	 * Read only by computeFlags: MODE_ALT_FOCUS adds one extra flag when the popup is not
	 * focusable, and MODE_ALT_FOCUS_ALWAYS adds that flag when it is focusable.
	 */
	private int altFocusMode = MODE_DEFAULT;
	private View.OnTouchListener touchInterceptor;
	private boolean touchable = true;
	private boolean outsideTouchable = false;
	private boolean clippingEnabled = true;
	/**
	 * Set by setSize and used only when negative, in which case it replaces the window size; the
	 * default sizes seed every new window, and the current sizes track what was last applied.
	 */
	private int width;
	private int defaultWidth;
	private int currentWidth;
	private int height;
	private int defaultHeight;
	private int currentHeight;
	/**
	 * Copied from the layout params at show time; positionPopup uses both content sizes to test
	 * whether the popup fits below the anchor.
	 */
	private int contentWidth;
	private int contentHeight;
	private int softInputMode;
	/**
	 * Reused buffers for view positions. computeMaxAvailableHeight also writes into location, so
	 * it overwrites the in-window anchor position stored by an earlier positionPopup.
	 */
	private int[] location = new int[2];
	private int[] screenLocation = new int[2];
	private Rect tempRect = new Rect();
	/**
	 * Weak, so the popup does not keep the anchor reachable; once the anchor is collected the
	 * scroll listener does nothing.
	 */
	private WeakReference<View> anchorRef;
	private int anchorXOffset;

	private int anchorYOffset;
	private Drawable background;
	private Drawable aboveAnchorBackground;
	private Drawable belowAnchorBackground;
	private boolean showing;
	private boolean aboveAnchor;
	private View contentView;
	private OnDismissListener dismissListener;
	private boolean ignoreInputMethod = false;
	/**
	 * -1 means no style chosen, which resolveAnimationStyle turns into 0.
	 */
	private int animationStyle = -1;
	/**
	 * Merged into the wrapper's drawable state while aboveAnchor is true, so a state-list
	 * background can draw differently above the anchor.
	 */
	private final int[] ABOVE_ANCHOR_STATE = {16842922};
	/**
	 * True for drop-downs, false for showAtLocation.
	 */
	private boolean anchored;
	/**
	 * The view actually added to the window: the wrapper when a background is set, otherwise the
	 * content view itself; null whenever the popup is not showing.
	 */
	private View popupView;

	public SuspensionPopup(Context context) {
		this(context, null);
	}

	/**
	 * A given view's context takes precedence over the argument, and the window manager is looked
	 * up either here or in setContentView.
	 */
	public SuspensionPopup(Context context, View view) {
		super(context);
		this.context = context;
		if (view != null) {
			this.context = view.getContext();
			this.windowManager = (WindowManager) this.context.getSystemService("window");
		}
		setContentView(view);
	}

	public Drawable getBackground() {
		return this.background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getAnimationStyle() {
		return this.animationStyle;
	}

	public void ignoreInputMethod() {
		this.ignoreInputMethod = true;
	}

	public void setAnimationStyle(int animationStyle) {
		this.animationStyle = animationStyle;
	}

	public View getContentView() {
		return this.contentView;
	}

	public void setContentView(View contentView) {
		// Ignored while showing, because popupView already holds the old content inside the
		// window.
		if (isShowing()) {
			return;
		}
		this.contentView = contentView;
		if (this.context == null) {
			this.context = this.contentView.getContext();
		}
		if (this.windowManager == null) {
			this.windowManager = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE));
		}
	}

	public void setTouchInterceptor(View.OnTouchListener touchInterceptor) {
		this.touchInterceptor = touchInterceptor;
	}

	public boolean isFocusable() {
		return this.focusable;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public int getAltFocusMode() {
		return this.altFocusMode;
	}

	public void setAltFocusMode(int altFocusMode) {
		this.altFocusMode = altFocusMode;
	}

	public void setSoftInputMode(int mode) {
		this.softInputMode = mode;
	}

	public int getSoftInputMode() {
		return this.softInputMode;
	}

	public boolean isTouchable() {
		return this.touchable;
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	public boolean isOutsideTouchable() {
		return this.outsideTouchable;
	}

	public void setOutsideTouchable(boolean touchable) {
		this.outsideTouchable = touchable;
	}

	public boolean isClippingEnabled() {
		return this.clippingEnabled;
	}

	public void setClippingEnabled(boolean enabled) {
		this.clippingEnabled = enabled;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getDefaultHeight() {
		return this.defaultHeight;
	}

	public void setDefaultHeight(int defaultHeight) {
		this.defaultHeight = defaultHeight;
	}

	public int getDefaultWidth() {
		return this.defaultWidth;
	}

	public void setDefaultWidth(int defaultWidth) {
		this.defaultWidth = defaultWidth;
	}

	public boolean isShowing() {
		return this.showing;
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		if (isShowing() || this.contentView == null) {
			return;
		}
		// Clears any drop-down anchor and its scroll listener, so a scroll cannot move this popup
		// back to an old anchor.
		detachAnchor();
		this.showing = true;
		this.anchored = false;

		WindowManager.LayoutParams p = createLayoutParams(parent.getWindowToken());
		p.windowAnimations = resolveAnimationStyle();

		prepareContentView(p);

		// A gravity of 0 is replaced by the same default that createLayoutParams uses.
		if (gravity == 0) {
			gravity = 51;
		}
		p.gravity = gravity;
		p.x = x;
		p.y = y;
		addPopupToWindow(p);
	}

	public void showAsDropDown(View anchor) {
		showAsDropDown(anchor, 0, 0);
	}

	public void showAsDropDown(View anchor, int xoff, int yoff) {
		if (isShowing() || this.contentView == null) {
			return;
		}
		// Registers the scroll listener and stores the offsets that later repositioning reuses.
		attachAnchor(anchor, xoff, yoff);
		this.showing = true;
		this.anchored = true;

		WindowManager.LayoutParams p = createLayoutParams(anchor.getWindowToken());
		prepareContentView(p);
		// prepareContentView must run first: it records contentWidth and contentHeight for
		// positionPopup's fit test and sets popupView, which updateAboveAnchor may touch.
		updateAboveAnchor(positionPopup(anchor, p, xoff, yoff));

		// A negative setSize value replaces the window size only after positioning, so the fit
		// test used the default size.
		if (this.height < 0) {
			this.currentHeight = this.height;
			p.height = this.height;
		}
		if (this.width < 0) {
			this.currentWidth = this.width;
			p.width = this.width;
		}
		p.windowAnimations = resolveAnimationStyle();

		addPopupToWindow(p);
	}

	private void updateAboveAnchor(boolean aboveAnchor) {
		// Acts only on a change. With a background but no above-anchor drawable,
		// refreshDrawableState makes the wrapper rebuild its state, which then includes
		// ABOVE_ANCHOR_STATE while above.
		if (aboveAnchor != this.aboveAnchor) {
			this.aboveAnchor = aboveAnchor;

			if (this.background != null) {
				if (this.aboveAnchorBackground != null) {
					if (this.aboveAnchor)
						this.popupView.setBackgroundDrawable(this.aboveAnchorBackground);
					else
						this.popupView.setBackgroundDrawable(this.belowAnchorBackground);
				}
				else
					this.popupView.refreshDrawableState();
			}
		}
	}

	public boolean isAboveAnchor() {
		return this.aboveAnchor;
	}

	private void prepareContentView(WindowManager.LayoutParams p) {
		// The context is needed to build the wrapper and the window manager to add the view, so
		// the popup cannot be shown without all three.
		if ((this.contentView == null) || (this.context == null) || (this.windowManager == null)) {
			throw new IllegalStateException("You must specify a valid content view by calling setContentView() before attempting to show the popup.");
		}

		// The content keeps a wrap_content height inside the wrapper only if its own params ask
		// for it; otherwise it fills the wrapper.
		if (this.background != null) {
			ViewGroup.LayoutParams viewLayoutParams = this.contentView.getLayoutParams();
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			if ((viewLayoutParams != null) && (viewLayoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)) {
				height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}

			PopupContentLayout contentLayout = new PopupContentLayout(this.context);
			FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			contentLayout.setBackgroundDrawable(this.background);
			contentLayout.addView(this.contentView, listParams);
			
			this.popupView = contentLayout;
		} else {
			this.popupView = this.contentView;
		}

		// These are the default sizes set by createLayoutParams. For example, a default width of
		// 300 with an anchor at x 900 in a 1080-wide root gives 900 + 300 - 1080 = 120 > 0 in
		// positionPopup, which then counts the popup as not fitting.
		this.contentWidth = p.width;
		this.contentHeight = p.height;
	}

	private void addPopupToWindow(WindowManager.LayoutParams p) {
		p.packageName = this.context.getPackageName();
		this.windowManager.addView(this.popupView, p);
	}

	private WindowManager.LayoutParams createLayoutParams(IBinder token) {
		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		p.gravity = 51;
		p.width = this.defaultWidth;
		p.height = this.defaultHeight;
		// Every show restarts from the default sizes; sizes from earlier updates survive only
		// because updateInternal also writes the defaults.
		this.currentWidth = this.defaultWidth;
		this.currentHeight = this.defaultHeight;
		// Drawable.getOpacity returns a PixelFormat value, so the window format follows the
		// background; with no background the window is translucent.
		if (this.background != null)
			p.format = this.background.getOpacity();
		else {
			p.format = PixelFormat.TRANSLUCENT;
		}

		p.flags = computeFlags(p.flags);
		p.type = 1000;
		// The token comes from the parent or anchor view, so that view must already be attached to
		// a window when a show method runs.
		p.token = token;
		p.softInputMode = this.softInputMode;
		p.setTitle("PopupWindow:" + Integer.toHexString(hashCode()));

		return p;
	}

	// clears the managed window flags, then sets them again from the current settings
	private int computeFlags(int curFlags) {
		// Starting from the given flags keeps any bits outside the managed set, which lets the
		// update methods pass in the live flags and compare the result.
		int tcurFlags = curFlags;
		tcurFlags &= -426521;

		if (this.ignoreInputMethod) {
			tcurFlags |= 32768;
		}

		// Not focusable adds one flag, plus a second with MODE_ALT_FOCUS; when focusable, only
		// MODE_ALT_FOCUS_ALWAYS adds that second flag, so MODE_DEFAULT adds neither.
		if (!this.focusable) {
			tcurFlags |= 8;
			if (this.altFocusMode == MODE_ALT_FOCUS) {
				tcurFlags |= 131072;
			}
		}
		else if (this.altFocusMode == MODE_ALT_FOCUS_ALWAYS) {
			tcurFlags |= 131072;
		}
		if (!this.touchable) {
			tcurFlags |= 16;
		}
		if (this.outsideTouchable) {
			tcurFlags |= 262144;
		}
		if (!this.clippingEnabled) {
			tcurFlags |= 512;
		}
		return tcurFlags;
	}

	private int resolveAnimationStyle() {
		if (this.animationStyle == -1) {
			if (this.anchored)
				return 0;
			return 0;
		}

		return this.animationStyle;
	}

	// places the popup below the anchor, or above it when there is more room there; returns true if above
	private boolean positionPopup(View anchor, WindowManager.LayoutParams p, int xOffset, int yOffset) {
		boolean onTop = false;

		// First guess is directly under the anchor in window coordinates: an anchor at y 400 with
		// height 60 and yOffset 10 gives p.y 470.
		anchor.getLocationInWindow(this.location);
		p.x = (this.location[0] + xOffset);
		p.y = (this.location[1] + anchor.getHeight() + yOffset);

		p.gravity = 51;

		anchor.getLocationOnScreen(this.screenLocation);

		Rect displayFrame = new Rect();
		anchor.getWindowVisibleDisplayFrame(displayFrame);

		View root = anchor.getRootView();

		// Repositions only when the popup would pass the visible frame's bottom or the root's
		// right edge; otherwise the first guess stands and onTop stays false.
		if (p.y + this.contentHeight > displayFrame.bottom || p.x + this.contentWidth - root.getWidth() > 0) {
			int scrollX = anchor.getScrollX();
			int scrollY = anchor.getScrollY();
			Rect r = new Rect(scrollX, scrollY, scrollX + this.contentWidth + xOffset, scrollY + this.contentHeight + anchor.getHeight() + yOffset);
			// Asks the anchor's parents to scroll the popup's area into view, then re-reads the
			// positions because that scroll may have moved the anchor.
			anchor.requestRectangleOnScreen(r, true);

			anchor.getLocationInWindow(this.location);
			p.x = (this.location[0] + xOffset);
			p.y = (this.location[1] + anchor.getHeight() + yOffset);

			anchor.getLocationOnScreen(this.screenLocation);

			// Compares the room below the anchor with the room above it in screen coordinates.
			// With frame top 0 and bottom 1000, anchor screen y 800, height 60 and yOffset 0,
			// there are 140 pixels below against 800 above, so onTop is true.
			onTop = displayFrame.bottom - this.screenLocation[1] - anchor.getHeight() - yOffset < this.screenLocation[1] - yOffset - displayFrame.top;
			if (onTop) {
				p.gravity = 83;

				// Here y is the distance from the root view's bottom up to the anchor's top, plus
				// yOffset: root height 1000 and anchor y 800 give 200.
				int screenY = root.getHeight() - this.location[1] + yOffset;
				p.y = screenY;
			} else {
				p.y = (this.location[1] + anchor.getHeight() + yOffset);
			}
		}

		p.gravity |= 268435456;

		return onTop;
	}

	public int getMaxAvailableHeight(View anchor) {
		return getMaxAvailableHeightWithOffset(anchor, 0);
	}

	public int getMaxAvailableHeightWithOffset(View anchor, int offset) {
		return computeMaxAvailableHeight(anchor, offset, false);
	}

	/**
	 * Returns the larger of the space below the anchor and the space above it, minus the
	 * background's top and bottom padding. Below runs to the visible frame's bottom, or to the
	 * full display height when ignoring bottom decorations. With frame 0 to 1000, an anchor at 300
	 * with height 50 and offset 0, this gives max(650, 300) = 650.
	 */
	public int computeMaxAvailableHeight(View anchor, int offset, boolean ignoreBottomDecorations) {
		Rect displayFrame = new Rect();
		anchor.getWindowVisibleDisplayFrame(displayFrame);
		int[] anchorPos = this.location;
		anchor.getLocationOnScreen(anchorPos);
		int distanceToBottom = (ignoreBottomDecorations ? anchor.getContext().getResources().getDisplayMetrics().heightPixels : displayFrame.bottom) - (anchorPos[1] + anchor.getHeight()) - offset;
		int distanceToTop = anchorPos[1] - displayFrame.top + offset;
		int returnedHeight = Math.max(distanceToBottom, distanceToTop);
		if (this.background != null) {
			this.background.getPadding(this.tempRect);
			returnedHeight -= this.tempRect.top + this.tempRect.bottom;
		}
		return returnedHeight;
	}

	public void dismiss() {
		if (!isShowing() || this.popupView == null) {
			return;
		}
		// Stops scroll repositioning before the window goes away.
		detachAnchor();
		try {
			this.windowManager.removeView(this.popupView);
		} finally {
			// Runs in finally, so even if removeView throws, the content is still taken out of the
			// wrapper and the popup is marked hidden. A view can have only one parent, so without
			// this step the content could not be wrapped again on the next show.
			if ((this.popupView != this.contentView) && ((this.popupView instanceof ViewGroup))) {
				((ViewGroup) this.popupView).removeView(this.contentView);
			}
			this.popupView = null;
			this.showing = false;
			// paused is the static flag from SuspensionWindowBase, so clearing it affects every
			// instance.
			paused = false;
			if (this.dismissListener != null)
				this.dismissListener.onDismiss();
		}
	}

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.dismissListener = onDismissListener;
	}

	/**
	 * Re-applies only the animation and the flags, for setters called while showing. Size and
	 * position are left alone, and updateViewLayout runs only if one of the two changed.
	 */
	public void update() {
		if ((!isShowing()) || (this.contentView == null)) {
			return;
		}

		WindowManager.LayoutParams p = (WindowManager.LayoutParams) this.popupView.getLayoutParams();

		boolean update = false;

		int newAnim = resolveAnimationStyle();
		if (newAnim != p.windowAnimations) {
			p.windowAnimations = newAnim;
			update = true;
		}

		int newFlags = computeFlags(p.flags);
		if (newFlags != p.flags) {
			p.flags = newFlags;
			update = true;
		}

		if (update)
			this.windowManager.updateViewLayout(this.popupView, p);
	}

	public void update(int width, int height) {
		// Reads the live position from popupView, which is set only while showing.
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) this.popupView.getLayoutParams();
		updateInternal(p.x, p.y, width, height, false);
	}

	public void update(int x, int y, int width, int height) {
		updateInternal(x, y, width, height, false);
	}

	/**
	 * -1 for width or height keeps the current size. Any other value also becomes the default, so
	 * a later show uses it even if the popup is hidden now.
	 */
	public void updateInternal(int x, int y, int width, int height, boolean force) {
		if (width != -1) {
			this.currentWidth = width;
			setDefaultWidth(width);
		}
		if (height != -1) {
			this.currentHeight = height;
			setDefaultHeight(height);
		}

		if ((!isShowing()) || (this.contentView == null)) {
			return;
		}

		WindowManager.LayoutParams p = (WindowManager.LayoutParams) this.popupView.getLayoutParams();

		// force lets callers push a relayout even when nothing compared below differs.
		boolean update = force;

		// A negative setSize width wins over the requested one: after setSize(-1, 0), a call to
		// update(10, 10, 200, 300) keeps the window width at -1 and only sets the height to 300.
		int newWidth = this.width < 0 ? this.width : this.currentWidth;

		if ((width != -1) && (p.width != newWidth)) {
			this.currentWidth = newWidth;
			p.width = newWidth;
			update = true;
		}

		int newHeight = this.height < 0 ? this.height : this.currentHeight;

		if ((height != -1) && (p.height != newHeight)) {
			this.currentHeight = newHeight;
			p.height = newHeight;
			update = true;
		}

		if (p.x != x) {
			p.x = x;
			update = true;
		}

		if (p.y != y) {
			p.y = y;
			update = true;
		}

		int newAnim = resolveAnimationStyle();
		if (newAnim != p.windowAnimations) {
			p.windowAnimations = newAnim;
			update = true;
		}

		int newFlags = computeFlags(p.flags);
		if (newFlags != p.flags) {
			p.flags = newFlags;
			update = true;
		}

		if (update)
			this.windowManager.updateViewLayout(this.popupView, p);
	}

	public void updateFromAnchor(View anchor, int xoff, int yoff) {
		applyAnchorUpdate(anchor, true, xoff, yoff, false, -1, -1);
	}

	public void updateFromAnchorWithSize(View anchor, int xoff, int yoff, int width, int height) {
		applyAnchorUpdate(anchor, true, xoff, yoff, true, width, height);
	}

	/**
	 * Repositions on every scroll of the anchor's view tree and forces a relayout, passing -1 so
	 * both sizes stay as they are.
	 */
	private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		public void onScrollChanged()
		{
			View anchor = SuspensionPopup.this.anchorRef.get();
			if ((anchor != null) && (SuspensionPopup.this.popupView != null)) {
				WindowManager.LayoutParams p = (WindowManager.LayoutParams) SuspensionPopup.this.popupView.getLayoutParams();

				SuspensionPopup.this.updateAboveAnchor(SuspensionPopup.this.positionPopup(anchor, p, SuspensionPopup.this.anchorXOffset, SuspensionPopup.this.anchorYOffset));

				SuspensionPopup.this.updateInternal(p.x, p.y, -1, -1, true);
			}
		}
	};

	private void applyAnchorUpdate(View anchor, boolean unbounded, int modifiedXoff, int modifiedYoff, boolean modifiedDimensions, int width, int height) {
		if (!isShowing() || this.contentView == null) {
			return;
		}

		WeakReference oldAnchor = this.anchorRef;
		// Reattaches the listener when the anchor changes or, with unbounded, when the offsets
		// change; both callers pass unbounded true, so the stored offsets always follow the new
		// ones.
		if ((oldAnchor == null) || (oldAnchor.get() != anchor) || ((unbounded) && ((this.anchorXOffset != modifiedXoff) || (this.anchorYOffset != modifiedYoff)))) {
			attachAnchor(anchor, modifiedXoff, modifiedYoff);
		}

		WindowManager.LayoutParams p = (WindowManager.LayoutParams) this.popupView.getLayoutParams();

		// -1 keeps the last recorded content size; any other value replaces it, so positionPopup's
		// fit test uses the new size.
		if (modifiedDimensions) {
			if (width == -1)
				width = this.contentWidth;
			else {
				this.contentWidth = width;
			}

			if (height == -1)
				height = this.contentHeight;
			else {
				this.contentHeight = height;
			}

		}

		int oldX = p.x;
		int oldY = p.y;

		if (unbounded)
			updateAboveAnchor(positionPopup(anchor, p, modifiedXoff, modifiedYoff));
		else {
			updateAboveAnchor(positionPopup(anchor, p, this.anchorXOffset, this.anchorYOffset));
		}

		// A moved popup forces the relayout even when size and flags are unchanged; without
		// modifiedDimensions, width and height stay -1, so updateInternal keeps the current size.
		boolean changedPosition = (oldX != p.x) || (oldY != p.y);

		updateInternal(p.x, p.y, width, height, changedPosition);
	}

	private void detachAnchor() {
		View anchor = this.anchorRef != null ? this.anchorRef.get() : null;
		if (anchor != null) {
			anchor.getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
		}
		this.anchorRef = null;
	}

	private void attachAnchor(View anchor, int xoff, int yoff) {
		// Detaching first removes the listener from the old anchor, so at most one anchor holds it
		// at a time.
		detachAnchor();

		ViewTreeObserver vto = anchor.getViewTreeObserver();
		this.anchorRef = new WeakReference(anchor);
		if (vto != null) {
			vto.addOnScrollChangedListener(this.scrollListener);
		}

		this.anchorXOffset = xoff;
		this.anchorYOffset = yoff;
	}

	/**
	 * Wrapper built only when a background is set. It draws that background, reports
	 * ABOVE_ANCHOR_STATE while above the anchor, and dismisses on back or on touches outside it.
	 */
	private class PopupContentLayout extends FrameLayout {

		public PopupContentLayout(Context context) {
			super(context);
		}

		@Override
		protected int[] onCreateDrawableState(int extraSpace) {
			if (SuspensionPopup.this.aboveAnchor) {
				// Reserves one extra slot for the merged above-anchor state.
				int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

				mergeDrawableStates(drawableState, SuspensionPopup.this.ABOVE_ANCHOR_STATE);

				return drawableState;
			}

			return super.onCreateDrawableState(extraSpace);
		}

		public boolean dispatchKeyEvent(KeyEvent event)
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// The back key is tracked from its first down and dismisses only on a matching,
				// uncancelled up, so a repeated or cancelled back press never closes the popup.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
					getKeyDispatcherState().startTracking(event, this);
					return true;
				}
				if ((event.getAction() == KeyEvent.ACTION_UP) && getKeyDispatcherState().isTracking(event) && (!event.isCanceled())) {
					SuspensionPopup.this.dismiss();
					return true;
				}
				return super.dispatchKeyEvent(event);
			}

			return super.dispatchKeyEvent(event);
		}

		public boolean dispatchTouchEvent(MotionEvent ev)
		{
			// The interceptor sees each touch first and consumes it by returning true.
			if ((SuspensionPopup.this.touchInterceptor != null) && (SuspensionPopup.this.touchInterceptor.onTouch(this, ev))) {
				return true;
			}

			return super.dispatchTouchEvent(ev);
		}

		public boolean onTouchEvent(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// A down outside the wrapper's bounds, or an outside-touch event, dismisses the popup
			// and consumes the event.
			if ((event.getAction() == MotionEvent.ACTION_DOWN) && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
				SuspensionPopup.this.dismiss();
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				SuspensionPopup.this.dismiss();
				return true;
			}
			return super.onTouchEvent(event);
		}

		public void sendAccessibilityEvent(int eventType)
		{
			// Accessibility events are sent from the content view rather than from the wrapper.
			if (SuspensionPopup.this.contentView != null)
				SuspensionPopup.this.contentView.sendAccessibilityEvent(eventType);
			else
				super.sendAccessibilityEvent(eventType);
		}
	}

	public static interface OnDismissListener {
		public abstract void onDismiss();
	}
}
