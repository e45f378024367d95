/*
 * Lists the classes passed in the intent's list extra as contact rows, each titled with grade name
 * plus class name. Tapping a row opens FamilyContactActivity for that class id. Nothing is fetched
 * here, and an empty or absent list leaves the container empty.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.event.ZWEventBus;

import com.torsalix.publicschool.R;
import com.torsalix.school.entity.ClassInfo;
import com.torsalix.school.ui.fragment.TitleLightFragment;

import java.util.List;

import org.springframework.util.CollectionUtils;

@Controller(idFormat = "ac_?", layoutId = R.layout.activity_classlist)
public class ClassListActivity extends BaseActivity {

	@AutoInject
	TitleLightFragment titleFragment;

	@AutoInject
	LinearLayout container;

	@AutoInject
	ZWEventBus bus;

	@Override
	protected void initialize() {
		setStatus(-1, true);
		// Registered here and unregistered in onDestroy, before the superclass runs.
		bus.register(this);

		titleFragment.setTitle("家长通讯录");

		// Unchecked cast of the serialized extra; a missing extra gives null, which the emptiness
		// check handles.
		List<ClassInfo> classList = (List<ClassInfo>) getIntent().getSerializableExtra("list");
		if (!CollectionUtils.isEmpty(classList)) {
			for (final ClassInfo classInfo : classList) {
				View view = LayoutInflater.from(this).inflate(R.layout.item_contact, null);
				TextView title = (TextView) view.findViewById(R.id.title);
				TextView number = (TextView) view.findViewById(R.id.number);
				ImageView headView = (ImageView) view.findViewById(R.id.ic_headView);
				headView.setImageResource(R.mipmap.icon_householder);
				// The number field is hidden, so each row shows only the class title and icon.
				number.setVisibility(View.GONE);
				// Grade and class name are joined without a separator.
				title.setText(classInfo.getGradename() + classInfo.getClassname());
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ClassListActivity.this, FamilyContactActivity.class);
						intent.putExtra("classid", classInfo.getClassid());
						startActivity(intent);
					}
				});
				container.addView(view);
			}
		}

	}

	@Override
	protected void addListener() {
	}

	@Override
	protected void onDestroy() {
		bus.unregister(this);
		super.onDestroy();
	}

}
