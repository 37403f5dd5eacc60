/*
 * Groups fixed string values for components: a manifest name, service and skill metadata keys, a
 * subscriber intent category, system-service and master permission names, and a bootstrap class
 * name. The private constructor blocks instantiation.
 */
package com.calrorex.component.validate;

public final class ComponentConstants {

    public static final String ROBOT_MANIFEST = "robot_manifest";

    public static final String META_DATA_SERVICE_CONFIG = "robot.service";
    public static final String META_DATA_SKILL_CONFIG = "robot.skill";

    public static final String INTENT_FILTER_CATEGORY_SUBSCRIBER = "master.intent.category.SUBSCRIBER";

    public static final String PERMISSION_SYSTEM_SERVICE =
            "com.calrorex.permission.ROBOT_SYSTEM_SERVICE";
    public static final String PERMISSION_MASTER = "com.calrorex.permission.ROBOT";

    public static final String BOOTSTRAP_SERVICE = "com.calrorex.app.Bootstrap";

    private ComponentConstants() {
    }
}
