/*
 * Logs a user out and sends the browser's top window to a redirect target. The target is the login
 * page, or the console for an administrator, with the lang parameter carried along. For a live
 * session it writes a "logout" record in its own database transaction, removes the session user,
 * and answers with a small HTML page whose script performs the redirect. If the session is already
 * invalid, logging and removal are skipped and only the redirect page is sent.
 */
package jt.classic.system.login;

import java.io.PrintWriter;
import java.net.URLEncoder;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jt.classic.system.ISystem;
import jt.classic.system.context.ISystemContext;
import jt.classic.system.database.SystemDataSource;
import jt.classic.system.log.LogManager;
import jt.classic.system.user.IUser;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.limp.basework.console.XSystemConfig;
import org.limp.mine.StringTool;

public class LogoutAction extends Action
{
	public ActionForward execute( ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		String charsetName = XSystemConfig.config().getProperty( "XSYSTEM_CHARSETNAME" );
		String loginPage = StringTool.checkString( XSystemConfig.config().getProperty( "XSYSTEM_LOGINPAGE" ), "" );
		String context = ISystemContext.getContextPath() ;
		// For example, context "/app" and login page "/login.jsp" give "/app/login.jsp". If both
		// are empty, the target falls back to "/".
		String uri = context + loginPage ;
		IUser user = ISystemContext.getSessionUser( request ) ;

		if( uri.equals( "" ) ) {
			uri = "/" ;
		}
		String lang = StringTool.checkString( request.getParameter( "lang" ) ) ;
		// An administrator's target replaces the login page entirely, including the "/" fallback.
		if( ISystemContext.isAdministrator( user ) ) {
			uri = context + "/system/console" ;
		}
		if( !lang.equals( "" ) ) {
			// The only query string. For example, lang "en.lang" gives
			// "/app/login.jsp?lang=en.lang".
			uri += "?lang="+URLEncoder.encode( lang, "UTF-8" ) ;
		}
		if( ISystemContext.invalidSesstion( request ) ) {
			response.setContentType( "text/html;charset="+charsetName ) ;
			PrintWriter out = response.getWriter() ;
			out.println( "<html>\n" ) ;
			out.println( "<head>" ) ;
			out.println( "<title>会话失效</title>" ) ;
			out.println( "<meta http-equiv=\"Content-Type\" content=\"text/html; charset="+charsetName+"\">" ) ;
			out.println( "</head>\n" ) ;

			out.println( "<script>top.window.location.href='"+uri+"';</script>" ) ;

			out.println( "<body>\n" ) ;
			out.println( "</body>\n" ) ;
			out.println( "</html>\n" ) ;
			// Returning null tells Struts the response is already written, so no forward follows.
			return null ;
		}
		Connection conn = null ;
		try {
			SystemDataSource ds = SystemDataSource.getInstance() ;
			conn = ds.getConnection() ;

			LogManager lm = new LogManager( conn ) ;
			// Logged while the session user is still present, because the record needs that user.
			lm.log( user, request.getRemoteAddr(), "", "", "logout", "insert", user.iname()+" log-out" ) ;
			conn.commit() ;
		}
		catch( Exception ex ) {
			try {
				conn.rollback() ;
			}
			catch( Exception ex1 ) {
				ISystem.catchException( request, this, ex ) ;
			}
			ISystem.catchException( request, this, ex ) ;
		}
		finally {
			// Runs whether logging succeeded or not.
			SystemDataSource.closeConnection( conn ) ;
		}
		ISystemContext.removeSessionUser( request ) ;

		response.setContentType( "text/html;charset="+charsetName ) ;
		PrintWriter out = response.getWriter() ;
		out.println( "<html>\n" ) ;
		out.println( "<head>" ) ;
		out.println( "<title>系统登录</title>" ) ;
		out.println( "<meta http-equiv=\"Content-Type\" content=\"text/html; charset="+charsetName+"\">" ) ;
		out.println( "</head>\n" ) ;
		out.println( "<script>top.window.location.href='"+uri+"';</script>" ) ;
		out.println( "<body>\n" ) ;
		out.println( "</body>\n" ) ;
		out.println( "</html>\n" ) ;

		return null ;
	}
}
