/*
 * Title bar whose back button finishes the host activity. Callers can add a right-hand "+" button
 * and a centred bold title at runtime. Both add methods place views into rootLayout, so they
 * depend on it having been injected, and each call adds another view rather than replacing one.
 */
package com.torsalix.school.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.ZWFragment;

import com.torsalix.publicschool.R;

@Controller(idFormat="ft_?",layoutId = R.layout.fragment_title)
public class TitleFragment extends ZWFragment{

    @AutoInject
    ImageButton backBtn;

    @AutoInject
    RelativeLayout rootLayout;


    @Override
    public void onCreateView(Bundle savedInstanceState) {
        // Back closes the whole host activity, not just this fragment.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

    }

    public void addRightButton(View.OnClickListener listener){
        TextView okView = new TextView(getContext());
        okView.setText("+");
        okView.setTextSize(TypedValue.COMPLEX_UNIT_SP,34);
        // Converts 10dp to pixels; at a density of 2.0 this gives 20px on the left and right.
        int padding =(int)(getResources().getDisplayMetrics().density * 10);
        okView.setPadding(padding,0,padding,0);

        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Aligned to the right edge and centred vertically; the caller's listener handles the
        // click.
        llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        llp.addRule(RelativeLayout.CENTER_VERTICAL);
        okView.setLayoutParams(llp);

        okView.setOnClickListener(listener);
        rootLayout.addView(okView);

    }
    public void addTitle(String content){
        TextView title = new TextView(getContext());
        title.setText(content);
        // Bold comes from fake bold on the paint, not from a bold typeface.
        title.getPaint().setFakeBoldText(true);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setLayoutParams(llp);
        rootLayout.addView(title);


    }
}
