/*
 * Debug helpers built on files in the external storage root. A log marker file turns on debug
 * mode. A JSON config file can be read, rewritten, updated one key at a time, or shown in a
 * dialog. Thread and call-stack helpers support logging.
 */
package com.bridetra.platform.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugConfig {
	/**
	 * Only ever sets DEBUG to true; a missing marker leaves it unchanged.
	 */
	public static void applyDebugSwitch(){
	    if(new File(getStoragePath()+"/logcontroller.json").exists()){
	    	Constants.DEBUG = true;
	    }
	}

	public static boolean configExists(){
		return new File(getStoragePath()+"/config_baidu.json").exists();
	}
	
	public static String getStoragePath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	/**
	 * Lines are joined without separators. A missing file or read error gives an empty result.
	 */
	public static String readConfig(){
		 String result="";
		 try {
			 File f = new File(getStoragePath()+"/config_baidu.json");
			 if (f.isFile() && f.exists()) {
				 InputStreamReader read = new InputStreamReader(
				 new FileInputStream(f));
				 BufferedReader reader=new BufferedReader(read);
				 String line;
				 while ((line = reader.readLine()) != null) {
					 result+=line;
				 }
				 read.close();
			 }else{
				 System.out.println("文件不存在");
			 }
		 } catch (Exception e) {
			 System.out.println("读取文件内容出错");
			 e.printStackTrace();
		 }
		 return result;
	}
	
	/**
	 * Overwrites the whole file, and only when the storage root exists.
	 */
	public static void writeConfig(String content){
		File f = new File(getStoragePath());
		if(f.exists()){
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(new File(getStoragePath()+"/config_baidu.json"));
				fos.write(content.getBytes());
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This is a read-modify-write that runs only if the file exists. Unparsable content, including
	 * an empty read, throws JSONException, which is caught, so nothing is written.
	 */
	public static void putConfigValue(String key, String value){
		if(configExists()){
			try {
				JSONObject json=new JSONObject(readConfig());
				json.put(key, value);
				writeConfig(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	}
	
	public static void showConfigDialog(Context context){
		if(configExists()){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(readConfig())
				.setPositiveButton("确定", null)
				.show();
		}
	}
	
	public static boolean isMainThread(){ 
		return Looper.myLooper() == Looper.getMainLooper(); 
	} 
	   
	/**
	 * The joined names start with getStackTrace and this method itself.
	 */
	public static String getCallStackNames(){
		StringBuffer sb = new StringBuffer();
	   	StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
	   	for(int i=0; i<stacks.length;i++){
	   		sb.append(stacks[i].getMethodName()).append("&");
	   	}
	   	return sb.toString();
	} 
}
