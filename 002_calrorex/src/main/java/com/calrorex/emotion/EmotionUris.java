/*
 * Holds emotion URI constants in four groups and converts an emotion id string into a Uri. The
 * static block comes after every constant, so it runs once they have all been assigned. It uses
 * reflection to build a lookup from each constant's short id and its full URI string. convertToUri
 * checks that lookup first and otherwise parses the id as a URI.
 */
package com.calrorex.emotion;

import android.net.Uri;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 表情 {@link Uri} 常量
 */
@SuppressWarnings(value = "UnusedDeclaration")
public class EmotionUris {

    /**
     * Private so the class only serves as a holder of static constants and is never instantiated.
     */
    private EmotionUris() {
    }

    // 公版表情
    public static final Uri DEFAULT = Uri.parse("emotion://va/face_default");
    public static final Uri PUBLIC = Uri.parse("emotion://va/face_public");

    // 表情
    public static final Uri AMAZING = Uri.parse("emotion://va/face_amazing");
    public static final Uri DAZE = Uri.parse("emotion://va/face_daze");
    public static final Uri GRIN = Uri.parse("emotion://va/face_grin");
    public static final Uri HAPPY = Uri.parse("emotion://va/face_happy");
    public static final Uri LOVE = Uri.parse("emotion://va/face_love");
    public static final Uri PROUD = Uri.parse("emotion://va/face_proud");
    public static final Uri MUSIC = Uri.parse("emotion://va/face_music");
    public static final Uri NAUGHTY = Uri.parse("emotion://va/face_naughty");
    public static final Uri SHY = Uri.parse("emotion://va/face_shy");
    public static final Uri SMILE = Uri.parse("emotion://va/face_smile");
    public static final Uri SPEAK = Uri.parse("emotion://va/face_speak");
    public static final Uri UPSET = Uri.parse("emotion://va/face_upset");
    public static final Uri WRONGED = Uri.parse("emotion://va/face_wronged");
    public static final Uri DATA = Uri.parse("emotion://va/face_data");
    public static final Uri WAIT = Uri.parse("emotion://va/face_wait");

    /***科技风***/
    public static final Uri TECHFACE_DEFAULT = Uri.parse("emotion://va/techface_default");// 默认界面（常亮科技风情绪）
    public static final Uri TECHFACE_AMAZING = Uri.parse("emotion://va/techface_amazing");// 闪光的科技风
    public static final Uri TECHFACE_DATA = Uri.parse("emotion://va/techface_data");// 传输数据动效（科技风）
    public static final Uri TECHFACE_DAZE = Uri.parse("emotion://va/techface_daze");// 满眼事星星的科技风
    public static final Uri TECHFACE_DOUBT = Uri.parse("emotion://va/techface_doubt");// 没有听明白的科技风
    public static final Uri TECHFACE_GRIN = Uri.parse("emotion://va/techface_grin");// 努力的科技风
    public static final Uri TECHFACE_HAPPY = Uri.parse("emotion://va/techface_happy");// 会心一笑的科技风
    public static final Uri TECHFACE_LOVE = Uri.parse("emotion://va/techface_love");// 求求你喜欢我的科技风
    public static final Uri TECHFACE_MONITOR = Uri.parse("emotion://va/techface_monitor");// 正在观察您的科技风
    public static final Uri TECHFACE_MUSIC = Uri.parse("emotion://va/techface_music");// 放音乐的科技风
    public static final Uri TECHFACE_NAUGHTY = Uri.parse("emotion://va/techface_naughty");// 舌头外露的科技风
    public static final Uri TECHFACE_PROUD = Uri.parse("emotion://va/techface_proud");// 得意萌的科技风
    public static final Uri TECHFACE_SHY = Uri.parse("emotion://va/techface_shy");// 灰掉的科技风
    public static final Uri TECHFACE_SMILE = Uri.parse("emotion://va/techface_smile");// 开心的科技风
    public static final Uri TECHFACE_SPEAK = Uri.parse("emotion://va/techface_speak");// 说话的科技风
    public static final Uri TECHFACE_UPSET = Uri.parse("emotion://va/techface_upset");// 不开心的科技风
    public static final Uri TECHFACE_WRONGED = Uri.parse("emotion://va/techface_wronged");// 委屈的科技风
    public static final Uri TECHFACE_STANDBY = Uri.parse("emotion://va/techface_standby");// 待机

    // 小星星
    public static final Uri LITTLESTAR_PROUND = Uri.parse("emotion://va/littlestar_proud");// 得意
    public static final Uri LITTLESTAR_DAZE = Uri.parse("emotion://va/littlestar_daze");// 眼花
    public static final Uri LITTLESTAR_SLEEPY = Uri.parse("emotion://va/littlestar_sleepy");// 困了
    public static final Uri LITTLESTAR_EMBARRASSED = Uri.parse("emotion://va/littlestar_embarrassed");// 尴尬了
    public static final Uri LITTLESTAR_SHY = Uri.parse("emotion://va/littlestar_shy");// 害羞
    public static final Uri LITTLESTAR_AMAZING = Uri.parse("emotion://va/littlestar_amazing");// 惊喜
    public static final Uri LITTLESTAR_HAPPY = Uri.parse("emotion://va/littlestar_happy");// 高兴
    public static final Uri LITTLESTAR_NAUGHTY = Uri.parse("emotion://va/littlestar_naughty");// 淘气
    public static final Uri LITTLESTAR_SIMLE = Uri.parse("emotion://va/littlestar_smile");// 微笑
    public static final Uri LITTLESTAR_LOVE = Uri.parse("emotion://va/littlestar_love");// 喜欢

    /**
     * Maps both short ids and full URI strings to the constants above. It is unmodifiable after
     * loading.
     */
    private static Map<String, Uri> mMap;

    static {
        loadMap();
    }

    private static void loadMap() {
        // Keys come from each URI's text, not from the field names, so LITTLESTAR_PROUND is found
        // under "littlestar_proud".
        Map<String, Uri> map = new HashMap<>();

        Field[] fields = EmotionUris.class.getDeclaredFields();
        for (Field field : fields) {
            // Among the fields declared here, this selects the Uri constants; mMap is left out
            // because it is static and of Map type.
            if (field.getType() == Uri.class || !Modifier.isStatic(field.getModifiers())) {
                // Prints each matched field to standard output while the map is loaded.
                System.out.println(field.toString());
                try {
                    // For a static field the object argument of Field.get is ignored, so any
                    // argument returns the constant's value.
                    Uri uri = (Uri) field.get(Uri.class);

                    String path = uri.getPath();
                    map.put(path.substring(1, path.length()), uri);
                    map.put(uri.toString(), uri);
                } catch (IllegalAccessException ignored) {
                }
            }
        }

        mMap = Collections.unmodifiableMap(map);
    }

    public static Uri convertToUri(String emotionId) {
        // Null and empty ids are rejected before the lookup.
        if (emotionId == null || emotionId.isEmpty()) {
            throw new IllegalArgumentException("Argument emotionId is null or empty.");
        }

        return mMap.get(emotionId) == null ? Uri.parse(emotionId) : mMap.get(emotionId);
    }
}
