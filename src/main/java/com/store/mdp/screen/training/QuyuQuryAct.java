/*
 * Lets the user choose a province, city and district through the three chooser screens, then posts
 * them with a typed address to check which agents cover that area. Each row click starts a chooser
 * for a request code; onActivityResult stores the returned name and id and clears the choices
 * below it. On submit, onClick validates the choices, and getDatas empties the shared listDatas,
 * posts the ids, shows the server message and fills the list from the agents array in the reply.
 * The ids live only in fields, so a city can be chosen only after a province, and a district only
 * after a city.
 */
package com.store.mdp.screen.training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.AgentVo;
import com.store.mdp.model.DataView;
import com.store.mdp.screen.adt.AgentAdt;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.EditTextWithDel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuyuQuryAct extends TitleBarActivity implements View.OnClickListener {
	@ViewInject(R.id.lst_list)
	ListView lst_list;
	/**
	 * Set to this in onCreate, which must happen before the AgentAdt is built from it.
	 */
	private Context mContext;
	private String address;
	@ViewInject(R.id.btnSubmit)
	private Button btnSubmit;
	@ViewInject(R.id.rlyProvince)
	private RelativeLayout rlyProvince;
	@ViewInject(R.id.rlyCity)
	private RelativeLayout rlyCity;
	@ViewInject(R.id.rlyQu)
	private RelativeLayout rlyQu;
	@ViewInject(R.id.txtProvince)
	private TextView txtProvince;
	@ViewInject(R.id.txtCity)
	private TextView txtCity;
	@ViewInject(R.id.txtQu)
	private TextView txtQu;
	@ViewInject(R.id.edtAddress)
	private EditTextWithDel edtAddress;
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	/**
	 * The ids below are sent in the request; the names are only used to decide whether a level has
	 * been chosen.
	 */
	protected String mCurrentDistrictName = "";
	protected String provinceId;
	protected String cityId;
	protected String districtId;
	@ViewInject(R.id.searchInfo)
	private TextView searchInfo;
	private ArrayList<AgentVo> listDatas = new ArrayList<AgentVo>();
	private AgentAdt itemAdt;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quyu_layout);
		ViewUtils.inject(this);
		setBarBackBtn(true);
		setTitleBarText("区域查询");
		mContext = this;
		itemAdt = new AgentAdt(mContext, listDatas);
	}

	@Override
	public void onStart() {
		super.onStart();
		btnSubmit.setOnClickListener(this);
		rlyProvince.setOnClickListener(this);
		rlyCity.setOnClickListener(this);
		rlyQu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// The names are read back from the labels, so what the user sees decides the
			// validation.
			mCurrentProviceName = txtProvince.getText().toString();
			mCurrentCityName = txtCity.getText().toString();
			mCurrentDistrictName = txtQu.getText().toString();
			address = edtAddress.getText().toString().trim();
			// A province is always required. The city and district are required only when an
			// address is typed: a province alone with an empty address is posted, but address "X"
			// with no city shows the city toast and posts nothing.
			if (StringUtils.isEmpty(mCurrentProviceName)) {
				UIUtil.showToastl(mContext, "请选择省份！");
				break;
			}
			if (!StringUtils.isEmpty(address)) {
				if (StringUtils.isEmpty(mCurrentProviceName)) {
					UIUtil.showToastl(mContext, "请选择省份！");
					break;
				}
				if (StringUtils.isEmpty(mCurrentCityName)) {
					UIUtil.showToastl(mContext, "请选择城市！");
					break;
				}
				if (StringUtils.isEmpty(mCurrentDistrictName)) {
					UIUtil.showToastl(mContext, "请选择区！");
					break;
				}
			}
			getDatas();
			break;

		case R.id.rlyProvince:
			loadNextForResult(ChooseProvinceAct.class, 1000);
			break;
		case R.id.rlyCity:
			// The city chooser needs provinceId to build its request path, so it only opens once a
			// province name is held.
			if (StringUtils.isEmpty(mCurrentProviceName)) {
				UIUtil.showToastl(mContext, "请选择省份！");
				break;
			} else {
				loadNextForResult(ChooseCityAct.class, 2000, new String[][] { { "provinceId", provinceId } });
			}
			break;
		case R.id.rlyQu:
			if (StringUtils.isEmpty(mCurrentCityName)) {
				UIUtil.showToastl(mContext, "请选择城市！");
				break;
			} else {
				// The district chooser needs cityId for its request path, so it only opens once a
				// city name is held.
				loadNextForResult(ChooseQuAct.class, 3000, new String[][] { { "cityId", cityId } });
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Only the request code is checked, not the result code. A chooser that closes without
			// a result gives null data, and the NullPointerException from getStringExtra is caught
			// here, leaving every choice as it was.
			if (requestCode == 1000) {
				mCurrentProviceName = data.getStringExtra("proviceName");
				provinceId = data.getStringExtra("provinceId");
				txtProvince.setText(mCurrentProviceName);
				// A new province drops the city and district chosen under the old one.
				mCurrentCityName = "";
				cityId = null;
				txtCity.setText("");
				districtId = null;
				txtQu.setText("");
			} else if (requestCode == 2000) {
				mCurrentCityName = data.getStringExtra("CityName");
				cityId = data.getStringExtra("cityId");
				// The city name is set so the district row opens, and the old districtId is
				// dropped so it cannot be posted under the new city.
				txtCity.setText(mCurrentCityName);
				// A new city drops the district chosen under the old one.
				districtId = null;
				txtQu.setText("");
			} else if (requestCode == 3000) {
				mCurrentDistrictName = data.getStringExtra("DistrictName");
				districtId = data.getStringExtra("districtId");
				txtQu.setText(mCurrentDistrictName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On Android, JSONObject.put with a null value removes the key, so a city or district that has
	 * not been chosen is left out. For example, a province alone with an empty address gives only
	 * provinceId and an empty address.
	 */
	private String initParams() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("provinceId", provinceId);
			obj.put("cityId", cityId);
			obj.put("districtId", districtId);
			obj.put("address", address);
		} catch (Exception e) {
		}
		Log.e("QueryLog", obj.toString());
		return obj.toString();
	}

	private void getDatas() {
		beginLoading();
		// Clearing the list and notifying the adapter before the request removes the previous
		// results right away, even if this request fails.
		listDatas.clear();
		itemAdt.notifyDataSetChanged();
		String api = "http://www.mdp-store.example/agentmobilehbl/api/1/address/checkAvailable";
		DataView dataView = new DataView() {
			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
					Log.e("QueryLog", "statistics_rebate_list" + result);
					endLoading();
					if (apiResult != null) {
						// The server message is shown whether or not the check succeeded; the
						// agents list is parsed only on success.
						searchInfo.setText(apiResult.message);
						if (apiResult.success()) {
							init_data(result);
						} else {
							UIUtil.showErrorMsg(mContext, apiResult);
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
				endLoading();
			}
		};
		RequestUtils.getDataFromUrlByPost(mContext, api, initParams(), dataView, "", true, true);
	}

	private void init_data(String msg_result) {
		try {
			lst_list.setVisibility(View.VISIBLE);
			Type type = new TypeToken<List<AgentVo>>() {
			}.getType();
			// The agents array is read from the full reply body, so a reply without that key
			// throws a JSONException, which is caught and leaves the list empty.
			List<AgentVo> resultLsts = GsonUtils.jsonToList(new JSONObject(msg_result).getString("agents"), type);
			if (resultLsts != null && resultLsts.size() > 0) {
				// containsAll compares through AgentVo.equals; since the list was cleared before
				// the request, a nonempty batch is normally appended whole.
				if (!listDatas.containsAll(resultLsts)) {
					listDatas.addAll(resultLsts);
				}
				showData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showData() {
		itemAdt.setData(listDatas);
		lst_list.setAdapter(itemAdt);
	}
}
