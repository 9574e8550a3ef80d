/*
 * Carries a merchandise detail response: a list of detail items over OutputBase, set and read
 * through its accessors. The item class is non-static, so each item is created against an
 * enclosing OutputMcdDtl. It defines no equals or hashCode, so items compare by identity.
 */
package com.store.mdp.screen.model;

import java.util.List;

public class OutputMcdDtl extends OutputBase {

    /**
     * Public as well as exposed through accessors, so callers may bypass getItems and setItems;
     * the setter keeps the passed list reference as is.
     */
    public List<OutputMcdDtlItem> items;

    public List<OutputMcdDtlItem> getItems() {
        return items;
    }

    public void setItems(List<OutputMcdDtlItem> items) {
        this.items = items;
    }

    /**
     * Unlike OutputHomePage, neither this class nor its outer class declares Serializable here.
     */
    public class OutputMcdDtlItem {

        public String colMcdID;
        public String colCateID;
        public String colSimpleName;
        public String colName;
        public String colOldPrice;
        public String colPrice;
        public String colSmallPic;
        public String coDesc;
        public String colDocPic;
        /**
         * colCrtTime, colSpec and colUnit have no accessors; callers reach them only through these
         * public fields.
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


        public String getCoDesc() {
            return coDesc;
        }

        public void setCoDesc(String coDesc) {
            this.coDesc = coDesc;
        }

        public String getColDocPic() {
            return colDocPic;
        }

        public void setColDocPic(String colDocPic) {
            this.colDocPic = colDocPic;
        }
    }
}
