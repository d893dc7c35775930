/*
 * Username/password registration form, also used to upgrade an account when initWithData receives
 * non-null data. Typing refreshes the clear buttons and enables the submit button only while
 * username and password are both non-empty. Submitting checks the password length and sends a
 * quick registration request; its RegisterCallback reads this view's fields and upgradeMode,
 * reloads the captcha here when one is required and logs in after success. Clicks and focus
 * changes pass through ClickThrottle, and closing or going back is delegated to the container's
 * page manager.
 */
package com.bridetra.platform.single.bdpass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.QuickUserRegDTO;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.view.ClickThrottle;

/**
 * 
 * 注册帐号ui
 * 
 */

public class RegView extends BaseAccountView implements
		TextWatcher, View.OnFocusChangeListener, View.OnTouchListener {

	/**
	 * Made visible by reloadCaptcha; nothing in this class hides it again.
	 */
	private View captchaLayout;
	private EditText captchaEdit;
	private ImageView captchaImage;
	private View clearUsernameButton;
	private View clearPasswordButton;
	private View clearCaptchaButton;
	private Button submitButton;
	private ImageView showPasswordButton;

	/**
	 * Package-visible so RegisterCallback and AutoLoginCallback can read the entered credentials
	 * and write a suggested username.
	 */
	EditText usernameEdit;
	EditText passwordEdit;
	/**
	 * Tracks the eye button's toggle; starts false, with the password masked.
	 */
	private boolean passwordVisible = false;

	/**
	 * True when initWithData got non-null data; RegisterCallback reads it to choose the loading
	 * text and statistics event.
	 */
	boolean upgradeMode;

	public RegView(Context context) {
		super(context);

	}



	@Override
	protected void setViewType() {
		mViewType = ViewType.VT_AccountReg;
	}

	@Override
	public void initWithData(Object obj) {
		mShowView = (ViewGroup) View.inflate(mContext, ResourceUtil.getLayoutId(mContext,
				"dk_user_register"), null);

		// setupViews runs initTitleBar and initTitleButtons before setListener attaches handlers
		// to the title buttons.
		this.setupViews(obj);
		this.setListener();
	}

	public void setupViews(Object userinfor) {
		initTitleBar();
		initTitleButtons();
		// Shows the left title area and hides the right one.
		titleLeftLayout.setVisibility(View.VISIBLE);
		titleRightLayout.setVisibility(View.GONE);
		
		titleText.setText(ResourceUtil.getStringId(mContext, "bd_regist_baidu_account"));
		titleText.setTextColor(Color.parseColor("#000000"));
		
		captchaLayout = findViewById(ResourceUtil.getId(mContext, "layout_captcha"));
		usernameEdit = (EditText) findViewById(ResourceUtil.getId(mContext, "text_username"));
		usernameEdit.addTextChangedListener(this);
		usernameEdit.setOnFocusChangeListener(this);
		usernameEdit.setOnTouchListener(this);
		usernameEdit.setHint("请输入用户名");

		passwordEdit = (EditText) findViewById(ResourceUtil.getId(mContext, "text_password"));
		passwordEdit.addTextChangedListener(this);
		passwordEdit.setOnFocusChangeListener(this);
		passwordEdit.setOnTouchListener(this);
		// The hint matches the 6–14 length check in submitRegister.
		passwordEdit.setHint("6-14个字母、数字、符号");

		captchaEdit = (EditText) findViewById(ResourceUtil.getId(mContext, "text_captcha"));
		captchaEdit.addTextChangedListener(this);
		captchaEdit.setOnFocusChangeListener(this);
		captchaEdit.setOnTouchListener(this);
		
		captchaImage = (ImageView) findViewById(ResourceUtil.getId(mContext, "image_captcha"));

		clearUsernameButton = findViewById(ResourceUtil.getId(mContext, "btn_clear_username"));
		clearUsernameButton.setOnClickListener(this);
		clearPasswordButton = findViewById(ResourceUtil.getId(mContext, "btn_clear_password"));
		clearPasswordButton.setOnClickListener(this);
		clearCaptchaButton = findViewById(ResourceUtil.getId(mContext, "btn_clear_captcha"));
		clearCaptchaButton.setOnClickListener(this);
		findViewById(ResourceUtil.getId(mContext, "btn_reload_captcha")).setOnClickListener(this);

		submitButton = (Button)findViewById(ResourceUtil.getId(mContext, "btn_submit"));
		submitButton.setOnClickListener(this);

		findViewById(ResourceUtil.getId(mContext, "btn_agreement")).setOnClickListener(this);


		showPasswordButton = (ImageView)findViewById(ResourceUtil.getId(mContext, "is_seeing_pwd"));
		showPasswordButton.setOnClickListener(this);

		// Needs submitButton and both edits assigned above; with empty fields the button starts
		// disabled.
		updateSubmitState();

		// Any non-null argument switches to upgrade mode; its content is never read.
		if (userinfor != null) {
			upgradeMode = true;
			titleText.setText(ResourceUtil.getStringId(mContext, "bd_update_baidu_account"));
			submitButton.setText("升级");
		} else {
			upgradeMode = false;
		}
	}

	@Override
	public void updateWithData(EventType modelData, Object obj) {

	}


	@Override
	public void onError(EventType modelData, int httpCode) {
		
	}

	@Override
	protected void setListener() {
		closeButton.setOnClickListener(this);
		closeContainerButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Rapid repeated clicks are dropped before any id is compared.
		if (ClickThrottle.getInstance().isRapidClick())
			return;

		int vid = v.getId();
		// Ids are resolved by name through ResourceUtil on every click. Back posts
		// ET_BackToLastView, while the two close buttons remove this page and step back directly.
		if (vid == ResourceUtil.getId(mContext, "btn_clear_username")) {
			usernameEdit.setText(null);
		} else if (vid == ResourceUtil.getId(mContext, "btn_clear_password")) {
			passwordEdit.setText(null);
		} else if (vid == ResourceUtil.getId(mContext, "btn_clear_captcha")) {
			captchaEdit.setText(null);
		} else if (vid == ResourceUtil.getId(mContext, "btn_reload_captcha")) {
			reloadCaptcha();
		} else if (vid == ResourceUtil.getId(mContext, "btn_submit")) {
			submitRegister();
		}  else if (vid == ResourceUtil.getId(mContext, "dk_close")) {
			((DKAccountContainerActivity) mContext).getPageManager().removeTopView();
			((DKAccountContainerActivity) mContext).getPageManager().onBack();
		} else if (vid == ResourceUtil.getId(mContext, "dk_close_container")) {
			((DKAccountContainerActivity)mContext)
			.getPageManager().removeTopView();
			((DKAccountContainerActivity)mContext).getPageManager()
					.onBack();
		} else if (vid == ResourceUtil.getId(mContext, "bd_login_account_back")) {
			((DKAccountContainerActivity) mContext).getPageManager().handleEvent(EventType.ET_BackToLastView, null);

		} else if (vid == ResourceUtil.getId(mContext, "is_seeing_pwd")) {
			// Toggles between masked and plain text; HideReturnsTransformationMethod shows the
			// characters and only hides line breaks.
			if (passwordVisible) {
				showPasswordButton.setImageResource(ResourceUtil.getDrawableId(mContext, "dk_pwd_unsee"));
				passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordVisible = false;
			} else {
				showPasswordButton.setImageResource(ResourceUtil.getDrawableId(mContext, "dk_pwd_see"));
				passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				passwordVisible = true;
			}
		}

	}

	private void submitRegister() {
		((DKAccountContainerActivity) mContext).showLoading("注册中。。。");
		
		// The loading message is shown before any check; each field is copied only when its edit
		// returns text.
		QuickUserRegDTO dto = new QuickUserRegDTO();

		if (usernameEdit.getText() != null) {
			dto.username = usernameEdit.getText().toString();
		}
		if (passwordEdit.getText() != null) {
			dto.password = passwordEdit.getText().toString();
		}
		if (captchaEdit.getText() != null) {
			dto.captcha = captchaEdit.getText().toString();
		}
		// Inclusive range: 6 and 14 characters pass, while 5 or 15 show the toast and dismiss the
		// loading dialog with no request sent. RegisterCallback gets this view so it can read the
		// fields and mode later.
		if (dto.password.length() <= 14 && dto.password.length() >= 6) {
			SapiAccountManager.getInstance().getAccountService()
			.quickUserReg(new RegisterCallback(RegView.this), dto);
		 
		} else {
			ToastUtil.showToast(mContext, "密码长度不符！", Toast.LENGTH_SHORT);
			((DKAccountContainerActivity) mContext).dismissLoading();
		}
	}

	/**
	 * Package-visible so RegisterCallback can call it when the server asks for a captcha.
	 */
	final void reloadCaptcha() {
		updateSubmitState();

		captchaLayout.setVisibility(View.VISIBLE);
		
		// Asks for an image only when the account service already holds a captcha key; otherwise
		// the captcha row is shown with no new image.
		if (!TextUtils.isEmpty(SapiAccountManager.getInstance()
				.getAccountService().getCaptchaKey())) {
			SapiAccountManager.getInstance().getAccountService()
					.getCaptcha(new SapiCallback<GetCaptchaResult>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onFinish() {

						}

						@Override
						public void onFailure(GetCaptchaResult response) {

						}

						@Override
						public void onSuccess(GetCaptchaResult response) {

							// Decodes the encoded image bytes from the response into a bitmap for
							// the captcha ImageView.
							Bitmap bitmap = BitmapFactory.decodeByteArray(
									response.captchaImage, 0,
									response.captchaImage.length);
							captchaImage.setImageBitmap(bitmap);
						}
					});
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch to the field's normal handling, such as focus and
		// cursor placement.
		return false;
	}

	/**
	 * Single-method callback taking a chosen username.
	 */
	public interface SuggestionCallback {
		void onSuggestionSelected(String username);
	}

	private void updateSubmitState() {
		// Captcha text plays no part here; only username and password must be non-empty.
		boolean enableSubmitButton = !TextUtils.isEmpty(usernameEdit.getText())
								  && !TextUtils.isEmpty(passwordEdit.getText());

		if (enableSubmitButton) {
			submitButton.setEnabled(true);
			submitButton.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "dk_color_ffffff")));
		} else {
			submitButton.setEnabled(false);
			submitButton.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "dk_color_427acd")));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable e) {
		// One watcher serves three fields, so the changed Editable is matched by identity against
		// each field's current Editable.
		if (e == usernameEdit.getEditableText()) {
			FocusHelper.trimSpaces(usernameEdit);
			FocusHelper.updateClearVisibility(clearUsernameButton, usernameEdit);
		}
		if (e == passwordEdit.getEditableText()) {
			FocusHelper.trimSpaces(passwordEdit);
			FocusHelper.updateClearVisibility(clearPasswordButton, passwordEdit);
		}
		if (e == captchaEdit.getEditableText()) {

		}
		// Runs after every change, captcha edits included, so the button follows the current
		// contents.
		updateSubmitState();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// The same rapid-click check also gates focus changes, so a focus change it flags skips
		// the clear-button refresh.
		if (ClickThrottle.getInstance().isRapidClick())
			return;

		int vid = v.getId();
		if (vid == ResourceUtil.getId(mContext, "text_username")) {
			FocusHelper.updateClearVisibility(clearUsernameButton, usernameEdit);
		} else if (vid == ResourceUtil.getId(mContext, "text_password")) {
			FocusHelper.updateClearVisibility(clearPasswordButton, passwordEdit);
		} else if (vid == ResourceUtil.getId(mContext, "text_captcha")) {

		}
	}

}
