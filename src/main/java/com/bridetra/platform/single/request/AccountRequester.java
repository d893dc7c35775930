/*
 * Sends account-related HTTP requests and routes each reply back to the listener the caller
 * supplied. Each public request method builds a body with RequestBuilder, hands it to HttpClient
 * with a numeric command code and this object as callback, then files the listener under the
 * returned request id. When HttpClient reports back, onSuccess or onFailure turns the command code
 * into an AccountServiceProvider result code, and notifyCallback or notifyError delivers it and
 * drops the listener. The switch-account reply also persists the user through UserDaoManager and
 * score fields through PreferenceStore, and clearCallbacks cancels every pending request at once.
 */
package com.bridetra.platform.single.request;

import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.bean.UserInfo;
import com.bridetra.platform.single.callback.DKRestartGameCallback;
import com.bridetra.platform.single.db.UserDaoManager;
import com.bridetra.platform.single.facade.DKPlatformController;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.AskAuthCodeResponse;
import com.bridetra.platform.single.net.response.AskRandomCodeResponse;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.BindPhoneResponse;
import com.bridetra.platform.single.net.response.CheckAuthCodeResponse;
import com.bridetra.platform.single.net.response.CheckBindResponse;
import com.bridetra.platform.single.net.response.ChangeBindPhoneResponse;
import com.bridetra.platform.single.net.response.ChangePasswordResponse;
import com.bridetra.platform.single.net.response.ChangeUploadResponse;
import com.bridetra.platform.single.net.response.ScoreResponse;
import com.bridetra.platform.single.net.response.SwitchAccountResponse;
import com.bridetra.platform.single.util.AppConfig;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;

import java.sql.Date;

/**
 * @Title: AccountRequester.java
 * @Package com.bridetra.platform.single.request
 * @Description: 调用账号接口
 */
public class AccountRequester implements HttpCallback, AccountService {

    /**
     * true - 会向LogCat打印调试信息
     */
    private boolean debugEnabled = AppConfig.DEBUG;

    /**
     * 日志工具
     */
    Logger logger = Logger.getLogger(AccountRequester.class.getName());

    /**
     * 请求编号与侦听器的对应关系
     */
    private SparseArray<ResponseListener> callbacks = new SparseArray<ResponseListener>();;

    /**
     * http请求id
     */
    private int requestId = 0;

    /**
     * 为指定的请求编号添加侦听器
     *
     * @param requestId 请求编号
     * @param listener  侦听器
     */
    private void addCallback(int requestId, ResponseListener listener) {
        // A second put under the same id replaces the earlier listener rather than adding another.
        callbacks.put(requestId, listener);
    }

    /**
     * 为指定的请求编号删除侦听器
     *
     * @param requestId 请求编号
     */
    private void removeCallback(int requestId) {
        // Removing an id that has no entry does nothing, which lets notifyCallback and notifyError
        // call this unconditionally.
        callbacks.remove(requestId);
    }

