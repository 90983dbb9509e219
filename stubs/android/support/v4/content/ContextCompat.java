// Stand-in for the support library's ContextCompat, which no registry here serves: the call that
// Permiso makes, handed on to the framework's own.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /**
     * Needs API 23, unlike the support call.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
