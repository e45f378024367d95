/*
 * Shows praise items split into two tabs over one grid and one adapter, whose data is swapped when
 * the tab changes. Items with ispraise equal to 1 go to the good list and all others to the bad
 * list. Tapping an item opens PriseEditActivity with the item and the current tab as "isgood"; the
 * last cell opens it with no item, to create a new one. The screen is registered on the bus from
 * initialize until onDestroy, and refreshList rebuilds both lists from a PriseListEvent and keeps
 * the current tab.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.event.ZWEventBus;

import com.torsalix.publicschool.R;
import com.torsalix.school.adapter.PriseAdapter;
import com.torsalix.school.entity.PriseInfo;
import com.torsalix.school.entity.PriseListEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Controller(idFormat = "ap_?", layoutId = R.layout.activity_priselist)
public class PriseListActivity extends BaseActivity {

    @AutoInject
    ImageButton backBtn;

    @AutoInject(clickSelector = "OnClick")
    TextView goodView;
    @AutoInject(clickSelector = "OnClick")
    TextView badView;
    @AutoInject
    GridView gridView;

    @AutoInject
    ZWEventBus bus;

    List<PriseInfo> goodList = new ArrayList<>();
    List<PriseInfo> badList = new ArrayList<>();
    PriseAdapter adapter;

    /**
     * 0 is the good tab and 1 the bad tab. It is sent to the editor as "isgood" and reapplied
     * after each refresh.
     */
    int selectedTab = 0;

    @Override
    protected void initialize() {
        bus.register(this);

        setStatus(Color.parseColor("#4a85f0"), false);

        List<PriseInfo> list = (List<PriseInfo>) getIntent().getSerializableExtra("list");
        for (PriseInfo info : list) {
            // Any value other than 1, such as 0 or 2, puts the item in the bad list.
            if (info.getIspraise() == 1)
                goodList.add(info);
            else
                badList.add(info);
        }

        adapter = new PriseAdapter(this, goodList);
        gridView.setAdapter(adapter);
        // The adapter is created with the good list, and selectTab(0) styles the tab buttons to
        // match it.
        selectTab(0);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // 最后一项为新增
                if (i != adapter.getCount() - 1) {
                    Intent intent = new Intent(PriseListActivity.this, PriseEditActivity.class);
                    intent.putExtra("info", (Serializable) adapter.getItem(i));
                    intent.putExtra("isgood", selectedTab == 0);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(PriseListActivity.this, PriseEditActivity.class);
                    intent.putExtra("isgood", selectedTab == 0);
                    startActivityForResult(intent, 1);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        bus.unregister(this);
        super.onDestroy();
    }

    /**
     * The field name matches the clickSelector given on goodView and badView, so both tab buttons
     * share this listener.
     */
    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == goodView) {
                selectTab(0);
            } else if (view == badView) {
                selectTab(1);
            }
        }
    };

    /**
     * Stores the tab, swaps the adapter data and styles the buttons: the selected one gets the
     * rounded background and blue text, and the other gets no background and white text.
     */
    void selectTab(int position) {
        selectedTab = position;
        if (position == 0) {
            adapter.setData(goodList);
            badView.setBackgroundColor(0);
            badView.setTextColor(Color.WHITE);
            goodView.setBackgroundResource(R.drawable.prise_goodbadbtn_left_bg);
            goodView.setTextColor(Color.parseColor("#4a85f0"));
        } else {
            adapter.setData(badList);
            badView.setBackgroundResource(R.drawable.prise_goodbadbtn_right_bg);
            badView.setTextColor(Color.parseColor("#4a85f0"));
            goodView.setBackgroundColor(0);
            goodView.setTextColor(Color.WHITE);
        }
    }

    @Override
    protected void addListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Subscribe
    public void refreshList(PriseListEvent event) {
        // The same list objects are cleared and refilled. selectTab then hands the refilled list
        // to the adapter again.
        goodList.clear();
        badList.clear();

        List<PriseInfo> list = event.priseInfoList;
        for (PriseInfo info : list) {
            if (info.getIspraise() == 1)
                goodList.add(info);
            else
                badList.add(info);
        }
        selectTab(selectedTab);
    }

}