    /**
     * 异步请求处理完成并准备反馈数据的回调
     *
     * @param requestType 调用传递给服务器的命令码
     * @param response    服务器请求后的返回结果
     * @param responseId  已发出请求的编号
     */
    @Override
    public void onSuccess(int requestType, BaseResponse response, int responseId) {
        // The command code is the one the sender passed to HttpClient.sendRequest; bindPhone sends
        // 23, so a successful bind arrives here as 23 and reaches the listener as onResult(725,
        // BindPhoneResponse). A code not listed falls through and no listener is told. Each cast
        // assumes the response object has the class matching its command, otherwise a
        // ClassCastException is thrown.
        if (requestType == 23) {
            BindPhoneResponse dr = (BindPhoneResponse) response;
            notifyCallback(responseId, AccountServiceProvider.REQUEST_CODE_BIND_PHONE, dr);

        } else if (requestType == 25) {
            ChangeBindPhoneResponse dr = (ChangeBindPhoneResponse) response;
            notifyCallback(responseId, AccountServiceProvider.REQUEST_CODE_CHANGE_BIND_PHONE, dr);

        } else if (requestType == 21) {
            ChangePasswordResponse dr = (ChangePasswordResponse) response;
            notifyCallback(responseId, AccountServiceProvider.REQUEST_CODE_CHANGE_PASSWORD, dr);

        } else if (requestType == 26) {
            AskAuthCodeResponse dr = (AskAuthCodeResponse) response;
            notifyCallback(responseId, AccountServiceProvider.REQUEST_CODE_ASK_AUTH_CODE, dr);

        } else if (requestType == 27) {
            CheckAuthCodeResponse dr = (CheckAuthCodeResponse) response;
            notifyCallback(responseId, AccountServiceProvider.REQUEST_CODE_CHECK_AUTH_CODE, dr);

        } else if (requestType == 12) {
            ScoreResponse dr = (ScoreResponse) response;
            notifyCallback(responseId, AccountServiceProvider.REQUEST_CODE_UPLOAD_RECORD, dr);

        } else if (requestType == 28) {
            AskRandomCodeResponse dr = (AskRandomCodeResponse) response;
            notifyCallback(responseId, AccountServiceProvider.REQUEST_CODE_ASK_RANDOM_CODE, dr);

        } else if (requestType == 29) {
            CheckBindResponse dr = (CheckBindResponse) response;
            notifyCallback(responseId, AccountServiceProvider.REQUEST_CODE_CHECK_BIND, dr);

        } else if (requestType == 20) {
            ChangeUploadResponse dr = (ChangeUploadResponse) response;
            notifyCallback(responseId, AccountServiceProvider.REQUEST_CODE_CHANGE_UPLOAD, dr);

        } else if (requestType == 30) {
            // Only the switch-account reply has side effects before its listener runs: the user is
            // stored and the award and score data are kept first, so a listener that reads
            // getAccountInfo or the preferences already sees the new values.
            SwitchAccountResponse dr = (SwitchAccountResponse) response;
            // 存储游戏用户数据
            UserInfo user = new UserInfo();
            user.setUserId(dr.getUserId());
            user.setUserName(dr.getUserName());
            user.setSessionId(dr.getSessionId());
            user.setPhoneNumber(dr.getPhone());
            user.setNickName(dr.getNickname());
            user.setPkey(dr.getPkey());
            user.setUserLevel(dr.getUserLevel());
            // State 2 is the value getAccountInfo looks up, so the user saved here becomes the one
            // it returns.
            user.setUserState(2);
            user.setAccountType(1);
            // getTime must hold a decimal count of milliseconds since the epoch; null or
            // non-numeric text makes Long.parseLong throw, so nothing is saved and the listener is
            // not called.
            user.setLoginMarkTime(new Date(Long.parseLong(dr.getTime())));
            UserDaoManager.getDao().saveUser(user);
            // 领奖标记为1时保存奖励信息
            int flagAward = dr.getFlagAward();
            if (1 == flagAward) {
                // When the flag is anything other than 1, the static awardItem keeps whatever
                // value it held before.
                DKPlatformController.awardItem = dr.getAwardItem();
            }

            // 存储上次排名和最好成绩
            PreferenceStore preferenceStore = PreferenceStore.getInstance(DKPlatform.getInstance().getApplicationContext());
            // These three values are written on every successful switch, the flag included,
            // whether or not it equals 1.
            preferenceStore.putInt("dk_competition_nonchess_rank_best_number", dr.getRankNum());
            preferenceStore.putInt("dk_competition_nonchess_bests_value", dr.getBests());
            preferenceStore.putInt("flagAward", flagAward);
            logDebug("存储上次排名和最好成绩字段");
            // Logged through logDebug, so these lines appear only when AppConfig.DEBUG was true
            // when this object was built.
            logDebug("rankNum == " + dr.getRankNum() + ", bests == " + dr.getBests());
            notifyCallback(responseId, AccountServiceProvider.REQUEST_CODE_SWITCH_ACCOUNT, dr);
        }
    }

    /**
     * 将请求结果通知给该请求的侦听器，并移除该侦听器
     *
     * @param responseId  请求的编号
     * @param requestType 请求的命令码
     * @param value       返回的结果
     */
    private void notifyCallback(int responseId, int requestType, Object value) {
        // get returns null for an id never registered or already removed, for example after
        // clearCallbacks, and the result is then dropped without notice.
        ResponseListener callback = callbacks.get(responseId);
        if (callback != null) {
            callback.onResult(requestType, value);
        }
        // Removal happens even when no listener was found, so each request id is delivered at most
        // once.
        removeCallback(responseId);
    }

