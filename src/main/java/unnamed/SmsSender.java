package unnamed;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
	/**
	 * Not assigned in this class.
	 */
	public static SmsSender instance;

	public GardenWarScreen3 listener;

	public Thread sendThread;

	Vector queue;

	public SmsSender() {
		this.queue = new Vector();
	}

	/**
	 * 添加到发送队列
	 */
	public void enqueue(Notice[] infos) {
		// A null array is ignored and null entries are skipped. Duplicates are queued as given.
		if (infos == null) {
			return;
		}

		for (Notice info : infos) {
			if (info == null) {
				continue;
			}
			this.queue.addElement(info);
		}
	}

	/**
	 * 发送短信
	 */
	static boolean sendSms(String phone, String content) {
		MessageConnection messageConn = null;
		try {
			StringBuffer url = new StringBuffer();
			url.append("sms://");
			url.append(phone);
			phone = url.toString();

			System.out.println(new StringBuffer().append("address=").append(
					phone).toString());

			messageConn = (MessageConnection) Connector
					.open(phone);
			TextMessage message = (TextMessage) messageConn
					.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setAddress(phone);
			message.setPayloadText(content);

			messageConn.send(message);

			if (messageConn != null) {
				messageConn.close();
			}

			return true;
		} catch (Exception exception) {
			try { if (messageConn != null) messageConn.close(); } catch (Exception e) { }
			return false;
		}
	}
}
