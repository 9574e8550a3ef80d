package com.store.mdp.model;

import java.io.Serializable;

/**
 * A pushed notice, as the pushMessage/list answer names its fields.
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private boolean readFlag;
	private String messageTitle;
	private String messageContent;
	private String messageDateTime;

	public String getId() {
		return id;
	}

	public boolean isReadFlag() {
		return readFlag;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public String getMessageDateTime() {
		return messageDateTime;
	}

	/** The same notice is the same id, so a page already shown is not added twice. */
	@Override
	public boolean equals(Object o) {
		return o instanceof Notice && id != null && id.equals(((Notice) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
