/*
 * Checked exception for workflow failures, such as an unregistered workflow object.
 */
package jt.classic.system.workflow;

/**
 * 工作流异常。
 */
public class WorkflowException extends Exception {
	public WorkflowException(String message) {
		super(message);
	}

	public WorkflowException(String message, Throwable cause) {
		super(message, cause);
	}
}
