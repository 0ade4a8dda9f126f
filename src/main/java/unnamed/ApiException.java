package unnamed;

/**
 * The error ServerApi throws: code is the HTTP status of a refused request (401 for a missing or
 * expired sign-in), or -1 when the server could not be reached. Callers catch it either as
 * ApiException or as CodedException.
 */
public class ApiException extends CodedException {
	/**
	 * code is 401, another refused status, or -1, passed unchanged to CodedException.
	 */
	public ApiException(int code) {
		super(code);
	}
}
