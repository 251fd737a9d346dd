/*
 * Menu entries whose ordinals index the buttons; EMENUITEM_END gives their count.
 */
package com.prilanor.riverpiratesfree;

public enum MenuItem {
	EMENUITEM_STARTGAME, 
	EMENUITEM_HOWTOPLAY, 
	EMENUITEM_STATISTICS, 
	EMENUITEM_NOSOUND, 
	EMENUITEM_FACEBOOK, 
	EMENUITEM_NOMUSIC, 
	EMENUITEM_MOREGAMES, 
	EMENUITEM_BUY,
	EMENUITEM_END
}
