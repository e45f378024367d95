/*
 * Group review dialog: shows one group's members in a grid and lets the user review the whole
 * group or a chosen subset. The constructor builds the rounded white frame, the blue action bar
 * and the close and edit handlers. showGroup fills in the group and must be called before the
 * action or edit buttons are used. The adapter's selection callback keeps users and allSelected
 * current. The action bar passes them to GroupListener, and the edit label opens the group detail
 * screen.
 */
package com.torsalix.school.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsalix.publicschool.R;
import com.torsalix.school.adapter.EvaUserAdapter;
import com.torsalix.school.entity.EvaGroupInfo;
import com.torsalix.school.entity.EvaGroupUser;
import com.torsalix.school.ui.EvaGroupDetailActivity;

import java.util.List;

/**
 * 小组点评弹出层
 */
public class EvaGroupDialog extends Dialog {

    TextView okView;
    TextView actionView;
    GridView gridView;
    ImageView backView;
    TextView titleView;
    EvaUserAdapter userAdapter;

    GroupListener listener;

    EvaGroupInfo groupInfo;

    List<EvaGroupUser> users;


    String classId;

    /**
     * True while every member is selected. It decides whether onConfirm receives the group or
     * null.
     */
    boolean allSelected;

    public EvaGroupDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_Dialog);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_evagroup, null);
        rootView.measure(0, 0);
        RelativeLayout topLayout = (RelativeLayout) rootView.findViewById(R.id.de_topLayout);
        actionView = (TextView) rootView.findViewById(R.id.de_bottomView);
        gridView = (GridView) rootView.findViewById(R.id.de_gridView);
        backView = (ImageView) rootView.findViewById(R.id.de_backView);
        titleView = (TextView) rootView.findViewById(R.id.de_titleView);
        okView = (TextView) rootView.findViewById(R.id.de_okView);
        setContentView(rootView);
        // The top-right label reads "Edit group" and opens the detail screen.
        okView.setText("编辑小组");

        Window window = getWindow();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a 1080 px wide screen gives 925 x 1200 px, so the window is taller than it
        // is wide.
        window.setLayout(dm.widthPixels * 6 / 7, dm.widthPixels * 10 / 9);
        window.setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A corner radius of 10 dp in pixels, for example 30 px at density 3.
        float r = getContext().getResources().getDisplayMetrics().density * 10.0f;
        GradientDrawable rootDrawable = new GradientDrawable();
        rootDrawable.setColor(Color.WHITE);
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so every corner is rounded.
        rootDrawable.setCornerRadii(new float[]{r, r, r, r, r, r, r, r});
        rootView.setBackground(rootDrawable);
        GradientDrawable topDrawable = new GradientDrawable();
        topDrawable.setColor(Color.WHITE);
        // Only the top corners are rounded, so the header fits inside the rounded frame.
        topDrawable.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        topLayout.setBackground(topDrawable);

        GradientDrawable bottomDrawable = new GradientDrawable();
        bottomDrawable.setColor(context.getResources().getColor(R.color.eva_blue));
        // Only the bottom corners are rounded, so the blue action bar closes off the frame's lower
        // edge.
        bottomDrawable.setCornerRadii(new float[]{0, 0, 0, 0, r, r, r, r});
        actionView.setBackground(bottomDrawable);

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The dialog stays open after this. With every member selected, the listener
                    // gets the group and all users; otherwise it gets null and the selected
                    // subset.
                    listener.onConfirm(allSelected ? groupInfo : null, users);
                }
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the class id and group from the most recent showGroup call.
                Intent intent = new Intent(context, EvaGroupDetailActivity.class);
                intent.putExtra("classid", classId);
                intent.putExtra("info", groupInfo);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Each call resets the selection to the whole group. The adapter is created and attached once,
     * and later calls only replace its data.
     */
    public void showGroup(EvaGroupInfo info, String classId) {
        this.groupInfo = info;
        titleView.setText(info.getGroupname());
        users = info.getUserList();
        allSelected = true;
        this.classId = classId;
        actionView.setText("点评小组");
        if (userAdapter == null) {
            userAdapter = new EvaUserAdapter(getContext(), info.getUserList());
            userAdapter.setSelectionListener(new EvaUserAdapter.SelectionListener() {
                @Override
                public void onSelectionChanged(List<EvaGroupUser> users, boolean allSelected) {
                    EvaGroupDialog.this.allSelected = allSelected;
                    EvaGroupDialog.this.users = users;
                    // For example, a selection of 3 people shows "点评3人"; a full selection shows
                    // the group label again.
                    actionView.setText(EvaGroupDialog.this.allSelected ? "点评小组" : String.format("点评%d人", users.size()));
                }
            });
            gridView.setAdapter(userAdapter);
        } else {
            userAdapter.updateData(info.getUserList());
        }
    }


    public void setListener(GroupListener listener) {
        this.listener = listener;
    }

    public interface GroupListener {
        void onConfirm(EvaGroupInfo groupInfo, List<EvaGroupUser> users);
    }
}
