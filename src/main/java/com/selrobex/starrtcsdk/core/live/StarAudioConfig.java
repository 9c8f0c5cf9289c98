package com.selrobex.starrtcsdk.core.live;

/**
 * Audio settings handed to a pusher and to the native audio processing. The values themselves are
 * the SDK's static settings in SelroBexCore; this object only marks the audio session.
 */
public class StarAudioConfig {
}
