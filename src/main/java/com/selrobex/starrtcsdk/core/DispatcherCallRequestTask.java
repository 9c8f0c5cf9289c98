/*
 * Timer task that, when it fires, sends a call request to the core's
 * scheduleInfo.scheduleTargetId, using code 1100 if callStarted is set and 1000 otherwise. The
 * core is reached through parent.callback on every run, so it uses callStarted and scheduleInfo as
 * they are at firing time, not as they were at construction.
 */
package com.selrobex.starrtcsdk.core;

import java.util.TimerTask;

/**
 * Schedule-request timer task with the same logic as CallRequestTask, but reached through
 * SocketEventDispatcher.
 */
class DispatcherCallRequestTask extends TimerTask
{
    final SocketEventDispatcher parent;

    DispatcherCallRequestTask(SocketEventDispatcher parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        SelroBexCore core;
        String scheduleTargetId;
        int code;
        if (this.parent.callback.outer().callStarted.get())
        {
            core = this.parent.callback.outer();
            scheduleTargetId = this.parent.callback.outer().scheduleInfo.scheduleTargetId;
            code = 1100;
        }
        else
        {
            core = this.parent.callback.outer();
            scheduleTargetId = this.parent.callback.outer().scheduleInfo.scheduleTargetId;
            code = 1000;
        }
        core.sendVoipMessage(scheduleTargetId, code, this.parent.callback.outer().scheduleInfo);
    }
}
