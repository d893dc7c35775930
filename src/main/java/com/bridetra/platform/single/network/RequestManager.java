/*
 * Builds plain, download and post requests, hands each to LoginSession to run, and keeps it in one
 * of two maps keyed by the request object, with its listener as the value. The id handed back to
 * callers is the request object's hashCode. Every later lookup, whether for a cancel or an
 * incoming response, scans the maps for a key whose hashCode equals that id. Responses arrive as
 * Messages on the handler made in the constructor, which dispatches by message type, calls the
 * matching listener method, and drops the entry on every message type it handles except download
 * progress.
 */
package com.bridetra.platform.single.network;

import android.os.Handler;
import android.os.Message;

import com.bridetra.platform.single.crypto.CipherUtil;
import com.bridetra.platform.single.network.ResponseListener.DownloadState;
import com.bridetra.platform.single.network.ResponseMessage.MessageType;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * Tracks in-flight requests and routes each response message to the listener registered for it.
 * The request maps are plain HashMaps, touched both by callers and by the handler, so they rely on
 * both running on one thread.
 */
public class RequestManager implements RequestSender {

    private Logger logger = Logger.getLogger(RequestManager.class.getName());

    /**
     * Created in the constructor, so it binds to the looper of the thread that builds this
     * manager; all listener callbacks run there.
     */
    private volatile Handler handler;

    /**
     * Holds requests built by sendRequest and sendDownloadRequest, each paired with the listener
     * to notify; entries leave on a terminal message, on cancelRequest or on cancelAll.
     */
    private HashMap<Request, ResponseListener> pendingRequests;
    /**
     * Holds requests built by sendPostRequest; the handler searches pendingRequests first and
     * falls back to this map only when that search finds nothing.
     */
    private HashMap<PostRequest, ResponseListener> pendingPosts;

    /**
     * Package-private; NetworkManager creates the single instance.
     */
    RequestManager() {
        // The 10 is only a starting capacity; HashMap grows as entries are added.
        pendingRequests = new HashMap<Request, ResponseListener>(10);
        pendingPosts = new HashMap<PostRequest, ResponseListener>(10);

        // The handler must exist before any send call, because every request is given it as the
        // place to post its response messages.
        handler = new ResponseHandler();
    }

    /**
     * The caller's requestTag is stored on the request and echoed back in listener callbacks; it
     * is separate from the returned id, which is what identifies the request in cancelRequest and
     * in response messages.
     */
    @Override
    public int sendRequest(String url, int requestTag, String requestBody, ResponseListener listener) {
        logger.debug("requestTag = " + requestTag + "  requestBody == " + requestBody);
        Request request = new Request();
        request.setUrl(url);
        CipherUtil cipherUtil = CipherUtil.getInstance();
        // Key setup must come before encrypt, and the request key differs from the one used for
        // posts.
        cipherUtil.initRequestKey();
        // Only the encrypted body is set on the request; the plain text appears only in the debug
        // log above.
        request.setBody(cipherUtil.encrypt(requestBody));
        request.setTag(requestTag);
        // Timeout in milliseconds: 10000 is 10 seconds.
        request.setTimeout(10000);
        request.setHandler(handler);

        // The listener is registered before execution starts, so even a fast response finds its
        // entry.
        addRequest(request, listener);
        // The id is the request object's hashCode, the same value findRequestEntry matches against
        // keys and listeners receive as requestId.
        return request.hashCode();
    }

    /**
     * Download requests carry no body, no tag and no encryption, only a save path; the returned id
     * is what progress, completion and failure messages are matched against.
     */
    @Override
    public int sendDownloadRequest(String url, String savePath, ResponseListener listener) {
        Request request = new Request();
        request.setUrl(url);
        request.setSavePath(savePath);
        request.setTimeout(10000);
        request.setHandler(handler);

        addRequest(request, listener);
        return request.hashCode();
    }

