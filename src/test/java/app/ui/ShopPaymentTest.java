/*
 * Drives the recharge path of the shop. With 10 gold, buying the wooden sword for 50 is refused,
 * and the recharge choice opens the billing screen. Confirming sends a text whose body must be
 * PAY2. The test then reports the send as failed and expects Payment.result 2. Cancel must return
 * to the game screen with the gold unchanged, and the purchase must be asked for again.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.pay.Payment;
import android.telephony.SmsManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import platform.ui.ScreenManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class ShopPaymentTest {
  @Test
  public void rechargeFromTheShopSendsTheSmsShowsItsResultAndCancelReturnsUnpaid() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    synchronized (GameEngine.class) {
      GameEngine.players[0].setScore(10);
    }
    Menus.press(phone, "SOFT2", "FIRE", "UP", "FIRE");      // 木剑 for 50: 金币不足！
    Menus.press(phone, "FIRE");                             // 充值
    ScreenManager screens = ScreenManager.of(phone.activity);
    assertSame(GameEngine.billing, screens.current());
    phone.key("FIRE");                                      // OK on the payment screen
    TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    assertEquals("PAY2", sms.getText());
    // The sent intent is fired with the no-service error code. Idling the main looper delivers
    // that result before Payment.result is read.
    sms.getSentIntent().send(phone.activity, SmsManager.RESULT_ERROR_NO_SERVICE, null);
    ShadowLooper.idleMainLooper();
    assertEquals(2, Payment.result);
    phone.key("SOFT2");                                     // 取消
    assertSame(GameManager.game, screens.current());
    assertEquals("nothing is credited", 10, GameEngine.players[0].getScore());
    Menus.press(phone, "FIRE");
    assertTrue("the purchase is asked for again", (Boolean) Phone.hidden(BagMenu.class, "craftWarning"));
    Menus.press(phone, "SOFT2", "SOFT2", "SOFT2");
    assertEquals(0, GameEngine.menuOpen);
  }
}
