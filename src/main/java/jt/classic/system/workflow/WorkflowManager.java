/*
 * Loads, edits, copies, exports and imports workflow definitions stored in the WF_CATEGORY,
 * WF_STEP, WF_TREND, WF_BYWHAT and WF_HANDLE tables, using the trimmer and trimmerI query helpers
 * and the connection conn inherited from SimpleManager. getWFlowById is the central loader: it
 * reads the category row, resolves its bound WObject, and builds WStepImpl objects for active
 * steps with their transitions, predecessor ids, conditions, handle rules and table-view settings
 * before reloading a WFlowImpl. getWFlowByKey, getStepByID, synFromFlowDrawing, copy and export
 * all start from that loaded flow. The writers (synFromFlowDrawing, copy, inport) save steps first
 * and record old-to-new step ids, because the transition, condition and handle rows they insert
 * afterwards refer to the new ids. Static helpers build list-page URLs and placeholder steps that
 * never touch the database.
 */
package jt.classic.system.workflow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jt.classic.system.ISystem;
import jt.classic.system.SimpleManager;
import jt.classic.system.tableview.TableView;
import jt.classic.system.tableview.TableViewCenter;
import jt.classic.system.user.IUser;
import jt.classic.system.utils.AnnexTool;
import jt.classic.system.workflow.impl.WFlowImpl;
import jt.classic.system.workflow.impl.WHandleImpl;
import jt.classic.system.workflow.impl.WStepImpl;
import jt.classic.system.workflow.impl.WTrendImpl;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.limp.basework.SimpleBean;
import org.limp.basework.SimpleBean4Table;
import org.limp.basework.analyzer.TableRegisterCenter;
import org.limp.basework.console.XSystemConfig;
import org.limp.basework.impl.SimpleBean4TableImpl;
import org.limp.basework.impl.SimpleBeanImpl;
import org.limp.basework.tools.BaseworkUtil;
import org.limp.mine.DataTrimmerI.DataItemList;
import org.limp.mine.RandomUtil;
import org.limp.mine.StringTool;
import org.limp.mine.annex.AnnexInfo;

/**
 * 工作流管理器。
 */
public class WorkflowManager extends SimpleManager {

	/**
	 * Binds this manager to the given JDBC connection through SimpleManager, which the inherited
	 * query helpers and the AnnexTool and BaseworkUtil calls below use.
	 */
	public WorkflowManager(Connection conn) {
		super(conn);
	}
	
	public WorkflowManager() { }

	/**
	 * Returns true when at least one WF_CATEGORY row already uses this key; inport calls it so
	 * that a duplicate flow key is rejected before any row is written.
	 */
	public boolean containsKey(String key){
		String sql = "SELECT * FROM WF_CATEGORY WHERE CG_KEY = ?";
		DataItemList dil = trimmerI.createDIL();
		dil.set(key);
		return trimmerI.haveMoreData(sql, dil);
	}
	
	/**
	 * 删除工作流定义。
	 * 
	 * @param gid            工作流分类ID
	 * @throws WorkflowException
	 */
	public void deleteFlow(String gid) throws WorkflowException{
		// The id is concatenated straight into the SQL text below, so only a whole-string integer
		// with an optional leading minus is accepted; for example "12" passes while "12a", "" or
		// null end in a WorkflowException.
		if( !isNumericId(gid) ){
			throw new WorkflowException("删除流程定义出现异常");
		}
		// The five statements are joined with ';' and sent as one batch. Trends and handles are
		// removed first because their subqueries look up S_ID in WF_STEP; if the step rows went
		// first, those subqueries would match nothing and the child rows would remain.
		StringBuffer sql = new StringBuffer();
		sql.append(new StringBuilder("DELETE FROM WF_TREND WHERE S_ID IN (SELECT S_ID FROM WF_STEP WHERE CG_ID = ")
					.append(gid).append(");").toString());
		sql.append(new StringBuilder("DELETE FROM WF_TREND WHERE TREND_ID IN (SELECT S_ID FROM WF_STEP WHERE CG_ID = ")
					.append(gid).append(");").toString());
		sql.append(new StringBuilder("DELETE FROM WF_HANDLE WHERE S_ID IN (SELECT S_ID FROM WF_STEP WHERE CG_ID = ")
					.append(gid).append(");").toString());
		sql.append(new StringBuilder("DELETE FROM WF_STEP WHERE CG_ID = ").append(gid).append(";").toString());
		sql.append(new StringBuilder("DELETE FROM WF_CATEGORY WHERE CG_ID = ").append(gid).append(";").toString());
		// The flow's drawing file is removed only when the batch succeeds. Its path is
		// XiorkFlow/processes/<gid>.xml under the XSYSTEM_REALPATH setting, and File.delete
		// reports a missing file by returning false, which is ignored here.
		if( !trimmer.executeBatch(sql.toString()) ){
			throw new WorkflowException("删除流程定义出现异常");
		}else{
			String realPath = XSystemConfig.config().getProperty("XSYSTEM_REALPATH");
			File root = new File(realPath, "XiorkFlow");
			File xmlFile = new File(new File(root, "processes"), gid + ".xml");
			xmlFile.delete();
		}
	}
	
