/*
 * Builds and drives a login screen for an account system, backed by the SAPI account service and
 * the game API wrapper BdGameApi. The constructor inflates the layout and wires every listener
 * once. Three async lookups then fill the screen: saved accounts go into the history list, a saved
 * guest account changes the create-account link, and the service phone is fetched when third-party
 * login is shown. A password login runs through loginWithType and the SAPI callbacks, and ends in
 * loginWithSession, which trades the session for a game login. The fast-register path ends in
 * onRegisterDone, and all paths report success through host.finishWithResult.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.SapiLoginProxyActivity;
import com.baidu.platformsdk.WebActivity;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.LoginCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.dto.LoginDTO.LoginType;
import com.baidu.sapi2.result.FastRegResult;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.LoginResult;
import com.baidu.sapi2.utils.StatEvent;
import com.baidu.sapi2.utils.StatService;

import java.util.List;
import com.bridetra.platform.single.util.ResourceUtil;

public class BaiduAccountLoginView implements OnTouchListener {

	/**
	 * Controller that owns this view; it supplies contexts, toasts, navigation and the final
	 * result callback.
	 */
	private BaseController host;
	/**
	 * Read once in bindListeners to decide whether the third-party buttons and the support phone
	 * lookup are wired at all.
	 */
	private boolean showThirdPartyLogin;

	private View rootView;

	/**
	 * Set true only by showRegisterLink; the register button uses it to choose which "SMS not
	 * supported" message to show.
	 */
	private boolean registerMode = false;
	private AccountHistoryList accountListPopup;
	/**
	 * Account picked from the history list or prefilled from it; the login click uses it to decide
	 * whether the saved token can be used instead of a password.
	 */
	private Passport selectedAccount;

	/**
	 * Matched against the request code in the activity result so that only the proxy activity this
	 * view started can trigger loginWithSession.
	 */
	private int requestCode;
	/**
	 * Cleared by the first call to reportStatOnce, so the login-operation stat is sent at most
	 * once per instance.
	 */
	private boolean firstEventPending = true;

	/**
	 * Takes focus when the history list opens; when it loses focus, the list collapses again.
	 */
	private EditText focusHolder;
	private EditText accountInput;
	private ImageView accountClearButton;
	private ImageView accountArrow;
	private EditText passwordInput;
	private ImageView passwordClearButton;
	private TextView findPasswordText; // 找回密码
	private LinearLayout verifyCodeLayout;
	private EditText verifyCodeInput;
	private ImageView verifyCodeClearButton;
	private ImageView captchaImage;
	private ImageView captchaLoading;
	private ImageView captchaRefreshButton;
	private Button loginButton; // 登录按钮
	private Button registerButton; // 快速游戏按钮
	private TextView createAccountText; // 注册新账号或已有快速游戏账号登录
	private LinearLayout thirdPartyLayout; // 第三方登录
	private Button login91Button; // 91账号登录
	private Button loginDkButton;
	private LinearLayout supportLayout; // 客服人员电话
	private TextView supportPhoneText; // 客服人员电话
	/**
	 * Container that AccountHistoryList fills with saved accounts; its visibility tracks the fold
	 * or unfold arrow icon.
	 */
	private LinearLayout historyLayout;

	/**
	 * Null until setLoginListener is called; the third-party buttons do nothing while it is null.
	 */
	private ThirdPartyLoginListener loginListener;

	/**
	 * Builds the whole view right away, so getView normally returns the already inflated root.
	 */
	public BaiduAccountLoginView(BaseController controller,
			boolean showThirdPartyLogin) {
		host = controller;
		this.showThirdPartyLogin = showThirdPartyLogin;

		// Uses the object's hash code as a per-instance request code for the proxy login activity.
		requestCode = hashCode();

		initViews();
	}

	/**
	 * Every lookup goes through ResourceUtil by name, so a missing id in the layout yields a null
	 * view and fails later when bindListeners touches it.
	 */
	private void initViews() {
		Context context = host.getAppContext();
		// Inflated with a null parent, so the caller must attach the returned view itself.
		rootView = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(context, "bdp_controller_account_login_baidu"),
				null);

		focusHolder = (EditText) rootView.findViewById(ResourceUtil.getViewId(context,
				"edt_focus"));
		accountInput = (EditText) rootView.findViewById(ResourceUtil.getViewId(context,
				"edt_account"));
		accountClearButton = (ImageView) rootView.findViewById(ResourceUtil.getViewId(
				context, "img_account_del"));
		accountArrow = (ImageView) rootView.findViewById(ResourceUtil.getViewId(
				context, "img_arrow"));
		passwordInput = (EditText) rootView.findViewById(ResourceUtil.getViewId(
				context, "edt_pass"));
		passwordClearButton = (ImageView) rootView.findViewById(ResourceUtil.getViewId(
				context, "img_pass_del"));
		findPasswordText = (TextView) rootView.findViewById(ResourceUtil.getViewId(
				context, "txt_find_pass"));
		verifyCodeLayout = (LinearLayout) rootView.findViewById(ResourceUtil
				.getViewId(context, "lin_verifycode"));
		verifyCodeInput = (EditText) rootView.findViewById(ResourceUtil.getViewId(
				context, "edt_verifycode"));
		verifyCodeClearButton = (ImageView) rootView.findViewById(ResourceUtil
				.getViewId(context, "img_verifycode_del"));
		captchaImage = (ImageView) rootView.findViewById(ResourceUtil.getViewId(
				context, "img_verifycode"));
		captchaLoading = (ImageView) rootView.findViewById(ResourceUtil.getViewId(
				context, "img_verifycode_loading"));
		captchaRefreshButton = (ImageView) rootView.findViewById(ResourceUtil
				.getViewId(context, "img_change_verifycode"));
		loginButton = (Button) rootView
				.findViewById(ResourceUtil.getViewId(context, "btn_login"));
		registerButton = (Button) rootView.findViewById(ResourceUtil.getViewId(context,
				"btn_one_key_register"));
		createAccountText = (TextView) rootView.findViewById(ResourceUtil.getViewId(
				context, "txt_create_account"));
		thirdPartyLayout = (LinearLayout) rootView.findViewById(ResourceUtil
				.getViewId(context, "lin_baidu_channel"));
		login91Button = (Button) rootView.findViewById(ResourceUtil.getViewId(context,
				"btn_other_login_91"));
		loginDkButton = (Button) rootView.findViewById(ResourceUtil.getViewId(context,
				"btn_other_login_dk"));
		supportLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(
				context, "lin_customer_support"));
		supportPhoneText = (TextView) rootView.findViewById(ResourceUtil.getViewId(
				context, "txt_customer_support"));
		historyLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(
				context, "lin_history"));

		// Listeners are bound only after every field is looked up, because the callbacks reference
		// one another's views.
		bindListeners();
	}

	/**
	 * Wires all input and button behaviour and starts the three async lookups (guest account,
	 * account list and, optionally, the service phone). It ends by computing the initial login
	 * button state.
	 */
	private void bindListeners() {
		accountInput.setOnTouchListener(this);
		accountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field has focus and text; the focus listener
				// below applies the same rule when focus changes.
				if (accountInput.isFocused() && s.length() > 0) {
					accountClearButton.setVisibility(View.VISIBLE);
				} else {
					accountClearButton.setVisibility(View.INVISIBLE);
				}

				// Each of the three text watchers re-evaluates the login button, so it reacts to
				// any edit in account, password or captcha.
				updateLoginEnabled();
			}
		});
		accountInput
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus && accountInput.getText().length() > 0) {
							accountClearButton.setVisibility(View.VISIBLE);
						} else {
							accountClearButton.setVisibility(View.INVISIBLE);
						}
					}
				});
		accountClearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the account also clears the password, which drops the saved-token tag
				// through the password watcher.
				accountInput.setText("");
				passwordInput.setText("");
			}
		});

		// Acts as a focus sink: once the user moves focus to any other field, the history list is
		// hidden and the arrow reset to the unfold icon.
		focusHolder
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus == false) {
							accountArrow.setImageResource(ResourceUtil.getDrawableId(
									host.getAppContext(),
									"bdp_account_icon_unfold_selector"));
							historyLayout.setVisibility(View.GONE);
						}
					}
				});
		// Toggles the history list. Opening it moves focus to focusHolder so that the focus
		// listener above can close it again.
		accountArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (historyLayout.getVisibility() == View.VISIBLE) {
					accountArrow.setImageResource(ResourceUtil.getDrawableId(
							host.getAppContext(),
							"bdp_account_icon_unfold_selector"));
					historyLayout.setVisibility(View.GONE);
				} else {
					accountArrow.setImageResource(ResourceUtil.getDrawableId(
							host.getAppContext(),
							"bdp_account_icon_fold_selector"));
					historyLayout.setVisibility(View.VISIBLE);
					focusHolder.requestFocus();
				}
			}
		});

		passwordInput.setOnTouchListener(this);
		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (passwordInput.isFocused() && s.length() > 0) {
					passwordClearButton.setVisibility(View.VISIBLE);
				} else {
					passwordClearButton.setVisibility(View.INVISIBLE);
				}

				updateLoginEnabled();

				// Any edit, including one made by setText, wipes the tag. Code that prefills a
				// saved password must therefore call setTag after setText, or the tag is lost at
				// once.
				passwordInput.setTag(null);
			}
		});
		passwordInput
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus && passwordInput.getText().length() > 0) {
							passwordClearButton.setVisibility(View.VISIBLE);
						} else {
							passwordClearButton.setVisibility(View.INVISIBLE);
						}
					}
				});
		// Every editor action, including done or enter, only hides the keyboard and is consumed;
		// it does not start a login.
		passwordInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						host.getHost().hideKeyboard();
						return true;
					}
				});
		passwordClearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordInput.setText("");
			}
		});

		findPasswordText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A loading toast with no text stays up until the find-password URL callback dismisses
				// it.
				host.showToast(null);
				TagUploader.submit(host.getActivity(),
						SessionRecord.create(9));
				// The callback dismisses the empty loading toast first. It then opens the returned
				// URI in WebActivity, or shows the server message, or shows a generic failure text
				// when both are empty.
				BdGameApi.fetchFindPasswordUrl(host.getAppContext(), 0, new Callback2<String>() {
                    @Override
                    public void onResult(int code, String message, String uri) {
                        host.dismissToast();
                        if (!TextUtils.isEmpty(uri)) {
                            String title = host.getActivity().getString(ResourceUtil.getStringId(host.getActivity(), "bdp_account_login_find_pass"));
                            WebActivity.start(host.getActivity(), title, UrlUtils.buildUrl(host.getActivity(), uri));
                        } else
                        if (TextUtils.isEmpty(message))
                        {
                            ToastUtil.show(host.getAppContext(), ResourceUtil.getStringId(host.getAppContext(), "bdp_error_fail_get_address"));
                        } else
                        {
                            ToastUtil.show(host.getAppContext(), message);
                        }
                    }
                });
			}
		});

		verifyCodeInput.setOnTouchListener(this);
		verifyCodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (verifyCodeInput.isFocused() && s.length() > 0) {
					verifyCodeClearButton.setVisibility(View.VISIBLE);
				} else {
					verifyCodeClearButton.setVisibility(View.INVISIBLE);
				}

				updateLoginEnabled();
			}
		});
		verifyCodeInput
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus && verifyCodeInput.getText().length() > 0) {
							verifyCodeClearButton.setVisibility(View.VISIBLE);
						} else {
							verifyCodeClearButton.setVisibility(View.INVISIBLE);
						}
					}
				});
		verifyCodeClearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				verifyCodeInput.setText("");
			}
		});
		// Fetches a new captcha image on demand; refreshCaptcha also clears the typed code.
		captchaRefreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshCaptcha();
			}
		});

		// Registered only so that touching the button counts toward the one-time login stat in
		// onTouch.
		loginButton.setOnTouchListener(this);
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The work runs inside a PassportSdkComponent started through BdGameApi.startTask;
				// onStart holds the actual login decision and onResult shows the message.
				GameLifecycle.onEventStart(host.getAppContext(), 1);
				TagUploader.submit(
						host.getActivity(),
						SessionRecord.create(3));
				PassportSdkComponent task = new PassportSdkComponent(host.getAppContext()) {

					@Override
					protected void onStart(Context context) {
						// The typed account is normalised with AccountFormat before it is compared
						// or hashed, so the saved-account check sees the same text that was
						// prefilled.
						String account = AccountFormat
								.format(accountInput.getEditableText().toString());
						// The digest of the account name is what the prefill step stored as the
						// password field's tag. A match proves the password field still holds the
						// untouched placeholder.
						String accountName = ByteDigest.digest(account.getBytes());
						// Falls back to a real password login when no history account is selected,
						// when the account text differs from it, or when the password was edited,
						// since editing clears the tag. Example: pick "alice" from history, then
						// type one character into the password; the tag becomes null and MERGE
						// login runs.
						if (selectedAccount == null
								|| !account.equals(selectedAccount
										.getDisplayName())
								|| !accountName
										.equals(passwordInput.getTag())) {
							loginWithType(LoginDTO.LoginType.MERGE);
						} else {
							host.showMessageCode(ResourceUtil.getStringId(
									host.getAppContext(),
									"bdp_dialog_loading_login"));
							// Logs in with the stored token of the selected account, so no
							// password is sent.
							BdGameApi.loginWithSavedToken(host.getAppContext(), account,
									selectedAccount.getToken(),
									new Callback2<Object>() {

										@Override
										public void onResult(int resultCode, String message,
												Object data) {
											host.dismissToast();
											if (resultCode == 0) {
												Context context = host.getAppContext();
												host.finishWithResult(
														0,
														context.getString(ResourceUtil
																.getStringId(context, "bdp_passport_login")),
														null);
											} else {
												// For result code 36005 the placeholder password is
												// cleared and the token sign emptied. Clearing the
												// password also clears the tag, so the next attempt
												// goes through loginWithType.
												if (resultCode == 36005) {
													passwordInput.setText("");
													selectedAccount.getToken()
															.setSign("");
												}
												ToastUtil.show(host.getAppContext(), message);
											}
										}
									});
						}

						host.dismissToast();
					}

					@Override
					protected void onResult(Context context, int resultCode, String message) {
						ToastUtil.show(context, message);
						host.dismissToast();
					}
				};
				// Shows a text-less loading toast before the task starts; onStart and onResult
				// both dismiss it.
				host.showToast(null);
				BdGameApi.startTask(host.getAppContext(), task);
			}
		});

		// Registration is hidden entirely when the device cannot send SMS.
		if (AccountUtils.canSendSms(host.getAppContext()) == false) {
			// 不支持自动注册
			registerButton.setVisibility(View.GONE);
		} else {
			registerButton.setVisibility(View.VISIBLE);
		}
		registerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GameLifecycle.onEventStart(host.getAppContext(), 4);
				TagUploader.submit(host.getActivity(),
						SessionRecord.create(6));

				// Checked again on click because the button's visibility was set once at bind
				// time; the message depends on whether the register link replaced the guest link.
				if (AccountUtils.canSendSms(host.getAppContext()) == false) {
					// 不支持自动注册
					if (registerMode) {
						ToastUtil.show(
								host.getAppContext(),
								ResourceUtil
										.getStringId(host.getAppContext(),
												"bdp_error_fail_send_sms_register"));
					} else {
						ToastUtil.show(
								host.getAppContext(),
								ResourceUtil
										.getStringId(host.getAppContext(),
												"bdp_error_fail_send_sms_fast_play"));
					}
				} else {
					// The task disables the button and calls registerFastAccount; a failure in
					// onResult only shows the message and dismisses the loading toast.
					PassportSdkComponent task = new PassportSdkComponent(
							host.getAppContext()) {

						@Override
						protected void onStart(Context context) {
							// The button stays disabled until registration fails or
							// onRegisterDone turns it back on after the follow-up login.
							registerButton.setEnabled(false);
							registerFastAccount();
						}

						@Override
						protected void onResult(Context context, int resultCode,
								String message) {
							ToastUtil.show(context, message);
							host.dismissToast();
						}
					};
					host.showMessageCode(ResourceUtil.getStringId(host.getAppContext(),
							"bdp_dialog_loading_account_create"));
					BdGameApi.startTask(host.getAppContext(), task);
				}
			}
		});

		// The third-party buttons and the support phone lookup exist only when the constructor
		// flag asks for them; otherwise their layout is hidden and no listeners are set.
		if (showThirdPartyLogin) {
			thirdPartyLayout.setVisibility(View.VISIBLE);
			login91Button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (loginListener != null) {
						TagUploader.submit(host.getActivity(), SessionRecord.create(4));
						loginListener.onLogin91Clicked();
					}
				}
			});
			loginDkButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (loginListener != null) {
						TagUploader.submit(host.getActivity(), SessionRecord.create(5));
						loginListener.onLoginDkClicked();
					}
				}
			});

			// 获取客服人员电话
			BdGameApi.fetchServicePhone(host.getAppContext(), new Callback2<String>() {

				@Override
				public void onResult(int resultCode, String message, final String phone) {
					Logger.debug(getClass(), "getBaiduServicePhone resultCode:"
							+ resultCode + ", phoneNo :" + phone);
					// The phone becomes tappable only for result 0 with a non-empty number; in any
					// other case the text and click behaviour stay as the layout defined them.
					if (resultCode == 0 && !TextUtils.isEmpty(phone)) {
						supportPhoneText.setText(phone);
						supportPhoneText
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										PhoneDialer.dial(host.getAppContext(), phone);
									}
								});
					}
				}
			});
		} else {
			thirdPartyLayout.setVisibility(View.GONE);
		}

		// Checks for a saved guest account. With no account, or one without a sign, the link
		// becomes the register link. Otherwise the link logs in as that guest.
		BdGameApi.fetchSavedGuest(host.getAppContext(), new Callback2<Passport>() {

			@Override
			public void onResult(int code, String message, final Passport account) {
				// A guest without a sign cannot be logged in by token, so it is treated the same
				// as having no guest at all.
				if (account == null || account.hasSign() == false) {
					showRegisterLink();
				} else {
					createAccountText
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									GameLifecycle.onEventStart(host.getAppContext(), 5);
									TagUploader.submit(host.getActivity(), SessionRecord.create(7));
									host.showMessageCode(ResourceUtil.getStringId(host.getAppContext(), "bdp_dialog_loading_login"));
									// Logs in with the guest's saved display name and token, with
									// no input from the fields.
									BdGameApi.loginWithSavedToken(host.getAppContext(), account.getDisplayName(), account.getToken(), new Callback2<Object>() {

                                        @Override
                                        public void onResult(int resultCode, String message, Object data) {
                                            host.dismissToast();
                                            if (resultCode == 0) {
                                                Context context = host.getAppContext();
                                                host.finishWithResult(0, context.getString(ResourceUtil.getStringId(context, "bdp_passport_login")), null);
                                            } else {
                                                // Result 36005 switches the link to register mode.
                                                // Any other failure except -1 opens the
                                                // quick-register screen; -1 only shows the message.
                                                if (resultCode == 36005) {
                                                    showRegisterLink();
                                                } else if (resultCode != -1) {
                                                    host.pushController(new QuickRegisterController(host.getHost()), null);
                                                }
                                                ToastUtil.show(host.getAppContext(), message);
                                            }
                                        }
                                    });
								}
							});
				}
			}
		});

		// Loads saved accounts. A non-empty list with result 0 fills the history list, shows the
		// arrow and may prefill the form; an empty or failed result leaves the arrow as it was.
		BdGameApi.fetchUserList(host.getAppContext(), 0, new Callback2<List<Passport>>() {

			@Override
			public void onResult(int resultCode, String message, List<Passport> accountList) {
				if (resultCode == 0 && accountList != null
						&& accountList.size() > 0) {
					// The form is prefilled only when both fields are still empty, so text the
					// user already typed is never overwritten.
					if (TextUtils.isEmpty(accountInput.getText())
							&& TextUtils.isEmpty(passwordInput.getText())) {
						selectedAccount = accountList.get(0);
						accountInput.setText(selectedAccount.getDisplayName());

						// Accounts with a token sign get a placeholder password so that the login
						// click can take the saved-token branch; accounts without one get an empty
						// password and need typing.
						if (selectedAccount.getToken() != null
								&& !TextUtils.isEmpty(selectedAccount.getToken()
										.getSign())) {
							String password = ByteDigest.digest(selectedAccount
									.getDisplayName().getBytes());
							// The visible placeholder is the first 12 characters of the digest;
							// this relies on the digest being at least 12 characters long.
							passwordInput.setText(password.substring(0, 12));
							// Set after setText on purpose, because the password watcher nulls the
							// tag during setText.
							passwordInput.setTag(password);
						} else {
							passwordInput.setText("");
						}
					}

					// A new AccountHistoryList is built on each successful fetch and draws itself
					// into historyLayout.
					accountListPopup = new AccountHistoryList(
							host.getAppContext(), accountList);
					accountListPopup.show(historyLayout,
							new AccountHistoryList.OnEmptyListener() {

								// When the user deletes the last saved account, the list and arrow
								// are hidden and both fields cleared.
								@Override
								public void onEmpty() {
									historyLayout
											.setVisibility(View.GONE);
									accountArrow
											.setVisibility(View.GONE);
									accountInput.setText("");
									passwordInput.setText("");
								}
							});
					accountListPopup
							.setOnItemClickListener(new AccountHistoryList.OnItemClickListener() {

								@Override
								public void onItemClick(Passport item) {
									// Picking an account repeats the prefill rules above, closes
									// the list, and hides the captcha row because a captcha asked
									// for another account no longer applies.
									selectedAccount = item;
									accountInput.setText(item.getDisplayName());
									if (selectedAccount.getToken() != null
											&& !TextUtils
													.isEmpty(selectedAccount
															.getToken()
															.getSign())) {
										String password = ByteDigest.digest(item
												.getDisplayName().getBytes());
										passwordInput.setText(password
												.substring(0, 12));
										passwordInput.setTag(password);
									} else {
										passwordInput.setText("");
									}
									historyLayout
											.setVisibility(View.GONE);
									accountArrow
											.setImageResource(ResourceUtil
													.getDrawableId(host.getAppContext(),
															"bdp_account_icon_unfold_selector"));
									setVerifyCodeVisible(false);
								}
							});
					accountListPopup
							.setOnItemDeleteListener(new AccountHistoryList.OnItemDeleteListener() {

								@Override
								public void onItemDelete(Passport item) {
									String text = accountInput.getText()
											.toString();
									// Clears the form only when the deleted account is the one
									// currently shown in the account field.
									if (item.getDisplayName().equals(text)) {
										accountInput.setText("");
										passwordInput.setText("");
									}
								}
							});
					accountArrow.setVisibility(View.VISIBLE);
				}
			}
		});

		// Sets the initial button state before any async callback arrives; with empty fields the
		// button starts disabled.
		updateLoginEnabled();
	}

	/**
	 * Enables login only when account and password are non-empty and, while the captcha row is
	 * visible, the captcha too. Example: account "bob", password "x", captcha row visible and
	 * empty, so the button is disabled until a code is typed.
	 */
	private void updateLoginEnabled() {
		String account = accountInput.getEditableText().toString();
		String password = passwordInput.getEditableText().toString();
		String captcha = verifyCodeInput.getEditableText().toString();

		if (TextUtils.isEmpty(account)) {
			loginButton.setEnabled(false);
		} else if (TextUtils.isEmpty(password)) {
			loginButton.setEnabled(false);
		} else if (verifyCodeLayout.getVisibility() == View.VISIBLE
				&& TextUtils.isEmpty(captcha)) {
			loginButton.setEnabled(false);
		} else {
			loginButton.setEnabled(true);
		}
	}

	/**
	 * Marks register mode and points the create-account link at the quick-register screen,
	 * replacing any guest-login click set earlier.
	 */
	private void showRegisterLink() {
		registerMode = true;

		createAccountText.setText(ResourceUtil.getStringId(host.getAppContext(), "bdp_account_username_register"));
		createAccountText
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						TagUploader.submit(host.getActivity(), SessionRecord.create(8));
						host.pushController(new QuickRegisterController(host.getHost()), null);
					}
				});
	}

	/**
	 * Sends a password login with the given type, using the current field values. Both the login
	 * button and the type-choice dialog call it, so a re-login after a conflict re-reads whatever
	 * is typed.
	 */
	private void loginWithType(final LoginType type) {
		final String account = AccountFormat.format(accountInput.getEditableText().toString());
		final String password = passwordInput.getEditableText().toString();
		final String captcha = verifyCodeInput.getEditableText().toString();

		// The captcha is always sent, even when the captcha row is hidden and the field is empty.
		LoginDTO loginDTO = new LoginDTO();
		loginDTO.account = account;
		loginDTO.password = password;
		loginDTO.captcha = captcha;
		loginDTO.loginType = type;

		((LoginActivity) host.getActivity())
				.setResultListener(new LoginActivity.ActivityResultListener() {

					// Installed before login starts so that a later proxy activity result can
					// finish the flow; the cast requires that the host activity is a
					// LoginActivity.
					@Override
					public void onResult(int requestCode, int resultCode,
							Intent data) {
						// Only RESULT_OK from the request this view started continues to the
						// session login; any other result is ignored.
						if (requestCode == BaiduAccountLoginView.this.requestCode
								&& resultCode == Activity.RESULT_OK) {
							loginWithSession();
						}
					}
				});
		// Outcomes are split across callbacks: failure shows a toast, captcha-required shows the
		// captcha row, conflict asks for a login type, proxy opens an activity, and success
		// continues to loginWithSession.
		SapiAccountManager.getInstance().getAccountService()
				.login(new LoginCallback() {

					@Override
					public void onFailure(LoginResult result) {
						Logger.info("BaiduPlatformSDK", "pass login fail");
                        String message;
                        // Uses the server message when a result exists and a generic login-failure
                        // string when the result is null.
                        if (result != null)
                            message = result.getResultMsg();
                        else
                            message = host.getActivity().getString(ResourceUtil.getStringId(host.getActivity(), "bdp_error_fail_login"));
                        ToastUtil.show(host.getAppContext(), message);
                        TagUploader.submit(host.getAppContext(), SessionRecord.create(43));
					}

					@Override
					public void onCaptchaRequired(LoginResult result) {
						Logger.info("BaiduPlatformSDK", "pass login captcha required");
						// Showing the row makes updateLoginEnabled require a captcha, so the
						// button disables until a code is entered.
						setVerifyCodeVisible(true);
						verifyCodeInput.requestFocus();
						updateLoginEnabled();
						refreshCaptcha();
					}

					@Override
					public void onSuccess(LoginResult result) {
						Logger.info("BaiduPlatformSDK", "pass login success");
						loginWithSession();
					}

					// Shows the loading message when the SAPI login begins; onFinish dismisses it.
					public void onStart() {
						host.showMessageCode(ResourceUtil.getStringId(host.getAppContext(), "bdp_dialog_loading_login"));
					}

					@Override
					public void onLoginTypeConflict(LoginResult result) {
						Logger.info("BaiduPlatformSDK",
								"pass login login type conflict");
						// The user picks phone or username login, and the login is retried with
						// that type.
						showLoginTypeChoice();
					}

					@Override
					public void onProxyActionRequired(LoginResult result) {
						Logger.info("BaiduPlatformSDK",
								"pass login proxy action required");
						// Started with this view's requestCode, which the result listener above
						// checks.
						SapiLoginProxyActivity.start(host.getActivity(),
								result.action.actionTitle,
								result.action.actionUrl, requestCode);
					}

					@Override
					public void onFinish() {
						host.dismissToast();
					}

				}, loginDTO);
	}

	/**
	 * Exchanges the SAPI session for a game login. It is used after a direct success and after a
	 * proxy activity returns OK.
	 */
	private void loginWithSession() {
		host.showMessageCode(ResourceUtil.getStringId(host.getAppContext(), "bdp_dialog_loading_login"));
		// Reads the session value under the key "bduss" from the account manager; it is passed on
		// as is, even if null.
		final String session = SapiAccountManager.getInstance().getSession("bduss");
		String account = AccountFormat.format(accountInput.getEditableText()
				.toString());
		// Sends the formatted account text alongside the session; success finishes the screen with
		// result 0 and the login string.
		BdGameApi.loginWithBduss(host.getAppContext(), account, session, new Callback2<Object>() {

			@Override
			public void onResult(int resultCode, String message, Object data) {
				host.dismissToast();
                if (resultCode == 0) {
                    Context context = host.getAppContext();
                    host.finishWithResult(0, context.getString(ResourceUtil.getStringId(context, "bdp_passport_login")), null);
                } else {
                    ToastUtil.show(host.getAppContext(), message);
                }
			}
		});
	}

	/**
	 * Creates a fast account through SAPI. On success it logs in with the new session and hands
	 * the outcome to onRegisterDone.
	 */
	private void registerFastAccount() {
		SapiAccountManager.getInstance().getAccountService()
				.fastReg(new SapiCallback<FastRegResult>() {

					@Override
					public void onFailure(FastRegResult result) {
						Logger.info("BaiduPlatformSDK", "pass fastReg fail");
                        String message;
                        if (result != null)
                            message = result.getResultMsg();
                        else
                            message = host.getActivity().getString(ResourceUtil.getStringId(host.getActivity(), "bdp_error_fail_register"));
                        ToastUtil.show(host.getAppContext(), message);
                        TagUploader.submit(host.getAppContext(), SessionRecord.create(45));
                        // Re-enables the button that the register task disabled, so the user can
                        // try again.
                        registerButton.setEnabled(true);
					}

					@Override
					public void onSuccess(FastRegResult result) {
						Logger.info("BaiduPlatformSDK", "pass fastReg success");
						host.showMessageCode(ResourceUtil.getStringId(host.getAppContext(), "bdp_dialog_loading_account_created_login"));
						final String session;
                        // Falls back to an empty session when the manager has no current session,
                        // instead of passing null.
                        SapiAccount account = SapiAccountManager.getInstance().getSession();
                        if (account != null)
                            session = account.bduss;
                        else
                            session = "";
						// Passes a null account name because a fast-registered account has no name
						// typed in the form.
						BdGameApi.loginWithBduss(host.getAppContext(), null, session, new Callback2<Object>() {

                            @Override
                            public void onResult(int resultCode, String message, Object data) {
                                host.dismissToast();
                                // onRegisterDone re-enables the register button in both cases and
                                // finishes the screen only on success.
                                onRegisterDone(resultCode == 0);
                                if (resultCode != 0) {
                                    ToastUtil.show(host.getAppContext(), ResourceUtil.getStringId(host.getAppContext(), "bdp_error_fail_login"));
                                }
                            }
                        });
					}

					// Shows the account-creation loading message while SAPI registration runs.
					public void onStart() {
						host.showMessageCode(ResourceUtil.getStringId(host.getAppContext(), "bdp_dialog_loading_account_create"));
					}

					@Override
					public void onFinish() {
						host.dismissToast();
					}
				});
	}

	/**
	 * Offers phone or username login after a login-type conflict; it does nothing while the
	 * activity is finishing, so no dialog is attached to a closing window.
	 */
	private void showLoginTypeChoice() {
		Activity activity = host.getActivity();
		if (activity.isFinishing() == false) {
			final ChoiceDialog dialog = new ChoiceDialog(activity);
			dialog.setMessage(activity.getString(ResourceUtil.getStringId(activity, "bdp_account_login_type_confirm")));
			dialog.setFirstButton(activity.getString(ResourceUtil.getStringId(activity, "bdp_account_login_type_confirm_phone")), new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

					// Each button dismisses the dialog first, then retries loginWithType with the
					// field values as they stand.
					loginWithType(LoginType.PHONE);
				}
			});
			dialog.setSecondButton(activity.getString(ResourceUtil.getStringId(activity, "bdp_account_login_type_confirm_username")), new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

					loginWithType(LoginType.USERNAME);
				}
			});
			dialog.show();
		}
	}

	/**
	 * Fetches a captcha image only when the account service holds a non-empty captcha key;
	 * otherwise the current image and input stay untouched.
	 */
	private void refreshCaptcha() {
		String captchaKey = SapiAccountManager.getInstance().getAccountService().getCaptchaKey();
		if (TextUtils.isEmpty(captchaKey) == false) {
			SapiAccountManager.getInstance().getAccountService()
					.getCaptcha(new SapiCallback<GetCaptchaResult>() {

						@Override
						public void onFailure(GetCaptchaResult result) {
							Logger.info("BaiduPlatformSDK", "pass getCaptcha fail");
						}

						@Override
						public void onSuccess(GetCaptchaResult result) {
							Logger.info("BaiduPlatformSDK",
									"pass getCaptcha success");
							// Decodes the returned image bytes into a bitmap for the captcha view.
							Bitmap bitmap = BitmapFactory.decodeByteArray(
									result.captchaImage, 0,
									result.captchaImage.length);
							captchaImage.setImageBitmap(bitmap);
						}

						// Clears the old code and swaps the image for the loading animation until
						// onFinish.
						public void onStart() {
							verifyCodeInput.setText("");
							showCaptchaLoading(true);
						}

						@Override
						public void onFinish() {
							showCaptchaLoading(false);
						}
					});
		}
	}

	/**
	 * Uses GONE rather than INVISIBLE, so the hidden row takes no layout space; updateLoginEnabled
	 * checks exactly this visibility.
	 */
	private void setVerifyCodeVisible(boolean visible) {
		if (visible) {
			verifyCodeLayout.setVisibility(View.VISIBLE);
		} else {
			verifyCodeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles between the captcha image and an animated loader; the loader's background must be an
	 * AnimationDrawable, or the cast fails.
	 */
	private void showCaptchaLoading(boolean loading) {
		if (loading) {
			captchaImage.setVisibility(View.INVISIBLE);
			captchaLoading.setVisibility(View.VISIBLE);
			((AnimationDrawable) captchaLoading.getBackground()).start();
		} else {
			captchaImage.setVisibility(View.VISIBLE);
			captchaLoading.setVisibility(View.INVISIBLE);
			((AnimationDrawable) captchaLoading.getBackground()).stop();
		}
	}

	/**
	 * Shared end of fast registration: clears the loading toast and re-enables the button first,
	 * then finishes with result 0 only when the follow-up login succeeded.
	 */
	private void onRegisterDone(boolean success) {
		host.dismissToast();
		registerButton.setEnabled(true);
		if (success == false) {
			return;
		}

		Context context = host.getAppContext();
		host.finishWithResult(0, context.getString(ResourceUtil.getStringId(context, "bdp_passport_login")), null);
	}

	/**
	 * Rebuilds the views only if the root is null. It reports a login page view on each call, so
	 * calling it twice counts two views.
	 */
	public View getView() {
		if (rootView == null) {
			initViews();
		}

		StatService.onEvent(StatEvent.PV_LOGIN);

		return rootView;
	}

	/**
	 * Sends the given event only the first time it is called on this instance; later calls return
	 * before the stat call.
	 */
	protected void reportStatOnce(StatEvent event) {
		if (firstEventPending == false) {
			return;
		}
		firstEventPending = false;

		StatService.onEvent(event);
	}

	/**
	 * Applies any View visibility constant to the customer-support row.
	 */
	public void setSupportVisibility(int visibility) {
		supportLayout.setVisibility(visibility);
	}

	/**
	 * Replaces the previous listener; passing null turns the third-party buttons back into no-ops.
	 */
	public void setLoginListener(ThirdPartyLoginListener listener) {
		loginListener = listener;
	}

	/**
	 * Shared by the account, password, captcha and login views to record the first user
	 * interaction.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		reportStatOnce(StatEvent.OP_LOGIN);
		// Returns false so the touch still reaches the view's normal handling, such as focusing a
		// field or clicking the button.
		return false;
	}

	/**
	 * Callback for the two third-party login buttons, set through setLoginListener and called only
	 * when showThirdPartyLogin was true.
	 */
	public static interface ThirdPartyLoginListener {

		public void onLogin91Clicked();

		public void onLoginDkClicked();
	}

}
