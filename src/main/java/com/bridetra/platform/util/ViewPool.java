package com.bridetra.platform.util;

import android.view.View;

import java.util.Stack;

/**
 * The pages a screen replaced, newest on top, for the back key.
 */
public class ViewPool extends Stack<View> {
}