    /**
     * The id alone does not say which kind of request it belongs to, so both maps are checked; an
     * id found in neither does nothing and calls no listener.
     */
    @Override
    public void cancelRequest(int requestId) {
        Iterator<Entry<Request, ResponseListener>> iter = pendingRequests.entrySet().iterator();
        Entry<Request, ResponseListener> entry;
        Request request;
        while (iter.hasNext()) {
            entry = iter.next();
            request = entry.getKey();
            if (requestId == request.hashCode()) {
                request.cancel();
                // Removing through the map while iterating is followed at once by break, so the
                // HashMap iterator is never advanced after the change and cannot throw
                // ConcurrentModificationException.
                pendingRequests.remove(request);
                break;
            }
        }
        Entry<PostRequest, ResponseListener> postEntry = findPostEntry(requestId);
        if (postEntry != null) {
            postEntry.getKey().cancel();
            removePostRequest(postEntry.getKey());
        }
    }

    /**
     * Cancels every pending request without calling any listener; the maps are cleared only after
     * each loop, since removing inside the iteration would break it.
     */
    @Override
    public void cancelAll() {
        Iterator<Entry<Request, ResponseListener>> iter = pendingRequests.entrySet().iterator();
        Entry<Request, ResponseListener> entry;
        while (iter.hasNext()) {
            entry = iter.next();
            entry.getKey().cancel();
        }
        pendingRequests.clear();
        for (PostRequest post : pendingPosts.keySet()) {
            post.cancel();
        }
        pendingPosts.clear();
    }

    /**
     * Execution is left to LoginSession; this class only owns the mapping from request to
     * listener.
     */
    private void addRequest(Request request, ResponseListener listener) {
        pendingRequests.put(request, listener);
        LoginSession.execute(request);

    }

    /**
     * The containsKey check makes removal of an absent request a no-op, so a second removal of the
     * same request is harmless.
     */
    private void removeRequest(Request request) {
        if (pendingRequests.containsKey(request)) {
            pendingRequests.remove(request);
        }
    }

    /**
     * Linear scan comparing hash codes, which costs O(n) in the number of pending requests.
     */
    private Entry<Request, ResponseListener> findRequestEntry(int requestId) {
        Iterator<Entry<Request, ResponseListener>> iter = pendingRequests.entrySet().iterator();
        Entry<Request, ResponseListener> result = null;
        while (iter.hasNext()) {
            Entry<Request, ResponseListener> entry = iter.next();
            // Returns the first entry whose key hash equals the id, or null when none does, for
            // example after the request was cancelled or already answered.
            if (requestId == entry.getKey().hashCode()) {
                result = entry;
                break;
            }
        }
        return result;
    }

    /**
     * Same steps as sendRequest, but with the post key and stored in pendingPosts, so the handler
     * finds it only through findPostEntry.
     */
    @Override
    public int sendPostRequest(String url, int requestTag, String requestBody, ResponseListener listener) {
        logger.debug("requestBody == " + requestBody);
        PostRequest post = new PostRequest();
        post.setUrl(url);
        CipherUtil cipherUtil = CipherUtil.getInstance();
        // Posts set up the post key, not the request key, before encrypting.
        cipherUtil.initPostKey();
        post.setBody(cipherUtil.encrypt(requestBody));
        post.setTag(requestTag);
        post.setTimeout(10000);
        post.setHandler(handler);

        addPostRequest(post, listener);
        return post.hashCode();
    }

    private void addPostRequest(PostRequest post, ResponseListener listener) {
        pendingPosts.put(post, listener);
        LoginSession.execute(post);
    }

    /**
     * Same scan as findRequestEntry over pendingPosts; null means no pending post has this id.
     */
    private Entry<PostRequest, ResponseListener> findPostEntry(int requestId) {
        Iterator<Entry<PostRequest, ResponseListener>> iter = pendingPosts.entrySet().iterator();
        Entry<PostRequest, ResponseListener> result = null;
        while (iter.hasNext()) {
            Entry<PostRequest, ResponseListener> entry = iter.next();
            if (requestId == entry.getKey().hashCode()) {
                result = entry;
                break;
            }
        }
        return result;
    }

    private void removePostRequest(PostRequest request) {
        if (pendingPosts.containsKey(request)) {
            pendingPosts.remove(request);
        }
    }

    /**
     * A non-static inner class, so it reads and changes the outer maps and logger directly, always
     * on the looper the handler was bound to.
     */
    private final class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Anything other than exactly a ResponseMessage is ignored; subclasses are rejected
            // too.
            if (!msg.obj.getClass().equals(ResponseMessage.class))
                return;

