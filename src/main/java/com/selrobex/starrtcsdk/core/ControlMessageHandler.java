/*
 * Handles one control message as a Runnable. First, each chatroom listener is offered the chatroom
 * event codes. The message then drives the VoIP state, which lives in the static
 * SelroBexCore.callInProgress flag (shared by every core) and in the core's callStarted and
 * currentPeerId. A message from the current peer, or any message while idle, can cancel, refuse,
 * hang up or accept a call, or start a new incoming one. A call request from a different peer
 * during a call gets a busy reply.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.im.listener.IStarIMChatroomListener;
import com.selrobex.starrtcsdk.core.im.message.XHIMMessage;

class ControlMessageHandler
  implements Runnable
{
  final SelroBexCore.StarSocketCallback callback;
  final XHIMMessage message;

  ControlMessageHandler(SelroBexCore.StarSocketCallback callback, XHIMMessage message)
  {
    this.callback = callback;
    this.message = message;
  }

  @Override
  public void run()
  {
    // The code switch sits inside the loop, so every listener gets the same event. Codes outside
    // the eight listed reach no listener but still go on to the VoIP handling below.
    if (this.callback.outer().chatroomListeners != null)
    {
      for (int i = 0; i < this.callback.outer().chatroomListeners.size(); i++)
      {
        switch (this.message.code)
        {
        case 2000:
        case 2002:
        case 2004:
        case 2100:
        case 2102:
        case 2104:
        case 2106:
        case 2200:
          ((IStarIMChatroomListener)this.callback.outer().chatroomListeners.get(i)).onChatroomEvent(this.message.fromId, this.message.code);
          break;
        default:
          break;
        }
      }
    }
    // True when idle or when the sender is the current peer. For example, while idle, code 1003
    // from anyone clears the state and reports a hangup.
    if ((!SelroBexCore.callInProgress.get()) || (this.message.fromId.equals(this.callback.outer().currentPeerId)))
    {
      switch (this.message.code)
      {
      case 1000:
      case 1100:
        break;
      // Codes 1001, 1002 and 1003 share one teardown: clear both flags and the peer id, call the
      // matching listener method, then stop the VoIP pusher at the sender's business index.
      case 1001:
        SelroBexCore.callInProgress.set(false);
        this.callback.outer().callStarted.set(false);
        this.callback.outer().currentPeerId = "";
        if (this.callback.outer().voipListener != null)
          this.callback.outer().voipListener.onCancelled(this.message);
        this.callback.outer().stopVoipPusher(BusinessIndexUtils.getIndex(this.message.fromId), false, this.callback.outer().voipPusher);
        return;
      case 1002:
        SelroBexCore.callInProgress.set(false);
        this.callback.outer().callStarted.set(false);
        this.callback.outer().currentPeerId = "";
        if (this.callback.outer().voipListener != null)
          this.callback.outer().voipListener.onRefused(this.message);
        this.callback.outer().stopVoipPusher(BusinessIndexUtils.getIndex(this.message.fromId), false, this.callback.outer().voipPusher);
        return;
      case 1003:
        SelroBexCore.callInProgress.set(false);
        this.callback.outer().callStarted.set(false);
        this.callback.outer().currentPeerId = "";
        if (this.callback.outer().voipListener != null)
          this.callback.outer().voipListener.onHangup(this.message);
        this.callback.outer().stopVoipPusher(BusinessIndexUtils.getIndex(this.message.fromId), false, this.callback.outer().voipPusher);
        return;
      // Acceptance marks the call in progress with the sender as the peer, but leaves callStarted
      // as it was.
      case 1004:
        SelroBexCore.callInProgress.set(true);
        this.callback.outer().currentPeerId = this.message.fromId;
        if (this.callback.outer().voipListener != null)
          this.callback.outer().voipListener.onAccepted(this.message);
        return;
      default:
        return;
      }
      // Codes 1000 and 1100 are incoming call requests
      if (SelroBexCore.callInProgress.get())
      {
        if (!this.message.fromId.equals(this.callback.outer().currentPeerId))
        {
          this.callback.outer().sendVoipBusy(this.message.fromId);
          if (this.callback.outer().voipListener != null)
            this.callback.outer().voipListener.onMiss(this.message);
        }
      }
      else if (!this.callback.checkExpiredCall(this.message))
      {
        // The call is claimed here, before the notifier thread starts, so a request from another
        // peer handled after this point finds callInProgress already set and gets a busy reply.
        SelroBexCore.callInProgress.set(true);
        this.callback.outer().currentPeerId = this.message.fromId;
        new Thread(new IncomingCallNotifier(this)).start();
      }
      // Runs for every 1000 or 1100 request that reaches this branch, whether or not it was
      // expired.
      this.callback.recordCallContent(this.message);
      return;
    }
    // Another peer calls while a call is in progress
    if (SelroBexCore.callInProgress.get())
    {
      if ((this.message.code == 1000) || (this.message.code == 1100))
      {
        this.callback.outer().sendVoipBusy(this.message.fromId);
        if (this.callback.outer().voipListener != null)
          this.callback.outer().voipListener.onMiss(this.message);
        return;
      }
    }
  }
}
