/*
 * Handles the server's answer to a phone-binding request made from DKAccountManagerActivity$2,
 * reaching the activity through its owner field. On success it clears the cached verification-code
 * entries of the phone-change flow, stores a UserInfo carrying the new number, opens a fresh
 * account manager screen and finishes the old one 100 ms later. On error it maps return codes to
 * toasts or to session handling; onStart and onFinish do nothing.
 */
package com.bridetra.platform.single.ui;

import android.content.Intent;

import com.bridetra.platform.single.bean.UserInfo;
import com.bridetra.platform.single.request.AccountServiceProvider;
import com.bridetra.platform.single.request.ResponseListener;
import com.bridetra.platform.single.util.PreferenceStore;

class PhoneBindCallback implements ResponseListener {
    /**
     * Gives access to the owning activity through its owner field, used here for preferences,
     * toasts, user id, handler and finish.
     */
    final DKAccountManagerActivity$2 outerActivity;

    /**
     * The number the bind request was sent for; it goes into the new UserInfo on success.
     */
    private final String phoneNumber;

    PhoneBindCallback(DKAccountManagerActivity$2 outerActivity, String phoneNumber) {
        this.outerActivity = outerActivity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onStart(int method) {
    }

    @Override
    public void onResult(int method, Object data) {
        // Removes every cached key of the phone-change flow, for the previous and the new phone,
        // once the bind has succeeded.
        PreferenceStore.getInstance(outerActivity.owner)
                .remove("dk_modify_phone_verifycode_for_pre_phone");
        PreferenceStore.getInstance(outerActivity.owner)
                .remove("dk_modify_phone_verifycode_for_pre_phone_phone_number");
        PreferenceStore.getInstance(outerActivity.owner)
                .remove("dk_modify_phone_verifycode_for_new_phone");
        PreferenceStore.getInstance(outerActivity.owner)
                .remove("dk_modify_phone_verifycode_for_new_phone_last_accesstime");
        PreferenceStore.getInstance(outerActivity.owner)
                .remove("dk_modify_phone_verifycode_for_new_phone_phone_number");
        outerActivity.owner
                .showToast("dk_modify_bind_success");
        // Only user id and phone number are set on this object before it is handed to
        // AccountServiceProvider.
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(outerActivity.owner.userId);
        userInfo.setPhoneNumber(phoneNumber);
        AccountServiceProvider.getInstance().setUserInfo(userInfo);
        // Starts the new account manager screen first and posts the old owner's finish 100 ms
        // later on its handler.
        Intent intent = new Intent(outerActivity.owner,
                DKAccountManagerActivity.class);
        outerActivity.owner.startActivity(intent);
        outerActivity.owner.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                outerActivity.owner.finish();
            }
        }, 100L);
    }

    @Override
    public void onError(int method, int retCode, String retMsg) {
        // 504, 1000 and 1001 share the network-error toast, 1004 hands over to session handling,
        // and any code not listed falls to the generic bind-failure toast.
        switch (retCode) {
            case 504:
            case 1000:
            case 1001:
                outerActivity.owner
                        .showToast("dk_user_requesterror_net_dead");
                break;
            case 1004:
                outerActivity.owner.onSessionInvalid();
                break;
            case 1008:
                outerActivity.owner
                        .showToast("dk_verfifycode_timeout");
                break;
            case 1012:
                outerActivity.owner
                        .showToast("dk_phonenum_had_bind");
                break;
            default:
                outerActivity.owner
                        .showToast("dk_bind_phone_failed");
                break;
        }

    }

    @Override
    public void onFinish(int method) {
    }
}
