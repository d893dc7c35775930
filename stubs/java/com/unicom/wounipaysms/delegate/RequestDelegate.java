// Stand-in for the Unicom Wo SMS pay SDK's (com.unicom.wounipaysms) result delegate.
package com.unicom.wounipaysms.delegate;

public interface RequestDelegate {
    void requestSuccessed(Object result);

    void requestFailed(int errorCode, String errorMsg);
}
