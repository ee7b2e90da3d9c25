/*
 * Shows a message chosen by an int id, and clear removes it.
 */
package com.draratro.drbd.epubreader2;

public interface IMessageView {
	void setMessageId(int messageId);
	void clear();
}