    /**
     * HTTP请求失败时的回调方法
     *
     * @param executeType 执行类型
     * @param responseId  请求编号
     */
    @Override
    public void onError(HttpError executeType, int responseId) {
        // 不做处理
    }

    /**
     * HTTP请求的进度反馈回调
     *
     * @param progress   进度
     * @param totalSize  总大小
     * @param responseId 请求编号
     */
    @Override
    public void onProgress(long progress, long totalSize, int responseId) {
        // 不做处理
    }

    /**
     * 异步请求过程中发生的错误回调函数
     *
     * @param requestType 调用传递给服务器的命令码
     * @param responseId  请求编号
     * @param errorCode   错误编号
     * @param errorString 错误描述
     */
    @Override
    public void onFailure(int requestType, int responseId, int errorCode, String errorString) {
        // Every command except checkBind's 29 treats error code 1004 the same way: a short toast
        // with the dk_session_invalid string, then the restart callback if one is registered; the
        // listener's onError is not called on that path. Any other error code goes to the listener
        // through notifyError, so changePassword failing with code 7 gives onError(705, 7,
        // errorString).
        if (requestType == 23) {
            if(errorCode == 1004) {
                // Toast.makeText needs a thread with a Looper, so this path relies on HttpClient
                // calling back on such a thread.
                Toast.makeText(DKPlatform.getInstance().getApplicationContext(),
                        ResourceUtil.getString(DKPlatform.getInstance().getApplicationContext(), "dk_session_invalid"), Toast.LENGTH_SHORT).show();
                DKRestartGameCallback restartGameCallback = DKPlatformController.getInstance().getRestartGameCallback();
                // The restart callback is optional; with none registered only the toast is shown.
                if (restartGameCallback != null) {
                    restartGameCallback.onRestartGame();
                }
            } else {
                notifyError(responseId, AccountServiceProvider.REQUEST_CODE_BIND_PHONE, errorCode, errorString);
            }

        } else if (requestType == 25) {
            if(errorCode == 1004) {
                Toast.makeText(DKPlatform.getInstance().getApplicationContext(),
                        ResourceUtil.getString(DKPlatform.getInstance().getApplicationContext(), "dk_session_invalid"), Toast.LENGTH_SHORT).show();
                DKRestartGameCallback restartGameCallback = DKPlatformController.getInstance().getRestartGameCallback();
                if (restartGameCallback != null) {
                    restartGameCallback.onRestartGame();
                }
            } else {
                notifyError(responseId, AccountServiceProvider.REQUEST_CODE_CHANGE_BIND_PHONE, errorCode, errorString);
            }

        } else if (requestType == 21) {
            if(errorCode == 1004) {
                Toast.makeText(DKPlatform.getInstance().getApplicationContext(),
                        ResourceUtil.getString(DKPlatform.getInstance().getApplicationContext(), "dk_session_invalid"), Toast.LENGTH_SHORT).show();
                DKRestartGameCallback restartGameCallback = DKPlatformController.getInstance().getRestartGameCallback();
                if (restartGameCallback != null) {
                    restartGameCallback.onRestartGame();
                }
            } else {
                notifyError(responseId, AccountServiceProvider.REQUEST_CODE_CHANGE_PASSWORD, errorCode, errorString);
            }

        } else if (requestType == 26) {
            if(errorCode == 1004) {
                Toast.makeText(DKPlatform.getInstance().getApplicationContext(),
                        ResourceUtil.getString(DKPlatform.getInstance().getApplicationContext(), "dk_session_invalid"), Toast.LENGTH_SHORT).show();
                DKRestartGameCallback restartGameCallback = DKPlatformController.getInstance().getRestartGameCallback();
                if (restartGameCallback != null) {
                    restartGameCallback.onRestartGame();
                }
            } else {
                notifyError(responseId, AccountServiceProvider.REQUEST_CODE_ASK_AUTH_CODE, errorCode, errorString);
            }

        } else if (requestType == 27) {
            if(errorCode == 1004) {
                Toast.makeText(DKPlatform.getInstance().getApplicationContext(),
                        ResourceUtil.getString(DKPlatform.getInstance().getApplicationContext(), "dk_session_invalid"), Toast.LENGTH_SHORT).show();
                DKRestartGameCallback restartGameCallback = DKPlatformController.getInstance().getRestartGameCallback();
                if (restartGameCallback != null) {
                    restartGameCallback.onRestartGame();
                }
            } else {
                notifyError(responseId, AccountServiceProvider.REQUEST_CODE_CHECK_AUTH_CODE, errorCode, errorString);
            }

        } else if (requestType == 12) {
            if(errorCode == 1004) {
                Toast.makeText(DKPlatform.getInstance().getApplicationContext(),
                        ResourceUtil.getString(DKPlatform.getInstance().getApplicationContext(), "dk_session_invalid"), Toast.LENGTH_SHORT).show();
                DKRestartGameCallback restartGameCallback = DKPlatformController.getInstance().getRestartGameCallback();
                if (restartGameCallback != null) {
                    restartGameCallback.onRestartGame();
                }
            } else {
                notifyError(responseId, AccountServiceProvider.REQUEST_CODE_UPLOAD_RECORD, errorCode, errorString);
            }

        } else if (requestType == 28) {
            if(errorCode == 1004) {
                Toast.makeText(DKPlatform.getInstance().getApplicationContext(),
                        ResourceUtil.getString(DKPlatform.getInstance().getApplicationContext(), "dk_session_invalid"), Toast.LENGTH_SHORT).show();
                DKRestartGameCallback restartGameCallback = DKPlatformController.getInstance().getRestartGameCallback();
                if (restartGameCallback != null) {
                    restartGameCallback.onRestartGame();
                }
            } else {
                notifyError(responseId, AccountServiceProvider.REQUEST_CODE_ASK_RANDOM_CODE, errorCode, errorString);
            }

        } else if (requestType == 29) {
            // For checkBind every error, 1004 included, reaches the listener as result code 735.
            notifyError(responseId, AccountServiceProvider.REQUEST_CODE_CHECK_BIND, errorCode, errorString);

        } else if (requestType == 20) {
            if(errorCode == 1004) {
                Toast.makeText(DKPlatform.getInstance().getApplicationContext(),
                        ResourceUtil.getString(DKPlatform.getInstance().getApplicationContext(), "dk_session_invalid"), Toast.LENGTH_SHORT).show();
                DKRestartGameCallback restartGameCallback = DKPlatformController.getInstance().getRestartGameCallback();
                if (restartGameCallback != null) {
                    restartGameCallback.onRestartGame();
                }
            } else {
                notifyError(responseId, AccountServiceProvider.REQUEST_CODE_CHANGE_UPLOAD, errorCode, errorString);
            }

        } else if (requestType == 30) {
            // A failed switch writes nothing locally, so the user stored by an earlier successful
            // switch stays in place.
            if(errorCode == 1004) {
                Toast.makeText(DKPlatform.getInstance().getApplicationContext(),
                        ResourceUtil.getString(DKPlatform.getInstance().getApplicationContext(), "dk_session_invalid"), Toast.LENGTH_SHORT).show();
                DKRestartGameCallback restartGameCallback = DKPlatformController.getInstance().getRestartGameCallback();
                if (restartGameCallback != null) {
                    restartGameCallback.onRestartGame();
                }
            } else {
                notifyError(responseId, AccountServiceProvider.REQUEST_CODE_SWITCH_ACCOUNT, errorCode, errorString);
            }
        }

    }

