package com.store.mdp.model;

/**
 * A member of "my contacts", as profile/myfriends/direct/list names its fields.
 */
public class MemberVO {

	private String id;
	private String userName;
	private String phoneNumber;
	private String storeName;
	private String memberTypeStr;
	private String createDateStr;

	public String getUserName() {
		return userName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getMemberTypeStr() {
		return memberTypeStr;
	}

	public String getCreateDateStr() {
		return createDateStr;
	}

	/** The same member is the same id, so a page already shown is not added twice. */
	@Override
	public boolean equals(Object o) {
		return o instanceof MemberVO && id != null && id.equals(((MemberVO) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
