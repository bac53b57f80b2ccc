/*
 * Checked exception for system failures, built from a message, a cause, or both.
 */
package jt.classic.system;

/**
 * 系统异常。
 */
public class ISystemException extends Exception {
	public ISystemException(String message) {
		super(message);
	}

	public ISystemException(String message, Throwable cause) {
		super(message, cause);
	}

	public ISystemException(Throwable cause) {
		super(cause);
	}
}
