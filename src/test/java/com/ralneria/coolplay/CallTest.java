package com.ralneria.coolplay;

import static com.ralneria.coolplay.TestEnv.loginWithSmsCode;
import static com.ralneria.coolplay.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralneria.coolplay.activity.AudioChatActivity;
import com.ralneria.coolplay.activity.AudioRingingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import stubserver.State;

/**
 * The call screens as far as the app's code reaches: no screen starts them and nothing logs the
 * SDK in, so the SDK refuses every call ("未登录"); the call events come as the local broadcasts
 * the screens listen to.
 */
public class CallTest extends AppTest {

    @Test
    public void outgoingAudioCallShowsThePeerAndEndsWhenTheSdkRefusesIt() {
        State.Account peer = TestEnv.server().state.newAccount("13700000031");
        peer.nickname = "小李";
        loginWithSmsCode("13700000032");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioChatActivity call = Robolectric.buildActivity(AudioChatActivity.class, new Intent()
                .putExtra("userId", peer.uid).putExtra(AudioChatActivity.ACTION, AudioChatActivity.CALLING)).setup().get();
        TestEnv.waitUntil(() -> "小李".equals(text(call, R.id.tv_nick)));
        assertFalse(call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(call.isFinishing());
    }

    @Test
    public void incomingCallCanBeAnsweredAndEndsWhenTheCallerCancels() {
        State.Account caller = TestEnv.server().state.newAccount("13700000033");
        caller.nickname = "老王";
        loginWithSmsCode("13700000034");
        // the phone's ringtone (a sound the media player knows)
        Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), tone),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        AudioRingingActivity ringing = Robolectric.buildActivity(AudioRingingActivity.class,
                new Intent().putExtra("userId", caller.uid)).setup().get();
        TestEnv.waitUntil(() -> "老王".equals(text(ringing, R.id.tv_nick)));
        TestEnv.click(ringing, R.id.iv_receive);
        Intent answer = TestEnv.nextStarted(ringing);
        assertEquals(AudioChatActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals(AudioChatActivity.RING, answer.getStringExtra(AudioChatActivity.ACTION));
        assertEquals(caller.uid, answer.getStringExtra("userId"));
        assertTrue(ringing.isFinishing());

        AudioRingingActivity again = Robolectric.buildActivity(AudioRingingActivity.class,
                new Intent().putExtra("userId", caller.uid)).setup().get();
        LocalBroadcastManager.getInstance(again).sendBroadcast(new Intent("ACTION_ON_CALL_CANCEL"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("对方已经取消呼叫", text(again, R.id.tv_status));
        TestEnv.click(again, R.id.iv_receive); // too late: nothing happens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(again.isFinishing());
    }
}
