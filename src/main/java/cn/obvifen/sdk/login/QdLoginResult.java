/*
 * Holds one signed-in account. The six constructor values are fixed once built, while the visitor
 * flag, alert tip and tip text are set afterwards from the login reply.
 */
package cn.obvifen.sdk.login;

/**
 * An account that signed in, as the login server answered it.
 */
public class QdLoginResult {
	private String uid;
	private String userName;
	private String token;
	/**
	 * Kept as the text the server sent, not parsed into a number.
	 */
	private String time;
	private String state;
	private String needBindFlag;
	/**
	 * False until setVisitor is called; LoginView sets it to true when the reply's is_visitor is
	 * 1.
	 */
	private boolean visitor;
	private int alterTip;
	private String tipInfo;

	public QdLoginResult(String uid, String userName, String token, String time, String state, String needBindFlag) {
		this.uid = uid;
		this.userName = userName;
		this.token = token;
		this.time = time;
		this.state = state;
		this.needBindFlag = needBindFlag;
	}

	public void setVisitor(boolean visitor) {
		this.visitor = visitor;
	}

	public void setAlterTip(int alterTip) {
		this.alterTip = alterTip;
	}

	public void setTipInfo(String tipInfo) {
		this.tipInfo = tipInfo;
	}

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}

	public String getTime() {
		return time;
	}

	public boolean isVisitor() {
		return visitor;
	}
}
