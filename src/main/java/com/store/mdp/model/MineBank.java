/*
 * Bank card record of ten string fields that Android can pass between components as a Parcelable.
 * writeToParcel writes the fields in a fixed order. Both the Parcel constructor, reached through
 * CREATOR, and readFromParcel read them back in that same order. Position is the only thing that
 * maps values to fields, so adding or moving a field means changing all three. equals and hashCode
 * cover all ten fields, and only openingBank has a setter.
 */
package com.store.mdp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class MineBank implements Parcelable {

    private String id;
    private String ownerId;
    private String ownerType;
    private String bankId;
    private String bankName;
    private String bankDetails;
    private String realName;
    private String phoneNumber;
    private String cardNumber;
    private String openingBank;

    /**
     * Stores each argument as given; nulls are accepted and later written to a parcel as null
     * strings.
     */
    public MineBank(String id,String ownerId,String ownerType,
                    String bankId,String bankName,
                    String bankDetails,String realName,
                    String phoneNumber,String cardNumber,String openingBank){
        this.id = id;
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        this.bankId = bankId;
        this.bankName = bankName;
        this.bankDetails = bankDetails;
        this.realName = realName;
        this.phoneNumber = phoneNumber;
        this.cardNumber = cardNumber;
        this.openingBank = openingBank;
    }

    /**
     * Reads in exactly the order writeToParcel writes; reading in a different order would silently
     * put, for example, bankName into bankId.
     */
    protected MineBank(Parcel in) {
        id = in.readString();
        ownerId = in.readString();
        ownerType = in.readString();
        bankId = in.readString();
        bankName = in.readString();
        bankDetails = in.readString();
        realName = in.readString();
        phoneNumber = in.readString();
        cardNumber = in.readString();
        openingBank = in.readString();
    }

    /**
     * flags is not consulted; every call writes the same ten strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(ownerId);
        dest.writeString(ownerType);
        dest.writeString(bankId);
        dest.writeString(bankName);
        dest.writeString(bankDetails);
        dest.writeString(realName);
        dest.writeString(phoneNumber);
        dest.writeString(cardNumber);
        dest.writeString(openingBank);
    }

    private void readFromParcel(Parcel in){
        id = in.readString();
        ownerId = in.readString();
        ownerType = in.readString();
        bankId = in.readString();
        bankName = in.readString();
        bankDetails = in.readString();
        realName = in.readString();
        phoneNumber = in.readString();
        cardNumber = in.readString();
        openingBank = in.readString();
    }

    /**
     * 0 signals that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
     * parcel.
     */
    public static final Creator<MineBank> CREATOR = new Creator<MineBank>() {
        @Override
        public MineBank createFromParcel(Parcel in) {
            return new MineBank(in);
        }

        @Override
        public MineBank[] newArray(int size) {
            return new MineBank[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    /**
     * Returns the bankDetails field.
     */
    public String getBankDatials() {
        return bankDetails;
    }

    public String getRealName() {
        return realName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getOpeningBank() {
        return openingBank;
    }

    public void setOpeningBank(String openingBank) {
        this.openingBank = openingBank;
    }

    /**
     * Checks for the same class, then applies null-safe Objects.equals to all ten fields, so two
     * records with every field null are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MineBank mineBank = (MineBank) o;
        return Objects.equals(id, mineBank.id) &&
                Objects.equals(ownerId, mineBank.ownerId) &&
                Objects.equals(ownerType, mineBank.ownerType) &&
                Objects.equals(bankId, mineBank.bankId) &&
                Objects.equals(bankName, mineBank.bankName) &&
                Objects.equals(bankDetails, mineBank.bankDetails) &&
                Objects.equals(realName, mineBank.realName) &&
                Objects.equals(phoneNumber, mineBank.phoneNumber) &&
                Objects.equals(cardNumber, mineBank.cardNumber) &&
                Objects.equals(openingBank, mineBank.openingBank);
    }

    /**
     * Objects.hash over the same ten fields keeps this consistent with equals; the values are
     * boxed into a fresh array on each call.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, ownerId, ownerType, bankId, bankName, bankDetails, realName, phoneNumber, cardNumber, openingBank);
    }

    /**
     * Builds a one-line labelled dump of the fields listed below, with cardNumber and phoneNumber
     * as plain text.
     */
    @Override
    public String toString() {
        return "MineBank [id=" + id +
                ", ownerId=" + ownerId +
                ", ownerType=" + ownerType +
                ", bankId=" + bankId +
                ", bankName=" + bankName +
                ", bankDatials=" + bankDetails +
                ", realName=" + realName +
                ", phoneNumber=" + phoneNumber +
                ", cardNumber=" + cardNumber + "]";
    }


}
