/*
 * Sends log4j events to a RabbitMQ exchange as JSON. The constructor looks up the host's IPv4
 * address once, and the setters supply the broker address, exchange, routing key, app and module
 * names, and an optional comma-separated package filter. For each event, append drops events from
 * classes outside the filter and adds any stack-trace lines to the message. It then builds a
 * LogModel stamped with the current time and passes its JSON to the shared MQUtils instance to
 * publish.
 */
package cn.zalvodex.ylog.appender;

import cn.zalvodex.ylog.entity.LogModel;
import cn.zalvodex.ylog.utils.MQUtils;
import cn.zalvodex.ylog.utils.SystemHelper;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

public class YlogAppender extends AppenderSkeleton {
	private String mqaddr;
	private String appID;
	private String moduleName;
	private String routingKey;
	private String exName;
	private String IP;

	/**
	 * Stamps addTime with the wall-clock time at append, not the event's own timestamp, and can be
	 * replaced through setDateFormat.
	 */
	private SimpleDateFormat dateFormat;

	private String basePackage;

	public YlogAppender() {
		System.out.println(">>>> Ylog init ....");
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			IP = SystemHelper.getIPv4InetAddress().getHostAddress();
			System.out.println(">> Ylog 系统IP: " + IP);
		} catch (Exception e) {
			System.out.println(">> Ylog 获取系统IP失败");
			// This fallback is used when the lookup throws, and a non-blank setIP value can still
			// replace it.
			IP = "N/A ";
			e.printStackTrace();
		}
	}

	public void setIP(String iP) {
		// Null or whitespace-only values are ignored, so the looked-up or fallback address stays.
		if (!isBlank(iP)) {
			IP = iP;
		}
	}

	private boolean isBlank(String str) {
		if (str == null || "".equals(str.trim())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void append(LoggingEvent event) {
		String levelString = event.getLevel().toString();
		LogModel.LogLevel logLevel = LogModel.LogLevel.getLevel(levelString);
		String addTime = dateFormat.format(new Date());
		String message = String.valueOf(event.getMessage());
		// Sent as procName, this is the caller's full location string taken from the event.
		String procName = event.getLocationInformation().fullInfo;
		String className = event.getLocationInformation().getClassName();

		// only forward events from classes under one of the configured base packages
		if (basePackage != null && className != null) {
			String[] packages = basePackage.split(",");
			boolean isFound = false;
			for (String p : packages) {
				// A class matches when its name starts with an entry plus a dot, so entry cn.a
				// matches cn.a.X but not cn.ab.X, and a blank entry matches every class.
				if ("".equals(p.trim()) || className.indexOf(p + ".") == 0) {
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				return;
			}
		}

		ThrowableInformation throwableInfo = event.getThrowableInformation();
		// Each stack-trace line is added after a CRLF, so the trace follows the message on
		// separate lines.
		if (throwableInfo != null && throwableInfo.getThrowableStrRep() != null) {
			for (String str : throwableInfo.getThrowableStrRep()) {
				message += "\r\n" + str;
			}
		}
		LogModel logModel = new LogModel(this.appID, this.moduleName, procName, IP, "", logLevel, message, addTime);
		// Only the first call's mqaddr, routingKey and exName build the shared publisher; the
		// boolean result is discarded here.
		MQUtils.getInstance(mqaddr, routingKey, exName).putExceptionMessage(JSONObject.toJSONString(logModel));
	}

	@Override
	public void close() {
	}

	@Override
	public boolean requiresLayout() {
		// Returning false means log4j needs no Layout, since the message text is taken from the
		// event directly.
		return false;
	}

    public String getMqaddr() {
        return mqaddr;
    }

    public void setMqaddr(String mqaddr) {
        this.mqaddr = mqaddr;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }


    public String getExName() {
        return exName;
    }

    public void setExName(String exName) {
        this.exName = exName;
    }


    public SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(SimpleDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }


    public String getRoutingKey() {
        return routingKey;
    }

    public void setRoutingKey(String routingKey) {
        this.routingKey = routingKey;
    }


    public String getBasePackage() {
        return basePackage;
    }

    public void setBasePackage(String basePackage) {
        this.basePackage = basePackage;
    }
}
