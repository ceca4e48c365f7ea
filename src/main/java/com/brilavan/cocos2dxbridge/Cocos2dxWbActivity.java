/*
 * Hosts the Cocos2d-x game view and passes Android events on to the game layer. Each lifecycle,
 * focus, result and intent callback calls super first and then forwards to the LifecycleManager.
 * This activity reports that manager's Lifecycle as its own, so the GameManager singleton added as
 * an observer in initViewModel follows those events. Key input reaches Cocos2d-x only while
 * GameManager's key flag is on; the flag is cleared on pause and restored on resume. The other
 * public methods are empty callbacks or thin forwards to GameManager.getInstance().
 */
package com.brilavan.cocos2dxbridge;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.brilavan.game.AdLiveData;
import com.brilavan.game.GameEvent;
import com.brilavan.game.GameManager;
import com.brilavan.game.LifecycleManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Cocos2dxWbActivity extends Cocos2dxActivity implements LifecycleOwner{
	
	/**
	 * Set by initViewModel during onCreate. onResume, onPause and both key handlers dereference
	 * it, so none of them may run before onCreate.
	 */
	public GameManager gameManager;
	/**
	 * Built when the instance is created, with this activity as its argument, so getLifecycle has
	 * a source before onCreate runs.
	 */
	public LifecycleManager gameLifecycle = new LifecycleManager(this);

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests 5/6/5 bits of red, green and blue, no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// initViewModel runs before gameLifecycle.onCreate, so the GameManager observer is already
		// on the Lifecycle when the manager is told of creation.
		super.onCreate(savedInstanceState);
        // 注册自身事件，非必需。
		EventBus.getDefault().register(this);
		// 初始化
		initViewModel();
        //生命周期注册
		gameLifecycle.onCreate( savedInstanceState, this);
	}

	@Override
	public void onStart() {
		super.onStart();
		gameLifecycle.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-applies the value isKey() reports, undoing the false that onPause set.
		gameManager.setKeyEnable(gameManager.isKey(),600);
		gameLifecycle.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		gameManager.setKeyEnable(false, 0);
		gameLifecycle.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		gameLifecycle.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so EventBus keeps no reference to the
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		gameLifecycle.onDestroy();
	} 
	
	@Override
	public void onBackPressed() {
		// super is not called, so the activity's default back handling does not run; the response
		// to back is left to the LifecycleManager.
		gameLifecycle.onBackPressed();
	}

	/**
	 * 输入被禁用时拦截按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super reports the key as unhandled and keeps it from
		// Cocos2dxActivity.
		if (!gameManager.getKeyEnable()) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 输入被禁用时拦截按键
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!gameManager.getKeyEnable()) {
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		gameLifecycle.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		gameLifecycle.onActivityResult(this,requestCode,resultCode,data);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		gameLifecycle.onNewIntent(this,intent);
	}
	
	/**
	 * 初始化 ViewModel
	 */
	public void initViewModel() {
		gameManager = GameManager.getInstance();
		gameManager.initContext(this);
		getLifecycle().addObserver(gameManager);
	}

	@Override
	@NonNull
	public Lifecycle getLifecycle() {
		return gameLifecycle.getLifecycle();
	}
	
	/**
	 * 登录状态
	 */
	public void loginResultCallCreator(boolean isLogin) {
	}
	
	/** AD 结果
	 */
	public void AdResultCall(boolean success, AdLiveData data) {
	}

	/** 广告点击回调
	 * @param tag 点击广告类型标识;
	*/
	public void AdClickedCall(String tag) {
	}
	
	/**
	 * 请求游戏参数
	 * @param key
	 * @param value
	 */
	public void requestGameParamCallCreator(String key, int value) {
	}
	
	/**
	 * 获取积分明细
	 * @param data
	 * @param msg
	 */
	public void requestIntegralDataCallCreator(String data, String msg) {
	}
	
	/**
	 * 获取网赚信息
	 * @param status
	 * @param data
	 * @param msg
	 */
	public void requestHbGroupInfoCallCreator(int status, String data, String msg) {
	}
	
	/**
	 * 请求认证
	 * @param isSuccess
	 * @param msg
	 */
	public void getUserInfoResultCallCreator(boolean isSuccess, String msg) {
	}
	
	/**
	 * 请求领取奖励
	 * @param code
	 * @param status
	 * @param msg
	 */
	public void requestCashInfoCallCreator(int code, int status, String msg) {
	}
	
	/**
	 * 请求提现领取奖励
	 * @param code
	 * @param data
	 * @param msg
	 */
	public void requestNetCashInfoCallCreator(int code, String data, String msg) {
	}
	
	/**
	 * 请求获取邀请码
	 * @param status
	 * @param inviteCode
	 * @param msg
	 */
	public void requestInviteInfoCallCreator(int status, String inviteCode, String msg) {
	}
	
	/** 可以在这里监听广告消息
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void adevent(AdLiveData data){
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void event(GameEvent event) {
	}
	
	/**获取音量 
	 * @return 游戏音量
	 */
	public int getMusicVolume(){
		// These forwards call GameManager.getInstance() rather than the gameManager field, so they
		// do not depend on the field having been set.
		return GameManager.getInstance().getMusicVolume();
	}
	
	/**是否支持提现
	 * @return 是否支持提现
	 */
	public boolean redeemEnable(){
		return GameManager.getInstance().redeemEnable();
	}
	
	/**打开提现页面
	 */
	public void openIntegralActivity(){
		GameManager.getInstance().openIntegralActivity();
	}
	
	/** 获取Wifi SSID
	 * @return SSID
	 */
	public String getWifiSSID(){
		return GameManager.getInstance().getWifiSSID();
	}
	
	/** 上报积分
	 * @param jsonstr 积分字段
	 */
	public void reportIntegral(String jsonstr){
		GameManager.getInstance().reportIntegral(jsonstr);
	}
	
	/** 获取积分明细
	 */
	public void getIntegralData(){
		GameManager.getInstance().getIntegralData();
	}
}
