/*
 * Shows one student's classroom evaluation totals and records for a chosen period, and exports the
 * records as a spreadsheet shared through a chooser. initialize wires up the title button, the
 * period popup and the self-only checkbox, then calls loadStatistics. loadStatistics runs again on
 * every period or checkbox change. It requests counts for the intent's classid and stuguid, fills
 * the summary views (or calls resetScores when both totals are zero) and passes the records to
 * renderDetails. The records are also stored in detailItems, which the export reads, so exporting
 * before the first response arrives only shows a retry toast.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.AppConfig;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.custom.ProgressWheel;
import com.torsalix.school.custom.DeleteDialog;
import com.torsalix.school.custom.EvaQueryPopup;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.EvaCountDetailItem;
import com.torsalix.school.entity.EvaCountResult;
import com.torsalix.school.entity.PriseInfo;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.DateFormatDaysAgo;
import com.torsalix.school.util.WriteExcelUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

@Controller(idFormat = "ae_?", layoutId = R.layout.activity_evadetail)
public class EvaDetailActivity extends BaseActivity {
    @AutoInject
    TitleLightFragment titleFragment;
    @AutoInject
    TextView scoreView, goodScoreView, badScoreView, goodPercentView, badPercentView, tipWeekView, queryFlagView, selfView;
    @AutoInject
    CheckBox selfChx;
    @AutoInject
    ProgressWheel progressBar;
    @AutoInject
    LinearLayout container;
    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    UserSession appRunData;
    /**
     * Created on the first tap of the period selector and reused after that.
     */
    EvaQueryPopup queryPopup;
    /**
     * Set once in initialize, before resetScores and the first load, and appended to every score
     * label built in this class.
     */
    String scoreUnit;
    /**
     * Null until the first response arrives, then replaced by each response's record list.
     */
    List<EvaCountDetailItem> detailItems;
    /**
     * Header row for the export, reused across exports. It is cleared at the start of each export,
     * and the same list object becomes the first row of the sheet data.
     */
    List<String> columnNames = new ArrayList<>();

    @Override
    protected void initialize() {
        setStatus(-1, true);
        // Unit is "分" when there is no last result or its isscore is 0, otherwise "币".
        scoreUnit = appRunData.getLastResult() == null || appRunData.getLastResult().getIsscore() == 0 ? "分" : "币";
        tipWeekView.setText(String.format("本周得%s", scoreUnit));
        titleFragment.getOkView().setVisibility(View.VISIBLE);
        titleFragment.getOkView().setText("导出统计表");
        titleFragment.getOkView().setTextColor(getResources().getColor(R.color.eva_blue));
        titleFragment.getOkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CollectionUtils.isEmpty(detailItems)) {
                    columnNames.clear();
                    // File name is the temp dir plus the intent's classname extra and a fixed
                    // suffix.
                    String filePath = AppConfig.getTempDir() + getIntent().getStringExtra("classname") + "点评统计表.xls";
                    List<List<String>> data = new ArrayList<>();
                    // Header is the name column, then each distinct decoded item name in
                    // first-seen order, then the total column; items named A, B, A give [姓名, A, B,
                    // 个人汇总].
                    columnNames.add("姓名");
                    for (EvaCountDetailItem item : detailItems) {
                        if (!columnNames.contains(CommonUtil.decode(item.getItemname()))) {
                            columnNames.add(CommonUtil.decode(item.getItemname()));
                        }
                    }

                    columnNames.add("个人汇总");

                    data.add(columnNames);
                    // One row per distinct non-empty student guid, in the order the records first
                    // mention them.
                    List<String> stuUdids = new ArrayList<>();
                    for (EvaCountDetailItem item : detailItems) {
                        if (StringUtils.isNotEmpty(item.getStuguid())) {
                            if (!stuUdids.contains(item.getStuguid())) {
                                stuUdids.add(item.getStuguid());
                            }
                        }
                    }
                    for (String userId : stuUdids) {
                        List<String> rowObj = new ArrayList<>();
                        float total = 0;
                        for (int i = 0; i < columnNames.size(); i++) {
                            // Column 0 takes the name from the first record whose trimmed guid
                            // matches this student.
                            if (i == 0) {
                                for (EvaCountDetailItem item : detailItems) {
                                    if (StringUtils.trimToEmpty(item.getStuguid()).equals(userId)) {
                                        rowObj.add(item.getStuname());
                                        break;
                                    }
                                }
                                continue;
                            }
                            // The last column prints the running total of the item columns before
                            // it, so the columns must be filled left to right.
                            if (i == columnNames.size() - 1) {
                                rowObj.add(String.valueOf(total).replaceAll("\\.0", ""));
                                continue;
                            }
                            float accu = 0;
                            for (EvaCountDetailItem item : detailItems) {
                                // Records with an empty guid count toward every student, and other
                                // students' records are skipped. If student X has item A at 2 and
                                // a class-wide A at 1, X's A cell is 3.
                                if (StringUtils.isEmpty(item.getStuguid()) || StringUtils.trimToEmpty(item.getStuguid()).equals(userId)) {
                                    if (CommonUtil.decode(item.getItemname()).equals(columnNames.get(i))) {
                                        accu += item.getScore();
                                    }
                                }
                            }
                            total += accu;
                            // Removing ".0" makes whole numbers print without decimals, so 3.0
                            // becomes "3".
                            rowObj.add(String.valueOf(accu).replaceAll("\\.0", ""));
                        }
                        data.add(rowObj);
                    }
                    // The returned path is parsed into the stream Uri attached to the share
                    // intent.
                    String path = WriteExcelUtils.writeExecleToFileForEvaData(EvaDetailActivity.this, data, filePath);
                    Intent shareExcelIntent = new Intent();
                    shareExcelIntent.setAction(Intent.ACTION_SEND);
                    shareExcelIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    shareExcelIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                    shareExcelIntent.setType("application/vnd.ms-excel");    //excel文件
                    // A failure to start the chooser is caught and only printed.
                    try {
                        startActivity(Intent.createChooser(shareExcelIntent, "学生出勤统计表"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtil.showToast(EvaDetailActivity.this, "生成遇到了一点问题，请后退再试");
                }

            }
        });
        titleFragment.setTitle(String.format("%s的课堂表现", getIntent().getStringExtra("name")));
        // Shows zeroed figures until the first response arrives.
        resetScores();
        // Default period label; loadStatistics maps it to flag "2".
        queryFlagView.setText("本周");
        selfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label toggles the checkbox, and the checkbox's change listener then
                // reloads the data.
                selfChx.setChecked(!selfChx.isChecked());
            }
        });
        ((View) queryFlagView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (queryPopup == null) {
                    List<String> items = new ArrayList<>();
                    items.add("今天");
                    items.add("本周");
                    items.add("上周");
                    items.add("本月");
                    items.add("上月");
                    items.add("近一年");
                    // The popup is sized to the selector's measured width, which is available here
                    // because the popup is built inside a click handler, after layout.
                    queryPopup = new EvaQueryPopup(EvaDetailActivity.this, ((View) queryFlagView.getParent()).getMeasuredWidth(), items);
                    queryPopup.setListener(new EvaQueryPopup.SelectListener() {
                        @Override
                        public void onSelect(String item) {
                            queryFlagView.setText(item);
                            loadStatistics();
                        }
                    });
                }
                // Highlights the current label each time the popup opens, not only when it is
                // created.
                queryPopup.highlight(queryFlagView.getText().toString());
                queryPopup.showAsDropDown((View) queryFlagView.getParent().getParent());
            }
        });
        selfChx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                loadStatistics();
            }
        });
        loadStatistics();
    }

    @Override
    protected void addListener() {

    }

    void loadStatistics() {
        // map the selected period label to the query flag
        String flag = queryFlagView.getText().toString();
        // The flag numbers follow a different order from the popup's list: 近一年 is 5 and 上月 is 6.
        if (flag.equals("今天")) {
            flag = "1";
        } else if (flag.equals("本周")) {
            flag = "2";
        } else if (flag.equals("上周")) {
            flag = "3";
        } else if (flag.equals("本月")) {
            flag = "4";
        } else if (flag.equals("近一年")) {
            flag = "5";
        } else if (flag.equals("上月")) {
            flag = "6";
        }
        requestMain.loadEvaCount(this, getIntent().getStringExtra("classid"), getIntent().getStringExtra("stuguid"), flag
                , selfChx.isChecked(), new DialogLoadingHandler<EvaCountResult>() {
                    @Override
                    public void postResult(ZWResult<EvaCountResult> netResult) {
                        PriseInfo good = null;
                        PriseInfo bad = null;
                        // If several entries share an isprise value, the last one wins; 1 is
                        // praise and 2 is needs-improvement. A missing entry is replaced by a new
                        // PriseInfo below.
                        for (PriseInfo item : netResult.bodyObj.getScore()) {
                            if (item.getIsprise() == 1) {
                                good = item;
                            } else if (item.getIsprise() == 2) {
                                bad = item;
                            }
                        }
                        if (good == null) good = new PriseInfo();
                        if (bad == null) bad = new PriseInfo();
                        // A positive praise score gets an explicit plus sign, e.g. 3.0 shows
                        // "+3分"; any other value shows "0" with the unit.
                        goodScoreView.setText(good.getScore() > 0 ? String.format("+%.1f" + scoreUnit, good.getScore()).replaceAll("\\.0", "") : "0" + scoreUnit);
                        badScoreView.setText(String.format("%.1f" + scoreUnit, bad.getScore()).replaceAll("\\.0", ""));
                        DecimalFormat format = new DecimalFormat("0.0%");
                        // Shares are computed from absolute values, so a negative bad score still
                        // counts. For good 3 and bad -1 the total is 4: praise is 75.0%,
                        // needs-improvement 25.0%, progress 270 of 360, and the overall score 2.
                        float total = Math.abs(Float.valueOf(bad.getScore())) + Math.abs(Float.valueOf(good.getScore()));
                        if (total != 0) {
                            float goodPer = Math.abs(Float.valueOf(good.getScore()) / total);
                            float badPer = Math.abs(Float.valueOf(bad.getScore()) / total);
                            // A zero score forces its share to 0.
                            badPer = bad.getScore() == 0 ? 0 : badPer;
                            goodPer = good.getScore() == 0 ? 0 : goodPer;
                            goodPercentView.setText(String.format("表扬（%s）", format.format(goodPer)));
                            badPercentView.setText(String.format("待改进（%s）", format.format(badPer)));
                            progressBar.setProgress((int) (goodPer * 360));
                            Log.e("progress", "" + goodPer);
                            scoreView.setText(String.format("%.1f", (good.getScore() + bad.getScore())).replaceAll("\\.0", ""));
                        } else {
                            // Both scores are zero, so the view goes back to the default display.
                            resetScores();
                        }
                        renderDetails(netResult.bodyObj.getRecord());
                        detailItems = netResult.bodyObj.getRecord();
                    }
                });
    }

    void resetScores() {
        progressBar.setText("");
        progressBar.setProgress(360);
        goodScoreView.setText("0" + scoreUnit);
        badScoreView.setText("0" + scoreUnit);
        scoreView.setText("0");
        goodPercentView.setText("表扬（100.0%）");
        badPercentView.setText("待改进（0.0%）");
    }

    /**
     * Rebuilds the container from scratch with one inflated row per record. Records with a text
     * message show the teacher name and the message; scored records show a colored score badge and
     * the reason, with the score's first characters tinted.
     */
    void renderDetails(List<EvaCountDetailItem> details) {
        Calendar calendar = Calendar.getInstance();
        container.removeAllViews();
        for (final EvaCountDetailItem item : details) {
            final View itemView = LayoutInflater.from(this).inflate(R.layout.item_eva_detail, null);
            ImageView iconView = (ImageView) itemView.findViewById(R.id.ied_iconView);
            TextView scoreView = (TextView) itemView.findViewById(R.id.ied_scoreView);
            TextView nameView = (TextView) itemView.findViewById(R.id.ied_nameView);
            TextView typeView = (TextView) itemView.findViewById(R.id.ied_descView);
            TextView textView = (TextView) itemView.findViewById(R.id.ied_textMsgView);
            final ImageView delView = (ImageView) itemView.findViewById(R.id.ied_delView);
            // The delete icon shows only on records added by the current user. INVISIBLE keeps its
            // space so rows stay aligned.
            delView.setVisibility(item.getAdduser().equals(appRunData.getUser().getId()) ? View.VISIBLE : View.INVISIBLE);
            CommonUtil.displayImage(item.getIcon(), iconView, MyApplication.createDisplayOptions(R.mipmap.icon_eva_class));
            if (StringUtils.isNotEmpty(item.getTextMsg())) {
                scoreView.setVisibility(View.GONE);
                nameView.setText(String.format("%s老师", item.getAddusername()));
                textView.setText(item.getTextMsg());
            } else {
                scoreView.setVisibility(View.VISIBLE);
                // Positive scores get a plus sign and whole values lose ".0", so 2.0 shows "+2"
                // and -1.0 shows "-1".
                scoreView.setText((item.getScore() > 0 ? String.format("+%.1f", item.getScore()) : String.valueOf(item.getScore())).replaceAll("\\.0", ""));
                scoreView.setBackgroundResource(item.getScore() > 0 ? R.drawable.bg_prise_score : R.drawable.bg_prise_scoreless);
                SpannableString spanString = new SpannableString(String.format("%s%s  因为%s", scoreView.getText().toString(), scoreUnit, CommonUtil.decode(item.getItemname())));
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.eva_blue));
                // The span covers the score text plus the one-character unit; for "+2分  因为…" it
                // tints the first 3 characters.
                spanString.setSpan(span, 0, scoreView.getText().toString().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameView.setText(spanString);
                textView.setVisibility(View.GONE);
            }
            calendar.setTimeInMillis(item.getAddtime());
            // A group name overrides both the class-wide label and the student name.
            String groupOrStu = item.getIsallclass() == 1 ? "全班" : item.getStuname();
            if (StringUtils.isNotEmpty(item.getGroupname()))
                groupOrStu = String.format("小组（%s）", item.getGroupname());
            typeView.setText(String.format("%s 由%s老师点评%s", DateFormatDaysAgo.format(calendar.getTime()), item.getAddusername(), groupOrStu));
            container.addView(itemView);
            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteDialog dialog = new DeleteDialog(EvaDetailActivity.this);
                    dialog.setListener(new DeleteDialog.DeleteListener() {
                        @Override
                        public void onDelete() {
                            // After the delete is confirmed, cancelReview gets the class-wide
                            // flag, the record guid and the classid. Only a successful result
                            // removes the row; the summary figures and detailItems keep their
                            // values until the next load.
                            requestMain.cancelReview(EvaDetailActivity.this, item.getIsallclass() == 1, item.getGuid(), getIntent().getStringExtra("classid"), new DialogLoadingHandler<BaseObjResult<String>>("正在取消点评") {
                                @Override
                                public void postResult(ZWResult<BaseObjResult<String>> netResult) {
                                    if (netResult.bodyObj.isSuccess()) {
                                        container.removeView(itemView);
                                    }
                                }
                            });
                        }
                    });
                    dialog.show();
                }
            });
        }
    }
}
