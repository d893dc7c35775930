// Stand-in for the Unicom store pay SDK's (com.unipay) game description: app id, cp code, cp id,
// app name, phone, app info, ..., channel. The stand-in SDK reads none of it.
package com.unipay.beans;

public class GameBaseBean {
    public GameBaseBean(String appId, String cpCode, String cpId, String appName, String tel, String appInfo,
            String extra, String channelId) {
    }
}