	/**
	 * 得到工作流模板。
	 * 
	 * @param   id             工作流分类ID
	 * @return  得到的流程模板
	 * @throws  WorkflowException
	 */
	public WFlow getWFlowById(String id) throws WorkflowException{
		// Returns null when no category row has this id; otherwise every value put into info below
		// becomes input to WFlowImpl.reload.
		String sql = "SELECT * FROM WF_CATEGORY WHERE CG_ID = ?";
		DataItemList dil = trimmerI.createDIL();
		dil.set(id);
		Map info = trimmerI.searchSingleData(sql, dil);
		WFlow flow = null;
		if( info != null ){
			flow = new WFlowImpl();
			// OBJ_NAME holds the key of the business object the flow is bound to; any lookup
			// failure in WObjectRegister is rethrown as a WorkflowException, so no partly built
			// flow is returned.
			String okey = (String)info.get("OBJ_NAME");
			WObjectRegister register = WObjectRegister.getInstance();
			WObject obj = null;
			try {
				obj = register.findWObject(okey);
				info.put("OBJECT", obj);
			} catch (Exception ex) {
				throw new WorkflowException("get workflow object error.", ex);
			}
			String opinionTable = StringTool.checkString( info.get("OPINION_TABLE") );
			info.put("OPINIONTABLE", opinionTable);
			// The same single object is also stored as a one-element list under OBJECTS.
			List list = new ArrayList();
			list.add(obj);
			info.put("OBJECTS", list);
			// 获得流程中全部步骤
			sql = "SELECT * FROM WF_STEP WHERE CG_ID = ? ORDER BY S_NO ASC";
			List s = trimmerI.searchMultiData(sql, dil);
			// MAXSTEPNO counts every step row, including invalidated ones with S_STATUS -1, while
			// STEPS below holds only S_STATUS 0 rows; a flow with five rows, one invalidated,
			// gives MAXSTEPNO "5" and four steps.
			info.put("MAXSTEPNO", String.valueOf( s.size() ));
			
			sql = "SELECT * FROM WF_STEP WHERE CG_ID = ? AND S_STATUS = 0";
			List steps = trimmerI.searchMultiData(sql, dil);
			for( int i = 0; i < steps.size(); i++ ){
				Map temp = (Map)steps.get(i);
				String sid = (String)temp.get("S_ID");
				// Conditions from this step are stored twice: as a map keyed by T_STEPID for
				// lookup by target step, and as the plain row list that copy and export later read
				// back under "bywhatList".
				sql = "SELECT * FROM WF_BYWHAT WHERE F_STEPID = ?";
				Map bywhatMap = trimmerI.searchSymmetricalMap(sql, "T_STEPID", new Object[]{sid});
				temp.put("bywhat", bywhatMap);
				List bywhatList = trimmerI.searchMultiData(sql, new Object[]{sid});
				temp.put("bywhatList", bywhatList);
				// S_LASTID holds the ids of steps that have a trend into this one, or null when
				// there are none.
				String lastid[] = getStepLastID(sid);
				temp.put("S_LASTID", lastid);
				List trends = getStepTrend(sid);
				temp.put("TRENDS", trends);
				List handles = getStepHandle(sid);
				temp.put("HANDLES", handles);
				// S_TABLEVIEW is a comma-separated list of table-view ids; each is resolved
				// through TableViewCenter and only the ones found get handle settings, while
				// missing ones are reported on stderr and skipped.
				String tableView = StringTool.checkString( temp.get("S_TABLEVIEW") );
				if( !tableView.equals("") ){
					Map allHandleTypeMap = new HashMap();
					List<TableView> tableViewList = new ArrayList<TableView>();
					String tableViewStr[] = tableView.split(",");
					for( int j = 0; j < tableViewStr.length; j++ ){
						TableView tv = TableViewCenter.getInstance().getTableView( tableViewStr[j] );
						if( tv != null ){
							tableViewList.add( tv );
							// The view-level type is "-1" when no handle row exists; only type "1"
							// makes getStepTableTableHandle return table-level settings, otherwise
							// tableType is null.
							String type = getStepTableViewHandle(sid, tableViewStr[j]);
							Map tableViewTypeMap = new HashMap();
							tableViewTypeMap.put("type", type);
							Map tableTypeMap = getStepTableTableHandle(sid, tableViewStr[j], type);
							tableViewTypeMap.put("tableType", tableTypeMap);
							// HANDLESMAP is keyed by the resolved view's id, each value holding
							// the view's "type" and its "tableType" map.
							allHandleTypeMap.put(tv.id(), tableViewTypeMap);
						}else{
							System.err.println( new StringBuilder("step[").append(sid).append("]'s table-view is missing in flow[")
																  .append( info.get("CG_KEY") ).append("].").toString() );
						}
					}
					temp.put("tableView", tableViewList);
					temp.put("HANDLESMAP", allHandleTypeMap);
				}
				// Each row map in steps is replaced in place by a WStepImpl tied to this flow, so
				// the list stored under STEPS holds WStep objects rather than maps.
				WStep step = new WStepImpl(flow);
				step.reload(temp);
				steps.set(i, step);
			}
			info.put("STEPS", steps);
			// The flow is reloaded only after STEPS is filled, so its reload sees the complete
			// step list.
			flow.reload(info);
		}
		return flow;
	}
	
	/**
	 * 获得流程模板实例,
	 * 通过标识来获取。
	 * @param key
	 * @return
	 * @throws WorkflowException
	 */
	public WFlow getWFlowByKey(String key) throws WorkflowException{
		// Resolves the key to CG_ID and delegates to getWFlowById; an unknown key returns null
		// without further queries.
		String sql = "SELECT CG_ID FROM WF_CATEGORY WHERE CG_KEY = ?";
		Map info = trimmerI.searchSingleData(sql, new Object[]{key});
		WFlow flow = null;
		if( info != null ){
			String id = (String)info.get("CG_ID");
			flow = getWFlowById(id);
		}
		return flow;
	}
	
	/**
	 * 获取工作流程步骤，
	 * 通过步骤 ID 来得到。
	 * @param id
	 * @return
	 */
	public WStep getStepByID(String id){
		WStep step = null;
		// The step's category is found first and the whole flow is loaded, so the returned step
		// carries its transitions and handle rules. A WorkflowException is reported through
		// ISystem.catchException and turned into a null result.
		String sql = "SELECT CG_ID FROM WF_STEP WHERE S_ID = ?";
		Map info = trimmerI.searchSingleData(sql, new Object[]{id});
		if( info != null ){
			String gid = (String)info.get("CG_ID");
			try {
				WFlow flow = this.getWFlowById(gid);
				step = flow.istep(id);
			} catch (WorkflowException ex) {
				ISystem.catchException(this, ex);
			}
		}
		return step;
	}
	
