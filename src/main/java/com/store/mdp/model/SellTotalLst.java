/*
 * Sales statistics response that holds a SellTotal list on top of the APIResult envelope; equality
 * and hashing look only at that list.
 */
package com.store.mdp.model;

import java.util.List;

/**
 * 销量列表
 */
public class SellTotalLst extends APIResult {

	private static final long serialVersionUID = 1L;
	
	private List<SellTotal> statisVOs;

	public List<SellTotal> getStatisVOs() {
		return statisVOs;
	}

	public void setStatisVOs(List<SellTotal> statisVOs) {
		this.statisVOs = statisVOs;
	}

	/**
	 * A null list hashes to 31*1+0 = 31; the inherited status and message are ignored.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((statisVOs == null) ? 0 : statisVOs.hashCode());
		return result;
	}

	/**
	 * An exact class match is required.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SellTotalLst other = (SellTotalLst) obj;
		if (statisVOs == null) {
			if (other.statisVOs != null)
				return false;
		} else if (!statisVOs.equals(other.statisVOs))
			return false;
		return true;
	}

}
