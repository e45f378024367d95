/*
 * Lists the evaluation groups of the class whose id comes from the hosting activity's "classid"
 * intent extra, with the last row opening the add-group screen. Tapping another row loads that
 * group's members, copies descr and incr onto them from the student list set from outside, and
 * shows them in a group dialog. Confirming there opens a prise dialog whose choice is sent as a
 * group review or a student review; after it succeeds, groups are reloaded, a student-list refresh
 * event is posted and the group dialog is closed. The fragment registers on the event bus when its
 * view is created and unregisters in onDestroy; the tagged methods reload groups and close the
 * prise dialog. The prise list is fetched once and cached.
 */
package com.torsalix.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.adapter.EvaGroupAdapter;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.custom.EvaGroupDialog;
import com.torsalix.school.custom.PriseDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.EvaGroupInfo;
import com.torsalix.school.entity.EvaGroupUser;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.PriseInfo;
import com.torsalix.school.ui.EvaDetailActivity;
import com.torsalix.school.ui.EvaGroupAddActivity;
import com.torsalix.school.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

@Controller(idFormat = "fe_?", layoutId = R.layout.fragment_evagroup)
public class EvaStudentGroupFragment extends BaseFragment{

    @AutoInject
    UserSession appRunData;
    @AutoInject
    ZWEventBus bus;
    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    ListView listView;

