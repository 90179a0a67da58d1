/*
 * Checks what ResponseCallback receives from the client behind SubjectApi: the body text, a
 * success flag and the HTTP status, including 422 and 401 replies. It also checks that a refused
 * connection yields an empty body, false and 0, and that a token rejected on My info ends in a
 * prompt, a cleared token and LoginActivity.
 */
package com.fenvetia.androidrecruit.network;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.fenvetia.androidrecruit.AppTest;
import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.myinfo.MyInfoActivity;
import com.fenvetia.androidrecruit.activity.registerAndLogin.LoginActivity;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.entity.UserTokenEntity;
import com.fenvetia.androidrecruit.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// the client every call goes through: body and status, no response, and session expiry on My info
public class ApiClientTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Object[] got;

    private ResponseCallback callback() {
        // Cleared on each new call, so the following await(got != null) waits for this call's
        // reply and not the previous one.
        got = null;
        return (response, isSuccess, status) -> got = new Object[]{response, isSuccess, status};
    }

    @Test
    public void deliversBodyAndStatus() {
        SubjectApi.getInstance().login(app, "13800138000", "abc123", callback());
        await(() -> got != null);
        assertEquals(true, got[1]);
        assertEquals(200, got[2]);
        assertTrue((String) got[0], ((String) got[0]).contains(TOKEN));
        SubjectApi.getInstance().login(app, "13800138000", "wrong1", callback());
        await(() -> got != null);
        // In these tests the flag is true whenever a reply arrives, even one with a 422 status.
        assertEquals(true, got[1]);
        assertEquals(422, got[2]);
        assertTrue((String) got[0], ((String) got[0]).contains("手机号或密码错误"));
        SubjectApi.getInstance().getFavoriteList(app, "unknown-token", callback());
        await(() -> got != null);
        assertEquals(401, got[2]);
    }

    @Test
    public void noServerGivesEmptyBodyAndStatusZero() throws Exception {
        // Binding port 0 picks a free loopback port, and closing it at once leaves nothing
        // listening there, so the request fails to connect.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = socket.getLocalPort();
        socket.close();
        new ApiClient().getRequest(app, "http://127.0.0.1:" + port + "/subject_api/mobile/x.json", callback(), false);
        await(() -> got != null);
        assertEquals("", got[0]);
        assertEquals(false, got[1]);
        assertEquals(0, got[2]);
    }

    @Test
    public void rejectedTokenOnMyInfoLeadsToLogIn() {
        // The server does not know this token, so the My info request is rejected.
        SharedPreferencesHelper.saveUserToken(app, UserTokenEntity.toObject(
                "{\"user\":{\"nickname\":\"测试用户\",\"access_token\":\"expired-token\",\"id\":1}}").userToken);
        Activity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        assertEquals(app.getString(R.string.logoff_tip), awaitMessage());
        assertEquals(app.getString(R.string.prompt), ((TextView) awaitDialog().findViewById(R.id.tv_dialog_title)).getText());
        confirm(awaitDialog());
        assertNull(SharedPreferencesHelper.getUserToken(app));
        awaitStarted(info, LoginActivity.class);
    }
}
