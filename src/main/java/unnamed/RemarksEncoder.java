package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * The encoding of free text (notes, remarks, folder and product names in any language) that the
 * app and its server exchange in JSON: UTF-8, URL-encoded. decode reverses encode.
 */
public class RemarksEncoder {

	public static String encode(String text) {
		try {
			// null encodes as "", so decode(encode(null)) gives "" rather than null; a space
			// becomes "+".
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The same encoding, under the name the track and stone models call it by. */
	public static String encodeText(String text) {
		return encode(text);
	}

	public static String decode(String text) {
		try {
			// A "%" not followed by two hex digits throws IllegalArgumentException.
			return URLDecoder.decode(text == null ? "" : text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
