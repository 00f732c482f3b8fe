package com.mivarex.ide.eclipse;

import org.apache.log4j.Logger;

public class DefaultErrorConsumer extends LoggingErrorConsumer {
	/** Logger for the current class. */
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

	/** Singleton to use to display and consume any error we find. */
	public static final DefaultErrorConsumer INSTANCE = new DefaultErrorConsumer();

	public void consumeError(String msg) {
		MessageHandler.showErrorMessage(msg);
	}
	
	/**
	 * Shows only the exception's message; the stack trace is not displayed.
	 */
	public void consumeError(Exception e) {
		// Display error.
		this.consumeError(e.getMessage());
	}

}
