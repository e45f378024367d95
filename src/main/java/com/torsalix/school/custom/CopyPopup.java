/*
 * Shows a small popup whose copy button puts a stored text on the clipboard and whose delete
 * button runs an action the caller supplies. The constructor inflates the layout, lets the
 * injector fill the annotated buttons and application field, then wires the copy button. Callers
 * set the text with setCopyText and the delete action with setDeleteClickListener before the
 * buttons are tapped. Either button dismisses the popup after acting.
 */
package com.torsalix.school.custom;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.ui.ZWCustomView;
import cn.quanelia.base.ui.inject.Injector;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.util.CommonUtil;

public class CopyPopup extends PopupWindow implements ZWCustomView {
    View contentView;
    ClipboardManager clipboard;

    String copyText;
    @AutoInject(idFormat = "mp_?")
    Button copyBtn;
    @AutoInject(idFormat = "mp_?")
    Button deleteBtn;
    @AutoInject
    MyApplication app;

    public CopyPopup(final Context con) {
        // contentView is inflated before injection and is also what getRootView returns.
        contentView = LayoutInflater.from(con).inflate(R.layout.mulit_pop, null);
        // Measuring with zero specs, which means unspecified, gives contentView a measured width
        // and height before the popup is ever shown.
        contentView.measure(0, 0);
        // This must run before the copy listener is attached below, because copyBtn and deleteBtn
        // stay null until the injector fills the @AutoInject fields.
        Injector.instance().injectValue(con, this);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(contentView);
        this.setAnimationStyle(R.style.MulitDialog);

        clipboard = (ClipboardManager) (con
                .getSystemService(con.CLIPBOARD_SERVICE));

        copyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // copyText is read when the tap happens, so the value from the latest setCopyText
                // call is the one copied.
                ClipData data = ClipData.newPlainText("text", copyText);
                clipboard.setPrimaryClip(data);
                CommonUtil.showToast(con, "已复制到剪贴板");
                dismiss();
            }
        });
    }

    public void setDeleteVisible(boolean visible) {
        deleteBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCopyText(String copyText) {
        this.copyText = copyText;
    }



    public void setDeleteClickListener(final View.OnClickListener listener) {
        // The listener must be non-null. It runs first, and the popup then closes.
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
    }

    @Override
    public View getRootView() {
        return contentView;
    }
}
