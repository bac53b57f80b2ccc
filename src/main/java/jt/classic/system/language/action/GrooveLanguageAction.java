/*
 * Switches the shared translator to the language named by the request's lang parameter, using
 * zh_CN.lang when the parameter is absent or empty. The whole package is returned as success JSON
 * through the "jsonresult" forward. Because the translator is a single shared instance, the switch
 * applies to every later caller, not just this request.
 */
package jt.classic.system.language.action;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jt.classic.system.language.GrooveTranslator;
import jt.classic.system.utils.ResultJsonLoader;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.limp.mine.StringTool;

public class GrooveLanguageAction extends DispatchAction
{
	public ActionForward load(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)throws Exception
	{
		String lang = StringTool.defaultForEmpty(StringTool.checkString(request.getParameter("lang"))
					, GrooveTranslator.SIMPLIFIEDCHINESE) ;
		GrooveTranslator trans = GrooveTranslator.getInstance();
		// A language whose file is missing or fails to load throws out of the action.
		trans.load(lang) ;
		Map resultJsonMap = trans.getLangPackage();

		ResultJsonLoader.loadSuccessJson(request, resultJsonMap);

		return mapping.findForward("jsonresult");
	}
}
