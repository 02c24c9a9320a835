/*
 * Passes connection events from the chat SDK to the HuanXinHelper given at construction. A connect
 * goes to handleConnected, and a disconnect is routed by its code.
 */
package com.bellenix.app.noneui.notice;

import com.easemob.EMConnectionListener;

class ConnectionListener implements EMConnectionListener {
    final HuanXinHelper connection;

    ConnectionListener(HuanXinHelper connection) {
        this.connection = connection;
    }

    @Override
    public void onConnected() {
        connection.handleConnected();
    }

    @Override
    public void onDisconnected(int i) {
        // Codes -1023 and -1014 each have their own handler. Any other code, including 0, goes to
        // handleDisconnected.
        if (i == -1023) {
            connection.handleUserRemoved();
        } else if (i == -1014) {
            connection.handleConflict();
        } else {
            connection.handleDisconnected(i);
        }
    }

}
