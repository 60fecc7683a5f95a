/*
 * Gives battle tests their setup and menu helpers, and checks entry into battle. enterBattle moves
 * the hero onto the wolf and waits for the game to enter state 6. menu waits for a command menu,
 * and command moves the cursor right and confirms. listUp waits until a list stops redrawing. The
 * test checks the scene, the music track, both sides and that the wolf is drawn.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J25: the wolf (ChaseActor 11) catches the hero; the battle scene builds both sides and fades in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class BattleEnterTest {
  /** A new game with the hero put inside the wolf's rect: the wolf catches him and the battle starts. */
  static Phone enterBattle() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    synchronized (GameEngine.class) {
      // stats[8] and stats[9] are screen x and y; the test at the end uses them the same way for
      // the wolf.
      GameEngine.hero.stats[8] = 500;
      GameEngine.hero.stats[9] = 330;
    }
    // Allows up to 60 frames for the catch.
    assertTrue("the wolf catches the hero", phone.until(() -> GameEngine.state == 6, 60));
    return phone;
  }

  /** Frames pass until a hero's command menu (mode 120) is up. */
  static void menu(Phone phone) throws Exception {
    assertTrue("a hero's command menu", phone.until(
        () -> BattleScene.state == 5 && BattleScene.subState == 0 && BagMenu.state == 120, 400));
  }

  /** Picks command i of 攻 技 物 防 逃 on the menu. */
  static void command(Phone phone, int i) throws Exception {
    menu(phone);
    // Phone.hidden reads the private array itself, so cursor[0] shows later cursor moves.
    byte[] cursor = (byte[]) Phone.hidden(BagMenu.class, "actionBytes");
    // The cursor only moves right, from where it stands; if it is already past i, no key is
    // pressed.
    for (int k = cursor[0]; k < i; k++) {
      int next = k + 1;
      phone.press("RIGHT", () -> cursor[0] == next);
    }
    // Confirms, then waits until the menu leaves mode 120.
    phone.press("FIRE", () -> BagMenu.state != 120);
  }

  /** Frames pass until the skill or item list has slid in and takes keys. */
  static void listUp(Phone phone) throws Exception {
    assertTrue(phone.until(() -> {
      try {
        // needsRedraw turning false marks the end of the slide-in.
        return !(Boolean) Phone.hidden(BagMenu.class, "needsRedraw");
      } catch (Exception e) {
        // Reflection failures fail the test.
        throw new AssertionError(e);
      }
    }, 40));
  }

  @Test
  public void theWolfsContactStartsTheBattle() throws Exception {
    Phone phone = enterBattle();
    assertSame(GameEngine.getActor(30), BattleScene.currentScene);
    assertEquals("the battle track", 5, SoundManager2.getCurrentTrack());
    menu(phone);
    assertTrue("the fade has ended", GameEngine.checkReady());
    assertEquals(2, BattleScene.heroUnits.length);
    assertEquals("山贼", BattleScene.monsterUnits[0].getNameText());
    assertEquals("妖狼", BattleScene.monsterUnits[1].getNameText());
    Bitmap screen = phone.screen();
    Actor wolf = BattleScene.monsterUnits[1];
    // The pixel 8 above the wolf's position must differ from a point at the top middle of the
    // 480-wide screen.
    assertNotEquals("the wolf is drawn", screen.getPixel(240, 40), screen.getPixel(wolf.stats[8], wolf.stats[9] - 8));
  }
}
