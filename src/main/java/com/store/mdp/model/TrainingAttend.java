/*
 * Serializable record of one sign-up to a training. It holds ids linking the training, agent and
 * business, payment details, a sign-up date, signed-in and paid flags, the embedded Training as
 * trainingVO, and name, phone and id fields for an attendee and a second attendee. It is a plain
 * bean of getters and setters with no equals or hashCode, so two instances are equal only when
 * they are the same object. With no declared serialVersionUID, any change to the fields alters the
 * derived one.
 */
package com.store.mdp.model;

import java.io.Serializable;

public class TrainingAttend implements Serializable {

    private String id;
    private String trainingId;
    private String agentId;
    private String businessId;
    private String paidWay;
    private String paidDateStr;
    /**
     * The amount is kept as text; no parsing or rounding happens here.
     */
    private String paidAmount;
    private String signUpDateStr;
    /**
     * Primitive booleans default to false, so an instance built without setters reads as not
     * signed in and unpaid.
     */
    private boolean signedIn;
    private boolean paid;
    /**
     * Must stay Serializable, as Training is, for this object to serialize; the setter stores the
     * reference it is given, so later changes to that Training show through here.
     */
    private Training trainingVO;
    private String attendName;
    private String attendPhone;
    private String attendId;
    /**
     * totalAttend is a String, not a numeric type, so any arithmetic needs parsing first.
     */
    private String totalAttend;
    private String secondAttendName;
    private String secondAttendPhone;
    private String secondAttendId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTrainingId() {
        return trainingId;
    }

    public void setTrainingId(String trainingId) {
        this.trainingId = trainingId;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getSignUpDateStr() {
        return signUpDateStr;
    }

    public void setSignUpDateStr(String signUpDateStr) {
        this.signUpDateStr = signUpDateStr;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getPaidDateStr() {
        return paidDateStr;
    }

    public void setPaidDateStr(String paidDateStr) {
        this.paidDateStr = paidDateStr;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public String getPaidWay() {
        return paidWay;
    }

    public void setPaidWay(String paidWay) {
        this.paidWay = paidWay;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /**
     * Returns the stored reference, not a copy, so edits to it change this record's training.
     */
    public Training getTrainingVO() {
        return trainingVO;
    }

    public void setTrainingVO(Training trainingVO) {
        this.trainingVO = trainingVO;
    }

    public String getAttendName() {
        return attendName;
    }

    public void setAttendName(String attendName) {
        this.attendName = attendName;
    }

    public String getAttendPhone() {
        return attendPhone;
    }

    public void setAttendPhone(String attendPhone) {
        this.attendPhone = attendPhone;
    }

    public String getAttendId() {
        return attendId;
    }

    public void setAttendId(String attendId) {
        this.attendId = attendId;
    }

    public String getTotalAttend() {
        return totalAttend;
    }

    public void setTotalAttend(String totalAttend) {
        this.totalAttend = totalAttend;
    }

    public String getSecondAttendName() {
        return secondAttendName;
    }

    public void setSecondAttendName(String secondAttendName) {
        this.secondAttendName = secondAttendName;
    }

    public String getSecondAttendPhone() {
        return secondAttendPhone;
    }

    public void setSecondAttendPhone(String secondAttendPhone) {
        this.secondAttendPhone = secondAttendPhone;
    }

    public String getSecondAttendId() {
        return secondAttendId;
    }

    public void setSecondAttendId(String secondAttendId) {
        this.secondAttendId = secondAttendId;
    }

}
