/*
 * Response envelope with status, message and code, kept separate from APIResult but shaped the
 * same.
 */
package com.store.mdp.model;

@SuppressWarnings("serial")
public class APPResult extends BaseItem {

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
        // Only status 1 counts; the default 0 yields false.
        return (STATUS_SUCCESS == status);
    }

}
