/*
 * Response envelope holding status, message and code; success() checks status against
 * STATUS_SUCCESS.
 */
package com.store.mdp.model;

@SuppressWarnings("serial")
public class APIResult extends BaseItem {

    public int status;
    public String message;
    public String code;

    public static class KEY {
        public static final String KEY_ACCESS_TOKEN = "accessToken";
    }

    public static final int STATUS_SUCCESS = 1;

    /*
     * return true if return status is success
     */
    public boolean success() {
        // An unset status stays 0, so this returns false.
        return (STATUS_SUCCESS == status);
    }

}
