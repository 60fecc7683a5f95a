/*
 * Handles the broadcast reporting whether an outgoing SMS was sent. For ACTION_SENT it turns the
 * receiver's result code into a Payment result, 1 on success and 2 on the listed failures, plus a
 * message shown to the player. Any other action is ignored.
 */
package android.pay.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.pay.Payment;
import android.telephony.SmsManager;

// 定义一个回调函数
public class SMSManager$SMSReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int resultCode = getResultCode();
		if (action.equals(SMSManager.ACTION_SENT)) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				Payment.setResult((byte) 1);
				Payment.showMessage("付费成功,点击取消返回游戏");
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				Payment.setResult((byte) 2);
				Payment.showMessage("短信发送失败,发生一般性错误,点击取消返回");
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
			case SmsManager.RESULT_ERROR_NULL_PDU:
				Payment.setResult((byte) 2);
				Payment.showMessage("短信发送失败,点击取消返回");
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				Payment.setResult((byte) 2);
				Payment.showMessage("短信发送失败,无服务,点击取消返回");
				break;
			// Any other result code leaves the Payment result and message untouched.
			default:
			}
		} else {
			// 送达回执无需处理
			action.equals(SMSManager.ACTION_DELIVERED);
		}
	}
};
