/*
 * Binds the game to its Cocos activity. initContext stores the activity, shares it with SDKManager
 * and SPUtil, and reads the points server URL and the redeem flag from the manifest meta-data.
 * When this object is registered as a lifecycle observer, it forwards resume, pause and destroy to
 * the native ad agent. Key state changes can be delayed on the main handler. Points are reported
 * and fetched over HTTP with OkHttp, and fetched results are handed back to the activity on the
 * main thread. initContext must run before the activity and points methods, which otherwise
 * dereference null.
 */
package com.brilavan.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.brilavan.ad.common.SDKManager;
import com.brilavan.cocos2dxbridge.Cocos2dxWbActivity;
import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.SPUtil;
import com.norneVio.ADAgents.MVNativeAdvancedAgent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Serves the game's calls for the activity it is bound to, and passes the lifecycle on to the
 * native ad agent.
 */
public class GameManager extends SingletonParent implements DefaultLifecycleObserver {
    public static String TAG = "GameManager";
    public Cocos2dxWbActivity activity;
    /** The points server, from the manifest's integral_url meta-data. */
    public String integralUrl;
    public boolean redeemEnable;
    /** The key state the game holds; resume restores it. */
    public boolean key = true;
    /**
     * The value getKeyEnable reports; setKeyEnable may change it later from the main handler.
     */
    public boolean keyEnable = true;
    /**
     * Private token that tags the delayed key posts, so removeCallbacksAndMessages cancels only
     * those and no other work on the shared main handler.
     */
    private final Object keyToken = new Object();
    /**
     * One client for all points calls, so connections and dispatcher threads are shared between
     * them.
     */
    public final OkHttpClient okHttpClient = new OkHttpClient();

    public static GameManager getInstance() {
        return (GameManager) SingletonParent.getInstance(GameManager.class);
    }

    public void initContext(Cocos2dxWbActivity activity) {
        this.activity = activity;
        SDKManager.getInstance().currentActivity = activity;
        SPUtil.context = activity.getApplicationContext();
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // getString gives null when integral_url is absent, and getBoolean gives false when
            // redeem_enable is absent.
            integralUrl = metaData.getString("integral_url");
            redeemEnable = metaData.getBoolean("redeem_enable");
        } catch (PackageManager.NameNotFoundException e) {
            // Only logged; integralUrl and redeemEnable then keep their previous values.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // Reached only while this object observes a Lifecycle that dispatches ON_RESUME.
        MVNativeAdvancedAgent.getInstance().onResume();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        MVNativeAdvancedAgent.getInstance().onPause();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        MVNativeAdvancedAgent.getInstance().onDestroy();
    }

    public boolean isKey() {
        return key;
    }

    public boolean getKeyEnable() {
        return keyEnable;
    }

    /**
     * Sets the key state now, or after delay ms. A newer call replaces one still pending.
     */
    public void setKeyEnable(final boolean enable, int delay) {
        Handler handler = HandlerUtil.getHandler();
        // Any pending delayed switch is cancelled first, so calls (true, 600) then (false, 0)
        // leave the value false, and it stays false.
        handler.removeCallbacksAndMessages(keyToken);
        if (delay > 0) {
            // The target is on the uptime clock, so time spent in deep sleep does not count toward
            // the delay.
            handler.postAtTime(() -> keyEnable = enable, keyToken, SystemClock.uptimeMillis() + delay);
        } else {
            // A zero or negative delay applies at once, on the calling thread.
            keyEnable = enable;
        }
    }

    public int getMusicVolume() {
        // Returns the music stream's volume index in the device's own steps, not a percentage.
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public String getWifiSSID() {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Android puts the SSID in quotes when it is valid UTF-8.
        return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
    }

    public boolean redeemEnable() {
        return redeemEnable;
    }

    public void openIntegralActivity() {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(integralUrl + "redeem")));
    }

    public void reportIntegral(String jsonstr) {
        // The string is sent as-is; the JSON is not parsed or checked here.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonstr);
        // enqueue returns immediately; the callback runs on an OkHttp thread, so it only logs and
        // touches no views.
        okHttpClient.newCall(new Request.Builder().url(integralUrl + "integral").post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, "reportIntegral failed: " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                Log.i(TAG, "reportIntegral: " + response.code());
                // Closing releases the connection, since the body is never read.
                response.close();
            }
        });
    }

    /**
     * Hands the points detail to the activity on the main thread; on failure the data is empty and
     * the message says why.
     */
    public void getIntegralData() {
        // The same endpoint as reportIntegral, but a GET, whose body is handed to the game as the
        // points detail.
        okHttpClient.newCall(new Request.Builder().url(integralUrl + "integral").get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                deliverIntegralData("", e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read before the success check; string() consumes and closes it in
                // both branches.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    deliverIntegralData(body, "");
                } else {
                    // A non-2xx reply gives empty data with a message such as HTTP 500.
                    deliverIntegralData("", "HTTP " + response.code());
                }
            }
        });
    }

    private void deliverIntegralData(String data, String msg) {
        // Posting to the main handler moves the callback off OkHttp's thread; the activity field
        // is read when the post runs, not when the request began.
        HandlerUtil.getHandler().post(() -> activity.requestIntegralDataCallCreator(data, msg));
    }
}
