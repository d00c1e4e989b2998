/*
 * Hosts one ServicesFragment inside a LinearLayout made in code, passing it the type, clinic id
 * and doctor taken from the intent. changeFragment swaps fragments into that layout, adding each
 * one after the first to the back stack. The static fm exposes the fragment manager, and onDestroy
 * clears it only if it still holds this instance's manager.
 */
package com.meldenor.app2.activity.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.meldenor.app2.activity.base.BaseFragmentActivity;
import com.meldenor.app2.doctor.fragment.ServicesFragment;
import com.meldenor.app2.json.bean.DoctorBean;

public class ServicesActivity extends BaseFragmentActivity {

	private int type;
	private DoctorBean doctorBean;
	private int clinic_id;
	private LinearLayout layout;
	public static FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new LinearLayout(this);
		// A fixed id lets the fragment transactions target this code-built container through
		// layout.getId().
		layout.setId(1);
		setContentView(layout);

		getData();
		fm = getSupportFragmentManager();
		initFragment(new ServicesFragment(type, clinic_id, doctorBean));
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void onDestroy() {
		if (fm == getSupportFragmentManager()) {
			fm = null;
		}
		super.onDestroy();
	}

	public void getData() {
		if (getIntent() != null) {

			// Defaults when extras are missing: type 2 and clinic id 0; doctorBean is null.
			type = getIntent().getIntExtra("type", 2);
			clinic_id = getIntent().getIntExtra("clinic_id", 0);
			doctorBean = (DoctorBean) getIntent()
					.getSerializableExtra("doctorBean");
		}

	}

	public void changeFragment(Fragment f) {
		changeFragment(f, false);
	}

	public void initFragment(Fragment f) {
		changeFragment(f, true);
	}

	private void changeFragment(Fragment f, boolean init) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(layout.getId(), f);
		if (!init) {
			// 不是添加第一个fragment时才加入回退栈
			ft.addToBackStack(null);
		}
		ft.commit();
	}
}
