/*
 * Entry screen for the mid-school leave flow: it sets the title, opens LeaveSchoolActivity from
 * jump, and listens on the event bus so an EVENT_CLOSE_LEAVE_ACTIVITY post finishes it together
 * with the list screen.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.view.View;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.event.ZWEventBus;

import com.torsalix.publicschool.R;
import com.torsalix.school.ui.fragment.TitleLightFragment;

@Controller(layoutId = R.layout.activity_leaveschool_pre, idFormat = "alp_?")
public class LeaveSchoolPreActivity extends BaseActivity {

	@AutoInject
	TitleLightFragment titleFragment;

	@Override
	protected void addListener() {
	}

	@AutoInject
	ZWEventBus bus;

	@Override
	protected void initialize() {
		setStatus(-1, true);
		bus.register(this);
		titleFragment.setTitle("中途离校");
	}
	
	@Override
	protected void onDestroy() {
		// Balances the register call in initialize, so the bus stops calling close on this
		// instance.
		bus.unregister(this);
		super.onDestroy();
	}
	
	@Subscribe(tag = "EVENT_CLOSE_LEAVE_ACTIVITY")
	public void close() {
		finish();
	}
	
	public void jump(View view) {
		startActivity(new Intent(this, LeaveSchoolActivity.class));
	}

}
