/*
 * Lets the user fill in and submit a new sales terminal record: name, owner, phone, street
 * address, a terminal type picked on another screen, and a province/city/district picked in a
 * pop-up with three wheels. The three wheels are linked. Turning the province wheel filters
 * cityList into mcityList, and that in turn filters districtLis into mdistrictLis. The current
 * names and ids are kept in fields that the submit step reads later. Pressing submit checks the
 * text fields and the chosen type, then posts initParams() as JSON to the save endpoint. On
 * success it leaves the screen.
 */
package com.store.mdp.screen.usercenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.CityModel;
import com.store.mdp.model.DataView;
import com.store.mdp.model.DistrictModel;
import com.store.mdp.model.SalesType;
import com.store.mdp.screen.adt.CityWheelAdapter;
import com.store.mdp.screen.adt.DistrictWheelAdapter;
import com.store.mdp.screen.adt.ProvinceWheelAdapter;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.StringUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.EditTextWithDel;
import com.store.mdp.view.widget.OnWheelChangedListener;
import com.store.mdp.view.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 新增终端
 */
public class NewEndSalesAct extends TitleBarActivity implements View.OnClickListener, OnWheelChangedListener {
	/**
	 * These views are filled by ViewUtils.inject in onCreate, so they are null before that call.
	 */
	@ViewInject(R.id.edtName)private EditTextWithDel edtName;/*名称*/
	@ViewInject(R.id.edtUserName)private EditTextWithDel edtUserName;/*负责人*/
	@ViewInject(R.id.edtMobile)private EditTextWithDel edtMobile;/*联系电话*/
	@ViewInject(R.id.edtAddress)private EditTextWithDel edtAddress;/*地址*/
	@ViewInject(R.id.rlyProvince)private RelativeLayout rlyProvince;/*省市区*/
	@ViewInject(R.id.rlyType)private RelativeLayout rlyType;/*终端类型*/
	
	@ViewInject(R.id.txtProvince)private TextView txtProvince;/*当前位置*/
	@ViewInject(R.id.txtType)private TextView txtType;/*终端类型*/

	@ViewInject(R.id.btnSubmit)private Button btnSubmit;/*提交*/

