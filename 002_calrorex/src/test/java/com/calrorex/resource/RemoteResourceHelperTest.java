/*
 * Reads resources of the "android" package: the ok string comes back as "OK", the ic_delete
 * drawable as non-null and resource id 0 as an empty string. One EmotionProperties.Builder is then
 * built twice: with the ok id, getName returns the looked-up "OK", and with id 0 it falls back to
 * the name set, "happy".
 */
package com.calrorex.resource;

import android.app.Application;

import com.calrorex.resource.emotion.EmotionProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class RemoteResourceHelperTest {

    @Test
    public void readsAnotherPackagesStringAndDrawableAndAMissingStringIsEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("OK", RemoteResourceHelper.getString(app, "android", android.R.string.ok));
        assertNotNull(RemoteResourceHelper.getDrawable(app, "android", "ic_delete"));
        assertEquals("", RemoteResourceHelper.getString(app, "android", 0));

        EmotionProperties.Builder happy = new EmotionProperties.Builder().setOwnerPackage("android").setName("happy");
        assertEquals("OK", happy.setNameResourceId(android.R.string.ok).build().getName(app));
        assertEquals("happy", happy.setNameResourceId(0).build().getName(app));
    }

}
