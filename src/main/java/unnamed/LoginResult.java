package unnamed;

/**
 * What a sign-in returns: the access token for later requests and the signed-in user's id, type
 * and subscription status.
 */
public class LoginResult {
	/**
	 * Empty, not null, until a sign-in sets it.
	 */
	public String accessToken = "";
	public int userId;
	public String userType;
	public String userSubStatus;
}