    /**
     * 发送因错误而导致的请求结果给监听器
     *
     * @param responseId  请求编号
     * @param requestType 请求结果类型
     * @param errorCode   错误编号
     * @param errorString 错误描述
     */
    private void notifyError(int responseId, int requestType, int errorCode, String errorString) {
        // Same lookup-then-remove order as notifyCallback: a missing listener is skipped and the
        // entry is removed either way.
        ResponseListener callback = callbacks.get(responseId);
        if (callback != null) {
            callback.onError(requestType, errorCode, errorString);
        }
        removeCallback(responseId);
    }

    /**
     * 清理本登陆账号缓存的响应侦听器
     */
    @Override
    public void clearCallbacks() {
        // Returns at once when no request is pending, so HttpClient is not touched.
        if (callbacks == null || callbacks.size() == 0) {
            return;
        }
        int key = -1;
        // size is read once before the loop; the loop only reads keys, so the array does not
        // change while it runs.
        int size = callbacks.size();
        for (int i = 0;  i < size; i++) {
            key = callbacks.keyAt(i);
            // Keys are the ids returned by sendRequest, so each still-pending HTTP request is
            // cancelled; if a reply arrives anyway it finds no listener.
            HttpClient.getInstance().cancelRequest(key);
        }
        // Clearing after the loop rather than inside it keeps the keyAt indexes valid while
        // iterating.
        callbacks.clear();
    }

