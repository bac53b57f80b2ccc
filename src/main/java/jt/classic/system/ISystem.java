/*
 * Logs a failure at error level with its stack trace through one shared SLF4J logger. The three
 * overloads differ only in the context they add to the message.
 */
package jt.classic.system;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统异常处理：记录失败信息。
 */
public class ISystem {
	private static Logger logger = LoggerFactory.getLogger(ISystem.class);

	public static void catchException(HttpServletRequest request, Object source, Exception ex) {
		// Both request and source are dereferenced to build the message, so neither may be null.
		logger.error("request[" + request.getRequestURI() + "] of " + source.getClass().getName() + " failed.", ex);
	}

	public static void catchException(Object source, Exception ex) {
		logger.error(source.getClass().getName() + " failed.", ex);
	}

	public static void catchException(Exception ex) {
		logger.error("system failed.", ex);
	}
}
