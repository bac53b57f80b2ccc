/*
 * Restores table contents from an XML backup read from a stream. restore parses the document and,
 * for each table element, checks that the named table is registered and has rows elements, then
 * hands it to restoreTableData. restoreTableData empties the database table and saves each row as
 * a bean built by getSimpleBean, which reads values through getColumnValue. On Oracle it then
 * moves the primary key sequence past the restored keys. After all tables are processed the system
 * is remounted, and the accumulated text log is returned.
 */
package jt.classic.system.table;

import it.sauronsoftware.base64.Base64;

import java.io.InputStream;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jt.classic.system.ISystem;
import jt.classic.system.ISystemException;
import jt.classic.system.database.SystemDataSource;
import jt.classic.system.init.Mounting;
import jt.classic.system.init.SystemMounting;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.limp.basework.Column;
import org.limp.basework.ColumnWrap;
import org.limp.basework.Database;
import org.limp.basework.SimpleBean;
import org.limp.basework.Table;
import org.limp.basework.analyzer.TableRegisterCenter;
import org.limp.basework.impl.SimpleBeanImpl;
import org.limp.basework.tools.BaseworkUtil;
import org.limp.mine.DataTrimmer;
import org.limp.mine.StringTool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TableDataRestore {

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 异常影响次数
	 */
	private int bufferSize = 50;
	
	/**
	 * @return 返回过程日志<br>
	 * @throws ISystemException 
	 */
	public String restore( InputStream input ) throws ISystemException {
		
		StringBuffer log = new StringBuffer();
		
		try{
			SAXReader reader = new SAXReader(); 
			// These three settings stop the parser from fetching external entities or an external
			// DTD while reading the input.
			reader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			reader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			reader.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			Document document = reader.read(input); 
			
			/* 根据document对象，取得 table 节点 */ 
			Iterator iter = document.getRootElement().elementIterator( "table" ); 
			while( iter.hasNext() ){ 
				Element element = (Element)iter.next();
				String tableName = StringTool.checkString( element.attributeValue( "name" ) );

				TableRegisterCenter center = TableRegisterCenter.getInstance();
				// A table name the register centre does not know is logged as an error and
				// skipped; the other tables are still processed.
				if( center.containsTable(tableName)){	//若表存在
					//若存在子记录
					List rowsList = element.elements( "rows" );
					// A registered table with no rows elements is left as it is, so its existing
					// data is neither deleted nor replaced.
					if( rowsList != null && ! rowsList.isEmpty() ){
						// The registered table object is changed in place: auto-increment on its
						// primary column is turned off before saving, and this code never turns it
						// back on.
						Table table = center.findTable( tableName );
						
						//若主键使用自增长机制
						if( table.hasPrimaryKey() && table.getPrimaryColumn().autoIncrement() ){ 
							((ColumnWrap)table.getPrimaryColumn()).setAutoIncrement(false); 
						}
						
						// The success line is written only when the delete step succeeded; the
						// count is the number of rows elements, not the number of rows that were
						// saved.
						if( restoreTableData( table , rowsList , log ) ){
							log.append("restore table['" + tableName + "'] success, rows size is " + rowsList.size() + ".\n");
						}
					}
					
				}else{
					log.append("restore table['" + tableName + "'] error, not found table['" + tableName + "'].\n");
				}
			} 
			
			//重启系统
			Mounting system = SystemMounting.getInstance();
			try{
				// Remount runs once, after every table has been handled; if it fails, the error is
				// only logged and the restore log is still returned.
				system.remount( null );
			} catch( Exception ex ){
				logger.error( "data restore exception", ex );
			}

		}catch( Exception ex ){
			// Any parse or processing failure outside the remount becomes an ISystemException, so
			// the caller gets no log text in that case.
			throw new ISystemException( ex );
		}
		
		return log.toString();
	} 
	
	/**
	 * 恢复表数据
	 * @param table 表对象
	 * @param rowsList 数据集合
	 * @param log 日志
	 * @return 清理是否成功; 只有成功时才存储数据
	 * @throws ISystemException
	 */
	private boolean restoreTableData( Table table , List rowsList , StringBuffer log ) throws ISystemException {
		
		boolean rnt = false;
		
		//开始数据清理
		Connection conn = null;
		try{
			SystemDataSource ds = SystemDataSource.getInstance();
			conn = ds.getConnection( table.getDataSource() );
			
			// The whole table is deleted and committed before any row is inserted, so a restore
			// replaces the table's data rather than merging into it.
			String sql = "DELETE FROM " + table.getName();
			DataTrimmer trimmer = new DataTrimmer( conn );
			// The rows are inserted only if this delete reports success.
			if( trimmer.execute( sql ) ){
				rnt = true;
			}
			
			conn.commit();
			
		} catch( Exception ex ){
			try{
				conn.rollback();
			} catch( Exception ex1 ){
				ISystem.catchException( this, ex1 );
			}
			ISystem.catchException( this, ex );
			log.append( "restore table['" + table.getName() + "'] intro-cleaning error, {" + ex.getMessage() + "}.\n");
		} finally {
			SystemDataSource.closeConnection(conn);
		}
		
		//若依然成功
		if( rnt ){
			//开始数据存储
			BaseworkUtil bt = new BaseworkUtil();
			Iterator rowIter = rowsList.iterator();
			int idx = 0;
			Connection conn1 = null;
			while( rowIter.hasNext() ){
				Element rowElement = (Element)rowIter.next();
				
				// A bean is built for each row even if saving it fails later; problems with column
				// values only add lines to the log.
				SimpleBean bean = getSimpleBean( table , rowElement , log );

				// Rows are saved in chunks of bufferSize (50) on one connection. With 120 rows,
				// connections are opened at idx 0, 50 and 100 and committed at idx 49, 99 and 119.
				if( idx % bufferSize == 0 ){
					try{
						conn1 = SystemDataSource.getInstance().getConnection(table.getDataSource());
					}catch( Exception ex ){
						ISystem.catchException( this , ex );
					}
				}

				try{
					bt.manualSave(table,bean,conn1);
				} catch( Exception ex ){
					try{
						SystemDataSource.rollbackConnection(conn1);
					} catch( Exception ex1 ){
						ISystem.catchException( this , ex1 );
					}
					ISystem.catchException( this , ex );
					// A failed row is logged, and the loop goes on with the next row.
					log.append( "restore table['" + table.getName() + "'] error, {" + ex.getMessage() + "}.\n");
				} 
				
				// The chunk is committed and closed either after its 50th row or after the last
				// row of the list.
				if( idx == rowsList.size() - 1 || ( idx + 1 ) % bufferSize == 0 ){
					SystemDataSource.commitConnection(conn1);
					SystemDataSource.closeConnection(conn1);
				}
				
				idx ++ ;
			}
			
			//判断若是Oracle, 根据已存储记录的最大ID重置Oracle Sequence的步长
			if( idx > 0 ){
				// The sequence adjustment runs only on Oracle, only for a numeric primary key, and
				// only when at least one rows element was processed.
				if(	Database.getInstance().getDatabase().equals( Database.ProdctName.ORACLE.getCode() ) && table.hasPrimaryKey() ){
					if( table.getPrimaryColumn().isNumber() ){
						try{
							conn1 = SystemDataSource.getInstance().getConnection(table.getDataSource());
							DataTrimmer trimmer = new DataTrimmer( conn1 );
							
							//获取数据表最大主键
							String sql = "SELECT MAX(" + table.getPrimaryColumn().getName() + ") AS "+ table.getPrimaryColumn().getName() +" FROM " + table.getName();
							Map info = trimmer.searchSingleData( sql );
							long maxPrimaryColumnValue = Long.parseLong( ((String)info.get( table.getPrimaryColumn().getName() ) ) );
							
							//获取Sequence的NextVal
							String nextvalSql = "SELECT " + table.getSequenceName() + ".NEXTVAL FROM DUAL";
							Map nextvalInfo = trimmer.searchSingleData(nextvalSql);
							long nextval = Long.parseLong( (String)nextvalInfo.get( "NEXTVAL" ) );
							
							//若已存储记录的最大ID大于Sequence的NextVal, 修改Sequence的步长; 否则将不修改
							if( maxPrimaryColumnValue > nextval ){
								// Example: with a max key of 120 and NEXTVAL 100, the increment
								// becomes 20, the next NEXTVAL call returns 120, and the increment
								// is set back to 1 so later values start at 121.
								trimmer.execute( "ALTER SEQUENCE " + table.getSequenceName() + " INCREMENT BY " +( maxPrimaryColumnValue - nextval ) );
								nextvalInfo = trimmer.searchSingleData(nextvalSql);
								logger.info("system message: restore table(" + table.getName() + ") data, sequence(" + table.getSequenceName() + ")'s new nextval is (" + nextvalInfo.get("NEXTVAL") + ").");
								trimmer.execute( "ALTER SEQUENCE " + table.getSequenceName() + " INCREMENT BY 1");
							}
		
						}catch(Exception ex){
							ISystem.catchException( this , ex );
						} finally {
							SystemDataSource.closeConnection(conn1);
						}
					}
				}
			}
		}
		return rnt;
	}
	
	/**
	 * 获得SimpleBean 
	 * @param table 表对象
	 * @param rowElement 行节点
	 * @param log 日志
	 * @return 行数据
	 */
	private SimpleBean getSimpleBean( Table table , Element rowElement , StringBuffer log ){
		SimpleBean sb = new SimpleBeanImpl();
		
		// Only the table's normal columns are filled; fields outside that list are not read from
		// the row element.
		List columnList = table.normalColumns();
		if( columnList != null && ! columnList.isEmpty() ){
			for( int i = 0 ; i < columnList.size() ; i ++ ){
				Column column = (Column)columnList.get(i);
				Object obj = getColumnValue( column , rowElement );
				
				//判断抽取到的数字列是否异常
				//若异常则抛弃该列值
				if( column.isNumber() && StringTool.checkString(obj).equals("")){
					log.append( "restore table['" + table.getName() + "']-column['" + column.getName() + "'] abnormal.\n");
				}else{
					sb.getResource().put( column.getFormName() , obj );
				}
			}
			return sb;
		}
		
		return sb;
	}
	
	/**
	 * Scans the row's column children and uses the first one whose name attribute matches the
	 * column name. A blob column's text is Base64-decoded into bytes, while any other column gets
	 * its checked text. The result is null when no child matches.
	 */
	private Object getColumnValue( Column column , Element rowElement ){
		Object obj = null;
		
		/* 获取子节点 */ 
		Iterator columnIter = rowElement.elementIterator( "column" ); 
		while( columnIter.hasNext() ){
			Element columnElement = (Element)columnIter.next();
			String columnName = columnElement.attributeValue( "name" );
			String columnFormName = columnElement.attributeValue( "formName" );
			if( column.getName().equals( columnName ) ){
				if(column.getType().toString().equals("blob"))
				{
					String temp=columnElement.getText();
					obj=Base64.decode(temp.getBytes());
					break;
				}else
				{
					obj = StringTool.checkString( columnElement.getText() );
					break;
					
				}
					
			}
		}	
		return obj;
	}
}
