/*
 * Wraps a caller's ServiceConnection so binding also keeps PlaybackConnector.instance in step. On
 * connect it stores the service taken from the PlaybackBinder before forwarding; on disconnect it
 * forwards first and then clears the instance. The inner connection may be null.
 */
package org.Branelin.quiwse.player;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ConnectionWrapper implements ServiceConnection {

    final ServiceConnection connection;

    ConnectionWrapper(ServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PlaybackConnector.instance = ((PlaybackBinder) service).getService();
        if (connection != null)
            connection.onServiceConnected(name, service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (connection != null)
            connection.onServiceDisconnected(name);
        PlaybackConnector.instance = null;
    }
}