	/**
	 * Applies a flow-drawing XML document to the flow with this key: steps are matched by number
	 * and updated or inserted, transitions are rebuilt, and steps missing from the drawing are
	 * deleted.
	 */
	public void synFromFlowDrawing(String key, String xml) throws WorkflowException{
		try{
			SAXReader reader = new SAXReader();
			reader.setEncoding("UTF-8");
			// This parser feature makes the read fail for any document that contains a DOCTYPE
			// declaration; that failure reaches the catch at the end and becomes a
			// WorkflowException.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = reader.read(new StringReader(xml));
			// Without an Activities element nothing at all is written, not even the transitions.
			Element activities = document.getRootElement().element("Activities");
			// The flow and its step list are loaded before any write, so the removal loop at the
			// end works against the steps as they were before this sync.
			WFlow flow = this.getWFlowByKey(key);
			if( activities != null ){
				// <step no, step id>
				Map newStepMap = new HashMap();
				Iterator iter = activities.elementIterator("Activitie");
				if( iter != null ){
					BaseworkUtil util = new BaseworkUtil();
					while( iter.hasNext() ){
						Element activitie = (Element) iter.next();
						// The drawing's id attribute is treated as the step number S_NO and must
						// parse as an int at istepByNo; a non-numeric id aborts the sync.
						String stepno = StringTool.checkString( activitie.attributeValue("id") );
						String steptype = StringTool.checkString( activitie.attributeValue("type") );
						String stepname = StringTool.checkString( activitie.attributeValue("name") );
						String xCoordinate = StringTool.checkString( activitie.attributeValue("xCoordinate") );
						String yCoordinate = StringTool.checkString( activitie.attributeValue("yCoordinate") );
						// The drawing's node type becomes the stored step type: START_NODE gives
						// "0", END_NODE gives "-1", and every other value gives "1".
						if( steptype.equals("START_NODE") ){
							steptype = "0";
						}else if( steptype.equals("END_NODE") ){
							steptype = "-1";
						}else{
							steptype = "1";
						}
						SimpleBean sb = new SimpleBeanImpl();
						// A step with the same number in the loaded flow is updated in place;
						// otherwise a new WF_STEP row is inserted.
						WStep step = flow.istepByNo( Integer.parseInt(stepno) );
						if( step != null ){
							String stepid = step.id();
							newStepMap.put(stepno, stepid);
							sb.getResource().put("xc", xCoordinate);
							sb.getResource().put("yc", yCoordinate);
							sb.getResource().put("iname", stepname);
							sb.getResource().put("itype", steptype);
							// An existing step keeps its key; a random 10-character key is
							// generated only when the stored key is empty.
							if( step.ikey().equals("") ){
								sb.getResource().put("ikey", RandomUtil.getRandomString(10));
							}
							sb.getResource().put("sid", stepid);
							// Setting istatus to "0" reactivates a step that was previously
							// invalidated.
							sb.getResource().put("istatus", "0");
							util.manualUpdate("WF_STEP", sb, conn);
							// trends are rebuilt from the drawing's transitions below
							String sql = new StringBuilder("DELETE FROM WF_TREND WHERE S_ID = ").append(stepid).toString();
							sql += ";DELETE FROM WF_TREND WHERE TREND_ID = " + stepid;
							// Both outgoing and incoming trends of the matched step are dropped,
							// so a transition survives only if the drawing lists it again.
							trimmer.executeBatch(sql);
						}else{
							sb.getResource().put("xc", xCoordinate);
							sb.getResource().put("yc", yCoordinate);
							sb.getResource().put("ino", stepno);
							sb.getResource().put("iname", stepname);
							sb.getResource().put("itype", steptype);
							// A new step always gets a random 10-character key, range type "1",
							// the flow's id and status "0"; the generated S_ID is read back from
							// the saved row.
							sb.getResource().put("ikey", RandomUtil.getRandomString(10));
							sb.getResource().put("irangetype", "1");
							sb.getResource().put("gid", flow.id());
							sb.getResource().put("istatus", "0");
							Map result = util.manualSave("WF_STEP", sb, conn);
							String _stepId = (String)result.get("S_ID");
							newStepMap.put(stepno, _stepId);
						}
					}
				}
				Element transitions = document.getRootElement().element("Transitions");
				if( transitions != null ){
					Iterator iter1 = transitions.elementIterator("Transition");
					if( iter1!=null ){
						while( iter1.hasNext() ){
							Element transition = (Element) iter1.next();
							String tranName = StringTool.checkString( transition.attributeValue("name") );
							String fromStepNo = StringTool.checkString( transition.attributeValue("from") );
							String toStepNo = StringTool.checkString( transition.attributeValue("to") );
							String fromStepId = (String)newStepMap.get(fromStepNo);
							String toStepId = (String)newStepMap.get(toStepNo);
							// The transition name is quoted as an SQL literal with each single
							// quote doubled, so a name such as it's is stored as the literal
							// 'it''s'.
							String sql = new StringBuilder("INSERT INTO WF_TREND (S_ID,TREND_ID,TREND_NAME) VALUES (")
											.append(fromStepId).append(",").append(toStepId)
											.append(",'").append(tranName.replace("'", "''")).append("')").toString();
							// A failed insert stops the sync with a WorkflowException, leaving the
							// remaining transitions and the step removal unprocessed.
							if( !trimmer.execute(sql) ){
								throw new WorkflowException("synchronize workflow xml from drawing error, " +
										"failure to insert workflow trend.");
							}
						}
					}
				}
				// remove steps that are no longer in the drawing.
				List steps = flow.isteps();
				for( int i = 0; i < steps.size(); i++ ){
					WStep step = (WStep)steps.get(i);
					if( !newStepMap.containsKey( String.valueOf(step.ino()) ) ){
						this.deleteStep( step.id() );
					}
				}
			}
		}catch( Exception ex ){
			// Every failure in the sync, whether from parsing, number conversion, saving or
			// deleting, reaches the caller as a WorkflowException that carries the cause.
			throw new WorkflowException("synchronize workflow xml from drawing error.", ex);
		}
	}
	
	/**
	 * Returns true when the flow has a step row with this number, whatever its status.
	 */
	public boolean exitsStep(String flowid, String stepno){
		String sql = "SELECT * FROM WF_STEP WHERE CG_ID = ? AND S_NO = ?";
		DataItemList dil = trimmerI.createDIL();
		dil.set(flowid);
		dil.set(stepno);
		return trimmerI.haveMoreData(sql, dil);
	}
	
	/**
	 * Returns the raw WF_STEP row for this flow and step number, or null when there is none.
	 */
	public Map getStepByNo(String flowid, String stepno){
		String sql = "SELECT * FROM WF_STEP WHERE CG_ID = ? AND S_NO = ?";
		return trimmerI.searchSingleData(sql, new Object[]{ flowid, stepno });
	}
	
	/**
	 * Returns true when a trend row links the first step to the second in that direction only.
	 */
	public boolean exitsTrend(String fromStepId, String toStepId){
		String sql = "SELECT * FROM WF_TREND WHERE S_ID = ? AND TREND_ID = ?";
		DataItemList dil = trimmerI.createDIL();
		dil.set(fromStepId);
		dil.set(toStepId);
		return trimmerI.haveMoreData(sql, dil);
	}
	
	/**
	 * Returns the raw WF_TREND row for the directed pair, or null when no such row exists.
	 */
	public Map getTrend(String fromStepId, String toStepId){
		String sql = "SELECT * FROM WF_TREND WHERE S_ID = ? AND TREND_ID = ?";
		return trimmerI.searchSingleData(sql, new Object[]{ fromStepId, toStepId });
	}
	
	/**
	 * Must match the whole string: "007" and "-3" pass, while null, "", "1 2" and "12;" fail.
	 * Callers rely on this before concatenating ids into SQL.
	 */
	private static boolean isNumericId(String id){
		return id != null && id.matches("-?\\d+");
	}
	
	/**
	 * 删除工作流步骤。
	 * 
	 * @param id
	 * @throws WorkflowException
	 */
	public void deleteStep(String id) throws WorkflowException{
		// The same integer check as deleteFlow applies, because the id is concatenated into the
		// statements below.
		if( !isNumericId(id) ){
			throw new WorkflowException(new StringBuilder("delete workflow step['")
											.append(id).append("'] error.").toString());
		}
		// A step counts as in use when any WF_ACTIVITY row refers to it; then nothing is deleted
		// and the method throws with an "in used" message instead.
		String sql1 = "SELECT A_ID FROM WF_ACTIVITY WHERE S_ID = ?";
		DataItemList dil = trimmerI.createDIL();
		dil.set(id);
		if( !trimmerI.haveMoreData(sql1, dil) ){
			// The step row, its outgoing and incoming trends and its handle rows are removed in
			// one batch; a false result from executeBatch becomes a WorkflowException.
			StringBuffer sql = new StringBuffer();
			sql.append(new StringBuilder("DELETE FROM WF_STEP WHERE S_ID =").append(id).toString());
			sql.append(";");
			sql.append(new StringBuilder("DELETE FROM WF_TREND WHERE S_ID = ").append(id).toString());
			sql.append(";");
			sql.append(new StringBuilder("DELETE FROM WF_TREND WHERE TREND_ID = ").append(id).toString());
			sql.append(";");
			sql.append(new StringBuilder("DELETE FROM WF_HANDLE WHERE S_ID = ").append(id).toString());
			if( !trimmer.executeBatch(sql.toString()) ){
				throw new WorkflowException(new StringBuilder("delete workflow step['")
												.append(id).append("'] error.").toString());
			}
		}else{
			throw new WorkflowException(new StringBuilder("workflow step['")
										  .append(id).append("'] in used.").toString());
		}
	}
	
	/**
	 * Marks a step inactive with S_STATUS -1 instead of deleting it; getWFlowById then leaves it
	 * out of STEPS but still counts it in MAXSTEPNO.
	 */
	public void invalidateStep(String id) throws WorkflowException{
		if( !isNumericId(id) ){
			throw new WorkflowException(new StringBuilder("invalidate workflow step['")
											.append(id).append("'] error.").toString());
		}
		StringBuffer sql = new StringBuffer();
		sql.append(new StringBuilder("UPDATE WF_STEP SET S_STATUS = -1 WHERE S_ID =").append(id).toString());
		if( !trimmer.executeBatch( sql.toString() ) ){
			throw new WorkflowException(new StringBuilder("invalidate workflow step['")
			  								.append(id).append("'] error.").toString());
		}
	}
	