	private Context mContext;
    /**
     * These are snapshots of the trimmed form text, taken when submit is pressed; initParams reads
     * them, so they always hold the values from the latest submit.
     */
    private String name, userName, mobile,customType, address;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_endsales_layout);
		// Injection must come after setContentView, because it looks the annotated ids up in the
		// inflated layout.
		ViewUtils.inject(this);
		mContext = this;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Listeners are attached in onStart, so they are set again each time the screen becomes
		// visible; this activity is the single handler for submit, both rows and the popup's
		// confirm button.
		btnSubmit.setOnClickListener(this);
		rlyProvince.setOnClickListener(this);
		rlyType.setOnClickListener(this);
		setBarBackBtn(true);
		setTitleBarText("终端录入");
	}

	/**
	 * All three wheels share this listener and are told apart by identity. A province change
	 * cascades to cities and then districts, because updateCities ends by calling updateAreas. A
	 * city change rebuilds only the districts. A district change records only the row at newValue.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			mCurrentDistrictName = mdistrictLis.get(newValue).getName();
			districtId = mdistrictLis.get(newValue).getId();
		}
	}

	/**
	 * These are the filtered slices shown on the city and district wheels; a wheel's current item
	 * is used directly as an index into them.
	 */
	protected List<CityModel> mcityList = new ArrayList<CityModel>();
	protected List<DistrictModel> mdistrictLis = new ArrayList<DistrictModel>();
	protected String mCurrentProviceName, mCurrentDistrictName = "", mCurrentCityName;
	/**
	 * These ids are sent in the request. They stay null until the region popup has been opened
	 * once, and districtId is null when the chosen city has no districts.
	 */
	protected String provinceId, cityId, districtId;
	/**
	 * 初始化数据
	 */
	private void setUpData() {
		// After this runs, the three wheels and the current names and ids all point at the
		// province wheel's current row, the first city of that province and its first district.
		mViewProvince.setViewAdapter(new ProvinceWheelAdapter(this, provinceList));
		mViewProvince.setVisibleItems(6);
		mViewCity.setVisibleItems(6);
		mViewDistrict.setVisibleItems(6);
		updateCities();
		updateAreas();
	}

	/**
	 * 更新区域
	 */
	private void updateAreas() {
		// The city list must not be empty here, since get(pCurrent) on an empty list throws
		// IndexOutOfBoundsException.
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mcityList.get(pCurrent).getName();
		cityId = mcityList.get(pCurrent).getId();
		mdistrictLis = initAreas(mcityList.get(pCurrent).getId());
		if (mdistrictLis == null) {
			mdistrictLis = new ArrayList<DistrictModel>();
		}
		mViewDistrict.setViewAdapter(new DistrictWheelAdapter(this, mdistrictLis));
		// The district wheel is reset to row 0 and its name and id are mirrored. For a city with
		// no districts, the name becomes "" and districtId becomes null.
		mViewDistrict.setCurrentItem(0);
		mCurrentDistrictName = mdistrictLis.size() > 0 ? mdistrictLis.get(0).getName() : "";
		districtId = mdistrictLis.size() > 0 ? mdistrictLis.get(0).getId() : null;
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private List<DistrictModel> initAreas(String cityId) {
		// This scans districtLis linearly and keeps, in their original order, the entries whose
		// city id equals cityId; the result is never null.
		List<DistrictModel> areas = new ArrayList<DistrictModel>();
		for (int index = 0; index < districtLis.size(); index++) {
			if (districtLis.get(index).getCity_id().equals(cityId)) {
				areas.add(districtLis.get(index));
			}
		}
		return areas;
	}

	/**
	 * 更新城市
	 */
	private void updateCities() {
		// This reads the province wheel's row, records its name and id, rebuilds the city wheel
		// from the matching cities, resets it to row 0 and then rebuilds the districts for that
		// first city.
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

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private List<CityModel> initCitys(String provinceId) {
		// This scans cityList the same way and keeps, in order, the entries whose province id
		// matches.
		List<CityModel> citys = new ArrayList<CityModel>();
		for (int index = 0; index < cityList.size(); index++) {
			if (cityList.get(index).getProvince_id().equals(provinceId)) {
				citys.add(cityList.get(index));
			}
		}
		return citys;
	}

	/**
	 * 选择省市 Pop
	 */
	WheelView mViewProvince;
	/**
	 * A new set of wheels is created each time the popup opens, and onChanged compares against
	 * these references; they are null until the first open.
	 */
	WheelView mViewCity;
	WheelView mViewDistrict;
	private PopupWindow addressWindow = null;

	@SuppressWarnings("deprecation")
	private void choseProvinceCity() {
		// Every open inflates a fresh layout and PopupWindow and registers this activity on all
		// three wheels and on the confirm button.
		View view = LinearLayout.inflate(mContext, R.layout.chose_address_pop, null);
		addressWindow = new PopupWindow(mContext);

		mViewProvince = (WheelView) view.findViewById(R.id.id_province);
		mViewCity = (WheelView) view.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
		Button mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);
		mBtnConfirm.setOnClickListener(this);

		// Dropping the reference on dismiss means the next tap on the region row builds a new
		// popup.
		addressWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (addressWindow != null) {
					addressWindow.dismiss();
					addressWindow = null;
				}

			}
		});
		// setUpData uses the wheels, so it has to run after they are assigned above.
		setUpData();
		addressWindow.setBackgroundDrawable(null);
		// A non-null background, together with outside-touchable and focusable, lets a touch
		// outside the popup or the back key dismiss it.
		addressWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));
		addressWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		addressWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		addressWindow.setOutsideTouchable(true);
		addressWindow.setFocusable(true);
		addressWindow.setContentView(view);
		addressWindow.setAnimationStyle(R.style.AnimBottom);
		// The popup is anchored to the view with id srl_mine_address and slides in at the bottom,
		// centred horizontally.
		addressWindow.showAtLocation((View) findViewById(R.id.srl_mine_address), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Confirm writes the three names joined with no separator, for example "A"+"B"+"" when the
		// city has no districts, and then closes the popup.
		case R.id.btn_confirm:
			showSelectedResult();
			if (addressWindow != null) {
				addressWindow.dismiss();
				addressWindow = null;
			}
			break;
		case R.id.btnSubmit:
			name = edtName.getText().toString().trim();
			userName = edtUserName.getText().toString().trim();
			mobile = edtMobile.getText().toString().trim();
			customType = txtType.getText().toString().trim();
			address = edtAddress.getText().toString().trim();

			// Checks run in order: name, owner, phone, type, address. The first empty one shows a
			// toast and stops the submit.
			if (StringUtils.isEmpty(name)) {
				UIUtil.showToastl(mContext, "请输入终端名称！");
				return;
			}
			if (StringUtils.isEmpty(userName)) {
				UIUtil.showToastl(mContext, "请输入终端负责人！");
				return;
			}
			if (StringUtils.isEmpty(mobile)) {
				UIUtil.showToastl(mContext, "请输入手机号！");
				return;
			}

			// Both checks matter: the label may carry text while type is still null, and
			// initParams calls type.getName() and type.getCode().
			if (type == null || StringUtils.isEmpty(customType)) {
				UIUtil.showToastl(mContext, "请选择终端类型！");
				return;
			}
			if (StringUtils.isEmpty(address)) {
				UIUtil.showToastl(mContext, "请确认具体街道信息！");
				return;
			}
			commit();
			break;
		case R.id.rlyProvince:
			choseProvinceCity();
			break;
		case R.id.rlyType:
			// Request code 2000 is matched in onActivityResult to receive the chosen type.
			loadNextForResult(EndSalesTypeAct.class, 2000);
			break;
		default:
			break;
		}
	}

	/**
	 * The type is set only by the result of the type picker screen.
	 */
	SalesType type = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 2000:
				// If the picker returns without data, data is null and getSerializableExtra
				// throws; the exception is caught, so the earlier type and label stay as they
				// were.
				try {
					type = (SalesType)data.getSerializableExtra("endsalesstyle");
					txtType.setText(type.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		
			default:
				break;
		}
	}
	
	/**
	 * 选择省市的结果
	 */
	private void showSelectedResult() {
		txtProvince.setText(mCurrentProviceName + mCurrentCityName + mCurrentDistrictName);
	}

	/**
	 * Commit Data
	 */
	private void commit() {
		String url = "http://www.store-service.example/agentmobilehbl/api/1/store/save";
		DataView dataView = new DataView() {
			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					// If the reply parses and reports success, a toast is shown and the screen
					// closes. Otherwise the server's message is shown. A parse exception is only
					// printed.
					APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
					if (apiResult.success()) {
						UIUtil.showToasts(mContext, "添加成功");
						jumpBack();
					} else {
						UIUtil.showToasts(mContext, apiResult.message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onGetDataFailured(String msg, String requestTag) {
				// Only an auth-failure message gets a response: a synthetic result with status -1
				// and code "401" is passed to showErrorMsg. Every other failure is silent.
				if (msg.equals("com.android.volley.AuthFailureError")) {
					APIResult apiResult = new APIResult();
					apiResult.status = -1;
					apiResult.code = "401";
					UIUtil.showErrorMsg(mContext,apiResult);
				}
			}

		};
		RequestUtils.getDataFromUrlByPost(this, url, initParams(), dataView, "", true, true);
	}
	
	/** Commit Params */
	private String initParams() {
		// With org.json, put with a null value removes the key, so a null provinceId, cityId or
		// districtId is left out of the body instead of being sent as null.
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", name);
			obj.put("businessOwnerName", userName);
			obj.put("businessOwnerPhone", mobile);
			obj.put("style", type.getName());
			obj.put("styleCode", type.getCode());
			obj.put("address", address);
			obj.put("provinceId", provinceId);
			obj.put("cityId", cityId);
			obj.put("districtId", districtId);
		} catch (Exception e) {

		}
		Log.e("StoreDebug",obj.toString());
		return obj.toString();
	}
}
