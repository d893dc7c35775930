package com.baidu.bdgame.sdk.core;

/**
 * The session that init opens: its id (32 bytes) and its AES key.
 */
public class SessionSecret {

    private byte[] sessionId;
    private byte[] sessionKey;

    public byte[] getSessionId() {
        return sessionId;
    }

    public void setSessionId(byte[] sessionId) {
        this.sessionId = sessionId;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }
}
