/*
 * Sends music and video play and stop requests to another process as skill directives, and passes
 * that process's playback status events on to registered listeners. A caller gets the shared
 * instance, calls init once with a Context, and only then uses the other public methods, each of
 * which throws while no context is stored. Play and stop calls build a directive addressed by an
 * action path, the play calls also attach a JSON payload, and hand it to the skill service without
 * reporting the outcome. Video and music status each keep their own listener list and one event
 * receiver that is subscribed on first use and dropped again once its list empties.
 */
package com.velrerix.cruzr.media_sdk.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.calrorex.Robot;
import com.calrorex.async.DoneCallback;
import com.calrorex.async.FailCallback;
import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiver;
import com.calrorex.json.JsonObjectString;
import com.calrorex.skill.Directive;
import com.calrorex.skill.SkillManager;
import com.calrorex.skill.exception.DispatchException;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayManager {
    private String TAG = MediaPlayManager.class.getSimpleName();
    /**
     * Set only by init; every public method checks it for null to reject use before init.
     */
    private Context mContex;
    private static MediaPlayManager mediaPlayManager;

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test under the class lock stops two first callers from each creating one.
     */
    public static MediaPlayManager getInstance() {
        if (null == mediaPlayManager) {
            synchronized (MediaPlayManager.class) {
                if (null == mediaPlayManager) {
                    mediaPlayManager = new MediaPlayManager();
                }
            }
        }
        return mediaPlayManager;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // Robot.initialize runs before the context is stored, so if it throws, mContex stays null
        // and the other methods keep refusing use.
        Robot.initialize(context);
        mContex = context;
    }


    /**
     * 播放音乐
     *
     * @param musicUrl
     * @param isShowControlView 是否显示播放控制面板
     * @param come_from         来源:用于回调播放状态的时候需要返回该参数
     * @throws Exception
     */
    public void playMusic(String musicUrl, boolean isShowControlView, String come_from) throws Exception {
        if (mContex == null)
            throw new Exception("Please init  context before use!");

        // Payload keys are url, isShowControlView and come_from; a JSONException is only printed,
        // so the directive is still sent with whatever keys were put before the failure.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", musicUrl);
            jsonObject.put("isShowControlView", isShowControlView);
            jsonObject.put("come_from", come_from);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The directive targets the music play path under the inter_process action and carries the
        // JSON text as its source extra.
        final Directive.Builder builder = Directive.Builder.fromAction("inter_process", "/smallsystem/music/play/external").setSourceExtra(JsonObjectString
                .from(jsonObject.toString()));
        // The skill service is looked up from Robot's global context on each call rather than
        // cached.
        SkillManager skm = (SkillManager) Robot.globalContext().getSystemService("skill");
        // The dispatch outcome goes only to the log through the fail and done callbacks; the
        // caller is not told whether the request went through.
        skm.dispatchDirective(builder.build()).fail(new FailCallback<DispatchException>() {
            @Override
            public void onFail(DispatchException e) {
                Log.i("rqh", "sendSkillIntent  playMusic fail by " + e.getMessage());

            }
        }).done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void aVoid) {
                Log.i("rqh", "sendSkillIntent  success = playMusic");
            }
        });
    }

    /**
     * 播放视频
     *
     * @param videoUrl
     * @param isShowControlView 是否显示播放控制面板
     * @param come_from         来源:用于回调播放状态的时候需要返回该参数
     * @throws Exception
     */
    public void playVideo(String videoUrl, boolean isShowControlView, String come_from) throws Exception {
        if (mContex == null)
            throw new Exception("Please init  context before use!");

        // Same payload keys as playMusic; only the directive path differs.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", videoUrl);
            jsonObject.put("isShowControlView", isShowControlView);
            jsonObject.put("come_from", come_from);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Directive.Builder builder = Directive.Builder.fromAction("inter_process", "/smallsystem/video/play/external").setSourceExtra(JsonObjectString
                .from(jsonObject.toString()));
        SkillManager skm = (SkillManager) Robot.globalContext().getSystemService("skill");
        skm.dispatchDirective(builder.build()).fail(new FailCallback<DispatchException>() {
            @Override
            public void onFail(DispatchException e) {
                Log.i("rqh", "sendSkillIntent  playMusic fail by " + e.getMessage());
            }
        }).done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void aVoid) {
                Log.i("rqh", "sendSkillIntent  success = playMusic");
            }
        });
    }

    /**
     * 停止播放视频
     */
    public void stopVideo() throws Exception {
        if (mContex == null)
            throw new Exception("Please init  context before use!");
        // Stop directives carry no source extra; the action path alone selects what is stopped.
        final Directive.Builder builder = Directive.Builder.fromAction("inter_process", "/smallsystem/video/stop/external");
        SkillManager skm = (SkillManager) Robot.globalContext().getSystemService("skill");
        skm.dispatchDirective(builder.build()).fail(new FailCallback<DispatchException>() {
            @Override
            public void onFail(DispatchException e) {
                Log.i("rqh", "sendSkillIntent  stopVideo fail by " + e.getMessage());
            }
        }).done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void aVoid) {
                Log.i("rqh", "sendSkillIntent  success = stopVideo");
            }
        });
    }

    /**
     * 停止播放音乐
     */
    public void stopMusic() throws Exception {
        if (mContex == null)
            throw new Exception("Please init  context before use!");
        // Same as stopVideo but addressed to the music stop path.
        final Directive.Builder builder = Directive.Builder.fromAction("inter_process", "/smallsystem/music/stop/external");
        SkillManager skm = (SkillManager) Robot.globalContext().getSystemService("skill");
        skm.dispatchDirective(builder.build()).fail(new FailCallback<DispatchException>() {
            @Override
            public void onFail(DispatchException e) {
                Log.i("rqh", "sendSkillIntent  stopVideo fail by " + e.getMessage());
            }
        }).done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void aVoid) {
                Log.i("rqh", "sendSkillIntent  success = stopVideo");
            }
        });
    }

    /**
     * The copy-on-write list lets the event receiver iterate a snapshot while add and remove
     * change the list from other threads.
     */
    private CopyOnWriteArrayList<VideoStatusListener> videoStatusListeners = new CopyOnWriteArrayList<>();
    /**
     * Non-null while a media_status subscription is held; created by the first add and cleared
     * when the last listener is removed.
     */
    private EventReceiver<Bundle> mVideoEventReceiver;

    /**
     * 视频播放状态监听
     *
     * @param videoStatusListener
     * @throws Exception
     */
    public void addVideoStatusListener(final VideoStatusListener videoStatusListener) throws Exception {
        if (mContex == null)
            throw new Exception("Please init  context before use!");
        // The receiver is created and subscribed once, so repeated adds share one subscription and
        // each event reaches each listener once.
        if (mVideoEventReceiver == null) {
            mVideoEventReceiver = new EventReceiver<Bundle>() {
                @Override
                public void onReceive(RobotContext robotContext, String action, Bundle bundle) {
                    for (VideoStatusListener listener : videoStatusListeners) {
                        // Each event's status string is mapped: start, stop and complete call the
                        // matching listener method, and any other value is ignored; a bundle with
                        // status complete calls onVideoComplete on every registered listener.
                        String status = (String) bundle.get("status");
                        switch (status) {
                            case "start":
                                listener.onVideoStart();
                                break;
                            case "stop":
                                listener.onVideoStop();
                                break;
                            case "complete":
                                listener.onVideoComplete();
                                break;
                        }
                    }
                }
            };
            Robot.globalContext().subscribe(mVideoEventReceiver, Bundle.class, "media_status");
        }

        // Adding the same listener twice keeps one entry, so it is not called twice per event.
        if (!videoStatusListeners.contains(videoStatusListener)) {
            Log.i(TAG, "不包含视频状态监听，添加");
            videoStatusListeners.add(videoStatusListener);
        }
    }

    /**
     * 释放视频播放状态监听
     */

    public void removeVideoStatusListener(VideoStatusListener videoStatusListener) throws Exception {
        if (mContex == null)
            throw new Exception("Please init  context before use!");
        if (videoStatusListeners.contains(videoStatusListener)) {
            videoStatusListeners.remove(videoStatusListener);
        }
        // When the last listener leaves, the receiver is unsubscribed and cleared so the next add
        // subscribes afresh; removing an unknown listener leaves a live subscription as it is.
        if (videoStatusListeners.size() == 0 && mVideoEventReceiver != null) {
            Robot.globalContext().unsubscribe(mVideoEventReceiver);
            mVideoEventReceiver = null;
        }
    }

    /**
     * Music counterpart of the video listener list, fed by music_status events.
     */
    private CopyOnWriteArrayList<MusicStatusListener> musicStatusListeners = new CopyOnWriteArrayList<>();
    private EventReceiver<Bundle> mMusicEventReceiver;

    /**
     * 音乐播放状态监听
     *
     * @param musicStatusListener
     * @throws Exception
     */
    public void addMusicStatusListener(final MusicStatusListener musicStatusListener) throws Exception {
        if (mContex == null)
            throw new Exception("Please init  context before use!");
        // Same single subscription made on first add as for video, but on the music_status topic,
        // mapping status to onMusicStart, onMusicStop or onMusicComplete.
        if (mMusicEventReceiver == null) {
            mMusicEventReceiver = new EventReceiver<Bundle>() {
                @Override
                public void onReceive(RobotContext robotContext, String action, Bundle bundle) {
                    for (MusicStatusListener listener : musicStatusListeners) {
                        String status = (String) bundle.get("status");
                        switch (status) {
                            case "start":
                                listener.onMusicStart();
                                break;
                            case "stop":
                                listener.onMusicStop();
                                break;
                            case "complete":
                                listener.onMusicComplete();
                                break;
                        }
                    }
                }
            };
            Robot.globalContext().subscribe(mMusicEventReceiver, Bundle.class, "music_status");
        }

        // Duplicate adds are ignored, as for video listeners.
        if (!musicStatusListeners.contains(musicStatusListener)) {
            Log.i(TAG, "不包含视频状态监听，添加");
            musicStatusListeners.add(musicStatusListener);
        }
    }

    /**
     * 释放音乐播放状态监听
     */
    public void removeMusicStatusListener(MusicStatusListener musicStatusListener) throws Exception {
        if (mContex == null)
            throw new Exception("Please init  context before use!");
        if (musicStatusListeners.contains(musicStatusListener)) {
            musicStatusListeners.remove(musicStatusListener);
        }
        // Unsubscribes and clears the music receiver once no music listener remains.
        if (musicStatusListeners.size() == 0 && mMusicEventReceiver != null) {
            Robot.globalContext().unsubscribe(mMusicEventReceiver);
            mMusicEventReceiver = null;
        }
    }


}
