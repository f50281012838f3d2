/*
 * Thin facade over an optional ad module loaded by reflection: onApplication, setUserId and
 * onHasPermission each create a new instance of the module class and call the method of the same
 * name, logging and swallowing any failure. The lifecycle and reward-ad methods have empty bodies,
 * so calling them has no effect.
 */
package jedi.cabbagesdk.module.advertisement;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

import jedi.cabbagesdk.module.util.CabbageLog;

public class CabbageAD {
	
	public static void onCreat(Context context)
	{	
	}
	
	public static void onDestroy(Context context)
	{
	}
	
	public static void onRestart(Context context)
	{
	}
	
	public static void onResume(Context context)
	{
	}
	
	public static void onPause(Context context)
	{
	}


	public static void onApplication(Context activityContext)
	{
		try {
			Class<?> adModuleClass = Class.forName("cabbage.ad.module.CabbageADModule");
			Object adModule = adModuleClass.newInstance();
		    // Hands over the application context, not the context received.
		    Method onApplicationMethod = adModuleClass.getDeclaredMethod("onApplication", new Class[] { Context.class });
		    onApplicationMethod.invoke(adModule, new Object[] { activityContext.getApplicationContext() });	 
		  } catch (Exception e) {
			  Log.e("xcc","cabbage.ad.module.CabbageADModule not found");
		  }
	}
	
	public static void setUserId(int userid)
	{
		CabbageLog.debug("setUserId ="+userid);
		try {
			Class<?> adModuleClass = Class.forName("cabbage.ad.module.CabbageADModule");
			Object adModule = adModuleClass.newInstance();
			Method setUserIdMethod = adModuleClass.getDeclaredMethod("setUserId", new Class[] { int.class });
			// The int is autoboxed for invoke and matches the int.class parameter used in the
			// lookup.
			setUserIdMethod.invoke(adModule, userid);
		} catch (Exception e) {
			Log.e("xcc","cabbage.ad.module.CabbageADModule not found");
		}
		
	}
	
	public static void onHasPermission(Context activityContext)
	{
		try {
			Class<?> adModuleClass = Class.forName("cabbage.ad.module.CabbageADModule");
			Object adModule = adModuleClass.newInstance();
			Method onHasPermissionMethod = adModuleClass.getDeclaredMethod("onHasPermission",
					new Class[] { Context.class });
			// Unlike onApplication, passes the received context unchanged.
			onHasPermissionMethod.invoke(adModule, new Object[] { activityContext });
		} catch (Exception e) {
			Log.e("xcc","cabbage.ad.module.CabbageADModule == null");
		}
	}

	public static void onLoadRewardAD(int orientation, int userId, String rewardName, int rewardAmount) {
	  }

	public static void onShowRewardAD(Activity activityContext) {
	}

}
