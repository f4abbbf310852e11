/*
 * Lists the ways a share site can authorize its user.
 */
package com.ralrevio.support.share;

public enum ShareSiteAuthType {
	OAUTH,
	USERNAME_PASSWORD,
	USERNAME_PASSWORD_ACCESSTOKEN,
	GOOGLEFIT
}
