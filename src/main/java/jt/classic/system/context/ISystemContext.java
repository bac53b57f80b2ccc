/*
 * Static helpers for the context path, the session user and the administrator check, all read from
 * XSystemConfig and the HTTP session. It also hands each user name a random 32-character single
 * sign-on key, which is held for the life of the class.
 */
package jt.classic.system.context;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jt.classic.system.user.IUser;

import org.limp.basework.console.XSystemConfig;
import org.limp.mine.RandomUtil;

/**
 * 系统上下文：上下文路径与会话用户。
 */
public class ISystemContext {
	/**
	 * 会话中用户的属性名
	 */
	public static final String SESSION_USER = "ISYSTEM_SESSION_USER";

	/**
	 * Maps a user name to its key. It is written only inside the synchronized getSSOSessionKey,
	 * and no entry is ever removed.
	 */
	private static Map ssoKeys = new HashMap();

	public static String getContextPath() {
		return XSystemConfig.config().getProperty("XSYSTEM_CONTEXT");
	}

	public static IUser getSessionUser(HttpServletRequest request) {
		// getSession(false) checks for a user without creating a session; when there is no session
		// the result is null.
		HttpSession session = request.getSession(false);
		return session != null ? (IUser)session.getAttribute(SESSION_USER) : null;
	}

	/**
	 * 会话不存在或其中没有用户时失效。
	 */
	public static boolean invalidSesstion(HttpServletRequest request) {
		return getSessionUser(request) == null;
	}

	/**
	 * 用户名与XSYSTEM_ADMINISTRATOR相同者为管理员。
	 */
	public static boolean isAdministrator(IUser user) {
		return user != null && user.iname().equals(XSystemConfig.config().getProperty("XSYSTEM_ADMINISTRATOR"));
	}

	public static void removeSessionUser(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if(session != null) {
			session.removeAttribute(SESSION_USER);
		}
	}

	/**
	 * 用户的单点登录键，同一用户总得到同一个键；没有用户时为空串。
	 */
	public static synchronized String getSSOSessionKey(IUser user) {
		if(user == null) {
			return "";
		}
		// The map is keyed by name, so two IUser objects with the same name get one shared key.
		if(!ssoKeys.containsKey(user.iname())) {
			ssoKeys.put(user.iname(), RandomUtil.getRandomString(32));
		}
		return (String)ssoKeys.get(user.iname());
	}
}
