/*
 * Hosts the account pages in one activity: onCreate picks a theme from the screen orientation
 * setting, inflates a container layout and hands it to a ViewStackManager, which shows the page
 * chosen by an int extra in the launching Intent. Pages reach that manager and the shared loading
 * dialog by casting their context to this activity and calling getPageManager, getViewManager,
 * showLoading or dismissLoading. The Back key is routed to the manager instead of closing the
 * activity.
 */
package com.bridetra.platform.single.bdpass;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.ui.DKBaseActivity;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.LoadingDialog;

/**
 * 帐号界面容器
 * 
 */
public class DKAccountContainerActivity extends DKBaseActivity
{
    private static Logger LOG = Logger.getLogger(DKAccountContainerActivity.class
                                         .getName());

    private RelativeLayout container;

    /**
     * Created in onCreate before the page type is checked, so it exists even when the activity
     * finishes because of an unknown type.
     */
    private ViewStackManager viewController;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LOG.debug("onCreate");

        // Window features must be requested before content is set, and the theme must be applied
        // before setContentView for it to take effect.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // SCREEN_ORIENT 1 selects the theme whose name ends in 2; any other value selects the
        // plain one.
        if (DKSingleSDKSettings.SCREEN_ORIENT == 1)
        {
            this.setTheme(ResourceUtil.getStyleId(DKAccountContainerActivity.this,
                    "DK_Theme_NoBackGround_NoAnimation2"));
        }
        else
        {
            this.setTheme(ResourceUtil.getStyleId(DKAccountContainerActivity.this,
                    "DK_Theme_NoBackGround_NoAnimation"));
        }

        setContentView(ResourceUtil.getLayoutId(this, "dk_account_container"));

        container = (RelativeLayout) this
                .findViewById(ResourceUtil.getId(this, "viewcontainer"));

        loadingDialog = new LoadingDialog(this);

        Intent intent = getIntent();
        viewController = new ViewStackManager(this, container);
        // A missing extra reads as -1; a value that matches none of the five constants below
        // finishes the activity without showing a page.
        int accountView = intent.getIntExtra(BaiduPassManager.accountTypeExtra,
                -1);

        ViewType viewTypeId;
        if (accountView == BaiduPassManager.accountTypeLogin)
        {
            viewTypeId = ViewType.VT_Accountlogin;
        }
        else if (accountView == BaiduPassManager.accountTypeSecond)
        {
            viewTypeId = ViewType.VT_AccountForgetPwd;
        }
        else if (accountView == BaiduPassManager.accountTypeThird)
        {
            viewTypeId = ViewType.VT_AccountPhoneFastReg;
        }
        else if (accountView == BaiduPassManager.accountTypeRegister)
        {
            viewTypeId = ViewType.VT_AccountModifyPwd;
        }
        else if (accountView == BaiduPassManager.accountTypeUpgrade)
        {
            viewTypeId = ViewType.VT_AccountReg;
        }
        else
        {
            finish();
            return;
        }

        // The launching Intent is passed to the page as its data.
        viewController.showView(viewTypeId, intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed here (returns true) and handled by the page stack, so this key never
        // reaches the default handling that would finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            viewController.onBack();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Hides the dialog only when it is on screen, so callers can run it after any outcome.
     */
    public void dismissLoading()
    {
        if (loadingDialog != null)
        {
            if (loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Only changes the message, and only while the dialog is hidden; a dialog already on screen
     * keeps its current text.
     */
    public void showLoading(String loadingStr)
    {
        if (loadingDialog != null && !loadingDialog.isShowing())
        {
            loadingDialog.setMessage(loadingStr);
        }
    }

    /**
     * 获取loading
     * 
     * @return
     */
    public LoadingDialog getLoadingDialog()
    {
        return loadingDialog;
    }

    /**
     * 获取pageView的管理器
     * 
     * @return
     */
    public ViewStackManager getPageManager()
    {
        return viewController;
    }

    /** The same page manager, under the name that the login, fast-registration and password pages use. */
    public ViewStackManager getViewManager()
    {
        return viewController;
    }

}
