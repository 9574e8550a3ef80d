/*
 * Carries one order's detail as a single OutputOrderItem over OutputBase. The item keeps seventeen
 * string fields plus a list of OutputOrderList.OutputOrderMcd entries. Building an item does not
 * attach it, so the caller must still pass it to setItem. Neither class defines equals or
 * hashCode, so both compare by identity.
 */
package com.store.mdp.screen.model;

import java.io.Serializable;
import java.util.List;

public class OutputOrderDtl extends OutputBase implements Serializable{

    /**
     * Starts null, so getItem returns null until setItem runs; the setter stores the given
     * reference rather than a copy.
     */
    private OutputOrderItem item;

    /**
     * The order detail under "item"; callers read and set it here.
     */
    public OutputOrderItem getItem() {
        return item;
    }

    public void setItem(OutputOrderItem item) {
        this.item = item;
    }



       /**
        * Public, non-static inner class: each instance is bound to an enclosing OutputOrderDtl.
        */
       public class OutputOrderItem implements Serializable{

        /**
         * All of these fields start null; only colFreight below has a default.
         */
        private String colOrderID;
        private String colDealer;
        private String colRegID;
        private String colName;
        private String colTel;
        private String colProvince;
        private String colCity;
        private String colArea;
        private String colAddress;
        /**
         * Money values such as colPrice, colTotal, colCoupAmount and colFreight are held as
         * strings. No parsing or arithmetic happens here, so their number format is left to the
         * callers.
         */
        private String colPrice;
        private String colTotal;
        private String colTypeID;
        private String colPhase;
        private String colCoupAmount;
        private String colAccount;
        private String colOdrTime;
        /**
         * Defaults to the string "0", so getColFreight returns "0" rather than null before any
         * setter runs; passing null to the setter removes that default.
         */
        private String colFreight = "0"; // 运费
        /**
         * The element type is the nested OutputOrderMcd of OutputOrderList rather than a type
         * defined here. The list starts null rather than empty, so callers must check it before
         * iterating.
         */
        private List<OutputOrderList.OutputOrderMcd> mcditems;


        public String getColOrderID() {
            return colOrderID;
        }

        public void setColOrderID(String colOrderID) {
            this.colOrderID = colOrderID;
        }

        public String getColDealer() {
            return colDealer;
        }

        public void setColDealer(String colDealer) {
            this.colDealer = colDealer;
        }

        public String getColRegID() {
            return colRegID;
        }

        public void setColRegID(String colRegID) {
            this.colRegID = colRegID;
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

           public List<OutputOrderList.OutputOrderMcd> getMcditems() {
               return mcditems;
           }


           /**
            * Stores the given list reference, so any changes the caller makes to that list
            * afterwards show in getMcditems.
            */
           public void setMcditems(List<OutputOrderList.OutputOrderMcd> mcditems) {
               this.mcditems = mcditems;
           }

           public String getColFreight() {
               return colFreight;
           }

           public void setColFreight(String colFreight) {
               this.colFreight = colFreight;
           }
       }
}
