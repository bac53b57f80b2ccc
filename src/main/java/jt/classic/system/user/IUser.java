/*
 * Holds a user name and the group ID path it was given; igroupflumeid joins that path into one
 * string.
 */
package jt.classic.system.user;

/**
 * 系统用户，由登录创建并放入会话。
 */
public class IUser {
	private String name;

	/**
	 * 用户所在组的ID，由根组起
	 */
	private String[] groupIds;

	public IUser(String name, String[] groupIds) {
		this.name = name;
		this.groupIds = groupIds;
	}

	public String iname() {
		return this.name;
	}

	/**
	 * 用户所在组的ID，由根组起，以separator分隔。
	 */
	public String igroupflumeid(String separator) {
		// Example: IDs {"1","5","9"} with separator "/" give "1/5/9", and an empty array gives "".
		StringBuffer flume = new StringBuffer();
		for(int i = 0; i < this.groupIds.length; i++) {
			if(i > 0) {
				flume.append(separator);
			}
			flume.append(this.groupIds[i]);
		}
		return flume.toString();
	}
}
