// Stand-in for the Baidu map SDK's BMapManager: there is no key server here, so init reports the
// permission state as refused, as the SDK does for an app without a valid key.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    /** The permission code the SDK reports when the key cannot be checked. */
    public static final int PERMISSION_KEY_REFUSED = 300;

    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        listener.onGetPermissionState(PERMISSION_KEY_REFUSED);
        return false;
    }

    /** Releases the map engine; this stand-in holds none. */
    public void destroy() {
    }
}
