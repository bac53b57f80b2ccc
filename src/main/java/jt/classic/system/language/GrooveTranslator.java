/*
 * Holds one shared language package for the process. load first reads a language file from
 * sysHome/conf/language through WordBookInitializtion. It then builds a map from XWordbookMain's
 * entries for that language: word type, then wordbook id, then a map of wid, wname, desc, wtype
 * and idx. getLangPackage hands the whole map out, and getLangLabel reads one name from it. Until
 * a load that finds entries, the map is empty and every label lookup gives "".
 */
package jt.classic.system.language;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jt.classic.system.ISystemException;
import jt.classic.system.wordbook.WordBookInitializtion;
import jt.classic.system.wordbook.XWordbook;
import jt.classic.system.wordbook.XWordbookMain;

import org.limp.basework.console.XSystemConfig;
import org.limp.mine.StringTool;

public class GrooveTranslator
{
	private String sysHome = XSystemConfig.config().getProperty( "XSYSTEM_SYSTEM_HOME" );
	// 英文
	public static final String ENGLISH = "en.lang";
	// 中文简体
	public static final String SIMPLIFIEDCHINESE = "zh_CN.lang";
	private String lang ;
	/**
	 * volatile because the getters are not synchronized. Readers on other threads see the new map
	 * once load swaps it in.
	 */
	private volatile Map resultJsonMap = new Hashtable() ;
	private static GrooveTranslator trans ;
	public static synchronized GrooveTranslator getInstance()
	{
		if( trans == null ) {
			trans = new GrooveTranslator() ;
		}
		return trans ;
	}

	private GrooveTranslator()
	{
	}

	/**
	 * Reloading the same language does nothing. lang is set only after the file loads, so a failed
	 * load keeps the previous value. One load runs at a time, and the package is built in a new map
	 * that then takes the old one's place, so a package already handed out never changes.
	 */
	public synchronized void load( String lang ) throws ISystemException
	{
		if( this.lang != null ) {
			if( this.lang.equals( lang ) ) {
				return ;
			}
		}
		this.loadLangFile( lang ) ;
		this.lang = lang ;
		XWordbookMain wbmain = XWordbookMain.getInstance() ;
		Map wordFileMap = wbmain.getWordbookFileMap() ;
		// Each entry is an Object[] of {word type, List of XWordbook}. With no entries, load
		// returns here, so the earlier map stays while lang already names the new language.
		List wordbookInFile = ( List )wordFileMap.get( lang ) ;
		if( wordbookInFile == null || wordbookInFile.isEmpty() ) {
			return ;
		}
		Map resultJsonMap = new Hashtable() ;
		for( int j = 0 ; j < wordbookInFile.size() ; j++ ) {
			Object[] obj = ( Object[] )wordbookInFile.get( j ) ;

			String wordType = ( String )obj[0] ;
			Map resultListMap = new HashMap() ;
			// The type is put before its items, so a type with no items still shows as an empty
			// map.
			resultJsonMap.put( wordType, resultListMap ) ;

			List wordbookItems = ( List )obj[1] ;
			if( wordbookItems == null || wordbookItems.isEmpty() ) {
				continue ;
			}
			for( int i = 0 ; i < wordbookItems.size() ; i++ ) {
				XWordbook wb = ( XWordbook )wordbookItems.get( i ) ;
				Map map = new HashMap() ;
				map.put( "wid", wb.getID() ) ;
				map.put( "wname", wb.getName() ) ;
				map.put( "desc", StringTool.checkString( wb.getContent( "desc" ) ) ) ;
				map.put( "wtype", wordType ) ;
				map.put( "idx", StringTool.checkString( wb.getContent( "idx" ) ) ) ;
				// Keyed by wordbook id, so a later item with the same id replaces the earlier one.
				resultListMap.put( wb.getID(), map ) ;
			}
		}
		this.resultJsonMap = resultJsonMap ;
	}

	public String getLang()
	{
		return lang ;
	}

	public Map getLangPackage()
	{
		return this.resultJsonMap ;
	}

	public String getLangLabel( String type, String labelId )
	{
		String label = "";
		Map resultListMap = ( Map )resultJsonMap.get( type ) ;
		if( resultListMap != null && resultListMap.containsKey( labelId )) {
			// For example, ("menu", "m1") gives the wname stored under menu → m1. A missing type
			// or id prints a line to stderr and gives "".
			label = (String)((Map)resultListMap.get(labelId)).get("wname") ;
		}
		else {
			System.err.println( "language label("+type+","+labelId+") not found" );
		}
		return label ;
	}

	private void loadLangFile( String lang ) throws ISystemException
	{
		File root = new File( new File( sysHome ), "conf" ) ;
		File folder = new File( root, "language" ) ;
		File file = new File( folder, lang ) ;
		// A name such as "../x" resolves to conf/x, outside the language folder. It is reported as
		// not existing, the same as a missing file.
		if( !isInsideFolder( folder, file ) || !file.exists() ) {
			throw new ISystemException( "groove language file("+file.getAbsolutePath()+") does not exist." ) ;
		}

		WordBookInitializtion wbinit = new WordBookInitializtion() ;
		try {
			wbinit.loadWordBook( file ) ;
		}
		catch( Exception ex ) {
			throw new ISystemException( "load groove language file("+file.getAbsolutePath()+") error.", ex ) ;
		}
	}

	private static boolean isInsideFolder( File folder, File file )
	{
		try {
			String base = folder.getCanonicalPath() ;
			String path = file.getCanonicalPath() ;
			// The added separator keeps a sibling folder such as "language2" from passing the
			// prefix test. The folder itself also fails.
			return path.startsWith( base + File.separator ) ;
		}
		catch( IOException ex ) {
			return false ;
		}
	}
}
