package cn.zalvodex.ylog.appender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.zalvodex.ylog.test.YlogTest;
import cn.zalvodex.ylog.utils.SystemHelper;

import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reads what the shipped log4j.properties sends to amq.direct with routing key "ylog".
 */
public class YlogAppenderTest {
	private static Channel channel;
	private static String queue;

	@BeforeClass
	public static void bindQueue() throws Exception {
		ConnectionFactory factory = new ConnectionFactory();
		factory.setUri("amqp://guest:guest@localhost:5672");
		channel = factory.newConnection().createChannel();
		queue = channel.queueDeclare().getQueue();
		channel.queueBind(queue, "amq.direct", "ylog");
	}

	private static JSONObject next() throws Exception {
		for (int i = 0; i < 100; i++) {
			GetResponse response = channel.basicGet(queue, true);
			if (response != null) {
				return JSONObject.parseObject(new String(response.getBody(), "UTF-8"));
			}
			Thread.sleep(100);
		}
		fail("no event arrived");
		return null;
	}

	private static YlogAppender appender(String basePackage) {
		// MQUtils keeps the settings of the first event: these are the shipped appender's
		YlogAppender shipped = (YlogAppender) Logger.getRootLogger().getAppender("YLOG");
		YlogAppender appender = new YlogAppender();
		appender.setMqaddr(shipped.getMqaddr());
		appender.setRoutingKey(shipped.getRoutingKey());
		appender.setExName(shipped.getExName());
		appender.setBasePackage(basePackage);
		return appender;
	}

	private static void log(YlogAppender appender, String className, String message) {
		appender.doAppend(new LoggingEvent(className, Logger.getRootLogger(), 0, Level.INFO, message, "main", null,
				null, new LocationInfo("A.java", className, "run", "1"), null));
	}

	@Test
	public void mainSendsItsInfoEventAsJson() throws Exception {
		YlogTest.main(new String[0]);
		JSONObject json = next();
		assertEquals("hahahahaha", json.getString("message"));
		assertEquals("INFO", json.getString("logLevel"));
		assertEquals("ylog", json.getString("appID"));
		assertEquals("ylog-test", json.getString("moduleName"));
		assertEquals("", json.getString("hostName"));
		assertTrue(json.getString("procName").startsWith("cn.zalvodex.ylog.test.YlogTest.logInfo("));
		assertTrue(json.getString("addTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		InetAddress ip = InetAddress.getByName(json.getString("ip"));
		assertTrue(ip instanceof Inet4Address && !ip.isLoopbackAddress() && NetworkInterface.getByInetAddress(ip) != null);
	}

	@Test
	public void errorEventCarriesItsStackTrace() throws Exception {
		Logger.getLogger(getClass()).error("boom", new IllegalStateException("bad"));
		JSONObject json = next();
		assertEquals("ERROR", json.getString("logLevel"));
		String[] lines = json.getString("message").split("\r\n");
		assertEquals("boom", lines[0]);
		assertEquals("java.lang.IllegalStateException: bad", lines[1]);
		assertTrue(lines[2].startsWith("\tat " + getClass().getName() + ".errorEventCarriesItsStackTrace("));
		// an exception logged without a message
		Logger.getLogger(getClass()).error(null, new IllegalStateException("bad"));
		assertTrue(next().getString("message").startsWith("null\r\njava.lang.IllegalStateException: bad\r\n"));
	}

	@Test
	public void basePackageForwardsOnlyItsClasses() throws Exception {
		YlogAppender appender = appender("cn.a,cn.b");
		log(appender, "cn.ab.Outside", "outside");
		log(appender, "cn.b.Inside", "second package");
		assertEquals("second package", next().getString("message"));
		log(appender, "cn.a.Inside", "first package");
		assertEquals("first package", next().getString("message"));
		// a blank entry takes every class
		log(appender(""), "org.Outside", "blank");
		assertEquals("blank", next().getString("message"));
	}

	@Test
	public void ipPropertyReplacesTheDetectedOneUnlessBlank() throws Exception {
		YlogAppender appender = appender("cn.a");
		appender.setIP(" ");
		log(appender, "cn.a.A", "blank IP");
		assertEquals(SystemHelper.getIPv4InetAddress().getHostAddress(), next().getString("ip"));
		appender.setIP("10.0.0.9");
		log(appender, "cn.a.A", "set IP");
		assertEquals("10.0.0.9", next().getString("ip"));
	}
}
