/*
 * Holds one statistics session's device fields, result fields and script timings, and sends the
 * install report for a recommended app. getInstance creates a new object on each call, so callers
 * share no state. sendRecommendAppInstallReport gathers app info, the three result codes, the
 * channel and the version, then device info. It posts them through HttpDataClient.report with
 * iVersion "1" and ignores the returned flag.
 */
package com.quamevan.player.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quamevan.player.app.RecAppInfo;
import com.quamevan.player.common.AppUrls;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;

import java.util.HashMap;
import java.util.Map;

public class StatisticSession {
	private String imei = null;
	private String modelId = null;   //手机型号
	private String androidVersion = null;
	private String errorCode = null;
	private String result = null;
	private String deviceId = null;
	private String manufacturer = null; //手机厂商
	private long startTime ;
	private long endTime ;
	private String succeedScriptName = null;//成功脚本名称
	private final String starttime="starttime";
	private final String  endtime="endtime";
	private Map<String,String> scriptInfoCacheMap= new HashMap<String,String>();
	/**
	 * Maps a script name to its System.nanoTime start, which is replaced by the elapsed
	 * nanoseconds once onScriptEnd runs.
	 */
	private Map<String,Long> scriptDurationCacheMap = new HashMap<String,Long>();
	private String brand = null;  //品牌
	private Map<String,String> otherParams = new HashMap<String,String>();
	
	public StatisticSession(){
	}
	public static StatisticSession getInstance(){
		StatisticSession ss = new StatisticSession();
		return ss;
	}
	public String getSucceedScriptName() {
		return succeedScriptName;
	}
	public void setSucceedScriptName(String succeedScriptName) {
		this.succeedScriptName = succeedScriptName;
	}
	public String getModel() {
		return modelId;
	}
	public void setModel(String model) {
		this.modelId = model;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getModle() {
		return modelId;
	}
	/**
	 * getModle/setModle read and write the same modelId as getModel/setModel, so the last setter
	 * called wins.
	 */
	public void setModle(String modle) {
		this.modelId = modle;
	}
	public String getAndroidVersion() {
		return androidVersion;
	}
	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}
	/**
	 * 获取错误码
	 */
	public String getErrorCode() {
		return errorCode;
	}
	/**
	 * 设置错误码
	 * @param errotCode
	 */
	public void setErrorCode(String errotCode) {
		this.errorCode = errotCode;
	}

	//上报推荐应用的下载、安装、启动结果
	public void sendRecommendAppInstallReport(Context context,RecAppInfo recAppInfo,int downloadResult,int installResult,int startResult){
		Map<String,Object> map = new HashMap<String,Object>();
		
		String channel = StatisticUtil.initChannel(context);// 获取渠道ID 
		// 如果渠道ID为空,使用默认channel: 1000
		if (TextUtil.isEmpty(channel)) {
			channel = "1000";
		}
		
		map.put("app_packagename", recAppInfo.pname);
		map.put("app_name",recAppInfo.name);
		map.put("app_version",recAppInfo.ver_name);
		map.put("downloadresult", downloadResult);
		map.put("installresult",installResult);
		map.put("startresult",startResult);
		map.put("client_name", UtilBase.getAppName());
		map.put("iPlatformId",channel);
		map.put("vPVersion",getVersion());
		map.put("vMemo", "");
		// Runs last, and putAll overwrites keys, so a device-info key with the same name as an
		// entry above replaces it.
		fillDeviceInfo(context,map);
		HttpDataClient.report(AppUrls.appInstallReport(), "1", map);
	}
	
    public  String getVersion(){
    	 PackageManager pm = UtilBase.getAppContext().getPackageManager() ; 
    	Map<String, String> verMap  = getVersionMap();
    	String verStr = "";
        PackageInfo pInfo;  
        try {  
            pInfo = pm.getPackageInfo(UtilBase.getAppContext().getPackageName(),0);  
            verMap.put("version_code", String.valueOf(pInfo.versionCode));
            verMap.put("version_name", pInfo.versionName);
            // Gives versionName_versionCode, e.g. name 2.1.0 and code 35 give "2.1.0_35"; if the
            // package lookup fails, the empty string is returned.
            verStr = pInfo.versionName +"_"+String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {  
        } 
        return verStr;
    }

    public Map<String, String> getVersionMap() {
        PackageManager pm = UtilBase.getAppContext().getPackageManager();
        PackageInfo pInfo;
        Map<String, String> verMap = new HashMap<String, String>();
        try {
            pInfo = pm.getPackageInfo(UtilBase.getAppContext().getPackageName(), 0);
            verMap.put("version_code", String.valueOf(pInfo.versionCode));
            verMap.put("version_name", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure returns an empty map, so callers must handle missing version_code
            // and version_name keys.
            verMap = new HashMap<String, String>();
        }
        return verMap;
    }

    public static void fillDeviceInfo(Context context, Map<String, Object> postParams) {
		postParams.putAll(UtilBase.getDeviceInfo(context));
	}
	
	/**
	 * A repeated begin for the same name restarts its timer.
	 */
	public  void   onScriptBegin( String stringName ){
		scriptDurationCacheMap.put(stringName, System.nanoTime());
	}
	
	/**脚本计时结束，记录耗时
	 * @param stringName
	 */
	public  void   onScriptEnd( String stringName ){
		// An end without a prior begin is ignored; e.g. a begin at 1,000,000 ns and an end at
		// 4,000,000 ns store 3,000,000.
		if(scriptDurationCacheMap.containsKey(stringName)){
			scriptDurationCacheMap.put(stringName,(System.nanoTime()-scriptDurationCacheMap.get(stringName)));
		}
	}

}
