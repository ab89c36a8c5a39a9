package com.calvovia.mmes.worker;

import com.calvovia.mmes.broker2.ConnectionEntry;
import com.calvovia.mmes.model.MessageRecord;

import java.util.ArrayList;

/**
 * Publishes to the topic of a ConnectionEntry, connecting and disconnecting for each call. Each
 * method returns false when the connection could not be made or a publish failed.
 */
public interface MessageHandler
{
	public boolean handleTopic(ConnectionEntry entry, String text);

	public boolean handleMessageText(ConnectionEntry entry, MessageRecord header, String text);

	/**
	 * The list holds PublishMessage elements.
	 */
	public boolean handleTopics(ConnectionEntry entry, ArrayList messages);

	public boolean handlePayload(ConnectionEntry entry, MessageRecord header, byte[] payload);
}
