/*
 * Fetches per-student attendance counts for the class in the "classid" extra and lists each
 * student as a row followed by a thin divider in container. The title bar's OK view becomes an
 * export button that writes the same rows to a spreadsheet and offers it through a system share
 * chooser. The infos field links the two: only the load callback sets it and only the export click
 * reads it, so export works only after a non-empty result has arrived, and shows a toast
 * otherwise.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.AppConfig;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.SignAccountInfo;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.WriteExcelUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

/**
 * 学生签到总统计
 */
@Controller(layoutId=R.layout.activity_signaccount, idFormat="as_?")
public class SignAccountActivity extends BaseActivity{

	@AutoInject
	TitleLightFragment titleFragment;
	@AutoInject
	SchoolApi requestMain;
	@AutoInject
	MyApplication app;
	@AutoInject
	LinearLayout container;
	
	/**
	 * Null until the loadSignAccounts callback runs; the export click treats null the same as an
	 * empty list.
	 */
	List<SignAccountInfo> infos;
	
	@Override
	protected void addListener() {
	}

	@Override
	protected void initialize() {
		
		setStatus(-1, true);
		titleFragment.setTitle("学生出勤统计");
		// The title bar's OK view is repurposed as the export trigger, and its divider line is
		// hidden.
		titleFragment.getOkView().setVisibility(View.VISIBLE);
		titleFragment.getOkView().setText("导出统计表");
		titleFragment.getOkView().setTextColor(getResources().getColor(R.color.eva_blue));
		titleFragment.getLineView().setVisibility(View.GONE);
		
		titleFragment.getOkView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            
				// CollectionUtils.isEmpty is true both before the load finishes (null) and for a
				// class with no records, so both cases end at the toast.
				if (!CollectionUtils.isEmpty(infos)) {
					
					String dir = AppConfig.getTempDir();
					
					String path = dir + "temp.xls";
					//写入数据
					List<List<String>> datas = new ArrayList<List<String>>();
					
					// The first row is the header; each later row holds the name and then
					// getLicnt, getIcnt and getScnt, in the header's column order, so two students
					// give three rows.
					List<String> header = new ArrayList<String>();
					
					header.add("姓名");
					header.add("事假");
					header.add("病假");
					header.add("出勤");
					
					datas.add(header);
					
					for (SignAccountInfo temp : infos ) {
						
						List<String> info = new ArrayList<String>();
						
						info.add(temp.getName());
						info.add(String.valueOf(temp.getLicnt()));
						info.add(String.valueOf(temp.getIcnt()));
						info.add(String.valueOf(temp.getScnt()));
						datas.add(info);
					}
					
					// The workbook title joins the "classname" extra with a fixed suffix, and the
					// path returned here is the one that gets shared.
					path = WriteExcelUtils.writeExecleToFile(SignAccountActivity.this, datas, getIntent().getStringExtra("classname") + "的统计表");
					
					Intent it = new Intent();
			        it.setAction(Intent.ACTION_SEND);
			        it.addCategory(Intent.CATEGORY_DEFAULT);
			        it.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
			        it.setType("application/vnd.ms-excel");//定义输出内容的格式
			        //调用系统软件列表
			        try {
			        	// A failure to start the chooser is only logged; the user sees no message.
			        	startActivity(Intent.createChooser(it, "学生出勤统计表"));
			        }catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					
					CommonUtil.showToast(SignAccountActivity.this, "生成遇到了一点问题，请后退再试");
				}
			}
		});
		
		requestMain.loadSignAccounts(this, getIntent().getStringExtra("classid"), new DialogLoadingHandler<BaseObjResult<List<SignAccountInfo>>> () {

			@Override
			public void postResult(ZWResult<BaseObjResult<List<SignAccountInfo>>> result) {
				
				// Kept for the export button, which reads the same list the rows below are built
				// from.
				infos = result.bodyObj.getData();
				
				for (SignAccountInfo temp : result.bodyObj.getData()) {
					
					// Rows are appended in the order the server returns them.
					View view = LayoutInflater.from(SignAccountActivity.this).inflate(R.layout.item_signaccount, null);
					
					TextView nameView = (TextView) view.findViewById(R.id.is_nameView);
					TextView sjView = (TextView) view.findViewById(R.id.is_sjView);
					TextView bjView = (TextView) view.findViewById(R.id.is_bjView);
					TextView cqView = (TextView) view.findViewById(R.id.is_cqView);
					
					nameView.setText(temp.getName());
					sjView.setText(String.valueOf(temp.getLicnt()));
					bjView.setText(String.valueOf(temp.getIcnt()));
					cqView.setText(String.valueOf(temp.getScnt()));

					container.addView(view);
					
					//分割线
					view = new View(SignAccountActivity.this);
					// The divider is 1 px high and matches the parent's width, inset by 10 dp on
					// each side scaled by app.density; for example, a density of 2.0 gives 20 px
					// margins.
					view.setBackgroundColor(Color.parseColor("#22000000"));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
					params.leftMargin = (int) (app.density * 10);
					params.rightMargin = (int) (app.density * 10);
					
					view.setLayoutParams(params);
					container.addView(view);
				}
			}
			
		});
	}

	

}
