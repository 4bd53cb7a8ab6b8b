package cn.obvifen.sdk.login;

/**
 * Receives the login SDK's results: CODE_LOGIN with the account, or 13 with the anti-addiction
 * mark when a game asked for real-name only.
 */
public interface QdLoginCallback {
	int CODE_LOGIN = 0;

	void callback(int code, String msg, QdLoginResult result);
}
