/*
 * Builds every service and skill record of the app once, in the constructor, by parsing the robot
 * manifest XML named in application meta-data; afterwards it only answers lookups from in-memory
 * maps. The constructor reads the meta-data and runs readManifest on the service file and then on
 * the skill file. readManifest sends direct children of the root to readService or readSkill, and
 * directive children of a skill to readDirective. The collected service classes then go to
 * CallAnnotationsLoader. Maps keyed by name keep manifest order for the list getters, and maps
 * keyed by class name serve lookups by Class.
 */
package com.calrorex.component.validate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;

import com.calrorex.annotation.CallAnnotationsLoader;
import com.calrorex.component.ComponentInfoSource;
import com.calrorex.service.RobotService;
import com.calrorex.service.ServiceInfo;
import com.calrorex.skill.BaseSkill;
import com.calrorex.skill.SkillDirective;
import com.calrorex.skill.SkillInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The app's robot manifest: reads the services and skills that the XML resources named by the
 * application meta-data "robot.service" and "robot.skill" declare, validates them as it reads,
 * and feeds the service classes to {@link CallAnnotationsLoader}. The format:
 * <pre>
 * &lt;robot_manifest locales="zh-rCN,en-rUS"&gt;
 *     &lt;service name="servo" class="com.calrorex.servo.service.ServoSystemService" /&gt;
 *     &lt;skill name="greeter" class="com.example.GreeterSkill"&gt;
 *         &lt;directive action="/greeter/greet" corpus="@array/greeter_greet_corpus" /&gt;
 *     &lt;/skill&gt;
 * &lt;/robot_manifest&gt;
 * </pre>
 * The service resource is read for its service elements and the skill resource for its skill
 * elements, so both meta-data may name the same file. Either meta-data may be left out.
 * "locales" (optional) lists the locales whose translations of each corpus array are read, on top
 * of the default ones and simplified Chinese.
 */
public class ManifestComponentInfoSource implements ComponentInfoSource {

    /**
     * Supplies the package manager, the package name and the resources, both while parsing and in
     * requestSystemServicePermission.
     */
    private final Context mContext;

    /**
     * Keyed by the name attribute. A LinkedHashMap keeps manifest order for getServiceInfoList.
     */
    private final LinkedHashMap<String, ServiceInfo> mServicesByName = new LinkedHashMap<>();
    /**
     * Keyed by the fully qualified class name, the form Class.getName returns, so lookups by class
     * can match it.
     */
    private final HashMap<String, ServiceInfo> mServicesByClass = new HashMap<>();
    private final LinkedHashMap<String, SkillInfo> mSkillsByName = new LinkedHashMap<>();
    private final HashMap<String, SkillInfo> mSkillsByClass = new HashMap<>();
    /**
     * One directive set per skill, keyed by skill name. A skill element with no directive children
     * still gets an entry once its end tag is read.
     */
    private final HashMap<String, SkillDirective> mSkillDirectives = new HashMap<>();

    /**
     * Reads and validates the whole manifest. A missing class, a class of the wrong kind, a
     * duplicate name or class, or a malformed file throws IllegalStateException.
     */
    public ManifestComponentInfoSource(Context context) {
        mContext = context;

        Bundle metaData;
        try {
            // Meta-data is returned only when GET_META_DATA is passed. The Bundle may be null when
            // the app declares none, and getManifestResId treats that as absent.
            metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Package " + context.getPackageName() + " NOT found.", e);
        }

        // Shared by both readManifest calls, but only the service pass adds to it.
        List<Class<?>> serviceClasses = new ArrayList<>();
        int serviceResId = getManifestResId(metaData, ComponentConstants.META_DATA_SERVICE_CONFIG);
        if (serviceResId != 0) {
            // Services are read before skills. A file named by both keys is parsed twice, once per
            // pass, and each pass reads only its own element kind.
            readManifest(serviceResId, serviceClasses, false);
        }
        int skillResId = getManifestResId(metaData, ComponentConstants.META_DATA_SKILL_CONFIG);
        if (skillResId != 0) {
            readManifest(skillResId, serviceClasses, true);
        }

        // Runs only after both files have parsed and validated, because any earlier failure throws
        // out of the constructor.
        CallAnnotationsLoader.load(serviceClasses);
    }

