package com.bridetra.platform.single.network;

import com.bridetra.platform.single.network.response.ResponseData;

/**
 * What a Request hands back to RequestManager's handler: the outcome (type), the id of the request
 * (its hashCode), and the parsed answer, the error or the download progress.
 */
public class ResponseMessage {

    public enum MessageType {
        NetSuccess, NetFailure, NetDownloadling, NetDownloadFailure, NetDownloadSuccess, NetCancel
    }

    private final MessageType type;
    private final int requestTag;
    ResponseData responseData;
    int errorCode;
    String errorMsg;
    long downloaded;
    long total;

    ResponseMessage(MessageType type, int requestTag) {
        this.type = type;
        this.requestTag = requestTag;
    }

    public MessageType getType() {
        return type;
    }

    public int getRequestTag() {
        return requestTag;
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public long getTotal() {
        return total;
    }
}
