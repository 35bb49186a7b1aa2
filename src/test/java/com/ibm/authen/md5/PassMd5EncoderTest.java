/*
 * Swaps System.out for a UTF-8 buffer while PassMd5Encoder.main runs without arguments, restores
 * it in finally even if main throws, and expects exactly one hex digest line.
 */
package com.ibm.authen.md5;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PassMd5EncoderTest
{
	@Test
	public void mainPrintsMd5OfPassword() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try
		{
			PassMd5Encoder.main(new String[0]);
		}
		finally
		{
			System.setOut(console);
		}
		assertEquals("5f4dcc3b5aa765d61d8327deb882cf99", out.toString("UTF-8").trim());
	}
}
