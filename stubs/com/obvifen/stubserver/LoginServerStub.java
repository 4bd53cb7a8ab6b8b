/*
 * Stand-in for the maker's login server, the sign-in service of the login SDK (cn.obvifen.sdk).
 * It keeps accounts and answers login, the real-name check and commit, the switches and the
 * anti-addiction query. Every request must carry appid, time and the sign made with the game's
 * app key; a bad request gets a non-zero code with msg_cn.
 * Accounts at install: "player"/"pass123" (uid 10001, real-named adult) and "newbie"/"pass123"
 * (uid 10002, no real-name record). Real-name is not mandatory unless setMustReal(true).
 */
package com.obvifen.stubserver;

import com.obvifen.commonsdk.util.Md5;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class LoginServerStub {
    public static final String LOGIN = "/login/user/login";
    public static final String REAL = "/login/user/real";
    public static final String SWITCH = "/login/switch";
    public static final String ANTI = "/login/user/anti";

    /** The games it serves: appid -> app key. */
    private static final Map<String, String> APP_KEYS = Map.of("1001", "key1001");

    private static class Account {
        final String uid;
        final String password;
        /** yyyyMMdd from the committed ID; null while there is no real-name record. */
        volatile String birth;

        Account(String uid, String password, String birth) {
            this.uid = uid;
            this.password = password;
            this.birth = birth;
        }
    }

    private static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private static volatile boolean mustReal;

    public static void install(StubServer server) {
        accounts.clear();
        accounts.put("player", new Account("10001", "pass123", "19900307"));
        accounts.put("newbie", new Account("10002", "pass123", null));
        mustReal = false;
        server.route(LOGIN, LoginServerStub::login);
        server.route(REAL, LoginServerStub::real);
        server.route(SWITCH, req -> checked(req, () ->
                "{\"code\":0,\"data\":{\"must_real\":" + (mustReal ? 1 : 0) + "}}"));
        server.route(ANTI, LoginServerStub::anti);
    }

    /** The switch "real-name is mandatory". */
    public static void setMustReal(boolean value) {
        mustReal = value;
    }

    private interface Answer {
        String answer() throws Exception;
    }

    /** Answers only a request signed with the key of its appid. */
    private static String checked(StubServer.Request req, Answer answer) throws Exception {
        Map<String, String> form = new TreeMap<String, String>(req.form());
        String sign = form.remove("sign");
        String key = APP_KEYS.get(form.get("appid"));
        if (key == null || sign == null || form.get("time") == null) {
            return error(2, "请求参数有误");
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        if (!Md5.md5Digest(text + key).equals(sign)) {
            return error(2, "签名错误");
        }
        return answer.answer();
    }

    private static String error(int code, String msgCn) throws Exception {
        return new JSONObject().put("code", code).put("message", "").put("msg_cn", msgCn).toString();
    }

    private static Account signIn(StubServer.Request req) {
        Account a = accounts.get(String.valueOf(req.param("user")));
        return a != null && a.password.equals(req.param("password")) ? a : null;
    }

    /** code 0 with message, the account as a JSON string; is_real 0 when it has no real-name record. */
    private static String login(StubServer.Request req) throws Exception {
        return checked(req, () -> {
            Account a = signIn(req);
            if (a == null) {
                return error(1, "账号或密码错误");
            }
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            JSONObject msg = new JSONObject().put("uid", a.uid).put("ticket", "ticket-" + a.uid + "-" + time)
                    .put("time", time).put("auid", "au" + a.uid).put("is_visitor", 0).put("alter_tip", 0)
                    .put("tip_info", "").put("is_real", a.birth == null ? 0 : 1).put("select_sign", 0);
            return new JSONObject().put("code", 0).put("message", msg.toString()).toString();
        });
    }

    /** action check: code 1000 with idcard_status "2" for a minor, else "1". action commit: code 1000 with cm, the account marked. */
    private static String real(StubServer.Request req) throws Exception {
        return checked(req, () -> {
            String birth = birthOf(req.param("id_card"));
            if (birth == null || !String.valueOf(req.param("real_name")).matches("[\\u4e00-\\u9fa5·]{2,15}")) {
                return error(1001, "姓名或身份证号码有误");
            }
            String status = LocalDate.parse(birth, DateTimeFormatter.BASIC_ISO_DATE).plusYears(18)
                    .isAfter(LocalDate.now()) ? "2" : "1";
            if ("check".equals(req.param("action"))) {
                return "{\"code\":1000,\"idcard_status\":\"" + status + "\"}";
            }
            if (!"commit".equals(req.param("action"))) {
                return error(1003, "请求参数有误");
            }
            Account a = signIn(req);
            if (a == null) {
                return error(1002, "账号或密码错误");
            }
            a.birth = birth;
            return "{\"code\":1000,\"cm\":\"" + status + "\"}";
        });
    }

    /** The birth date of a valid 18-character ID, or null. */
    private static String birthOf(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return null;
        }
        try {
            LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return id.substring(6, 14);
        } catch (Exception e) {
            return null;
        }
    }

    /** user_type "0" without real-name, "1" adult, "2" minor; gift_qualification "1" for adults. */
    private static String anti(StubServer.Request req) throws Exception {
        return checked(req, () -> {
            for (Account a : accounts.values()) {
                if (a.uid.equals(req.param("uid"))) {
                    String type = a.birth == null ? "0" : LocalDate.parse(a.birth, DateTimeFormatter.BASIC_ISO_DATE)
                            .plusYears(18).isAfter(LocalDate.now()) ? "2" : "1";
                    return new JSONObject().put("code", 0).put("data", new JSONObject()
                            .put("user_type", type).put("gift_qualification", type.equals("1") ? "1" : "0")).toString();
                }
            }
            return error(1, "账号不存在");
        });
    }
}
