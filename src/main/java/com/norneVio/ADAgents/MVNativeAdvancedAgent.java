/*
 * Loads MBridge native advanced ads one handler at a time and hands each loaded ad to the ad
 * framework as NativeAdData. loadMsg creates the handler, with its size and a close image, if none
 * exists, installs a listener bound to the request's ADParam, and starts a load. After a load
 * succeeds, isReLoad is set, and further loadMsg calls wait in adParamSparseArray. The close image
 * or closeMsg releases the handler, clears the flag and starts the first waiting request. openMsg
 * places the loaded data into a container, and the lifecycle methods forward to the current
 * handler.
 */
package com.norneVio.ADAgents;

import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mbridge.msdk.out.MBMultiStateEnum;
import com.mbridge.msdk.out.MBNativeAdvancedHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.NativeAdvancedAdListener;
import com.sdk.mintegral.msdk.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.SPUtil;

import java.util.List;

public class MVNativeAdvancedAgent {
    public String TAG = "MVNativeAdvancedAgent";
    public static MVNativeAdvancedAgent nativeAgent = null ;
    public SparseArray<MBNativeAdvancedHandler> sparseArray = new SparseArray<MBNativeAdvancedHandler>();
    // 广告展示中收到的加载请求，关闭后依次加载
    public SparseArray<ADParam> adParamSparseArray = new SparseArray<>();
    public MBNativeAdvancedHandler mbNativeAdvancedHandler;
    public RelativeLayout viewGroup = null;
    public View nativeView;
    public boolean isReLoad;
    public ImageView mClose;
    /**
     * The last measured ad size in pixels, also saved under the "mobivista" keys, used when the
     * param gives no size.
     */
    public int yuansWidth;
    public int yuansHeight;
    // The ADParam of the ad loaded last, which the close image closes.
    public ADParam loadedParam;

    public MVNativeAdvancedAgent() {
        nativeAgent = this;
    }

    public static MVNativeAdvancedAgent getInstance() {
        if(nativeAgent == null) {
            new MVNativeAdvancedAgent();
        }
        return nativeAgent;
    }

    /**
     * Closes the given param the same way the close image does: removes the ad view, releases the
     * handler so the next load builds a fresh one, and starts one waiting request.
     */
    public void closeMsg(ADParam param) {
        param.setStatusClosed();
        UIConmentUtil.removeView(nativeView);

        // Must be cleared before the waiting loadMsg below; otherwise that call would queue the
        // param again under its own key, and the following remove would drop it.
        isReLoad = false;
        mbNativeAdvancedHandler.onPause();
        mbNativeAdvancedHandler.release();
        mbNativeAdvancedHandler = null;
        sparseArray.remove(param.getId());
        if (adParamSparseArray.size() > 0) {
            // SparseArray keeps keys in ascending order, so waiting requests run by smallest id,
            // not arrival: with ids 7 and 3 queued, 3 loads first.
            int key = adParamSparseArray.keyAt(0);
            loadMsg(adParamSparseArray.get(key));
            adParamSparseArray.remove(key);
        }
    }

