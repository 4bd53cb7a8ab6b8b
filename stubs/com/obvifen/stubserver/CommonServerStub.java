/*
 * Stand-in for the maker's common server (the QdConfig URLs): server config, login validation,
 * pay numbers, order status, phone number, app list, lost statistics and performance records.
 * Each answer is made from the JSON posted as data=..., in the form BinderLayer parses. Orders stay
 * unpaid unless a test marks one paid with markPaid. openLostRate and logcatEnable are the config's
 * switches, which a test or a run may set before the activity starts.
 */
package com.obvifen.stubserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CommonServerStub {
    /** The largest price a single payment may have; a higher one is refused with code 3. */
    public static final int PRICE_LIMIT = 1000;

    /** When 1, the config answers code 1 with data.open_lost_rate 1: lost statistics are posted. */
    public static int openLostRate = 0;
    /** The config's logcatEnable: the next start posts the last run's log. */
    public static boolean logcatEnable = false;

    private static Map<String, String> paid = new ConcurrentHashMap<String, String>();
    /** The channel uids that have logged in; the first login of one is a new account. */
    private static Set<String> seen = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger payNo = new AtomicInteger(1000);

    /** Marks the order paid with this money; the order status then answers "paid". */
    public static void markPaid(String order, String money) {
        paid.put(order, money);
    }

    public static void install(StubServer server) {
        server.route("/comsdk/config", req -> config(server, req.data()));
        server.route("/comsdk/login", req -> login(req.data()));
        server.route("/comsdk/payno", req -> payNo(req.data()));
        server.route("/comsdk/order", req -> order(req.data()));
        server.route("/comsdk/phone", req -> code(req.data().optString("phone").isEmpty(), "没有手机号"));
        server.route("/comsdk/applist", req -> appList(req.data()));
        server.route("/comsdk/lost", req -> {
            JSONObject ditch = req.data().optJSONObject("ditchSdkData");
            return code(ditch == null || !ditch.has("ac"), "没有ac");
        });
        server.route("/comsdk/perf", req -> code(!req.data().has("method"), "没有method"));
        server.route("/comsdk/logcat", req -> code(req.body.isEmpty(), "没有日志"));
    }

    private static String code(boolean bad, String msg) throws Exception {
        return (bad ? new JSONObject().put("code", 1).put("msg", msg) : new JSONObject().put("code", 0)).toString();
    }

    /**
     * The log URLs point back at this server; the pay plugin stays off. With openLostRate 1 the
     * answer is code 1 with open_lost_rate, which is where BinderLayer reads it.
     */
    private static String config(StubServer server, JSONObject data) throws Exception {
        JSONObject info = data.optJSONObject("qdCommonSdkInfo");
        if (info == null || info.optString("commonGameID").isEmpty()) {
            return new JSONObject().put("code", 1).put("msg", "没有游戏ID")
                    .put("data", new JSONObject().put("open_lost_rate", 0)).toString();
        }
        if (openLostRate == 1) {
            return new JSONObject().put("code", 1).put("msg", "统计开启")
                    .put("data", new JSONObject().put("open_lost_rate", 1)).toString();
        }
        return new JSONObject().put("code", 0)
                .put("log_url", server.url("/comsdk/perf"))
                .put("logcat_url", server.url("/comsdk/logcat"))
                .put("logcatEnable", String.valueOf(logcatEnable))
                .put("obvifenPayEnable", "false").toString();
    }

    /**
     * Accepts the channel's uid: the common uid is derived from it, sdk_uid is the channel's uid,
     * anti_addiction is the ditch data's own value if it has one, else "1". is_new is "1" the
     * first time the channel uid is seen, else "0".
     */
    private static String login(JSONObject data) throws Exception {
        JSONObject ditch = data.optJSONObject("ditchSdkData");
        String sdkUid = ditch == null ? "" : ditch.optString("uid").trim();
        if (sdkUid.isEmpty()) {
            return new JSONObject().put("code", 1).put("msg", "渠道用户ID为空").toString();
        }
        String uid = String.valueOf(100000 + Math.abs(sdkUid.hashCode() % 900000));
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject answer = new JSONObject()
                .put("comsdk_token", Integer.toHexString((uid + time).hashCode()))
                .put("comsdk_time", time)
                .put("sdk_uid", sdkUid)
                .put("user_type", "1")
                .put("anti_addiction", ditch.optString("anti_addiction", "1"))
                .put("board_type", "1")
                .put("gift_qualification", "1")
                .put("open_pview", "close")
                .put("is_new", seen.add(sdkUid) ? "1" : "0");
        return new JSONObject().put("code", 0).put("msg", "").put("uid", uid).put("data", answer).toString();
    }

    /** A pay number for the game's order; a price over PRICE_LIMIT is refused with code 3. */
    private static String payNo(JSONObject data) throws Exception {
        JSONObject cp = data.optJSONObject("cpData");
        int price;
        try {
            price = Integer.parseInt(cp.getString("price").trim());
        } catch (Exception e) {
            return new JSONObject().put("code", 1).put("msg", "没有价格").toString();
        }
        if (price > PRICE_LIMIT) {
            return new JSONObject().put("code", 3).put("type", 1)
                    .put("msg", "单笔充值不能超过" + PRICE_LIMIT + "元").toString();
        }
        JSONObject answer = new JSONObject()
                .put("comsdk_payNo", "CP" + payNo.incrementAndGet())
                .put("comsdk_ext1", cp.optString("out_trade_no"))
                .put("comsdk_ext2", String.valueOf(price))
                .put("comsdk_ext3", cp.optString("platformUserId"));
        return new JSONObject().put("code", 0).put("data", answer).toString();
    }

    private static String order(JSONObject data) throws Exception {
        String order = data.optString("comsdkOrder");
        if (order.isEmpty()) {
            return new JSONObject().put("code", 1).put("msg", "没有订单号").toString();
        }
        String money = paid.get(order);
        JSONObject answer = new JSONObject().put("order", order)
                .put("status", money == null ? "unpaid" : "paid").put("money", money == null ? "" : money);
        return new JSONObject().put("code", 0).put("data", answer).toString();
    }

    /** "check" always wants the list; "push_data" must carry it. */
    private static String appList(JSONObject data) throws Exception {
        String ac = data.optString("ac");
        if ("check".equals(ac)) {
            return code(false, "");
        }
        return code(!"push_data".equals(ac) || data.optJSONArray("apps") == null, "没有应用列表");
    }
}
