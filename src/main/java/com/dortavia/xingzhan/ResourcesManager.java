package com.dortavia.xingzhan;

import android.content.Context;

public class ResourcesManager {

    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }
}
