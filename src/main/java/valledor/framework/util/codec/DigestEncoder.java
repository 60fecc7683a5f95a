/*
 * Turns digest bytes into padded standard Base64 text.
 */
package valledor.framework.util.codec;

import java.util.Base64;

/**
 * Encodes a digest the way MANIFEST.MF stores it: standard Base64 with padding, on one line.
 */
public final class DigestEncoder {

	public static String encode(byte[] digest) {
		return Base64.getEncoder().encodeToString(digest);
	}
}
