// Stand-in for io.repro.android.ReproReceiver (the Repro SDK's push receiver). Repro's push service
// cannot be reached here, so only a broadcast sent by the app or a test reaches it; the SDK's own
// handling (showing Repro's notification) does nothing.
package io.repro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReproReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
