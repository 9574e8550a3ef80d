/*
 * Carries a response list of OutputCoupleItem entries over OutputBase. The outer class only holds
 * the list, and each non-static item is created against an enclosing instance. Items keep dates,
 * name, grades and used status as strings and two amounts as doubles. They define value equality
 * and hashing over all eight fields.
 */
package com.store.mdp.screen.model;

import java.io.Serializable;
import java.util.List;

public class OutputNextCouple extends OutputBase {

    /**
     * A public field alongside the accessors; the setter stores the given list reference as is.
     */
    public List<OutputCoupleItem> items;

    public List<OutputCoupleItem> getItems() {
        return items;
    }

    public void setItems(List<OutputCoupleItem> items) {
        this.items = items;
    }


    public class OutputCoupleItem implements Serializable{

        public String colCoupleID;
        public String colBgDate;
        public String colEdDate;
        /**
         * colAmout and colMinAmout are primitive doubles, so they read 0.0 rather than null until
         * they are set.
         */
        public double colAmout;
        public String colName;
        public double colMinAmout;
        public String colGrades;
        public String colUsed;

        public String getColCoupleID() {
            return colCoupleID;
        }

        public void setColCoupleID(String colCoupleID) {
            this.colCoupleID = colCoupleID;
        }

        public String getColBgDate() {
            return colBgDate;
        }

        public void setColBgDate(String colBgDate) {
            this.colBgDate = colBgDate;
        }

        public String getColEdDate() {
            return colEdDate;
        }

        public void setColEdDate(String colEdDate) {
            this.colEdDate = colEdDate;
        }

        public double getColAmout() {
            return colAmout;
        }

        public void setColAmout(double colAmout) {
            this.colAmout = colAmout;
        }

        public String getColName() {
            return colName;
        }

        public void setColName(String colName) {
            this.colName = colName;
        }

        public double getColMinAmout() {
            return colMinAmout;
        }

        public void setColMinAmout(double colMinAmout) {
            this.colMinAmout = colMinAmout;
        }

        public String getColGrades() {
            return colGrades;
        }

        public void setColGrades(String colGrades) {
            this.colGrades = colGrades;
        }

        public String getColUsed() {
            return colUsed;
        }

        public void setColUsed(String colUsed) {
            this.colUsed = colUsed;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            OutputCoupleItem that = (OutputCoupleItem) o;

            // The doubles are compared first with Double.compare, which treats two NaNs as equal
            // and 0.0 and -0.0 as different. This matches the bit-based hash below, whereas plain
            // == would let equal items hash differently.
            if (Double.compare(that.colAmout, colAmout) != 0) return false;
            if (Double.compare(that.colMinAmout, colMinAmout) != 0) return false;
            // The string fields are then checked null-safely, and two nulls count as a match.
            if (colCoupleID != null ? !colCoupleID.equals(that.colCoupleID) : that.colCoupleID != null) return false;
            if (colBgDate != null ? !colBgDate.equals(that.colBgDate) : that.colBgDate != null) return false;
            if (colEdDate != null ? !colEdDate.equals(that.colEdDate) : that.colEdDate != null) return false;
            if (colName != null ? !colName.equals(that.colName) : that.colName != null) return false;
            if (colGrades != null ? !colGrades.equals(that.colGrades) : that.colGrades != null) return false;
            return colUsed != null ? colUsed.equals(that.colUsed) : that.colUsed == null;

        }

        @Override
        public int hashCode() {
            int result;
            long temp;
            // Fields are folded in declaration order, which differs from the order used in equals.
            // That does not matter, because both methods cover the same eight fields.
            result = colCoupleID != null ? colCoupleID.hashCode() : 0;
            result = 31 * result + (colBgDate != null ? colBgDate.hashCode() : 0);
            result = 31 * result + (colEdDate != null ? colEdDate.hashCode() : 0);
            // Each double is hashed by XOR-folding the high and low 32 bits of its bit pattern, as
            // Double.hashCode does. For 1.0 the bits are 0x3FF0000000000000, the fold gives
            // 0x3FF000003FF00000, and the int cast keeps 0x3FF00000, which is 1072693248.
            temp = Double.doubleToLongBits(colAmout);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            result = 31 * result + (colName != null ? colName.hashCode() : 0);
            temp = Double.doubleToLongBits(colMinAmout);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            result = 31 * result + (colGrades != null ? colGrades.hashCode() : 0);
            result = 31 * result + (colUsed != null ? colUsed.hashCode() : 0);
            return result;
        }
    }


}
