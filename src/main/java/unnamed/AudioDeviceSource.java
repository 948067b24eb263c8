/*
 * Offers the headphones feed only while a wired or Bluetooth audio output is connected. Broadcast
 * intents and checkAudioDevices set two flags, wiredActive and bluetoothActive. updateConnected
 * folds them into connected and, only when that value flips, asks the home screen to replace the
 * feed's items. While disconnected, createItem and getItems return nothing, so the home screen
 * drops these items.
 */
package unnamed;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.LauncherUtils;

import java.util.Collections;
import java.util.List;

public class AudioDeviceSource extends ItemSource {
    private Feed apps;

    /**
     * True when either flag is true. It starts false, so the first output found triggers a home
     * refresh.
     */
    private boolean connected = false;
    private boolean wiredActive = false;
    private boolean bluetoothActive = false;

    public AudioDeviceSource(AppComponents launcher) {
        super(launcher);
        this.apps = this.launcher.feedRegistry.headphonesFeed;
    }

    private void setWiredActive(boolean active) {
        wiredActive = active;
        updateConnected();
    }

    private void setBluetoothActive(boolean active) {
        bluetoothActive = active;
        updateConnected();
    }

    private void updateConnected() {
        boolean connected = bluetoothActive || wiredActive;
        // The early return stops a second refresh when the value does not change; e.g. wired
        // plugged while Bluetooth is already connected leaves connected true, so nothing is
        // redrawn.
        if (this.connected == connected) {
            return;
        }
        this.connected = connected;
        homeMode.replaceItems(apps.getItems());
    }

    public void onBluetoothIntent(Intent intent) {
        // Only STATE_CONNECTED and STATE_DISCONNECTED change the flag, so states such as
        // connecting leave it as is. A missing extra defaults to 0, which is STATE_DISCONNECTED.
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
        if (state == BluetoothProfile.STATE_CONNECTED) {
            setBluetoothActive(true);
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            setBluetoothActive(false);
        }
    }

    public void onWiredIntent(Intent intent) {
        // A value of 1 sets wired active and 0 clears it. The -1 default and any other value leave
        // wiredActive unchanged.
        switch (intent.getIntExtra("state", -1)) {
            case 0:
                setWiredActive(false);
                break;
            case 1:
                setWiredActive(true);
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void checkAudioDevices() {
        // AudioManager.getDevices needs API 23, so older devices keep whatever the intents last
        // set.
        if (!LauncherUtils.isApi23OrLater) return;

        AudioManager am = (AudioManager) launcher.context.getSystemService(Context.AUDIO_SERVICE);
        boolean bluetooth = false;
        boolean wired = false;
        if (am != null) {
            AudioDeviceInfo[] devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            if (devices != null) {
                for (AudioDeviceInfo info : devices) {
                    int type = info.getType();
                    if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || type ==
                            AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                        wired = true;
                    }
                    if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                        bluetooth = true;
                    }
                }
            }
        }
        // Both flags are overwritten from the live output list, which resyncs any state an intent
        // was not received for.
        setWiredActive(wired);
        setBluetoothActive(bluetooth);
    }

    @Override
    public ItemEntry createItem(ItemInfo item) {
        // Returns null while disconnected, or when the feed does not hold the item.
        if (!connected) {
            return null;
        }
        int audioIndex = apps.getItems().indexOf(item);
        return audioIndex >= 0 ? new ItemEntry(launcher, 0, 4, audioIndex, item) : null;
    }

    @Override
    public List<ItemInfo> getItems() {
        return connected ? apps.getItems() : Collections.emptyList();
    }

    @Override
    public void onItemsChanged(List<ItemInfo> items) {
    }
}
