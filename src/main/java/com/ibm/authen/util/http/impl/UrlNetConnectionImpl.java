/*
 * Sends requests over HttpURLConnection and returns the whole body decoded with the parameter's
 * encoding. httpPost and httpGet set method before calling init, because init passes it to
 * setRequestMethod. init opens conn and applies the cookie and timeouts, and execute then reads
 * conn's response. The public fields hold state for a single call.
 */
package com.ibm.authen.util.http.impl;

import com.ibm.authen.util.http.HttpParameter;
import com.ibm.authen.util.http.INetConnect;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.NameValuePair;

public class UrlNetConnectionImpl implements INetConnect{
	/**
	 * url httpconnection连接
	 */
	public HttpURLConnection conn;

	
	/**
	 * 请求方式
	 */
	public String method;
	
	/**
	 * 内容编码方式
	 */
	public String encode;

	private void init(HttpParameter hp) throws IOException{
		URL url=new URL(hp.getUrl());
		conn=(HttpURLConnection) url.openConnection();
		
		if(hp.getCookie()!=null&&!"".equals(hp.getCookie())){
			conn.setRequestProperty("Cookie", hp.getCookie());
		}
		conn.setRequestMethod(this.method);
		/**超时*/
		conn.setConnectTimeout(hp.getConnectionTimeout());
		conn.setReadTimeout(hp.getSoTimeout());
		
		this.encode=hp.getEncoding();
	}
	
	private String execute() throws IOException{
		String resultStr="";
		
		// The body is collected as raw bytes and decoded only once at the end, so a multibyte
		// character split across 1000-byte chunks stays intact.
		byte[] buffer=new byte[1000];
		ByteArrayOutputStream contentOutputStream = new ByteArrayOutputStream();
		 
		// For a 4xx or 5xx status getInputStream throws an IOException instead of returning the
		// error body.
		BufferedInputStream bin=new BufferedInputStream(conn.getInputStream());
		int length=0;
		
		
		try{
			while( (length = bin.read(buffer)) != -1)    
		    { 
				contentOutputStream.write(buffer,0, length);
		    }   
		}finally{
			// Closing the stream frees the connection also when reading fails.
			bin.close();
		}
		contentOutputStream.flush(); 
		
		resultStr=contentOutputStream.toString(this.encode);
		return resultStr;
	}
	
	@Override
	public String httpPost(HttpParameter hp) throws IOException{
		this.method="POST";
		this.init(hp);
		// Output has to be enabled before getOutputStream can be called below.
		conn.setDoOutput(true);
		
		if(hp.getParamsList()!=null&&hp.getParamsList().size()>0){
			StringBuffer params=new StringBuffer();
			for(NameValuePair namevalue:hp.getParamsList()){
				// Pairs are joined as given and the final "&" is cut off, so [a=1, b=2] is sent as
				// "a=1&b=2".
				params.append(namevalue.getName()).append("=").append(namevalue.getValue()).append("&");
			}
			String param=params.toString();
			if(param.length()>0){
				param=param.substring(0,param.length()-1);
			}
			byte[] bytes=param.getBytes();
			conn.getOutputStream().write(bytes);
		}
		return execute();
	}

	@Override
	public String httpGet(HttpParameter hp) throws IOException{
		this.method="GET";
		this.init(hp);
		return execute();
	}

	public HttpURLConnection getConn() {
		return conn;
	}

	public void setConn(HttpURLConnection conn) {
		this.conn = conn;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getEncode() {
		return encode;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}
	
	
}
