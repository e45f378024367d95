/*
 * Shows one class's students on two pages, a plain list and a group view, and offers class-wide
 * and multi-student evaluation actions. The class comes from the intent's "classid" and
 * "classname" extras. loadContacts fetches student reviews and gives the same data to both
 * fragments. It runs when "EVENT_REFRESH_STUDENTLIST" is posted on the bus or when a refresh
 * result returns. The action buttons and the sort toggle belong to the list page, so their opacity
 * follows the pager: fully visible on page 0, hidden on page 1 and fading in between while
 * swiping.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.adapter.FragmentListPagerAdapter;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.ui.fragment.EvaStudentGroupFragment;
import com.torsalix.school.ui.fragment.EvaStudentListFragment;

import java.util.ArrayList;
import java.util.List;

@Controller(layoutId = R.layout.activity_eva_student, idFormat = "aes_?")
public class EvaStudentListActivity extends BaseActivity {
    @Override
    protected void addListener() {
    }

    @AutoInject
    TextView evaMultView;
    @AutoInject
    TextView evaClassView;
    @AutoInject
    TextView tab1View,tab2View;
    @AutoInject
    ImageView orderByView;
    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    ZWEventBus bus;
    @AutoInject
    UserSession appRunData;
    @AutoInject
    ViewPager viewPager;

    /**
     * One toast is reused for every sort toggle, so repeated taps update that toast rather than
     * creating a new one each time.
     */
    Toast toast ;

    /**
     * Kept as fields so the click listeners and loadContacts reach the same instances handed to
     * the pager adapter.
     */
    EvaStudentListFragment listFragment;
    EvaStudentGroupFragment groupFragment;

    /**
     * Request codes that onActivityResult matches: chooseRequestCode for the student picker and
     * refreshRequestCode to trigger a reload.
     */
    final int
            chooseRequestCode = 1;
    final int refreshRequestCode = 2;
    @Override
    protected void initialize() {

        setStatus(true);
        // Needed for the tagged loadContacts subscription; onDestroy undoes it.
        bus.register(this);
        initViews();
        List<Fragment> fragmentList = new ArrayList<>();

        listFragment = new EvaStudentListFragment();
        groupFragment = new EvaStudentGroupFragment();
        fragmentList.add(listFragment);
        fragmentList.add(groupFragment);

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(),fragmentList);
        viewPager.setAdapter(adapter);

        // Tab taps jump straight to a page and set the action views' opacity at once, without
        // waiting for the scroll callbacks.
        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view == tab1View) {
                    viewPager.setCurrentItem(0);
                    evaClassView.setAlpha(1f);
                    evaMultView.setAlpha(1f);
                    orderByView.setAlpha(1f);
                }
                else if(view == tab2View){
                    viewPager.setCurrentItem(1);
                    evaClassView.setAlpha(0f);
                    evaMultView.setAlpha(0f);
                    orderByView.setAlpha(0f);
                }
            }
        };

        tab1View.setOnClickListener(tabClickListener);
        tab2View.setOnClickListener(tabClickListener);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                 // Position is the left page. On page 0 the offset grows as page 1 slides in, so
                 // it is inverted. Example: an offset of 0.3 from page 0 gives alpha 0.7, and
                 // settling on page 1 gives position 1, offset 0 and alpha 0.
                 if(position == 0) {
                     positionOffset = 1 - positionOffset;
                 }

                evaClassView.setAlpha(positionOffset);
                evaMultView.setAlpha(positionOffset);
                orderByView.setAlpha(positionOffset);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViews() {
        createToast();
        bindListeners();
        // Starts selected, matching the alphabetical-order message. Each tap flips it and shows or
        // hides the list's side bar to match.
        orderByView.setSelected(true);
        orderByView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderByView.setSelected(!orderByView.isSelected());

                listFragment.setSideBarVisible(orderByView.isSelected());

                toast.setText(orderByView.isSelected()?"已按字母排序":"已按学号排序");

                toast.show();
            }
        });
    }

    private void bindListeners(){
        evaMultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker for this class without a preset list. The chosen students come
                // back in onActivityResult.
                Intent intent = new Intent(EvaStudentListActivity.this, ChooseStudentActivity.class);
                intent.putExtra("classid", getIntent().getStringExtra("classid"));
                startActivityForResult(intent, chooseRequestCode);
            }
        });

        evaClassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes null here, whereas a picker result passes the chosen list.
                listFragment.showStudentDialog(null);
            }
        });

    }

    /**
     * Both fragments get the same list from one request, so the list page and the group page show
     * the same snapshot.
     */
    @Subscribe(tag = "EVENT_REFRESH_STUDENTLIST")
    public void loadContacts() {

        requestMain.loadStudentReviews(this, getIntent().getStringExtra("classid"), new DialogLoadingHandler<BaseObjResult<List<EvaStudentInfo>>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<List<EvaStudentInfo>>> zwResult) {



                        listFragment.updateStudents(zwResult.bodyObj.getData());
                        groupFragment.setStudentList(zwResult.bodyObj.getData());
            }
        });
    }


    /**
     * Opens the evaluation detail for the whole class, using the fixed name "全班" and this screen's
     * class extras.
     */
    public void goEvaDetail(View view){
        Intent intent = new Intent(EvaStudentListActivity.this, EvaDetailActivity.class);
        intent.putExtra("classid", getIntent().getStringExtra("classid"));
        intent.putExtra("classname", getIntent().getStringExtra("classname"));
        intent.putExtra("name", "全班");
        startActivity(intent);
    }

    private void createToast(){
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }

    public void close(View view){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        bus.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == chooseRequestCode && resultCode == RESULT_OK) {
            // The picker returns its selection under "list", and the list fragment's dialog opens
            // for those students.
            List<EvaStudentInfo> list = (List<EvaStudentInfo>) data.getSerializableExtra("list");
            listFragment.showStudentDialog(list);
        } else if (requestCode == refreshRequestCode && resultCode == RESULT_OK) {
            loadContacts();
        }
    }
}
