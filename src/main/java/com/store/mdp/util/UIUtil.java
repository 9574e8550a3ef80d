package com.store.mdp.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.store.mdp.R;
import com.store.mdp.http.RequestUtils;
import com.store.mdp.model.APIResult;
import com.store.mdp.screen.model.OutputHomePage;
import com.store.mdp.view.AlertDialogUI;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 界面工具: toasts, dialogs, list heights, money arithmetic, pictures.
 */
public class UIUtil {

    /** 商品图片的显示配置 */
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.cache_image)
            .showImageForEmptyUri(R.drawable.cache_image)
            .showImageOnFail(R.drawable.cache_image)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Fades an image in (500 ms) the first time its URI is shown in this process.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                if (!displayedImages.contains(imageUri)) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    public static void showToasts(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastl(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * A prompt with the message and one "确定" button.
     */
    public static void alert(Context context, String msg) {
        final AlertDialogUI dialogUI = new AlertDialogUI(context);
        dialogUI.setTitle("提示");
        dialogUI.setMessage(msg);
        dialogUI.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUI.dismiss();
            }
        });
    }

    /**
     * Tells the user why an agent API call failed: code "401" (which the callers also build for
     * auth failures and timeouts) means the login is no longer valid; otherwise the server's message.
     */
    public static void showErrorMsg(Context context, APIResult apiResult) {
        if (apiResult == null) {
            return;
        }
        if ("401".equals(apiResult.code)) {
            showToasts(context, "登录已失效，请重新登录");
        } else if (!StringUtils.isEmpty(apiResult.message)) {
            showToasts(context, apiResult.message);
        }
    }

    private static long lastClickTime;

    /**
     * True for a click within 500 ms after the last one that was let through.
     */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long timeD = time - lastClickTime;
        if (lastClickTime != 0 && 0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isfastdoubleClick() {
        return isFastDoubleClick();
    }

    /**
     * Hides the soft keyboard of the window v belongs to; does nothing without a view.
     */
    public static void hideSystemKeyBoard(Context context, View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * The default text size (16sp) in pixels for the screen density.
     */
    public static float getTextSize(float density) {
        return 16 * density;
    }

    public static String getVersionName(Context context) {
        return EnvUtils.getAppVersionName(context);
    }

    /**
     * Opens this app's page in the app market.
     */
    public static void loadAppMarketPage(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the list's height to the sum of its rows, so it shows every row inside a scroll view.
     * A GridView counts one row per getNumColumns() items.
     */
    public static void setListViewHeightBasedOnChildren(AbsListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int columns = 1;
        int spacing = 0;
        if (listView instanceof GridView) {
            columns = Math.max(1, ((GridView) listView).getNumColumns());
            spacing = ((GridView) listView).getVerticalSpacing();
        } else if (listView instanceof ListView) {
            spacing = ((ListView) listView).getDividerHeight();
        }
        int totalHeight = 0;
        int rows = 0;
        for (int i = 0; i < adapter.getCount(); i += columns) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
            rows++;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + spacing * Math.max(0, rows - 1);
        listView.setLayoutParams(params);
    }

    public static void changeListViewHeightBasedOnChildren(ListView listView) {
        setListViewHeightBasedOnChildren(listView);
    }

    /**
     * Unticks every category.
     */
    public static void setAllFalse(List<OutputHomePage.OutputCatItem> list) {
        for (OutputHomePage.OutputCatItem item : list) {
            item.setChoiced(false);
        }
    }

    /** v1 + v2, without binary rounding errors. */
    public static double getAdd(double v1, double v2) {
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    /** v1 - v2, without binary rounding errors. */
    public static double getSubtraction(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    /** v1 - v2, rounded to cents (half up). */
    public static double getSubtractionRounded(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** count * price, without binary rounding errors. */
    public static double mul(int v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * A black-on-white QR code of the text, size x size pixels; null if it cannot be encoded.
     */
    public static Bitmap createQRImage(String content, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads a picture (call it off the UI thread): timeoutSeconds for connecting and for
     * reading, and a picture wider than maxWidth is scaled down to it. Null on failure.
     */
    public static Bitmap returnBitMap(String url, int timeoutSeconds, int maxWidth) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(RequestUtils.apiUrl(url)).openConnection();
            conn.setConnectTimeout(timeoutSeconds * 1000);
            conn.setReadTimeout(timeoutSeconds * 1000);
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            conn.disconnect();
            if (bitmap != null && bitmap.getWidth() > maxWidth) {
                bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, bitmap.getHeight() * maxWidth / bitmap.getWidth(), true);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * How far a photo file is turned (EXIF orientation), in degrees: 0, 90, 180 or 270.
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The bitmap turned clockwise by angle degrees.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
