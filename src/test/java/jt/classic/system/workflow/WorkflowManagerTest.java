/*
 * Tests WorkflowManager against a flow whose rows createFlow inserts before each test and rollback
 * undoes after it. insert() saves a row through BaseworkUtil.manualSave and returns the generated
 * id, and step() and trend() fill WF_STEP and WF_TREND for category gid. The tests cover reading a
 * flow with its steps, trends, conditions and table views; syncing it from drawing XML; deleting,
 * invalidating and revalidating steps and flows; copying, export and import; number types and
 * document templates; and the list URLs and blank steps.
 */
package jt.classic.system.workflow;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import jt.classic.system.database.SystemDataSource;
import jt.classic.system.user.IUser;
import jt.classic.system.utils.AnnexTool;
import jt.classic.system.workflow.impl.WTrendImpl;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.limp.basework.SimpleBean;
import org.limp.basework.impl.SimpleBeanImpl;
import org.limp.basework.tools.BaseworkUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class WorkflowManagerTest {
	private Connection conn;
	private WorkflowManager manager;
	/**
	 * Ids of the category and of steps 1 to 4, set in createFlow and used in the assertions.
	 */
	private String gid, s1, s2, s3, s4;

	/**
	 * pairs alternate column and value, so the count must be even: a trailing column would read
	 * past the array and throw ArrayIndexOutOfBoundsException. The returned map's idColumn entry
	 * is the new row's id.
	 */
	private String insert(String table, String idColumn, Object... pairs) throws Exception {
		SimpleBean bean = new SimpleBeanImpl();
		for(int i = 0; i < pairs.length; i += 2) {
			bean.getResource().put(pairs[i], pairs[i + 1]);
		}
		return (String)new BaseworkUtil().manualSave(table, bean, conn).get(idColumn);
	}

	/**
	 * Each step gets key "k" plus its number. Step 1 has type "0" and the others "1", and
	 * istableview is a comma-separated list of table names.
	 */
	private String step(int no, String name, int status, String tableView) throws Exception {
		return insert("WF_STEP", "S_ID", "gid", gid, "ino", no, "iname", name, "ikey", "k" + no, "istatus", status,
					  "itype", no == 1 ? "0" : "1", "istableview", tableView);
	}

	/**
	 * tsort fixes the order of the trends that leave one step.
	 */
	private void trend(String from, String to, String name, int sort) throws Exception {
		insert("WF_TREND", "TR_ID", "sid", from, "tid", to, "tname", name, "tsort", sort);
	}

	/**
	 * 流程：1 -> 2 -> 3，2 可退回 1；步骤 4 已作废；步骤 2 有条件、表视图及其操作类型。
	 */
	@BeforeEach
	public void createFlow() throws Exception {
		conn = SystemDataSource.getInstance().getConnection();
		manager = new WorkflowManager(conn);
		// ikeepdata "1" is what makes keepData() true below.
		gid = insert("WF_CATEGORY", "CG_ID", "ikey", "leave", "iname", "请假", "iobj", "document", "ikeepdata", "1");
		s1 = step(1, "开始", 0, "");
		// "nothere" has no handle rows, which leads to the missing table-view message on stderr.
		s2 = step(2, "审批", 0, "document,nothere");
		s3 = step(3, "结束", 0, "");
		// Status -1 voids step 4. It is left out of isteps and getStepByID, yet still counted in
		// MAXSTEPNO and by exitsStep.
		s4 = step(4, "作废", -1, "");
		trend(s1, s2, "送审批", 1);
		trend(s2, s3, "结束", 1);
		trend(s2, s1, "退回", 2);
		insert("WF_BYWHAT", "B_ID", "fstepid", s2, "tstepid", s3, "bywhat", "days > 3");
		// Two type-1 handles on table "document" and one type-2 handle on DOC_MAIN.TITLE. They
		// give HANDLES three entries and the nested HANDLESMAP checked below.
		insert("WF_HANDLE", "H_ID", "sid", s2, "otable", "document", "oitem", "document", "htype", "1");
		insert("WF_HANDLE", "H_ID", "sid", s2, "otable", "document", "oitem", "DOC_MAIN", "htype", "1");
		insert("WF_HANDLE", "H_ID", "sid", s2, "otable", "DOC_MAIN", "oitem", "TITLE", "htype", "2");
	}

	@AfterEach
	public void rollback() {
		SystemDataSource.rollbackConnection(conn);
		SystemDataSource.closeConnection(conn);
	}

	private static String[] stepNames(WFlow flow) {
		List steps = flow.isteps();
		String[] names = new String[steps.size()];
		for(int i = 0; i < names.length; i++) {
			names[i] = ((WStep)steps.get(i)).iname();
		}
		return names;
	}

	@Test
	public void aFlowIsReadWithItsActiveStepsTrendsConditionsAndViews() throws Exception {
		// stderr is redirected to capture the warning and restored in finally, so a failing read
		// doesn't silence later output.
		PrintStream err = System.err;
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		System.setErr(new PrintStream(message, true));
		WFlow flow;
		try {
			flow = manager.getWFlowById(gid);
		} finally {
			System.setErr(err);
		}
		assertTrue(message.toString().contains("step[" + s2 + "]'s table-view is missing in flow[leave]."));

		assertEquals("leave", flow.ikey());
		assertEquals("document", flow.iobject().ikey());
		assertTrue(flow.keepData());
		assertEquals("4", flow.getResource().get("MAXSTEPNO"));
		assertArrayEquals(new String[]{ "开始", "审批", "结束" }, stepNames(flow));
		WStep step = flow.istepByNo(2);
		List trends = step.itrend();
		// Step 2's trends follow tsort: 2→3 (sort 1) first, then the return to step 1 (sort 2).
		// T_NO is the target step's number, "3".
		assertEquals(s3, ((WTrend)trends.get(0)).itrendid());
		assertEquals("退回", ((WTrend)trends.get(1)).itrendname());
		assertEquals("3", ((WTrendImpl)trends.get(0)).getResource().get("T_NO"));
		// bywhat is keyed by the target step id, and each value is the condition row.
		assertEquals("days > 3", ((Map)((Map)step.getResource().get("bywhat")).get(s3)).get("BYWHAT"));
		// S_LASTID lists the steps with a trend into step 2, which is only s1.
		assertArrayEquals(new String[]{ s1 }, (String[])step.getResource().get("S_LASTID"));
		assertEquals(3, ((List)step.getResource().get("HANDLES")).size());
		// Only "document" of "document,nothere" has handles, so tableView has one entry.
		assertEquals(1, ((List)step.getResource().get("tableView")).size());
		Map view = (Map)((Map)step.getResource().get("HANDLESMAP")).get("document");
		assertEquals("1", view.get("type"));
		assertEquals("2", ((Map)((Map)view.get("tableType")).get("columnType")).get("TITLE"));

		assertEquals(gid, manager.getWFlowByKey("leave").id());
		assertNull(manager.getWFlowByKey("none"));
		assertEquals("审批", manager.getStepByID(s2).iname());
		assertNull(manager.getStepByID(s4));
		assertTrue(manager.containsKey("leave"));
		// exitsStep takes the number as a string and counts void step 4. There is no step 5.
		assertTrue(manager.exitsStep(gid, "4"));
		assertFalse(manager.exitsStep(gid, "5"));
		assertEquals(s2, manager.getStepByNo(gid, "2").get("S_ID"));
		assertTrue(manager.exitsTrend(s1, s2));
		assertFalse(manager.exitsTrend(s1, s3));
		assertEquals("送审批", manager.getTrend(s1, s2).get("TREND_NAME"));
	}

	@Test
	public void aDrawingUpdatesAddsAndRemovesSteps() throws Exception {
		// Activities are matched to steps by number. Step 1 keeps key k1 but takes the new name
		// and coordinates. Step 5 is new and, as an END_NODE, gets type "-1" and a generated
		// 10-character key. Step 3 isn't drawn, so it is removed. The transitions replace the
		// trends, which drops 2→1, and the apostrophe in a name is stored as written.
		manager.synFromFlowDrawing("leave", "<flow><Activities>"
				+ "<Activitie id=\"1\" type=\"START_NODE\" name=\"起草\" xCoordinate=\"10\" yCoordinate=\"20\"/>"
				+ "<Activitie id=\"2\" name=\"审批\"/><Activitie id=\"5\" type=\"END_NODE\" name=\"归档\"/></Activities>"
				+ "<Transitions><Transition name=\"送'审\" from=\"1\" to=\"2\"/><Transition from=\"2\" to=\"5\"/></Transitions></flow>");

		WFlow flow = manager.getWFlowById(gid);
		assertArrayEquals(new String[]{ "起草", "审批", "归档" }, stepNames(flow));
		assertEquals("10", flow.istepByNo(1).ixCoordinate());
		assertEquals("k1", flow.istepByNo(1).ikey());
		assertEquals(10, flow.istepByNo(5).ikey().length());
		assertEquals("-1", flow.istepByNo(5).itype());
		assertEquals("送'审", manager.getTrend(s1, s2).get("TREND_NAME"));
		assertTrue(manager.exitsTrend(s2, flow.istepByNo(5).id()));
		assertFalse(manager.exitsTrend(s2, s1));
		assertFalse(manager.exitsStep(gid, "3"));

		// A DOCTYPE that declares an entity is rejected with WorkflowException, and so is an
		// unknown flow key.
		assertThrows(WorkflowException.class, () -> manager.synFromFlowDrawing("leave",
				"<!DOCTYPE flow [<!ENTITY e \"x\">]><flow><Activities/></flow>"));
		assertThrows(WorkflowException.class, () -> manager.synFromFlowDrawing("none", "<flow><Activities/></flow>"));
	}

	@Test
	public void stepsAndFlowsAreDeletedOrInvalidated() throws Exception {
		// An activity on s2 makes deleteStep(s2) fail, and the id "1;2" is rejected too. Deleting
		// s3 also removes the trend into it.
		insert("WF_ACTIVITY", "A_ID", "sid", s2);
		assertThrows(WorkflowException.class, () -> manager.deleteStep(s2));
		assertThrows(WorkflowException.class, () -> manager.deleteStep("1;2"));
		manager.deleteStep(s3);
		assertFalse(manager.exitsStep(gid, "3"));
		assertFalse(manager.exitsTrend(s2, s3));

		manager.invalidateStep(s1);
		// An invalidated step is missing from istepByNo until validateStep restores it.
		assertNull(manager.getWFlowById(gid).istepByNo(1));
		manager.validateStep(s1);
		assertNotNull(manager.getWFlowById(gid).istepByNo(1));

		// The flow's drawing file under the test real path is deleted together with the flow. An
		// id followed by " OR 1=1" is rejected before anything is deleted.
		File xml = new File("target/test-realpath/XiorkFlow/processes/" + gid + ".xml");
		xml.getParentFile().mkdirs();
		Files.write(xml.toPath(), "<flow/>".getBytes());
		assertThrows(WorkflowException.class, () -> manager.deleteFlow(gid + " OR 1=1"));
		manager.deleteFlow(gid);
		assertFalse(xml.exists());
		assertFalse(manager.containsKey("leave"));
		assertFalse(manager.exitsStep(gid, "1"));
		assertFalse(manager.exitsTrend(s1, s2));
	}

	/**
	 * Checks that the trends and conditions of a copied flow point at the copy's own step ids.
	 */
	private static void assertSameShape(WFlow copy) {
		WStep two = copy.istepByNo(2);
		assertArrayEquals(new String[]{ "开始", "审批", "结束" }, stepNames(copy));
		assertEquals(copy.istepByNo(3).id(), ((WTrend)two.itrend().get(0)).itrendid());
		assertEquals(copy.istepByNo(1).id(), ((WTrend)two.itrend().get(1)).itrendid());
		assertEquals("days > 3", ((Map)((Map)two.getResource().get("bywhat")).get(copy.istepByNo(3).id())).get("BYWHAT"));
		assertEquals(3, ((List)two.getResource().get("HANDLES")).size());
	}

	@Test
	public void aFlowIsCopiedExportedAndImported() throws Exception {
		// The arguments are the new name, the new key, the object key and the source flow id.
		manager.copy("请假副本", "leave-copy", "document", gid);
		WFlow copy = manager.getWFlowByKey("leave-copy");
		assertNotEquals(gid, copy.id());
		assertSameShape(copy);

		JSONObject json = JSON.parseObject(manager.export(manager.getWFlowById(gid)));
		assertEquals("document", json.getString("object"));
		// Importing with the existing key "leave" throws. Once the key changes, the import keeps
		// the name and the step keys.
		assertThrows(WorkflowException.class, () -> manager.inport(json));
		json.put("key", "leave-import");
		manager.inport(json);
		WFlow imported = manager.getWFlowByKey("leave-import");
		assertEquals("请假", imported.iname());
		assertEquals("k2", imported.istepByNo(2).ikey());
		assertSameShape(imported);
	}

	@Test
	public void numbersAndDocumentTemplatesAreFound() throws Exception {
		// Number types for groups 1 and 5. A user in groups 1, 5 and 9 is expected to get "dept",
		// the type of group 5, and a user only in group 7 gets null.
		insert("WF_NUMBER_TYPE", "NT_ID", "otype", "GROUP", "oid", "1", "wobject", "document", "ntname", "root");
		insert("WF_NUMBER_TYPE", "NT_ID", "otype", "GROUP", "oid", "5", "wobject", "document", "ntname", "dept");
		IUser user = new IUser("tom", new String[]{ "1", "5", "9" });
		assertEquals(2, manager.getNumberType("GROUP", "document").size());
		assertEquals("dept", manager.getDefaultNumber4User(user, "document").get("NT_NAME"));
		assertNull(manager.getDefaultNumber4User(new IUser("ann", new String[]{ "7" }), "document"));

		// The annex is saved under the in-use template's id with object name "WF_DOCTEMP", which
		// is how getDocTemp finds it as ANNEXID.
		String used = insert("WF_DOCTEMP", "TEMP_ID", "gid", gid, "tempname", "b", "temptype", 1, "tempused", 1);
		insert("WF_DOCTEMP", "TEMP_ID", "gid", gid, "tempname", "a", "temptype", 2, "tempused", 0);
		File file = new File("target/doctemp.txt");
		Files.write(file.toPath(), "template".getBytes());
		String annex = ((org.limp.mine.annex.AnnexInfo)new AnnexTool(conn).saveAnnex(file, used, "WF_DOCTEMP", false).get(0)).getID();

		List all = manager.getDocTemp(gid);
		// Template "a" comes first and has no annex, so its ANNEXID is null.
		assertEquals("a", ((Map)all.get(0)).get("TEMP_NAME"));
		assertNull(((Map)all.get(0)).get("ANNEXID"));
		assertEquals(annex, ((Map)all.get(1)).get("ANNEXID"));
		// Only templates with tempused 1 appear, keyed by their type "1". getDocTemp(2, gid) keeps
		// only type 2.
		Map inUse = manager.getDocTempInUsed(gid);
		assertEquals(1, inUse.size());
		assertEquals(annex, ((Map)inUse.get("1")).get("ANNEXID"));
		assertEquals(1, manager.getDocTemp(2, gid).size());
	}

	@Test
	public void listAddressesAndBlankSteps() throws Exception {
		// An empty key gives the personal pending list with no key parameter.
		assertEquals("/flowlist.do?method=mypendinglist", WorkflowManager.getPendingURL(""));
		assertEquals("/flowlist.do?method=pendinglist&key=document", WorkflowManager.getPendingURL("document"));
		assertEquals("/flowlist.do?method=mydonelist&key=document", WorkflowManager.getDoneURL("document"));
		assertEquals("/flowlist.do?method=myencycliclist&key=document", WorkflowManager.getEncyclicURL("document"));
		assertEquals("/flowlist.do?method=mycclist&key=document", WorkflowManager.getCCURL("document"));

		// With no arguments the step has id "" and number 0. Given a flow and 2, it has id "0",
		// inner "2" and type "1".
		WStep blank = WorkflowManager.getTempStep();
		assertEquals("", blank.id());
		assertEquals(0, blank.ino());
		WStep inner = WorkflowManager.getTempStep(manager.getWFlowById(gid), 2);
		assertEquals("0", inner.id());
		assertEquals("2", inner.inner());
		assertEquals("1", inner.itype());
	}
}
