package com.bridetra.platform.bindphone;

import android.widget.Button;
import android.widget.EditText;

/**
 * Puts the verify code found by the helper into the form.
 */
public class BindPhoneController {
	private final BindPhoneHelper helper;

	public BindPhoneController(BindPhoneHelper helper) {
		this.helper = helper;
	}

	/**
	 * True when a code was found and filled in; the commit button is then enabled.
	 */
	public boolean fillVerifyCode(EditText codeInput, Button commitButton) {
		String code = helper.getVerifyCode();
		if (code == null) {
			return false;
		}
		codeInput.setText(code);
		commitButton.setEnabled(true);
		return true;
	}
}
