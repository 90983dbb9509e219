/*
 * Starts LogzMain under Robolectric the way a device would. open() gives every media source a
 * fixed duration and builds the activity through its start-up lifecycle. answer() then settles the
 * permission request the activity made. answer() must come after a request exists, since it reads
 * the last requested permission and fails on null when there is none. text() reads a TextView by
 * id for assertions.
 */
package logz.esmaeel.com.logz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

/**
 * The host's part, as a phone gives it to LogzMain: it opens the app and answers the permission
 * request as the user would. Used by the start and the tests.
 */
final class Host {

    /** Every sound asset plays for this long; its completion fires once the clock passes it. */
    static final int SOUND_MS = 700;

    static ActivityController<LogzMain> open() {
        // A device decodes the mp3 assets; Robolectric's media player has to be told what they are.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
        // setup() runs create, start, resume and the rest of the start-up lifecycle in one call,
        // so the activity is on screen when this returns.
        return Robolectric.buildActivity(LogzMain.class).setup();
    }

    /** Taps Allow (or Deny) on the pending permission request. */
    static void answer(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (allow) {
            // Granting before the callback makes later permission checks agree with the results
            // the activity is told.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Every requested permission gets the same result, so a partial grant cannot be simulated
        // here.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** What the TextView with this id shows. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
