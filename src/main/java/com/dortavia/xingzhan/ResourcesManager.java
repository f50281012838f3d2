/*
 * Resolves a color resource of the host app by name through CabbageResFinder.
 */
package com.dortavia.xingzhan;

import android.content.Context;

import jedi.cabbagesdk.module.util.CabbageResFinder;

public class ResourcesManager {

    public static int getColorId(Context context, String name) {
        return CabbageResFinder.getId(context, "color", name);
    }
}
