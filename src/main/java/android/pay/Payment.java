/*
 * Shows a full-screen text prompt for one SMS payment and sends the message when the user
 * confirms. request stores the type, resets sent and the static result, remembers the screen it
 * replaces and shows itself. keyPressed sends once through an SMSManager made on first use, and
 * showMessage writes into whichever Payment is in shown. Cancel clears shown and restores the
 * remembered screen.
 */
package android.pay;

import android.app.Activity;
import android.pay.core.TextBox;
import android.pay.sms.SMSManager;
import platform.ui.Assets;
import platform.ui.Command;
import platform.ui.Graphics;
import platform.ui.ScreenManager;

// 短信付费界面: request shows the offer; OK sends the SMS, whose outcome comes back through
// setResult/showMessage; Cancel returns to the screen shown before. Nothing is credited here.
public class Payment extends platform.ui.Painter {
	// No service is named: the SMS goes to a placeholder number (the emulator's),
	// with the text PAY<type>. Type 2 = buy gold (the shop's "金币不足" panel).
	public static final String SMS_NUMBER = "5556";
	public static final String SMS_TEXT = "PAY";

	// 0 = no outcome yet (unpaid), 1 = sent (paid), 2 = failed; set by SMSManager$SMSReceiver.
	public static byte result;
	// The payment screen shown now, or null.
	static Payment shown;

	/**
	 * Bounds are fixed for a 480x320 screen: a 460x270 box inset 10 px, leaving the bottom strip
	 * free for the two soft-key labels that paint draws.
	 */
	final TextBox box = new TextBox();
	private Command back;
	private SMSManager sms;
	private byte type;
	/**
	 * Set on the first OK and reset only by request, so a second OK does nothing and paint stops
	 * drawing the OK label; Cancel still works.
	 */
	private boolean sent;

	public Payment() {
		box.bounds.x = 10;
		box.bounds.y = 10;
		box.bounds.width = 460;
		box.bounds.height = 270;
		box.bounds.right = 470;
		box.textColor = 0xFFFFFF;
	}

	public void request(byte type) {
		this.type = type;
		sent = false;
		result = 0;
		box.setText("发送短信 " + SMS_TEXT + type + " 到 " + SMS_NUMBER + " 付费?|确定: 发送  取消: 返回");
		Assets.init();
		ScreenManager screens = ScreenManager.of((Activity) Assets.context);
		// Read before show(this), while current() still names the screen being replaced, so Cancel
		// can return to it.
		back = screens.current();
		shown = this;
		screens.show(this);
	}

	public static void setResult(byte r) {
		result = r;
	}

	public static void showMessage(String msg) {
		// Does nothing once Cancel has cleared shown, so a message that arrives after leaving the
		// screen is dropped.
		if (shown != null) {
			shown.box.setText(msg);
			shown.repaint();
		}
	}

	@Override
	public void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, 480, 320);
		box.paint(g);
		g.setColor(0xFFFFFF);
		if (!sent)
			g.drawString("确定", 4, 316, 36);
		g.drawString("取消", 476, 316, 40);
	}

	// Left soft key or fire sends once; right soft key goes back.
	@Override
	protected void keyPressed(int keyCode) {
		if ((keyCode == -6 || keyCode == -5) && !sent) {
			sent = true;
			// Made on the first send and then kept, because each SMSManager registers its own
			// receiver in its constructor.
			if (sms == null)
				sms = new SMSManager(Assets.context);
			sms.send(SMS_NUMBER, SMS_TEXT + type);
			showMessage("短信发送中,请稍候");
		} else if (keyCode == -7) {
			shown = null;
			ScreenManager.of((Activity) Assets.context).show(back);
		}
	}

	// Taps in the bottom 40 px act as the soft keys: left half OK, right half Cancel.
	@Override
	protected void pointerPressed(int x, int y) {
		if (y >= 280)
			keyPressed(x < 240 ? -6 : -7);
	}
}
