/*
 * Asks a user who has just logged in to bind a phone number, then switches within the same screen
 * to a form that requests a verification code and submits the binding. Every click goes through
 * onClick: the bind button swaps the two panels, while the later button and the back key report
 * login success and close every activity on the stack. The code button validates the number,
 * starts a 60-second countdown on the shared handler and requests a code, and a successful reply
 * stores the code, its accept time and the phone number under three preference keys. The commit
 * branch checks the typed input against those stored values before calling bindPhone, and a
 * successful bind clears the keys. While the countdown runs it polls the bind-phone helper every
 * five seconds to try to fill the code field automatically.
 */
package com.bridetra.platform.ui;

import com.bridetra.platform.DkErrorCode;
import com.bridetra.platform.single.view.ActivityStack;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.DkProCallbackListener;
import com.bridetra.platform.protocol.VerifyCodeResult;
import com.bridetra.platform.bindphone.ActivityBindPhoneHelper;
import com.bridetra.platform.bindphone.BindPhoneController;
import com.bridetra.platform.bindphone.BindPhoneHelper;
import com.bridetra.platform.account.RegisterCallback;
import com.bridetra.platform.account.RequestExecutor;
import com.bridetra.platform.user.UserInfo;
import com.bridetra.platform.util.PrefsManager;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ToastUtil;

/**
 * 请求用户绑定手机号的Activity，用户可选择立即绑定或下次绑定
 */
