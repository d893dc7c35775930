// Stand-in for the sign-in library's settings (product line, environment), built by its Builder.
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.utils.enums.Domain;

public class SapiConfiguration {
    private final Context context;
    private String tpl;
    private String appId;
    private String appKey;
    private Domain environment;
    private boolean quickUser;
    private boolean debug;

    private SapiConfiguration(Context context) {
        this.context = context;
    }

    public static class Builder {
        private final SapiConfiguration config;

        public Builder(Context context) {
            config = new SapiConfiguration(context);
        }

        public Builder setProductLineInfo(String tpl, String appId, String appKey) {
            config.tpl = tpl;
            config.appId = appId;
            config.appKey = appKey;
            return this;
        }

        public Builder setRuntimeEnvironment(Domain environment) {
            config.environment = environment;
            return this;
        }

        public Builder enableQuickUser(boolean quickUser) {
            config.quickUser = quickUser;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public SapiConfiguration build() {
            return config;
        }
    }
}
