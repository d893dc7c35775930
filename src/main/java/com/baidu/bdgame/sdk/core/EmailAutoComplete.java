/*
 * Adds email-domain suggestions to an AutoCompleteTextView. Attaching builds a watcher, registers
 * it both as text listener and as the view's tag, then fills suggestions from the current text.
 * Detaching reads the watcher back from the tag, removes it and clears the adapter. The watcher
 * builds one entry per EMAIL_SUFFIXES item from the text before the '@', and opens the drop-down
 * when an '@' first appears.
 */
package com.baidu.bdgame.sdk.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import com.bridetra.platform.single.util.ResourceUtil;

public class EmailAutoComplete {
    static final String[] EMAIL_SUFFIXES =
            new String[]{"@qq.com", "@163.com", "@126.com", "@sina.com", "@sohu.com", "@gmail.com"};

    public static void attachAutoComplete(EditText editText) {
        if (null == editText) {
            return;
        }
        // A plain EditText is skipped, because suggestions need the adapter and drop-down of
        // AutoCompleteTextView.
        if (!(editText instanceof AutoCompleteTextView)) {
            return;
        }
        AutoCompleteTextView autoTextView = (AutoCompleteTextView) editText;
        autoTextView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        EmailSuggestionWatcher watcher = new EmailSuggestionWatcher(autoTextView);
        autoTextView.addTextChangedListener(watcher);
        // detachAutoComplete casts this tag back to the watcher, so the tag must not be used for
        // anything else while the watcher is attached.
        autoTextView.setTag(watcher);
        watcher.showSuggestions(autoTextView.getText().toString());
    }

    public static void detachAutoComplete(EditText editText) {
        if (null == editText) {
            return;
        }
        if (!(editText instanceof AutoCompleteTextView)) {
            return;
        }
        AutoCompleteTextView autoTextView = (AutoCompleteTextView) editText;
        EmailSuggestionWatcher watcher = (EmailSuggestionWatcher) autoTextView.getTag();
        if (null != watcher) {
            autoTextView.removeTextChangedListener(watcher);
        }
        autoTextView.dismissDropDown();
        autoTextView.setAdapter((ArrayAdapter) null);
        autoTextView.dismissDropDown();
    }

    static class EmailSuggestionWatcher implements TextWatcher {
        private AutoCompleteTextView mAutoTextView;
        /**
         * Sized once to match EMAIL_SUFFIXES and reused, so each showSuggestions call overwrites
         * the entries from the previous call.
         */
        private String[] mSuggestions = null;

        public EmailSuggestionWatcher(AutoCompleteTextView autoTextView) {
            mAutoTextView = autoTextView;
            mAutoTextView.setDropDownHeight(mAutoTextView.getContext().getResources()
                    .getDimensionPixelSize(ResourceUtil
                            .getDimenId(mAutoTextView.getContext(), "bdp_account_autocomplete_drop_height")));
            mSuggestions = new String[EMAIL_SUFFIXES.length];
        }

        /**
         * Example: "bob@g" gives prefix "bob" and one entry per suffix, such as "bob" plus the
         * first suffix. An '@' at index 0 keeps the whole text as prefix, and null or empty text
         * leaves the adapter unchanged.
         */
        public void showSuggestions(String prefixAddr) {
            if (null == prefixAddr || prefixAddr.length() == 0) {
                return;
            }
            String prefixStr = prefixAddr;
            int pos = prefixAddr.indexOf('@');
            if (pos > 0) {
                prefixStr = prefixAddr.substring(0, pos);
            }
            for (int i = 0; i < mSuggestions.length; i++) {
                mSuggestions[i] = prefixStr + EMAIL_SUFFIXES[i];
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mAutoTextView.getContext(),
                    ResourceUtil.getLayoutId(mAutoTextView.getContext(), "bdp_adapter_account_email_item"),
                    mSuggestions);
            mAutoTextView.setAdapter(adapter);
        }

        /**
         * Set before each edit, so onTextChanged can tell whether that edit added the first '@'.
         */
        boolean hadAtSign = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            hadAtSign = (s.toString().indexOf('@') != -1);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean hasAtSign = (s.toString().indexOf('@') != -1);
            // Only the edit that introduces an '@' builds and opens the list, and the list is
            // closed again at once if the view lacks focus.
            if (!hadAtSign && hasAtSign) {
                showSuggestions(s.toString());
                mAutoTextView.showDropDown();
                if (!mAutoTextView.isFocused()) {
                    mAutoTextView.dismissDropDown();
                }

            } else if (hasAtSign) {
                String ss = s.toString();
                int pos = ss.indexOf('@');
                if (ss.length() == 0) {
                    mAutoTextView.setAdapter((ArrayAdapter<String>) null);
                    mAutoTextView.dismissDropDown();
                    return;
                } else if (pos >= 0) {
                    return;
                }
                showSuggestions(s.toString());
            } else {
                // Text with no '@' closes the drop-down.
                mAutoTextView.dismissDropDown();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
