/*
 * Holds a ticket list response: business and member ids, the server date, a result count and a
 * list of tickets. Each ticket carries its ids, face value, dates, used and expired flags, spend
 * limit, code and instructions, all as strings.
 */
package com.store.mdp.screen.order;

import com.store.mdp.model.APIResult;
import com.store.mdp.model.BaseItem;

import java.util.List;

public class UserTicketItem extends APIResult{


	public static class TicketItem extends BaseItem{

		public String id;

		public String businessId;

		public String memberId;

		public String faceValue;

		public String grabbedDate;

		public String storeId;

		public String supportGrabFromSharing;

		public String used;

		public String expired;

		public String voucherId;

		public String voucherDefinitionId;

		public String limitConsumptionUsingAmount;

		public String instructions;

		public String voucherCode;

		public String voucherStartDateStr;

		public String voucherEndDateStr;


	}//end class

	public String businessId;

	public String memberId;

	public String nowDate;

	public String resultCount;

	public List<TicketItem> resultList;


}
