/*
 * Stand-in for the ROM's CDA (carrier customisation) resources, which Robolectric lacks: a shadow
 * of Resources that answers getValue for the "@FIHCDA@..." names from the values a test or the
 * start gives, and leaves every other name to Robolectric. The CDA files themselves, under
 * /hidden/data/CDA/content/wallpaper/, are written by whoever gives the values.
 */
package com.melrolia.lockscreen.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.util.TypedValue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

@Implements(Resources.class)
public class ShadowCdaResources extends ShadowResources {
    private static final String CDA_PREFIX = "@FIHCDA@";
    private static final Map<String, String> sValues = new HashMap<String, String>();

    @RealObject
    private Resources mResources;

    /**
     * Gives the CDA value of name, e.g. "@FIHCDA@isCDAValid" = "true".
     */
    public static void setValue(String name, String value) {
        sValues.put(name, value);
    }

    /**
     * Forgets every value given; the CDA then reads as not valid.
     */
    public static void clear() {
        sValues.clear();
    }

    @Implementation
    protected void getValue(String name, TypedValue outValue, boolean resolveRefs) {
        if (!name.startsWith(CDA_PREFIX)) {
            reflector(ResourcesReflector.class, mResources).getValue(name, outValue, resolveRefs);
            return;
        }
        String value = sValues.get(name);
        if (value == null) {
            throw new Resources.NotFoundException("CDA value " + name);
        }
        outValue.type = TypedValue.TYPE_STRING;
        outValue.string = value;
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        void getValue(String name, TypedValue outValue, boolean resolveRefs);
    }
}