public class DKReqBindPhoneActivity extends DKAsynBaseActivity implements
		View.OnClickListener {
	private LinearLayout bindPhoneView;
	private LinearLayout requestBindPhoneView;
	private Button bindPhoneButton;
	private Button bindPhoneLaterButton; // 下次绑定
	private Button getVerifyCodeButton; // 点击获取验证码
	private EditText phoneEdit; // 手机号码
	private EditText verifyCodeEdit; // 输入验证码
	private Button commitButton; // 提交
	
	private String phoneNumber;
	private String verifyCode;
	
	Handler handler = new Handler();
	private Runnable countdownTask;	//验证码获取倒计时执行任务
	private String userId;
	private Intent intent;
	
	private String headLayoutName = "dk_head";
	private FrameLayout headerLayout;
	
	private String titleTextName = "dk_titlebar_text";
	private TextView titleTextView;
	
	private LinearLayout portraitBottomLayout;
	private TextView portraitCustomerService;
	
	private LinearLayout landscapeBottomLayout;
	private TextView landscapeCustomerService;
	
	private LinearLayout landscapeBottomLayoutSecond;
	private TextView landscapeCustomerServiceSecond;

    private BindPhoneHelper bindPhoneHelper;
    private BindPhoneController bindPhoneController;
	
	/**
	 * Runnable that reposts itself on the activity handler once a second, labelling the code
	 * button with the seconds left and re-enabling it after the count reaches zero; requestSent
	 * stops the auto-fill polling once fillVerifyCode reports success.
	 */
	class CountdownTask implements Runnable {
		private int secondsLeft = 60;
		private boolean requestSent = false;

		public CountdownTask(int seconds) {
			secondsLeft = seconds;
			requestSent = false;
		}

		@Override
		public void run() {
			if (secondsLeft > 0) {
				// The label is the "get again" string followed by the count in parentheses, so the
				// first tick of a 60-second task shows the count 60.
				getVerifyCodeButton.setText(new StringBuilder(
						getResources().getString(
								ResourceUtil.getStringId(DKReqBindPhoneActivity.this, "dk_get_verify_code_again")))
						.append("(").append(secondsLeft).append(")").toString());
				// The decrement happens before the five-second check, so that check sees the new
				// value: starting at 60, polls run when the value becomes 55, 50 and so on down to
				// 0, which is 12 polls; the tick after that takes the else branch.
				secondsLeft--;
				handler.postDelayed(this, 1000);
				
				//每隔5s检查一次验证码，如果还没有拿到，则继续轮询；拿到后结束轮询，因为只需要一次
				if(secondsLeft%5 == 0) {
				    // The query runs only while no fill has succeeded and both helper objects
				    // exist; fillVerifyCode's result becomes requestSent, so a false result keeps
				    // polling at the next multiple of five.
				    if(!requestSent && bindPhoneHelper != null && bindPhoneController != null){
				        bindPhoneHelper.query();
				        requestSent = bindPhoneController.fillVerifyCode(verifyCodeEdit, commitButton);
				    }
				}
				
			} else {
				// Reached one second after the count hits zero; the handler is not reposted, so
				// the task ends here after restoring the enabled style, the default text and the
				// clickable state.
				getVerifyCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(DKReqBindPhoneActivity.this, "dk_btn_small_blue_selector"));
				getVerifyCodeButton.setText(ResourceUtil.getStringId(DKReqBindPhoneActivity.this, "dk_btn_string_get_verify_code"));
				getVerifyCodeButton.setEnabled(true);
			}
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById calls below, or they find nothing.
        setContentView(ResourceUtil.getLayoutId(this, "dk_req_bind_phone"));
        
        setTracked(true);
        
        //标题部分UI初始化
        headerLayout = (FrameLayout)findViewById(ResourceUtil.getViewId(this, headLayoutName));        
        titleTextView = (TextView)headerLayout.findViewById(ResourceUtil.getViewId(this, titleTextName));
        
        titleTextView.setText(ResourceUtil.getStringId(this, "dk_btn_string_bind_phone"));
        //客服电话初始化
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			portraitBottomLayout = (LinearLayout)findViewById(ResourceUtil.getViewId(this, "dk_custom_bottom"));
			portraitCustomerService = (TextView)findViewById(ResourceUtil.getViewId(this, "dk_customer_service"));
			portraitCustomerService.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    Uri uri = Uri.parse("tel:4000-000-000");
				    Intent intent = new Intent( Intent.ACTION_CALL, uri);
				    startActivity(intent);
				}
			});
		}  else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			// 横屏
			
			landscapeBottomLayout = (LinearLayout)findViewById(ResourceUtil.getViewId(this, "dk_custom_bottom"));
			landscapeCustomerService = (TextView)landscapeBottomLayout.findViewById(ResourceUtil.getViewId(this, "dk_customer_service"));
			landscapeCustomerService.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    Uri uri = Uri.parse("tel:4000-000-000");
				    Intent intent = new Intent( Intent.ACTION_CALL, uri);
				    startActivity(intent);
				}
			});
			
			//横屏下第二层
			landscapeBottomLayoutSecond = (LinearLayout)findViewById(ResourceUtil.getViewId(this, "dk_custom_bottom"));
			landscapeCustomerServiceSecond = (TextView)landscapeBottomLayoutSecond.findViewById(ResourceUtil.getViewId(this, "dk_customer_service"));
			landscapeCustomerServiceSecond.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    Uri uri = Uri.parse("tel:4000-000-000");
				    Intent intent = new Intent(Intent.ACTION_CALL,uri);
				    startActivity(intent);
				}
			});
		}
        
        
        // 如果userid为空，则此时登录环节已经出现问题，关闭Bindphoneactivity回调登录结果
        intent = getIntent();
        userId = intent.getStringExtra("userid");
        // A missing or empty userid reports code 2002 through the login callback and closes every
        // stacked activity; view setup below still runs after this.
        if (userId == null || userId.equals("")) {
            DkProCallbackListener.onLoginProcess(2002);
            ActivityStack.getInstance().finishAll();
        }

        bindPhoneView = (LinearLayout)findViewById(ResourceUtil.getViewId(this,"dk_bind_phone_view"));
        requestBindPhoneView = (LinearLayout)findViewById(ResourceUtil.getViewId(this,"dk_req_bind_phone_view"));
        // The screen opens on the request panel, and the bind form stays hidden until the bind
        // button is clicked.
        requestBindPhoneView.setVisibility(View.VISIBLE);
        bindPhoneView.setVisibility(View.GONE);
        bindPhoneButton = (Button)findViewById(ResourceUtil.getViewId(this,"dk_btn_bind_phone"));
        bindPhoneButton.setOnClickListener(this);
        bindPhoneLaterButton = (Button)findViewById(ResourceUtil.getViewId(this,"dk_btn_bind_phone_later"));
        bindPhoneLaterButton.setOnClickListener(this);
        getVerifyCodeButton = (Button)findViewById(ResourceUtil.getViewId(this,"dk_bind_phone_get_verify_code"));
        getVerifyCodeButton.setOnClickListener(this);
        phoneEdit = (EditText)findViewById(ResourceUtil.getViewId(this,"dk_phone_edit"));
        verifyCodeEdit = (EditText)findViewById(ResourceUtil.getViewId(this, "dk_ver_code_bind_phone_edit"));
        phoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
                "dk_edittext_selector"));
        // Gaining focus resets the field to its normal selector, which clears an error highlight
        // set by highlightPhoneError.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					phoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(DKReqBindPhoneActivity.this,
			                "dk_edittext_selector"));
				}
			}
		});
        verifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
        // Same reset for the code field, clearing a highlight set by highlightVerifyCodeError.
        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					verifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(DKReqBindPhoneActivity.this, "dk_edittext_selector"));
				}
			}
		});
        
        commitButton = (Button)findViewById(ResourceUtil.getViewId(this,"dk_btn_bind_commit"));
        commitButton.setOnClickListener(this);

        // The helper is built on this activity and the controller wraps it; CountdownTask uses
        // both for auto-fill and null-checks them.
        bindPhoneHelper = new ActivityBindPhoneHelper(this);
        bindPhoneController = new BindPhoneController(bindPhoneHelper);
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        // The platform singleton's application context is filled in only when it is missing, so an
        // existing one is never replaced.
        if (DkPlatform.getInstance().getApplicationContext() == null) {
            DkPlatform.getInstance().setApplicationContext(getApplicationContext());
    	}
    }
	
	@Override
    public void onBackPressed() {
        // Back counts as skipping the binding: login is still reported as successful before all
        // activities are closed.
        DkProCallbackListener.onLoginProcess(DkErrorCode.DK_LOGIN_SUCCESS);
        ActivityStack.getInstance().finishAll();
        
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
    	// Each branch compares the clicked view's id with an id resolved by name through
    	// ResourceUtil.
    	int id = v.getId();
        
    	if(id == ResourceUtil.getViewId(this,"dk_btn_bind_phone")){
            requestBindPhoneView.setVisibility(View.GONE);
            bindPhoneView.setVisibility(View.VISIBLE);
        }else if(id == ResourceUtil.getViewId(this,"dk_btn_bind_phone_later")){
            DkProCallbackListener.onLoginProcess(DkErrorCode.DK_LOGIN_SUCCESS);
            ActivityStack.getInstance().finishAll();
        }else if(id == ResourceUtil.getViewId(this,"dk_bind_phone_get_verify_code")){
        	//检查此时手机号码
        	phoneNumber = phoneEdit.getText().toString().trim();
			// Spaces inside the number are removed as well, so a number typed in groups such as
			// 3-4-4 digits with spaces becomes 11 digits.
			phoneNumber = phoneNumber.replaceAll(" ", "");
			
			// Only 11 characters starting with 1 pass here; the parse below then rejects any
			// non-digit, for example a 1 followed by ten letters passes the length test but fails
			// parseLong.
			if (phoneNumber.length() != 11 || !phoneNumber.startsWith("1")) {
				ToastUtil.showShort(DKReqBindPhoneActivity.this, "请输入正确的手机号！");
				highlightPhoneError();
				return ;
			}
			
			Long tempPhoneNumber = null;
			try{
				tempPhoneNumber = Long.parseLong(phoneNumber);
			}catch(Exception e){
			}
			
			if (tempPhoneNumber == null) {
				ToastUtil.showShort(DKReqBindPhoneActivity.this, "请输入正确的手机号！");
				highlightPhoneError();
				return ;
			}
			
			// The button is disabled and greyed before the request is sent, and the countdown
			// starts at once rather than after the server replies.
			getVerifyCodeButton.setEnabled(false);
			getVerifyCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(DKReqBindPhoneActivity.this, "dk_btn_small_01_dis"));
			
			//获取验证码后，开启倒计时，在倒计时间内是无法点击获取验证码按钮,倒计时为60s
			countdownTask = new CountdownTask(60);
			handler.post(countdownTask);
			
			
			//获取验证码
			RequestExecutor.getInstance().requestBindVerifyCode(phoneNumber, new RegisterCallback() {
				
				@Override
				public void onSuccess(int actionId, Object obj) {
					// The phone number stored here is the one in the server reply, not the edit
					// text; the commit branch compares the typed number with it.
					VerifyCodeResult verifyCodeInfo = (VerifyCodeResult)obj;
					String lastAccesstime = verifyCodeInfo.getAcceptTime();
					String verifycode = verifyCodeInfo.getVerifyCode();
					String phoneNumber = verifyCodeInfo.getPhoneNumber();
					PrefsManager.getInstance(DKReqBindPhoneActivity.this).putString("dk_bind_phone_verifycode", verifycode);
					PrefsManager.getInstance(DKReqBindPhoneActivity.this).putString("dk_bind_phone_verifycode_last_accesstime", lastAccesstime);
					PrefsManager.getInstance(DKReqBindPhoneActivity.this).putString("dk_bind_phone_verifycode_phone_number", phoneNumber);
				}
				
				@Override
				public void onFailure(int actionId, int errorCode, String errMsg) {
					switch (errorCode) {
					case DkErrorCode.DK_NET_TIME_OUT:
					case DkErrorCode.DK_NET_DATA_ERROR:
					case DkErrorCode.DK_NET_GENER_ERROR:
						ToastUtil.showShort(DKReqBindPhoneActivity.this, "网络异常，请稍候重试！");
						break;
					case DkErrorCode.DK_HAVE_BIND:
						ToastUtil.showShort(DKReqBindPhoneActivity.this, "该手机号已绑定其他账号！");
						break;
					default:
						ToastUtil.showShort(DKReqBindPhoneActivity.this, "获取验证码失败！");
						break;
					}
					
					// On failure the countdown is stopped and the button restored immediately, so
					// the user can retry without waiting out the 60 seconds.
					handler.removeCallbacks(countdownTask);
					getVerifyCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(DKReqBindPhoneActivity.this, "dk_btn_small_blue_selector"));
					getVerifyCodeButton.setText(ResourceUtil.getStringId(DKReqBindPhoneActivity.this, "dk_btn_string_get_verify_code"));
					getVerifyCodeButton.setEnabled(true);
				}
			});
			
        }else if(id == ResourceUtil.getViewId(this,"dk_btn_bind_commit")){
        	if (verifyCodeEdit.getText() == null) {
				return ;
			}
        	
        	verifyCode = verifyCodeEdit.getText().toString().trim();
        	phoneNumber = phoneEdit.getText().toString().trim();
        	phoneNumber = phoneNumber.replaceAll(" ", "");
        	// These are the values from the most recent successful code request; the accept time
        	// is passed unchanged to bindPhone.
        	String sentverifyCode = PrefsManager.getInstance(this).getString("dk_bind_phone_verifycode");
        	String lastAccessTime = PrefsManager.getInstance(this).getString("dk_bind_phone_verifycode_last_accesstime");
        	String sentPhoneNumber = PrefsManager.getInstance(this).getString("dk_bind_phone_verifycode_phone_number");
        	
        	// Input is trimmed first, so whitespace alone counts as empty and gets its own message
        	// before any comparison.
        	if (verifyCode.equals("")) {
				ToastUtil.showShort(DKReqBindPhoneActivity.this, "请输入验证码!");
				highlightVerifyCodeError();
				return ;
			} 
			
			// A code that differs from the stored one is rejected locally, without contacting the
			// server.
			if(!sentverifyCode.equals(verifyCode)){
				ToastUtil.showShort(DKReqBindPhoneActivity.this, getResources().getString(ResourceUtil.getStringId(this, "dk_verifycode_error")));
				highlightVerifyCodeError();
				return ;
			}
			
			if(sentverifyCode.equals(verifyCode)) {
				// The code is also tied to the number it was sent to: if the phone field changed
				// after the request, commit is refused even with the right code.
				if (!phoneNumber.equals(sentPhoneNumber)) {
					ToastUtil.showShort(DKReqBindPhoneActivity.this, "手机号与验证码不匹配，请重新输入!");
					return ;
				}
			}
			
			//提交手机号码，验证码等信息，绑定手机
			RequestExecutor.getInstance().bindPhone(phoneNumber, verifyCode, lastAccessTime, new RegisterCallback() {
				
				@Override
				public void onSuccess(int actionId, Object obj) {
					// All three stored keys are cleared so the same code cannot be committed
					// again.
					PrefsManager.getInstance(DKReqBindPhoneActivity.this).clearString("dk_bind_phone_verifycode");
					PrefsManager.getInstance(DKReqBindPhoneActivity.this).clearString("dk_bind_phone_verifycode_last_accesstime");
					PrefsManager.getInstance(DKReqBindPhoneActivity.this).clearString("dk_bind_phone_verifycode_phone_number");
					
					//同时更新用户信息
					UserInfo userInfo = new UserInfo();
					userInfo.setUserId(userId);
					userInfo.setPhoneNumber(phoneNumber);
					RequestExecutor.getInstance().saveUserInfo(userInfo);
					
					ToastUtil.showShort(DKReqBindPhoneActivity.this, "绑定成功");
					// After a successful bind this takes the same exit as the later button.
					DkProCallbackListener.onLoginProcess(DkErrorCode.DK_LOGIN_SUCCESS);
					ActivityStack.getInstance().finishAll();
				}
				
				@Override
				public void onFailure(int actionId, int errorCode, String errMsg) {
					switch (errorCode) {
					case DkErrorCode.DK_NET_TIME_OUT:
					case DkErrorCode.DK_NET_DATA_ERROR:
					case DkErrorCode.DK_NET_GENER_ERROR:
						ToastUtil.showShort(DKReqBindPhoneActivity.this, "网络异常，请稍候重试!");
						break;
					// An expired code clears only the code field, while an already-bound number
					// clears both fields.
					case DkErrorCode.DK_VERIFYCODE_TIMEOUT:
						ToastUtil.showShort(DKReqBindPhoneActivity.this, "手机验证码已过期!");
						verifyCodeEdit.setText("");
						break;
					case DkErrorCode.DK_HAVE_BIND:
						ToastUtil.showShort(DKReqBindPhoneActivity.this, getResources().getString(ResourceUtil.getStringId(DKReqBindPhoneActivity.this, "dk_phonenum_had_bind")));
						phoneEdit.setText("");
						verifyCodeEdit.setText("");
						break;
					case DkErrorCode.DK_JSON_PARSER_ERROR: {
						//重新启动当前activity
						ToastUtil.showShort(DKReqBindPhoneActivity.this, "数据解析异常，请稍候重试!");
						
						// Parse errors and unlisted codes restart this screen with the same userid
						// extra, so the new instance opens on the request panel and this one is
						// removed through ActivityStack.
						Intent intent = new Intent(DKReqBindPhoneActivity.this, DKReqBindPhoneActivity.class);
						intent.putExtra("userid", userId);
						startActivity(intent);
						
						ActivityStack.getInstance().finishActivity(DKReqBindPhoneActivity.this);
						break;
					}
					default: {
						//重新启动当前activity
						ToastUtil.showShort(DKReqBindPhoneActivity.this, "手机绑定失败，请稍候重试!");
						Intent intent = new Intent(DKReqBindPhoneActivity.this, DKReqBindPhoneActivity.class);
						intent.putExtra("userid", userId);
						startActivity(intent);
						
						ActivityStack.getInstance().finishActivity(DKReqBindPhoneActivity.this);
						break;
					}
					}
				}
			});
        }
    }
    
    /**
     * 检测到手机号码是错误的，则此时手机号码输入框边框做高亮处理
     */
	private void highlightPhoneError() {
		// Focus is requested before the error drawable is set, because the focus listener resets
		// the background when the field gains focus; reversing the order would wipe the highlight.
		// The other field is reset so only one is highlighted.
		phoneEdit.requestFocus();
    	phoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(DKReqBindPhoneActivity.this, "dk_editview_wrong"));
    	verifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
	}
    
	/**
	 * 检测到验证码不匹配，则此时验证码输入框边框做高亮处理
	 */
	private void highlightVerifyCodeError() {
		// Same order as highlightPhoneError: focus first, then the error drawable, so the focus
		// listener does not overwrite the highlight.
		verifyCodeEdit.requestFocus();
    	verifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(DKReqBindPhoneActivity.this, "dk_editview_wrong"));
    	phoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
	}
}
