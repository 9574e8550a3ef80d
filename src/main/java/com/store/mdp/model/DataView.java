package com.store.mdp.model;

public interface DataView{

    /**
     * Both callbacks carry the request's tag, so one view can tell concurrent requests apart.
     */
    void onGetDataSuccess(String response, String tag);

    void onGetDataFailured(String error, String tag);

}
