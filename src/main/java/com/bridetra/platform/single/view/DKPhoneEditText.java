package com.bridetra.platform.single.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The field a player types a mobile number into: digits only, eleven at most.
 */
public class DKPhoneEditText extends EditText {

	public DKPhoneEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_PHONE);
		setFilters(new android.text.InputFilter[] { new android.text.InputFilter.LengthFilter(11) });
	}
}
