/* Stand-in for the microblog sign-in library's error type (no network here). */
package com.sugree.twitter;

public class TwitterError extends Throwable {
	private static final long serialVersionUID = 1L;

	public TwitterError(String message) {
		super(message);
	}
}
