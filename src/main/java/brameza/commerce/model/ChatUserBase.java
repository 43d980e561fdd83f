/*
 * Carries a user's chat identity as five strings, each null until its setter is called.
 */
package brameza.commerce.model;

/**
 * Chat (IM) identity of a user.
 */
public class ChatUserBase {
	private String id;
	private String code;
	private String name;
	private String nickName;
	private String avatarUrl;

	public void setId(String id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
}
