package com.prilanor.riverpiratesfree;

/**
 * The store a build is made for; RiverPiratesFree sets its links, ads and billing from it.
 */
public enum StoreType {
	/**
	 * ordinal() follows this order, so inserting a constant renumbers the ones after it.
	 */
	EMARKET_AMAZON,
	EMARKET_TSTORE,
	EMARKET_ANDROID,
	EMARKET_APIT,
	EMARKET_JAPAN,
	EMARKET_SAMSUNGAPP,
	EMARKET_BLACKBERRY,
	EMARKET_NOKIAX,
	EMARKET_YANDEX,
	EMARKET_GETJAR
}
