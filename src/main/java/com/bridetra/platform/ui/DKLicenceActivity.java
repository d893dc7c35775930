/*
 * Shows the registration licence text with a close icon in the title bar. Closing it, by the icon
 * or by Back, starts DKRegisterActivity with the same extras this screen was launched with, then
 * finishes this screen through ActivityStack.
 */
package com.bridetra.platform.ui;

import com.bridetra.platform.single.view.ActivityStack;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.util.ResourceUtil;

public class DKLicenceActivity extends DKBaseActivity implements View.OnClickListener{

	private String headId = "dk_head";
	private String titleId = "dk_titlebar_text";

	private FrameLayout headLayout;
	private TextView titleView;
	private ImageView closeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "dk_register_agreement_document"));
		setTracked(true);

		headLayout = (FrameLayout)this.findViewById(ResourceUtil.getViewId(this, headId));
		titleView = (TextView)headLayout.findViewById(ResourceUtil.getViewId(this, titleId));
		titleView.setText(ResourceUtil.getStringId(this, "dk_text_register_licence"));
		closeView = (ImageView)this.findViewById(ResourceUtil.getViewId(this, "dk_close"));
		closeView.setVisibility(View.VISIBLE);
		closeView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(DkPlatform.getInstance().getApplicationContext() == null)
			DkPlatform.getInstance().setApplicationContext(this.getApplicationContext());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event counts, not auto-repeats. It acts like the close icon, and
		// returning true stops the default finish.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			returnToRegister();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		// The id is looked up by name on each click, so only the dk_close view triggers the
		// return.
		if (view.getId() == ResourceUtil.getViewId(this, "dk_close")){
			returnToRegister();
		}
	}

	//返回到register界面
	private void returnToRegister(){
		// The extras this screen received are forwarded unchanged to the register screen.
		Bundle bundle = getIntent().getExtras();
		Intent intent = new Intent(DKLicenceActivity.this, DKRegisterActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		ActivityStack.getInstance().finishActivity(DKLicenceActivity.this);
	}
}
