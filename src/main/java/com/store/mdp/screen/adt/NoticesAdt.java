/*
 * Binds a list of Notice records to list rows and lets the user delete one. getView fills each row
 * and wires its delete button to deleteItem, which sets up a confirmation dialog. Confirming calls
 * delete, which sends a request carrying the notice id; when the parsed APIResult reports success,
 * delete removes that notice from listDatas and redraws. The adapter reads and mutates the same
 * list reference it is given, so the caller and the adapter share it.
 */
package com.store.mdp.screen.adt;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.model.DataView;
import com.store.mdp.model.Notice;
import com.store.mdp.util.GsonUtils;
import com.store.mdp.util.UIUtil;
import com.store.mdp.view.AlertDialogUI;
import com.store.mdp.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class NoticesAdt extends BaseAdapter {
	/**
	 * Backing rows; setData swaps the reference without redrawing, so refreshData must follow it.
	 */
	private List<Notice> listDatas;
	private Context mContext;

	public void setData(ArrayList<Notice> list) {
		listDatas = list;
	}

	public void refreshData() {
		this.notifyDataSetChanged();
	}

	public NoticesAdt(Context context, List<Notice> list) {
		mContext = context;
		listDatas = list;
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are inflated and looked up only for a new row; a recycled row brings its
		// ViewHolder back through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.notice_lst_item, null);
			holder.icon = (CircleImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.deleteMsg = (ImageView) convertView
					.findViewById(R.id.deleteMsg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Notice mVo = listDatas.get(position);

		// Both branches are needed because a recycled row may still show the previous notice's
		// unread icon; the icon is visible only while the notice is unread.
		if(mVo.isReadFlag()){
			holder.icon.setVisibility(View.GONE);
		}else {
			holder.icon.setVisibility(View.VISIBLE);
		}
		holder.title.setText(mVo.getMessageTitle());
		holder.content.setText(mVo.getMessageContent());
		holder.time.setText(mVo.getMessageDateTime());
		// The listener is replaced on every bind, so a recycled button deletes the notice it now
		// shows rather than the one it was first bound to.
		holder.deleteMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteItem(mVo);
			}
		});
		return convertView;
	}

	/**
	 * The negative button only closes the dialog; the positive button closes it and then calls
	 * delete for the same notice.
	 */
	private void deleteItem(final Notice mVo) {
		final AlertDialogUI dialogUI = new AlertDialogUI(mContext);
		dialogUI.setTitle("提示");
		dialogUI.setMessage("您确定删除码？");
		dialogUI.setNegativeButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogUI.dismiss();
					}

				});
		dialogUI.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogUI.dismiss();
						delete(mVo);
					}
				});
	}



	private void delete(final Notice mVo) {
		String url = "http://www.store.example/agentmobilehbl/api/1/pushMessage/delete/"+mVo.getId();
		DataView view = new DataView() {
			@Override
			public void onGetDataSuccess(String str, String tag) {
				try {
					APIResult apiResult = GsonUtils.jsonToClass(str,APIResult.class);
					// A null parse result and an unsuccessful one both show the failure toast; an
					// exception while parsing is only printed, and a request failure is only
					// logged.
					if(apiResult != null){
						if(apiResult.success()){
							listDatas.remove(mVo);
							NoticesAdt.this.notifyDataSetChanged();
						}else{
							UIUtil.showToasts(mContext, "删除失败！");
						}
					}else{
						UIUtil.showToasts(mContext, "删除失败！");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onGetDataFailured(String str, String tag) {
				Log.e("NoticesAdt","null");
			}

		};

		RequestUtils.getDataFromUrl(mContext, url, view, "", true, true);

	}

	@SuppressWarnings("all")
	class ViewHolder {
		private CircleImageView icon;
		private TextView title;
		private TextView time;
		private TextView content;
		private ImageView deleteMsg;
	}
}
