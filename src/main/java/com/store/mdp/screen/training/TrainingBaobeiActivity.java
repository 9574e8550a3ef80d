/*
 * Lets an agent register the attendees for training: one required attendee and an optional second
 * one. onCreate loads the profile from basicInfo and fills the six fields. From applyFlag it
 * either unlocks the form and shows the submit button, or hides the button and locks the fields.
 * Submit validates the input, asks for confirmation, and then updateAgent posts the body built by
 * initParams along with the userID taken from the profile. Form values move through the attend
 * fields, which the submit click sets just before initParams reads them.
 */
package com.store.mdp.screen.training;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataView;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.IDCard;
import com.store.mdp.util.RegexUtil;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.AlertDialogUI;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingBaobeiActivity extends TitleBarActivity {

	@ViewInject(R.id.imgBack)
	private ImageView imgBack;

	@ViewInject(R.id.btnSubmit)
	private Button btnSubmit;

	@ViewInject(R.id.edtUserName)
	private EditText edtUserName;

	@ViewInject(R.id.edtUserPhoen)
	private EditText edtUserPhoen;

	@ViewInject(R.id.edtUserCard)
	private EditText edtUserCard;

	@ViewInject(R.id.edtUserName2)
	private EditText edtUserName2;

	@ViewInject(R.id.edtUserPhoen2)
	private EditText edtUserPhoen2;

	@ViewInject(R.id.edtUserCard2)
	private EditText edtUserCard2;

	@ViewInject(R.id.txtTip)
	private TextView txtTip;

	/**
	 * This and the five fields below are copied from the form on each submit click and read later
	 * by initParams, so the request carries the values as they were when submit was pressed.
	 */
	private String attendName;

	private String attendPhone;

	private String attendId;

	private String secondAttendName;

	private String secondAttendPhone;

	private String secondAttendId;

	/**
	 * Set to this in onCreate before loadProfile runs, since the requests and alerts all take it.
	 */
	private Context mContext;

	/**
	 * Comes from the profile's applyFlag; 0 keeps the form editable, and any other value locks it.
	 */
	int applyFlag = 0;

	/**
	 * Profile id from basicInfo, sent back as "id" in the update. It stays empty if the profile
	 * response has not arrived before submit.
	 */
	String userID = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.training_baobei_layout);
		ViewUtils.inject(this);
		mContext = this;
		initView();
		loadProfile();
	}

	private void initView() {
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				attendName = edtUserName.getText().toString();
				attendPhone = edtUserPhoen.getText().toString();
				attendId = edtUserCard.getText().toString();
				secondAttendName = edtUserName2.getText().toString();
				secondAttendPhone = edtUserPhoen2.getText().toString();
				secondAttendId = edtUserCard2.getText().toString();
				// Checks run in order and stop at the first failure, so each click shows at most
				// one alert. The first attendee needs a name, phone and id card, and the id must
				// pass IDCardValidate.
				if (StringUtils.isEmpty(attendName)) {
					UIUtil.alert(mContext, "请输入姓名！");
				} else if (StringUtils.isEmpty(attendPhone)) {
					UIUtil.alert(mContext, "请输入手机号！");
				} else if (StringUtils.isEmpty(attendId)) {
					UIUtil.alert(mContext, "请输入身份证号！");
				} else {
					try {
						if (!IDCard.IDCardValidate(attendId)) {
							UIUtil.alert(mContext, "请输入正确的身份证号！");
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// The second attendee is optional, but once any field is filled all must be valid
					if (!StringUtils.isEmpty(secondAttendName)
							|| !StringUtils.isEmpty(secondAttendPhone)
							|| !StringUtils.isEmpty(secondAttendId)) {
						if (StringUtils.isEmpty(secondAttendName)) {
							UIUtil.alert(mContext, "请输入第二参会人姓名！");
							return;
						}
						if (StringUtils.isEmpty(secondAttendPhone)) {
							UIUtil.alert(mContext, "请输入第二参会人手机号！");
							return;
						}
						if (!RegexUtil.regexTelNum(secondAttendPhone)) {
							UIUtil.alert(mContext, "请输入正确的手机号！");
							return;
						}
						if (StringUtils.isEmpty(secondAttendId)) {
							UIUtil.alert(mContext, "请输入第二参会人身份证号！");
							return;
						}
						try {
							if (!IDCard.IDCardValidate(secondAttendId)) {
								UIUtil.alert(mContext, "请输入正确的第二参会人身份证号！");
								return;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					// Validation has passed, but nothing is sent until the user confirms; cancel
					// just closes the dialog and leaves the form as it was.
					final AlertDialogUI dialogUI = new AlertDialogUI(
							TrainingBaobeiActivity.this);
					dialogUI.setTitle("提示");
					dialogUI.setMessage("仅限会员报备，联系人一但填写将不能更改");
					dialogUI.setPositiveButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogUI.dismiss();
							updateAgent();
						}
					});
					dialogUI.setNegativeButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogUI.dismiss();

						}
					});
				}
			}
		});
	}

	private void loadProfile() {
		try {
			final String searchUrl = "https://www.shop.example/agentmobilehbl/api/1/profile/basicInfo";
			DataView getData = new DataView() {
				@Override
				public void onGetDataSuccess(String data, String requestTag) {
					JSONObject obj;
					try {
						obj = new JSONObject(data);
						// getInt and getString throw on a missing key. The catch then skips every
						// later step, so later fields stay empty and the applyFlag branch is not
						// applied, which leaves the layout's default visibility.
						applyFlag = obj.getInt("applyFlag");
						userID = obj.getString("id");
						edtUserName.setText(obj.getString("legalPerson"));
						edtUserPhoen.setText(obj.getString("phone"));
						edtUserCard.setText(obj.getString("identityCard"));
						// The second attendee's name and phone come from the profile's description
						// and hotline keys; initParams writes them back under the same keys.
						edtUserName2.setText(obj.getString("description"));
						edtUserPhoen2.setText(obj.getString("hotline"));
						edtUserCard2.setText(obj.getString("identityCard2"));
						// 0 shows the tip and submit button and enables the first id field and the
						// three second-attendee fields; any other value hides both views and
						// disables those four fields.
						if (applyFlag == 0) {
							txtTip.setVisibility(View.VISIBLE);
							btnSubmit.setVisibility(View.VISIBLE);
							edtUserCard.setEnabled(true);
							edtUserName2.setEnabled(true);
							edtUserPhoen2.setEnabled(true);
							edtUserCard2.setEnabled(true);

						} else {
							btnSubmit.setVisibility(View.GONE);
							txtTip.setVisibility(View.GONE);
							edtUserCard.setEnabled(false);
							edtUserName2.setEnabled(false);
							edtUserPhoen2.setEnabled(false);
							edtUserCard2.setEnabled(false);
						}

					} catch (Exception e) {
						e.printStackTrace();

					}
				}

				@Override
				public void onGetDataFailured(String error, String requestTag) {
				}
			};
			RequestUtils.getDataFromUrl(mContext, searchUrl, getData, "", true,
					false);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void updateAgent() {

		try {
			final String searchUrl = "https://www.shop.example/agentmobilehbl/api/1/profile/updateAgent";
			DataView getData = new DataView() {
				@Override
				public void onGetDataSuccess(String data, String requestTag) {

					final APIResult apiRes = GsonUtils.jsonToClass(data,
							APIResult.class);
					Log.e("Dev", data);
					if (apiRes != null) {
						try {
							// On success the dialog's button closes it and finishes the activity.
							// On failure only an alert is shown, and the form stays open for
							// another try.
							if (apiRes.success()) {
								final AlertDialogUI dialogUI = new AlertDialogUI(
										TrainingBaobeiActivity.this);
								dialogUI.setTitle("提示");
								dialogUI.setMessage(apiRes.message);
								dialogUI.setPositiveButton("确定",
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dialogUI.dismiss();
												finish();
											}
										});
							} else {
								UIUtil.alert(mContext, apiRes.message);

							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onGetDataFailured(String error, String requestTag) {
				}
			};
			// This is a POST, unlike the GET requests elsewhere, and initParams builds the body at
			// this moment from the attend fields and userID.
			RequestUtils.getDataFromUrlByPost(mContext, searchUrl, initParams(),
					getData, "", true, false);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the JSON body for updateAgent from userID, the first attendee's id card, and the
	 * second attendee's id card, phone and name. Empty second-attendee fields are sent as empty
	 * strings.
	 */
	private String initParams() {
		JSONObject jbody = new JSONObject();
		try {
			jbody.put("id", userID);
			jbody.put("identityCard", attendId);
			jbody.put("identityCard2", secondAttendId);
			jbody.put("hotline", secondAttendPhone);
			jbody.put("description", secondAttendName);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return jbody.toString();
	}
}
