/*
 * Holds the fields shared by every network result: an error code, an error text, an accept time
 * string and an integer tag, each with a plain getter and setter; subclasses add their own payload
 * fields.
 */
package com.bridetra.platform.single.network.result;

public class BaseResult {

    /**
     * Stays -1 until a setter stores another code.
     */
    protected int errorCode = -1;
    protected String errorString;
    protected String acceptTime;
    protected int tag;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "BaseResult [mErrorCode=" + errorCode + ", mErrorString=" + errorString + ", mAccepTime="
                + acceptTime + ", mTag=" + tag + "]";
    }

}
