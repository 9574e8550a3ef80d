package com.store.mdp.model;

public interface DataView{

    /**
     * Both callbacks carry the request url, so one view can tell concurrent requests apart.
     */
    void onGetDataSuccess(String url, String response);

    void onGetDataFailured(String url, String response);

}
