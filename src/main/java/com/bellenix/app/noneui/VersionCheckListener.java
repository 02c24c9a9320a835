/*
 * Reacts to network status: 1 enables auto-login and, when login is allowed and a handler is
 * registered under "MainActivity", asks for a version check reported with code 24631. 0 clears
 * auto-login, and other values are ignored.
 */
package com.bellenix.app.noneui;

import android.os.Handler;

import com.bellenix.app.util.NetStatusListener;

class VersionCheckListener implements NetStatusListener {

    final MyApplication app;

    VersionCheckListener(MyApplication application) {
        super();
        this.app = application;
    }

    @Override
    public void onNetworkChanged(int status) {
        switch (status) {
            default:
                return;
            case 1:
                app.autoLoginEnabled = true;

                if (!app.loginAllowed) {
                    break;
                }

                // With no registered handler the version check is skipped without notice.
                Handler handler = MyApplication.getHandler2("MainActivity");
                if (handler != null) {
                    MyApplication.getVbtsApiManager().checkVersion(handler, 24631);
                }
                break;
            case 0:
                if (!app.autoLoginEnabled) {
                    break;
                }
                app.autoLoginEnabled = false;
                break;
        }
    }

}
