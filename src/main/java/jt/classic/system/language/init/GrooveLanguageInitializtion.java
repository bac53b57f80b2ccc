/*
 * Loads the language set by XSYSTEM_LANGUAGE, or zh_CN.lang when it is unset or empty, into the
 * shared translator at startup. reload does nothing, so changing the setting has no effect until
 * load runs again.
 */
package jt.classic.system.language.init;

import jt.classic.system.ISystemException;
import jt.classic.system.init.AbstractInitializtion;
import jt.classic.system.language.GrooveTranslator;

import org.limp.basework.console.XSystemConfig;
import org.limp.mine.StringTool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GrooveLanguageInitializtion extends AbstractInitializtion
{
	private String encoding = XSystemConfig.config().getProperty( "XSYSTEM_CHARSETNAME" );
	private String realPath = XSystemConfig.config().getProperty( "XSYSTEM_REALPATH" );
	private String sysHome = XSystemConfig.config().getProperty( "XSYSTEM_SYSTEM_HOME" );

	private Logger logger = LoggerFactory.getLogger(getClass());

	public GrooveLanguageInitializtion()
	{
	}
	public void load() throws ISystemException
	{
		String lang = StringTool.defaultForEmpty(StringTool.checkString(XSystemConfig.config().getProperty("XSYSTEM_LANGUAGE"))
				, GrooveTranslator.SIMPLIFIEDCHINESE) ;
		GrooveTranslator trans = GrooveTranslator.getInstance();
		// A failed load throws, so the success message below is logged only when the language
		// loaded.
		trans.load(lang) ;

		logger.info("system message: groove language initialize is OK.");
	}
	public void reload() throws ISystemException
	{
	}
}
