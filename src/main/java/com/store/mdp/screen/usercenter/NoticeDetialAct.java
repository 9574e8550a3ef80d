/*
 * Shows one notice passed in the "Notice" intent extra. It fetches the notice's details from the
 * read endpoint and fills in the title, time and content. It then builds an image grid whose URLs
 * are the returned cdnPath plus each image path. A delete endpoint is wired to the title bar's
 * right image, which closes the screen when the server reports success.
 */
package com.store.mdp.screen.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.store.mdp.R;
import com.store.mdp.base.TitleBarActivity;
import com.store.mdp.http.APIURL;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataView;
import com.store.mdp.model.Notice;
import com.store.mdp.screen.adt.NoticeImageAdt;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知详情
 */
public class NoticeDetialAct extends TitleBarActivity{
	@ViewInject(R.id.title)private TextView title;/*标题*/
	@ViewInject(R.id.time)private TextView time;/*时间*/
	@ViewInject(R.id.content)private TextView content;/*内容*/
	@ViewInject(R.id.gidView)private GridView gidView;
	private NoticeImageAdt noticeImageAdt;
	private Context mContext;
	Notice notice;
	ImageView rightView;
	/**
	 * This list is handed to the adapter and only appended to, so the adapter sees new URLs after
	 * notifyDataSetChanged.
	 */
	List<String> imgList = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detial_layout);
		ViewUtils.inject(this);
		mContext = this;
		
		// Without the extra no request is made, and the views keep their layout defaults.
		notice = (Notice)getIntent().getSerializableExtra("Notice");
		if (notice != null) {
			loadData();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		setBarBackBtn(true);
		setTitleBarText("通知详情");
		// The right image gets its icon and click handler but is set to GONE here.
		rightView = getRightImg();
		rightView.setImageResource(R.drawable.msg_delete_icon_w);
		rightView.setVisibility(View.GONE);
		rightView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (notice != null) {
					delete(notice);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/***  Delete Data*/
	private void delete(Notice mVo) {
		// Sends a GET to the delete endpoint with the notice id. A success closes the screen; any
		// other parsed result shows a failure toast; a transport failure is only logged.
		String api = "http://www.store-service.example/agentmobilehbl/api/1/pushMessage/delete/" + mVo.getId();
		DataView dataView = new DataView() {
			
			@Override
			public void onGetDataFailured(String msg, String requestTag) {
				Log.e("StoreDebug","null");
			}
			
			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
					if (apiResult != null) {
						if (apiResult.success()) {
							jumpBack();
						} else {
							UIUtil.showToasts(mContext, "删除失败！");
						}
					}else {
						UIUtil.showToasts(mContext, "删除失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		RequestUtils.getDataFromUrl(mContext, api, dataView, "", true,true);
	}

	/*** Load Data */
	private void loadData() {
		String url = "http://www.store-service.example/agentmobilehbl/api/1/pushMessage/read/" + notice.getId();
		DataView dataView = new DataView() {

			@Override
			public void onGetDataSuccess(String result, String requestTag) {
				try {
					APIResult apiResult = GsonUtils.jsonToClass(result, APIResult.class);
					if (apiResult.success()) {
						// Details are read from "messageVO" in the raw JSON text. A missing key
						// makes getString throw, and the catch leaves the later views unset.
						JSONObject obj = new JSONObject(result).getJSONObject("messageVO");
						// This writes the static CUSTOM_CDN_PATH in APIURL, so any other code
						// reading that field sees this notice's CDN path.
						APIURL.CUSTOM_CDN_PATH = obj.getString("cdnPath");
						title.setText(obj.getString("title"));
						time.setText(obj.getString("createTimeStr"));
						content.setText(obj.getString("content"));
						
						JSONArray array = obj.getJSONArray("pushImages");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								imgList.add(APIURL.CUSTOM_CDN_PATH+array.getString(i));
							}
						}
						if (imgList.size() > 0) {
							// The adapter is created on the first load that has images; later
							// loads only notify it.
							if (noticeImageAdt == null) {
								noticeImageAdt = new NoticeImageAdt(mContext, imgList);
								gidView.setAdapter(noticeImageAdt);
							}else {
								noticeImageAdt.notifyDataSetChanged();
							}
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
		RequestUtils.getDataFromUrl(this, url, dataView, "", true, true);
	}
}
