/*
 * Stand-in for the maker's ad report server, which the TouTiao plugin posts its events to
 * (HttpRequestUtil.doRequest form: ac=market_report_sdk_log, type, data, uid, device ids). It checks
 * what was posted and answers with a JSON code; the StubServer keeps every request, so tests read
 * the reports with requests(PATH).
 */
package com.obvifen.stubserver;

import org.json.JSONObject;

import java.util.Map;

public class AdReportStub {
    public static final String PATH = "/api/log.php";

    public static void install(StubServer server) {
        server.route(PATH, AdReportStub::report);
    }

    private static String report(StubServer.Request req) throws Exception {
        Map<String, String> form = req.form();
        String type = form.get("type");
        JSONObject answer = new JSONObject();
        if (!"market_report_sdk_log".equals(form.get("ac"))) {
            answer.put("code", 1).put("msg", "unknown ac: " + form.get("ac"));
        } else if (type == null || type.isEmpty()) {
            answer.put("code", 2).put("msg", "no type");
        } else {
            try {
                new JSONObject(form.get("data"));
                answer.put("code", 0).put("msg", "success").put("type", type);
            } catch (Exception e) {
                answer.put("code", 3).put("msg", "data is not JSON");
            }
        }
        return answer.toString();
    }
}
