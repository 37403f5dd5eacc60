package com.calrorex.property;

import android.content.Context;

import com.calrorex.async.Promise;
import com.calrorex.parcelable.IntValue;

import java.util.List;

/**
 * Robot property and ROS operations. Every operation returns a Promise that fails with
 * PropertyException. Only listener registration and getRobotId run synchronously and return
 * directly. getRobotId declares no checked exception, so an implementation that relies on
 * ConfigureUtil.getRobotId, which throws Exception, must catch that exception itself. Listeners
 * should be unregistered with the same instance that was registered.
 */
public interface PropertyHelper {

    /**
     * 获取系统属性
     *
     * @param key  属性名
     * @param def  未找到指定的属性时返回的默认值
     * @return
     */
    Promise<String, PropertyException> getProperty(String key, String def);

    /**
     * 设置系统属性
     *
     * @param key
     * @param value
     * @return
     */
    Promise<Void, PropertyException> setProperty(String key, String value);

    /**
     * 获取SDK版本号
     *
     * @return
     */
    Promise<String, PropertyException> getRosVersion();

    /**
     * 获取模块信息的列表
     *
     * @return
     */
    Promise<List<Module>, PropertyException> getModuleList();

    /**
     * 获取SDK WIFI的IP地址
     *
     * @return
     */
    Promise<String, PropertyException> getRosWifiIp();

    /**
     * 设置SDK使用wifi
     * @param ssid
     * @param password
     * @return
     */
    Promise<Void, PropertyException> setRosWifi(String ssid, String password);

    /**
     * 回零调整
     *
     * @return
     */
    Promise<Void, PropertyException> zeroSetting();

    /**
     * 手指调整
     *
     * @return
     */
    Promise<Void, PropertyException> fingerAdjust(String fingerAdjust);

    /**
     * 释放手指
     *
     * @return
     */
    Promise<Void, PropertyException> fingerRelease(String fingerRelease);

    /**
     * ps3手柄控制
     *
     * @return
     */
    Promise<Void, PropertyException> startPS3joy();

    /**
     * ps3手柄移动控制
     *
     * @return
     */
    Promise<Void, PropertyException> startPS3joyMove();

    /**
     * 获取连接状态
     *
     * @return
     */
    Promise<String, PropertyException> getConnectStatus();

    /**
     * 获取当前的里程计工作信息
     *
     * @return
     */
    Promise<Odometer, PropertyException> getCurrentOdmInfo();

    /**
     * 可选功能
     * @param name 功能名
     * @param param 参数
     * @return
     */
    Promise<Void, PropertyException> optionalFunction(String name, String param);

    /**
     * 获取option信息
     *
     * @param option 需要查询的option名
     * @return 返回查询到的option信息
     */
    Promise<String, PropertyException> getOptionInfo(String option);

    /**
     * 同步动作信息到ROS
     *
     * @param x
     * @param y
     * @param angle
     * @return
     */
    Promise<IntValue, PropertyException> syncToRos(float x, float y, float angle);

    /**
     * 发送本体协议数据
     * @param str
     * @return
     */
    Promise<Integer, PropertyException> setProtocolData(String str);

    /**
     * 获取协议数据
     * @param key
     * @return
     */
    Promise<String, PropertyException> getProtocolData(String key);

    /**
     * 实时手势数据推送
     * @return
     */
    Promise<String, PropertyException> setHandPush(String param);

    /**
     * 固件升级
     * @return
     */
    Promise<Void, PropertyException> firmwareUpgrade();

    /**
     * 注册本体事件回调监听
     *
     * @param listener 回调监听器
     */
    void registerExtendInfoListener(ExtendInfoListener listener);

    /**
     * 取消本体事件回调监听
     *
     * @param listener 监听器
     */
    void unregisterExtendInfoListener(ExtendInfoListener listener);

    /**
     * 注册协议透传回调监听
     * @param listener 回调监听器
     */
    void registerProtocolDataListener(ProtocolDataListener listener);

    /**
     * 取消协议透传回调监听
     * @param listener 回调监听器
     */
    void unregisterProtocolDataListener(ProtocolDataListener listener);

    /**
     * 获取机器人ID
     * @param context
     * @return 机器人ID
     */
    String getRobotId(Context context);
}
