/*
 * Shows a tappable, collapsible tree of school classes inside contentLayout. initialize sets up
 * the title bar and asks SchoolApi for the tree, and the result goes to loadTree. loadTree
 * inflates one TreeLineLayout row per node and recurses into an indented child LinearLayout for
 * each node that has children. Tapping a leaf's name opens StudentManageActivity, and tapping a
 * parent's name or arrow shows or hides its children. The check-box helpers walk the built view
 * hierarchy, although loadTree hides every row's check box.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.custom.TreeLineLayout;
import com.torsalix.school.entity.SchoolTreeInfo;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.DebugUtil;

import java.util.List;

import org.springframework.util.CollectionUtils;

@Controller(layoutId = R.layout.school_tree, idFormat = "st_?")
public class SchoolTreeCommonActivity extends BaseActivity {

	@AutoInject
	SchoolApi requestMain;
	// 标题监听器
	View.OnClickListener OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The title and action views share this listener through clickSelector, but only the
			// back button does anything here.
			if (v == backView) {
				finish();
			}
		}
	};

	@AutoInject(clickSelector = "OnClick", idFormat = "tl_?")
	TextView titleView;
	@AutoInject(clickSelector = "OnClick", idFormat = "tl_?")
	ImageButton backView;
	@AutoInject(clickSelector = "OnClick", idFormat = "tl_?")
	TextView actionView;
	@AutoInject
	LinearLayout contentLayout;

	// 初始程序
	@Override
	protected void initialize() {
		setStatus(Color.WHITE, true);// 状态栏设定
		titleView.setText("班级选择");// 设置标题
		actionView.setVisibility(View.VISIBLE);
		// The initial arguments give top-level nodes empty parent values, so a top-level leaf
		// would pass an empty "greadid" and only its own name.
		requestMain.loadSchoolTree(this, new DialogLoadingHandler<List<SchoolTreeInfo>>() {

			@Override
			public void postResult(ZWResult<List<SchoolTreeInfo>> result) {
				// 加载树，初始层级为0
				loadTree(contentLayout, result.bodyObj, 0, "", "", "");

			}
		});
	}

	/**
	 * nowNum is incremented on entry, so top-level rows see depth 1 and their children see depth
	 * 2. guid grows by ancestor ids with trailing commas, as "" then "7," then "7,12,", but it is
	 * only logged. name and fid hold only the direct parent's values.
	 */
	void loadTree(final LinearLayout layout, final List<SchoolTreeInfo> list, int nowNum,
			String guid, final String name, final String fid) {
		nowNum++;
		DebugUtil.i("guid", guid);
		// 遍历树
		for (int j = 0; j < list.size(); j++) {
			LinearLayout childLayout = null;
			TreeLineLayout itemLayout = null;
			final SchoolTreeInfo info = list.get(j);
			itemLayout = (TreeLineLayout) LayoutInflater.from(this).inflate(R.layout.tree_item, null);
			CheckBox chk = (CheckBox) itemLayout.findViewById(R.id.ti_chooseChx);
			chk.setVisibility(View.GONE);
			final TextView nameView = (TextView) itemLayout.findViewById(R.id.ti_nameView);
			final ImageButton btn = (ImageButton) itemLayout.findViewById(R.id.ti_expandBtn);
			nameView.setText(info.getText());
			nameView.setCompoundDrawables(CommonUtil.getDrawable(this, R.mipmap.icon_search), null, null, null);
			nameView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DebugUtil.e("id",info.getId()+"");
					String id = info.getId();
					Intent intent = new Intent(SchoolTreeCommonActivity.this, StudentManageActivity.class);
					intent.putExtra("classid", id);
					intent.putExtra("greadid", fid);
					// The parent and node names are joined with no separator, so "Grade 1" and
					// "Class 2" give "Grade 1Class 2".
					intent.putExtra("classname", name + info.getName());
					startActivityForResult(intent, 1);
				}
			});
			// 添加进线性布局里面
			layout.addView(itemLayout);

			// The node is kept on the row so collectCheckedIds can later tell parent rows from
			// leaf rows.
			itemLayout.treeInfo = info;

			// isEmpty is true for a null list or an empty one.
			if (org.springframework.util.CollectionUtils.isEmpty(info.getChildren())) {
				btn.setVisibility(View.GONE);

			} else {
				// 初始化线性布局
				childLayout = new LinearLayout(this);
				// Setting a listener makes the container clickable, so taps on its empty area stop
				// here.
				childLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				DisplayMetrics dm = getResources().getDisplayMetrics();
				// Each nesting level adds another 10dp left indent, converted to pixels; at
				// density 3 that is 30px.
				layoutParams.setMargins(((int) (10 * dm.density)), 0, 0, 0);
				childLayout.setOrientation(LinearLayout.VERTICAL);
				childLayout.setLayoutParams(layoutParams);
				itemLayout.addView(childLayout);

				// 递归配置下一级菜单
				loadTree(childLayout, info.getChildren(), nowNum, guid
						+ info.getId() + ",", info.getName(), info.getId());

				final LinearLayout finalChildLayout = childLayout;
				// The arrow is chosen after the toggle: down when the children are now shown, up
				// when they are hidden.
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 变更view状态
						finalChildLayout.setVisibility(finalChildLayout.isShown()
								?
								View.GONE
								:
								View.VISIBLE);
						btn.setImageResource(finalChildLayout.isShown()
								? R.mipmap.ico_blue_arrow_down
								: R.mipmap.ico_blue_arrow_up);

					}
				};

				// 第二层级除第一项外默认收起
				if (nowNum == 2 && j != 0) {
					// At depth 2, only the first sibling starts expanded; rows at other depths
					// start expanded.
					childLayout.setVisibility(View.GONE);
					btn.setImageResource(R.mipmap.ico_blue_arrow_up);
				}
				btn.setOnClickListener(listener);
				// This replaces the navigation listener set earlier, so a parent's name toggles
				// its children instead of opening the student screen.
				nameView.setOnClickListener(listener);
			}
		}

	}

	/**
	 * 设置所有子项的选择权
	 */
	void setAllChecked(ViewGroup viewgroup, boolean isChecked) {
		// Recursion goes depth-first through every nested ViewGroup, so it reaches the check boxes
		// of all descendant rows.
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View itemView = viewgroup.getChildAt(i);
			if (itemView instanceof CheckBox) {
				((CheckBox) itemView).setChecked(isChecked);
			} else if (itemView instanceof ViewGroup) {
				setAllChecked((ViewGroup) itemView, isChecked);
			}

		}
	}

	/**
	 * 收集所有选中的叶子节点id，以逗号分隔追加到ids
	 */
	void collectCheckedIds(ViewGroup viewgroup, StringBuffer ids) {

		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View itemView = viewgroup.getChildAt(i);
			if (itemView instanceof TreeLineLayout) {
				TreeLineLayout layout = (TreeLineLayout) itemView;

				// Parent rows are searched recursively, and only leaf rows contribute ids; two
				// checked leaves 4 and 9 give "4,9,".
				if (!CollectionUtils.isEmpty(layout.treeInfo.getChildren())) {
					collectCheckedIds((ViewGroup) itemView, ids);
				} else {
					CheckBox chk = (CheckBox) itemView.findViewById(R.id.ti_chooseChx);
					if (chk.isChecked())
						ids.append(layout.treeInfo.getId() + ",");
				}

			} else if (itemView instanceof ViewGroup) {
				// Plain containers such as the indented child layouts are walked through to reach
				// the rows inside them.
				collectCheckedIds((ViewGroup) itemView, ids);
			}

		}
	}

	/**
	 * 设置当前项的选择权
	 */
	void setItemChecked(ViewGroup viewgroup, boolean isChecked) {
		// Only a row itself gets its box set; any other group is just logged.
		if (viewgroup instanceof TreeLineLayout) {
			CheckBox chx = ((CheckBox) viewgroup.findViewById(R.id.ti_chooseChx));
			chx.setChecked(isChecked);

		}
		DebugUtil.e("ss", viewgroup.toString());
	}

	/**
	 * Listeners are attached in loadTree and through injection, so nothing is added here.
	 */
	@Override
	protected void addListener() {

	}

}
