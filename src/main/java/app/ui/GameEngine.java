/*
 * Runs the game screen: the constructor starts a LoadThread and the loop thread, and loadStep
 * moves loadProgress through fixed stages that read gamedata.bin, sheets.bin, scene.bin and the
 * Map folder. Once loading ends, every 50 ms frame drains queued touches, updates input, advances
 * the current scene and renders into an off-screen Sprite that paint copies under the frame lock.
 * Almost all state is static and is changed under the GameEngine class lock during a frame. Saves
 * are files in private storage that writeSave and load handle field by field in the same order,
 * with no tags between fields.
 */
package app.ui;

import android.pay.Payment;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import platform.ui.Assets;
import platform.ui.Graphics;
import platform.ui.Painter;
import platform.ui.ScreenManager;
import platform.ui.Sprite;

/**
 * The game screen and its loop. Everything but the constructor, pause() and graphics() is static.
 * While busy the intro (MainMenuCanvas) is shown; the data loads meanwhile on a LoadThread. Each
 * frame is updated and drawn on the loop thread into an off-screen image that paint() shows.
 * Scenes (state): 0 loading, 2 title, 4 field, 5 battle lost, 6 battle, 8 event; a BagMenu page
 * opened over the field or an event is menuOpen.
 */
public final class GameEngine extends Painter implements Runnable {
   /** Length of one game frame in ms. */
   static final int FRAME_MS = 50;
   /**
    * Store names are file names in the app's private storage; see hasSave and deleteStore.
    */
   static final String GAME_STORE = "RMS_GAME_DREAM_NEW";
   static final String CONFIG_STORE = "RMS_CONFIG_DREAM_NEW";
   /**
    * While true, the loop does no update or render, and showNotify shows the intro instead of this
    * screen.
    */
   public static boolean busy = true;
   /**
    * Volatile so paint and the loop see each stage as loadStep writes it; the stages are 0, 15,
    * 30, 45, 65, 80 and then 100.
    */
   public static volatile int loadProgress;
   /**
    * When set, paint shows this message instead of the frame, even after loading has ended.
    */
   public static String errorMessage;
   public static boolean soundOn;
   public static String url;
   private static MainMenuCanvas intro;
   /**
    * Set by pause and cleared by showNotify; while it is true the loop skips update and render but
    * still repaints and sleeps.
    */
   private static volatile boolean paused;

   /** The screen the frames are drawn into; graphics() gives its Graphics. */
   public static GameEngine screen;
   private Sprite frame;
   private Graphics frameGraphics;
   /**
    * Queue of touches as triples (down flag, x, y), which leaves room for eight per frame; further
    * touches before the next frame are dropped.
    */
   private static final int[] touches = new int[24];
   private static int touchCount;
   /**
    * Masks that pressKey added during this frame. run removes them from latestInput right after
    * InputState.update, so an injected press is seen by that one update only.
    */
   private static int injected;
   /**
    * The direction mask that a held field touch added, taken out of latestInput again when the
    * touch is released.
    */
   private static int moveMask;

   public static byte state;
   public static int sceneId;
   /**
    * A nonzero value is the BagMenu mode of the open page (101, 107 or 108 from the field); update
    * and render give that page priority over the scene below.
    */
   public static int menuOpen;
   public static int menuMode;
   public static boolean quitting;
   public static boolean dialogShown;
   public static boolean startPromptShown;
   public static boolean startOption;
   public static boolean moreGamesShown;
   public static boolean confirmReturnMenu;
   public static boolean compactView;
   public static boolean debugMode;
   public static boolean cleared;
   public static int unlockSlot;
   public static int unlockValue;
   public static GameEngine sceneManager;
   public static Payment billing;
   public static int tickIntervalMs = FRAME_MS;

   // Map and camera.
   public static int mapCount;
   public static TileMap tileMap;
   public static int mapId;
   private static int startMap;
   public static int mapOffsetX;
   public static int mapOffsetY;
   public static int[] viewOffset = new int[2];
   public static int viewMode;
   /**
    * Layer 2 cells that placeActors wrote a slot into this frame, as returned by setCellValue, so
    * that the next frame can clear them; the length of 303 also caps the number of new slots.
    */
   private static short[] markers = new short[303];
   private static int markerCount;

   // Actors, the party and the tables read from scene.bin.
   public static Actor[] actors = new Actor[0];
   /**
    * For each actor after the party, its index in actors; resetGame builds this table.
    */
   public static short[] actorSlots = new short[0];
   public static Character hero;
   public static Character[] heroes;
   public static Character[] players;
   public static short[] partyIds;
   public static int partySize;
   public static short[] actorIds = new short[0];
   public static short[] unitIds = new short[0];
   public static SpriteSheet[] sheets;
   private static int iconSheet;
   /**
    * -1 until loadSheets sets it to the second-to-last sheet.
    */
   public static short animSet = -1;
   private static short[][] classes;
   public static short[] actorTypes;
   public static int[] actorFlags;
   public static short[] groupIndex;
   public static short[] portraitIds;
   public static short[] actionCodes = new short[0];
   private static short[][] actorDefs;
   private static String[] texts;
   public static Actor selectedActor;
   public static int selectedRange;
   public static int selectedStat;
   public static int shopGroup;
   /**
    * The actor passed most recently to registerActor; setLeader looks only at this one.
    */
   private static Actor registered;
   /**
    * The monster that touched the hero on the field; releaseContact settles it after the battle.
    */
   private static Actor contact;

   // Events: a talk text and the cutscene tracks of the same number.
   public static byte[][][] frameData = new byte[0][][];
   public static int currentSet;
   /**
    * Set to frameTick / 3 in events, so event time advances one unit every three frames (150 ms).
    */
   public static int currentTime;
   public static int frameTick;
   /**
    * -1 means no sound is pending; updateEvent plays a pending sound once and then resets this to
    * -1.
    */
   public static int pendingSound = -1;
   private static String eventText;
   private static short[][] eventActions;

   // Flags, quests and the save.
   public static int[] flags = new int[256];
   /**
    * One entry per quest; its length is half the label count, because every quest has a title and
    * a progress text.
    */
   public static short[] unitStates = new short[0];
   public static String[] unitLabels = new String[0];
   public static short[] unitCounts = new short[0];
   /**
    * True when the game store is missing or holds no data.
    */
   public static boolean noSave = true;
   public static int lastSlot;

