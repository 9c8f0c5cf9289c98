/*
 * Shows the settings screen: a SettingsFragment placed in fragment_container, under a title bar
 * whose left area closes the activity.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.fragment.SettingsFragment;
import com.ralneria.easeui.widget.MyTitleBar;

public class SettingActivity extends BaseActivity {

	private SettingsFragment settingsFragment;
	RelativeLayout fragment_container;
	private MyTitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		fragment_container = (RelativeLayout)findViewById(R.id.fragment_container);
		settingsFragment = new SettingsFragment();

		// The fragment is added only on a fresh start, because after recreation the fragment
		// manager restores the earlier one and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, settingsFragment).commit();
		}
		titleBar = (MyTitleBar)findViewById(R.id.title_bar);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
