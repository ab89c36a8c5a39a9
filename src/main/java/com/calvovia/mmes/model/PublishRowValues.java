/*
 * Maps a PublishColumns field id to the value shown for one message. Counts and ids come back
 * boxed as Integer, date, time and topic as the message's strings, and flags as the bundle's
 * true/false text.
 */
package com.calvovia.mmes.model;

import java.util.ResourceBundle;

/**
 * The header field values of one PublishMessage, by PublishColumns field id. Flags are shown as the
 * bundle's true/false texts.
 */
public class PublishRowValues
{
	private PublishMessage message;
	private ResourceBundle bundle;

	public PublishRowValues(PublishMessage message, ResourceBundle bundle)
	{
		this.message = message;
		this.bundle  = bundle;
	}

	/**
	 * Each call reads the message's current state. Any id outside 0 to 8 gives "", so an unknown
	 * column id shows as blank.
	 */
	public Object getValue(int fieldId)
	{
		switch (fieldId)
		{
			case PublishColumns.DATA_LENGTH:
				return Integer.valueOf(message.getPayloadLength());
			case PublishColumns.DUPLICATE:
				return flag(message.isDuplicate());
			case PublishColumns.MESSAGE_ID:
				return Integer.valueOf(message.getMessageId());
			case PublishColumns.QOS:
				return Integer.valueOf(message.getQos());
			case PublishColumns.RECEIVED_DATE:
				return message.getDate();
			case PublishColumns.RECEIVED_TIME:
				return message.getTime();
			case PublishColumns.RETAINED:
				return flag(message.isRetained());
			case PublishColumns.TOPIC:
				return message.getTopic();
			// MUTABLE has id 8, the last one, and is read from the message like the other flags.
			case PublishColumns.MUTABLE:
				return flag(message.isMutable());
			default:
				return "";
		}
	}

	private String flag(boolean value)
	{
		return bundle.getString(value ? "dialog.true" : "dialog.false");
	}
}
