/*
 * Logs a single info message through log4j so that any configured appenders receive one event.
 */
package cn.zalvodex.ylog.test;

import org.apache.log4j.Logger;

public class YlogTest {
	Logger log = Logger.getLogger(this.getClass());

	public void logInfo() {
		log.info("hahahahaha");
	}
	

	public static void main(String[] args) {
		YlogTest test = new YlogTest();
		for (int i = 0; i < 1; i++) {
			test.logInfo();
		}
		
	}
}
