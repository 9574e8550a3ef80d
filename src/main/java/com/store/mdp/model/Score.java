/*
 * Serializable record of one score change: id, fee type, changed amount and creation date as
 * strings, plus an int mappingSymbol. equals and hashCode use all five fields, compared by value
 * with nulls matching nulls.
 */
package com.store.mdp.model;

import java.io.Serializable;

public class Score implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String feeTypeStr;
	private String changedScore;
	private String createDateStr;	
	/**
	 * As a primitive it defaults to 0 and takes part in equality alongside the strings.
	 */
	private int mappingSymbol;
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFeeTypeStr() {
		return feeTypeStr;
	}

	public void setFeeTypeStr(String feeTypeStr) {
		this.feeTypeStr = feeTypeStr;
	}

	public String getChangedScore() {
		return changedScore;
	}

	public void setChangedScore(String changedScore) {
		this.changedScore = changedScore;
	}

	public String getCreateDateStr() {
		return createDateStr;
	}

	public void setCreateDateStr(String createDateStr) {
		this.createDateStr = createDateStr;
	}

	public int getMappingSymbol() {
		return mappingSymbol;
	}

	public void setMappingSymbol(int mappingSymbol) {
		this.mappingSymbol = mappingSymbol;
	}

	/**
	 * Starts at 1 and multiplies by 31 before adding each field's hash, with null counted as 0.
	 * Example: all strings null and mappingSymbol 0 give 31^5 = 28629151, and mappingSymbol 2
	 * gives 28629153.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((changedScore == null) ? 0 : changedScore.hashCode());
		result = prime * result
				+ ((createDateStr == null) ? 0 : createDateStr.hashCode());
		result = prime * result
				+ ((feeTypeStr == null) ? 0 : feeTypeStr.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + mappingSymbol;
		return result;
	}

	/**
	 * Requires exactly the same class, so a subclass instance never equals a Score; strings are
	 * compared with equals, so "10" and "10.0" differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Score other = (Score) obj;
		if (changedScore == null) {
			if (other.changedScore != null)
				return false;
		} else if (!changedScore.equals(other.changedScore))
			return false;
		if (createDateStr == null) {
			if (other.createDateStr != null)
				return false;
		} else if (!createDateStr.equals(other.createDateStr))
			return false;
		if (feeTypeStr == null) {
			if (other.feeTypeStr != null)
				return false;
		} else if (!feeTypeStr.equals(other.feeTypeStr))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (mappingSymbol != other.mappingSymbol)
			return false;
		return true;
	}

}
