/*
 * Extends the pjsua2 Call so that each invite-state change connects or disconnects the call's
 * first audio stream to the local sound devices, then reports the state to an Android Handler.
 * onCallState handles the media first. It then reads status, state and, once the call is
 * confirmed, the codec name from the same CallInfo and packs them into a Bundle. If the media step
 * fails, the CallInfo stays null and the message still goes out with zero codes and empty texts.
 * Only the constructor that takes a Handler sets one, so calls built by the other constructors
 * report nothing.
 */
package com.calrovik.kerberos.sip.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calrovik.kerberos.sip.Pjsua2CallMessageKeys;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.StreamInfo;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;

public class LxCall extends Call {
  /**
   * Receiver of state messages. It is null when the pointer or call-id constructors are used, and
   * onCallState then skips sending.
   */
  private Handler handler;

  public LxCall(Account account, Handler handler) {
    super(account);
    this.handler = handler;
  }


  protected LxCall(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }


  public LxCall(Account acc, int call_id) {
    super(acc, call_id);
  }


  @Override
  public void onCallState(OnCallStateParam prm) {
    System.out.println("onCallState: " + prm.getE().getBody().toString() + " " + prm.getE().getType().swigValue());
    CallInfo ci = null;
    super.onCallState(prm);

    try {
      // If getInfo throws, ci stays null, the catch below skips the rest of the media step, and
      // the message falls back to its defaults.
      ci = getInfo();
      System.out.println("*** Call: " + ci.getRemoteUri() + " [" + ci.getStateText() + " = " + ci.getState().swigValue() + "]");
      var audioMedia = Endpoint.instance().audDevManager().getCaptureDevMedia();
      var audioPlayback = Endpoint.instance().audDevManager().getPlaybackDevMedia();
      AudioMedia aud_med = null;
      // Use the first audio media of the call
      for (int i = 0; i < ci.getMedia().size(); i++) {
        if (ci.getMedia().get(i).getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO) {
          // getMedia(i) uses the same index as the CallInfo media list, so the cast applies to the
          // entry just checked.
          aud_med = AudioMedia.typecastFromMedia(getMedia(i));
          break;
        }
      }
      if (aud_med != null) {
        // Only DISCONNECTED and CONFIRMED change the audio connections; every other state leaves
        // them as they are.
        if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
          audioMedia.stopTransmit(aud_med);
          aud_med.stopTransmit(audioPlayback);
        } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
          // Two one-way links: capture device into the call, and call audio out to the playback
          // device.
          audioMedia.startTransmit(aud_med);
          aud_med.startTransmit(audioPlayback);
        }
      }

    } catch (Exception e) {
      System.err.println("Exception during call state handling!");
      e.printStackTrace();
    }

    // These defaults go into the Bundle whenever ci is null.
    int statusCode = 0;
    String statusText = "";
    int stateCode = 0;
    String stateText = "";
    String tx_cod = null;

    if (ci != null) {
      statusText = ci.getLastReason();
      stateText = ci.getStateText();
      stateCode = ci.getState().swigValue();

      // Read in its own try, so a failure here keeps the reason, state text and state already
      // read.
      try {
        statusCode = ci.getLastStatusCode().swigValue();
      } catch (Exception ignored) {}

      if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
        // Probes media indices 0 to 9 and stops at the first one that throws. tx_cod ends with the
        // codec of the last index that answered; for example, if only index 0 exists, it holds
        // that codec.
        for (int i = 0; i < 10; i++) {
          try {
            StreamInfo stream_stat = getStreamInfo(i);
            System.out.println("    mediaIdx " + i + " has codec " + stream_stat.getCodecName());
            tx_cod = stream_stat.getCodecName();
          } catch (Exception ie) {
            System.err.println("Error during stream info acquisition");
            break;
          }
        }
      }
    }

    Message msg = new Message();
    Bundle bundle = new Bundle();

    bundle.putString(Pjsua2CallMessageKeys.CodeString.toString(), statusText);
    bundle.putInt(Pjsua2CallMessageKeys.Code.toString(), statusCode);
    bundle.putString(Pjsua2CallMessageKeys.StateString.toString(), stateText);
    bundle.putInt(Pjsua2CallMessageKeys.State.toString(), stateCode);

    // CodecName is present only for a confirmed call whose stream info could be read.
    if (tx_cod != null)
      bundle.putString(Pjsua2CallMessageKeys.CodecName.toString(), tx_cod);


    msg.setData(bundle);
    if (this.handler != null)
      this.handler.sendMessage(msg);
    System.out.println("onCallState passed");
  }
}
