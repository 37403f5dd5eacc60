/*
 * Gives one shared client that sends inter-process requests through the system service named
 * skill. Its requests look up one user by face id, list all users and read a status object, and it
 * also opens decrypted streams over encrypted files. Each request method builds a directive for
 * its path and dispatches it without blocking. It then decodes the reply bytes into a JSON string,
 * parses that with Gson and passes the result to the matching listener method. Dispatch failures,
 * and for the two user lookups a reply containing "not find user", reach the listener as null.
 * Instances come only from getInstance, which sets up the platform on first use.
 */
package com.user.userimpl;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.velrerix.cruzr.encrypt.AESHelper;
import com.calrorex.Robot;
import com.calrorex.async.DoneCallback;
import com.calrorex.async.FailCallback;
import com.calrorex.skill.Directive;
import com.calrorex.skill.DirectiveResult;
import com.calrorex.skill.SkillManager;
import com.calrorex.skill.exception.DispatchException;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

public class UserManager {
    private static final String TAG = UserManager.class.getSimpleName();
    private final SkillManager manager;
    /**
     * Created once by getInstance and kept for the life of the process.
     */
    private static UserManager mUserManager;

    private UserManager(Context context) {
        Robot.initialize(context);
        manager = (SkillManager) Robot.globalContext().getSystemService("skill");
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one. Only the first
     * caller's context is used; contexts passed later are ignored.
     */
    public static UserManager getInstance(Context context) {
        if (null == mUserManager) {
            synchronized (UserManager.class) {
                if (null == mUserManager) {
                    mUserManager = new UserManager(context);
                }
            }

        }
        return mUserManager;
    }

    /**
     * Returns at once; the outcome arrives later through listenr.getUserByFaceId, as the parsed
     * user or as null.
     */
    public void getUserByFaceId(String faceId, final UserManagerListenr listenr) {
        Directive.Builder builder = Directive.Builder.fromAction(
                "inter_process",
                "/getUserByFaceId");
        SkillManager skm = (SkillManager) Robot.globalContext().getSystemService("skill");
        // faceId must be non-null. A null throws before dispatch, and the listener is never
        // called. The bytes use the platform default charset.
        builder.setParamBytes(faceId.getBytes(), "content-type/parcelable");

        skm.dispatchDirectiveForResult(builder.build(), DirectiveResult.class)
                .done(new DoneCallback<DirectiveResult>() {
                    @Override
                    public void onDone(DirectiveResult result) {

                        // Decoded with the default charset, matching how the request parameter was
                        // encoded.
                        String userJson = new String(result.getParamBytes());
                        Log.d(TAG, "findUserByFaceId userJson:" + userJson);
                        // Plain substring test, run before parsing: any reply holding this text,
                        // even inside a JSON value, counts as not found and yields null without
                        // calling Gson.
                        if (userJson.contains("not find user")) {
                            listenr.getUserByFaceId(null);
                            return;
                        }
                        Gson g = new Gson();
                        // Gson fills User fields from JSON keys of the same name; an empty reply
                        // parses to null, which is passed on as is.
                        User user = g.fromJson(userJson, User.class);
                        Log.d(TAG, "findUserByFaceId user:" + user);

                        listenr.getUserByFaceId(user);
                    }
                }).fail(new FailCallback<DispatchException>() {
            @Override
            public void onFail(DispatchException e) {
                Log.d(TAG, "findUserByFaceId e:" + e.getMessage());
                // Failures are reported the same way as a missing user, so the listener sees null
                // in both cases.
                listenr.getUserByFaceId(null);
            }
        });
    }

    /**
     * Sends no parameters, only the content type; the result arrives later through
     * listenr.getUsers.
     */
    public void getUsers(final UserManagerListenr listenr) {
        Directive.Builder builder = Directive.Builder.fromAction(
                "inter_process",
                "/getUsers");
        SkillManager skm = (SkillManager) Robot.globalContext().getSystemService("skill");
        builder.setContentType("content-type/parcelable");

        skm.dispatchDirectiveForResult(builder.build(), DirectiveResult.class)
                .done(new DoneCallback<DirectiveResult>() {
                    @Override
                    public void onDone(DirectiveResult result) {

                        String userJson = new String(result.getParamBytes());
                        Log.d(TAG, "getUsers userJson:" + userJson);
                        if (userJson.contains("not find user")) {
                            listenr.getUsers(null);
                            return;
                        }

                        // The anonymous TypeToken subclass keeps the generic List<User> type, so
                        // Gson builds User elements instead of generic maps.
                        Type listType = new TypeToken<List<User>>() {
                        }.getType();
                        List<User> users = new GsonBuilder().create().fromJson(userJson, listType);
                        for (User user : users) {
                            Log.d(TAG, "user:" + user);
                        }

                        listenr.getUsers(users);
                    }
                }).fail(new FailCallback<DispatchException>() {
            @Override
            public void onFail(DispatchException e) {
                Log.d(TAG, "getUsers e:" + e.getMessage());
                listenr.getUsers(null);
            }
        });
    }

    /**
     * Asks for the open and group ids; unlike the user lookups there is no not-found check, so
     * every successful reply goes straight to Gson as a UserStatus.
     */
    public void getStatus(final UserManagerListenr listenr) {
        Directive.Builder builder = Directive.Builder.fromAction(
                "inter_process",
                "/user/getOpenAndGroupId");
        SkillManager skm = (SkillManager) Robot.globalContext().getSystemService("skill");
        builder.setContentType("content-type/parcelable");

        skm.dispatchDirectiveForResult(builder.build(), DirectiveResult.class)
                .done(new DoneCallback<DirectiveResult>() {
                    @Override
                    public void onDone(DirectiveResult result) {

                        String openAndGroupId = new String(result.getParamBytes());
                        Log.d(TAG, "getStatus:" + openAndGroupId);
                        Gson gson = new Gson();
                        UserStatus userStatus = gson.fromJson(openAndGroupId, UserStatus.class);

                        listenr.getStatus(userStatus);
                    }
                }).fail(new FailCallback<DispatchException>() {
            @Override
            public void onFail(DispatchException e) {
                Log.d(TAG, "getStatus e:" + e.getMessage());
                // Dispatch failures reach the listener as a null status.
                listenr.getStatus(null);
            }
        });
    }

    /**
     * 通过文件流解密
     */
    public InputStream decryptInputStream(final String encryptFilePath) {
        Log.d(TAG, "decryptFile");
        InputStream decryptInputStream = null;
        try {
            // Any exception is logged and swallowed, so the caller gets null instead; on success
            // the caller receives the stream and should close it.
            decryptInputStream = AESHelper.getInstance().getDecryptInputStream(encryptFilePath);
        } catch (Exception e) {
            Log.d(TAG, "Exception:" + e.getMessage());
        }
        return decryptInputStream;
    }

}
