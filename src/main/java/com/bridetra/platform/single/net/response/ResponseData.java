package com.bridetra.platform.single.net.response;

/**
 * The name one version of the code gives to the server's answer (see BaseResponse); the answers
 * that its listeners receive extend this class.
 */
public class ResponseData extends BaseResponse {
}
