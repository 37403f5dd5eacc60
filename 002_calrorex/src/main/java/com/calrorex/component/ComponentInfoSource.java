/*
 * Defines lookups that return service or skill info by name or by class, a skill directive by
 * skill name, and a boolean result for a system-service permission request.
 */
package com.calrorex.component;

import com.calrorex.service.RobotService;
import com.calrorex.service.ServiceInfo;
import com.calrorex.skill.BaseSkill;
import com.calrorex.skill.SkillDirective;
import com.calrorex.skill.SkillInfo;

public interface ComponentInfoSource {

    boolean requestSystemServicePermission();

    ServiceInfo getServiceInfo(String serviceName);

    ServiceInfo getServiceInfo(Class<? extends RobotService> cls);

    SkillInfo getSkillInfo(String skillName);

    SkillInfo getSkillInfo(Class<? extends BaseSkill> cls);

    SkillDirective getSkillDirective(String skillName);
}
