/*
 * Stand-in for the update service's client library, which no registry serves (see
 * UmengUpdateAgent): hears the result of UmengUpdateAgent.update on the main thread.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	/**
	 * status is UmengUpdateAgent.UPDATE (0, with the newer version's response),
	 * UmengUpdateAgent.NO_UPDATE or UmengUpdateAgent.FAILED.
	 */
	void onUpdateReturned(int status, UpdateResponse response);
}
