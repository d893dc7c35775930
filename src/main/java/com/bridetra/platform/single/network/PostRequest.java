package com.bridetra.platform.single.network;

/**
 * A request sent through sendPostRequest: posted like a Request, its body encrypted under the post
 * key. RequestManager keeps these apart from the plain requests.
 */
public class PostRequest extends Request {
}
