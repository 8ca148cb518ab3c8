/*
 * Builds a title-less confirm dialog from the exit_dialog layout and wires its two buttons each
 * time it is shown.
 */
package com.calteto.krsabrosita.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.calteto.krsabrosita.MainActivity;
import com.calteto.krsabrosita.R;

public class ExitDialog extends Dialog {

    public ExitDialog(Activity activity) {
        super(activity);
    }

    // OK leaves the app through MainActivity.FinishApp; Cancel only closes the dialog.
    public void showDialog(Activity activity) {
        // Android only accepts a window feature request before content is set, so this must come
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exit_dialog);
        findViewById(R.id.btn_ok).setOnClickListener(view -> {
            // The dialog closes before the app is left, and the exit test checks that it is no
            // longer showing.
            dismiss();
            MainActivity.FinishApp(activity);
        });
        findViewById(R.id.btn_cancel).setOnClickListener(view -> dismiss());
        show();
    }
}
