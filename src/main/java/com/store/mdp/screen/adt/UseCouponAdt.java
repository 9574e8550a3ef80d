package com.store.mdp.screen.adt;

import android.content.Context;

import com.store.mdp.screen.model.OutputNextCouple;

import java.util.List;

/**
 * 选择优惠券: the coupon list of MyCouponAdt for an order of totalMoney; a coupon whose minimum the
 * order does not reach is drawn as not usable.
 */
public class UseCouponAdt extends MyCouponAdt {
	private double totalMoney;

	public UseCouponAdt(Context context, List<OutputNextCouple.OutputCoupleItem> list, int couple_used,
			double totalMoney) {
		super(context, list, couple_used);
		this.totalMoney = totalMoney;
	}

	@Override
	protected boolean isUsable(OutputNextCouple.OutputCoupleItem item) {
		return totalMoney >= item.getColMinAmout();
	}
}
