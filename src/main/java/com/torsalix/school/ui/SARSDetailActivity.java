/*
 * Edits one student's health-check entry and returns it to the caller. initialize reads the
 * EvaStudentInfo from the "info" extra and shows its name, its decoded remark and its temperature.
 * addListener loads the list of symptoms and shows them as tags, pre-selecting those already in
 * the student's reason list. Tapping a tag switches its colour and adds it to or removes it from
 * that list. The confirm button writes the temperature and the encoded remark back to the student,
 * requires a temperature or at least one symptom, and returns the student under "result" with
 * RESULT_OK.
 */
package com.torsalix.school.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.LeaveReasonInfo;
import com.torsalix.school.entity.LeaveReasonJson;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.DebugUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

@Controller(layoutId = R.layout.activity_sarsdetail, idFormat = "as_?")
public class SARSDetailActivity extends BaseActivity {
    @AutoInject
    TitleLightFragment titleFragment;

    @AutoInject
    TextView nameView;
    @AutoInject
    EditText remarkView, templatureView;
    @AutoInject
    MyApplication app;

    @Override
    protected void addListener() {
        // The symptom list from this response is both the adapter's data and the list that tap
        // positions index into.
        requestMain.loadLeaveReasons(this, new DialogLoadingHandler<LeaveReasonJson>() {
            @Override
            public void postResult(final ZWResult<LeaveReasonJson> result) {
                flowTagLayout.setAdapter(new TagAdapter<LeaveReasonInfo>(result.bodyObj.getSymptom()) {
                    @Override
                    public View getView(FlowLayout parent, int position, LeaveReasonInfo testInfo) {
                        return getTagView(parent, position, testInfo);
                    }

                    public View getTagView(FlowLayout parent, int position, LeaveReasonInfo testInfo) {
                        // Inflating against flowTagLayout without attaching gives the tag that
                        // layout's params; the adapter then adds the view itself.
                        TextView tv = (TextView) LayoutInflater.from(SARSDetailActivity.this).inflate(R.layout.eva_tag_item, flowTagLayout, false);
                        tv.setTextColor(Color.BLACK);
                        tv.setText(testInfo.getName());
                        tv.setTextSize(14);
                        // At density 2.0 this gives 24 px of padding at the sides and 10 px at the
                        // top and bottom.
                        int padding = (int) (12 * app.density);
                        int ptop = (int) (5 * app.density);
                        tv.setPadding(padding, ptop, padding, ptop);
                        GradientDrawable gd = new GradientDrawable();
                        gd.setCornerRadius(app.density * 15);
                        gd.setColor(Color.parseColor("#f7f7f9"));
                        // contains uses LeaveReasonInfo equality to decide which symptoms start
                        // selected.
                        if (student.getReasonList().contains(testInfo)) {
                            tv.setSelected(true);
                            tv.setTextColor(Color.WHITE);
                            gd.setColor(Color.parseColor("#f89162"));
                        }
                        tv.setBackground(gd);
                        return tv;
                    }
                });
                flowTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout parent) {
                        DebugUtil.e("click", result.bodyObj.getSymptom().get(position).getName());
                        // The tapped view is searched for the tag's text view, whose selected
                        // state records the choice.
                        TextView tv = (TextView) view.findViewById(R.id.eti_nameView);
                        tv.setSelected(!tv.isSelected());
                        // Repeats the adapter's colours: orange with white text when selected,
                        // light grey with black text when not.
                        tv.setTextColor(tv.isSelected() ? Color.WHITE : Color.BLACK);
                        GradientDrawable gd = new GradientDrawable();
                        gd.setCornerRadius(app.density * 15);
                        if (tv.isSelected()) {
                            gd.setColor(Color.parseColor("#f89162"));
                        } else {
                            gd.setColor(Color.parseColor("#f7f7f9"));
                        }
                        tv.setBackground(gd);

                        // keep the student's symptom list in step with the tag state
                        if (student.getReasonList().contains(result.bodyObj.getSymptom().get(position))) {
                            // contains and remove go through the same LeaveReasonInfo equality
                            // used for pre-selection in getTagView.
                            student.getReasonList().remove(result.bodyObj.getSymptom().get(position));
                        } else {
                            student.getReasonList().add(result.bodyObj.getSymptom().get(position));
                        }
                        return false;
                    }
                });
            }
        });
    }

    @AutoInject
    TagFlowLayout flowTagLayout;
    @AutoInject
    SchoolApi requestMain;

    /**
     * The entry being edited. The tag handlers and the confirm button change this same object, and
     * it is what gets returned.
     */
    EvaStudentInfo student;

    @Override
    protected void initialize() {
        setStatus(-1, true);
        // The back button is hidden; the confirm button shown here is the way to return an edited
        // entry.
        titleFragment.getBackView().setVisibility(View.GONE);
        titleFragment.getOkView().setVisibility(View.VISIBLE);
        titleFragment.getOkView().setText("确定");
        titleFragment.getOkView().setTextColor(Color.parseColor("#FD8956"));

        titleFragment.getRightImageView().setVisibility(View.GONE);
        titleFragment.getOkView().getPaint().setFakeBoldText(true);
        student = (EvaStudentInfo) getIntent().getSerializableExtra("info");
        nameView.setText(student.getName());

        // The remark is kept encoded on the student, decoded here for display and encoded again
        // when saved.
        remarkView.setText(CommonUtil.decode(StringUtils.trimToEmpty(student.getRemark())));
        templatureView.setText(StringUtils.trimToEmpty(student.getTemperature()));

        titleFragment.getOkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                student.setTemperature(templatureView.getText().toString());
                student.setRemark(CommonUtil.encode(remarkView.getText().toString()));
                // A blank temperature is accepted only when at least one symptom is selected.
                if (StringUtils.isEmpty(student.getTemperature()) && CollectionUtils.isEmpty(student.getReasonList())) {
                    CommonUtil.showToast(SARSDetailActivity.this, "温度和症状至少填写一项");
                    return;
                }
                // The intent that started this screen is reused as the result, carrying the edited
                // student under "result".
                getIntent().putExtra("result", student);
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        });
    }

}
