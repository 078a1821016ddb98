/* Stand-in for the microblog sign-in library's dialog error (no network here). */
package com.sugree.twitter;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
