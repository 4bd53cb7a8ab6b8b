/*
 * Stand-in for the maker's cashier, a billing service: it answers whether an order has been paid.
 * Nothing is paid here; an order counts as paid only after a test's own call markPaid(order).
 */
package com.obvifen.stubserver;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CashierStub {
    public static final String PAY = "/cashier/pay/order";

    private static final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());

    public static void install(StubServer server) {
        paid.clear();
        server.route(PAY, req -> {
            String order = req.param("order");
            if (order == null || order.isEmpty()) {
                return new JSONObject().put("code", 1).put("msg_cn", "订单号缺失").toString();
            }
            return new JSONObject().put("code", 0).put("order", order)
                    .put("status", paid.contains(order) ? "paid" : "unpaid").toString();
        });
    }

    public static void markPaid(String order) {
        paid.add(order);
    }
}
