/*
 * Helpers for business code: they write byte arrays into a temp-store directory under the
 * configured real path and return web URLs under the configured context, remove those files again,
 * build an SSO query fragment, forward to the JSON result page, and do regex replacement on any
 * object. The paths are read from XSystemConfig once, when the class loads. The file helpers
 * report failure through ISystem.catchException and a null or false result instead of throwing.
 */
package jt.classic.system.utils;

import java.io.File;
import java.io.FileOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jt.classic.system.ISystem;
import jt.classic.system.context.ISystemContext;
import jt.classic.system.user.IUser;

import org.limp.basework.console.XSystemConfig;

/**
 * 系统工具类，为业务性功能服务的.
 */
public class SystemTool {
    
    /**
     * Prefix for returned URLs; it is used even when the caller supplies its own disk path.
     */
    private static String context = 
       XSystemConfig.config().getProperty("XSYSTEM_CONTEXT");
    
    private static String realpath = 
       XSystemConfig.config().getProperty("XSYSTEM_REALPATH");

    /**
      * 创建临时文件
      * 
      * @param fileName 文件名
      * @param img 文件字节
      * @param type 文件类型
      * @return 文件路径
      */
    public static String createTempPic(String fileName, byte[] img,String type) {
        // The URL is only assigned after the write succeeds, so null means failure; fileName "a1"
        // with type "png" writes temp-store/a1.png and returns context + "/temp-store/a1.png".
        String picUrl = null;
        FileOutputStream fs = null;
        try {
            File tempRoot = new File(realpath, "temp-store");
            if (!tempRoot.exists()) {
                tempRoot.mkdirs();
            }
            File tempfile = new File(tempRoot,fileName + "." + type);
            // An existing file of the same name is truncated and overwritten by the stream below.
            tempfile.createNewFile();
            fs = new FileOutputStream(tempfile);
            fs.write(img);
            picUrl = 
                    context + 
                    "/temp-store" + "/" + fileName + "." + type;
        } catch (Exception ex) {
            ISystem.catchException(ex);
        } finally {
            if(fs != null){
                try{
                    fs.flush();
                    fs.close();
                }catch(Exception ex){
                    ISystem.catchException(ex);
                }
            }
        }
        return picUrl;
    }
    
    /**
      * 创建临时JPG文件
      * 
      * @param realpath 地址
      * @param fileName 文件名
      * @param img 文件字节
      * @return 文件路径
      */
    public static String createTempPic(String realpath,String fileName, byte[] img) {
        // The realpath parameter hides the static field, so only the disk location changes, while
        // the URL still uses the static context; the extension is always ".jpg".
        String picUrl = null;
        FileOutputStream fs = null;
        try {
            File tempRoot = new File(realpath, "temp-store");
            if (!tempRoot.exists()) {
                tempRoot.mkdirs();
            }
            File tempfile = new File(tempRoot,fileName + ".jpg");
            tempfile.createNewFile();
            fs = new FileOutputStream(tempfile);
            fs.write(img);
            picUrl = 
                    context + 
                    "/temp-store" + "/" + fileName + ".jpg";
        } catch (Exception ex) {
            ISystem.catchException(ex);
        } finally {
            if(fs != null){
                try{
                    fs.flush();
                    fs.close();
                }catch(Exception ex){
                    ISystem.catchException(ex);
                }
            }
        }
        return picUrl;
    }
    
    /**
      * 删除临时文件
      * 
      * @param fileName 文件名
      * @param type 文件类型
      * @return true=删除成功，false=删除失败
      */
    public static boolean removeTempFile(String fileName,String type) {
        boolean rnt = false;
        try {
            // This looks only under the configured real path, so it cannot find files written by
            // the overload that took a caller-supplied realpath; it returns false when the file is
            // missing or the delete fails.
            File tempRoot = new File(realpath, "temp-store");
            File tempfile = new File(tempRoot,fileName + "." + type);
            rnt = tempfile.delete();
        } catch (Exception ex) {
            ISystem.catchException(ex);
        }
        return rnt;
    }
    
    /**
      * 获取SSOSESSIONKEY的连接字符串
      * 
      * @param request HttpServletRequest
      * @return 包含SSOSESSIONKEY参数的URL片段
      */
    public static String getSSOURLKEYString(HttpServletRequest request){
        IUser user = ISystemContext.getSessionUser(request);
        // The fragment starts with "&", so it is meant to be added to a URL that already has a
        // query string.
        return ("&SSOSESSIONKEY=" + ISystemContext.getSSOSessionKey(user));
    }
    
    /**
      * 以Json数据格式返回结果给浏览器
      * 
      * @param request HttpServletRequest
      * @param response HttpServletResponse
      */
    public static void returnJson(HttpServletRequest request,
                                HttpServletResponse response){
        
        try{
            // A forward needs a response that is not yet committed; any failure goes to
            // ISystem.catchException.
            request.getSession().getServletContext().getRequestDispatcher(
                     "/system/jsonresult.jsp").forward(request, response);
                     
        }catch (Exception ex) {
            ISystem.catchException(ex);
        }
        
    }
    
    /**
      * 输出的字符串若是中文或特殊字符可以进行替换
      * 
      * @param str 原始字符串
      * @param regex 正则表达式
      * @param replacement 替换到的新字符
      * @return 替换后的字符串
      */
    public static String replaceString(Object str,String regex,String replacement)
    {
         // Null input gives null; regex is a Java regular expression, and "$" or "\" in the
         // replacement are treated specially by replaceAll.
         if(str!=null)
         {
             return str.toString().replaceAll(regex,replacement);
         }
         return null;
    }
    
}
