/*
 * Exercises AnnexTool against a real connection from SystemDataSource: saving files and multipart
 * items as annexes, reading them back, cloning, copying, deleting, downloading to a response or a
 * folder, and building the JSON map of an annex. open() gives each test a fresh connection and
 * AnnexTool, and close() rolls the connection back before closing it, so annex rows never outlive
 * a test. Files written on disk under target/annex-test are not removed. proxyService sets the
 * image-service address from which the link strings of free annexes are built.
 */
package jt.classic.system.utils;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import jt.classic.system.database.SystemDataSource;
import jt.classic.system.wordbook.XWordbookMain;
import jt.classic.system.wordbook.impl.WordbookImpl;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.limp.basework.impl.CommonBean4HSQ;
import org.limp.mine.annex.AnnexInfo;
import org.limp.mine.annex.AnnexItem;
import org.limp.mine.annex.AnnexItemImpl;
import org.limp.mine.annex.AttDiscFileItemImpl;
import org.limp.mine.annex.transactor.AnnexTransactorException;

public class AnnexToolTest {
	/**
	 * Holds the upload source files; file() creates the folder on first use.
	 */
	private File folder = new File("target/annex-test");
	private Connection conn;
	private AnnexTool tool;

	/**
	 * Writes the text as UTF-8 into a file of that name, replacing any earlier one, and returns it
	 * as an upload source.
	 */
	private File file(String name, String text) throws Exception {
		folder.mkdirs();
		File file = new File(folder, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String text(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * Replaces the "proxy-service" wordbook type with a single "image-service" item whose name is
	 * the URL. The test then expects free annex links to start with that URL followed by the annex
	 * path.
	 */
	private void proxyService(String url) {
		List items = new ArrayList();
		items.add(new WordbookImpl("image-service", url));
		XWordbookMain.getInstance().setWord("proxy-service", items, "proxy-service.xml");
	}

	@BeforeEach
	public void open() throws Exception {
		conn = SystemDataSource.getInstance().getConnection();
		tool = new AnnexTool(conn);
	}

	@AfterEach
	public void close() {
		// The rollback must come before the close so that the rows each test inserts are undone.
		SystemDataSource.rollbackConnection(conn);
		SystemDataSource.closeConnection(conn);
	}

	@Test
	public void aSavedFileIsFoundReadCopiedAndDeleted() throws Exception {
		proxyService("http://images");
		// The last argument picks the location: false gives "restrict" and true gives "free". The
		// restricted file is saved under object d0 so that it doesn't change the counts taken for
		// d1.
		AnnexInfo restricted = (AnnexInfo)tool.saveAnnex(file("r.txt", "乙"), "d0", "DOC", false).get(0);
		AnnexInfo saved = (AnnexInfo)tool.saveAnnex(file("a.txt", "甲"), "d1", "DOC", true).get(0);
		AnnexInfo got = tool.getAnnex(saved.getID());

		assertEquals("a.txt", got.getFullName());
		assertTrue(got.getLinkString().startsWith("http://images" + got.getPath()));
		assertEquals("甲", text(tool.getAnnexConent(got)));
		assertEquals(1, tool.getAnnexs("d1", "DOC").length);

		// cloneAnnex builds the copy's info and copyAnnex stores it with a new ID and the source's
		// location. The copy belongs to d1 too, so the count rises from 1 to 2.
		AnnexInfo copy = tool.cloneAnnex(saved.getID());
		tool.copyAnnex(copy);
		assertNotEquals(saved.getID(), copy.getID());
		assertEquals("free", copy.getLocation());
		assertEquals("甲", text(tool.getAnnexConent(copy.getID())));
		assertEquals(2, tool.getAnnexs("d1", "DOC").length);
		AnnexInfo restrictedCopy = tool.cloneAnnex(restricted.getID());
		tool.copyAnnex(restrictedCopy);
		assertEquals("restrict", restrictedCopy.getLocation());

		// Deleting removes the row and the physical file. Afterwards getAnnex gives null and
		// reading the content throws AnnexTransactorException.
		tool.deleteAnnex(saved.getID());
		assertNull(tool.getAnnex(saved.getID()));
		assertFalse(new File(saved.getPhysicalPath()).exists());
		assertThrows(AnnexTransactorException.class, () -> tool.getAnnexConent(saved.getID()));
	}

	@Test
	public void anItemIsSavedByFieldAndDeletedByObjectOrField() throws Exception {
		// Maps each form field name to a disk file item. Both are saved under object d2 and name
		// DOC.
		Map files = new HashMap();
		files.put("f1", new AttDiscFileItemImpl(file("b.txt", "乙"), "UTF-8"));
		files.put("f2", new AttDiscFileItemImpl(file("c.png", "丙"), "UTF-8"));
		AnnexItem item = new AnnexItemImpl(files);
		item.setObjectId("d2");
		item.setObjectName("DOC");

		// Saving the whole item stores both fields (2). Saving with the field "f2" stores that
		// field alone (1), so f2 then has two annexes.
		assertEquals(2, tool.saveAnnex(item, false).size());
		assertEquals(1, tool.saveAnnex(item, "f2", false).size());

		AnnexInfo b = tool.getAnnex("d2", "DOC", "f1");
		assertEquals("restrict", b.getLocation());
		// A restricted annex links to "/restrict" plus its path instead of the image service.
		assertTrue(b.getLinkString().startsWith("/restrict" + b.getPath()));
		assertEquals(2, tool.getAnnexs("d2", "DOC", "f2").length);

		tool.deleteAnnex("d2", "DOC", "f2");
		assertEquals(1, tool.getAnnexs("d2", "DOC", "f2").length);
		// The delete by object id and name removes every remaining annex of d2, and f1's physical
		// file with it.
		tool.deleteAnnex("d2", "DOC");
		assertEquals(0, tool.getAnnexs("d2", "DOC").length);
		assertFalse(new File(b.getPhysicalPath()).exists());
	}

	@Test
	public void downloadsWriteTheFileToAResponseOrAFolder() throws Exception {
		AnnexInfo saved = (AnnexInfo)tool.saveAnnex(file("d.txt", "丁"), "d3", "DOC", true).get(0);
		HttpServletResponse response = mock(HttpServletResponse.class);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Copies each byte that download writes into body so the test can read the response
		// content.
		when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
			public void write(int b) { body.write(b); }
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener listener) { }
		});

		tool.download(saved.getID(), response);
		assertEquals("丁", text(body.toByteArray()));
		// The attachment name is the annex's full name.
		verify(response).setHeader("Content-Disposition", "attachment; filename=d.txt");

		File out = new File(folder, "out");
		out.mkdirs();
		// download writes the file under its full name; downloadas writes it under the annex ID
		// plus the original extension.
		tool.download(saved, out);
		tool.downloadas(saved, out);
		assertEquals("丁", text(Files.readAllBytes(new File(out, "d.txt").toPath())));
		assertEquals("丁", text(Files.readAllBytes(new File(out, saved.getID() + ".txt").toPath())));

		File stored = new File(out, "stored.txt");
		// store copies a file item's content into the given target file.
		AnnexTool.store(stored, new AttDiscFileItemImpl(file("e.txt", "戊"), "UTF-8"));
		assertEquals("戊", text(Files.readAllBytes(stored.toPath())));
	}

