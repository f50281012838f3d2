package com.belvino.cabbagesdk.base;

import android.content.Context;

/**
 * Finds a resource of the host app by type and name; 0 when there is none.
 */
public class ExitDialogRESFinder {

    public static int getDialogId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
