/*
 * Holds one incoming notification's text, ids and item type, and moves them into and out of an
 * Intent's extras under the NEW_* keys. populateIntent and getNotificationFromIntent use the same
 * five keys, so a notification written into an intent reads back with the same field values, and
 * removeExtras deletes those keys. The item type string becomes an integer code through a fixed
 * map, and hasValidType and getItemType agree on which strings are known.
 */
package com.valreren.app.service;

import android.content.Intent;

import java.util.HashMap;

public class Notification  {
	public String message;
	public String appId; //id de la aplicación
	public String eventId; //id del evento
	public String notificationId; //id de la notificación.
	public String itemType;
	
	public static final String ITEM_TYPE_MESSAGE = "message";
	public static final String ITEM_TYPE_NOTIFICATION = "notification";
	public static final String ITEM_TYPE_COMMENT = "comment";
	public static final String ITEM_TYPE_APP_EVENT = "app_event";
	public static final String ITEM_TYPE_APP_ID = "app_id";
	
	public static final int ITEM_TYPE_MESSAGE_INT = 1;
	public static final int ITEM_TYPE_NOTIFICATION_INT = 2;
	public static final int ITEM_TYPE_COMMENT_INT = 3;
	public static final int ITEM_TYPE_APP_EVENT_INT = 4;
	public static final int ITEM_TYPE_APP_ID_INT = 5;
	
	public static final String NEW_NOTIFICATION_ID = "NEW_NOTIFICATION_ID";
	public static final String NEW_NOTIFICATION_APP_ID = "NEW_NOTIFICATION_APP_ID";
	public static final String NEW_NOTIFICATION_EVENT_ID = "NEW_NOTIFICATION_EVENT_ID";
	public static final String NEW_ITEM_TYPE = "NEW_ITEM_TYPE";
	public static final String NEW_MESSAGE = "NEW_MESSAGE";
	
	/**
	 * Maps each ITEM_TYPE string to its integer code: five entries and no null key.
	 */
	static HashMap<String, Integer> itemTypeMap  = new HashMap<String, Integer>() {{
		put(Notification.ITEM_TYPE_MESSAGE, Notification.ITEM_TYPE_MESSAGE_INT);
		put(Notification.ITEM_TYPE_NOTIFICATION, Notification.ITEM_TYPE_NOTIFICATION_INT);
		put(Notification.ITEM_TYPE_COMMENT, Notification.ITEM_TYPE_COMMENT_INT);
		put(Notification.ITEM_TYPE_APP_EVENT, Notification.ITEM_TYPE_APP_EVENT_INT);
		put(Notification.ITEM_TYPE_APP_ID, Notification.ITEM_TYPE_APP_ID_INT);
	}};

	public void populateIntent(final Intent mIntent) {
		mIntent.putExtra(NEW_NOTIFICATION_ID, notificationId);
		mIntent.putExtra(NEW_NOTIFICATION_APP_ID, appId);		
		mIntent.putExtra(NEW_NOTIFICATION_EVENT_ID, eventId);		
		mIntent.putExtra(NEW_ITEM_TYPE, itemType);		
		mIntent.putExtra(NEW_MESSAGE, message);
	}
	
	/**
	 * After this, getNotificationFromIntent on the same intent yields all null fields, so isEmpty
	 * on the result returns true.
	 */
	public static void removeExtras(final Intent mIntent) {
		mIntent.removeExtra(NEW_NOTIFICATION_ID);
		mIntent.removeExtra(NEW_NOTIFICATION_APP_ID);
		mIntent.removeExtra(NEW_NOTIFICATION_EVENT_ID);
		mIntent.removeExtra(NEW_ITEM_TYPE);
		mIntent.removeExtra(NEW_MESSAGE);
	}
	
	public static Notification getNotificationFromIntent(final Intent mIntent) {
		final Notification n = new Notification();
		
		n.message = mIntent.getStringExtra(NEW_MESSAGE);
		n.appId = mIntent.getStringExtra(NEW_NOTIFICATION_APP_ID);
		n.notificationId = mIntent.getStringExtra(NEW_NOTIFICATION_ID);
		n.eventId  = mIntent.getStringExtra(NEW_NOTIFICATION_EVENT_ID);
		n.itemType  = mIntent.getStringExtra(NEW_ITEM_TYPE);
		
		return n;
	}
	
	/**
	 * True only when all five fields are null, as when the intent never had populateIntent applied
	 * or had its extras removed.
	 */
	public boolean isEmpty() {
		return  message == null && notificationId == null
			&& eventId  == null && itemType == null
			&& appId == null;
	}
	
	public int getItemType() {
		// Unknown and null types both give 0, a code no ITEM_TYPE constant uses: "comment" gives
		// 3, while "other" gives 0.
		return itemTypeMap.containsKey(itemType) ? itemTypeMap.get(itemType) : 0;
	}
	
	/**
	 * Devuelve si tiene un item type soportado por la app o no.
	 */
	public boolean hasValidType() {
		return itemType != null && itemTypeMap.containsKey(itemType);
	}
}
