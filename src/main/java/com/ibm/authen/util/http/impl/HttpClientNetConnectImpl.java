/*
 * Sends GET or POST requests through a DefaultHttpClient and returns the response body as one
 * string. Each call first runs init, which builds a fresh client from the parameter's timeouts and
 * redirect flag. init also attaches the cookie store if one is set and stores the encoding that
 * analysisEntity decodes with. The client and encode fields therefore hold state for a single
 * call, and overlapping calls on one instance would overwrite each other's client and encoding.
 */
package com.ibm.authen.util.http.impl;

import com.ibm.authen.util.http.HttpParameter;
import com.ibm.authen.util.http.INetConnect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 基于HttpClient的网络连接实现类
 */
public class HttpClientNetConnectImpl implements INetConnect {
	/**
	 * httpclient
	 */
	private DefaultHttpClient httpclient;
	
	/**
	 * 编码方式
	 */
	private String encode;
	
	/**
	 * 初始化
	 * @param hp
	 */
	private void init(HttpParameter hp){
		HttpParams params = new BasicHttpParams();
		/**超时*/
		HttpConnectionParams.setConnectionTimeout(params,hp.getConnectionTimeout());
		HttpConnectionParams.setSoTimeout(params, hp.getSoTimeout());
		/**重定向*/
		HttpClientParams.setRedirecting(params, hp.isRedirector());
		
		/**实例化httpclient*/
		httpclient = new DefaultHttpClient(params);
		
		/**如果cookie不为空，设置cookie容器*/
		if(hp.getCookieStore()!=null){
			// The cookie store and the raw cookie header set later can both be sent on one
			// request.
			httpclient.setCookieStore(hp.getCookieStore());
		}
		
		this.encode=hp.getEncoding();
	}
	
	/**
	 * 分析实体
	 * @param entity
	 * @return
	 * @throws IOException 
	 */
	private String analysisEntity(HttpEntity entity) throws IOException{
		StringBuffer resultStr=new StringBuffer();
		if(entity!=null){
			// readLine drops line breaks, so a body "a\nb" comes back as "ab"; a null entity gives
			// "".
			BufferedReader reader=new BufferedReader(new InputStreamReader(entity.getContent(),encode));
			try{
				String line="";
				while((line=reader.readLine())!=null){
					resultStr.append(line);
				}
			}finally{
				reader.close();
			}
		}
		return resultStr.toString();
	}

	@Override
	public String httpPost(HttpParameter hp) throws IOException{
		
		init(hp);
		
		HttpPost httppost=new HttpPost(hp.getUrl());
		/**处理请求参数*/
		if(hp.getParamsList()!=null&&hp.getParamsList().size()>0){
			// A form body is attached only for a non-empty list, encoded with the parameter's
			// encoding.
			httppost.setEntity(new UrlEncodedFormEntity(hp.getParamsList(),hp.getEncoding()));
		}
		// The raw cookie header is added only when it is non-empty.
		if(hp.getCookie()!=null&&!"".equals(hp.getCookie())){
			httppost.setHeader("cookie", hp.getCookie());
		}
		String resultStr;
		try{
			HttpResponse response=httpclient.execute(httppost);
			HttpEntity entity=response.getEntity();
			resultStr=analysisEntity(entity);
		}finally{
			// Each call's client is shut down once its body is read or the call fails, since the
			// next call creates a new one.
			httpclient.getConnectionManager().shutdown();
		}
		return resultStr;
	}

	@Override
	public String httpGet(HttpParameter hp) throws IOException{
		init(hp);
		HttpGet httpget=new HttpGet(hp.getUrl());
		if(hp.getCookie()!=null&&!"".equals(hp.getCookie())){
			httpget.setHeader("cookie", hp.getCookie());
			
		}
		String resultStr;
		try{
			HttpResponse response=httpclient.execute(httpget);
			HttpEntity entity=response.getEntity();
			resultStr=analysisEntity(entity);
		}finally{
			// Same per-call shutdown as in httpPost.
			httpclient.getConnectionManager().shutdown();
		}
		return resultStr;
	}
	
}
