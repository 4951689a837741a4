package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Umeng's UMShareAPI (social sign-in; the SDK is not served here). Authorization
 * completes at once with an identity for the platform asked: an openid per platform and a unionid
 * that stay the same on this install, a screen name, an empty avatar URL and a fresh access token.
 */
public class UMShareAPI {
    /** The SDK's action code for fetching the user's profile. */
    public static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private final Context context;
    private UMShareConfig config = new UMShareConfig();

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context.getApplicationContext());
            UMSLEnvelopeBuild.mContext = instance.context;
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    /** The stand-in platforms are always there. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        SharedPreferences sp = context.getSharedPreferences("umeng_social", Context.MODE_PRIVATE);
        String user = sp.getString("user", null);
        if (user == null) {
            user = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("user", user).apply();
        }
        Map<String, String> data = new HashMap<>();
        data.put("openid", platform.name().toLowerCase() + "_" + user);
        data.put("uid", data.get("openid"));
        data.put("unionid", "union_" + user);
        data.put("screen_name", platform.name().toLowerCase() + "_" + user.substring(0, 6));
        data.put("profile_image_url", "");
        data.put("access_token", UUID.randomUUID().toString());
        listener.onComplete(platform, ACTION_GET_PROFILE, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
