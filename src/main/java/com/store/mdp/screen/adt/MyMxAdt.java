/*
 * Binds a list of training attendance records to rows with start and end dates, total paid, venue,
 * arrangement, course name, attendee names, payment state and sign-in state. Unpaid rows show a
 * pay button. The button copies the attendance details into static fields of Constants and then
 * starts WXPayEntryActivity1, passing only the Training object as an intent extra. Because those
 * fields are process-wide, each pay click overwrites the values left by the previous one.
 */
package com.store.mdp.screen.adt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.store.mdp.R;
import com.store.mdp.model.Training;
import com.store.mdp.model.TrainingAttend;
import com.store.mdp.sharedata.Constants;
import com.store.mdp.wxapi.WXPayEntryActivity1;

import java.util.List;

public class MyMxAdt extends BaseAdapter {
    private Context mContext;
    private List<TrainingAttend> listDatas = null;

    public MyMxAdt(Context mContext, List<TrainingAttend> listDatas) {
        super();
        this.mContext = mContext;
        this.listDatas = listDatas;
    }

	/**
	 * The list is held by reference, so callers that change it in place call this to redraw.
	 */
	public void refreshData() {
		notifyDataSetChanged();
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
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // 进行数据加载处理
        ViewHolder holder;
        // Views are inflated and cached in a ViewHolder only for new rows. Recycled rows reuse the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.mx_lst_item, null);

            holder.startTime = (TextView) convertView
                    .findViewById(R.id.startTime);
            holder.endTime = (TextView) convertView
                    .findViewById(R.id.endTime);
            holder.status = (TextView) convertView
                    .findViewById(R.id.status);
            holder.signedStatus = (TextView) convertView
                    .findViewById(R.id.signedStatus);
            holder.totalMoney = (TextView) convertView
                    .findViewById(R.id.totalMoney);
            holder.address = (TextView) convertView
                    .findViewById(R.id.address);
            holder.arrangement = (TextView) convertView
                    .findViewById(R.id.arrangement);
            holder.title = (TextView) convertView
                    .findViewById(R.id.title);
            holder.userName = (TextView) convertView
                    .findViewById(R.id.userName);
            holder.btnSubmit = (Button) convertView
                    .findViewById(R.id.btnSubmit);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getTrainingVO() is called for several fields below, so every record must carry a
        // non-null training.
        final TrainingAttend mVo = listDatas.get(position);
        holder.startTime.setText("开始日期：" + mVo.getTrainingVO().getStartDateStr());

        holder.endTime.setText("结束日期：" + mVo.getTrainingVO().getEndDateStr());

        // A paid amount of 200 shows as "总费用：200元".
        holder.totalMoney.setText("总费用：" + mVo.getPaidAmount() + "元");
        holder.address.setText("参会地址：" + mVo.getTrainingVO().getAddress());
        holder.arrangement.setText("参会安排：" + mVo.getTrainingVO().getArrangement());
        holder.title.setText(mVo.getTrainingVO().getName());
        try {
            // The second attendee is shown only when the value is neither null nor the literal
            // text "null", and the two names are separated by four spaces. Any exception here
            // falls back to the first name alone.
            if (mVo.getSecondAttendName() != null && !mVo.getSecondAttendName().equals("null")) {
                holder.userName.setText("参  会  人：" + mVo.getAttendName() + "    " + mVo.getSecondAttendName());
            } else {
                holder.userName.setText("参  会  人：" + mVo.getAttendName());
            }
        } catch (Exception e) {

            e.printStackTrace();
            holder.userName.setText("参  会  人：" + mVo.getAttendName());
        }

        // Payment state drives the status text, its colour and the button together. Both branches
        // set the button's visibility so a recycled row never keeps the other state.
        if (mVo.isPaid()) {
            holder.status.setText("已支付（" + mVo.getPaidWay() + "）");
            // Context.getColor(int) is available from API level 23.
            holder.status.setTextColor(mContext.getColor(R.color.green));
            holder.btnSubmit.setVisibility(View.GONE);
        } else {
            holder.btnSubmit.setVisibility(View.VISIBLE);
            holder.status.setText("未支付");
            holder.status.setTextColor(mContext.getColor(R.color.red));
        }

        // Both branches set the text, so a recycled row never keeps the previous item's sign-in
        // state.
        if (mVo.isSignedIn()) {
            holder.signedStatus.setText("已签到");
        } else {
            holder.signedStatus.setText("未签到");
        }

        // The listener is attached to every row, but it checks isPaid again and does nothing for
        // paid records.
        holder.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mVo.isPaid()) {
                    // Each value is written to a static field before the launch, so these must be
                    // set before startActivity.
                    Constants.formPage = 1;
                    Constants.attend_id = mVo.getId();
                    Constants._attendName = mVo.getAttendName();
                    Constants._attendPhone = mVo.getAttendPhone();
                    Constants._attendId = mVo.getAttendId();
                    Constants._totalAttend = mVo.getTotalAttend();
                    Constants._secondAttendName = mVo.getSecondAttendName();
                    Constants._secondAttendPhone = mVo.getSecondAttendPhone();
                    Constants._secondAttendId = mVo.getSecondAttendId();
                    // The cast to Activity below requires the adapter to be constructed with an
                    // Activity context.
                    Intent intent = new Intent(mContext, WXPayEntryActivity1.class);
                    Training training = mVo.getTrainingVO();
                    intent.putExtra("training", training);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row views so recycled rows skip findViewById on each bind.
     */
    class ViewHolder {
        private TextView startTime;
        private TextView endTime;
        private TextView status;
        private TextView signedStatus;
        private TextView totalMoney;
        private TextView address;
        private TextView arrangement;
        private TextView title;
        private TextView userName;
        private Button btnSubmit;
    }
}