    public void loadMsg(final ADParam adParam) {
        Log.i(TAG, "isReLoad  = " + isReLoad);
        Log.i(TAG, "adParam.getId() = " + adParam.getId());

        // While an ad is loaded, requests wait keyed by id; a second request with the same id
        // replaces the first one waiting.
        if (isReLoad ) {
            adParamSparseArray.put(adParam.getId(), adParam);
            return;
        }

        // An existing handler is reused, and only its listener is replaced below.
        if (mbNativeAdvancedHandler == null) {
            mbNativeAdvancedHandler = new MBNativeAdvancedHandler(SDKManager.getInstance().getCurrentActivity(), "", adParam.getCode());

            // Either value being 0 means the param sets no size.
            int width_xml = Integer.valueOf(adParam.getParams().get("width"));
            int height_xml = Integer.valueOf(adParam.getParams().get("height"));

            // 优先取xml设置的宽高；xml没写则取本地保存的广告宽高；都没有就取默认
            yuansWidth = SPUtil.getInt("mobivista", "yuansWidth", 0);
            yuansHeight = SPUtil.getInt("mobivista", "yuansHeight", 0);

            // Both values must be nonzero to be used: a param of 0x300 with a saved 720x360 falls
            // through to 720x360.
            if (width_xml != 0 && height_xml != 0) {
                mbNativeAdvancedHandler.setNativeViewSize(width_xml, height_xml);

            } else if (yuansWidth != 0 && yuansHeight != 0) {
                mbNativeAdvancedHandler.setNativeViewSize(yuansWidth, yuansHeight);

            } else {
                mbNativeAdvancedHandler.setNativeViewSize(600, 600);
            }
            mbNativeAdvancedHandler.setCloseButtonState(MBMultiStateEnum.negative);
            mbNativeAdvancedHandler.setPlayMuteState(1);
            mbNativeAdvancedHandler.autoLoopPlay(3);
            viewGroup = new RelativeLayout(SDKManager.getInstance().getCurrentActivity());
            // With attachToRoot true, inflate returns the handler's ad view group, so nativeView
            // is the whole ad view and removing it removes the ad.
            nativeView = LayoutInflater.from(SDKManager.getInstance().getCurrentActivity()).inflate(R.layout.mtg_native_close, mbNativeAdvancedHandler.getAdViewGroup(), true);
            mClose = nativeView.findViewById(R.id.img_close);
            // Wrap-content close image pinned to the right edge of its parent.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mClose.setLayoutParams(params);
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses loadedParam because the click can belong to a later load than the one
                    // that created this listener.
                    loadedParam.setStatusClosed();
                    UIConmentUtil.removeView(nativeView);

                    // Cleared before the waiting loadMsg for the same reason as in closeMsg.
                    isReLoad = false;
                    mbNativeAdvancedHandler.onPause();
                    mbNativeAdvancedHandler.release();
                    mbNativeAdvancedHandler = null;
                    sparseArray.remove(loadedParam.getId());
                    if (adParamSparseArray.size() > 0) {
                        int key = adParamSparseArray.keyAt(0);
                        loadMsg(adParamSparseArray.get(key));
                        adParamSparseArray.remove(key);
                    }
                }
            });
        }
        // Set on every call, so callbacks report to this call's adParam even when the handler is
        // reused.
        mbNativeAdvancedHandler.setAdListener(new NativeAdvancedAdListener() {
            @Override
            public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
                Log.i(TAG, "onLoadFailed : " + mBridgeIds.getUnitId() + "-" + s);
                adParam.setStatusLoadFail("", s);
            }

            @Override
            public void onLoadSuccessed(MBridgeIds ids) {
                // From here, loadMsg calls wait until a close clears the flag.
                isReLoad = true;
                loadedParam = adParam;

                // Keyed by param id and removed again on close.
                sparseArray.put(adParam.getId(), mbNativeAdvancedHandler);
                Log.i(TAG, "--+put adParam id " + adParam.getId());
                NativeAdData nativeAdData = new NativeAdData(SDKManager.getInstance().getApplication(), adParam);
                nativeAdData.setRenderType("model");
                // The media view is the handler's ad view group, together with the close image.
                nativeAdData.setMediaView(nativeView);

                nativeAdData.setRegisterListener(new NativeData.RegisterListener() {
                    @Override
                    public void registerAd(ViewGroup viewGroup, List<View> list, FrameLayout.LayoutParams layoutParams) {
                        // Measures the container once after its first layout, when its width and
                        // height are known.
                        viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                // Global layout fires on every layout pass, so the listener
                                // removes itself to measure only once.
                                viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                // 保存广告实际宽高，供下次加载使用
                                yuansWidth = viewGroup.getWidth();
                                yuansHeight = viewGroup.getHeight();

                                // These become the fallback size in loadMsg when a later param
                                // gives no size: a container laid out at 1080x540 px makes the
                                // next unsized load use 1080x540.
                                SPUtil.setInt("mobivista", "yuansWidth", yuansWidth);
                                SPUtil.setInt("mobivista", "yuansHeight", yuansHeight);

                                Log.i(TAG,"MVNativeAdvancedAgent    width = " + yuansWidth + "--height = " + yuansHeight);
                                Log.i(TAG,"MVNativeAdvancedAgent    width = "
                                        + DipUtils.px2dip(SDKManager.getInstance().getCurrentActivity(), yuansWidth)
                                        + "--height = "
                                        + DipUtils.px2dip(SDKManager.getInstance().getCurrentActivity(), yuansHeight));

                            }
                        });

                        // The handler is resumed once its view has been registered.
                        mbNativeAdvancedHandler.onResume();
                    }
                });
                // The param receives the data here, and openMsg reads it back with getNativeData.
                adParam.setNativeDataLoadSuccess(nativeAdData);
                Log.i(TAG, "onLoadSuccessed.isReady()+ " + mbNativeAdvancedHandler.isReady());
            }

            @Override
            public void onClick(MBridgeIds mBridgeIds) {
                Log.i(TAG, "onClick");

                adParam.onClicked();
            }

            @Override
            public void onLogImpression(MBridgeIds mBridgeIds) {
                Log.i(TAG, "onLogImpression" + mBridgeIds.getUnitId());

                // The SDK impression is what counts as the ad being shown.
                adParam.onADShow();
            }

            @Override
            public void onClose(MBridgeIds mBridgeIds) {
                Log.i(TAG, "onClose" + mBridgeIds.getUnitId());
                // Unlike the close image and closeMsg, this keeps the handler and starts no
                // waiting request; the next loadMsg reuses the handler.
                isReLoad =false;

                adParam.setStatusClosed();
            }

            @Override
            public void showFullScreen(MBridgeIds mBridgeIds) {
                Log.i(TAG, "showFullScreen" + mBridgeIds.getUnitId());
            }

            @Override
            public void closeFullScreen(MBridgeIds mBridgeIds) {
                Log.i(TAG, "closeFullScreen" + mBridgeIds.getUnitId());
            }

            @Override
            public void onLeaveApp(MBridgeIds mBridgeIds) {
                Log.i(TAG, "onLeaveApp" + mBridgeIds.getUnitId());
            }
        });
        mbNativeAdvancedHandler.load();
    }

    public void onResume() {
        if(mbNativeAdvancedHandler != null) {
            Log.i(TAG, "mbNativeAdvancedHandler.onResume()");
            mbNativeAdvancedHandler.onResume();
        }
    }

    public void onPause() {
        if(mbNativeAdvancedHandler != null) {
            Log.i(TAG, "mbNativeAdvancedHandler.onPause()");
            mbNativeAdvancedHandler.onPause();
        }
    }

    /**
     * Waiting requests in adParamSparseArray are kept.
     */
    public void onDestroy() {
        if(mbNativeAdvancedHandler != null) {
            Log.i(TAG, "mbNativeAdvancedHandler.onDestroy()");
            mbNativeAdvancedHandler.release();
            // Released with the activity and its ad, so the next loadMsg builds a handler for the
            // new one at once.
            isReLoad = false;
            mbNativeAdvancedHandler = null;
            sparseArray.clear();
        }
    }

    /**
     * Registers the loaded data into the container at wrap-content size; with no data, reports an
     * open failure and closes the param.
     */
    public void openMsg(final ADParam adParam, final ADContainer adContainer) {
        NativeData nativeData = adParam.getNativeData();
        if (nativeData != null) {
            nativeData.registerView(adContainer, null, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            adParam.openSuccess();
        } else {
            adParam.openFail("", "Native advanced ad is not ready");
            adParam.setStatusClosed();
        }
    }
}
