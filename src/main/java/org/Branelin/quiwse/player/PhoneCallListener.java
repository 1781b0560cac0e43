/*
 * Pauses playback while a call rings or is active and resumes it when the call ends, but only if
 * music was playing when the call began. Each ringing or off-hook update ORs in the earlier
 * pausedByCall, so ringing followed by off-hook keeps it true even though the player is already
 * paused. While it is set, the service's idle check will not stop the service.
 */
package org.Branelin.quiwse.player;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class PhoneCallListener extends PhoneStateListener {

    final PlaybackService service;

    PhoneCallListener(PlaybackService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        if (service.player != null) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                service.pausedByCall = service.player.isPlaying() || service.pausedByCall;
                service.player.pause();
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK){
                service.pausedByCall = service.player.isPlaying() || service.pausedByCall;
                service.player.pause();
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {//끊김
                if (service.pausedByCall) {
                    service.player.start();
                    service.pausedByCall = false;
                }
            }
        }
    }
}
