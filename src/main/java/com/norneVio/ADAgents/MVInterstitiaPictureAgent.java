/*
 * Loads and shows MBridge interstitial ads for ADParam requests. loadInterstitial builds a new
 * handler for each request and preloads it; once loaded, the handler is stored in plaqueViewMap
 * under the param's id. openInterstitial then looks up that id and shows the handler, so a load
 * must succeed before an open with the same id can show anything. The show, click and close
 * callbacks all report to plaqueOpenParam, the param last passed to openInterstitial, and
 * openPlaqueArray records whether a show was reported so the close can also report openSuccess.
 */
package com.norneVio.ADAgents;

import android.util.Log;
import android.util.SparseArray;

import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.out.InterstitialListener;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;

import java.util.HashMap;

public class MVInterstitiaPictureAgent { 
    public static String TAG = "MVInterstitiaPictureAgent";
    public SparseArray<MBInterstitialHandler> plaqueViewMap = new SparseArray<>();
    public SparseArray<Boolean> openPlaqueArray = new SparseArray<>();
    public ADParam plaqueOpenParam;
    /**
     * Shared instance, set by the constructor, so constructing the class directly also replaces
     * what getInstance returns.
     */
    public static MVInterstitiaPictureAgent mvInterstitiaPictureAgent = null;
    public MBInterstitialHandler mbInterstitialHandler;

    /**
     * Keyed by ad code; the load-failure callback removes the failed code.
     */
    public HashMap<String, ADParam> adParamHashMap = new HashMap<String, ADParam>();

    public MVInterstitiaPictureAgent() {
        mvInterstitiaPictureAgent = this;
    }

    public static MVInterstitiaPictureAgent getInstance() {
        if(mvInterstitiaPictureAgent == null) {
            new MVInterstitiaPictureAgent();
        }
        return mvInterstitiaPictureAgent;
    }

    public void loadInterstitial(final ADParam adParam) {
        //加载插屏广告图
        //初始化广告位置广告代码
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(MBridgeConstans.PLACEMENT_ID, "");
        // The SDK unit id comes from the param's code.
        map.put("unit_id", adParam.getCode());

        Log.d(TAG, "loadIntersitial" + adParam.getCode());

        // The callbacks keep this load's handler, not the field that a later load replaces.
        final MBInterstitialHandler mbInterstitialHandler = new MBInterstitialHandler(SDKManager.getInstance().getCurrentActivity(), map);
        this.mbInterstitialHandler = mbInterstitialHandler;

        mbInterstitialHandler.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialLoadSuccess(MBridgeIds mBridgeIds) {
                Log.w(TAG, "Plaque load intersitialad  picture Success.id="+adParam.getId());
                adParam.setStatusLoadSuccess() ;
                // openInterstitial finds the ready handler under this same id, so loads and opens
                // must use matching ids.
                plaqueViewMap.put(adParam.getId(), mbInterstitialHandler);
            }

            @Override
            public void onInterstitialLoadFail(MBridgeIds mBridgeIds, String s) {
                Log.e(TAG, "Plaque load intersitialad picture fail. errorMsg:"+ s +".id="+adParam.getId());
                adParam.setStatusLoadFail("",s);
                adParamHashMap.remove(adParam.getCode());
            }

            @Override
            public void onInterstitialShowSuccess(MBridgeIds mBridgeIds) {
                Log.e(TAG, "onInterstitialShowSuccess") ;
                // Show, click and close events go to plaqueOpenParam rather than to the load's
                // adParam, because the param being opened can differ from the one that loaded.
                plaqueOpenParam.onADShow();
                openPlaqueArray.put(plaqueOpenParam.getId(), true) ;
            }

            @Override
            public void onInterstitialShowFail(MBridgeIds mBridgeIds, String s) {
                Log.e(TAG, "onInterstitialShowFail : "+s) ;
            }

            @Override
            public void onInterstitialAdClick(MBridgeIds mBridgeIds) {
                plaqueOpenParam.onClicked();
            }

            @Override
            public void onInterstitialClosed(MBridgeIds mBridgeIds) {
                // openInterstitial stores false before showing, and only a reported show turns it
                // true; a show that fails and then closes reports closed without openSuccess.
                if(openPlaqueArray.get(plaqueOpenParam.getId()))
                {
                    plaqueOpenParam.openSuccess() ;
                }
                // Dropping the entry lets the next open of this id start again from false.
                openPlaqueArray.remove(plaqueOpenParam.getId()) ;

                plaqueOpenParam.setStatusClosed() ;
            }
        });
        //预加载广告图
        mbInterstitialHandler.preload();
    }

    public void openInterstitial(ADParam plaqueOpenParam){
        //展示广告图
        this.plaqueOpenParam = plaqueOpenParam ;
        // Preset before show() so the close callback can tell whether a show was reported for this
        // open.
        openPlaqueArray.put(plaqueOpenParam.getId(), false) ;

        MBInterstitialHandler mbInterstitialHandler = plaqueViewMap.get(plaqueOpenParam.getId());
        if(mbInterstitialHandler != null){
            Log.i(TAG, "最终播放" + plaqueOpenParam.getCode());

            mbInterstitialHandler.show();
        } else {
            // With no loaded handler for the id, the open fails and closes at once, with no SDK
            // callbacks.
            plaqueOpenParam.openFail("", "Interstital picture is not ready");
            plaqueOpenParam.setStatusClosed() ;
        }
    }
}
