/*
 * Carries the home screen's response data as four lists over OutputBase: categories, two lists of
 * merchandise items that share one item type, and banners. Callers fill the lists through the
 * setters and read them back through the getters; nothing here builds, sorts or checks them, and
 * each list starts null. OutputMcdItem and Banneritems are inner classes, so each of their
 * instances is created against an enclosing OutputHomePage, while OutputCatItem is static and can
 * be built on its own. Only OutputMcdItem defines value equality, so its items can be compared or
 * hashed by content.
 */
package com.store.mdp.screen.model;

import java.io.Serializable;
import java.util.List;

public class OutputHomePage extends OutputBase implements Serializable {

	/**
	 * The setter stores the caller's list reference rather than a copy, so later changes to that
	 * list show through the getter.
	 */
	private List<OutputCatItem> catitems;
	/**
	 * Holds the same OutputMcdItem type as mcditems; the two lists differ only in which accessor
	 * pair a caller uses.
	 */
	private List<OutputMcdItem> prmitems;
	private List<OutputMcdItem> mcditems;
	private List<Banneritems> banneritems;

	public List<OutputCatItem> getCatitems() {
		return catitems;
	}

	public void setCatitems(List<OutputCatItem> catitems) {
		this.catitems = catitems;
	}

	public List<OutputMcdItem> getPrmitems() {
		return prmitems;
	}

	public void setPrmitems(List<OutputMcdItem> prmitems) {
		this.prmitems = prmitems;
	}

	public List<OutputMcdItem> getMcditems() {
		return mcditems;
	}

	public void setMcditems(List<OutputMcdItem> mcditems) {
		this.mcditems = mcditems;
	}

	public List<Banneritems> getBanneritems() {
		return banneritems;
	}

	public void setBanneritems(List<Banneritems> banneritems) {
		this.banneritems = banneritems;
	}

	/**
	 * Because the class is non-static, each item is created as home.new OutputMcdItem() and keeps
	 * a hidden reference to that home page, which Java serialization writes out along with the
	 * item.
	 */
	public class OutputMcdItem implements Serializable{

		public String colMcdID;
		public String colCateID;
		public String colSimpleName;
		public String colName;
		public String colOldPrice;
		public String colPrice;
		public String colSmallPic;
		public String colDocPic;
		public String colDesc;
		/**
		 * colCrtTime has no getter or setter and is reached only as a public field, yet equals and
		 * hashCode still include it.
		 */
		public String colCrtTime;
		public String colSpec;
		public String colUnit;

		public String getColMcdID() {
			return colMcdID;
		}

		public void setColMcdID(String colMcdID) {
			this.colMcdID = colMcdID;
		}

		public String getColCateID() {
			return colCateID;
		}

		public void setColCateID(String colCateID) {
			this.colCateID = colCateID;
		}

		public String getColSimpleName() {
			return colSimpleName;
		}

		public void setColSimpleName(String colSimpleName) {
			this.colSimpleName = colSimpleName;
		}

		public String getColName() {
			return colName;
		}

		public void setColName(String colName) {
			this.colName = colName;
		}

		public String getColOldPrice() {
			return colOldPrice;
		}

		public void setColOldPrice(String colOldPrice) {
			this.colOldPrice = colOldPrice;
		}

		public String getColPrice() {
			return colPrice;
		}

		public void setColPrice(String colPrice) {
			this.colPrice = colPrice;
		}

		public String getColSmallPic() {
			return colSmallPic;
		}

		public void setColSmallPic(String colSmallPic) {
			this.colSmallPic = colSmallPic;
		}

		/**
		 * getColDescr/setColDescr and getColDesc/setColDesc read and write the same colDesc field,
		 * so either pair sees changes made through the other.
		 */
		public String getColDescr() {
			return colDesc;
		}

		public void setColDescr(String colDesc) {
			this.colDesc = colDesc;
		}

		public String getColDocPic() {
			return colDocPic;
		}

		public void setColDocPic(String colDocPic) {
			this.colDocPic = colDocPic;
		}

		public String getColDesc() {
			return colDesc;
		}

		public void setColDesc(String colDesc) {
			this.colDesc = colDesc;
		}

		public String getColSpec() {
			return colSpec;
		}

		public void setColSpec(String colSpec) {
			this.colSpec = colSpec;
		}

		public String getColUnit() {
			return colUnit;
		}

