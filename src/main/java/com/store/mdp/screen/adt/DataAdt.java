/*
 * Lists downloadable files by name, and each row has a view button and a share button. Both
 * buttons take a local file name from the last path segment of the item's link and look for that
 * file in a genen folder under external storage. If the file is there, the view button opens it
 * with an ACTION_VIEW intent and the share button offers it through an ACTION_SEND chooser. If it
 * is not, xUtilsHttpUtilDonLoadFile downloads it from the CDN path plus the link and, on success,
 * runs the action chosen by its type argument: 1 views and anything else shares. getType picks the
 * MIME type for every intent from the file name.
 */
package com.store.mdp.screen.adt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.store.mdp.R;
import com.store.mdp.http.APIURL;
import com.store.mdp.model.DataListItem;
import com.store.mdp.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataAdt extends BaseAdapter {
	static String fileName="";//文件名称
    /**
     * Used to inflate rows, build the progress dialog and start the view and share activities;
     * FLAG_ACTIVITY_NEW_TASK is added to those intents because starting an activity from a
     * non-Activity context requires it.
     */
    private Context mContext;
    String attachUrl="";//附件路径
    // 填充数据的list
    private List<DataListItem> listDatas;


    // 构造器
    public DataAdt(Context context, List<DataListItem> listDatas) {
        this.mContext = context;
        this.listDatas = listDatas;
    }

    /**
     * Swaps in a new list without notifying the view; call refreshData afterwards so the list
     * redraws with the new rows.
     */
    public void setData(ArrayList<DataListItem> lists) {
        listDatas = lists;
    }

    //刷新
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.data_lst_item, null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.name);// 名称
            holder.view = (TextView) convertView
                    .findViewById(R.id.view);// 查看文件
            holder.share = (TextView) convertView
                    .findViewById(R.id.share);// 分享文件

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the two click listeners below can capture this row's item; the listeners are
        // set again on every getView, so a recycled row always acts on its current item.
        final DataListItem data = listDatas.get(position);

        holder.name.setText(data.getName());

        //查看
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否下载了该一个文件
                String filepath = Environment.getExternalStorageDirectory() + File.separator + "genen" + File.separator;//设置保存的目录
                if (FileUtils.isFileExist(filepath, getFileName(data.getLink()))) {
                    //下载过了，有了路径，对设置的应用分别进行处理
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.parse("file://" + filepath + getFileName(data.getLink()));
                        intent.setDataAndType(uri, getType(getFileName(data.getLink())));
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Type 1 tells the download to open the file once it is saved.
                    DataAdt.this.xUtilsHttpUtilDonLoadFile(APIURL.CUSTOM_CDN_PATH + data.getLink(), Environment.getExternalStorageDirectory() + "", getFileName(data.getLink()), 1, data.getName());
                }
            }
        });
        //分享
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filepath = Environment.getExternalStorageDirectory() + File.separator + "genen" + File.separator;//设置保存的目录
                if (FileUtils.isFileExist(filepath, getFileName(data.getLink()))) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        Uri uri = Uri.parse("file://" + filepath + getFileName(data.getLink()));
                        intent.setType(getType(getFileName(data.getLink())));//此处可发送多种文件
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(Intent.EXTRA_SUBJECT, data.getName());
                        intent.putExtra(Intent.EXTRA_TEXT, data.getName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(Intent.createChooser(intent, data.getName()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Type 2 tells the download to share the file once it is saved.
                    DataAdt.this.xUtilsHttpUtilDonLoadFile(APIURL.CUSTOM_CDN_PATH + data.getLink(), Environment.getExternalStorageDirectory() + "", getFileName(data.getLink()), 2, data.getName());
                }

            }
        });
        return convertView;

    }

    //根据URL下载文件，type为1时查看，否则分享
    public void xUtilsHttpUtilDonLoadFile(String downLoadUrl, String savePath, final String filename, final int type, final String name) {
        // mkdir creates only the last folder, so this depends on the external storage root
        // existing; its result is not checked.
        File filepath = new File(savePath + File.separator + "genen" + File.separator);
        if (!filepath.exists()) {
            filepath.mkdir();

        }
        // Cancelable, so the user can dismiss it, but nothing here links dismissing it to the
        // download, whose callbacks still run.
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setCancelable(true);
        dialog.setTitle("下载中");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置水平进度条
        HttpUtils http = new HttpUtils();

        // Full target path, captured by the callbacks to build the file URI on success and to
        // delete the file on failure.
        final String path = savePath + File.separator + "genen" + File.separator + filename;//设置保存的目录
        http.download(downLoadUrl, path, true, true, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                dialog.show();
                Log.i("开", "onStart: 开始下载");

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                Log.i("下载中", "onLoading:总共： " + total + "已下" + current);
                // Both values are cast to int, so the bar only tracks correctly for files up to
                // Integer.MAX_VALUE bytes; the max is set again from the reported total on each
                // callback.
                dialog.setMax((int) total);
                dialog.setProgress((int) current);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                dialog.dismiss();
                Log.i("完成", "onStart: 下载完成");

                //根据类型  查看或者是分享

                try {
                    // Builds the same intents as the click handlers above, from the saved path
                    // instead of directory plus name; both point at the same file.
                    if (type == 1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.parse("file://" + path);
                        intent.setDataAndType(uri, getType(filename));
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.parse("file://" + path);
                        intent.setType(getType(filename));
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(Intent.EXTRA_SUBJECT, name);
                        intent.putExtra(Intent.EXTRA_TEXT, name);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(Intent.createChooser(intent, name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                // A failure closes the dialog, logs and removes the partial file, so the next tap
                // downloads again. The user gets no message.
                new File(path).delete();
                Log.i("取消", "onStart: 下载失败" + e.toString());

            }
        });
    }


    //获取Intent类型
    private String getType(String fileName) {
        // Default when no listed extension matches, e.g. a .txt file or a name with no dot gives
        // application/msword.
        String type = "application/msword";
        // These are substring tests, not suffix tests, and the first match wins: photo.png.zip
        // gives image/png, and report.xlsx already matches .xls and a.pptx matches .ppt, which
        // give the same type as their longer forms.
        if (fileName.contains(".png")) {
            type = "image/png";
        } else if (fileName.contains(".jar")) {

            type = "application/java-archive";

        } else if (fileName.contains(".html")) {

            type = "text/html";

        } else if (fileName.contains(".jpeg") || fileName.contains(".jpg")) {

            type = "image/jpeg";

        } else if (fileName.contains(".xml")) {

            type = "text/plain";

        } else if (fileName.contains(".zip")) {

            type = "application/x-zip-compressed";

        } else if (fileName.contains(".mp4")) {

            type = "video/mp4";

        } else if (fileName.contains(".pdf")) {

            type = "application/pdf";

        } else if (fileName.contains(".mp3")) {

            type = "audio/x-mpeg";

        } else if (fileName.contains(".avi")) {

            type = "video/x-msvideo";

        } else if (fileName.contains(".3gp")) {

            type = "video/3gpp";

        } else if (fileName.contains(".docx")) {

            type = "application/msword";

        } else if (fileName.contains(".doc")) {

            type = "application/msword";

        } else if (fileName.contains(".xls")) {

            type = "application/vnd.ms-excel";

        } else if (fileName.contains(".xlsx")) {

            type = "application/vnd.ms-excel";

        } else if (fileName.contains(".ppt")) {

            type = "application/vnd.ms-powerpoint";

        } else if (fileName.contains(".pptx")) {

            type = "application/vnd.ms-powerpoint";
        }
        return type;
    }

    public String getFileName(String fileUrl) {
        String filename = "";
        // filename starts empty, so this branch always runs. The result is the text after the last
        // slash: files/docs/a.pdf gives a.pdf. A link with no slash is returned whole, because
        // lastIndexOf gives -1 and the substring starts at 0. A null link throws
        // NullPointerException.
        if (filename == null || "".equals(filename)) {
            filename = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
        }
        return filename;
    }


    // listview缓存
    class ViewHolder {
        private TextView name;
        private TextView view;
        private TextView share;
    }

}
