package com.bridetra.platform.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The card list: a flow layout whose rows wrap (line feed) when full.
 */
public class DKLineFeedLayout extends DKFlowLayout {

	public DKLineFeedLayout(Context context) {
		super(context);
	}

	public DKLineFeedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
