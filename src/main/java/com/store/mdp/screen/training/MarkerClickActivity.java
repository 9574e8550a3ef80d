/*
 * Fetches agents from GEO_INDEX, keeps each as a JSON object beside its legalPerson name, and
 * lists the names. Tapping a name looks up the marker with the same index and scans the area table
 * of the inner database for the closest centre. DBUtil.initAppMetaDB runs in onCreate, before any
 * tap can open the database at getInnerDBPathStr.
 */
package com.store.mdp.screen.training;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.APIURL;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataView;
import com.store.mdp.util.CoordinateUtils;
import com.store.mdp.util.DBUtil;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员地图: the members (agents) and their places from geo/index, one marker a row. A tap on a
 * marker shows the nearest area of the bundled quzhoumap database and the distance to its centre.
 */
public class MarkerClickActivity extends TitleBarActivity {
	@ViewInject(R.id.txtInfo) private TextView txtInfo;
	@ViewInject(R.id.lst_markers) private ListView lst_markers;
	/**
	 * markers and names are parallel lists: index i of both is the same agent, which is why a list
	 * position can pick the JSON object.
	 */
	private List<JSONObject> markers = new ArrayList<JSONObject>();
	private List<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marker_click_layout);
		ViewUtils.inject(this);
		setTitleBarText("会员地图");
		setBarBackBtn(true);
		DBUtil.initAppMetaDB(mContext, false);
		lst_markers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showMarker(markers.get(position));
			}
		});
		getMarkers();
	}

	private void getMarkers() {
		DataView dataView = new DataView() {
			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
					if (apiResult != null && apiResult.success()) {
						// The agents array is read with org.json from the raw text, apart from the
						// Gson parse used for the status check.
						JSONArray array = new JSONObject(result).getJSONArray("agents");
						for (int i = 0; i < array.length(); i++) {
							markers.add(array.getJSONObject(i));
							// A row without legalPerson throws here, ending the loop before the
							// adapter is set, so no names appear.
							names.add(array.getJSONObject(i).getString("legalPerson"));
						}
						lst_markers.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names));
					} else if (apiResult != null) {
						UIUtil.showErrorMsg(mContext, apiResult);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onGetDataFailured(String msg, String requestTag) {
			}
		};
		RequestUtils.getDataFromUrl(mContext, APIURL.GEO_INDEX, dataView, "", true, true);
	}

	/** The marker's info: its name, the nearest area and how far its centre is. */
	private void showMarker(JSONObject marker) {
		try {
			double lng = marker.getDouble("longitude");
			double lat = marker.getDouble("latitude");
			String area = "";
			// Starts at Double.MAX_VALUE so the first row always wins; with an empty area table
			// the name stays blank and that value, divided by 1000, is shown.
			double nearest = Double.MAX_VALUE;
			// Opened read-only on every tap and closed after the scan.
			SQLiteDatabase db = SQLiteDatabase.openDatabase(DBUtil.getInnerDBPathStr(mContext), null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery("select name, lng, lat from area", null);
			while (cursor.moveToNext()) {
				// Each area's lng and lat are columns 1 and 2 of the query; only a strictly
				// smaller distance replaces the best, so on a tie the first row read keeps its
				// place.
				double distance = CoordinateUtils.getDistatce(lng, lat, cursor.getDouble(1), cursor.getDouble(2));
				if (distance < nearest) {
					nearest = distance;
					area = cursor.getString(0);
				}
			}
			cursor.close();
			db.close();
			// The distance is divided by 1000 and shown in kilometres with one decimal: 12500
			// becomes "12.5".
			txtInfo.setText(marker.getString("legalPerson") + "\n最近区域：" + area + "（距中心" + String.format("%.1f", nearest / 1000) + "公里）");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
