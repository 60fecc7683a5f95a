/*
 * Sends an SMS through the platform SmsManager and asks for sent and delivered broadcasts limited
 * to this app's package. The constructor registers one receiver for both actions, so every
 * instance adds another registration on the context. send builds both PendingIntents anew on each
 * call.
 */
package android.pay.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

// 发送付费短信; the outcome comes back as ACTION_SENT / ACTION_DELIVERED to SMSManager$SMSReceiver.
public class SMSManager {
	public static String ACTION_SENT = "android.pay.sms.SMS_SENT";
	public static String ACTION_DELIVERED = "android.pay.sms.SMS_DELIVERED";

	private final Context context;

	// Registers a receiver for both actions with this context.
	public SMSManager(Context context) {
		this.context = context;
		IntentFilter filter = new IntentFilter(ACTION_SENT);
		filter.addAction(ACTION_DELIVERED);
		// The overload that takes a flag exists from API 33; RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps out of this receiver.
		if (Build.VERSION.SDK_INT >= 33)
			context.registerReceiver(new SMSManager$SMSReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(new SMSManager$SMSReceiver(), filter);
	}

	public void send(String number, String text) {
		SmsManager.getDefault().sendTextMessage(number, null, text, intent(ACTION_SENT), intent(ACTION_DELIVERED));
	}

	private PendingIntent intent(String action) {
		Intent i = new Intent(action).setPackage(context.getPackageName());
		// Request code 0 with the same action and package matches any earlier PendingIntent for
		// that action, which the platform hands back rather than making a distinct one.
		return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
	}
}
