/*
 * Carries one ad request's id, unit code and params, and turns each status method into an
 * AdLiveData posted on the default EventBus. Subscribers find the request again through the
 * event's adParam.
 */
package com.brilavan.ad.common;

import com.brilavan.ad.nat.NativeData;
import com.brilavan.game.AdLiveData;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * One ad request: its id, its unit code and its params ("width", "height"). Each report an agent
 * makes is posted on EventBus as an AdLiveData.
 */
public class ADParam {
    public final int id;
    public final String code;
    public final HashMap<String, String> params;
    public NativeData nativeData;

    public ADParam(int id, String code, HashMap<String, String> params) {
        this.id = id;
        this.code = code;
        this.params = params;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public NativeData getNativeData() {
        return nativeData;
    }

    public void setStatusLoadSuccess() {
        report(AdLiveData.LOAD_SUCCESS, "");
    }

    /**
     * The code argument is dropped; only msg reaches the posted event.
     */
    public void setStatusLoadFail(String code, String msg) {
        report(AdLiveData.LOAD_FAIL, msg);
    }

    public void onADShow() {
        report(AdLiveData.SHOW, "");
    }

    public void onClicked() {
        report(AdLiveData.CLICKED, "");
    }

    public void openSuccess() {
        report(AdLiveData.OPEN_SUCCESS, "");
    }

    public void openFail(String code, String msg) {
        report(AdLiveData.OPEN_FAIL, msg);
    }

    public void setStatusClosed() {
        report(AdLiveData.CLOSED, "");
    }

    public void setNativeDataLoadSuccess(NativeData nativeData) {
        // The native data is stored before posting, so a subscriber reading getNativeData from the
        // event's adParam already sees it.
        this.nativeData = nativeData;
        report(AdLiveData.NATIVE_DATA_LOADED, "");
    }

    private void report(String status, String msg) {
        // Each report builds a new AdLiveData that carries this ADParam itself, so subscribers can
        // tell requests apart by its id or code.
        EventBus.getDefault().post(new AdLiveData(this, status, msg));
    }
}
