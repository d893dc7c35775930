// Stand-in for the statistics library's (com.baidu.mobstat) send strategies.
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START
}
