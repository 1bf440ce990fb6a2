/*
 * Holds one shared RabbitMQ channel for publishing log strings to an exchange under a fixed
 * routing key. getInstance builds the instance from its arguments on the first call and returns
 * that same object afterwards, ignoring later arguments. The constructor checks its parameters and
 * then opens a connection and channel. putExceptionMessage tries to open the channel again when it
 * is not ready, then publishes the string's bytes.
 */
package cn.zalvodex.ylog.utils;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

public class MQUtils {

	private static MQUtils mqutils;

	private boolean isReady = false;
	private Channel channel;
	private String routingKey;
	private String exName;
	private String mqaddr;

	public static MQUtils getInstance(String mqaddr, String routingKey, String exName) {
		if (mqutils == null) {
			mqutils = new MQUtils(mqaddr, routingKey, exName);
		}
		return mqutils;
	}

	private MQUtils(String mqaddr, String routingKey, String exName) {

		if (hasNull(mqaddr, routingKey, exName) ||
				"".equals(mqaddr.trim()) ||
				"".equals(routingKey.trim())) {
			System.out.println(">> YLog init ERROR !!!!! Invalid param is null");
			// On this path mqaddr stays null, so putExceptionMessage never retries and always
			// returns false.
			return;
		}

		this.routingKey = routingKey;
		this.exName = exName;
		this.mqaddr = mqaddr;

		this.channelInit();
	}

	public void channelInit() {
		try {
			ConnectionFactory factory = new ConnectionFactory();
			factory.setUri(mqaddr);
			Connection connection = factory.newConnection();
			channel = connection.createChannel();
			// isReady is set only after the channel exists, so a failure at any step leaves it
			// false.
			isReady = true;
		} catch (Exception e) {
			isReady = false;
			e.printStackTrace();
		}
	}

	public boolean hasNull(Object... str) {
		for (Object s : str) {
			if (s == null)
				return true;
		}
		return false;
	}

	public boolean putExceptionMessage(String str) {
		// A channel that is not ready is opened again; if that fails, the message is dropped.
		if (!isReady && mqaddr != null) {
			this.channelInit();
		}
		if (!isReady || str == null) {
			return false;
		}
		try {
			// getBytes uses the platform default charset, and no message properties are sent.
			channel.basicPublish(exName, routingKey, null, str.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
