/*
 * Shows a dialog for choosing an evaluation item for a group, a set of students or the whole
 * class. Praise items and to-improve items sit on two swipeable grid pages linked to two tabs. The
 * constructor builds the fixed frame once, and rebuildViews fills the title and grids from the
 * current inputs; setData swaps the inputs and rebuilds. Choices go back through OnPriseListener,
 * while the bottom and text-evaluation views open other activities carrying the item list or the
 * evaluated target.
 */
package com.torsalix.school.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torsalix.publicschool.R;
import com.torsalix.school.adapter.ViewPagerAdapter;
import com.torsalix.school.entity.EvaGroupInfo;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.PriseInfo;
import com.torsalix.school.ui.EvaTextTagActivity;
import com.torsalix.school.ui.PriseListActivity;
import com.torsalix.school.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class PriseDialog extends Dialog {
    DisplayMetrics metrics;

    TextView titleView;
    TextView detailView;
    ViewPager viewPager;
    GridLayout praiseGrid;
    GridLayout noPraiseGrid;

    /**
     * The target follows a precedence: the group if it is non-null, otherwise students. A null
     * students list means the whole class.
     */
    List<EvaStudentInfo> students;
    List<PriseInfo> prises;
    EvaGroupInfo group;

    TextView bottomView;
    TextView evaTextView;

    int dialogWidth;

    String classId;

    OnPriseListener listener;

    /**
     * Guid of the single evaluated student. It is null when the target is a group, several
     * students or the whole class, and it is what onStudentSelected receives.
     */
    String currentGuid;

    public PriseDialog(@NonNull Context context, List<EvaStudentInfo> students, List<PriseInfo> prises, EvaGroupInfo group, String classId) {
        super(context, android.R.style.Theme_Dialog);
        this.classId = classId;
        this.students = students;
        this.prises = prises;
        this.group = group;
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_prise, null);
        v.measure(0, 0);
        titleView = (TextView) v.findViewById(R.id.dp_titleView);
        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.dp_tabLayout);
        viewPager = (ViewPager) v.findViewById(R.id.dp_viewPager);
        detailView = (TextView) v.findViewById(R.id.dp_detailView);
        evaTextView = (TextView) v.findViewById(R.id.dp_textEvaView);
        bottomView = (TextView) v.findViewById(R.id.dp_bottomView);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#0099E8"));

        setContentView(v);
        Window window = getWindow();
        metrics = context.getResources().getDisplayMetrics();
        // Width is 6/7 and height is 10/9 of the screen width. On a 1080-pixel-wide screen that is
        // 925 by 1200 pixels. dialogWidth also sizes each grid cell.
        dialogWidth = metrics.widthPixels * 6 / 7;
        window.setLayout(dialogWidth, metrics.widthPixels * 10 / 9);
        window.setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);

        final TabLayout.Tab praiseTab = tabLayout.newTab().setText("表扬");
        final TabLayout.Tab noPraiseTab = tabLayout.newTab().setText("待改进");

        tabLayout.addTab(praiseTab);
        tabLayout.addTab(noPraiseTab);
        // This listener and the page listener below keep tab and page in step: picking a tab moves
        // the pager, and swiping selects the matching tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == praiseTab) {
                    viewPager.setCurrentItem(0);
                } else if (tab == noPraiseTab) {
                    viewPager.setCurrentItem(1);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    praiseTab.select();
                } else if (position == 1) {
                    noPraiseTab.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Makes the praise tab the initially selected one.
        praiseTab.select();

        // Each grid sits in its own ScrollView so a long item list scrolls within its page. s1 is
        // page 0 (praise) and s2 is page 1 (to improve), which is the order the tab listeners rely
        // on.
        ScrollView s1 = new ScrollView(getContext());
        ScrollView s2 = new ScrollView(getContext());

        int padding = (int) (metrics.density * 20);
        praiseGrid = new GridLayout(getContext());
        noPraiseGrid = new GridLayout(getContext());
        praiseGrid.setPadding(0, padding, 0, 0);
        noPraiseGrid.setPadding(0, padding, 0, 0);
        s1.addView(praiseGrid);
        s2.addView(noPraiseGrid);

        // Three columns, matching item widths of a third of the dialog width.
        praiseGrid.setColumnCount(3);
        noPraiseGrid.setColumnCount(3);

        List<View> pages = new ArrayList<>();
        pages.add(s1);
        pages.add(s2);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getContext(), pages);

        viewPager.setAdapter(adapter);

        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentGuid is null unless exactly one student is evaluated, so the listener may
                // receive null.
                if (listener != null) {
                    listener.onStudentSelected(currentGuid);
                }
            }
        });



        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PriseListActivity.class);
                // The list is copied into an ArrayList because Intent extras take that concrete
                // serializable list type, not a plain List. The dialog then closes.
                intent.putExtra("list", new ArrayList<>(PriseDialog.this.prises));
                getContext().startActivity(intent);
                dismiss();
            }
        });


        evaTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EvaTextTagActivity.class);
                intent.putExtra("classid", PriseDialog.this.classId);
                intent.putExtra("title", PriseDialog.this.titleView.getText().toString());

                // Sends the group when there is one. Otherwise it sends each student's guid and
                // decoded name joined by commas, so guids a and b give "a,b". For the whole class,
                // only the class id and title are sent.
                if (PriseDialog.this.group != null) {
                    intent.putExtra("group", PriseDialog.this.group);
                } else if (PriseDialog.this.students != null) {
                    StringBuffer guids = new StringBuffer();
                    StringBuffer names = new StringBuffer();
                    for (EvaStudentInfo s : PriseDialog.this.students) {
                        if (guids.length() > 0)
                            guids.append(",");
                        if (names.length() > 0)
                            names.append(",");
                        guids.append(s.getGuid());
                        names.append(CommonUtil.decode(s.getName()));
                    }
                    intent.putExtra("guids", guids.toString());
                    intent.putExtra("names", names.toString());
                }
                getContext().startActivity(intent);
            }
        });

        // This must come after the grids are created, since rebuildViews clears and fills them.
        rebuildViews();

    }

    public void setData(List<EvaStudentInfo> students, List<PriseInfo> prises, EvaGroupInfo group, String classId) {
        this.classId = classId;
        this.students = students;
        this.prises = prises;
        this.group = group;
        // Old items are removed first, so repeated calls do not duplicate the grid contents.
        rebuildViews();
    }

    void rebuildViews() {
        // Reset first so that a guid from an earlier single-student target does not carry over to
        // a group or to several students.
        currentGuid = null;
        praiseGrid.removeAllViews();
        noPraiseGrid.removeAllViews();
        final EvaGroupInfo group = PriseDialog.this.group;
        // For a group or the whole class, detailView keeps its previous visibility. Only the
        // students branch sets it.
        if (group != null) {
            titleView.setText(String.format("点评%s", group.getGroupname()));
        } else if (students == null) {
            titleView.setText("点评全班");
        } else {
            // One student shows that student's name, while more than one shows the multiple-people
            // label and hides the detail view.
            titleView.setText(String.format("点评%s", students.size() > 1 ? "多人" : students.get(0).getName()));
            if (students.size() > 1) {
                detailView.setVisibility(View.GONE);
            } else {
                detailView.setVisibility(View.VISIBLE);
                currentGuid = students.get(0).getGuid();
            }
        }

        // 表扬项目
        for (int i = 0; i < prises.size(); i++) {
            final PriseInfo prise = prises.get(i);
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_priseitem, null);
            TextView scoreView = (TextView) item.findViewById(R.id.ip_scoreView);
            TextView nameView = (TextView) item.findViewById(R.id.ip_nameView);
            ImageView iconView = (ImageView) item.findViewById(R.id.ip_iconView);

            nameView.setText(CommonUtil.decode(prise.getTitle()));
            // Drops the ".0" that String.valueOf gives a whole-number score, so 5.0 shows as 5.
            scoreView.setText(String.valueOf(prise.getScore()).replaceAll("\\.0", ""));
            CommonUtil.displayImage(prise.getIcon(), iconView);

            // Each cell is a third of the dialog width, for example 925 / 3 = 308 pixels.
            item.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Ispraise 1 goes to the praise page with its score style, and 2 goes to the
            // to-improve page. Any other value builds the view but adds it to neither grid.
            if (prise.getIspraise() == 1) {
                scoreView.setBackgroundResource(R.drawable.bg_prise_score);
                praiseGrid.addView(item);
            } else if (prise.getIspraise() == 2) {
                scoreView.setBackgroundResource(R.drawable.bg_prise_scoreless);
                noPraiseGrid.addView(item);
            }
            // Padding is 10 dp on three sides and 25 dp at the bottom, for example 30 and 75
            // pixels at density 3.
            int padding = (int) (metrics.density * 10);
            item.setPadding(padding, padding, padding, (int) (padding * 2.5));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current students list, which is null for a group or whole-class
                    // target, and then closes the dialog.
                    if (listener != null) {
                        listener.onPriseSelected(students, prise);
                    }
                    dismiss();
                    cancel();
                }
            });

        }
    }

    public void setListener(OnPriseListener listener) {
        this.listener = listener;
    }

    /**
     * onStudentSelected fires from the detail view with currentGuid. onPriseSelected fires when an
     * item is tapped, just before the dialog closes.
     */
    public interface OnPriseListener{
        void onStudentSelected(String guid);
        void onPriseSelected(List<EvaStudentInfo> students, PriseInfo prise);
    }

}
