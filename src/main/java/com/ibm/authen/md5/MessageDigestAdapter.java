/*
 * encode obtains a new MessageDigest on every call, so no digest state is shared between calls or
 * threads, hashes the UTF-8 bytes of the input and writes each byte as two hex digits.
 */
package com.ibm.authen.md5;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests a string with the algorithm that the subclass names and returns it as lowercase hex.
 */
public class MessageDigestAdapter
{
	private final String algorithm;

	public MessageDigestAdapter(String algorithm)
	{
		this.algorithm = algorithm;
	}

	public String encode(String rawPass)
	{
		MessageDigest digest;
		try
		{
			digest = MessageDigest.getInstance(algorithm);
		}
		catch (NoSuchAlgorithmException e)
		{
			// An unknown algorithm name is caught only at the first encode, not in the
			// constructor, and it surfaces as an unchecked exception.
			throw new IllegalStateException("No digest algorithm " + algorithm, e);
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest(rawPass.getBytes(StandardCharsets.UTF_8)))
		{
			// Masking turns a byte such as -16 into 240, which prints as "f0", and %02x pads small
			// values, so 10 becomes "0a".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
