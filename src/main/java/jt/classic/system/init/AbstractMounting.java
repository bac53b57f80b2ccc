/*
 * Reads lists of initialization names from XML files and finds already-built initialization
 * instances by class name, for subclasses that implement find, findAll and mount. System names
 * come from the `<system>` element of files under systemHome/initializtion. User names come from
 * the `<user>` element of files under userHome/initializtion. In both cases each `<initializtion>`
 * child's trimmed text is added in file order. Folder paths come from the static fields below.
 */
package jt.classic.system.init;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jt.classic.system.ISystemException;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.limp.basework.console.XSystemConfig;

public abstract class AbstractMounting implements Mounting
{
	/**
	 * Read once, when the class is initialized, so these paths and settings are fixed for the life
	 * of the class.
	 */
	protected static String realpath = XSystemConfig.config().getProperty( "XSYSTEM_REALPATH" );
	protected static String initializtion = XSystemConfig.config().getProperty( "XSYSTEM_INITIALIZTION" );
	protected static String userHome = XSystemConfig.config().getProperty( "XSYSTEM_USER_HOME" );
	protected static String encoding = XSystemConfig.config().getProperty( "XSYSTEM_CHARSETNAME" );
	protected static String systemHome = XSystemConfig.config().getProperty( "XSYSTEM_SYSTEM_HOME" );

	protected static final String TAG_SYSTEM = "system" ;
	protected static final String TAG_USER = "user" ;
	protected static final String TAG_INITIALIZTION = "initializtion" ;

	public abstract Initializtion find( String name ) throws ISystemException ;
	public abstract List findAll() ;
	public abstract void mount( Object obj ) throws ISystemException ;

	protected List findSystemInitializtion()
	{
		List list = new ArrayList();
		File fileFolder = new File( systemHome, initializtion );
		File grooveInitFile = new File( fileFolder, "initializtion.xml" );
		
		// the main initializtion.xml is read first, then every other file in the folder
		List<File> fileList = new ArrayList<File>();
		fileList.add(grooveInitFile);
		// listFiles gives null when the folder is missing or is not a directory. In that case only
		// the main file is tried, and if that fails its parse error is printed rather than thrown.
		File[] files = fileFolder.listFiles();
		if(files!=null){
			for(int i=0;i<files.length;i++){
				if(!files[i].getName().equals("initializtion.xml")){
					fileList.add(files[i]);
				}
			}
		}
		
		for(int i=0;i<fileList.size();i++){
			// Each file is parsed in its own try block, so a bad or missing file is printed and
			// skipped. Names already gathered from earlier files are kept.
			try
			{
				SAXReader reader = new SAXReader();
				Document document = reader.read( fileList.get(i) );
				Element root = document.getRootElement() ;
				// Only `<initializtion>` children of the root's `<system>` element count, and
				// duplicates are not removed. A file without `<system>` adds nothing.
				Element system = root.element( TAG_SYSTEM ) ;
				if( system != null ) {
					Iterator iter = system.elementIterator( TAG_INITIALIZTION ) ;
					while( iter.hasNext() ) {
						Element init = ( Element )iter.next() ;
						list.add( init.getTextTrim() ) ;
					}
				}
			}
			catch( Exception ex ) {
				ex.printStackTrace( System.out ) ;
			}
		}
		return list ;
	}

	protected List findUserInitializtion()
	{
		List list = new ArrayList();
		File fileFolder = new File( userHome, initializtion );
		File[] files = fileFolder.listFiles() ;
		if( files != null ) {
			for( int i = 0 ; i < files.length ; i++ ) {
				try
				{
					SAXReader reader = new SAXReader();
					Document document = reader.read( files[i] );
					Element root = document.getRootElement() ;
					// Every entry in the folder is parsed, so a non-XML file fails, is printed and
					// skipped. Order follows listFiles, which the platform does not sort.
					Element system = root.element( TAG_USER ) ;
					if( system != null ) {
						Iterator iter = system.elementIterator( TAG_INITIALIZTION ) ;
						while( iter.hasNext() ) {
							Element init = ( Element )iter.next() ;
							list.add( init.getTextTrim() ) ;
						}
					}
				}
				catch( Exception ex ) {
					ex.printStackTrace( System.out ) ;
				}
			}
		}
		else {
			return list ;
		}
		return list ;
	}

	/**
	 * Matches on getClass().getName(), so className must be fully qualified. A null or empty list,
	 * or no match, gives null.
	 */
	protected Initializtion findInstance( String className, List instanceList )
	{
		Initializtion init = null ;
		if( instanceList == null || instanceList.isEmpty() ) {
			return init ;
		}
		for( int i = 0 ; i < instanceList.size() ; i++ ) {
			// Assumes every item is an Initializtion. A subclass instance does not match its
			// parent's name.
			init = ( Initializtion )instanceList.get( i ) ;
			if( init.getClass().getName().equals( className ) ) {
				return init ;
			}
		}
		return null ;
	}
}
