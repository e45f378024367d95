/*
 * Inflates dialog_update and wires the cancel button to dismiss; the update button is left to
 * setVersion, which writes the version label and hands the click straight to the caller's
 * listener. Until setVersion is called, the update button has no listener.
 */
package com.torsalix.school.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torsalix.publicschool.R;

/**
 * Offers a newer version of the app: "update now" runs the caller's listener, "later" closes.
 */
public class UpdateDialog extends Dialog {

    TextView versionView;

    public UpdateDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_update);
        versionView = (TextView) findViewById(R.id.du_versionView);
        findViewById(R.id.du_cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setVersion(String version, View.OnClickListener onUpdate) {
        versionView.setText("发现新版本：" + version);
        // The dialog is not dismissed here, so the listener decides whether it closes.
        findViewById(R.id.du_updateBtn).setOnClickListener(onUpdate);
    }
}
