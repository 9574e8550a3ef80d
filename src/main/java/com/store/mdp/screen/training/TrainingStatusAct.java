/*
 * Read-only screen showing a training's name, dates, fee and address from the "training" intent
 * extra. onCreate injects the views, reads the extra and runs initView inside one try. A missing
 * or wrong-typed extra is caught there, so the fields stay unfilled while the screen still opens.
 */
package com.store.mdp.screen.training;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.model.Training;

public class TrainingStatusAct extends TitleBarActivity {

	@ViewInject(R.id.imgBack)
	private ImageView imgBack;

	@ViewInject(R.id.btnSubmit)
	private Button btnSubmit;

	@ViewInject(R.id.startTimeTxt)
	private TextView startTimeTxt;

	@ViewInject(R.id.endtTimeTxt)
	private TextView endtTimeTxt;

	@ViewInject(R.id.txtName)
	private TextView txtName;

	@ViewInject(R.id.priceTxt)
	private TextView priceTxt;

	@ViewInject(R.id.addressTxt)
	private TextView addressTxt;
	/**
	 * Set once in onCreate from the intent. initView calls its getters directly, so it must be
	 * non-null by then.
	 */
	Training training = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.training_status_layout);
		ViewUtils.inject(this);
		try {
			training = (Training) this.getIntent().getSerializableExtra(
					"training");
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpBack();
			}

		});
		// Shows the same details as the sign-up screen except the expiry date and the arrangement.
		txtName.setText(training.getName());
		startTimeTxt.setText(training.getStartDateStr());
		endtTimeTxt.setText(training.getEndDateStr());
		priceTxt.setText(training.getRegistrationFee());
		addressTxt.setText(training.getAddress());
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}
}
