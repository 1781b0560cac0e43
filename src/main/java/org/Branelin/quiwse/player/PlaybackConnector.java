/*
 * Starts and binds PlaybackService for a Context and keeps one ConnectionWrapper per Context so it
 * can be unbound later. Because the service is also started, unbinding alone does not end it; its
 * idle timeout does. instance is set by the wrapper once connected and cleared when the last
 * Context unbinds.
 */
package org.Branelin.quiwse.player;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.HashMap;

public class PlaybackConnector {

    public static PlaybackService instance = null;
    private static final HashMap<Context, ConnectionWrapper> connections = new HashMap<>();

    public static boolean bindPlayback(Context context) {
        return startAndBind(context, null);
    }

    private static boolean startAndBind(Context context, ServiceConnection serviceConnection) {
        Intent intent = new Intent(context, PlaybackService.class);

        context.startService(intent);

        ConnectionWrapper connectionWrapper = new ConnectionWrapper(serviceConnection);
        connections.put(context, connectionWrapper);

        // Flags 0 means this bind does not create the service by itself; startService above has
        // already requested it.
        return context.bindService(new Intent().setClass(context, PlaybackService.class), connectionWrapper, 0);
    }

    public static void unbindPlayback(Context context) {
        ConnectionWrapper connectionWrapper = connections.remove(context);
        if (connectionWrapper != null) {
            context.unbindService(connectionWrapper);
            if (connections.isEmpty())
                instance = null;
        }
    }
}
