/*
 * Timer task that, each time it fires, sends a VoIP message to scheduleInfo.scheduleTargetId
 * through the core, with code 1100 once callStarted is set and 1000 before that.
 * ControlMessageHandler treats both codes as call requests, and IncomingCallNotifier reports 1000
 * as a video call and any other code as an audio call.
 */
package com.selrobex.starrtcsdk.core;

import java.util.TimerTask;

class CallRequestTask extends TimerTask
{
    final SelroBexCore.StarSocketCallback callback;

    CallRequestTask(SelroBexCore.StarSocketCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        SelroBexCore core;
        String scheduleTargetId;
        int code;
        if (this.callback.outer().callStarted.get())
        {
            core = this.callback.outer();
            scheduleTargetId = this.callback.outer().scheduleInfo.scheduleTargetId;
            code = 1100;
        }
        else
        {
            core = this.callback.outer();
            scheduleTargetId = this.callback.outer().scheduleInfo.scheduleTargetId;
            code = 1000;
        }
        core.sendVoipMessage(scheduleTargetId, code, this.callback.outer().scheduleInfo);
    }
}
