/*
 * Forwards SDK events (registration, login, role data, activity lifecycle and purchases) to an
 * optional module loaded by reflection under the name in className. Nothing is reported unless
 * initAdvertisement has first found that class. Each forwarding method builds a Bundle or passes a
 * Context, creates a fresh instance of the module and invokes a named method on it, logging and
 * swallowing any failure. Purchase reporting runs two ways: login_ordersCallback fetches orders
 * once, while startTimer polls the same endpoint through a Timer whose ticks are handed to
 * mTimerHandler, which calls create_ordersCallback. The static timer, timerCount and
 * isOpenAdvertisement fields are shared by all of these methods.
 */
package jedi.cabbagesdk.module.advertisement;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.http.CabbageClientParams;
import jedi.cabbagesdk.module.http.CabbageHttp;
import jedi.cabbagesdk.module.util.CabbageLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisingPlacement {
	private static final String TAG = "xcc--toufang";

	/**
	 * Shared by startTimer and its task; the task cancels and clears it on the run that finds
	 * timerCount at 10.
	 */
	private static Timer timer = null;
	private static int timerCount = 0;
	/**
	 * Stays false until initAdvertisement finds the module class; every reporting method checks it
	 * and returns early, so initAdvertisement must be called before anything else.
	 */
	private static boolean isOpenAdvertisement = false;

	private static final String className = "toufang.sdk.module.TouFangModule";

	/**
	 * Reads a channel value from a separate class by reflection and is not gated by
	 * isOpenAdvertisement. Returns an empty string when that class or method is missing, the call
	 * fails, or the value is null or empty.
	 */
	public static String getTTchannelId() {
		String channel_id = "";
		try {
			Class<?> clx = Class.forName("cabbage.toufang.sdk.CabbageTouFang");
			Object cobj = clx.newInstance();
			Method cm = clx.getDeclaredMethod("getTTChannel");
			Object ttChannel = cm.invoke(cobj);
			if (ttChannel != null) {
				if (!TextUtils.isEmpty(ttChannel.toString())) {
					channel_id = ttChannel.toString();
				}
			}
		} catch (Exception e) {
			Log.e("xcc", e.getMessage() + " no found");
		}
		return channel_id;
	}

	/**
	 * 检测投放模块是否存在，决定是否开启广告上报
	 */
	public static void initAdvertisement() {
		try {
			// Only checks that the class can be loaded; no instance is created here.
			Class.forName(className);
			isOpenAdvertisement = true;
		} catch (ClassNotFoundException e) {
			Log.e("xcc", className + " not found");
			isOpenAdvertisement = false;
		}
		CabbageLog.debug(TAG, "toufang"+"--->>"+"isOpenAdvertisement=" + isOpenAdvertisement);
	}

	/**
	 * 启动定时器
	 * 
	 */
	public static void startTimer() {
		CabbageLog.debug(TAG, "startTimer");
		if (!isOpenAdvertisement) {
			return;
		}
		// Restarting replaces any running timer and resets the count, so repeated calls do not
		// stack timers.
		if (timer != null) {// 已有计时器则先取消
			timer.cancel();//退出计时器
			timer = null;
		}
		if (timer == null) {
			timerCount = 0;//定时器执行的次数
			timer = new Timer();
		}

		// The first run fires at once, then every 20 s. On the run that sees timerCount at 10
		// (about 200 s in), the timer is cancelled and the count is reset to 0 and then
		// incremented to 1. That run still sends its message, so one start yields 11 order checks.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.d("xcc_timer", "timeCount =" + timerCount);

				if (timerCount == 10) {
					timer.cancel();
					timer = null;
					timerCount = 0;
				}
				timerCount++;
				// The TimerTask runs on the Timer's own thread; the message moves the HTTP call
				// onto mTimerHandler's thread.
				Message msg = new Message();//交给主线程处理
				msg.what = 0;
				mTimerHandler.sendMessage(msg);
			}
		}, 0, 20 * 1000);//每20秒调用一次
	}
	/**
	 * timer　isrun
	 * 
	 */
	static private Handler mTimerHandler = new Handler() {//处理定时器发来的消息
		@Override
		public void handleMessage(Message msg) {//根据消息的内容进行判断
			// The no-argument Handler binds to the Looper of the thread that initializes this
			// class, so handleMessage runs there; what 0 is the only message the timer sends.
			if (msg.what == 0) {
				create_ordersCallback();//调用接口方法
			}
		}
	};

	/*************************************************************
	 * 各个接入点,主要为登录,充值校验,支付是否存在广告活动
	 *************************************************************/
	/**
	 * 充值回调验证
	 */
	private static void create_ordersCallback() {
		CabbageLog.debug(TAG, "create_ordersCallback");
		if(!isOpenAdvertisement){
			return;
		}
		// The response JSON goes straight to create_toufang_pay; the flag argument of the callback
		// is ignored.
		new CabbageHttp().sendGet(CabbageConf.CABBAGE_ORDERS_CALL,
				CabbageClientParams.ordersCallClient(), 1,new CabbageSDKCallback() {
					@Override
					public void onResult(String flag, JSONObject jsonObject) {
						create_toufang_pay(jsonObject);
					}
		});
	}

	/**
	 * toufang 充值校验
	 * @param jsonObject
	 */
	private static void create_toufang_pay(JSONObject jsonObject) {
		CabbageLog.debug(TAG, "create_toufang_pay");
		if(!isOpenAdvertisement){
			return;
		}
		try {
			// Proceeds when the response has a data field or a code of 0. The data value is read
			// as a string and re-parsed, so it may be a JSON array or a string holding one.
			if (jsonObject.has("data") || jsonObject.getInt("code") == 0) {
				Log.d("xcc_jsonObjec", "" + jsonObject.toString());
				JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
				Log.d("xcc_jsonArray", "" + jsonArray.toString());
				// Each order becomes one onPurchaseEvent call. For example, data with two orders
				// gives two Bundles. user_id is read as an int and stored as text, and trade_no is
				// stored under jh_trade_no. A missing field throws JSONException, which ends the
				// loop for the remaining orders.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					Bundle args = new Bundle();
					args.putString("user_id", String.valueOf(jsonObject2.getInt("user_id")));
					args.putString("server_id", jsonObject2.getString("server_id"));
					args.putString("jh_trade_no", jsonObject2.getString("trade_no"));
					args.putString("amount", jsonObject2.getString("amount"));
					args.putString("goods_name", jsonObject2.getString("goods_name"));
					args.putString("goods_id", jsonObject2.getString("goods_id"));
					// Reflection failures are caught per order, so later orders are still
					// reported.
					try {
						Class<?> clx = Class.forName(className);
						Object cobj = clx.newInstance();
						Method cm = clx.getDeclaredMethod("onPurchaseEvent", Bundle.class);
						cm.invoke(cobj, args);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			Log.e("xcc", className + " not found");
		}
	}

	/**
	 * 登录成功回调验证
	 */
	public static void login_ordersCallback() {
		CabbageLog.debug(TAG, "login_ordersCallback");
		if(!isOpenAdvertisement){
			return;
		}
		// Sends the same request as create_ordersCallback, but only once, and hands the result to
		// login_toufang_pay.
		new CabbageHttp().sendGet(CabbageConf.CABBAGE_ORDERS_CALL,
				CabbageClientParams.ordersCallClient(), 1,new CabbageSDKCallback() {
					@Override
					public void onResult(String flag, JSONObject jsonObject) {
						login_toufang_pay(jsonObject);

					}
				});
	}

	/**
	 * toufang　登录校验
	 * @param jsonObject
	 */
	private static void login_toufang_pay(JSONObject jsonObject) {
		CabbageLog.debug(TAG, "login_toufang_pay");
		if(!isOpenAdvertisement){
			return;
		}
		try {
			// Same parsing and per-order purchase reporting as create_toufang_pay, triggered after
			// login.
			if (jsonObject.has("data") || jsonObject.getInt("code") == 0) {
				Log.d("xcc_jsonObjec", "" + jsonObject.toString());
				JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
				Log.d("xcc_jsonArray", "" +jsonArray);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					Bundle args = new Bundle();
					args.putString("user_id", String.valueOf(jsonObject2.getInt("user_id")));
					args.putString("server_id", jsonObject2.getString("server_id"));
					args.putString("jh_trade_no", jsonObject2.getString("trade_no"));
					args.putString("amount", jsonObject2.getString("amount"));
					args.putString("goods_name", jsonObject2.getString("goods_name"));
					args.putString("goods_id", jsonObject2.getString("goods_id"));
					try {
						Class<?> clx = Class.forName(className);
						Object cobj = clx.newInstance();
						Method cm = clx.getDeclaredMethod("onPurchaseEvent", Bundle.class);
						cm.invoke(cobj, args);
					} catch (Exception e) {
						Log.e("xcc", className + " not found");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 注册回调上报
	 */
	public static void registerEvent(String user_id) {
		CabbageLog.debug(TAG, "registerEvent");
		if(!isOpenAdvertisement){
			return;
		}
		// Only user_id is sent, passed unchanged as the caller gave it.
		Bundle args = new Bundle();
		args.putString("user_id", user_id);
		try {
			Class<?> clx = Class.forName(className);
			Object cobj = clx.newInstance();
			Method cm = clx.getDeclaredMethod("onRegistEvent", Bundle.class);
			cm.invoke(cobj, args);
		} catch (Exception e) {
			Log.e("xcc", className + " not found");
		}
	}

	/**
	 * 用户每次登录上报
	 */
	public static void loginEvent(String user_id) {
		CabbageLog.debug(TAG, "loginEvent");
		if(!isOpenAdvertisement){
			return;
		}
		Bundle args = new Bundle();
		args.putString("user_id", user_id);
		try {
			Class<?> clx = Class.forName(className);
			Object cobj = clx.newInstance();
			Method cm = clx.getDeclaredMethod("onLoginEvent", Bundle.class);
			cm.invoke(cobj, args);
		} catch (Exception e) {
			Log.e("xcc", className + " not found");
		}
	}

	/**
	 * 角色登陆进入游戏和升级上报
	 */
	public static void onSubmitData(Context context, Bundle bundle) {
		CabbageLog.debug(TAG, "onSubmitData");
		if(!isOpenAdvertisement){
			return;
		}
		// Builds log-only text: a bundle holding level=5 gives "Bundle{ level => 5; }Bundle". The
		// bundle itself is forwarded unchanged and must not be null, since keySet is read outside
		// the try block.
		String bundleText = "Bundle{";
		for (String key : bundle.keySet()) {
			bundleText += (" " + key + " => " + bundle.get(key) + ";");
		}
		bundleText += " }Bundle";
		CabbageLog.debug(TAG, "doSubmitACHV = " + bundleText);
		try {
			Class<?> clx = Class.forName(className);
			Object cobj = clx.newInstance();
			Method cm = clx.getDeclaredMethod("onSubmitData", Bundle.class);
			cm.invoke(cobj, bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onResume(Context mContext) {
		CabbageLog.debug(TAG, "onResume");
		if(!isOpenAdvertisement){
			return;
		}
		try {
			Class<?> clx = Class.forName(className);
			Object cobj = clx.newInstance();
			Method cm = clx.getDeclaredMethod("onResume", Context.class);
			cm.invoke(cobj, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onPause(Context mContext) {
		CabbageLog.debug(TAG, "onPause");
		if(!isOpenAdvertisement){
			return;
		}
		try {
			Class<?> clx = Class.forName(className);
			Object cobj = clx.newInstance();
			Method cm = clx.getDeclaredMethod("onPause", Context.class);
			cm.invoke(cobj, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onDestroy(Context mContext) {
		CabbageLog.debug(TAG, "onDestroy");
		if(!isOpenAdvertisement){
			return;
		}
		try {
			Class<?> clx = Class.forName(className);
			Object cobj = clx.newInstance();
			// Looks up the module method by the name onDestory, which differs from this method's
			// own name.
			Method cm = clx.getDeclaredMethod("onDestory", Context.class);
			cm.invoke(cobj, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onCreat(Context context) {
		CabbageLog.debug(TAG, "onCreat");
		if(!isOpenAdvertisement){
			return;
		}
		try {
			Class<?> clx = Class.forName(className);
			Object cobj = clx.newInstance();
			Method cm = clx.getDeclaredMethod("onCreat", Context.class);
			cm.invoke(cobj, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void application(Context context) {
		CabbageLog.debug(TAG, "application");
		if(!isOpenAdvertisement){
			return;
		}
		try {
			Class<?> clx = Class.forName(className);
			Object cobj = clx.newInstance();
			Method cm = clx.getDeclaredMethod("onApplicationCreat", Context.class);
			// Passes the application context rather than the context received.
			cm.invoke(cobj, context.getApplicationContext());
		} catch (Exception e) {
			Log.e("xcc", className + " not found");
		}
	}

}