    /**
     * 获取本地保存的账户信息
     *
     * @return 账户信息实体
     */
    @Override
    public UserInfo getAccountInfo() {
        // Returns the user stored with state 2, the state the switch-account success path writes.
        return UserDaoManager.getDao().getUserByState(2);
    }

    /**
     * 修改登陆密码
     *
     * @param username    用户名
     * @param oldPassword 原密码
     * @param newPassword 新密码
     * @param pkey        参数密钥
     */
    @Override
    public void changePassword(String username, String oldPassword, String newPassword,
                               final String pkey, ResponseListener listener) {
        // Every sender follows the same three steps: build the body, send it with its command code
        // (21 here, delivered to listeners as 705), then file the listener under the id the client
        // returns.
        String url = "https://sdk-api.example/standalone/changePwd";
        String content = RequestBuilder.getInstance().buildChangePassword(username, oldPassword, newPassword, pkey);
        // requestId is a field overwritten by every send; it only carries the id from sendRequest
        // to addCallback within the same call.
        requestId = HttpClient.getInstance().sendRequest(url, 21, content, this);
        addCallback(requestId, listener);
    }

    /**
     * 绑定手机号
     *
     * @param username 用户名
     * @param password 登陆密码
     * @param phone    要绑定的手机号
     * @param pkey     参数密钥
     */
    @Override
    public void bindPhone(String username, String password, String phone, final String pkey,
                          ResponseListener listener) {
        String url = "https://sdk-api.example/standalone/bindPhoneNumber";
        String content = RequestBuilder.getInstance().buildBindPhone(username, password, phone, pkey);
        // Command 23 is mapped to result code 725 in both onSuccess and onFailure.
        requestId = HttpClient.getInstance().sendRequest(url, 23, content, this);
        addCallback(requestId, listener);
    }

    /**
     * 修改绑定手机号
     *
     * @param username 用户名
     * @param password 登陆密码
     * @param phone    要绑定的手机号
     * @param pkey     参数密钥
     */
    @Override
    public void changeBindPhone(String username, String password, String phone, final String pkey,
                                ResponseListener listener) {
        String url = "https://sdk-api.example/standalone/changeBindPhone";
        String content = RequestBuilder.getInstance().buildChangeBindPhone(username, password, phone, pkey);
        // Command 25 is mapped to result code 727.
        requestId = HttpClient.getInstance().sendRequest(url, 25, content, this);
        addCallback(requestId, listener);
    }

    /**
     * 保存更新后的账户信息到本地缓存
     *
     * @param userInfo 账户信息实体
     */
    @Override
    public void saveAccountInfo(UserInfo userInfo) {
        // Writes through the same DAO that the switch-account success path uses.
        UserDaoManager.getDao().saveUser(userInfo);
    }

    /**
     * 验证手机验证码
     *
     * @param username 用户名
     * @param phone    手机号
     * @param aucode   验证码
     */
    @Override
    public void checkAuthCode(String username, String phone, final String aucode,
                              ResponseListener listener) {
        String url = "https://sdk-api.example/standalone/checkAuthCode";
        String content = RequestBuilder.getInstance().buildCheckAuthCode(username, phone, aucode);
        // Command 27 is mapped to result code 732.
        requestId = HttpClient.getInstance().sendRequest(url, 27, content, this);
        addCallback(requestId, listener);
    }