	/**
	 * thenAnswer creates a new stream on each call, so the part can be read more than once. A null
	 * submitted file name marks a plain form field such as "title".
	 */
	private static Part part(String field, String fileName, String text) throws Exception {
		Part part = mock(Part.class);
		when(part.getName()).thenReturn(field);
		when(part.getSubmittedFileName()).thenReturn(fileName);
		when(part.getInputStream()).thenAnswer(i -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		return part;
	}

	@Test
	public void aMultipartRequestIsParsedSavedAndGivenAsJson() throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getParameterNames()).thenReturn(Collections.enumeration(Arrays.asList("title")));
		when(request.getParameterValues("title")).thenReturn(new String[]{ "标题" });
		// The multipart content type makes CommonBean4HSQ read the parts, while plain parameters
		// still come from getParameterValues.
		when(request.getContentType()).thenReturn("multipart/form-data; boundary=b");
		List parts = Arrays.asList(part("photo", "f.jpg", "己"), part("title", null, "标题"), part("doc", "g.txt", "庚"));
		when(request.getParts()).thenReturn(parts);
		CommonBean4HSQ bean = new CommonBean4HSQ(request);

		assertEquals("标题", bean.getResource().get("title"));
		// Only the two parts with file names count (photo and doc); the "title" part is not an
		// annex. The two-argument form returns the item of one field.
		assertEquals(2, AnnexTool.parseRequest(bean).size());
		assertEquals("g.txt", AnnexTool.parseRequest(bean, "doc").getName());
		// Parsing leaves the AnnexItem in the bean's resource under this key, and that item is
		// saved below.
		AnnexItem item = (AnnexItem)bean.getResource().get("org.limp.mine.tools.annex.AnnexItem");
		item.setObjectId("d4");
		item.setObjectName("DOC");
		assertEquals(2, tool.saveAnnex(item, false).size());

		AnnexInfo image = tool.getAnnex("d4", "DOC", "photo");
		Map json = AnnexTool.getAnnexInfo4JSONMap(image);
		assertEquals("photo", json.get("fieldname"));
		// The jpg gets a thumb under target/test-realpath/temp-store holding the original bytes,
		// and thumburl is "/temp-store" plus the path and the thumb name.
		assertEquals("/temp-store" + image.getPath() + image.getThumb(), json.get("thumburl"));
		assertEquals("己", text(Files.readAllBytes(new File("target/test-realpath/temp-store" + image.getPath() + image.getThumb()).toPath())));
		assertEquals(image.getLinkString(), json.get("httpurl"));
		AnnexInfo text = tool.getAnnex("d4", "DOC", "doc");
		assertEquals("庚", text(tool.getAnnexConent(text)));
		// A text annex has no thumb, so its map has no thumburl key.
		assertFalse(AnnexTool.getAnnexInfo4JSONMap(text).containsKey("thumburl"));

		// A content type that isn't multipart makes parseRequest return null.
		when(request.getContentType()).thenReturn("application/x-www-form-urlencoded");
		assertNull(AnnexTool.parseRequest(new CommonBean4HSQ(request)));
	}
}
