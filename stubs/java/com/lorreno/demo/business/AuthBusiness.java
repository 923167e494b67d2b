/*
 * Stand-in for the camera vendor's demo business layer (com.lorreno.demo.business.AuthBusiness), which grants and
 * revokes a user's access to a camera channel on the vendor's cloud. That cloud cannot be reached here, so this
 * plain stand-in answers through the caller's Handler as the SDK does: a grant gets message 0 with a new
 * authorisation id, a revocation of an id it granted gets message 0 with no result, of any other id message 1.
 */
package com.lorreno.demo.business;

import android.os.Handler;
import android.os.Message;

import com.lorreno.opensdk.api.bean.SetUserAuthTager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AuthBusiness {

    public static class AuthResult {
        public Object response;
        public String message;
    }

    private static AuthBusiness instance;
    private final AtomicLong nextAuthId = new AtomicLong(System.currentTimeMillis() / 1000);
    private final Set<Long> granted = ConcurrentHashMap.newKeySet();

    public static synchronized AuthBusiness getInstance() {
        if (instance == null) {
            instance = new AuthBusiness();
        }
        return instance;
    }

    public void registerAuth(long roleId, String deviceId, String channelId, String mobile, Handler handler) {
        SetUserAuthTager.Response response = new SetUserAuthTager.Response();
        response.data.authId = nextAuthId.incrementAndGet();
        granted.add(response.data.authId);
        AuthResult result = new AuthResult();
        result.response = response;
        result.message = "授权成功";
        handler.sendMessage(Message.obtain(handler, 0, result));
    }

    public void removeAuth(long authId, Handler handler) {
        AuthResult result = new AuthResult();
        if (!granted.remove(authId)) {
            result.message = "授权不存在";
            handler.sendMessage(Message.obtain(handler, 1, result));
            return;
        }
        result.message = "取消授权成功";
        handler.sendMessage(Message.obtain(handler, 0, result));
    }
}