    /**
     * Returns 0 when the meta-data is absent.
     */
    private static int getManifestResId(Bundle metaData, String key) {
        // A null Bundle or a missing key means that kind of component is simply not declared.
        if (metaData == null || !metaData.containsKey(key)) {
            return 0;
        }
        // getInt yields 0 when the meta-data holds a string value instead of a resource reference,
        // so that case is rejected here.
        int resId = metaData.getInt(key);
        if (resId == 0) {
            throw new IllegalStateException("Meta-data " + key + " must name an XML resource by android:resource.");
        }
        return resId;
    }

    /**
     * Reads the service elements of the file, or its skill elements when readSkills is set.
     */
    private void readManifest(int resId, List<Class<?>> serviceClasses, boolean readSkills) {
        XmlResourceParser parser = mContext.getResources().getXml(resId);
        try {
            // Advances past everything before the first start tag, which must be the root element.
            int event = parser.next();
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                event = parser.next();
            }
            // A document with no element, or with a root of another name, is rejected before any
            // component is read.
            if (event != XmlPullParser.START_TAG || !ComponentConstants.ROBOT_MANIFEST.equals(parser.getName())) {
                throw new IllegalStateException("Robot manifest " + mContext.getResources().getResourceName(resId)
                        + " must have the root element " + ComponentConstants.ROBOT_MANIFEST + ".");
            }
            // Read from each file's own root, so the locales of one file do not affect the other.
            List<Locale> locales = getLocales(parser.getAttributeValue(null, "locales"));

            // Non-null only between a skill's start tag and its end tag, while it collects that
            // skill's directives.
            SkillDirective.Builder directiveBuilder = null;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                // Depth 2 means a direct child of the root. Elements of the other kind, and
                // unknown names, are skipped in this pass.
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    if (!readSkills && "service".equals(parser.getName())) {
                        serviceClasses.add(readService(parser));
                    } else if (readSkills && "skill".equals(parser.getName())) {
                        directiveBuilder = readSkill(parser);
                    }
                } else if (event == XmlPullParser.START_TAG && parser.getDepth() == 3
                        && directiveBuilder != null && "directive".equals(parser.getName())) {
                    // Directives count only as direct children of a skill read in this pass. In
                    // the service pass the builder stays null, so directives are ignored there.
                    readDirective(parser, directiveBuilder, locales);
                } else if (event == XmlPullParser.END_TAG && parser.getDepth() == 2 && directiveBuilder != null) {
                    // An end tag at depth 2 with a live builder closes a skill. For example, a
                    // skill with two directive children builds a directive holding two call paths.
                    // Other depth-2 end tags find the builder already null.
                    SkillDirective directive = directiveBuilder.build();
                    // Keyed by skill name. readSkill has already rejected duplicate names, so no
                    // entry is replaced by another skill.
                    mSkillDirectives.put(directive.getSkillName(), directive);
                    // Cleared so that directive tags and end tags of later non-skill elements are
                    // not attached to this skill.
                    directiveBuilder = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Parse and IO errors become IllegalStateException, so the constructor fails with a
            // single exception type.
            throw new IllegalStateException("Robot manifest " + mContext.getResources().getResourceName(resId)
                    + " can NOT be read.", e);
        } finally {
            // Closed on every path, including the validation throws above.
            parser.close();
        }
    }

    private static List<Locale> getLocales(String locales) {
        if (TextUtils.isEmpty(locales)) {
            // Both branches go through StringArrayValidator, so its default locales always apply.
            return StringArrayValidator.getSupportLocaleList(null);
        }
        // Splits on commas only and does no trimming here, so a space after a comma stays in the
        // next entry.
        return StringArrayValidator.getSupportLocaleList(Arrays.asList(locales.split(",")));
    }

    private Class<?> readService(XmlResourceParser parser) {
        String name = getRequiredAttribute(parser, "name");
        String className = getRequiredAttribute(parser, "class");
        // The class is checked before any map is touched, so a bad class fails before the service
        // is recorded.
        Class<?> serviceClass = loadClass("Service " + name, className, RobotService.class);

        // The package is always this app's own and is never read from the XML.
        ServiceInfo serviceInfo = new ServiceInfo(name, mContext.getPackageName(), className);
        // put returns the earlier entry, so a non-null result means the name was already declared.
        if (mServicesByName.put(name, serviceInfo) != null) {
            throw new IllegalStateException("Service " + name + " declared twice in the robot manifest.");
        }
        if (mServicesByClass.put(className, serviceInfo) != null) {
            throw new IllegalStateException("Service class " + className + " declared twice in the robot manifest.");
        }
        // Returned so readManifest can collect it for CallAnnotationsLoader.
        return serviceClass;
    }

    private SkillDirective.Builder readSkill(XmlResourceParser parser) {
        String name = getRequiredAttribute(parser, "name");
        String className = getRequiredAttribute(parser, "class");
        // The class is only validated here; the Class object is not kept.
        loadClass("Skill " + name, className, BaseSkill.class);

        SkillInfo skillInfo = new SkillInfo(name, mContext.getPackageName(), className);
        if (mSkillsByName.put(name, skillInfo) != null) {
            throw new IllegalStateException("Skill " + name + " declared twice in the robot manifest.");
        }
        if (mSkillsByClass.put(className, skillInfo) != null) {
            throw new IllegalStateException("Skill class " + className + " declared twice in the robot manifest.");
        }
        // A fresh builder per skill, which readManifest fills with directives and builds at the
        // skill's end tag.
        return new SkillDirective.Builder(name, mContext.getPackageName());
    }

    /**
     * A corpus, when given, must reference a string-array; its translations for every locale
     * are merged.
     */
    private void readDirective(XmlResourceParser parser, SkillDirective.Builder builder, List<Locale> locales) {
        // A missing or empty action throws through getRequiredAttribute.
        String action = getRequiredAttribute(parser, "action");
        // Stays empty when there is no corpus attribute, so the call path is still added, with an
        // empty corpus.
        List<String> corpusList = new ArrayList<>();
        if (parser.getAttributeValue(null, "corpus") != null) {
            // A literal string instead of a resource reference yields 0 here, and that is rejected
            // below.
            int corpusResId = parser.getAttributeResourceValue(null, "corpus", 0);
            if (corpusResId == 0) {
                throw new IllegalStateException("Directive " + action + ": corpus must reference a string-array"
                        + " resource (@array/...).");
            }
            // StringArrayValidator gathers the array's texts for every locale in the list.
            corpusList = StringArrayValidator.getStringArrayByLocale(
                    mContext, mContext.getPackageName(), corpusResId, locales);
        }
        builder.addCallPath(action, corpusList);
    }

    private static String getRequiredAttribute(XmlResourceParser parser, String attribute) {
        String value = parser.getAttributeValue(null, attribute);
        // An empty value counts as missing. The message carries the parser position so the element
        // can be found.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalStateException("Element <" + parser.getName() + "> of the robot manifest needs the"
                    + " attribute " + attribute + ". " + parser.getPositionDescription());
        }
        return value;
    }

    private static Class<?> loadClass(String component, String className, Class<?> baseClass) {
        Class<?> cls;
        // The second argument, false, loads the class without initializing it, so no static
        // initializer runs during validation.
        try {
            // The framework's own loader, the one ServiceLifecycle creates services with.
            cls = Class.forName(className, false, ManifestComponentInfoSource.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(component + ": class " + className + " NOT found.", e);
        }
        // isAssignableFrom also accepts the base class itself and any indirect subclass.
        if (!baseClass.isAssignableFrom(cls)) {
            throw new IllegalStateException(component + ": class " + className + " does NOT extend "
                    + baseClass.getName() + ".");
        }
        return cls;
    }

    @Override
    public boolean requestSystemServicePermission() {
        // True only when the package manager reports the permission as granted to this very
        // package.
        return mContext.getPackageManager().checkPermission(ComponentConstants.PERMISSION_SYSTEM_SERVICE,
                mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public ServiceInfo getServiceInfo(String serviceName) {
        // Null for a name the manifest does not declare.
        return mServicesByName.get(serviceName);
    }

    @Override
    public ServiceInfo getServiceInfo(Class<? extends RobotService> cls) {
        // Matched by fully qualified name, so the manifest must give exactly the name
        // Class.getName returns.
        return mServicesByClass.get(cls.getName());
    }

    @Override
    public SkillInfo getSkillInfo(String skillName) {
        return mSkillsByName.get(skillName);
    }

    @Override
    public SkillInfo getSkillInfo(Class<? extends BaseSkill> cls) {
        return mSkillsByClass.get(cls.getName());
    }

    /**
     * Returns null for a skill the manifest does not declare.
     */
    @Override
    public SkillDirective getSkillDirective(String skillName) {
        return mSkillDirectives.get(skillName);
    }

    /**
     * Every declared service, in manifest order.
     */
    public List<ServiceInfo> getServiceInfoList() {
        // A new list on each call, so callers may change it without touching the stored map.
        return new ArrayList<>(mServicesByName.values());
    }

    /**
     * Every declared skill, in manifest order.
     */
    public List<SkillInfo> getSkillInfoList() {
        // A new list on each call, built from the skill map in insertion order.
        return new ArrayList<>(mSkillsByName.values());
    }
}