    /**
     * Created on the first group tap and reused afterwards; requestData dismisses it if it exists.
     */
    EvaGroupDialog groupDialog;
    PriseDialog priseDialog;
    EvaGroupAdapter adapter;
    /**
     * Cached after the first successful load, so later dialogs skip the request.
     */
    List<PriseInfo> priseList;
    /**
     * Set through setStudentList; when non-empty it supplies descr and incr for matching group
     * members.
     */
    List<EvaStudentInfo> studentList;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        // Registration lets the Subscribe methods receive their tagged events; it is undone in
        // onDestroy.
        bus.register(this);
        // Starts empty; requestData fills it.
        adapter = new EvaGroupAdapter(getContext(), new ArrayList<EvaGroupInfo>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // A tap on the last row opens the add-group screen; any other row is read as a
                // group.
                if(i == adapter.getCount()-1){
                    Intent intent = new Intent(getContext(), EvaGroupAddActivity.class);
                    intent.putExtra("classid", getActivity().getIntent().getStringExtra("classid"));
                    startActivity(intent);
                }else {
                    requestMain.loadEvaGroupUsers(getActivity(), ((EvaGroupInfo) adapter.getItem(i)).getGuid(), new DialogLoadingHandler<BaseObjResult<List<EvaGroupUser>>>(){

                        @Override
                        public void postResult(ZWResult<BaseObjResult<List<EvaGroupUser>>> result) {
                            if(groupDialog == null){
                                groupDialog = new EvaGroupDialog(getContext());
                            }
                            // The listener is replaced on every load because the dialog is reused
                            // across groups.
                            groupDialog.setListener(new EvaGroupDialog.GroupListener() {
                                @Override
                                public void onConfirm(EvaGroupInfo info, List<EvaGroupUser> list) {
                                    List<EvaStudentInfo> stuList = null;
                                    // A null group means specific members were confirmed; they
                                    // become student entries carrying only guid and name. For a
                                    // non-null group the list stays null, which showPriseDialog
                                    // reads as a review for the whole group.
                                    if(info == null) {
                                        stuList = new ArrayList<>();
                                        for (EvaGroupUser user : list) {
                                            EvaStudentInfo stuInfo = new EvaStudentInfo();
                                            stuInfo.setGuid(user.guid);
                                            stuInfo.setName(user.name);
                                            stuList.add(stuInfo);
                                        }
                                    }
                                    loadPriseAndShow(stuList, info);
                                }
                            });
                            // Each member takes descr and incr from the first student with the
                            // same guid; skipped when no student list is set.
                            if(!CollectionUtils.isEmpty(studentList)) {
                                for(EvaGroupUser user : result.bodyObj.getData()) {
                                    for (EvaStudentInfo student : studentList) {
                                        if (StringUtils.equals(student.getGuid(), user.guid)) {
                                            user.descr = student.getDescr();
                                            user.incr = student.getIncr();
                                            break;
                                        }
                                    }
                                }
                            }
                            ((EvaGroupInfo) adapter.getItem(i)).setUserList(result.bodyObj.getData());
                            groupDialog.showGroup((EvaGroupInfo) adapter.getItem(i), getActivity().getIntent().getStringExtra("classid"));
                            groupDialog.show();
                        }
                    });
                }
            }
        });
        requestData();
    }

    @Subscribe(tag = "EVENT_REFRESH_EVAGROUP")
    public void requestData(){
        // The group dialog is closed on every reload, including the one after a review is posted.
        if(groupDialog != null)
            groupDialog.dismiss();
        requestMain.loadEvaGroups(getActivity(), getActivity().getIntent().getStringExtra("classid"), new DialogLoadingHandler<BaseObjResult<List<EvaGroupInfo>>>(){

            @Override
            public void postResult(ZWResult<BaseObjResult<List<EvaGroupInfo>>> result) {
                // Replaces the rows and redraws the list.
                adapter.setData(result.bodyObj.getData());
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void loadPriseAndShow(List<EvaStudentInfo> students, EvaGroupInfo group){
        // Only the first call fetches prises; later calls reuse the cached list.
        if(priseList == null){
            requestMain.loadPriseList(getActivity(), new DialogLoadingHandler<List<PriseInfo>>() {

                @Override
                public void postResult(ZWResult<List<PriseInfo>> result) {
                    priseList = result.bodyObj;
                    showPriseDialog(students, priseList, group);
                }
            });
        }else{
            showPriseDialog(students, priseList, group);
        }
    }

    public void showPriseDialog(final List<EvaStudentInfo> students, final List<PriseInfo> priseList, final EvaGroupInfo group){
        // Built once; later calls update it with the new students, prises, group and class id.
        if(priseDialog == null) {
            priseDialog = new PriseDialog(getContext(), students, priseList, group, getActivity().getIntent().getStringExtra("classid"));
        } else {
            priseDialog.setData(students, priseList, group, getActivity().getIntent().getStringExtra("classid"));
        }
        priseDialog.setListener(new PriseDialog.OnPriseListener() {
            @Override
            public void onPriseSelected(List<EvaStudentInfo> studentList, PriseInfo prise) {
                // A null list means the review targets the whole group, sent with the group's guid
                // and name.
                if(studentList == null){
                    requestMain.addClassReview(getActivity(), getActivity().getIntent().getStringExtra("classid"), group.getGuid(), group.getGroupname(), prise, new DialogLoadingHandler<BaseObjResult<String>>(){
                        @Override
                        public void postResult(ZWResult<BaseObjResult<String>> result) {
                            // After success the groups reload, other listeners are told to refresh
                            // the student list, and the group dialog closes.
                            requestData();
                            bus.post("EVENT_REFRESH_STUDENTLIST");
                            groupDialog.dismiss();
                        }
                    });
                }else {
                    // Guids and decoded names are joined with commas and the trailing comma is cut
                    // off by substring; students with guids a and b give "a,b".
                    StringBuffer guids = new StringBuffer();
                    StringBuffer names = new StringBuffer();
                    for (EvaStudentInfo student : studentList){
                        guids.append(student.getGuid());
                        guids.append(",");
                        names.append(CommonUtil.decode(student.getName()));
                        names.append(",");
                    }
                    requestMain.addStudentReview(getActivity(), guids.substring(0, guids.length() - 1), names.substring(0, names.length()-1), prise, getActivity().getIntent().getStringExtra("classid"), prise.getIcon(), new DialogLoadingHandler<BaseObjResult<String>>(){
                        @Override
                        public void postResult(ZWResult<BaseObjResult<String>> result) {
                            requestData();
                            bus.post("EVENT_REFRESH_STUDENTLIST");
                            groupDialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onStudentSelected(String studentGuid) {
                // The label is the whole-class text for a null list, the multi-person text
                // appended once per student when there are several, so three students give it
                // three times, or the single student's name.
                StringBuffer studentName = new StringBuffer();
                if (students == null) {
                    studentName.append("全班");
                } else if (students.size() > 1) {
                    for(EvaStudentInfo stu : students) {
                        studentName.append("多人");
                    }
                } else {
                    studentName.append(students.get(0).getName());
                }

                Intent intent = new Intent(getContext(), EvaDetailActivity.class);
                intent.putExtra("classid", getActivity().getIntent().getStringExtra("classid"));
                intent.putExtra("stuguid", studentGuid);
                intent.putExtra("name", studentName.toString());
                startActivity(intent);
            }
        });
        priseDialog.show();
    }

    @Subscribe(tag = "EVENT_CLOSE_PRESEDIALOG")
    public void closePriseDialog(){
        // Dismisses only a dialog that exists and is showing, so the event is harmless when none
        // is open.
        if(priseDialog != null && priseDialog.isShowing()) {
            priseDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the fragment is torn down so the bus stops delivering events to it.
        bus.unregister(this);
        super.onDestroy();
    }

    /**
     * Keeps the given list; it is read on the next group tap to fill member descr and incr.
     */
    public void setStudentList(List<EvaStudentInfo> students) {
        studentList = students;
    }
}
