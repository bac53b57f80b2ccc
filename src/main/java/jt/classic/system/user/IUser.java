package jt.classic.system.user;

/**
 * 系统用户，由登录放入会话。
 */
public interface IUser {
	public String iname();

	/**
	 * 用户所在组的ID，由根组起，以separator分隔。
	 */
	public String igroupflumeid(String separator);
}