            ResponseMessage respMsg = (ResponseMessage) msg.obj;
            MessageType msgType = respMsg.getType();

            logger.info("metmsgtype = " + msgType);

            // Unknown message types fall to default and leave the entry in place.
            switch (msgType) {
                case NetSuccess:
                    handleSuccess(respMsg);
                    break;
                case NetFailure:
                    handleFailure(respMsg);
                    break;
                case NetDownloadling:
                    handleDownloading(respMsg);
                    break;
                case NetDownloadFailure:
                    handleDownloadFailure(respMsg);
                    break;
                case NetDownloadSuccess:
                    handleDownloadComplete(respMsg);
                    break;
                case NetCancel:
                    handleCancel(respMsg);
                    break;
                default:
                    break;

            }
        }

        /**
         * If neither map holds the id, for instance after a cancel, the message is dropped without
         * any callback.
         */
        @SuppressWarnings("unchecked")
        private void handleSuccess(ResponseMessage respMsg) {
            // The "tag" carried by the message is the request id (hashCode), not the caller's
            // requestTag. The plain request map is checked first, so if both maps hold the id, the
            // post entry is not served.
            int requestId = respMsg.getRequestTag();
            Entry<Request, ResponseListener> entry = findRequestEntry(requestId);
            Entry<PostRequest, ResponseListener> postEntry = findPostEntry(requestId);
            if (entry != null) {
                deliverSuccess(entry, respMsg);
            } else if (postEntry != null) {
                deliverPostSuccess(postEntry, respMsg);
            }
        }

        @SuppressWarnings("unchecked")
        private void deliverSuccess(Entry<Request, ResponseListener> entry, ResponseMessage respMsg) {
            ResponseListener listener = entry.getValue();
            Request request = entry.getKey();
            // Recomputing the id from the key gives the same number as the message carried, since
            // the entry was found by matching that hash.
            int requestid = entry.getKey().hashCode();

            ResponseData res = respMsg.getResponseData();
            if (res != null) {
                logger.info("response data res = " + res.toString());
            }
            if (res == null) {
                final int orignalCode = respMsg.getErrorCode();
                if (listener != null) {
                    listener.onFailure(request.getTag(), requestid, orignalCode, respMsg.getErrorMsg());
                }
            } else {
                final int errCode = res.getErrorCode();
                logger.info("response data isn't nil and errcode = " + errCode + " ,requestTag = " + request.getTag());
                if ((errCode) == 0) {
                    if (listener != null) {
                        listener.onSuccess(request.getTag(), res, requestid);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(request.getTag(), requestid, errCode, res.getErrorMessage());
                    }
                }
            }
            // Removal comes after the callback; if the listener already cancelled this id inside
            // the callback, removeRequest finds nothing and does nothing.
            removeRequest(entry.getKey());
        }

        /**
         * Applies the same three-way rule as deliverSuccess to post requests and removes the entry
         * from pendingPosts afterwards.
         */
        private void deliverPostSuccess(Entry<PostRequest, ResponseListener> entry, ResponseMessage respMsg) {
            ResponseListener listener = entry.getValue();
            PostRequest request = entry.getKey();
            int requestid = entry.getKey().hashCode();

            ResponseData res = respMsg.getResponseData();
            if (res != null) {
                logger.info("response data res = " + res.toString());
            }
            if (res == null) {
                logger.info("response data res == null");
                int orignalCode = respMsg.getErrorCode();
                if (listener != null) {
                    listener.onFailure(request.getTag(), requestid, orignalCode, respMsg.getErrorMsg());
                }
            } else {
                int errCode = res.getErrorCode();
                logger.info("errcode = " + errCode + " ,requestTag = " + request.getTag());
                if ((errCode) == 0) {
                    if (listener != null) {
                        listener.onSuccess(request.getTag(), res, requestid);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(request.getTag(), requestid, errCode, res.getErrorMessage());
                    }
                }
            }
            removePostRequest(entry.getKey());
        }

        /**
         * Transport failures pass the message's error code and text straight to onFailure, with no
         * response data to check; the id given to the listener is the one read from the message.
         */
        @SuppressWarnings("unchecked")
        private void handleFailure(ResponseMessage respMsg) {
            int requestid = respMsg.getRequestTag();

            Entry<Request, ResponseListener> entry = findRequestEntry(requestid);
            Entry<PostRequest, ResponseListener> postRequest = findPostEntry(requestid);
            if (entry != null) {
                ResponseListener listener = entry.getValue();
                Request request = entry.getKey();
                if (listener != null) {
                    listener.onFailure(request.getTag(), requestid, respMsg.getErrorCode(), respMsg.getErrorMsg());
                }
                removeRequest(entry.getKey());
            } else if (postRequest != null) {
                ResponseListener listener = postRequest.getValue();
                PostRequest post = postRequest.getKey();
                if (listener != null) {
                    listener.onFailure(post.getTag(), requestid, respMsg.getErrorCode(), respMsg.getErrorMsg());
                }
                removePostRequest(postRequest.getKey());
            }


        }

        /**
         * Download failures are reported only as the EDlsDownLoadErr state; no error code or
         * message reaches the listener, and the entry is then removed.
         */
        @SuppressWarnings("unchecked")
        private void handleDownloadFailure(ResponseMessage respMsg) {
            int requestid = respMsg.getRequestTag();

            Entry<Request, ResponseListener> entry = findRequestEntry(requestid);
            Entry<PostRequest, ResponseListener> postRequest = findPostEntry(requestid);
            if (entry != null) {
                ResponseListener listener = entry.getValue();
                if (listener != null) {
                    listener.onStatus(DownloadState.EDlsDownLoadErr, requestid);
                }
                removeRequest(entry.getKey());
            } else if (postRequest != null) {
                ResponseListener listener = postRequest.getValue();
                if (listener != null) {
                    listener.onStatus(DownloadState.EDlsDownLoadErr, requestid);
                }
                removePostRequest(postRequest.getKey());
            }
        }


        /**
         * Progress leaves the entry registered, so later completion or failure messages still find
         * it.
         */
        private void handleDownloading(ResponseMessage respMsg) {
            int requestid = respMsg.getRequestTag();

            Entry<Request, ResponseListener> entry = findRequestEntry(requestid);
            Entry<PostRequest, ResponseListener> postRequest = findPostEntry(requestid);
            if (entry != null) {
                ResponseListener listener = entry.getValue();
                if (listener != null) {
                    // Downloaded and total bytes are passed through as received; no percentage is
                    // computed here, so a zero total reaches the listener unchanged.
                    listener.onProgress(respMsg.getDownloaded(), respMsg.getTotal(), requestid);
                }
            } else if (postRequest != null) {
                ResponseListener listener = postRequest.getValue();
                if (listener != null) {
                    listener.onProgress(respMsg.getDownloaded(), respMsg.getTotal(), requestid);
                }
            }

        }

        /**
         * A finished download reports the EDlsDownLoadComplete state rather than onSuccess, then
         * removes the entry so later messages for this id find nothing.
         */
        @SuppressWarnings("unchecked")
        private void handleDownloadComplete(ResponseMessage respMsg) {
            int requestid = respMsg.getRequestTag();
            Entry<Request, ResponseListener> entry = findRequestEntry(requestid);
            Entry<PostRequest, ResponseListener> postRequest = findPostEntry(requestid);
            if (entry != null) {
                ResponseListener listener = entry.getValue();
                if (listener != null) {
                    listener.onStatus(DownloadState.EDlsDownLoadComplete, requestid);
                }
                removeRequest(entry.getKey());
            } else if (postRequest != null) {
                ResponseListener listener = postRequest.getValue();
                if (listener != null) {
                    listener.onStatus(DownloadState.EDlsDownLoadComplete, requestid);
                }
                removePostRequest(postRequest.getKey());
            }

        }

        /**
         * Drops the entry without calling the listener, so a cancelled request reports nothing.
         */
        private void handleCancel(ResponseMessage respMsg) {
            // When cancelRequest has already removed the entry, both lookups miss and this message
            // changes nothing.
            int requestid = respMsg.getRequestTag();
            Entry<Request, ResponseListener> entry = findRequestEntry(requestid);
            Entry<PostRequest, ResponseListener> postRequest = findPostEntry(requestid);
            if (entry != null) {
                removeRequest(entry.getKey());
            } else if (postRequest != null) {
                removePostRequest(postRequest.getKey());
            }
        }

    }

}
