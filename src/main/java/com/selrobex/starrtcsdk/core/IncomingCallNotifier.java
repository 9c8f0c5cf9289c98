/*
 * Runs on the thread ControlMessageHandler starts for a new incoming call request. It passes the
 * message's contentData to the socket's processCallData, then tells the VoIP listener, if one is
 * set, of a video call for code 1000 or an audio call for any other code.
 */
package com.selrobex.starrtcsdk.core;

class IncomingCallNotifier
  implements Runnable
{
  final ControlMessageHandler parent;

  IncomingCallNotifier(ControlMessageHandler parent)
  {
    this.parent = parent;
  }

  @Override
  public void run()
  {
    this.parent.callback.outer().socket.processCallData(this.parent.message.contentData);
    if (this.parent.message.code == 1000)
    {
      if (this.parent.callback.outer().voipListener != null)
        this.parent.callback.outer().voipListener.onVideoCalling(this.parent.message);
    }
    else if (this.parent.callback.outer().voipListener != null)
      this.parent.callback.outer().voipListener.onAudioCalling(this.parent.message);
  }
}