   // Screen effects and images.
   private static int fadeLevel;
   private static int fadeDir;
   private static int fadeSpeed;
   private static int fadeMode;
   private static int shakeTime;
   private static int shakeSize;
   /**
    * Each element is an int[]{kind, x, y, speed}; null means no sparkle layer is active.
    */
   private static Vector effects;
   private static int effectTop;
   public static Sprite aboutBackground;
   public static Sprite aboutTitle;
   public static Sprite aboutBack;
   public static Sprite backImage;
   public static Sprite bzImage;
   public static Sprite menuBackImage;

   public GameEngine() {
      // screen must be set before the loop thread starts, or run() would find screen != this and
      // return at once.
      screen = this;
      this.frame = Sprite.create(480, 320);
      this.frameGraphics = this.frame.getGraphics();
      this.frameGraphics.setColor(0);
      this.frameGraphics.fillRect(0, 0, 480, 320);
      intro = new MainMenuCanvas(GameManager.instance, this);
      (new LoadThread()).start();
      (new Thread(this)).start();
   }

   public void pause() {
      // Freezes the loop and stops sound; showNotify restarts the music only when soundOn is true.
      paused = true;
      SoundManager2.shutdown();
   }

   @Override
   protected void showNotify() {
      // Back from a pause, the music pause() stopped plays again.
      if (paused && soundOn) {
         SoundManager2.start();
      }
      paused = false;
      if (busy) {
         // While loading runs, the intro replaces this screen whenever this screen becomes
         // visible.
         ScreenManager.of(GameManager.instance).show(intro);
      }
   }

   @Override
   protected void hideNotify() {
      // The keys held now are released on the screen that comes up (the payment screen).
      InputState.latestInput = 0;
   }

   /**
    * The Graphics of the off-screen frame, which paint() shows.
    */
   public Graphics graphics() {
      return this.frameGraphics;
   }

   /**
    * One loading step a call; loadProgress reaches 100 when all is loaded.
    */
   static void loadStep() throws Exception {
      // Each case does one stage and sets loadProgress to the next case label, and the default
      // case (80) is the last stage. An exception leaves loadProgress unchanged.
      switch (loadProgress) {
         case 0:
            // loadGameData keeps a failed read to itself: a missing file stops loading here.
            openAsset("gamedata.bin").close();
            GameData.loadGameData();
            loadProgress = 15;
            break;
         case 15:
            BagMenu.loadUiData();
            BagMenu.loadPictures();
            loadProgress = 30;
            break;
         case 30:
            Tools.loadNumberSprites();
            // The layouts are built once here and kept in BattleScene for every later battle.
            BattleScene.spawnLayouts = BattleScene.buildLayouts();
            aboutBackground = Tools.loadImage("panel");
            aboutTitle = Tools.loadImage("aboutTitle");
            aboutBack = Tools.loadImage("backButton");
            loadProgress = 45;
            break;
         case 45:
            loadSheets();
            loadProgress = 65;
            break;
         case 65:
            loadScene();
            loadProgress = 80;
            break;
         default:
            // The sound bank loads with SoundManager2; the save counts only when it holds data.
            SoundManager2.enabled = false;
            // One Payment is made here and kept in billing.
            billing = new Payment();
            // length() is 0 when resetGame has only created the file empty, so such a store still
            // counts as no save.
            noSave = !hasSave(GAME_STORE) || Assets.context.getFileStreamPath(GAME_STORE).length() == 0;
            // startMap was read by loadScene in the stage before, so this stage has to run after
            // it.
            mapId = startMap;
            tileMap = TileMap.loadMap(mapId);
            if (tileMap == null) {
               throw new IOException("Map/" + mapId + ".m");
            }
            loadProgress = 100;
      }
   }

   /**
    * sheets.bin: a short count, then that many SpriteSheet records. The last sheet holds the icons
    * and overlays drawIcon draws, the one before it the battle effects (animSet). Every Map/n.mm
    * is a tile bank; the banks the sheets use are loaded here into TileMap.tileSets.
    */
   private static void loadSheets() throws IOException {
      // Counting the .mm files fixes the number of tile banks; bank n is read from Map/n.mm, so
      // the names must run from 0 to mapCount - 1, or openAsset throws on a gap.
      mapCount = 0;
      String[] names = Assets.context.getAssets().list("Map");
      for (int i = 0; i < names.length; i++) {
         if (names[i].endsWith(".mm")) {
            mapCount++;
         }
      }
      TileMap.tileSets = new TileSet[mapCount];
      // Bitset of the banks the sheets use, one bit per bank: bank n is bit n % 64 of word n / 64,
      // so bank 70 is bit 6 of used[1].
      long[] used = new long[mapCount / 64 + 1];
      DataInputStream in = openAsset("sheets.bin");
      sheets = new SpriteSheet[in.readShort()];
      for (int i = 0; i < sheets.length; i++) {
         sheets[i] = SpriteSheet.readFrom(in);
         sheets[i].markUsed(used);
      }
      in.close();
      iconSheet = sheets.length - 1;
      animSet = (short) (sheets.length - 2);
      for (int n = 0; n < mapCount; n++) {
         if ((used[n / 64] & 1L << n % 64) != 0L) {
            in = openAsset("Map/" + n + ".mm");
            TileMap.tileSets[n] = TileSet.load(in);
            in.close();
         }
      }
      // Banks that no sheet marked stay null in tileSets.
      SpriteSheet.setSpriteSheets(TileMap.tileSets);
   }

