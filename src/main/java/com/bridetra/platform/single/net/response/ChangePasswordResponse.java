package com.bridetra.platform.single.net.response;

/**
 * Answer to a password change (request 21).
 */
public class ChangePasswordResponse extends BaseResponse {
}
