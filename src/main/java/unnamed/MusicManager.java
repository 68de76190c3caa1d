/*
 * Holds at most one MidiPlayer and the name of its track, closing the old player before each new
 * one is built. settings[0] is the level, where 0 means silent, and it is stored in the record
 * store "gardenWar_music". playTrack plays whatever the level, while the main and fight themes
 * play only when it is nonzero.
 */
package unnamed;

public final class MusicManager {
  public MidiPlayer player;
  public String currentTrack;
  public boolean enabled;
  /**
   * Replaced wholesale by the stored record in setEnabled, so its length follows what was saved.
   */
  public byte[] settings = new byte[2];
  
  /**
   * An empty path frees the player. A path equal to currentTrack does nothing while its player is
   * open, so the track keeps playing. A null path throws.
   */
  public final void playTrack(String trackPath) {

    if (trackPath.equals("")) {
      if (player != null) {
        player.close();
        player = null;
        // Collection is requested after closing so the player's resources can be reclaimed.
        System.gc();
      }
      return;
    }

    // A new player is built when the track changes or when none is open.
    if (!trackPath.equals(currentTrack) || player == null) {
      currentTrack = trackPath;
      if (player != null) {
        player.close();
        player = null;
        System.gc();
      }
      if (player == null) {
        player = new MidiPlayer(trackPath, -1);
      }
      if (player != null) {
        player.play();
      }
    }
  }
  
  public final void playMainTheme() {
    stop();
    player = new MidiPlayer("/music/main.mid", -1);
    currentTrack = "/music/main.mid";
    if (settings[0] != 0) {
      player.play();
    }
  }
  
  public final void playFightTheme(boolean isPlayer1) {
    stop();
    player = new MidiPlayer("/music/fight.mid", -1);
    currentTrack = "/music/fight.mid";
    if (settings[0] != 0) {
      player.play();
    }
  }
  
  public final void pause() {
    if (player != null) {
      // Pause rewinds rather than closing; GameCanvas.resumeGame later builds a fresh player.
      player.rewind();
    }
  }
  
  public final void setEnabled(boolean on) {
    if (on) {
      this.enabled = true;
      byte[] b = SaveStore.loadRecord("gardenWar_music", 1);
      // With no stored record, the default level 50 is saved.
      if (b == null) {
        this.settings[0] = 50;
        try {
          SaveStore.saveRecord("gardenWar_music", this.settings);
        } catch (Exception e) {
          e.printStackTrace();
        }
        return;
      }
      this.settings = b;
      // A stored 0 becomes 50 in memory only and is not written back.
      if (this.settings[0] == 0) {
        this.settings[0] = 50;
        return;
      }
    } else {
      // Turning music off saves the 0 only when the store has no records, so an existing record
      // keeps its earlier level.
      this.settings[0] = 0;
      if (SaveStore.countRecords("gardenWar_music") <= 0) {
        try {
          SaveStore.saveRecord("gardenWar_music", this.settings);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
  
  public final void stop() {
    if (player != null) {
      player.close();
      player = null;
    }
  }
}