   /**
    * scene.bin, every list a Tools.readShortArray or a short count of UTF strings: the start (map
    * id, then the party's actor ids); the classes, one row each (kind, constructor argument or -1,
    * actorTypes code, actorFlags, groupIndex, portrait id); the actors' stats; the texts (textOf);
    * the quest labels (title and progress text per quest); the cutscene tracks (frameData), per
    * event a short count of tracks, one per place in actors, each a Tools.readByteArray; per event
    * its actions (eventActions).
    */
   private static void loadScene() throws IOException {
      DataInputStream in = openAsset("scene.bin");
      short[] start = Tools.readShortArray(in);
      // For example, {3, 10, 11} gives startMap 3, partySize 2 and partyIds {10, 11}.
      startMap = start[0];
      partySize = start.length - 1;
      partyIds = new short[partySize];
      System.arraycopy(start, 1, partyIds, 0, partySize);
      classes = new short[in.readShort()][];
      actorTypes = new short[classes.length];
      actorFlags = new int[classes.length];
      groupIndex = new short[classes.length];
      portraitIds = new short[classes.length];
      for (int i = 0; i < classes.length; i++) {
         // Every class row needs at least six entries (indices 0 to 5), or this loop throws
         // ArrayIndexOutOfBoundsException.
         classes[i] = Tools.readShortArray(in);
         actorTypes[i] = classes[i][2];
         actorFlags[i] = classes[i][3];
         groupIndex[i] = classes[i][4];
         portraitIds[i] = classes[i][5];
      }
      actorDefs = new short[in.readShort()][];
      for (int i = 0; i < actorDefs.length; i++) {
         actorDefs[i] = Tools.readShortArray(in);
      }
      texts = new String[in.readShort()];
      for (int i = 0; i < texts.length; i++) {
         texts[i] = in.readUTF();
      }
      unitLabels = new String[in.readShort()];
      for (int i = 0; i < unitLabels.length; i++) {
         unitLabels[i] = in.readUTF();
      }
      frameData = new byte[in.readShort()][][];
      for (int i = 0; i < frameData.length; i++) {
         frameData[i] = new byte[in.readShort()][];
         for (int t = 0; t < frameData[i].length; t++) {
            frameData[i][t] = Tools.readByteArray(in);
         }
      }
      eventActions = new short[in.readShort()][];
      for (int i = 0; i < eventActions.length; i++) {
         eventActions[i] = Tools.readShortArray(in);
      }
      in.close();
      // The scene has no bullet scripts.
      MapData.bulletScripts = new short[0][][];
   }

   /**
    * Opens a file of src/main/assets; the caller closes it.
    */
   public static DataInputStream openAsset(String path) throws IOException {
      Assets.init();
      return new DataInputStream(Assets.context.getAssets().open(path));
   }

   /**
    * Deletes a record store, kept as a file in the app's private storage.
    */
   public static void deleteStore(String name) {
      Assets.init();
      Assets.context.deleteFile(name);
   }

   public static boolean hasSave(String name) {
      Assets.init();
      // Checks existence only, so an empty file counts; that is why loadStep also checks the
      // length.
      return Assets.context.getFileStreamPath(name).exists();
   }

   /**
    * [0] the config store exists, [1] the game store exists.
    */
   public static boolean[] saveFlags() {
      return new boolean[]{hasSave(CONFIG_STORE), hasSave(GAME_STORE)};
   }

