package com.baidu.bdgame.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The binding state of the logged-in account that the phone-binding screen starts from: whether a
 * phone is bound (then the old phone is checked first), and whether a 91 account's mail is bound
 * (then the mail is verified first).
 */
public class SessionView implements Parcelable {

    private boolean phoneBound;
    private boolean emailBound;
    private int type;

    private SessionView() {
    }

    public static SessionView from(UserAccount account) {
        SessionView view = new SessionView();
        view.phoneBound = account.isVerified();
        view.emailBound = account.isBound();
        view.type = account.getSession().getType();
        return view;
    }

    public boolean isPhoneBound() {
        return phoneBound;
    }

    public boolean hasEmail() {
        return emailBound;
    }

    /** Only 91 accounts carry a bound mail that the server checks. */
    public boolean needsEmailVerify() {
        return type == 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(phoneBound ? 1 : 0);
        dest.writeInt(emailBound ? 1 : 0);
        dest.writeInt(type);
    }

    public static final Parcelable.Creator<SessionView> CREATOR = new Creator<SessionView>() {
        @Override
        public SessionView createFromParcel(Parcel source) {
            SessionView view = new SessionView();
            view.phoneBound = source.readInt() != 0;
            view.emailBound = source.readInt() != 0;
            view.type = source.readInt();
            return view;
        }

        @Override
        public SessionView[] newArray(int size) {
            return new SessionView[size];
        }
    };
}
