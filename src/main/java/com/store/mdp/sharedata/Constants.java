package com.store.mdp.sharedata;

import android.content.Context;

import com.store.mdp.screen.model.OutPutShoppCar;
import com.store.mdp.screen.model.OutputOrderList;

import java.util.List;

/**
 * State handed from one screen to the next.
 */
public class Constants {

	/** The order being paid or viewed (WXPayEntryActivity, order details). */
	public static OutputOrderList.OutputOrder payorder;

	/** The cart lines taken to the confirm screen. */
	public static List<OutPutShoppCar> listDatasTemp;
	/** "0" for a cart order, "1" for an after-sales order. */
	public static String colTypeID;
	public static String applyOrderId;

	/** Training payment: 0 signs up anew, 1 pays the existing sign-up attend_id. */
	public static int formPage;
	public static String attend_id;
	public static String _attendName;
	public static String _attendPhone;
	public static String _attendId;
	public static String _totalAttend;
	public static String _secondAttendName;
	public static String _secondAttendPhone;
	public static String _secondAttendId;

	/** The picture viewer now showing. */
	public static class PhotoView {
		public static Context pvContext;
	}
}
