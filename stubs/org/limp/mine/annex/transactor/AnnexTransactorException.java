package org.limp.mine.annex.transactor;

/**
 * Replacement for the framework's annex failure.
 */
public class AnnexTransactorException extends Exception {
	public AnnexTransactorException(String message) {
		super(message);
	}

	public AnnexTransactorException(String message, Throwable cause) {
		super(message, cause);
	}
}
