/*
 * STAND-IN for the SDK's audio device manager (routes call audio to earpiece, speaker, headset or
 * Bluetooth and reports changes). It sets the call audio mode and picks the earpiece when the
 * device can make calls, else the speaker; it does not watch headsets or Bluetooth.
 */
package com.selrobex.starrtcsdk.core.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import java.util.HashSet;
import java.util.Set;

public class SelroBexAudioManager {

    public enum AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE
    }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private boolean running;
    private int savedMode;
    private boolean savedSpeakerphone;
    private AudioDevice selectedDevice = AudioDevice.NONE;

    private SelroBexAudioManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static SelroBexAudioManager create(Context context) {
        return new SelroBexAudioManager(context);
    }

    public void start(AudioManagerEvents events) {
        if (running) {
            return;
        }
        running = true;
        Set<AudioDevice> available = new HashSet<>();
        available.add(AudioDevice.SPEAKER_PHONE);
        boolean hasEarpiece = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        if (hasEarpiece) {
            available.add(AudioDevice.EARPIECE);
        }
        selectedDevice = hasEarpiece ? AudioDevice.EARPIECE : AudioDevice.SPEAKER_PHONE;
        if (audioManager != null) {
            savedMode = audioManager.getMode();
            savedSpeakerphone = audioManager.isSpeakerphoneOn();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(selectedDevice == AudioDevice.SPEAKER_PHONE);
        }
        if (events != null) {
            events.onAudioDeviceChanged(selectedDevice, available);
        }
    }

    /**
     * Restores the audio mode and speaker state found at start. Stopping twice does nothing.
     */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        selectedDevice = AudioDevice.NONE;
        if (audioManager != null) {
            audioManager.setMode(savedMode);
            audioManager.setSpeakerphoneOn(savedSpeakerphone);
        }
    }

    public AudioDevice getSelectedAudioDevice() {
        return selectedDevice;
    }
}
