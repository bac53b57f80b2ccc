/*
 * Runs the logout action against a mocked request, response and session and captures the page it
 * writes. An ordinary user is logged to ISYS_LOG, removed from the session and sent to the login
 * page. The administrator goes to the console, and no user gives the session-expired page without
 * touching the session.
 */
package jt.classic.system.login;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jt.classic.system.context.ISystemContext;
import jt.classic.system.database.SystemDataSource;
import jt.classic.system.user.IUser;

import org.junit.jupiter.api.Test;
import org.limp.mine.DataTrimmerI;

public class LogoutActionTest {
	/**
	 * JUnit creates a new test instance per method, so each test verifies a fresh session mock.
	 */
	private HttpSession session = mock(HttpSession.class);

	private String logout(IUser user) throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter out = new StringWriter();
		when(request.getSession(false)).thenReturn(session);
		when(session.getAttribute(ISystemContext.SESSION_USER)).thenReturn(user);
		when(request.getParameter("lang")).thenReturn("en");
		when(request.getRemoteAddr()).thenReturn("127.0.0.1");
		when(response.getWriter()).thenReturn(new PrintWriter(out));

		// The action writes the page itself and is expected to return no forward.
		assertNull(new LogoutAction().execute(null, null, request, response));
		return out.toString();
	}

	private static IUser user(String name) {
		return new IUser(name, new String[]{ "1" });
	}

	private static String logRows(String name) throws Exception {
		Connection conn = SystemDataSource.getInstance().getConnection();
		try {
			// Counts the logout rows over a separate connection, which the finally block closes
			// whatever the query does.
			return (String)new DataTrimmerI(conn).searchSingleData("SELECT COUNT(*) AS N FROM ISYS_LOG WHERE U_NAME = ? AND L_MODULE = 'logout'",
																	new Object[]{ name }).get("N");
		} finally {
			SystemDataSource.closeConnection(conn);
		}
	}

	@Test
	public void aUserIsLoggedRemovedAndSentToTheLoginPage() throws Exception {
		String page = logout(user("tom"));

		assertEquals("1", logRows("tom"));
		verify(session).removeAttribute(ISystemContext.SESSION_USER);
		assertTrue(page.contains("top.window.location.href='/login.jsp?lang=en'"));
		// The expired-session text must appear only when there is no user.
		assertFalse(page.contains("会话失效"));
	}

	@Test
	public void anAdministratorIsSentToTheConsole() throws Exception {
		// Expects the configuration in use to treat the name admin as the administrator.
		assertTrue(logout(user("admin")).contains("href='/system/console?lang=en'"));
	}

	@Test
	public void noUserGivesTheSessionExpiredPage() throws Exception {
		String page = logout(null);

		assertTrue(page.contains("会话失效"));
		assertTrue(page.contains("href='/login.jsp?lang=en'"));
		verify(session, never()).removeAttribute(anyString());
	}
}
