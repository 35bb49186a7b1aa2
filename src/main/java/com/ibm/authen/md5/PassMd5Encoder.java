/*
 * Passes "MD5" to its parent adapter; main prints encode of a fixed sample.
 */
package com.ibm.authen.md5;

public class PassMd5Encoder extends MessageDigestAdapter
{
	public PassMd5Encoder()
	{
		super("MD5");
	}

	public static void main(String[] args) throws Exception
	{
		PassMd5Encoder m5 = new PassMd5Encoder();
		System.out.println(m5.encode("password"));
	}
}