	/**
	 * Restores S_STATUS to 0, which makes getWFlowById load the step again.
	 */
	public void validateStep(String id) throws WorkflowException{
		if( !isNumericId(id) ){
			throw new WorkflowException(new StringBuilder("validate workflow step['")
											.append(id).append("'] error.").toString());
		}
		StringBuffer sql = new StringBuffer();
		sql.append(new StringBuilder("UPDATE WF_STEP SET S_STATUS = 0 WHERE S_ID =").append(id).toString());
		if( !trimmer.executeBatch( sql.toString() ) ){
			throw new WorkflowException(new StringBuilder("validate workflow step['")
			  								.append(id).append("'] error.").toString());
		}
	}
	
	/**
	 * Collects the source step of every trend that targets this step. With trends 3→7 and 5→7,
	 * calling it for 7 gives ["3","5"]; with none it returns null rather than an empty array.
	 */
	private String[] getStepLastID(String id){
		String[] lastid = null;
		String sql = "SELECT S_ID FROM WF_TREND WHERE TREND_ID = ?";
		List list = trimmerI.searchMultiData(sql, new Object[]{id});
		if( list != null && !list.isEmpty() ){
			lastid = new String[list.size()];
			for( int i = 0; i < list.size(); i++ ){
				Map temp = (Map)list.get(i);
				lastid[i] = (String)temp.get("S_ID");
			}
		}
		return lastid;
	}
	
	/**
	 * 通过ID，得到步骤编号。
	 * @param id
	 * @return
	 */
	private String getStepNO(String id){
		// "0" is the fallback when no step has this id, for example when a trend points at a
		// removed step.
		String no = "0";
		String sql = "SELECT S_NO FROM WF_STEP WHERE S_ID = ?";
		Map info = trimmerI.searchSingleData(sql, new Object[]{id});
		if( info != null ){
			no = (String)info.get("S_NO");
		}
		return no;
	}
	
	/**
	 * 根据当前步骤ID，获得相关连接工作流程步骤
	 * @param sid
	 * @return
	 */
	private List getStepTrend(String sid){
		// Trends are ordered by TREND_SORT; each row gains the step numbers of both ends, S_NO and
		// T_NO, through two extra lookups, then is replaced in place by a WTrendImpl.
		String sql = "SELECT * FROM WF_TREND WHERE S_ID = ? ORDER BY TREND_SORT ASC";
		List list = trimmerI.searchMultiData(sql, new Object[]{sid});
		for( int i = 0; i < list.size(); i++ ){
			Map temp = (Map)list.get(i);
			String tid = (String)temp.get("TREND_ID");
			String sno = getStepNO(sid);
			String tno = getStepNO(tid);
			temp.put("S_NO", sno);
			temp.put("T_NO", tno);
			WTrend trend = new WTrendImpl();
			trend.reload(temp);
			list.set(i, trend);
		}
		return list;
	}
	
	/**
	 * 得到步骤的操作类型。
	 * 
	 * @param sid 当前步骤ID
	 * @return
	 */
	private List getStepHandle(String sid){
		// Returns the step's WF_HANDLE rows with each one replaced in place by a WHandleImpl; an
		// empty result is returned as the same empty list.
		String sql = "SELECT * FROM WF_HANDLE WHERE S_ID = ?";
		List list = trimmerI.searchMultiData(sql, new Object[]{sid});
		if( list != null && !list.isEmpty() ){
			TableRegisterCenter.getInstance();
			for( int i = 0; i < list.size(); i++ ){
				Map temp = (Map)list.get(i);
				WHandle handle = new WHandleImpl();
				handle.reload(temp);
				list.set(i, handle);
			}
		}
		return list;
	}
	
	/**
	 * 得到在步骤中某一个表视图的操作类型。
	 * 
	 * @param sid 当前步骤ID
	 * @return
	 */
	private String getStepTableViewHandle(String sid, String tableViewID){
		// The view-level rule is the row whose OBJ_TABLE and OBJ_ITEM both equal the view id,
		// which is why the id is bound twice; "-1" marks a view with no such rule.
		String sql = "SELECT H_TYPE FROM WF_HANDLE WHERE S_ID = ? AND OBJ_TABLE = ? AND OBJ_ITEM = ?";
		Map map = trimmerI.searchSingleData(sql, new Object[]{ sid, tableViewID , tableViewID});
		String type = "-1";
		if( map != null ){
			type = (String)map.get("H_TYPE");
		}
		return type;
	}
	
	/**
	 * Builds table-level settings only when the view-level type is "1"; for any other type, or
	 * when no table rows exist, the result is null.
	 */
	private Map getStepTableTableHandle(String sid, String tableViewID, String tableViewType){
		String type = tableViewType;
		Map info = null;
		if( type.equals("1") ){
			// Table-level rows sit under the view id as OBJ_TABLE and name a table in OBJ_ITEM;
			// the view's own row is excluded by OBJ_ITEM <> view id.
			String sql = "SELECT H_TYPE, OBJ_ITEM FROM WF_HANDLE WHERE S_ID = ? AND OBJ_TABLE = ? AND OBJ_ITEM <> ?";
			List list = trimmerI.searchMultiData(sql, new Object[]{ sid, tableViewID , tableViewID});
			if( list !=null && !list.isEmpty() ){
				info = new HashMap();
				for( int i = 0; i< list.size(); i++){
					Map map = (Map)list.get(i);
					String tableType = (String)map.get("H_TYPE");
					String tableName = (String)map.get("OBJ_ITEM");
					info.put("type", tableType);
					if( tableType.equals("1") ){
						sql = "SELECT H_TYPE, OBJ_ITEM FROM WF_HANDLE WHERE S_ID = ? AND OBJ_TABLE = ? AND OBJ_ITEM <> ?";
						// Column rules for a table are rows whose OBJ_TABLE is that table name,
						// collected as a map from OBJ_ITEM to H_TYPE under "columnType".
						Map columnTypeMap = trimmerI.searchSymmetricalData(sql, "OBJ_ITEM", "H_TYPE", new Object[]{ sid, tableName , tableName});
						info.put("columnType", columnTypeMap);
					}
				}
			}
		}
		return info;
	}
	
	/**
	 * Returns the WF_NUMBER_TYPE rows for the given owner type and business-object key, possibly
	 * an empty list.
	 */
	public List getNumberType(String type, String objkey){
		String sql = "SELECT * FROM WF_NUMBER_TYPE WHERE OBJ_TYPE = ? AND WOBJECT = ?";
		DataItemList dil = trimmerI.createDIL();
		dil.set(type);
		dil.set(objkey);
		return trimmerI.searchMultiData(sql, dil);
	}
	
	public Map getDefaultNumber4User(IUser user, String objkey){
		// The user's group ids come as a comma-separated string and are tried from last to first;
		// for "1,4,9" the lookups run for 9, then 4, then 1, and the first GROUP row found wins.
		// The result is null when no group matches.
		String[] strs = user.igroupflumeid(",").split(",");
		Map info = null;
		for( int c = strs.length; c>0; c-- ){
			String str = strs[c-1];
			String sql = "SELECT * FROM WF_NUMBER_TYPE WHERE OBJ_TYPE = ? AND OBJ_ID = ? AND WOBJECT = ?";
			DataItemList dil = trimmerI.createDIL();
			dil.set("GROUP");
			dil.set(str);
			dil.set(objkey);
			Map temp = trimmerI.searchSingleData(sql, dil);
			if( temp != null ){
				info = temp;
				break;
			}
		}
		return info;
	}
	
