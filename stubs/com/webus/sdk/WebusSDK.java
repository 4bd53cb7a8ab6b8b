/*
 * Stand-in for the Webus customer-service SDK (the maker's service). It answers the three checks
 * from its own state, on the main thread as the service's answer would arrive: code 1 with data
 * when gameId and gameKey are set, else code 0. The pages are plain dialogs naming the page and the
 * role that onEnterServer gave; onLogout forgets the role.
 */
package com.webus.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.Consumer;

public class WebusSDK {
    private final String gameId;
    private final String gameKey;
    private final String platformId;
    private final String ditchId;
    private final WebusSDKCallback callback;
    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** The role from onEnterServer; null when none has entered or after onLogout. */
    private String uid;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String vipLevel;

    public WebusSDK(String gameId, String gameKey, String platformId, String ditchId,
                    WebusSDKCallback callback, Activity activity) {
        this.gameId = gameId;
        this.gameKey = gameKey;
        this.platformId = platformId;
        this.ditchId = ditchId;
        this.callback = callback;
        this.activity = activity;
    }

    public void onEnterServer(String uid, String roleId, String roleName, String roleLevel,
                              String serverId, String vipLevel, String enterType) {
        this.uid = uid;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.vipLevel = vipLevel;
    }

    public void onLogout() {
        uid = roleId = roleName = roleLevel = serverId = vipLevel = null;
    }

    /** data: open 1 (the service takes this game), the platform and ditch, and the role's uid. */
    public void checkWebusStatus() {
        Bundle data = new Bundle();
        data.putInt("open", 1);
        data.putString("platformId", platformId);
        data.putString("ditchId", ditchId);
        data.putString("uid", uid == null ? "" : uid);
        answer(data, callback::checkWebusStatusResult);
    }

    /** data: svip 1 when the entered role has a VIP level above 0, and that level. */
    public void checkSvipStatus() {
        int vip = 0;
        try {
            vip = Integer.parseInt(vipLevel);
        } catch (NumberFormatException e) {
            // no role, or a level that is not a number: not a VIP
        }
        Bundle data = new Bundle();
        data.putInt("svip", vip > 0 ? 1 : 0);
        data.putInt("vip", vip);
        answer(data, callback::checkSvipStatusResult);
    }

    /** data: amount of unread service messages; this stand-in has no agents, so none wait. */
    public void checkMessageAmount() {
        Bundle data = new Bundle();
        data.putInt("amount", 0);
        answer(data, callback::checkMessageAmountResult);
    }

    private void answer(Bundle data, Consumer<Bundle> resultMethod) {
        Bundle result = new Bundle();
        if (isSet(gameId) && isSet(gameKey)) {
            result.putInt("code", 1);
            result.putString("msg", "success");
            result.putBundle("data", data);
        } else {
            result.putInt("code", 0);
            result.putString("msg", "gameId或gameKey未设置");
        }
        main.post(() -> resultMethod.accept(result));
    }

    private static boolean isSet(String s) {
        return s != null && s.trim().length() > 0;
    }

    public void callChatPage() {
        startChatPage(activity);
    }

    /** Opens the chat page on the given context, as callChatPage does on the game's activity. */
    public void startChatPage(Context context) {
        showPage(context, "在线客服", enteredRole());
    }

    public void callQuesPage(String roleName, String roleLevel, String vipLevel) {
        showPage(activity, "问题反馈", role(roleName, roleLevel, vipLevel));
    }

    public void callSVIPPage(String roleName, String roleLevel, String vipLevel) {
        showPage(activity, "SVIP专属客服", role(roleName, roleLevel, vipLevel));
    }

    /** showView false connects the QQ service without opening its page. */
    public void callIMQQService(boolean showView) {
        if (showView) {
            showPage(activity, "QQ客服", enteredRole());
        }
    }

    private String enteredRole() {
        if (roleName == null) {
            return "未进入服务器";
        }
        return role(roleName, roleLevel, vipLevel) + " 角色ID:" + roleId + " 服务器:" + serverId;
    }

    private static String role(String name, String level, String vip) {
        return "角色:" + name + " 等级:" + level + " VIP:" + vip;
    }

    private void showPage(Context context, String page, String text) {
        main.post(() -> {
            TextView view = new TextView(context);
            view.setId(android.R.id.text1);
            view.setPadding(40, 40, 40, 40);
            view.setText(page + "\n" + text);
            Dialog dialog = new Dialog(context);
            dialog.setTitle(page);
            dialog.setContentView(view);
            dialog.show();
        });
    }
}
