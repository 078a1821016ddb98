/* Stand-in for the social sign-in SDK's dialog error (no network here). */
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