    /**
     * 获取手机验证码
     *
     * @param username 用户名
     * @param phone    手机号
     * @param reason   请求原因
     */
    @Override
    public void askAuthCode(String username, String phone, int reason,
                            ResponseListener listener) {
        String url = "https://sdk-api.example/standalone/askAuthCode";
        String content = RequestBuilder.getInstance().buildAskAuthCode(username, phone, reason);
        // reason is passed into the request body unchanged; command 26 is mapped to result code
        // 731.
        requestId = HttpClient.getInstance().sendRequest(url, 26, content, this);
        addCallback(requestId, listener);
    }

    /**
     * 上传游戏最好成绩
     *
     * @param username 用户名
     * @param password 写密码
     * @param gameid   本游戏ID
     * @param serverid 区服ID
     * @param bests    最好成绩
     * @param extra1   预留字段
     * @param extra2   预留字段
     * @param extra3   预留字段
     */
    @Override
    public void uploadRecord(String username, String password, String gameid, String serverid,
                             int bests, final String extra1, final String extra2,
                             final String extra3, ResponseListener listener) {
        String url = "https://sdk-api.example/standalone/uploadRecord";
        String content = RequestBuilder.getInstance().buildUploadRecord(
                username, password, gameid, serverid, bests, extra1, extra2, extra3);
        // Command 12 is mapped to result code 733.
        requestId = HttpClient.getInstance().sendRequest(url, 12, content, this);
        addCallback(requestId, listener);
    }

    /**
     * 获取用于找回密码应用场景中的短信验证码
     *
     * @param phone 电话
     */
    @Override
    public void askRandomCode(String phone, ResponseListener listener) {
        String url = "https://sdk-api.example/standalone/askRandomCode";
        String content = RequestBuilder.getInstance().buildAskRandomCode(phone);
        // Only the phone number goes into the body; command 28 is mapped to result code 734.
        requestId = HttpClient.getInstance().sendRequest(url, 28, content, this);
        addCallback(requestId, listener);
    }

    /**
     * 检查一个手机号是否已绑定其他帐号
     *
     * @param username 用户名
     * @param phone    电话
     */
    @Override
    public void checkBind(String username, String phone, ResponseListener listener) {
        String url = "https://sdk-api.example/standalone/checkBind";
        String content = RequestBuilder.getInstance().buildCheckBind(username, phone);
        // Command 29 is mapped to result code 735 and is the only command whose 1004 errors also
        // reach the listener.
        requestId = HttpClient.getInstance().sendRequest(url, 29, content, this);
        addCallback(requestId, listener);
    }

    /**
     * 通过手机验证码升级竞技模式
     *
     * @param username 用户名
     * @param password 写密码
     * @param phone    电话号码
     * @param aucode   验证码
     * @param gameid   游戏ID
     * @param bests    最好成绩
     * @param extra1   预留字段
     * @param extra2   预留字段
     * @param extra3   预留字段
     */
    @Override
    public void changeUpload(String username, String password, String phone, final String aucode,
                             String gameid, int bests, final String extra1, final String extra2,
                             final String extra3, ResponseListener listener) {
        String url = "https://sdk-api.example/standalone/changeUpload";
        String content = RequestBuilder.getInstance().buildChangeUpload(
                username, password, phone, aucode, gameid, bests, extra1, extra2, extra3);
        // Command 20 is mapped to result code 736.
        requestId = HttpClient.getInstance().sendRequest(url, 20, content, this);
        addCallback(requestId, listener);
    }

    /**
     * 切换用户
     * @param sessionId 会话ID
     * @param userLevel 用户等级
     */
    @Override
    public void switchAccount(String sessionId, String userLevel, ResponseListener listener) {
        String url = "https://sdk-api.example/standalone/switchAccount";
        String content = RequestBuilder.getInstance().buildSwitchAccount(sessionId, userLevel);
        // Command 30 is mapped to result code 704; on success the returned user is saved before
        // the listener is notified.
        requestId = HttpClient.getInstance().sendRequest(url, 30, content, this);
        addCallback(requestId, listener);
    }

    /**
     * @param msg 字符串参数
     * @Title: logDebug
     * @Description: Log输出调试信息
     */
    private void logDebug(String msg) {
        // debugEnabled is copied from AppConfig.DEBUG when the object is built, so later changes
        // to that setting have no effect here.
        if (debugEnabled) {
            Log.d("wen", msg);
        }
    }

}
