/*
 * Data holder for an order-list result: the outer object carries a list of orders, each order
 * carries string fields plus a list of line items. The two nested classes are non-static inner
 * classes, so each instance is tied to an enclosing OutputOrderList. Every value, including
 * prices, counts and times, is kept as a String, and nothing here parses or checks them. Orders
 * define value equality over all their fields and their line-item list, while line items keep
 * identity equality, and that difference decides when two orders count as equal.
 */
package com.store.mdp.screen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OutputOrderList extends OutputBase {

    /**
     * Has no initializer, so it is null until setItems runs or something fills the public field
     * directly. The getter hands back this same list object, not a copy.
     */
    public List<OutputOrder> items;

    public List<OutputOrder> getItems() {
        return items;
    }

    public void setItems(List<OutputOrder> items) {
        this.items = items;
    }

    /**
     * Being non-static, an OutputOrder can only be created through an existing OutputOrderList
     * (outer.new OutputOrder()), and it keeps a hidden reference to that outer object.
     */
    public class OutputOrder implements Serializable{

        /**
         * Every field is public and a String, so code may write them directly or through the
         * setters with the same effect; numeric text such as prices is not validated.
         */
        public String colOrderID;
        public String colPrice;
        public String colTotal;
        public String colTypeID;
        public String colPhase;
        public String colName;
        public String colTel;
        public String colProvince;
        public String colCity;
        public String colArea;
        /**
         * Starts as "0" rather than null, so a freshly created order already has a freight value
         * and is not null-equal to an order whose freight was explicitly set to null.
         */
        public String colFreight="0";
        public String colAddress;
        public String colCoupAmount;
        public String colAccount;
        public String colOdrTime;
        public String colDeliveryDate;
        public String colDesc;

        public String getColOrderID() {
            return colOrderID;
        }

        public void setColOrderID(String colOrderID) {
            this.colOrderID = colOrderID;
        }

        public String getColPrice() {
            return colPrice;
        }

        public void setColPrice(String colPrice) {
            this.colPrice = colPrice;
        }

        public String getColTotal() {
            return colTotal;
        }

        public void setColTotal(String colTotal) {
            this.colTotal = colTotal;
        }

        public String getColTypeID() {
            return colTypeID;
        }

        public void setColTypeID(String colTypeID) {
            this.colTypeID = colTypeID;
        }

        public String getColPhase() {
            return colPhase;
        }

        public void setColPhase(String colPhase) {
            this.colPhase = colPhase;
        }

        /**
         * Starts as an empty list, so a new order never has a null item list unless
         * setMcditems(null) or a direct assignment puts one there; equals and hashCode both handle
         * that null case.
         */
        public List<OutputOrderMcd> mcditems = new ArrayList<>();
        public String getColCoupAmount() {
            return colCoupAmount;
        }

        public void setColCoupAmount(String colCoupAmount) {
            this.colCoupAmount = colCoupAmount;
        }

        public String getColAccount() {
            return colAccount;
        }

        public void setColAccount(String colAccount) {
            this.colAccount = colAccount;
        }

        public String getColOdrTime() {
            return colOdrTime;
        }

        public void setColOdrTime(String colOdrTime) {
            this.colOdrTime = colOdrTime;
        }

        /**
         * Returns the live list; adding to it changes this order's equals and hashCode results, so
         * an order should not be mutated while it sits in a hashed collection.
         */
        public List<OutputOrderMcd> getMcditems() {
            return mcditems;
        }

        public void setMcditems(List<OutputOrderMcd> mcditems) {
            this.mcditems = mcditems;
        }

        public String getColName() {
            return colName;
        }

        public void setColName(String colName) {
            this.colName = colName;
        }

        public String getColTel() {
            return colTel;
        }

        public void setColTel(String colTel) {
            this.colTel = colTel;
        }

        public String getColProvince() {
            return colProvince;
        }

        public void setColProvince(String colProvince) {
            this.colProvince = colProvince;
        }

        public String getColCity() {
            return colCity;
        }

        public void setColCity(String colCity) {
            this.colCity = colCity;
        }

        public String getColArea() {
            return colArea;
        }

        public void setColArea(String colArea) {
            this.colArea = colArea;
        }

        public String getColAddress() {
            return colAddress;
        }

        public void setColAddress(String colAddress) {
            this.colAddress = colAddress;
        }

        public String getColFreight() {
            return colFreight;
        }

        public void setColFreight(String colFreight) {
            this.colFreight = colFreight;
        }

        public String getColDeliveryDate() {
            return colDeliveryDate;
        }

        public void setColDeliveryDate(String colDeliveryDate) {
            this.colDeliveryDate = colDeliveryDate;
        }

        public String getColDesc() {
            return colDesc;
        }

        public void setColDesc(String colDesc) {
            this.colDesc = colDesc;
        }

        /**
         * Requires the exact same runtime class through getClass, so a subclass instance never
         * equals an OutputOrder. It then compares all 17 String fields one by one and finally the
         * line-item list, returning false at the first difference.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            OutputOrder that = (OutputOrder) o;

            // Each check is null-safe: two nulls match, null against a value does not, and two
            // values compare with String.equals.
            if (colOrderID != null ? !colOrderID.equals(that.colOrderID) : that.colOrderID != null)
                return false;
            if (colPrice != null ? !colPrice.equals(that.colPrice) : that.colPrice != null)
                return false;
            if (colTotal != null ? !colTotal.equals(that.colTotal) : that.colTotal != null)
                return false;
            if (colTypeID != null ? !colTypeID.equals(that.colTypeID) : that.colTypeID != null)
                return false;
            if (colPhase != null ? !colPhase.equals(that.colPhase) : that.colPhase != null)
                return false;
            if (colName != null ? !colName.equals(that.colName) : that.colName != null)
                return false;
            if (colTel != null ? !colTel.equals(that.colTel) : that.colTel != null) return false;
            if (colProvince != null ? !colProvince.equals(that.colProvince) : that.colProvince != null)
                return false;
            if (colCity != null ? !colCity.equals(that.colCity) : that.colCity != null)
                return false;
            if (colArea != null ? !colArea.equals(that.colArea) : that.colArea != null)
                return false;
            if (colFreight != null ? !colFreight.equals(that.colFreight) : that.colFreight != null)
                return false;
            if (colAddress != null ? !colAddress.equals(that.colAddress) : that.colAddress != null)
                return false;
            if (colCoupAmount != null ? !colCoupAmount.equals(that.colCoupAmount) : that.colCoupAmount != null)
                return false;
            if (colAccount != null ? !colAccount.equals(that.colAccount) : that.colAccount != null)
                return false;
            if (colOdrTime != null ? !colOdrTime.equals(that.colOdrTime) : that.colOdrTime != null)
                return false;
            if (colDeliveryDate != null ? !colDeliveryDate.equals(that.colDeliveryDate) : that.colDeliveryDate != null)
                return false;
            if (colDesc != null ? !colDesc.equals(that.colDesc) : that.colDesc != null)
                return false;
            // List equality compares elements with their own equals; OutputOrderMcd has no
            // override, so the lines must be the very same objects in the same order. Two fresh
            // orders (empty lists) are equal, but if each gets its own OutputOrderMcd with
            // identical text, they become unequal.
            return mcditems != null ? mcditems.equals(that.mcditems) : that.mcditems == null;

        }

        /**
         * Folds the same 18 members as equals, in the same order, with the usual multiply-by-31
         * chain and 0 for null, so equal orders always hash alike. Example: a fresh order has only
         * colFreight "0" (hash 48) and an empty list (hash 1), giving 48·31^7 + 1, wrapped to int.
         */
        @Override
        public int hashCode() {
            int result = colOrderID != null ? colOrderID.hashCode() : 0;
            result = 31 * result + (colPrice != null ? colPrice.hashCode() : 0);
            result = 31 * result + (colTotal != null ? colTotal.hashCode() : 0);
            result = 31 * result + (colTypeID != null ? colTypeID.hashCode() : 0);
            result = 31 * result + (colPhase != null ? colPhase.hashCode() : 0);
            result = 31 * result + (colName != null ? colName.hashCode() : 0);
            result = 31 * result + (colTel != null ? colTel.hashCode() : 0);
            result = 31 * result + (colProvince != null ? colProvince.hashCode() : 0);
            result = 31 * result + (colCity != null ? colCity.hashCode() : 0);
            result = 31 * result + (colArea != null ? colArea.hashCode() : 0);
            result = 31 * result + (colFreight != null ? colFreight.hashCode() : 0);
            result = 31 * result + (colAddress != null ? colAddress.hashCode() : 0);
            result = 31 * result + (colCoupAmount != null ? colCoupAmount.hashCode() : 0);
            result = 31 * result + (colAccount != null ? colAccount.hashCode() : 0);
            result = 31 * result + (colOdrTime != null ? colOdrTime.hashCode() : 0);
            result = 31 * result + (colDeliveryDate != null ? colDeliveryDate.hashCode() : 0);
            result = 31 * result + (colDesc != null ? colDesc.hashCode() : 0);
            result = 31 * result + (mcditems != null ? mcditems.hashCode() : 0);
            return result;
        }
    }

    /**
     * One line item of an order. It has no equals or hashCode, so it compares by identity. Like
     * OutputOrder it is Serializable, so an order goes as an extra with its lines.
     */
    public class OutputOrderMcd implements Serializable{

        /**
         * All line values are text as well; quantities, prices and discounts are not parsed or
         * cross-checked here.
         */
        public String colMcdID;
        public String colNum;
        public String colOldPrice;
        public String colPrice;
        public String colDiscount;
        public String colTotal;
        public String colSimpleName;
        public String colName;
        public String colSmallPic;
        public String colSpec;
        public String colUnit;

        public String getColMcdID() {
            return colMcdID;
        }

        public void setColMcdID(String colMcdID) {
            this.colMcdID = colMcdID;
        }

        public String getColNum() {
            return colNum;
        }

        public void setColNum(String colNum) {
            this.colNum = colNum;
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

        public String getColDiscount() {
            return colDiscount;
        }

        public void setColDiscount(String colDiscount) {
            this.colDiscount = colDiscount;
        }

        public String getColTotal() {
            return colTotal;
        }

        public void setColTotal(String colTotal) {
            this.colTotal = colTotal;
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

        public String getColSmallPic() {
            return colSmallPic;
        }

        public void setColSmallPic(String colSmallPic) {
            this.colSmallPic = colSmallPic;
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
    }
}
