package it.sauronsoftware.base64;

/**
 * Replacement for the Base64 library that no registry serves: hands on to java.util.Base64.
 */
public class Base64 {
	public static byte[] decode(byte[] bytes) {
		return java.util.Base64.getMimeDecoder().decode(bytes);
	}
}
