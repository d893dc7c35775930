/*
 * Holds one parsed canned response: status fields inherited from BaseResult, raw top-level JSON
 * values in fields, and parsed cardlist entries in children. The PayDataSource methods are stubs
 * that store nothing, with getFlag returning 0 and getParam returning null.
 */
package com.bridetra.platform.single.test.response;

import java.util.List;
import java.util.Map;

import com.bridetra.platform.single.data.source.PayDataSource;
import com.bridetra.platform.single.network.result.BaseResult;

/**
 * Response接口请求数据封装(Map集合存储对象)
 */
public class ResponseData extends BaseResult implements PayDataSource {
    /**
     * ERROR_NONE is set by the parser only when the JSON has no errorcode key.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_PARSE = 0x1111;
    public static final int ERROR_NOT_FOUND = 0x1212;
    public static final int ERROR_NO_DATA = 0x2222;

    /**
     * Stays null until the parser sees a first key.
     */
    public Map<String, Object> fields;
    public List<ResponseData> children;

    @Override
    public void setFlag(int flag) {

    }

    @Override
    public int getFlag() {
        return 0;
    }

    @Override
    public void setParam(String key, String value) {

    }

    @Override
    public String getParam(String key) {
        return null;
    }

    /**
     * Copies only the four status values, not fields or children.
     */
    public void copyTo(BaseResult targetObj) {
        targetObj.setAcceptTime(this.acceptTime);
        targetObj.setErrorCode(this.errorCode);
        targetObj.setErrorString(this.errorString);
        targetObj.setTag(this.tag);
    }
}
