/*
 * Runs the language action's load method with a mocked request and parses the JSON string it
 * stores as the result attribute. It checks the English package, the default package when no lang
 * is given, and rejection of a path outside the language folder.
 */
package jt.classic.system.language;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import javax.servlet.http.HttpServletRequest;

import jt.classic.system.ISystemException;
import jt.classic.system.language.action.GrooveLanguageAction;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class GrooveLanguageActionTest {
	private JSONObject load(String lang) throws Exception {
		ActionMapping mapping = new ActionMapping();
		// The dispatch parameter is "method", so the mocked value "load" selects the load handler.
		mapping.setParameter("method");
		// The action is expected to use the forward named jsonresult; registering it here lets the
		// mapping resolve its path.
		mapping.addForwardConfig(new ActionForward("jsonresult", "/system/jsonresult.jsp", false));
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getParameter("method")).thenReturn("load");
		when(request.getParameter("lang")).thenReturn(lang);

		ActionForward forward = new GrooveLanguageAction().execute(mapping, null, request, null);

		assertEquals("/system/jsonresult.jsp", forward.getPath());
		ArgumentCaptor<Object> result = ArgumentCaptor.forClass(Object.class);
		verify(request).setAttribute(eq("result"), result.capture());
		return JSON.parseObject((String)result.getValue());
	}

	@Test
	public void loadAnswersTheLanguagePackageAsJson() throws Exception {
		JSONObject en = load("en.lang");
		assertTrue(en.getBooleanValue("success"));
		JSONObject ok = en.getJSONObject("resultData").getJSONObject("common").getJSONObject("ok");
		assertEquals("OK", ok.getString("wname"));
		assertEquals("common", ok.getString("wtype"));
		assertEquals("1", ok.getString("idx"));

		// A null lang is expected to fall back to the Chinese package, where ok reads 确定.
		assertEquals("确定", load(null).getJSONObject("resultData").getJSONObject("common")
										.getJSONObject("ok").getString("wname"));
	}

	@Test
	public void aNameOutsideTheLanguageFolderFails() {
		// "../x" climbs out of the language folder, so a checked ISystemException is expected
		// whose message ends with "does not exist.".
		ISystemException ex = assertThrows(ISystemException.class, () -> load("../x"));
		assertTrue(ex.getMessage().endsWith("does not exist."));
	}
}
