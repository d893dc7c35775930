// Stand-in for the sign-in library's statistics events (the ones the project sends).
package com.baidu.sapi2.utils;

public enum StatEvent {
    PV_LOGIN, OP_LOGIN, PV_QUICK_USER_REG, OP_QUICK_USER_REG
}
