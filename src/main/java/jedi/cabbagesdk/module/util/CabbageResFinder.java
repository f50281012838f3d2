package jedi.cabbagesdk.module.util;

import android.content.Context;

import com.belvino.cabbagesdk.base.ExitDialogRESFinder;

/**
 * Finds a resource of the host app by type and name; 0 when there is none.
 */
public class CabbageResFinder {

    public static int getId(Context context, String type, String name) {
        return ExitDialogRESFinder.getDialogId(context, type, name);
    }
}
