/*
 * Fixed Chinese text shown to the player; LoginView uses ten_networkerr both for a failed request
 * and for an empty reply.
 */
package cn.obvifen.sdk.utils;

/**
 * The login SDK's messages to the player.
 */
public class TipMessSingle {
	public static final String nine_cancle = "已取消实名认证";
	public static final String ten_networkerr = "网络连接失败，请检查网络后重试";
	public static final String nine_success = "实名认证成功";
	public static final String nine_namenil = "请输入正确的真实姓名";
	public static final String nine_numbernil = "请输入正确的身份证号码";
}
