package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The login screen of platform type 0: the Baidu account login, from which the 91 and DK logins
 * open.
 */
public class HomeController extends BaseController {

    private BaiduAccountLoginView loginView;

    public HomeController(ControllerStack host) {
        super(host);
    }

    @Override
    protected View createContentView(Activity activity) {
        loginView = new BaiduAccountLoginView(this, true);
        return loginView.getView();
    }

    @Override
    protected void onContentViewCreated(Activity activity, View contentView) {
        loginView.setLoginListener(new BaiduAccountLoginView.ThirdPartyLoginListener() {
            @Override
            public void onLogin91Clicked() {
                pushController(new PassportController(getHost()), null);
            }

            @Override
            public void onLoginDkClicked() {
                Bundle bundle = new Bundle();
                bundle.putInt(LoginController.INDEX_KEY, LoginController.TAB_DK);
                pushController(new LoginController(getHost()), bundle);
            }
        });
    }
}
