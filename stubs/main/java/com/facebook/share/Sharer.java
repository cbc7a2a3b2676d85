// Stand-in for the Facebook SDK's share API: the result a share dialog reports.
package com.facebook.share;

public interface Sharer {

	/**
	 * No post id here, unlike the SDK's getPostId.
	 */
	class Result {
	}
}
