/*
 * Immutable event record that ADParam posts on EventBus, passing one of the constants below as
 * status.
 */
package com.brilavan.game;

import com.brilavan.ad.common.ADParam;

/**
 * What happened to an ad: its ADParam, the status and the message where there is one.
 */
public class AdLiveData {
    public static final String LOAD_SUCCESS = "loadSuccess";
    public static final String LOAD_FAIL = "loadFail";
    public static final String SHOW = "show";
    public static final String CLICKED = "clicked";
    public static final String OPEN_SUCCESS = "openSuccess";
    public static final String OPEN_FAIL = "openFail";
    public static final String CLOSED = "closed";
    public static final String NATIVE_DATA_LOADED = "nativeDataLoaded";

    public final ADParam adParam;
    public final String status;
    /**
     * Empty rather than null when a status has no message, as ADParam reports it.
     */
    public final String msg;

    public AdLiveData(ADParam adParam, String status, String msg) {
        this.adParam = adParam;
        this.status = status;
        this.msg = msg;
    }
}
