/*
 * Runs a payment screen against a Robolectric activity. Each test first shows a game screen, asks
 * Payment for request 2 and presses key -6, which sends the SMS. The tests then check the texted
 * request, going back with key -7, and how the sent result becomes Payment.result and the message
 * box text. Payment.result is static, so it keeps its value from one test to the next.
 */
package android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.pay.sms.SMSManager;
import android.telephony.SmsManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import platform.ui.Assets;
import platform.ui.Command;
import platform.ui.ScreenManager;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	Activity activity;
	Command game = new Command() {};
	Payment pay = new Payment();

	/**
	 * Runs before each test, so every test begins with the SMS already sent.
	 */
	@Before public void requestGold() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The Assets view is made for the activity before ScreenManager.of is called for it.
		new Assets(activity);
		ScreenManager.of(activity).show(game);
		pay.request((byte) 2);
		pay.keyPressed(-6);
	}

	private TextSmsParams sms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test public void okSendsTheSmsAndCancelGoesBackUnpaid() {
		assertSame(pay, ScreenManager.of(activity).current());
		assertEquals("5556", sms().getDestinationAddress());
		// The SMS body carries the number given to request.
		assertEquals("PAY2", sms().getText());
		pay.keyPressed(-7);
		assertSame(game, ScreenManager.of(activity).current());
		// Cancelling leaves result at 0 (unpaid).
		assertEquals(0, Payment.result);
	}

	@Test public void failedSendShowsItsMessage() throws Exception {
		// Fires the sent PendingIntent with a generic failure code; idling the main looper lets
		// the receiver run and set result 2.
		sms().getSentIntent().send(activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		ShadowLooper.idleMainLooper();
		assertEquals(2, Payment.result);
		assertEquals("短信发送失败,发生一般性错误,点击取消返回", pay.box.text);
	}

	@Test public void okBroadcastSetsPaid() {
		// An ordered broadcast that starts with RESULT_OK stands in for the sent report.
		// setPackage keeps it inside the app.
		activity.sendOrderedBroadcast(new Intent(SMSManager.ACTION_SENT).setPackage(activity.getPackageName()),
				null, null, null, Activity.RESULT_OK, null, null);
		ShadowLooper.idleMainLooper();
		assertEquals(1, Payment.result);
		assertEquals("付费成功,点击取消返回游戏", pay.box.text);
	}
}
