/*
 * Stand-in for the update service's client library, which no registry serves (see
 * UmengUpdateAgent): the newest version's description as the update server gives it.
 */
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;
	public String path;
}
