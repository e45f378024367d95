/*
 * Collects reasons for a halfway departure and submits them. Reason options load from the server
 * as two groups, symptom and illness, each shown as a grid of checkboxes. Every checkbox adds or
 * removes its guid and name in two selection sets shared by both grids. Pressing ok joins each set
 * into a comma-separated string and sends it with the intent's guid and name, the remark and the
 * notify flag. On success the screen shows a toast, posts a close event on the bus and finishes.
 */
package com.torsalix.school.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.LeaveReasonInfo;
import com.torsalix.school.entity.LeaveReasonJson;
import com.torsalix.school.util.CommonUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.springframework.util.CollectionUtils;

@Controller(layoutId = R.layout.activity_leave_reason, idFormat = "alr_?")
public class LeaveReasonActivity extends BaseActivity {

    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    MyApplication app;
    @AutoInject
    GridLayout gridLayout;
    @AutoInject
    GridLayout typeGridLayout;
    @AutoInject
    EditText remarkView;
    @AutoInject
    CheckBox notifyChx;
    @AutoInject
    TextView titleView;
    @AutoInject
    TextView okView;
    @AutoInject
    ZWEventBus bus;

    /**
     * Width of each checkbox: a quarter of the screen width after 20 dp of padding. For a 1080 px
     * screen at density 3.0, that is (1080 − 60) / 4 = 255 px.
     */
    int itemWidth = 0;

    /**
     * Shared by both grids. As sets, a guid or name chosen twice is kept once.
     */
    Set<String> selectedIds = new HashSet<>();
    Set<String> selectedNames = new HashSet<>();

    @Override
    protected void initialize() {

        setStatus(getResources().getColor(R.color.bar_bg_color), false);

        // The intent's "name" extra is the title here and is sent again as the name in submit.
        titleView.setText(getIntent().getStringExtra("name"));

        itemWidth = (int) ((app.screenWidth - 20 * app.density) / 4.0F);

        requestMain.loadLeaveReasons(this, new DialogLoadingHandler<LeaveReasonJson>() {

            @Override
            public void postResult(ZWResult<LeaveReasonJson> result) {

                // The sets are re-created only inside this branch, before any box exists to be
                // checked.
                if (!CollectionUtils.isEmpty(result.bodyObj.getSymptom())) {

                    selectedIds = new HashSet<>();
                    selectedNames = new HashSet<>();

                    for (final LeaveReasonInfo leaveReasonInfo : result.bodyObj.getSymptom()) {

                        CheckBox checkBox = new CheckBox(LeaveReasonActivity.this);

                        checkBox.setTextColor(getResources().getColor(R.color.personal_black));

                        checkBox.setText(leaveReasonInfo.getName());

                        // The fixed itemWidth gives each box a quarter of the padded width.
                        checkBox.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

                        gridLayout.addView(checkBox);

                        // Checking a box adds its guid and name to the sets, and unchecking
                        // removes them.
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                                if (isChecked) {
                                    selectedIds.add(leaveReasonInfo.getGuid());
                                    selectedNames.add(leaveReasonInfo.getName());
                                } else {
                                    selectedIds.remove(leaveReasonInfo.getGuid());
                                    selectedNames.remove(leaveReasonInfo.getName());
                                }

                            }
                        });

                    }

                }
                // Illness options go into typeGridLayout but feed the same sets, so submit sends
                // both groups together.
                if (!CollectionUtils.isEmpty(result.bodyObj.getIllness())) {

                    for (final LeaveReasonInfo leaveReasonInfo : result.bodyObj.getIllness()) {

                        CheckBox checkBox = new CheckBox(LeaveReasonActivity.this);

                        checkBox.setTextColor(getResources().getColor(R.color.personal_black));

                        checkBox.setText(leaveReasonInfo.getName());

                        checkBox.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

                        typeGridLayout.addView(checkBox);

                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                if (isChecked) {
                                    selectedIds.add(leaveReasonInfo.getGuid());
                                    selectedNames.add(leaveReasonInfo.getName());
                                } else {
                                    selectedIds.remove(leaveReasonInfo.getGuid());
                                    selectedNames.remove(leaveReasonInfo.getName());
                                }
                            }
                        });

                    }

                }

            }
        });

    }

    @Override
    protected void addListener() {

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

    }

    /**
     * Sends the halfway application using the ids and names currently in the two sets.
     */
    void submit() {

        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();

        // Ids are joined with commas and no trailing comma, so {a, b} gives "a,b" and an empty set
        // gives "". HashSet iteration order is unspecified, so the joined order is not fixed.
        Iterator<String> iterator1 = selectedIds.iterator();

        while (iterator1.hasNext()) {

            String id = iterator1.next();
            if (sb1.length() > 0) {
                sb1.append(",");
            }
            sb1.append(id);

        }

        // Names are joined the same way, iterating their own set separately from the ids.
        Iterator<String> iterator2 = selectedNames.iterator();

        while (iterator2.hasNext()) {

            String name = iterator2.next();
            if (sb2.length() > 0) {
                sb2.append(",");
            }
            sb2.append(name);

        }

        // ids and names are sent as comma-separated lists
        requestMain.applyHalfway(LeaveReasonActivity.this,
                getIntent().getStringExtra("guid"),
                getIntent().getStringExtra("name"),
                sb1.toString(),
                sb2.toString(),
                remarkView.getText().toString(),
                notifyChx.isChecked(),
                new DialogLoadingHandler<BaseObjResult<String>>("正在申请") {
                    @Override
                    public void postResult(ZWResult<BaseObjResult<String>> result) {

                        // If the request fails, this handler does nothing and the screen stays
                        // open with its selections.
                        if (result.bodyObj.isSuccess()) {
                            CommonUtil.showToast(LeaveReasonActivity.this, "申请成功");

                            // Posts the close event string on the bus before finishing, so any
                            // subscriber to that event can react.
                            bus.post("EVENT_CLOSE_LEAVE_ACTIVITY");

                            LeaveReasonActivity.this.finish();

                        }

                    }
                });
    }

}
