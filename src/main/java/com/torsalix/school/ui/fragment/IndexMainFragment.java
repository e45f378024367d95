/*
 * Hosts two pages, IndexFragment and CircleFragment, in a pager with swiping disabled, switched by
 * a two-item tab row built by hand in menuLayout. selectTab restyles every item by matching its
 * text, moves the pager, and shows the add button only on the second page. The fragment listens on
 * the bus for the unread-count results that IndexFragment posts and toggles a badge. A static
 * helper resizes TabLayout tabs to their text width through reflection.
 */
package com.torsalix.school.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.event.ZWEventBus;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.adapter.FragmentListPagerAdapter;
import com.torsalix.school.custom.CustomViewPager;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.ui.CircleEditActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@Controller(idFormat = "fi_?", layoutId = R.layout.fragment_indexmain)
public class IndexMainFragment extends BaseFragment {
    @AutoInject
    MyApplication app;
    @AutoInject
    RelativeLayout mainLayout, topLayout;
    @AutoInject
    LinearLayout menuLayout;
    @AutoInject
    ImageView addView;
    @AutoInject
    View toolbarLayout;
    @AutoInject
    CustomViewPager viewPager;
    @AutoInject
    ZWEventBus bus;
    @AutoInject
    TextView unReadCntTv;

    /**
     * Both are created in setupViewPager; their positions 0 and 1 match the setCurrentItem values
     * in selectTab.
     */
    IndexFragment indexFragment;
    CircleFragment circleFragment;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        bus.register(this);
        // The top margin is 20 scaled by density; at density 3.0 it is 60 pixels.
        setMargins(mainLayout, 0, (int) (app.density * 20), 0, 0);
        // The pager must have its adapter before selectTab calls setCurrentItem inside the loop
        // below.
        setupViewPager();
        viewPager.setScanScroll(false);
        ViewGroup.LayoutParams layoutParams= topLayout.getLayoutParams();
        // The top bar takes 42 percent of the screen width: 1080 pixels gives 453.
        layoutParams.width= (int) (0.42 * app.screenWidth);
        String[] titles = {"信息", "班级圈"};
        for (int i = 0; i < titles.length; i++) {
            final String title = titles[i];
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.tab_item_layout, null);
            TextView textView = itemView.findViewById(R.id.tab_item_text);
            final View indicator = itemView.findViewById(R.id.tab_item_indicator);
            textView.setText(title);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight=1;
            itemView.setLayoutParams(params);
           // The item is added before selectTab runs, so on the first pass selectTab finds only
           // this first item.
           menuLayout.addView(itemView);
            if (i==0){
                // The margin is set after setLayoutParams but on the same params object, so it
                // still applies at the next layout.
                params.rightMargin= (int) (10* app.density);
                selectTab(title);
            }else {
                params.leftMargin= (int) (10* app.density);
            }

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(title);
                }
            });
        }
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), CircleEditActivity.class));
            }
        });
    }

    /**
     * Items are matched by their displayed text, so titles must be unique. Any title other than
     * the first switches to page 1.
     */
    void selectTab(String title){
        for (int j = 0; j < menuLayout.getChildCount(); j++) {
            View itemView = menuLayout.getChildAt(j);
            TextView textView = itemView.findViewById(R.id.tab_item_text);
            View indicator = itemView.findViewById(R.id.tab_item_indicator);
            if (textView.getText().toString().equals(title)) {
                textView.setTextColor(getResources().getColor(R.color.blue_blue));
                textView.getPaint().setFakeBoldText(true);
                indicator.setVisibility(View.VISIBLE);
            } else {
                textView.setTextColor(Color.BLACK);
                indicator.setVisibility(View.INVISIBLE);
                textView.getPaint().setFakeBoldText(false);
            }
        }
        if (title.equals("信息")) {
            viewPager.setCurrentItem(0);
            addView.setVisibility(View.GONE);
        } else {
            viewPager.setCurrentItem(1);
            addView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @Subscribe
    public void unReadCntRefresh(BaseObjResult result) {
        if (result.getCnt() > 0) {
            unReadCntTv.setVisibility(View.VISIBLE);
        } else {
            unReadCntTv.setVisibility(View.GONE);
        }

    }

    void setupViewPager() {
        indexFragment = new IndexFragment();
        circleFragment = new CircleFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(indexFragment);
        fragments.add(circleFragment);
        // The child fragment manager makes both pages children of this fragment.
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
    }

    /**
     * 一个工具方法 ,实现 调整tab的 宽度
     */
    public static void adjustTabWidth(final TabLayout tabs, final int rightDip) {
        // Posted so the code runs after the tabs are laid out and have real widths.
        tabs.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout mTabStrip = (LinearLayout) tabs.getChildAt(0);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);
                        // Reads the tab view's private mTextView; if the field is missing, the
                        // exception is printed and the remaining tabs are left unchanged.
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);
                        int width;
                        width = mTextView.getWidth();
                        // A zero width means the text has not been laid out yet; measure(0, 0)
                        // uses unspecified specs, so the measured width is the text's natural
                        // width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        // The same value is used for the left and right margins.
                        params.leftMargin = rightDip;
                        params.rightMargin = rightDip;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
