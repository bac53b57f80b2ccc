/*
 * Checks that each ResultJsonLoader method puts a JSON string into the request attribute "result":
 * success with data, error with a message, a list with its total count, and a map under a key.
 * Most checks parse both sides with fastjson so that key order doesn't matter. The empty-input
 * cases compare exact strings.
 */
package jt.classic.system.utils;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

import com.alibaba.fastjson.JSON;

public class ResultJsonLoaderTest {
	/**
	 * Captures the value given to setAttribute("result", ...). verify fails unless that call
	 * happened exactly once on this mock, which is why each case uses a new mock.
	 */
	private static String result(HttpServletRequest request) {
		ArgumentCaptor<Object> result = ArgumentCaptor.forClass(Object.class);
		verify(request).setAttribute(eq("result"), result.capture());
		return (String)result.getValue();
	}

	@Test
	public void eachLoaderPutsItsJsonIntoTheResultAttribute() {
		Map map = new HashMap();
		map.put("a", "1");
		HttpServletRequest request = mock(HttpServletRequest.class);
		// The map is nested under "resultData" next to success true.
		ResultJsonLoader.loadSuccessJson(request, map);
		assertEquals(JSON.parseObject("{\"success\":true,\"resultData\":{\"a\":\"1\"}}"), JSON.parseObject(result(request)));

		request = mock(HttpServletRequest.class);
		ResultJsonLoader.loadErrorJson(request, "失败");
		assertEquals(JSON.parseObject("{\"success\":false,\"errorMsg\":\"失败\"}"), JSON.parseObject(result(request)));

		request = mock(HttpServletRequest.class);
		ResultJsonLoader.loadReturnListJson(request, "rows", Arrays.asList("x", "y"));
		// totalCount is the list size: 2 for x and y.
		assertEquals(JSON.parseObject("{\"totalCount\":2,\"rows\":[\"x\",\"y\"]}"), JSON.parseObject(result(request)));

		request = mock(HttpServletRequest.class);
		ResultJsonLoader.loadReturnMapJson(request, "data", map);
		assertEquals(JSON.parseObject("{\"data\":{\"a\":\"1\"}}"), JSON.parseObject(result(request)));
	}

	@Test
	public void emptyInputsGiveTheirPlainForms() {
		HttpServletRequest request = mock(HttpServletRequest.class);
		// Null data leaves out resultData and gives exactly {"success":true}.
		ResultJsonLoader.loadSuccessJson(request, null);
		assertEquals("{\"success\":true}", result(request));

		request = mock(HttpServletRequest.class);
		// A null list gives totalCount 0 and an empty array under the key.
		ResultJsonLoader.loadReturnListJson(request, "rows", null);
		assertEquals(JSON.parseObject("{\"totalCount\":0,\"rows\":[]}"), JSON.parseObject(result(request)));

		request = mock(HttpServletRequest.class);
		// A null key or a null map both give an empty object.
		ResultJsonLoader.loadReturnMapJson(request, null, new HashMap());
		assertEquals("{}", result(request));

		request = mock(HttpServletRequest.class);
		ResultJsonLoader.loadReturnMapJson(request, "data", null);
		assertEquals("{}", result(request));
	}
}
