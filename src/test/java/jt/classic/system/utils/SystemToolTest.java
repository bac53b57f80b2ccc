/*
 * Tests SystemTool's temp picture helpers, its SSO key string, its forward to the JSON page and
 * its string replace. The one-argument-path form of createTempPic is expected to write under
 * target/test-realpath/temp-store, while the form with a leading path argument writes under that
 * path instead. Session lookups go to a mocked session that holds an IUser.
 */
package jt.classic.system.utils;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jt.classic.system.context.ISystemContext;
import jt.classic.system.user.IUser;

import org.junit.jupiter.api.Test;

public class SystemToolTest {
	@Test
	public void tempPicturesAreWrittenUnderTempStoreAndRemoved() throws Exception {
		File store = new File("target/test-realpath/temp-store");

		// Returns the web path "/temp-store/name.ext" and writes the bytes to the matching file.
		assertEquals("/temp-store/p1.png", SystemTool.createTempPic("p1", new byte[]{ 1, 2 }, "png"));
		assertArrayEquals(new byte[]{ 1, 2 }, Files.readAllBytes(new File(store, "p1.png").toPath()));
		// removeTempFile gives true when it deletes the file, and false on the second call because
		// the file is already gone.
		assertTrue(SystemTool.removeTempFile("p1", "png"));
		assertFalse(new File(store, "p1.png").exists());
		assertFalse(SystemTool.removeTempFile("p1", "png"));

		// The first argument is the real path. This form takes no extension, and the file is named
		// p2.jpg.
		assertEquals("/temp-store/p2.jpg", SystemTool.createTempPic("target/other-realpath", "p2", new byte[]{ 3 }));
		assertTrue(new File("target/other-realpath/temp-store/p2.jpg").exists());
	}

	@Test
	public void requestHelpersUseTheSessionAndTheJsonPage() throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpSession session = mock(HttpSession.class);
		IUser user = new IUser("tom", new String[]{ "1" });
		// Both getSession forms are stubbed so that either call reaches the same session and user.
		when(request.getSession(false)).thenReturn(session);
		when(request.getSession()).thenReturn(session);
		when(session.getAttribute(ISystemContext.SESSION_USER)).thenReturn(user);

		// The key is "&SSOSESSIONKEY=" followed by 32 word characters. A second call for the same
		// request gives the same key.
		String key = SystemTool.getSSOURLKEYString(request);
		assertTrue(key.matches("&SSOSESSIONKEY=\\w{32}"));
		assertEquals(key, SystemTool.getSSOURLKEYString(request));

		ServletContext context = mock(ServletContext.class);
		RequestDispatcher dispatcher = mock(RequestDispatcher.class);
		HttpServletResponse response = mock(HttpServletResponse.class);
		when(session.getServletContext()).thenReturn(context);
		// returnJson takes the context from the session and forwards the request to
		// "/system/jsonresult.jsp".
		when(context.getRequestDispatcher("/system/jsonresult.jsp")).thenReturn(dispatcher);
		SystemTool.returnJson(request, response);
		verify(dispatcher).forward(request, response);

		assertEquals("a-b-c", SystemTool.replaceString("a b c", " ", "-"));
		assertNull(SystemTool.replaceString(null, " ", "-"));
	}
}
