/*
 * Builds WebViews and WebSettings with JavaScript, DOM storage and file access turned on.
 * getCustomWebView creates a new view on each call and also keeps it in the shared static field;
 * getWebSettings changes an existing view's settings in place and returns them.
 */
package com.alriza.utils.commonUtils.moduleUtils;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtils {
	private static WebView webView;	
	/**
	 * 返回自定义WebView,设置WebViewSettings
	 */
	public static WebView getCustomWebView(Context context,String dirPath){
		webView=new WebView(context);	
		WebSettings wSet = webView.getSettings();  
	    // 支持js 
        wSet.setJavaScriptEnabled(true); 
        // 开启DOM storage
        wSet.setDomStorageEnabled(true);
        // 设置允许访问文件数据  
        wSet.setAllowFileAccess(true);  
        return webView;
	}
	/**
	 * 返回自定义WebSettings
	 */
	public static WebSettings getWebSettings(WebView webView,String dirPath){		
		WebSettings wSet = webView.getSettings();
		// 支持js 
        wSet.setJavaScriptEnabled(true);  
        // 开启DOM storage
        wSet.setDomStorageEnabled(true);
        wSet.setAllowFileAccess(true);
        // The cache mode is set only here, so views from getCustomWebView keep the platform
        // default.
        wSet.setCacheMode(WebSettings.LOAD_DEFAULT);	
		return wSet;
	}
	
	
}
