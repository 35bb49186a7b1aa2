package com.ibm.authen.util.http;

import java.io.IOException;

/**
 * http发送接口
 */
public interface INetConnect {
	/**
	 * Post提交
	 * @param hp
	 * @return
	 * @throws IOException 
	 */
	public String httpPost(HttpParameter hp) throws IOException;
	
	/**
	 *  Get提交
	 * @param hp
	 * @return
	 * @throws IOException 
	 */
	public String httpGet(HttpParameter hp) throws IOException;
}
