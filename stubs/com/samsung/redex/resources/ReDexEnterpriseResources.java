// Stand-in for the container's resource app (package com.samsung.redex.resources), which draws
// the container's password dialog and which only a Knox device has.
package com.samsung.redex.resources;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The dialog's views, as ReDexDialogSupport asks for them by id: 6 is the frame (OK and Cancel
 * buttons around a content area), any other id a password layout (a password field and a status
 * line that setPasswordStatus fills).
 */
public class ReDexEnterpriseResources {
    static final int FRAME = 6;
    private static final Map<Integer, View> layouts = new HashMap<Integer, View>();

    public static View getDialogLayout(Context context, Integer id) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (id == FRAME) {
            LinearLayout content = new LinearLayout(context);
            content.setTag("content_layout");
            layout.addView(content);
            layout.addView(button(context, "button_ok", "OK"));
            layout.addView(button(context, "button_cancel", "Cancel"));
        } else {
            EditText password = new EditText(context);
            password.setTag("password");
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            password.setImeOptions(EditorInfo.IME_ACTION_DONE);
            TextView status = new TextView(context);
            status.setTag("status");
            layout.addView(password);
            layout.addView(status);
            layouts.put(id, layout);
        }
        return layout;
    }

    private static Button button(Context context, String tag, String label) {
        Button button = new Button(context);
        button.setTag(tag);
        button.setText(label);
        return button;
    }

    /** Shows on the password layout last handed out for id how many special characters it has of those needed. */
    public static void setPasswordStatus(Context context, Integer id, Integer special, Integer needed) {
        View layout = layouts.get(id);
        if (layout != null) {
            ((TextView) layout.findViewWithTag("status")).setText("Special characters: " + special + " of " + needed);
        }
    }
}
