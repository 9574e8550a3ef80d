/*
 * Form for creating or editing a delivery address. When the intent carries an OutputAddress, the
 * fields are prefilled and type becomes 2, so the saved request also carries address_id. A popup
 * with three linked wheels picks province, city and district. Each change refilters the lower
 * levels from the full provinceList, cityList and districtLis lists loaded by initProvinceDatas.
 * Submit checks the inputs in order and posts them in a signed request, and an errorcode of "00"
 * calls jumpBack and finishes.
 */
package com.store.mdp.screen.usercenter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.MD5Util;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.CityModel;
import com.store.mdp.model.DataView;
import com.store.mdp.model.DistrictModel;
import com.store.mdp.screen.adt.CityWheelAdapter;
import com.store.mdp.screen.adt.DistrictWheelAdapter;
import com.store.mdp.screen.adt.ProvinceWheelAdapter;
import com.store.mdp.screen.model.OutputAddress;
import com.store.mdp.screen.model.OutputAddressList;
import com.store.mdp.sharedata.SharedPre;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.EditTextWithDel;
import com.store.mdp.view.widget.OnWheelChangedListener;
import com.store.mdp.view.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewAddressAct extends TitleBarActivity implements
		View.OnClickListener, OnWheelChangedListener {
	@ViewInject(R.id.edtName)
	private EditTextWithDel edtName;
	@ViewInject(R.id.edtMobile)
	private EditTextWithDel edtMobile;
	@ViewInject(R.id.edtAddress)
	private EditTextWithDel edtAddress;
	@ViewInject(R.id.txtProvince)
	private TextView txtProvince;
	@ViewInject(R.id.rlyProvince)
	private RelativeLayout rlyProvince;

	@ViewInject(R.id.btnSubmit)
	private Button btnSubmit;

	private Context mContext;
	/**
	 * Read from the edit fields on submit and sent by initParams.
	 */
	private String name, mobile, address;
	WheelView mViewProvince;
	WheelView mViewCity;
	WheelView mViewDistrict;

	/**
	 * Set by prefill and by wheel changes, and sent as colProvince, colCity and colArea.
	 */
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	/**
	 * Kept alongside the names, but initParams sends only the names.
	 */
	protected String provinceId, cityId, districtId;
	/**
	 * Rebuilt on each wheel change, and the city and district wheel positions index into these
	 * lists.
	 */
	protected List<CityModel> mcityList = new ArrayList<CityModel>();
	protected List<DistrictModel> mdistrictLis = new ArrayList<DistrictModel>();
	protected String mCurrentDistrictName = "";

	/**
	 * 1 means a new address, 2 means an edit of addressId.
	 */
	int type =1;
	String addressId ="";

	/**
	 * Non-null only while the picker popup is open.
	 */
	private PopupWindow addressWindow = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_address_layout);
		ViewUtils.inject(this);
		mContext = this;
		// Must come before the picker can open, because setUpData and both filters read the three
		// full lists.
		initProvinceDatas();

		try {
			// With no "address" extra this is null and the form stays in create mode.
			OutputAddress address = (OutputAddress) getIntent().getSerializableExtra("address");
			if(address!=null){

				type = 2;
				addressId = address.getColID();
				showAddress(address);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	void showAddress(OutputAddress address){
		edtName.setText(address.getColName());
		edtMobile.setText(address.getColPhone());
		edtAddress.setText(address.getColAddress());
		// The label joins the three parts with no separator.
		txtProvince.setText(address.getColProvince()+address.getColCity()+address.getColArea());
		mCurrentProviceName = address.getColProvince();
		mCurrentCityName = address.getColCity();
		mCurrentDistrictName = address.getColArea();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set in onStart, so they are set again on every restart. setOnClickListener replaces the
		// old listener, so clicks are not doubled.
		btnSubmit.setOnClickListener(this);
		rlyProvince.setOnClickListener(this);

		setBarBackBtn(true);
		setTitleBarText("新增地址");

	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A change at one level resets every level below it: province calls updateCities, which
		// ends in updateAreas.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			// A district change touches only the district name and id.
			mCurrentDistrictName = mdistrictLis.get(newValue).getName();
			districtId = mdistrictLis.get(newValue).getId();
		}
	}

	/**
	 * 设置省市区
	 */
	private void setUpData() {

		// The city and district wheels are filled from the province wheel's current item.
		// updateCities already calls updateAreas, so the areas are built twice here.
		mViewProvince.setViewAdapter(new ProvinceWheelAdapter(this,
				provinceList));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(6);

		mViewCity.setVisibleItems(6);
		mViewDistrict.setVisibleItems(6);
		updateCities();
		updateAreas();
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		// Requires the selected province to have a city at this position, or get throws.
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mcityList.get(pCurrent).getName();
		cityId = mcityList.get(pCurrent).getId();
		mdistrictLis = initAreas(mcityList.get(pCurrent).getId());
		if (mdistrictLis == null) {
			mdistrictLis = new ArrayList<DistrictModel>();
		}
		mViewDistrict.setViewAdapter(new DistrictWheelAdapter(this,
				mdistrictLis));
		// Resets to the first district so the name and id set below match what the wheel shows.
		mViewDistrict.setCurrentItem(0);
		// 区默认选中第一项
		if (mdistrictLis.size() > 0) {
			mCurrentDistrictName = mdistrictLis.get(0).getName();
			districtId = mdistrictLis.get(0).getId();
		} else {
			mCurrentDistrictName = "";
			districtId = null;
		}
	}

	private List<DistrictModel> initAreas(String cityId) {
		List<DistrictModel> areas = new ArrayList<DistrictModel>();

		// Keeps input order and matches by equals. For city id "12", every district whose city_id
		// is "12" is picked.
		for (int index = 0; index < districtLis.size(); index++) {
			if (districtLis.get(index).getCity_id().equals(cityId)) {
				areas.add(districtLis.get(index));
			}
		}
		return areas;
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {

		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = provinceList.get(pCurrent).getName();
		provinceId = provinceList.get(pCurrent).getId();
		mcityList = initCitys(provinceList.get(pCurrent).getId());
		if (mcityList == null) {
			mcityList = new ArrayList<CityModel>();
		}
		mViewCity.setViewAdapter(new CityWheelAdapter(this, mcityList));
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	private List<CityModel> initCitys(String provinceId) {
		List<CityModel> citys = new ArrayList<CityModel>();
		for (int index = 0; index < cityList.size(); index++) {
			if (cityList.get(index).getProvince_id().equals(provinceId)) {
				citys.add(cityList.get(index));
			}
		}
		return citys;
	}

	/**
	 * Builds a fresh popup and fresh wheels on each open, and the wheel fields then point at this
	 * popup's views.
	 */
	private void choseProvinceCity() {
		View view = LinearLayout.inflate(mContext,
				R.layout.chose_address_pop, null);
		addressWindow = new PopupWindow(mContext);
		mViewProvince = (WheelView) view.findViewById(R.id.id_province);
		mViewCity = (WheelView) view.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
		Button mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);

		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);
		mBtnConfirm.setOnClickListener(this);

		// Clears addressWindow when the popup closes by an outside touch, not only on confirm.
		addressWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (addressWindow != null) {
					addressWindow.dismiss();
					addressWindow = null;
				}
			}
		});

		setUpData();

		addressWindow.setBackgroundDrawable(null);
		// A background drawable is set so that outside touches can dismiss the popup.
		addressWindow.setBackgroundDrawable(new ColorDrawable(mContext
				.getResources().getColor(R.color.transparent)));
		addressWindow.setWidth(LayoutParams.MATCH_PARENT);
		addressWindow.setHeight(LayoutParams.WRAP_CONTENT);
		addressWindow.setOutsideTouchable(true);
		addressWindow.setFocusable(true);
		addressWindow.setContentView(view);
		addressWindow.setAnimationStyle(R.style.AnimBottom);

		addressWindow.showAtLocation((View) findViewById(R.id.srl_mine_address),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Confirm copies the current names to the label. onChanged has already stored them, so
		// closing by an outside touch keeps the new choice even though the label stays old.
		case R.id.btn_confirm:
			showSelectedResult();
			if (addressWindow != null) {
				addressWindow.dismiss();
				addressWindow = null;
			}
			break;
		case R.id.btnSubmit:
			name = edtName.getText().toString().trim();
			mobile = edtMobile.getText().toString().trim();
			address = edtAddress.getText().toString().trim();
			// Only the first failing check is shown. A province counts as chosen once a wheel is
			// shown or the form is prefilled.
			if (StringUtils.isEmpty(name)) {
				UIUtil.showToastl(mContext, "请输入收件人！");
			} else if (StringUtils.isEmpty(mobile)) {
				UIUtil.showToastl(mContext, "请输入手机号！");
			} else if (StringUtils.isEmpty(mCurrentProviceName)) {
				UIUtil.showToastl(mContext, "请选择省市区！");
			} else if (StringUtils.isEmpty(address)) {
				UIUtil.showToastl(mContext, "请确认具体街道信息！");
			} else {
				save();
			}
			break;
		case R.id.rlyProvince:
			choseProvinceCity();
			break;
		default:
			break;
		}

	}

	/**
	 * 显示省市区的选择结果
	 */
	private void showSelectedResult() {
		txtProvince.setText(mCurrentProviceName + mCurrentCityName + mCurrentDistrictName);
	}

	private void save() {
		String url = "https://www.shop.example/webapi/api/ws/ws_sp_address_set";
		DataView dataView = new DataView() {

			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					OutputAddressList apiResult = GsonUtils
							.jsonToClass(result, OutputAddressList.class);
					if (apiResult != null ) {
						// Only "00" counts as saved. Other codes and failures leave the screen
						// open with no message, and a null errorcode throws into the catch.
						if(apiResult.errorcode.equals("00")) {
						jumpBack();
						finish();

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
			}
		};
		RequestUtils.getDataFromUrlByPost(mContext, url, initParams(), dataView,
				"", false, true);
	}

	private String initParams() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", "YOUR_APP_KEY");
			// One timestamp goes into both apptime and the sign, so both must come from this
			// single call.
			String nowTime = MD5Util.getNormolTime() ;
			obj.put("apptime", nowTime);
			obj.put("method", "ws_sp_address_set");

			obj.put("dealer_id",
					SharedPre.getAccessToken(mContext,
							SharedPre.ShareKey.access_token));

			obj.put("sign", MD5Util.getMD5Sign("ws_sp_address_set", nowTime) );

			// Only edits send address_id, so a create request has no such key.
			if(type ==2){
				obj.put("address_id", addressId);
			}

			obj.put("colName", name);
			obj.put("colPhone", mobile);
			obj.put("colProvince", mCurrentProviceName);
			obj.put("colCity", mCurrentCityName);
			obj.put("colArea", mCurrentDistrictName);
			obj.put("colAddress", address);
			obj.put("colFirst", "0");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
