package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Common intent receiver interface
 */
public interface IntentReceiver
{
    /**
     * Named onReceive2 so it does not clash with a BroadcastReceiver onReceive.
     */
    void onReceive2(Context context, Intent intent);
}
