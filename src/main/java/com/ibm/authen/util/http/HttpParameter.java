/*
 * Carries the settings for one HTTP request from the caller to an INetConnect implementation:
 * millisecond timeouts defaulting to 1000, redirect flag, URL, form parameters, cookie store, raw
 * cookie header and encoding. The fields are public as well as having accessors. On the request
 * path, setCookie copies the servlet request's Cookie header and parseCookie then rewrites it so
 * that the JSESSIONID sent carries SESSIONID2's value.
 */
package com.ibm.authen.util.http;

import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;

/**
 * http请求参数承载类
 */
public class HttpParameter {
	/**
	 * 连接超时
	 */
	public int connectionTimeout = 1000;
	/**
	 * 读取超时 
	 */
	public int soTimeout = 1000;
	/**
	 * 是否重定向
	 */
	public boolean redirector = false;
	
	/**
	 * 请求URL
	 */
	public String url;
	/**
	 * cookie容器
	 */
	public CookieStore cookieStore;
	/**
	 * 请求参数
	 */
	public List<NameValuePair> paramsList;
	/**
	 * cookie内容
	 */
	public String cookie="";
	
	/**
	 * 请求提交内容编码
	 */
	public String encoding="UTF-8";
	
	public int getConnectionTimeout() {
		return connectionTimeout;
	}
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}
	public int getSoTimeout() {
		return soTimeout;
	}
	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}
	public boolean isRedirector() {
		return redirector;
	}
	public void setRedirector(boolean redirector) {
		this.redirector = redirector;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public CookieStore getCookieStore() {
		return cookieStore;
	}
	public void setCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}
	public List<NameValuePair> getParamsList() {
		return paramsList;
	}
	public void setParamsList(List<NameValuePair> paramsList) {
		this.paramsList = paramsList;
	}
	public String getCookie() {
		return cookie;
	}
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
	
	public void setCookie(HttpServletRequest request){
		Enumeration<String> headerNames=request.getHeaderNames();
		while(headerNames.hasMoreElements()){
			String headerName=headerNames.nextElement();
			String headerValue=request.getHeader(headerName);
			// Only the Cookie header is kept; if the request has none, cookie keeps its previous
			// value, "" by default.
			if(headerName.equalsIgnoreCase("Cookie")||headerName.equalsIgnoreCase("cookie")){
				this.cookie=headerValue;
			}	
		}
	}
	public String getEncoding() {
		return encoding;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	/**
	 * Example: "JSESSIONID=a; LTPATOKEN=t; SESSIONID2=s" becomes
	 * "JSESSIONID=s;LTPATOKEN=t;SESSIONID2=s;". Without a SESSIONID2 part the new JSESSIONID is
	 * empty.
	 */
	public void parseCookie(){
		String[] cookies=cookie.split(";");
		
		String jsessionid="";
		StringBuffer cookieBuffer=new StringBuffer();
		for(String c:cookies){
			// Any part containing "JSESSIONID" anywhere is dropped; "SESSIONID2" does not contain
			// it, so that part is kept.
			if(c.indexOf("JSESSIONID")<0){
				cookieBuffer.append((c.trim())+";");
			}
			
			if(c.indexOf("SESSIONID2")>=0){
				// Takes everything after the first "=", so values that themselves contain "=" stay
				// whole.
				jsessionid=c.trim().substring(c.trim().indexOf("=")+1);
				jsessionid.replace("=", "");
			}			
		}
		this.cookie=new StringBuffer("JSESSIONID=").append(jsessionid).append(";")
				.append(cookieBuffer.toString()).toString();
	}
}
