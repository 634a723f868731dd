/*
 * Base activity for the editor screens that adds one permission helper: it either asks the system
 * straight away or first shows the rationale in a dialog whose OK button makes the same request.
 */
package com.IxdaZa.photoeditor.threedphoto;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class BaseEditorActivity extends AppCompatActivity {

    /**
     * Asks for the permission. When the system says a rationale is due, the rationale is shown
     * first, and its OK asks.
     */
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // True when the user has denied this permission before without choosing not to be asked
        // again; the dialog has no other button or cancel handling, so leaving it any way but OK
        // sends no request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(BaseEditorActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }
}
