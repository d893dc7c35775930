package com.bridetra.platform.single.net.response;

/**
 * Answer to binding another phone to the account (request 25).
 */
public class ChangeBindPhoneResponse extends BaseResponse {
}
