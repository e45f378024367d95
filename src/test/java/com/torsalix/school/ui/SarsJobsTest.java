package com.torsalix.school.ui;

import android.content.Intent;

import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.LeaveReasonInfo;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J42: a student's temperature and symptoms entered on the detail screen and handed back. */
public class SarsJobsTest extends EvaTest {

    @Test
    public void studentTemperatureAndSymptomEntered() {
        loginTeacher();
        EvaStudentInfo student = new EvaStudentInfo();
        student.setGuid("s001");
        student.setName("张小明");
        student.setReasonList(new ArrayList<LeaveReasonInfo>());
        SARSDetailActivity detail = start(SARSDetailActivity.class, new Intent().putExtra("info", student));
        assertEquals("张小明", detail.nameView.getText().toString());
        waitFor(() -> detail.flowTagLayout.getChildCount() == 2);
        click(detail.flowTagLayout, "发热");
        detail.templatureView.setText("38.2");
        detail.titleFragment.getOkView().performClick();
        waitFor(detail::isFinishing);
        EvaStudentInfo result = (EvaStudentInfo) shadowOf(detail).getResultIntent().getSerializableExtra("result");
        assertEquals("38.2 发热", result.getTemperature() + " " + result.getReasonList().get(0).getName());
    }
}
