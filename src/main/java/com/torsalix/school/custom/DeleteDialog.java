/*
 * Bottom sheet that asks for confirmation before a deletion. The constructor inflates the layout,
 * stretches the window across the screen bottom and wires both actions. OK calls the optional
 * DeleteListener and then dismisses. Cancel, or a tap outside, only dismisses.
 */
package com.torsalix.school.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsalix.publicschool.R;

/**
 * 删除弹出层
 */
public class DeleteDialog extends Dialog {

    /**
     * Read when OK is clicked, so setListener may be called after construction.
     */
    DeleteListener listener;

    public DeleteDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_Dialog);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null);
        TextView okView = (TextView) rootView.findViewById(R.id.dd_okView);
        TextView cancelView = (TextView) rootView.findViewById(R.id.dd_cancelView);
        setContentView(rootView);

        Window window = getWindow();
        // Full width, with the height taken from the layout.
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new BitmapDrawable());
        // A tap outside closes the sheet without calling the listener.
        setCanceledOnTouchOutside(true);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, OK only closes the sheet.
                if (listener != null) {
                    listener.onDelete();
                }
                dismiss();
            }
        });
    }


    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    public interface DeleteListener {
        void onDelete();
    }
}