	/**
	 * Lists the flow's document templates by name; each row that has attachments in WF_DOCTEMP
	 * gains ANNEXID, the id of its first attachment, and rows without one are left without that
	 * key.
	 */
	public List getDocTemp(String gid){
		String sql = "SELECT * FROM WF_DOCTEMP WHERE CG_ID = ? ORDER BY TEMP_NAME";
		List resultList = trimmerI.searchMultiData(sql, new Object[]{gid});
		if( !resultList.isEmpty() ){
			AnnexTool tool = new AnnexTool(conn);
			for( int i = 0; i < resultList.size(); i++ ){
				Map info = (Map)resultList.get(i);
				String docid = (String)info.get("TEMP_ID");
				AnnexInfo[] annexs = tool.getAnnexs(docid, "WF_DOCTEMP");
				if( annexs!=null && ( annexs.length > 0 ) ){
					info.put("ANNEXID", annexs[0].getID());
				}
			}
		}
		return resultList;
	}
	
	/**
	 * Only templates with TEMP_USED = 1 are returned, keyed by TEMP_TYPE, and each keyed row gains
	 * ANNEXID the same way as getDocTemp.
	 */
	public Map getDocTempInUsed(String gid){
		String sql = "SELECT * FROM WF_DOCTEMP WHERE CG_ID = ? AND TEMP_USED = 1 ORDER BY TEMP_NAME";
		DataItemList dil = trimmerI.createDIL();
		dil.set(gid);
		Map map = trimmerI.searchSymmetricalMap(sql, "TEMP_TYPE", dil);
		if( !map.isEmpty() ){
			AnnexTool tool = new AnnexTool(conn);
			Iterator keys = map.keySet().iterator();
			while( keys.hasNext() ){
				String key = (String)keys.next();
				Map info = (Map)map.get(key);
				String docid = (String)info.get("TEMP_ID");
				AnnexInfo[] annexs = tool.getAnnexs(docid, "WF_DOCTEMP");
				if( annexs!=null && ( annexs.length > 0 ) ){
					info.put("ANNEXID", annexs[0].getID());
				}
			}
		}
		return map;
	}
	
	/**
	 * Templates of one type are ordered with TEMP_USED ascending and then by name, and each row
	 * gains ANNEXID when it has an attachment.
	 */
	public List getDocTemp(int type, String gid){
		String sql = "SELECT * FROM WF_DOCTEMP WHERE TEMP_TYPE = ? AND CG_ID = ? ORDER BY TEMP_USED ASC, TEMP_NAME ASC";
		DataItemList dil = trimmerI.createDIL();
		dil.set(type);
		dil.set(gid);
		List list = trimmerI.searchMultiData(sql, dil);
		if( list != null && !list.isEmpty() ){
			AnnexTool tool = new AnnexTool(conn);
			for( int i = 0; i < list.size(); i++ ){
				Map info = (Map)list.get(i);
				String docid = (String)info.get("TEMP_ID");
				AnnexInfo[] annexs = tool.getAnnexs(docid, "WF_DOCTEMP");
				if( annexs!=null && ( annexs.length > 0 ) ){
					info.put("ANNEXID", annexs[0].getID());
				}
			}
		}
		return list;
	}
	
	/*----------- 取得列表显示地址 -----------*/
	public static String getPendingURL(String key){
		// An empty key returns the generic pending list unchanged. With a key, a WObject that
		// defines a pending view sends the user to pendinglist, for example
		// "/flowlist.do?method=pendinglist&key=doc"; otherwise, and also when the lookup fails,
		// the result is "/flowlist.do?method=mypendinglist&key=doc".
		String url = "/flowlist.do?method=mypendinglist";
		if( !key.equals("") ){
			WObject obj = null;
			WObjectRegister register = WObjectRegister.getInstance();
			try {
				obj = register.findWObject(key);
			} catch (Exception ex) {
				ISystem.catchException(ex);
			}
			if( obj != null && !obj.iview4pending().equals("") ){
				url = new StringBuilder("/flowlist.do?method=pendinglist&key=").
						append(key).toString();
			}else{
				url += new StringBuilder("&key=").append(key).toString();
			}
		}
		return url;
	}
	
	public static String getDoneURL(String key){
		// Follows the same rules as getPendingURL, with iview4done deciding between donelist and
		// mydonelist.
		String url = "/flowlist.do?method=mydonelist";
		if( !key.equals("") ){
			WObject obj = null;
			WObjectRegister register = WObjectRegister.getInstance();
			try {
				obj = register.findWObject(key);
			} catch (Exception ex) {
				ISystem.catchException(ex);
			}
			if( obj != null && !obj.iview4done().equals("") ){
				url = new StringBuilder("/flowlist.do?method=donelist&key=").
						append(key).toString();
			}else{
				url += new StringBuilder("&key=").append(key).toString();
			}
		}
		return url;
	}
	
	public static String getEncyclicURL(String key){
		// Follows the same rules as getPendingURL, with iview4encyclic deciding between
		// encycliclist and myencycliclist.
		String url = "/flowlist.do?method=myencycliclist";
		if( !key.equals("") ){
			WObject obj = null;
			WObjectRegister register = WObjectRegister.getInstance();
			try {
				obj = register.findWObject(key);
			} catch (Exception ex) {
				ISystem.catchException(ex);
			}
			if( obj != null && !obj.iview4encyclic().equals("") ){
				url = new StringBuilder("/flowlist.do?method=encycliclist&key=").
						append(key).toString();
			}else{
				url += new StringBuilder("&key=").append(key).toString();
			}
		}
		return url;
	}
	
	public static String getCCURL(String key){
		// Follows the same rules as getPendingURL, with iview4cc deciding between cclist and
		// mycclist.
		String url = "/flowlist.do?method=mycclist";
		if( !key.equals("") ){
			WObject obj = null;
			WObjectRegister register = WObjectRegister.getInstance();
			try {
				obj = register.findWObject(key);
			} catch (Exception ex) {
				ISystem.catchException(ex);
			}
			if( obj != null && !obj.iview4cc().equals("") ){
				url = new StringBuilder("/flowlist.do?method=cclist&key=").
						append(key).toString();
			}else{
				url += new StringBuilder("&key=").append(key).toString();
			}
		}
		return url;
	}

	/**
	 * 得到一个空的流程步骤。
	 * @return
	 */
	public static WStep getTempStep(){
		// Builds an in-memory placeholder step with no flow, an empty id, number "0" and type "0",
		// and "-1" in each correlation, inner and parameter field; nothing is read from or written
		// to the database.
		Map info = new HashMap();
		info.put("S_ID", "");
		info.put("S_NAME", "");
		info.put("S_NO", "0");
		info.put("S_TYPE", "0");
		info.put("S_CORR", "-1");
		info.put("S_CORRS", "-1");
		info.put("S_INNER", "-1");
		info.put("S_PARA", "-1");
		info.put("S_CORRVALUE", "-1");
		info.put("S_CORRSVALUE", "-1");
		WStep step = new WStepImpl();
		step.reload(info);
		return step;
	}
	