		public void setColUnit(String colUnit) {
			this.colUnit = colUnit;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			// Comparing getClass rather than using instanceof means an instance of a subclass is
			// never equal to a plain OutputMcdItem, which keeps equals symmetric.
			if (o == null || getClass() != o.getClass()) return false;

			OutputMcdItem that = (OutputMcdItem) o;

			// Each field check is null-safe: two nulls count as equal, a null against a value
			// counts as different, and the first mismatch ends the comparison.
			if (colMcdID != null ? !colMcdID.equals(that.colMcdID) : that.colMcdID != null) return false;
			if (colCateID != null ? !colCateID.equals(that.colCateID) : that.colCateID != null) return false;
			if (colSimpleName != null ? !colSimpleName.equals(that.colSimpleName) : that.colSimpleName != null)
				return false;
			if (colName != null ? !colName.equals(that.colName) : that.colName != null) return false;
			if (colOldPrice != null ? !colOldPrice.equals(that.colOldPrice) : that.colOldPrice != null) return false;
			if (colPrice != null ? !colPrice.equals(that.colPrice) : that.colPrice != null) return false;
			if (colSmallPic != null ? !colSmallPic.equals(that.colSmallPic) : that.colSmallPic != null) return false;
			if (colDesc != null ? !colDesc.equals(that.colDesc) : that.colDesc != null) return false;
			if (colDocPic != null ? !colDocPic.equals(that.colDocPic) : that.colDocPic != null) return false;
			if (colSpec != null ? !colSpec.equals(that.colSpec) : that.colSpec != null) return false;
			if (colUnit != null ? !colUnit.equals(that.colUnit) : that.colUnit != null) return false;
			return colCrtTime != null ? colCrtTime.equals(that.colCrtTime) : that.colCrtTime == null;

		}

		@Override
		public int hashCode() {
			// Folds the same twelve fields as equals, with null adding 0, so equal items always
			// hash alike. For example, an item whose only set field is colMcdID "a" hashes to 97
			// multiplied by 31 eleven times, with int overflow wrapping the product.
			int result = colMcdID != null ? colMcdID.hashCode() : 0;
			result = 31 * result + (colCateID != null ? colCateID.hashCode() : 0);
			result = 31 * result + (colSimpleName != null ? colSimpleName.hashCode() : 0);
			result = 31 * result + (colName != null ? colName.hashCode() : 0);
			result = 31 * result + (colOldPrice != null ? colOldPrice.hashCode() : 0);
			result = 31 * result + (colPrice != null ? colPrice.hashCode() : 0);
			result = 31 * result + (colSmallPic != null ? colSmallPic.hashCode() : 0);
			result = 31 * result + (colDesc != null ? colDesc.hashCode() : 0);
			result = 31 * result + (colDocPic != null ? colDocPic.hashCode() : 0);
			result = 31 * result + (colSpec != null ? colSpec.hashCode() : 0);
			result = 31 * result + (colUnit != null ? colUnit.hashCode() : 0);
			result = 31 * result + (colCrtTime != null ? colCrtTime.hashCode() : 0);
			return result;
		}

	}


	/**
	 * Static, so callers build it without a home page instance. There is no no-arg constructor, so
	 * a name argument is always passed at creation.
	 */
	public static class OutputCatItem implements Serializable {

		private String colCateID;
		private String colName;
		private String colSmallPic;
		private boolean choiced;

		/**
		 * Under both constructors colSmallPic starts null and choiced starts false; this one also
		 * leaves colCateID null.
		 */
		public OutputCatItem(String colName) {
			this.colName = colName;
		}

		public OutputCatItem(String colCateID, String colName) {
			this.colCateID = colCateID;
			this.colName = colName;
		}

		public String getColCateID() {
			return colCateID;
		}

		public void setColCateID(String colCateID) {
			this.colCateID = colCateID;
		}

		public String getColName() {
			return colName;
		}

		public void setColName(String colName) {
			this.colName = colName;
		}

		public String getColSmallPic() {
			return colSmallPic;
		}

		public void setColSmallPic(String colSmallPic) {
			this.colSmallPic = colSmallPic;
		}

		public boolean isChoiced() {
			return choiced;
		}

		public void setChoiced(boolean choiced) {
			this.choiced = choiced;
		}
	}


	/**
	 * The fields start as empty strings, so the getters return non-null values until a setter is
	 * given null.
	 */
	public class Banneritems implements Serializable {

		private String colAdvID = "";
		private String colAdvPic = "";
		private String colAdvDoc = "";

		public String getColAdvID() {
			return colAdvID;
		}

		public void setColAdvID(String colAdvID) {
			this.colAdvID = colAdvID;
		}

		public String getColAdvPic() {
			return colAdvPic;
		}

		public void setColAdvPic(String colAdvPic) {
			this.colAdvPic = colAdvPic;
		}

		public String getColAdvDoc() {
			return colAdvDoc;
		}

		public void setColAdvDoc(String colAdvDoc) {
			this.colAdvDoc = colAdvDoc;
		}
	}


}
