/*
 * Wraps one MMAPI Player built from a class resource: each constructor realizes and prefetches it,
 * play sets the volume and starts it, rewind returns it to the start, and close releases it. As a
 * PlayerListener it reacts to device and error events by rewinding and replaying the music player
 * held by GameController.musicManager, which need not be the player that sent the event.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer
  implements PlayerListener
{
  private Player player;

  public MidiPlayer(String path, int loopCount)
  {
    System.out.println("fileName = " + path);
    try
    {
      this.player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
      this.player.addPlayerListener(this);
      this.player.realize();
      // A loop count of -1 makes the clip repeat without end.
      this.player.setLoopCount(-1);
      this.player.prefetch();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  /**
   * One-shot player: content type comes from contentType and the clip plays once.
   */
  public MidiPlayer(String path, int loopCount, String contentType)
  {
    System.out.println("fileName = " + path);
    try
    {
      this.player = Manager.createPlayer(getClass().getResourceAsStream(path), contentType);
      this.player.addPlayerListener(this);
      this.player.realize();
      this.player.setLoopCount(1);
      this.player.prefetch();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public final void play()
  {
    // settings[0] is used directly as the VolumeControl level, which MMAPI takes in the range 0 to
    // 100.
    byte b = GameController.musicManager.settings[0];
    VolumeControl localVolumeControl = (VolumeControl)this.player.getControl("VolumeControl");
    localVolumeControl.setLevel(b);
    // The level is applied before this check, so a setting of 0 still mutes the player and then
    // skips start.
    if (b == 0)
      return;
    try
    {
      // A failed start is ignored, so nothing plays and no error is reported.
      this.player.start();
    }
    catch (Exception localException)
    {
    }
  }

  public final void rewind()
  {
    try
    {
      // The player is stopped before the media time is reset to 0.
      if (this.player.getState() == Player.STARTED)
        this.player.stop();
      this.player.setMediaTime(0L);
    }
    catch (MediaException localMediaException)
    {
    }
  }

  public final void close()
  {
    try
    {
      // Stopping only a started player avoids calling stop in other states; deallocate and close
      // then free the device, and once player is null this object cannot play again.
      if (this.player.getState() == Player.STARTED)
        this.player.stop();
      this.player.deallocate();
      this.player.close();
      this.player = null;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public final void playerUpdate(Player source, String event, Object eventData)
  {
    // Restarts only when musicManager.enabled and GameController.soundOn are both set and a
    // shared player exists.
    if ((event == "deviceAvailable") || (event == "error"))
    {
      // The restart goes to the shared musicManager.player, not to the source argument.
      if ((GameController.musicManager.enabled) && (GameController.soundOn) && (GameController.musicManager.player != null))
      {
        GameController.musicManager.player.rewind();
        GameController.musicManager.player.play();
      }
    }
  }
}
