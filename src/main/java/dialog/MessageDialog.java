/*
 * Builds and at once shows an AlertDialog with the message and an OK button whose null listener
 * just dismisses it; the title is set only when it is present and non-empty.
 */
package dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * A message with an OK button; an empty title shows none.
 */
public class MessageDialog {
    public void show(Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.show();
    }
}
