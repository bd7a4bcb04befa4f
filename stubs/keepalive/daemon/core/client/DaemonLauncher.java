/*
 * Stand-in for the keep-alive daemon's launcher (no served build here): the daemon restarts the
 * app's processes from native code and cannot run here, so attach keeps the config and starts
 * nothing.
 */
package keepalive.daemon.core.client;

import android.content.Context;
import android.util.Log;

public class DaemonLauncher {
    public final DaemonConfig config;

    public DaemonLauncher(DaemonConfig config) {
        this.config = config;
    }

    public void attach(Context base) {
        Log.d("DaemonLauncher", "attach (stand-in, no daemon started)");
    }
}
