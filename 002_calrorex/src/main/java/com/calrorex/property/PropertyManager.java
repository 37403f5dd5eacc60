/*
 * Public entry point for property and robot-control calls, which hands every method to a
 * PropertyHelperProxy it creates for the given RobotContext. Each manager owns its own proxy, so
 * listener counts and event subscriptions belong to that instance. Listeners registered through
 * one manager must therefore be unregistered through the same one. The only logic added here is
 * the null check in getRobotId.
 */
package com.calrorex.property;

import android.content.Context;

import com.calrorex.async.Promise;
import com.calrorex.context.RobotContext;
import com.calrorex.parcelable.IntValue;

import java.util.List;

public class PropertyManager implements PropertyHelper {

    private final RobotContext mRobotContext;
    /**
     * Created in the constructor and never replaced; every interface method forwards to it
     * unchanged.
     */
    private PropertyHelperProxy mPropertyHelper;

    /**
     * Building the proxy builds its call adapter and event receivers but does not subscribe to
     * anything yet.
     */
    public PropertyManager(RobotContext robotContext) {
        mRobotContext = robotContext;
        mPropertyHelper = new PropertyHelperProxy(mRobotContext);
    }

    @Override
    public Promise<String, PropertyException> getProperty(String propertyKey,
            String defaultValue) {
        // Failures arrive as a PropertyException through the returned promise. An empty key
        // instead throws IllegalArgumentException synchronously from the proxy's option builder.
        return mPropertyHelper.getProperty(propertyKey, defaultValue);
    }

    @Override
    public Promise<Void, PropertyException> setProperty(String propertyKey,
            String value) {
        return mPropertyHelper.setProperty(propertyKey, value);
    }

    @Override
    public Promise<String, PropertyException> getRosVersion() {
        return mPropertyHelper.getRosVersion();
    }

    @Override
    public Promise<List<Module>, PropertyException> getModuleList() {
        return mPropertyHelper.getModuleList();
    }

    @Override
    public Promise<String, PropertyException> getRosWifiIp() {
        return mPropertyHelper.getRosWifiIp();
    }

    @Override
    public Promise<Void, PropertyException> setRosWifi(String wifiName,
            String wifiPwd) {
        // The proxy uses wifiName as the option key, so an empty name throws
        // IllegalArgumentException before any call.
        return mPropertyHelper.setRosWifi(wifiName, wifiPwd);
    }

    @Override
    public Promise<Void, PropertyException> zeroSetting() {
        return mPropertyHelper.zeroSetting();
    }

    @Override
    public Promise<Void, PropertyException> fingerAdjust(String fingerDegList) {
        return mPropertyHelper.fingerAdjust(fingerDegList);
    }

    @Override
    public Promise<Void, PropertyException> fingerRelease(String fingerId) {
        return mPropertyHelper.fingerRelease(fingerId);
    }

    @Override
    public Promise<Void, PropertyException> startPS3joy() {
        return mPropertyHelper.startPS3joy();
    }

    @Override
    public Promise<Void, PropertyException> startPS3joyMove() {
        return mPropertyHelper.startPS3joyMove();
    }

    @Override
    public Promise<String, PropertyException> getConnectStatus() {
        return mPropertyHelper.getConnectStatus();
    }

    @Override
    public Promise<Odometer, PropertyException> getCurrentOdmInfo() {
        return mPropertyHelper.getCurrentOdmInfo();
    }

    @Override
    public Promise<Void, PropertyException> optionalFunction(String type,
            String value) {
        return mPropertyHelper.optionalFunction(type, value);
    }

    @Override
    public Promise<String, PropertyException> getOptionInfo(String name) {
        return mPropertyHelper.getOptionInfo(name);
    }

    @Override
    public Promise<IntValue, PropertyException> syncToRos(float x, float y, float theta) {
        // Returns the IntValue wrapper itself, not an unwrapped Integer, matching the proxy.
        return mPropertyHelper.syncToRos(x, y, theta);
    }

    @Override
    public Promise<Integer, PropertyException> setProtocolData(String data) {
        return mPropertyHelper.setProtocolData(data);
    }

    @Override
    public Promise<String, PropertyException> getProtocolData(String data) {
        return mPropertyHelper.getProtocolData(data);
    }

    @Override
    public Promise<String, PropertyException> setHandPush(String data) {
        return mPropertyHelper.setHandPush(data);
    }

    @Override
    public Promise<Void, PropertyException> firmwareUpgrade() {
        return mPropertyHelper.firmwareUpgrade();
    }

    @Override
    public String getRobotId(Context context) {
        // Rejecting null here makes the caller see IllegalArgumentException. Past this point, the
        // proxy catches any exception from ConfigureUtil and returns an empty string.
        if (context == null) {
            throw new IllegalArgumentException("The parameter context can't be null!");
        }
        return mPropertyHelper.getRobotId(context);
    }

    @Override
    public void registerExtendInfoListener(ExtendInfoListener listener) {
        // Only the first registration through this manager subscribes to extend-info events; later
        // ones just join the listener list.
        mPropertyHelper.registerExtendInfoListener(listener);
    }

    @Override
    public void unregisterExtendInfoListener(ExtendInfoListener listener) {
        // The subscription ends only when the unregister calls match the register calls in number.
        mPropertyHelper.unregisterExtendInfoListener(listener);
    }

    @Override
    public void registerProtocolDataListener(ProtocolDataListener listener) {
        mPropertyHelper.registerProtocolDataListener(listener);
    }

    @Override
    public void unregisterProtocolDataListener(ProtocolDataListener listener) {
        mPropertyHelper.unregisterProtocolDataListener(listener);
    }
}
