package cn.zalvodex.ylog.entity;

/**
 * One logging event as it is published to RabbitMQ in JSON.
 */
public class LogModel {
	private String appID;
	private String moduleName;
	private String procName;
	private String ip;
	private String hostName;
	private LogLevel logLevel;
	private String message;
	private String addTime;

	public LogModel(String appID, String moduleName, String procName, String ip, String hostName,
			LogLevel logLevel, String message, String addTime) {
		this.appID = appID;
		this.moduleName = moduleName;
		this.procName = procName;
		this.ip = ip;
		this.hostName = hostName;
		this.logLevel = logLevel;
		this.message = message;
		this.addTime = addTime;
	}

	public String getAppID() {
		return appID;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getProcName() {
		return procName;
	}

	public String getIp() {
		return ip;
	}

	public String getHostName() {
		return hostName;
	}

	public LogLevel getLogLevel() {
		return logLevel;
	}

	public String getMessage() {
		return message;
	}

	public String getAddTime() {
		return addTime;
	}

	public enum LogLevel {
		TRACE, DEBUG, INFO, WARN, ERROR, FATAL;

		public static LogLevel getLevel(String level) {
			for (LogLevel logLevel : values()) {
				if (logLevel.name().equals(level)) {
					return logLevel;
				}
			}
			return null;
		}
	}
}
