package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.view.View;

/**
 * The login screen of platform type 2: the 91 account login.
 */
public class PassportController extends BaseController {

    public PassportController(ControllerStack host) {
        super(host);
    }

    @Override
    protected View createContentView(Activity activity) {
        return new AccountLoginView(this, false).getView();
    }
}
