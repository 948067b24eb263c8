/*
 * Relays every broadcast it receives, with its context and intent unchanged, to the given
 * IntentReceiver.
 */
package dralalio.launcher.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import unnamed.IntentReceiver

class BroadcastForwarder(private val receiver: IntentReceiver) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        receiver.onIntentReceived(context, intent)
    }
}