	/**
	 * 得到一个属于指定流程的空步骤。
	 * @param flow
	 * @param inner
	 * @return
	 */
	public static WStep getTempStep(WFlow flow, int inner){
		// Unlike the no-argument variant, this placeholder is tied to the given flow, uses S_ID
		// "0" and type "1", and takes its S_INNER value from the argument.
		Map info = new HashMap();
		info.put("S_ID", "0");
		info.put("S_NAME", "");
		info.put("S_NO", "0");
		info.put("S_TYPE", "1");
		info.put("S_CORR", "-1");
		info.put("S_CORRS", "-1");
		info.put("S_INNER", String.valueOf( inner ));
		info.put("S_PARA", "-1");
		info.put("S_CORRVALUE", "-1");
		info.put("S_CORRSVALUE", "-1");
		WStep step = new WStepImpl(flow);
		step.reload(info);
		return step;
	}
	
	/**
	 * 复制工作流。
	 * @param name                工作流名字
	 * @param key                 工作流标识
	 * @param object              工作流对象标识
	 * @param id                  工作流原标识
	 */
	public void copy(String name, String key, String object, String id) throws WorkflowException{
		// The source is loaded through getWFlowById, so only the steps it placed in STEPS, those
		// with S_STATUS 0, are copied; an unknown id throws before any row is written.
		WFlow flow = this.getWFlowById(id);
		if( flow == null ){
			throw new WorkflowException(new StringBuilder("workflow[")
											.append(id).append("] is not exits.").toString());
		}
		// The new category receives only the given key, name and object key; other category
		// columns from the source are not carried over.
		SimpleBean4Table sbt = new SimpleBean4TableImpl("WF_CATEGORY");
		sbt.getResource().put("ikey", key);
		sbt.getResource().put("iname", name);
		sbt.getResource().put("iobj", object);
		String fid = null;
		BaseworkUtil util = new BaseworkUtil();
		try {
			Map info = util.manualSave1(sbt, conn);
			fid = (String)info.get("CG_ID");
		} catch (Exception ex) {
			throw new WorkflowException(new StringBuilder("copy workflow[")
											.append(id).append("] error.").toString(), ex);
		}
		
		List steps = flow.isteps();
		if( steps!=null && !steps.isEmpty() ){
			// Maps each source step id to its new id. Every step is saved in this first loop so
			// that the second loop can translate both ends of each trend, condition and handle.
			Map oldnewMap = new HashMap();
			for( int i = 0; i < steps.size(); i++ ){
				WStep step = (WStep)steps.get(i);
				SimpleBean4Table stepSBT = new SimpleBean4TableImpl("WF_STEP");
				stepSBT.getResource().put("iname", step.iname());
				stepSBT.getResource().put("itname", step.idefaultTrendName());
				stepSBT.getResource().put("imemo", step.imemo());
				stepSBT.getResource().put("gid", fid);
				stepSBT.getResource().put("ino", step.ino());
				// Each copied step gets a fresh random key instead of the source step's key.
				stepSBT.getResource().put("ikey", RandomUtil.getRandomString(10));
				stepSBT.getResource().put("xc", step.ixCoordinate());
				stepSBT.getResource().put("yc", step.iyCoordinate());
				stepSBT.getResource().put("itype", step.itype());
				stepSBT.getResource().put("isroleid", step.iroleids());
				stepSBT.getResource().put("isrolename", step.irolenames());
				stepSBT.getResource().put("isguid", step.iguids());
				stepSBT.getResource().put("isguname", step.igunames());
				stepSBT.getResource().put("iscorr", step.iscorr());
				stepSBT.getResource().put("ipara", step.ipara());
				stepSBT.getResource().put("iparavalue", step.iparavalue());
				stepSBT.getResource().put("iinner", step.inner());
				stepSBT.getResource().put("itrans", step.itrans()?"1":"0");
				stepSBT.getResource().put("isenders", step.isenders());
				stepSBT.getResource().put("icc", step.icc());
				stepSBT.getResource().put("iopinion", step.iopinion()?"1":"0");
				stepSBT.getResource().put("iopinionview", step.iopinionView());
				stepSBT.getResource().put("iopinionquery", step.iopinionQuery()?"1":"0");
				stepSBT.getResource().put("ired", step.getResource().get("S_RED"));
				stepSBT.getResource().put("istamp", step.getResource().get("S_STAMP"));
				stepSBT.getResource().put("iprint", step.getResource().get("S_PRINT"));
				stepSBT.getResource().put("iback", step.getResource().get("S_BACK"));
				stepSBT.getResource().put("isd", step.getResource().get("S_SD"));
				stepSBT.getResource().put("istableview", step.getResource().get("S_TABLEVIEW"));
				stepSBT.getResource().put("iplugxml", step.iplugXML());
				stepSBT.getResource().put("istatus", step.istatus());
				String sid = null;
				try {
					Map info = util.manualSave1(stepSBT, conn);
					sid = (String)info.get("S_ID");
				} catch (Exception ex) {
					throw new WorkflowException(new StringBuilder("copy workflow[")
													.append(id).append("] step error.").toString(), ex);
				}
				oldnewMap.put(step.id(), sid);
			}
			// copy trends, conditions and handles
			for( int i = 0; i < steps.size(); i++ ){
				WStep step = (WStep)steps.get(i);
				List trends = step.itrend();
				if( trends!=null && !trends.isEmpty() ){
					for( int j = 0; j < trends.size(); j++ ){
						WTrend trend = (WTrend)trends.get(j);
						SimpleBean4Table trendSBT = new SimpleBean4TableImpl("WF_TREND");
						// Both ends are translated through oldnewMap, so each copied trend links
						// the new steps rather than the source ones.
						trendSBT.getResource().put("sid", oldnewMap.get(trend.istepid()));
						trendSBT.getResource().put("tid", oldnewMap.get(trend.itrendid()));
						trendSBT.getResource().put("tname", trend.itrendname());
						trendSBT.getResource().put("tsort", trend.itrendno());
						trendSBT.getResource().put("tselect", trend.iselect()?"1":"0");
						try {
							util.manualSave1(trendSBT, conn);
						} catch (Exception ex) {
							throw new WorkflowException(new StringBuilder("copy workflow[")
															.append(id).append("] trend error.").toString(), ex);
						}
					}
				}
				// The condition rows are the raw WF_BYWHAT maps that getWFlowById stored under
				// "bywhatList", so column names such as F_STEPID are read directly.
				List bywhatList = (List)step.getResource().get("bywhatList");
				if( bywhatList!=null && !bywhatList.isEmpty() ){
					for( int j = 0; j < bywhatList.size(); j++ ){
						Map bywhatMap = (Map)bywhatList.get(j);
						SimpleBean4Table bywhatBean = new SimpleBean4TableImpl("WF_BYWHAT");
						bywhatBean.getResource().put("fstepid", oldnewMap.get(bywhatMap.get("F_STEPID")));
						bywhatBean.getResource().put("tstepid", oldnewMap.get(bywhatMap.get("T_STEPID")));
						bywhatBean.getResource().put("trendname", bywhatMap.get("TRENDNAME"));
						bywhatBean.getResource().put("bywhat", bywhatMap.get("BYWHAT"));
						bywhatBean.getResource().put("yesorno", bywhatMap.get("YESORNO"));
						bywhatBean.getResource().put("ynresponse", bywhatMap.get("YNRESPONSE"));
						try {
							util.manualSave1(bywhatBean, conn);
						} catch (Exception ex) {
							throw new WorkflowException(new StringBuilder("copy workflow[")
															.append(id).append("] bywhat error.").toString(), ex);
						}
					}
				}
				List handleList = (List)step.getResource().get("HANDLES");
				if( handleList !=null && !handleList.isEmpty() ){
					for( int j = 0; j < handleList.size(); j++ ){
						WHandle handle = (WHandle)handleList.get(j);
						SimpleBean4Table handleBean = new SimpleBean4TableImpl("WF_HANDLE");
						handleBean.getResource().put("oitem", handle.item());
						handleBean.getResource().put("htype", handle.itype());
						handleBean.getResource().put("otable", handle.itemtable());
						// Handle rows are read from the HANDLES list that getWFlowById filled,
						// with the owning step id translated to the new step.
						handleBean.getResource().put("sid", oldnewMap.get(handle.istepid()));
						try {
							util.manualSave1(handleBean, conn);
						} catch (Exception ex) {
							throw new WorkflowException(new StringBuilder("copy workflow[")
															.append(id).append("] handle error.").toString(), ex);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 导出工作流。
	 * @param flow
	 * @return
	 * @throws WorkflowException
	 */
	public String export(WFlow flow) throws WorkflowException {
		// Serializes a loaded flow to a JSON string that inport can read back; a null flow throws,
		// because there is nothing to export.
		if( flow == null ){
			throw new WorkflowException("workflow is not exits.");
		}
		Map jsonMap = new HashMap();
		jsonMap.put("key", flow.ikey());
		jsonMap.put("name", flow.iname());
		// The bound business object is exported by its key only; inport writes that key back as
		// iobj.
		jsonMap.put("object", flow.iobject().ikey());
		jsonMap.put("desc", flow.imemo());
		jsonMap.put("plugjs", flow.getResource().get("CG_JS"));
		jsonMap.put("plugcss", flow.getResource().get("CG_CSS"));
		jsonMap.put("opinion", flow.iopinionTable());
		jsonMap.put("opinionlist", flow.iopinionQuery());
		jsonMap.put("keepdata", flow.keepData() ? "1" : "0");
		List steps = flow.isteps();
		if( steps!=null && !steps.isEmpty() ){
			List stepJsonList = new ArrayList();
			jsonMap.put("stepList", stepJsonList);
			// Indexes each step's JSON map by step id so the second pass can attach trend,
			// condition and handle lists to the right step.
			Map stepJsonMap = new HashMap();
			for( int i = 0; i < steps.size(); i++ ){
				WStep step = (WStep)steps.get(i);
				Map stepJson = new HashMap();
				stepJsonMap.put(step.id(), stepJson);
				// Step, trend, condition and handle ids are exported as they are; inport uses this
				// "id" field to map them to newly generated ids.
				stepJson.put("id", step.id());
				stepJson.put("name", step.iname());
				stepJson.put("tname", step.idefaultTrendName());
				stepJson.put("memo", step.imemo());
				stepJson.put("no", step.ino());
				stepJson.put("key", step.ikey());
				stepJson.put("xc", step.ixCoordinate());
				stepJson.put("yc", step.iyCoordinate());
				stepJson.put("type", step.itype());
				stepJson.put("roleid", step.iroleids());
				stepJson.put("rolename", step.irolenames());
				stepJson.put("guid", step.iguids());
				stepJson.put("guname", step.igunames());
				stepJson.put("iscorr", step.iscorr());
				stepJson.put("para", step.ipara());
				stepJson.put("paravalue", step.iparavalue());
				stepJson.put("inner", step.inner());
				stepJson.put("trans", step.itrans()?"1":"0");
				stepJson.put("senders", step.isenders());
				stepJson.put("cc", step.icc());
				stepJson.put("opinion", step.iopinion()?"1":"0");
				stepJson.put("opinionview", step.iopinionView());
				stepJson.put("opinionquery", step.iopinionQuery()?"1":"0");
				stepJson.put("red", step.getResource().get("S_RED"));
				stepJson.put("stamp", step.getResource().get("S_STAMP"));
				stepJson.put("print", step.getResource().get("S_PRINT"));
				stepJson.put("back", step.getResource().get("S_BACK"));
				stepJson.put("backstep", step.getResource().get("S_BACKSTEP"));
				stepJson.put("sd", step.getResource().get("S_SD"));
				stepJson.put("tableview", step.getResource().get("S_TABLEVIEW"));
				stepJson.put("plugxml", step.iplugXML());
				stepJson.put("status", step.istatus());
				stepJsonList.add(stepJson);
			}
			for( int i = 0; i < steps.size(); i++ ){
				WStep step = (WStep)steps.get(i);
				Map stepJson = (Map)stepJsonMap.get(step.id());
				List trends = step.itrend();
				if( trends!=null && !trends.isEmpty() ){
					List trendJsonList = new ArrayList();
					// trendList, bywhatList and handleList are added only when non-empty, so an
					// importer must treat a missing list as empty.
					stepJson.put("trendList", trendJsonList);
					for( int j = 0; j < trends.size(); j++ ){
						WTrend trend = (WTrend)trends.get(j);
						Map trendJson = new HashMap();
						trendJson.put("sid", trend.istepid());
						trendJson.put("tid", trend.itrendid());
						trendJson.put("name", trend.itrendname());
						trendJson.put("sort", trend.itrendno());
						trendJson.put("select", trend.iselect()?"1":"0");
						trendJsonList.add(trendJson);
					}
				}
				List bywhatList = (List)step.getResource().get("bywhatList");
				if( bywhatList!=null && !bywhatList.isEmpty() ){
					List bywhatJsonList = new ArrayList();
					stepJson.put("bywhatList", bywhatJsonList);
					for( int j = 0; j < bywhatList.size(); j++ ){
						Map bywhatMap = (Map)bywhatList.get(j);
						Map bywhatJson = new HashMap();
						bywhatJson.put("fstepid", bywhatMap.get("F_STEPID"));
						bywhatJson.put("tstepid", bywhatMap.get("T_STEPID"));
						bywhatJson.put("trendname", bywhatMap.get("TRENDNAME"));
						bywhatJson.put("bywhat", bywhatMap.get("BYWHAT"));
						bywhatJson.put("yesorno", bywhatMap.get("YESORNO"));
						bywhatJson.put("ynresponse", bywhatMap.get("YNRESPONSE"));
						bywhatJsonList.add(bywhatJson);
					}
				}
				List handleList = (List)step.getResource().get("HANDLES");
				if( handleList !=null && !handleList.isEmpty() ){
					List handleJsonList = new ArrayList();
					stepJson.put("handleList", handleJsonList);
					for( int j = 0; j < handleList.size(); j++ ){
						WHandle handle = (WHandle)handleList.get(j);
						Map handleJson = new HashMap();
						handleJson.put("sid", handle.istepid());
						handleJson.put("item", handle.item());
						handleJson.put("type", handle.itype());
						handleJson.put("table", handle.itemtable());
						handleJsonList.add(handleJson);
					}
				}
			}
		}
		// The map tree is serialized by fastjson; keys with null values are left out by default.
		String jsonString = JSON.toJSONString(jsonMap);
		return jsonString;
	}
	
	/**
	 * 导入工作流。
	 * @param flowJson
	 * @throws WorkflowException
	 */
	public void inport(JSONObject flowJson) throws WorkflowException {
		// Recreates a flow from the JSON that export produces, under new database ids; a null
		// object throws at once.
		if( flowJson == null ){
			throw new WorkflowException("workflow json object is not exits.");
		}
		String key = flowJson.getString("key");
		// A flow whose key already exists is rejected before any row is written.
		if( this.containsKey(key) ){
			throw new WorkflowException(new StringBuilder("workflow(").append(key).append(") already exists.").toString());
		}
		SimpleBean4Table sbt = new SimpleBean4TableImpl("WF_CATEGORY");
		// The JSON fields are the ones export writes, so the two methods must keep the same field
		// names.
		sbt.getResource().put("ikey", flowJson.get("key"));
		sbt.getResource().put("iname", flowJson.get("name"));
		sbt.getResource().put("imemo", flowJson.get("desc"));
		sbt.getResource().put("iobj", flowJson.get("object"));
		sbt.getResource().put("ijs", flowJson.get("plugjs"));
		sbt.getResource().put("icss", flowJson.get("plugcss"));
		sbt.getResource().put("iopinion", flowJson.get("opinion"));
		sbt.getResource().put("iopinionQuery", flowJson.get("opinionlist"));
		sbt.getResource().put("ikeepdata", flowJson.get("keepdata"));
		String fid = null;
		BaseworkUtil util = new BaseworkUtil();
		try {
			Map info = util.manualSave1(sbt, conn);
			fid = (String)info.get("CG_ID");
		} catch (Exception ex) {
			throw new WorkflowException("import workflow error.", ex);
		}
		
		// fastjson returns null for a missing array, which the null check below treats like an
		// empty step list: only the category row is created.
		List steps = flowJson.getJSONArray("stepList");
		if( steps!=null && !steps.isEmpty() ){
			Map oldnewMap = new HashMap();
			for( int i = 0; i < steps.size(); i++ ){
				JSONObject step = (JSONObject)steps.get(i);
				SimpleBean4Table stepSBT = new SimpleBean4TableImpl("WF_STEP");
				stepSBT.getResource().put("iname", step.get("name"));
				stepSBT.getResource().put("itname", step.get("tname"));
				stepSBT.getResource().put("imemo", step.get("memo"));
				stepSBT.getResource().put("gid", fid);
				stepSBT.getResource().put("ino", step.get("no"));
				// Unlike copy, an import keeps the step key from the JSON.
				stepSBT.getResource().put("ikey", step.get("key"));
				stepSBT.getResource().put("xc", step.get("xc"));
				stepSBT.getResource().put("yc", step.get("yc"));
				stepSBT.getResource().put("itype", step.get("type"));
				stepSBT.getResource().put("isroleid", step.get("roleid"));
				stepSBT.getResource().put("isrolename", step.get("rolename"));
				stepSBT.getResource().put("isguid", step.get("guid"));
				stepSBT.getResource().put("isguname", step.get("guname"));
				stepSBT.getResource().put("iscorr", step.get("iscorr"));
				stepSBT.getResource().put("ipara", step.get("para"));
				stepSBT.getResource().put("iparavalue", step.get("paravalue"));
				stepSBT.getResource().put("iinner", step.get("inner"));
				stepSBT.getResource().put("itrans", step.get("trans"));
				stepSBT.getResource().put("isenders", step.get("senders"));
				stepSBT.getResource().put("icc", step.get("cc"));
				stepSBT.getResource().put("iopinion", step.get("opinion"));
				stepSBT.getResource().put("iopinionview", step.get("opinionview"));
				stepSBT.getResource().put("iopinionquery", step.get("opinionquery"));
				stepSBT.getResource().put("ired", step.get("red"));
				stepSBT.getResource().put("istamp", step.get("stamp"));
				stepSBT.getResource().put("iprint", step.get("print"));
				stepSBT.getResource().put("iback", step.get("back"));
				stepSBT.getResource().put("ibackstep", step.get("backstep"));
				stepSBT.getResource().put("isd", step.get("sd"));
				stepSBT.getResource().put("istableview", step.get("tableview"));
				stepSBT.getResource().put("iplugxml", step.get("plugxml"));
				stepSBT.getResource().put("istatus", step.get("status"));
				String sid = null;
				try {
					Map info = util.manualSave1(stepSBT, conn);
					sid = (String)info.get("S_ID");
				} catch (Exception ex) {
					throw new WorkflowException("import workflow step error.", ex);
				}
				// Maps the exported step id to the new one; references to an id not in stepList
				// map to null.
				oldnewMap.put(step.get("id"), sid);
			}
			// import trends, conditions and handles
			for( int i = 0; i < steps.size(); i++ ){
				JSONObject step = (JSONObject)steps.get(i);
				List trends = step.getJSONArray("trendList");
				if( trends!=null && !trends.isEmpty() ){
					for( int j = 0; j < trends.size(); j++ ){
						JSONObject trend = (JSONObject)trends.get(j);
						SimpleBean4Table trendSBT = new SimpleBean4TableImpl("WF_TREND");
						// Both ends of each imported trend are translated from exported ids to the
						// new step ids through oldnewMap.
						trendSBT.getResource().put("sid", oldnewMap.get(trend.get("sid")));
						trendSBT.getResource().put("tid", oldnewMap.get(trend.get("tid")));
						trendSBT.getResource().put("tname", trend.get("name"));
						trendSBT.getResource().put("tsort", trend.get("sort"));
						trendSBT.getResource().put("tselect", trend.get("select"));
						try {
							util.manualSave1(trendSBT, conn);
						} catch (Exception ex) {
							throw new WorkflowException("import workflow error.", ex);
						}
					}
				}
				JSONArray bywhatList = step.getJSONArray("bywhatList");
				if( bywhatList!=null && !bywhatList.isEmpty() ){
					for( int j = 0; j < bywhatList.size(); j++ ){
						JSONObject bywhat = (JSONObject)bywhatList.get(j);
						SimpleBean4Table bywhatBean = new SimpleBean4TableImpl("WF_BYWHAT");
						// Condition endpoints use the same translation, so conditions point at the
						// imported steps.
						bywhatBean.getResource().put("fstepid", oldnewMap.get(bywhat.get("fstepid")));
						bywhatBean.getResource().put("tstepid", oldnewMap.get(bywhat.get("tstepid")));
						bywhatBean.getResource().put("trendname", bywhat.get("trendname"));
						bywhatBean.getResource().put("bywhat", bywhat.get("bywhat"));
						bywhatBean.getResource().put("yesorno", bywhat.get("yesorno"));
						bywhatBean.getResource().put("ynresponse", bywhat.get("ynresponse"));
						try {
							util.manualSave1(bywhatBean, conn);
						} catch (Exception ex) {
							throw new WorkflowException("import workflow bywhat error.", ex);
						}
					}
				}
				JSONArray handleList = step.getJSONArray("handleList");
				if( handleList!=null && !handleList.isEmpty() ){
					for( int j = 0; j < handleList.size(); j++ ){
						JSONObject handle = (JSONObject)handleList.get(j);
						SimpleBean4Table handleBean = new SimpleBean4TableImpl("WF_HANDLE");
						// The owning step is translated the same way; the item, type and table
						// values are copied as exported.
						handleBean.getResource().put("sid", oldnewMap.get(handle.get("sid")));
						handleBean.getResource().put("oitem", handle.get("item"));
						handleBean.getResource().put("htype", handle.get("type"));
						handleBean.getResource().put("otable", handle.get("table"));
						try {
							util.manualSave1(handleBean, conn);
						} catch (Exception ex) {
							throw new WorkflowException("import workflow handle error.", ex);
						}
					}
				}
			}
		}
	}
}
