/*
 * Static helpers for text inputs. One strips spaces from an EditText and repositions the cursor.
 * The other two show a clear button only while the field has focus and text, and otherwise hide it
 * with INVISIBLE so its layout space is kept.
 */
package com.bridetra.platform.single.bdpass;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

public class FocusHelper {

    public static void trimSpaces(EditText etext) {
        String text = etext.getEditableText() != null ? etext.getEditableText().toString() : "";
        if (text.contains(" ")) {
            int selIndex = etext.getSelectionStart();

            etext.setText(text.replace(" ", ""));

            if (selIndex > 1) {
                // The cursor moves back one place for the removed space, capped at the new length.
                // For example, "ab c" with the cursor at 4 becomes "abc" with the cursor at 3, and
                // a cursor at 3 becomes 2. Cursors at 0 or 1 are not repositioned.
                selIndex = (selIndex > etext.length()) ? etext.length() : (selIndex - 1);
                etext.setSelection(selIndex);
            }
        }
    }

    public static void updateClearVisibility(View clear, EditText etext) {
        Editable text = etext.getEditableText();
        if (etext.isFocused() && text != null && text.toString().length() > 0) {
            clear.setVisibility(View.VISIBLE);
        } else {
            clear.setVisibility(View.INVISIBLE);
        }
    }

    public static void updateClearVisibilityOnFocus(View clear, EditText etext) {
        Editable text = etext.getEditableText();
        if (etext.isFocused() && text != null && text.toString().length() > 0) {
            clear.setVisibility(View.VISIBLE);
        } else {
            clear.setVisibility(View.INVISIBLE);
        }
    }
}
