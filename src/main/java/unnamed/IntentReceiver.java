package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Common intent receiver interface
 */
public interface IntentReceiver
{
    /**
     * Named apart from BroadcastReceiver.onReceive so the two do not clash.
     */
    void onIntentReceived(Context context, Intent intent);
}
