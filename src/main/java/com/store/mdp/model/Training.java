/*
 * Serializable training event with an id, a name, start, end and expiry dates, a registration fee,
 * an address, an arrangement and an active flag, all held as strings. TrainingAttend embeds one as
 * trainingVO, so this class must stay Serializable for that object to serialize. equals and
 * hashCode cover all nine fields by value. There is no declared serialVersionUID, so the runtime
 * derives one from the class shape, and adding or removing a field changes it.
 */
package com.store.mdp.model;

import java.io.Serializable;

public class Training implements Serializable{

    private String id;
    private String name;
    private String startDateStr;
    private String endDateStr;
    /**
     * Stored as text, so fees and dates are compared character by character: "100" and "100.00"
     * count as different.
     */
    private String registrationFee;
    private String address;
    private String arrangement;
    private String expiryDateStr;
    /**
     * active is a String, so equality depends on exact text rather than a true/false value.
     */
    private String active;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartDateStr() {
        return startDateStr;
    }

    public void setStartDateStr(String startDateStr) {
        this.startDateStr = startDateStr;
    }

    public String getEndDateStr() {
        return endDateStr;
    }

    public void setEndDateStr(String endDateStr) {
        this.endDateStr = endDateStr;
    }

    public String getRegistrationFee() {
        return registrationFee;
    }

    public void setRegistrationFee(String registrationFee) {
        this.registrationFee = registrationFee;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArrangement() {
        return arrangement;
    }

    public void setArrangement(String arrangement) {
        this.arrangement = arrangement;
    }

    public String getExpiryDateStr() {
        return expiryDateStr;
    }

    public void setExpiryDateStr(String expiryDateStr) {
        this.expiryDateStr = expiryDateStr;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    /**
     * Checks the exact class, then each field null-safely in declaration order, returning false at
     * the first mismatch; two null fields match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Training training = (Training) o;

        if (id != null ? !id.equals(training.id) : training.id != null)
            return false;
        if (name != null ? !name.equals(training.name) : training.name != null)
            return false;
        if (startDateStr != null ? !startDateStr.equals(training.startDateStr) : training.startDateStr != null)
            return false;
        if (endDateStr != null ? !endDateStr.equals(training.endDateStr) : training.endDateStr != null)
            return false;
        if (registrationFee != null ? !registrationFee.equals(training.registrationFee) : training.registrationFee != null)
            return false;
        if (address != null ? !address.equals(training.address) : training.address != null)
            return false;
        if (arrangement != null ? !arrangement.equals(training.arrangement) : training.arrangement != null)
            return false;
        if (expiryDateStr != null ? !expiryDateStr.equals(training.expiryDateStr) : training.expiryDateStr != null)
            return false;
        return active != null ? active.equals(training.active) : training.active == null;

    }

    /**
     * Starts from id's hash, or 0 when id is null, and folds in the other eight fields with
     * multiplier 31, counting nulls as 0. Example: every field null gives 0 at each step, so the
     * result is 0.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (startDateStr != null ? startDateStr.hashCode() : 0);
        result = 31 * result + (endDateStr != null ? endDateStr.hashCode() : 0);
        result = 31 * result + (registrationFee != null ? registrationFee.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (arrangement != null ? arrangement.hashCode() : 0);
        result = 31 * result + (expiryDateStr != null ? expiryDateStr.hashCode() : 0);
        result = 31 * result + (active != null ? active.hashCode() : 0);
        return result;
    }
}