   /**
    * Writes the map, the party heroes, the flags, the quests and the bag into the store.
    */
   public static void writeSave(String name) {
      // The field order here must match load exactly, because no tags are written, so any change
      // needs the same change in both. A failure partway through leaves a shortened file and is
      // only printed.
      try {
         // Mode 0 is MODE_PRIVATE, which replaces any earlier contents of the file.
         DataOutputStream out = new DataOutputStream(Assets.context.openFileOutput(name, 0));
         out.writeShort(mapId);
         Tools.writeShortArray(partyIds, out);
         for (int i = 0; i < partySize; i++) {
            // Reads players; resetGame makes players and heroes the same array.
            Character c = players[i];
            Tools.writeShortArray(c.stats, out);
            Tools.writeIntArray(c.vitals, out);
            Tools.writeIntArray(c.equipSlots, out);
            Tools.writeShortArray(c.slotLevels, out);
            Tools.writeShortArray(c.upgradeLevels, out);
            for (int s = 0; s < c.skills.length; s++) {
               // A presence flag per skill slot lets empty slots round-trip. load reads
               // skills.length flags, so the slot count must be the same when the save is loaded.
               out.writeBoolean(c.skills[s] != null);
               if (c.skills[s] != null) {
                  Tools.writeIntArray(c.skills[s].values, out);
               }
            }
         }
         Tools.writeIntArray(flags, out);
         Tools.writeShortArray(unitStates, out);
         Tools.writeShortArray(unitCounts, out);
         writeEntries(Character.bagItems, out);
         writeEntries(Character.equippedItems, out);
         out.writeShort(Character.nextItemId);
         out.writeShort(Character.unlockedIds.size());
         for (int i = 0; i < Character.unlockedIds.size(); i++) {
            out.writeUTF((String) Character.unlockedIds.elementAt(i));
         }
         Tools.writeShortArray(Character.usageCounts, out);
         Tools.writeByteArray(Character.unlockFlags, out);
         Tools.writeByteArray(BagMenu.bookFlags, out);
         out.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private static void writeEntries(Hashtable table, DataOutputStream out) throws IOException {
      // Only the values arrays are written, in the Hashtable's enumeration order; readEntries
      // rebuilds the keys from each entry's getFlags().
      out.writeShort(table.size());
      for (Enumeration e = table.elements(); e.hasMoreElements();) {
         Tools.writeIntArray(((GameEntry) e.nextElement()).values, out);
      }
   }

   /**
    * Reads what writeSave wrote: the world is rebuilt from the scene, then the saved state laid on
    * it. lastSlot is the saved map.
    */
   public static void load(String name) {
      try {
         DataInputStream in = new DataInputStream(Assets.context.openFileInput(name));
         // Read before resetGame so that the world is rebuilt on the saved map.
         lastSlot = in.readShort();
         partyIds = Tools.readShortArray(in);
         partySize = partyIds.length;
         // resetGame rebuilds actors and players from the scene and clears flags and the bag, so
         // it must run before the reads below overwrite those fresh values.
         resetGame(lastSlot);
         for (int i = 0; i < partySize; i++) {
            // The saved partyIds must name actors that the scene makes, because resetGame finds
            // the party members with getActor.
            Character c = players[i];
            c.stats = Tools.readShortArray(in);
            c.vitals = Tools.readIntArray(in);
            c.equipSlots = Tools.readIntArray(in);
            c.slotLevels = Tools.readShortArray(in);
            c.upgradeLevels = Tools.readShortArray(in);
            for (int s = 0; s < c.skills.length; s++) {
               c.skills[s] = null;
               if (in.readBoolean()) {
                  c.skills[s] = new GameEntry();
                  c.skills[s].values = Tools.readIntArray(in);
               }
            }
         }
         // The saved arrays replace the fresh ones, sizes included, so after a load flags has the
         // length that was saved.
         flags = Tools.readIntArray(in);
         unitStates = Tools.readShortArray(in);
         unitCounts = Tools.readShortArray(in);
         readEntries(Character.bagItems, in);
         readEntries(Character.equippedItems, in);
         Character.nextItemId = in.readShort();
         Character.unlockedIds.removeAllElements();
         for (int i = in.readShort(); i > 0; i--) {
            Character.unlockedIds.addElement(in.readUTF());
         }
         Character.usageCounts = Tools.readShortArray(in);
         Character.unlockFlags = Tools.readByteArray(in);
         BagMenu.bookFlags = Tools.readByteArray(in);
         in.close();
         // Links the followers again and puts them on the leader, now that the saved stats have
         // replaced the positions.
         refreshParty();
      } catch (Exception e) {
         // On failure, whatever was read so far stays, and everything else keeps the fresh values
         // from resetGame.
         e.printStackTrace();
      }
   }

   private static void readEntries(Hashtable table, DataInputStream in) throws IOException {
      table.clear();
      for (int i = in.readShort(); i > 0; i--) {
         GameEntry entry = new GameEntry();
         entry.values = Tools.readIntArray(in);
         // Entries with the same getFlags() value collapse into one, and the later one is kept.
         table.put(String.valueOf(entry.getFlags()), entry);
      }
   }

   /**
    * A fresh world on the given map: flags, quests, bag and books cleared, every actor of the scene
    * made anew. The game store is created empty, so that saving works from now on.
    */
   private static void resetGame(int map) {
      try {
         // Creates an empty game store so later saves have a file; noSave stays true, because the
         // file holds no data yet.
         if (!hasSave(GAME_STORE)) {
            Assets.context.openFileOutput(GAME_STORE, 0).close();
            noSave = true;
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
      flags = new int[flags.length];
      // For example, 8 labels make 4 quests.
      unitStates = new short[unitLabels.length / 2];
      unitCounts = new short[unitLabels.length / 2];
      Character.bagItems.clear();
      Character.equippedItems.clear();
      Character.unlockedIds.removeAllElements();
      Character.usageCounts = new short[Character.itemNames.length];
      Character.unlockFlags = new byte[Character.itemNames.length];
      Character.nextItemId = 0;
      BagMenu.bookFlags = new byte[BagMenu.bookFlags.length];
      // The tiles are reloaded only when the map changes; otherwise the current tile map stays.
      if (map != mapId) {
         mapId = map;
         reloadMap();
      }
      actors = new Actor[0];
      hero = null;
      selectedActor = null;
      contact = null;
      for (int i = 0; i < actorDefs.length; i++) {
         // actorDefs[i][0] picks the class row. a is not added to actors here; the reordering
         // below sees only the actors that reached actors through registerActor.
         Actor a = createActor(classes[actorDefs[i][0]]);
         a.setActive(true);
         // A copy, so an actor that changes its stats does not change actorDefs for the next
         // reset.
         a.setAttributes(actorDefs[i].clone());
      }
      // The party comes first in actors, the leader at 0; actorSlots maps the other actors' map
      // refs to their place in actors.
      players = heroes = new Character[partySize];
      Actor[] all = new Actor[actors.length];
      for (int i = 0; i < partySize; i++) {
         all[i] = players[i] = (Character) getActor(partyIds[i]);
      }
      // For example, 5 actors with the party at places 3 and 0 become {p0, p1, a1, a2, a4}, and
      // actorSlots becomes {2, 3, 4}.
      actorSlots = new short[actors.length - partySize];
      int n = partySize;
      for (int i = 0; i < actors.length; i++) {
         if (indexOf(partyIds, actors[i].stats[1]) < 0) {
            actorSlots[n - partySize] = (short) n;
            all[n++] = actors[i];
         }
      }
      actors = all;
      refreshParty();
   }

   private static int indexOf(short[] ids, int id) {
      for (int i = 0; i < ids.length; i++) {
         if (ids[i] == id) {
            return i;
         }
      }
      return -1;
   }

   /**
    * The Java class of an actor from its class row: kind and constructor argument.
    */
   private static Actor createActor(short[] cls) {
      // Kinds 0 to 9 each pick one class, and any other kind, negatives included, makes a
      // FightEnemy; a cls[1] of -1 picks the constructor with no argument.
      switch (cls[0]) {
         case 0:
            return new Character();
         case 1:
            return cls[1] == -1 ? new PatrolActor() : new PatrolActor((byte) cls[1]);
         case 2:
            return cls[1] == -1 ? new ChaseActor() : new ChaseActor((byte) cls[1]);
         case 3:
            return new FollowActor(cls[1]);
         case 4:
            return new IdleActor();
         case 5:
            return new SpawnActor();
         case 6:
            return new ScenePanel();
         case 7:
            return new NullActor();
         case 8:
            return new SelectableActor();
         case 9:
            return new BattleScene();
         default:
            return new FightEnemy();
      }
   }

   /**
    * Main menu "新游戏": a fresh game, then the start prompt (more games or not) before play.
    */
   public static void newGame() {
      resetGame(startMap);
      // The title loop (state 2) sees startPromptShown and waits for one of two taps, which lead
      // to confirmStartOption.
      startPromptShown = true;
      moreGamesShown = true;
      BagMenu.setMode(0);
   }

   /**
    * After the save was deleted: a fresh game, straight into play.
    */
   public static void restartGame() {
      resetGame(startMap);
      startGame();
   }

   /**
    * The start prompt answered: with startOption the more-games page opens first (its thread then
    * starts the game), otherwise play begins.
    */
   public static void confirmStartOption() {
      BagMenu.popPage();
      if (startOption) {
         MainMenuCanvas.startLoader();
      } else {
         startGame();
      }
   }

   /**
    * Leaves the title for the field.
    */
   public static synchronized void startGame() {
      // Synchronized on the class, which is the lock run holds during a frame, so a call from
      // another thread waits until the current frame has finished.
      startPromptShown = false;
      moreGamesShown = false;
      BagMenu.menuOpen = false;
      setScene((byte) 4);
      // Tracks 1 to 4 are the scene tunes.
      playTrack(1 + mapId % 4);
   }

   /**
    * Rewinds the running event to its start, as after a battle it contained.
    */
   public static void restart() {
      // A keyIndex of 0 rewinds each actor's track to its first key.
      frameTick = 0;
      currentTime = 0;
      for (int i = 0; i < actors.length; i++) {
         actors[i].keyIndex = 0;
      }
   }

   /**
    * Switches the scene. Going back to the scene a menu was opened over only closes the menu.
    */
   public static void setScene(byte scene) {
      // resume is true when quitting is set, or when a menu is open and the scene asked for is the
      // one under it; then only the menu flags are cleared and the scene's entry work is skipped.
      // For example, setScene(4) with a menu open over the field closes the menu without moving
      // the camera.
      boolean resume = quitting || menuOpen != 0 && scene == state;
      quitting = false;
      menuOpen = 0;
      if (!resume) {
         switch (scene) {
            case 2:
               effects = null;
               clearFade();
               BagMenu.setMode(0);
               SoundManager2.enabled = soundOn;
               playTrack(0);
               break;
            case 4:
               followHero();
               tileMap.updateViewport(mapOffsetX, mapOffsetY, true);
               break;
            case 5:
               SoundManager2.stopTrack();
               break;
         }
      }
      state = scene;
   }

   private static void openMenu(int mode) {
      menuOpen = mode;
      // Sets both menu flags; startGame clears BagMenu's flag and setScene clears menuOpen.
      BagMenu.menuOpen = true;
      BagMenu.setPlayer(hero);
      BagMenu.setMode(mode);
   }

   /**
    * Main menu "退出" confirmed: the application ends, and with it the loop (run()).
    */
   public static void exitGame() {
      GameManager.instance.destroy();
      // With screen cleared, run ends at its next loop check.
      screen = null;
   }

   /**
    * Starts the event of an actor: its talk text and the cutscene tracks of the same number. Its
    * actions, in threes, enter a quest at a progress (0, quest, progress) or a book (1, book, 0).
    */
   private static void startEvent(Actor a) {
      // stats[5] is the event number, which indexes texts, eventActions and frameData alike.
      currentSet = a.stats[5];
      eventText = textOf(currentSet);
      // Events beyond the end of eventActions or frameData just have no actions or tracks, but
      // textOf has no such guard, so currentSet must be below texts.length.
      short[] acts = currentSet < eventActions.length ? eventActions[currentSet] : new short[0];
      // The i + 2 < length test drops an incomplete triple at the end.
      for (int i = 0; i + 2 < acts.length; i += 3) {
         if (acts[i] == 0) {
            Character.unlock(acts[i + 1]);
            // The quest index must be below unitCounts.length, which is half the label count.
            unitCounts[acts[i + 1]] = acts[i + 2];
         } else {
            BagMenu.markVisited(acts[i + 1]);
         }
      }
      frameTick = 0;
      currentTime = 0;
      byte[][] tracks = currentSet < frameData.length ? frameData[currentSet] : null;
      for (int i = 0; i < actors.length; i++) {
         // An actor plays only when its own place has a non-empty track, and -1 stops it; with
         // tracks of length 2, only actors 0 and 1 animate.
         actors[i].animIndex = tracks != null && i < tracks.length && tracks[i].length > 0 ? i : -1;
         actors[i].keyIndex = 0;
      }
      setScene((byte) 8);
   }

   /**
    * The actor's event runs when the hero stands in its hit rect and talks (key 5), or at once
    * with confirm.
    */
   public static void triggerEvent(Actor a, boolean confirm) {
      short[] r = a.getHitRect();
      // Without confirm, the event needs both a fresh tap and the hero's point (stats[8],
      // stats[9]) inside the rect.
      if (confirm || InputState.isTapped(262144) && Tools.pointInBox(hero.stats[8], hero.stats[9], r[0], r[1], r[2], r[3])) {
         startEvent(a);
      }
   }

   public static String textOf(int id) {
      return texts[id];
   }

   /**
    * Big-endian signed 16-bit value of two key bytes.
    */
   public static short decodeTime(byte hi, byte lo) {
      // For example, 0x01 and 0x2C give 300, and 0xFF and 0xFF give -1 after the short cast.
      return (short) ((hi & 0xFF) << 8 | lo & 0xFF);
   }

   /**
    * Puts an actor into actors (replacing one with the same id) so getActor finds it.
    */
   public static void registerActor(Actor a) {
      // Recorded first, so that a Character calling setLeader while it is built is the one
      // checked.
      registered = a;
      for (int i = 0; i < actors.length; i++) {
         if (actors[i].stats[1] == a.stats[1]) {
            actors[i] = a;
            return;
         }
      }
      // A new id is appended at the end, after the party, until resetGame reorders actors.
      Actor[] grown = new Actor[actors.length + 1];
      System.arraycopy(actors, 0, grown, 0, actors.length);
      grown[actors.length] = a;
      actors = grown;
   }

   /**
    * The actor whose id (stats[1]) is id, or null.
    */
   public static Actor getActor(int id) {
      for (int i = 0; i < actors.length; i++) {
         if (actors[i].stats[1] == id) {
            return actors[i];
         }
      }
      return null;
   }

   /**
    * The place in actors of the actor with this id, or -1.
    */
   public static int indexOfActor(int id) {
      for (int i = 0; i < actors.length; i++) {
         if (actors[i].stats[1] == id) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Called by every Character as it is built: the player-controlled one leads on the field.
    */
   public static void setLeader(int id) {
      // Decides from registered alone: the hero becomes the last registered Character that has
      // flag 8192, and a later one replaces an earlier one.
      if (registered instanceof Character && registered.hasFlags(8192)) {
         hero = (Character) registered;
      }
   }

   /**
    * Each party member follows the one before it, starting on the leader with an empty trail.
    */
   public static void refreshParty() {
      for (int i = 0; i < partySize; i++) {
         players[i].historyCount = 0;
         if (i > 0) {
            players[i].leader = players[i - 1];
            // Followers start on the leader's point (stats[8], stats[9]).
            players[i].stats[8] = players[0].stats[8];
            players[i].stats[9] = players[0].stats[9];
         }
      }
   }

   /**
    * Reads the current map's tiles again; the actors stay.
    */
   public static void reloadMap() {
      tileMap = TileMap.loadMap(mapId);
      // The marker cells belonged to the old map, so they are forgotten here rather than cleared.
      markerCount = 0;
   }

   /**
    * After a battle: the monster that caught the hero is gone when beaten, else it goes back to
    * where it started.
    */
   public static void releaseContact() {
      if (contact != null) {
         contact.tickResult = 0;
         // 102 counts as a win: flags 24 (16 and 8) are cleared, and placeActors needs 16 while
         // the field loop needs 8, so the monster drops out of both. Any other result sends it
         // home in state 0.
         if (BattleScene.result == 102) {
            contact.clearFlags(24);
         } else {
            contact.setPosition(contact.baseX, contact.baseY);
            contact.setState((short) 0);
         }
         contact = null;
      }
   }

   /**
    * The first party wipe of a battle (BattleScene.checkBattleEnd): state 1 would offer to buy a
    * revival, which is not bought, so the battle is lost.
    */
   public static void changeState(byte newState) {
      BattleScene.result = 101;
   }

   /**
    * The battle is over: its shake and fade end.
    */
   public static void endBattleEffects() {
      clearFade();
      shakeTime = 0;
      viewOffset[0] = 0;
      viewOffset[1] = 0;
   }

   public static void playTrack(int trackId) {
      if (soundOn) {
         SoundManager2.playSound(trackId);
      }
   }

   /**
    * Sets a key mask for one frame, as a touch handler's key press.
    */
   public static void pressKey(int mask) {
      // The mask goes into both latestInput and injected; run removes the injected bits after
      // InputState.update, so the press lasts exactly one update.
      InputState.latestInput |= mask;
      injected |= mask;
   }

   // ---------------------------------------------------------------- screen effects

   /**
    * Starts a fade: dir -1 covers the screen, +1 uncovers it (from fully covered when clear).
    */
   public static void startFade(int dir, int durationMs) {
      fadeDir = dir;
      // fadeSpeed is the change in level per frame: 500 ms gives 255 * 50 / 500 = 25, about ten
      // frames, and 50 ms or less jumps in one frame.
      fadeSpeed = durationMs > FRAME_MS ? 255 * FRAME_MS / durationMs : 255;
      if (dir > 0 && fadeLevel == 0) {
         fadeLevel = 255;
      }
   }

   /**
    * 0 fades through black, 1 through white.
    */
   public static void setFadeMode(int mode) {
      fadeMode = mode;
   }

   public static void clearFade() {
      fadeLevel = 0;
      fadeDir = 0;
   }

   /**
    * Shakes the battle view n pixels for durationMs.
    */
   public static void startShake(int n, int durationMs) {
      shakeSize = n;
      // Counted in frames: 300 ms gives 6.
      shakeTime = durationMs / FRAME_MS;
   }

   /**
    * True when no fade or shake is running.
    */
   public static boolean checkReady() {
      return fadeDir == 0 && shakeTime == 0;
   }

   private static void tickEffects() {
      if (fadeDir != 0) {
         // A dir of -1 raises the level toward 255 and +1 lowers it toward 0; the level is clamped
         // and the fade ends at either bound.
         fadeLevel -= fadeDir * fadeSpeed;
         if (fadeLevel <= 0 || fadeLevel >= 255) {
            fadeLevel = fadeLevel <= 0 ? 0 : 255;
            fadeDir = 0;
         }
      }
      if (shakeTime > 0) {
         shakeTime--;
         // Offsets flip by bits 0 and 1 of the frames left, so x changes sign every frame and y
         // every second frame, and both return to 0 on the last frame.
         viewOffset[0] = shakeTime == 0 ? 0 : (shakeTime & 1) == 0 ? shakeSize : -shakeSize;
         viewOffset[1] = shakeTime == 0 ? 0 : (shakeTime & 2) == 0 ? shakeSize : -shakeSize;
      }
   }

   /**
    * The fade overlay.
    */
   public static void drawFade(Graphics g) {
      if (fadeLevel > 0) {
         // fadeLevel becomes the alpha byte: 128 in mode 0 gives 0x80000000, half-covering black.
         g.fillRect(0, 0, 480, 320, fadeLevel << 24 | (fadeMode == 1 ? 0xFFFFFF : 0));
      }
   }

   /**
    * Clears the screen with a colour; in a battle its backdrop image (BFBack_n) goes on top.
    */
   public static void drawBackground(Graphics g, int color) {
      g.setColor(color);
      g.fillRect(0, 0, 480, 320);
      if (BattleScene.backgroundImage != null) {
         g.drawImage(BattleScene.backgroundImage, 0, 0, 20);
      }
   }

   public static void drawRegion(Graphics g, Sprite img, int sx, int sy, int w, int h, int x, int y, int transform) {
      g.drawRegion(img, sx, sy, w, h, transform, x, y, 20);
   }

   /**
    * Draws animation id of the icon sheet at x, y; an id below 0 draws nothing. With a state the
    * animation plays on and true comes back on its last tick; without, frame 0 shows.
    */
   public static boolean drawIcon(Graphics g, byte set, int id, int x, int y, short[] state) {
      if (id < 0) {
         return false;
      }
      // Always the last sheet, which loadSheets set as iconSheet.
      SpriteSheet sheet = sheets[iconSheet];
      if (state == null) {
         sheet.paintFrame(g, id, 0, x, y, false);
         return false;
      }
      sheet.paintAnimated(g, id, state, x, y);
      return sheet.isAtFrame(id, state);
   }

   /**
    * The title's sparkle layer rises through the bottom h pixels of the screen.
    */
   public static void startSparkles(int h) {
      effects = new Vector();
      // Sparkles are removed once their y rises above this line; for example, h 100 gives 220.
      effectTop = 320 - h;
   }

   public static boolean sparklesActive() {
      return effects != null;
   }

   /**
    * A sparkle of kind 1..3 rising at speed from the bottom of bounds ({id, x, y, w, h}).
    */
   public static void spawnEffect(int kind, int speed, int[] bounds) {
      // Needs startSparkles first, because effects is null otherwise. x is bounds[1] plus
      // Tools.randomBelow(bounds[3]), and y starts at bounds[2] + bounds[4].
      effects.addElement(new int[]{kind, bounds[1] + Tools.randomBelow(bounds[3]), bounds[2] + bounds[4], speed});
   }

   public static void updateSparkles() {
      if (effects != null) {
         // The loop runs backwards so that removeElementAt does not skip the next sparkle.
         for (int i = effects.size() - 1; i >= 0; i--) {
            int[] e = (int[]) effects.elementAt(i);
            e[2] -= e[3];
            if (e[2] < effectTop) {
               effects.removeElementAt(i);
            }
         }
      }
   }

   public static void paintSparkles(Graphics g) {
      if (effects != null) {
         for (int i = 0; i < effects.size(); i++) {
            int[] e = (int[]) effects.elementAt(i);
            g.setColor(e[0] == 1 ? 0xFFFFA0 : e[0] == 2 ? 0xA0E0FF : 0xFFC0E0);
            // The two rects draw a 7-pixel cross centred on x, y.
            g.fillRect(e[1] - 3, e[2], 7, 1);
            g.fillRect(e[1], e[2] - 3, 1, 7);
         }
      }
   }

   // ---------------------------------------------------------------- the loop

   @Override
   public void run() {
      // The loop runs while this engine is the screen; a confirmed exit (exitGame) clears it.
      while (screen == this) {
         long start = System.currentTimeMillis();
         // Loading and pause only skip the frame's work; repaint and the sleep still run.
         if (!paused && !busy && loadProgress >= 100) {
            // The class lock keeps a frame and startGame from running at the same time.
            synchronized (GameEngine.class) {
               handleTouches();
               InputState.update();
               InputState.latestInput &= ~injected;
               injected = 0;
               // Right after loading, state 0 changes to the title on the first frame.
               if (state == 0) {
                  setScene((byte) 2);
               }
               update();
               // The frame lock keeps paint from copying a half-drawn frame.
               synchronized (this.frame) {
                  render(this.frameGraphics);
               }
            }
         }
         this.repaint();
         try {
            // Sleeps for the rest of the 50 ms frame and at least 1 ms; a frame that took 70 ms
            // sleeps 1 ms, so slow frames are not made up for.
            Thread.sleep(Math.max(1L, FRAME_MS - (System.currentTimeMillis() - start)));
         } catch (InterruptedException e) {
            // An interrupt ends the loop for good.
            return;
         }
      }
   }

   private static void update() {
      compactView = soundOn;
      tickEffects();
      // While a page is open it takes every frame, and the scene below does not advance.
      if (menuOpen != 0) {
         BagMenu.update();
         return;
      }
      switch (state) {
         case 2:
            if (!startPromptShown) {
               BagMenu.update();
            } else if (InputState.isTapped(327680) || InputState.isTapped(655360)) {
               // Of the two taps, the first sets startOption and the second clears it.
               startOption = InputState.isTapped(327680);
               confirmStartOption();
            }
            break;
         case 4:
            updateField();
            break;
         case 5:
            if (InputState.isTapped(327680)) {
               setScene((byte) 2);
            }
            break;
         case 6:
            BattleScene.updateBattle();
            // A battle that changed state during this frame frees its resources once, right here.
            if (state != 6) {
               BattleScene.releaseResources();
            }
            break;
         case 8:
            updateEvent();
            break;
      }
   }

   /**
    * The field: keys open the menus (left soft key system, right soft key shop, '0' role) or talk
    * to the selected actor; the actors move; a monster's touch starts its battle.
    */
   private static void updateField() {
      if (InputState.isTapped(65536)) {
         openMenu(108);
         return;
      }
      if (InputState.isTapped(131072)) {
         openMenu(107);
         return;
      }
      if (InputState.isTapped(16)) {
         openMenu(101);
         return;
      }
      // A selected actor with an event (stats[5] >= 0) is checked for a talk on every frame.
      if (selectedActor != null && selectedActor.stats[5] >= 0) {
         triggerEvent(selectedActor, false);
      }
      // The state == 4 test stops the scan as soon as something in it moves the game out of the
      // field.
      for (int i = 0; i < actors.length && state == 4; i++) {
         Actor a = actors[i];
         if (a.hasFlags(8)) {
            a.applyAnimRange();
            // A result of 1 from any actor other than the hero makes that actor the contact; if
            // several do so, the last one in actors wins.
            if (a.dispatchState() == 1 && a != hero) {
               contact = a;
            }
            if (a instanceof SpawnActor) {
               respawn(a);
            }
         }
      }
      // A battle starts only if BattleScene.currentScene was set during this frame; its stats[5]
      // picks the first action.
      if (BattleScene.currentScene != null && state == 4) {
         sceneManager = screen;
         BattleScene.resetBattle();
         BattleScene.setPendingAction(BattleScene.currentScene.stats[5]);
         setScene((byte) 6);
         return;
      }
      // The camera and the layer 2 markers are updated only when no menu or battle began this
      // frame.
      followHero();
      placeActors();
   }

   /**
    * A spawner's timer: while the monster it holds (id vitals[23]) is gone, vitals[27] counts the
    * ticks; at vitals[29] (stats[20] minutes) the monster is back where it started.
    */
   private static void respawn(Actor spawner) {
      Actor a = getActor(spawner.vitals[23]);
      // Counts only while the monster is hidden (no flag 16); at 50 ms a frame, a vitals[29] of
      // 1200 is 60 seconds. An id that getActor does not find never respawns.
      if (a != null && !a.hasFlags(16) && ++spawner.vitals[27] >= spawner.vitals[29]) {
         spawner.vitals[27] = 0;
         a.setPosition(a.baseX, a.baseY);
         a.setState((short) 0);
         // Flags 24 are the ones that updateField (8) and placeActors (16) check.
         a.setFlags(24);
      }
   }

   /**
    * The event: cutscene tracks play, and the talk text waits for a confirm.
    */
   private static void updateEvent() {
      frameTick++;
      currentTime = frameTick / 3;
      boolean playing = false;
      for (int i = 0; i < actors.length; i++) {
         Actor a = actors[i];
         if (a.animIndex >= 0) {
            a.updateAnimation();
            a.applyAnimRange();
            // animIndex is read again after the update, so an actor whose track ended this frame
            // no longer counts as playing.
            playing |= a.animIndex >= 0;
         }
      }
      if (pendingSound >= 0) {
         SoundManager2.playSound(pendingSound);
         pendingSound = -1;
      }
      // The event ends only when all tracks have stopped and the text, if any, is confirmed; with
      // no text, it ends on the frame the tracks finish.
      if (!playing && (eventText == null || InputState.isTapped(327680))) {
         eventText = null;
         setScene((byte) 4);
      }
      placeActors();
   }

   private static void followHero() {
      // Centres the hero in 480x320, clamped to the map: hero x 100 gives 0, and on a 2000-px map
      // hero x 1900 gives min(1660, 1520) = 1520; a map narrower than 480 gives 0.
      mapOffsetX = Math.max(0, Math.min(hero.stats[8] - 240, tileMap.getPixelWidth() - 480));
      mapOffsetY = Math.max(0, Math.min(hero.stats[9] - 160, tileMap.getPixelHeight() - 320));
   }

   /**
    * Marks every shown actor's cell in the map's layer 2 with its entry slot, where TileMap draws
    * and collides it: party member i as ref 300+i, other actors by their actorSlots index.
    */
   private static void placeActors() {
      // Last frame's markers are wiped first, so actors that moved leave no entries behind.
      for (int i = 0; i < markerCount; i++) {
         tileMap.clearCell(markers[i]);
      }
      markerCount = 0;
      // From the last actor down, so the leader is queued last in a shared cell and drawn on top.
      for (int i = actors.length - 1; i >= 0; i--) {
         Actor a = actors[i];
         int x = a.stats[8];
         int y = a.stats[9];
         if (!a.hasFlags(16) || x < 0 || y < 0 || x >= tileMap.getPixelWidth() || y >= tileMap.getPixelHeight()) {
            continue;
         }
         // With a party of 2, actors[1] gets ref 301 and actors[4] gets ref 2.
         int ref = i < partySize ? 300 + i : i - partySize;
         int value = tileMap.getLayerAt(x, y);
         // A cell value of -k is slot k - 1, and -1 to -303 are slots. A full slot (5 refs)
         // ignores more actors, and a cell with a positive value gets no entry.
         if (value < 0 && value > -304) {
            int slot = -value - 1;
            if (TileMap.entryCounts[slot] < 5) {
               TileMap.entryRefs[slot * 5 + TileMap.entryCounts[slot]++] = (short) ref;
            }
         } else if (value == 0 && markerCount < markers.length) {
            // A new slot on an empty cell takes markerCount as its index, so slot numbers follow
            // the order in which cells were claimed this frame.
            TileMap.entryCounts[markerCount] = 1;
            TileMap.entryRefs[markerCount * 5] = (short) ref;
            markers[markerCount] = tileMap.setCellValue(x, y, (short) -(markerCount + 1));
            markerCount++;
         }
      }
   }

   private static void render(Graphics g) {
      switch (state) {
         case 2:
            BagMenu.drawScreen(g);
            break;
         case 4:
         case 8:
            // The field and events share the map drawing; the event's text panel is hidden while a
            // page is open.
            tileMap.updateViewport(mapOffsetX, mapOffsetY, false);
            tileMap.render(g, mapOffsetX, mapOffsetY, true);
            BagMenu.paint(g);
            if (state == 8 && eventText != null && menuOpen == 0) {
               BagMenu.drawLabeledPanel(g, eventText, null, null);
            }
            break;
         case 5:
            drawBackground(g, 0);
            BagMenu.drawLabeledPanel(g, "战斗失败", "确定", null);
            break;
         case 6:
            BattleScene.paintScene(g);
            break;
      }
      if (menuOpen != 0) {
         BagMenu.drawScreen(g);
      }
      // Battles get no fade overlay from here.
      if (state != 6) {
         drawFade(g);
      }
   }

   // ---------------------------------------------------------------- painting and input

   @Override
   protected void paint(Graphics g) {
      // The loading screen replaces the frame until loading ends, and permanently once an error
      // message is set.
      if (errorMessage != null || loadProgress < 100) {
         drawLoading(g);
      } else {
         synchronized (this.frame) {
            g.drawImage(this.frame, 0, 0, 20);
         }
      }
   }

   /**
    * The loading screen: a bar for the progress, or the message that stopped loading.
    */
   private static void drawLoading(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 480, 320);
      g.setColor(0xFFFFFF);
      if (errorMessage != null) {
         g.drawString(errorMessage, 240, 160, 17);
      } else {
         g.drawRect(90, 200, 300, 12);
         // 3 px per percent, so 100% fills the whole 300-px bar.
         g.fillRect(90, 200, 3 * loadProgress, 12);
         g.drawString("Loading " + loadProgress + "%", 240, 170, 17);
      }
   }

   @Override
   protected void keyPressed(int keyCode) {
      // Negative codes are made positive before lookup, so -6 and 6 give the same mask.
      InputState.latestInput |= InputState.maskForKey(keyCode < 0 ? -keyCode : keyCode);
   }

   @Override
   protected void keyReleased(int keyCode) {
      InputState.latestInput &= ~InputState.maskForKey(keyCode < 0 ? -keyCode : keyCode);
   }

   @Override
   protected void pointerPressed(int x, int y) {
      queueTouch(1, x, y);
   }

   @Override
   protected void pointerReleased(int x, int y) {
      queueTouch(0, x, y);
   }

   private static void queueTouch(int down, int x, int y) {
      synchronized (touches) {
         // A touch that arrives when eight are queued is dropped, so a press can lose its release.
         if (touchCount < touches.length) {
            touches[touchCount++] = down;
            touches[touchCount++] = x;
            touches[touchCount++] = y;
         }
      }
   }

   /**
    * Touches reach the page or scene under them on the loop thread; their handlers press keys.
    */
   private static void handleTouches() {
      synchronized (touches) {
         for (int i = 0; i < touchCount; i += 3) {
            // Runs under both the class lock and the touches lock; queueTouch takes only the
            // touches lock, so it never waits for a frame.
            touch(touches[i] == 1, touches[i + 1], touches[i + 2]);
         }
         touchCount = 0;
      }
   }

   private static void touch(boolean down, int x, int y) {
      if (!down) {
         // A title button touched on the press is chosen on the release.
         InputState.latestInput &= ~moveMask;
         // Cleared so that the next release does not remove a direction that a key is now holding.
         moveMask = 0;
         if (state == 2 && BagMenu.touched) {
            BagMenu.touched = false;
            BagMenu.selectButtonAt(x, y);
         }
      } else if (menuOpen != 0 || state == 2) {
         BagMenu.onTouch(x, y);
      } else if (state == 6) {
         // In a battle, a touch goes to target selection or to message confirm when BattleScene is
         // in those states, and to the menu otherwise.
         if (BattleScene.state == 5 && BattleScene.subState == 1) {
            BattleScene.selectTargetAt(x, y);
         } else if (BattleScene.state == 11) {
            BattleScene.confirmMessageAt(x, y);
         } else {
            BagMenu.onTouch(x, y);
         }
      } else if (state == 4 && !BagMenu.hitTestPanels(x, y)) {
         // Around the hero: walk toward the touch while it is held.
         int dx = x - (hero.stats[8] - mapOffsetX);
         int dy = y - (hero.stats[9] - mapOffsetY);
         // The larger axis wins, and ties go to the vertical masks; for example, dx 50 and dy -20
         // give 8.
         moveMask = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 4 : 8) : (dy < 0 ? 1 : 2);
         InputState.latestInput |= moveMask;
      } else if (state == 5 || state == 8) {
         // Any press on the lost screen or in an event acts as the confirm mask that those scenes
         // check for.
         pressKey(327680);
      }
   }
}
