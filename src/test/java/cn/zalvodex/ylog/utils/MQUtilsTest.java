package cn.zalvodex.ylog.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.Test;

public class MQUtilsTest {
	private static final String ADDR = "amqp://guest:guest@localhost:5672";

	/** Drops the one instance per JVM, so that the next getInstance builds another. */
	private static MQUtils fresh(String mqaddr, String routingKey) throws Exception {
		Field instance = MQUtils.class.getDeclaredField("mqutils");
		instance.setAccessible(true);
		instance.set(null, null);
		return MQUtils.getInstance(mqaddr, routingKey, "amq.direct");
	}

	@Test
	public void publishFailsWhenNotReady() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			assertFalse(fresh(null, "mqutils-test").putExceptionMessage("{}"));
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString().contains(">> YLog init ERROR"));
		assertFalse(fresh(ADDR, " ").putExceptionMessage("{}"));
		// no broker answers on port 1
		assertFalse(fresh("amqp://guest:guest@localhost:1", "mqutils-test").putExceptionMessage("{}"));
	}

	@Test
	public void nullMessageIsNotPublished() throws Exception {
		MQUtils mq = fresh(ADDR, "mqutils-test");
		assertFalse(mq.putExceptionMessage(null));
		assertTrue(mq.putExceptionMessage("{}"));
	}

	@Test
	public void publishConnectsAgainAfterAFailedConnect() throws Exception {
		MQUtils mq = fresh(ADDR, "mqutils-test");
		// as if the broker had not answered when the instance was built
		Field ready = MQUtils.class.getDeclaredField("isReady");
		ready.setAccessible(true);
		ready.set(mq, false);
		assertTrue(mq.putExceptionMessage("{}"));
	}
}
