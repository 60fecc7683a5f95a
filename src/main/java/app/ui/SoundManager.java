/*
 * Registers the game's music tracks and sound effects under text keys and plays them by numeric
 * id. Entries of kind 0 are music, streamed from the app's assets by a looping MediaPlayer that is
 * replaced on each new track. All other entries are effects, played through a shared SoundPool
 * using the entry's soundId. The musicOn and effectsOn flags gate the two paths independently, and
 * currentMusicId records the last track requested.
 */
package app.ui;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.Hashtable;

import platform.ui.Assets;

public final class SoundManager {
   /**
    * Holds at most one music player at a time; it is null until the first track is requested.
    */
   MediaPlayer mediaPlayer;
   public boolean musicOn = true;
   public boolean effectsOn = true;
   /**
    * Set to the track's id before loading starts, so it changes even when loading that track then
    * fails; -1 means no track has been requested yet.
    */
   public int currentMusicId = -1;
   /**
    * Keyed by each entry's idText, while playSound looks entries up by the decimal text of an id,
    * so an entry is found only when the two match.
    */
   Hashtable<String, SoundEntry> sounds = new Hashtable<>();
   /**
    * Up to 10 simultaneous effect streams on the music stream.
    */
   SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);

   public SoundManager() {
      // Each entry gets this manager twice, an id, a kind (0 for music, 1 for an effect) and an
      // asset path. Ids do not follow table order, e.g. attack.wav uses 22 and hero1_attack2 uses
      // 6. Some .mp3 files have kind 1, so they go through SoundPool rather than MediaPlayer. A
      // second entry with the same idText would replace the first.
      SoundEntry entry1 = new SoundEntry(this, this, 0, (byte)0, "Sound/menu.mp3");
      this.sounds.put(entry1.idText, entry1);
      SoundEntry entry2 = new SoundEntry(this, this, 1, (byte)0, "Sound/scene_1.mp3");
      this.sounds.put(entry2.idText, entry2);
      SoundEntry entry3 = new SoundEntry(this, this, 2, (byte)0, "Sound/scene_2.mp3");
      this.sounds.put(entry3.idText, entry3);
      SoundEntry entry4 = new SoundEntry(this, this, 3, (byte)0, "Sound/scene_3.mp3");
      this.sounds.put(entry4.idText, entry4);
      SoundEntry entry5 = new SoundEntry(this, this, 4, (byte)0, "Sound/scene_4.mp3");
      this.sounds.put(entry5.idText, entry5);
      SoundEntry entry6 = new SoundEntry(this, this, 5, (byte)0, "Sound/battle.mp3");
      this.sounds.put(entry6.idText, entry6);
      SoundEntry entry7 = new SoundEntry(this, this, 22, (byte)1, "Sound/attack.wav");
      this.sounds.put(entry7.idText, entry7);
      SoundEntry entry8 = new SoundEntry(this, this, 9, (byte)1, "Sound/hero1_skill_attack.wav");
      this.sounds.put(entry8.idText, entry8);
      SoundEntry entry9 = new SoundEntry(this, this, 7, (byte)1, "Sound/hero1_skill6_1.wav");
      this.sounds.put(entry9.idText, entry9);
      SoundEntry entry10 = new SoundEntry(this, this, 8, (byte)1, "Sound/hero1_skill6_2.wav");
      this.sounds.put(entry10.idText, entry10);
      SoundEntry entry11 = new SoundEntry(this, this, 10, (byte)1, "Sound/hero2_skill1.wav");
      this.sounds.put(entry11.idText, entry11);
      SoundEntry entry12 = new SoundEntry(this, this, 11, (byte)1, "Sound/hero2_skill2.wav");
      this.sounds.put(entry12.idText, entry12);
      SoundEntry entry13 = new SoundEntry(this, this, 12, (byte)1, "Sound/hero2_skill3.wav");
      this.sounds.put(entry13.idText, entry13);
      SoundEntry entry14 = new SoundEntry(this, this, 13, (byte)1, "Sound/hero2_skill4.wav");
      this.sounds.put(entry14.idText, entry14);
      SoundEntry entry15 = new SoundEntry(this, this, 14, (byte)1, "Sound/hero2_skill5_6.wav");
      this.sounds.put(entry15.idText, entry15);
      SoundEntry entry16 = new SoundEntry(this, this, 15, (byte)1, "Sound/hero3_skill1.wav");
      this.sounds.put(entry16.idText, entry16);
      SoundEntry entry17 = new SoundEntry(this, this, 16, (byte)1, "Sound/hero3_skill3.wav");
      this.sounds.put(entry17.idText, entry17);
      SoundEntry entry18 = new SoundEntry(this, this, 17, (byte)1, "Sound/hero3_skill5.wav");
      this.sounds.put(entry18.idText, entry18);
      SoundEntry entry19 = new SoundEntry(this, this, 18, (byte)1, "Sound/hero3_skill6.wav");
      this.sounds.put(entry19.idText, entry19);
      SoundEntry entry20 = new SoundEntry(this, this, 20, (byte)1, "Sound/skill_cure.wav");
      this.sounds.put(entry20.idText, entry20);
      SoundEntry entry21 = new SoundEntry(this, this, 21, (byte)1, "Sound/hero1_attack1.mp3");
      this.sounds.put(entry21.idText, entry21);
      SoundEntry entry22 = new SoundEntry(this, this, 6, (byte)1, "Sound/hero1_attack2.mp3");
      this.sounds.put(entry22.idText, entry22);
      SoundEntry entry23 = new SoundEntry(this, this, 23, (byte)1, "Sound/hero2_attack1.mp3");
      this.sounds.put(entry23.idText, entry23);
      SoundEntry entry24 = new SoundEntry(this, this, 24, (byte)1, "Sound/hero3_attack1.mp3");
      this.sounds.put(entry24.idText, entry24);
      SoundEntry entry25 = new SoundEntry(this, this, 19, (byte)1, "Sound/hit1.wav");
      this.sounds.put(entry25.idText, entry25);
      SoundEntry entry26 = new SoundEntry(this, this, 25, (byte)1, "Sound/xuanze.wav");
      this.sounds.put(entry26.idText, entry26);
      SoundEntry entry27 = new SoundEntry(this, this, 26, (byte)1, "Sound/click1.mp3");
      this.sounds.put(entry27.idText, entry27);
      SoundEntry entry28 = new SoundEntry(this, this, 27, (byte)1, "Sound/click2.mp3");
      this.sounds.put(entry28.idText, entry28);
   }

   public final void playSound(int id) {
      // Ids with no registered entry are ignored without any output.
      String key = String.valueOf(id);
      if (this.sounds.containsKey(key)) {
         SoundEntry entry = this.sounds.get(key);
         if (entry.kind == 0) {
            if (this.musicOn) {
               // Only one music track plays at a time. The previous player is stopped and released
               // before a new one is made.
               if (this.mediaPlayer != null) {
                  this.mediaPlayer.stop();
                  this.mediaPlayer.release();
                  this.mediaPlayer = null;
               }

               this.mediaPlayer = new MediaPlayer();
               this.currentMusicId = entry.id;

               try
               {
                   // Assets.init() is called before Assets.context is read, on every music
                   // request.
                   Assets.init();
                  AssetFileDescriptor fd = Assets.context.getAssets().openFd(entry.fileName);
                  // The asset is passed as a file descriptor plus start offset and length, since a
                  // packed asset can sit inside a larger file. The descriptor is closed once the
                  // player has its source.
                  this.mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                  fd.close();
                  // prepare() is synchronous, so the track is fully loaded before start. Looping
                  // keeps it repeating until the next music request stops it.
                  this.mediaPlayer.prepare();
                  this.mediaPlayer.setLooping(true);
                  this.mediaPlayer.start();
               } catch (Exception e) {
                  // On any failure the stack trace is printed and the new, unstarted player stays
                  // in mediaPlayer until the next music request replaces it.
                  e.printStackTrace();
               }
            }
         } else if (this.effectsOn) {
            // Effects play at full volume on both channels, with priority 0, no loop and normal
            // rate, and they leave any music playing.
            this.soundPool.play(entry.soundId, 1.0F, 1.0F, 0, 0, 1.0F);
         }
      }
   }
}
