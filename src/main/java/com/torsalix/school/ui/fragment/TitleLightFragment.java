/*
 * Light-styled title bar whose back button finishes the host activity. It sets the title text and
 * exposes its injected views through getters, so the host can restyle them, hide them or attach
 * listeners.
 */
package com.torsalix.school.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.ZWFragment;

import com.torsalix.publicschool.R;

@Controller(idFormat="ftl_?",layoutId = R.layout.fragment_title_light)
public class TitleLightFragment extends ZWFragment{
    @AutoInject
    TextView titleView;
    @AutoInject
    TextView okView;

    @AutoInject
    ImageButton backBtn;

    @AutoInject
    View lineView;

    @AutoInject
    ImageView rightImageView;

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

    public void setTitle(String title){
        titleView.setText(title);
    }

    public TextView getOkView() {
        return okView;
    }

    public View getLineView() {
        return lineView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Returns the back ImageButton typed as a plain View.
     */
    public View getBackView() {
        return backBtn;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }
}
