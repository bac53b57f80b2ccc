/*
 * Stores, copies, deletes and looks up attachments through an AnnexTransactor whose class name
 * comes from the system configuration. The transactor is bound to the connection and the home
 * directories when the tool is built, and it keeps the free/restricted flag between calls, so each
 * save or copy sets the flag just before saving. Lookups pass through get(), which puts a proxy or
 * home URL in front of each link string according to the attachment's location. Static helpers
 * stream files to an HTTP response or into a folder, write upload items to disk, pull upload items
 * out of a request bean, and flatten an AnnexInfo into a map for JSON.
 */
package jt.classic.system.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jt.classic.system.ISystem;
import jt.classic.system.wordbook.WordBookInXML;

import org.limp.basework.console.XSystemConfig;
import org.limp.basework.impl.CommonBean4HSQ;
import org.limp.mine.ImageTool;
import org.limp.mine.StringTool;
import org.limp.mine.annex.AnnexInfo;
import org.limp.mine.annex.AnnexItem;
import org.limp.mine.annex.AnnexItemImpl;
import org.limp.mine.annex.AttDiscFileItemImpl;
import org.limp.mine.annex.AttFileItem;
import org.limp.mine.annex.transactor.AnnexTransactor;
import org.limp.mine.annex.transactor.AnnexTransactorException;

/**
 * 附件处理工具类
 */
public class AnnexTool {

    // 持有一个Transactor实例 
    private AnnexTransactor trans;

    /**
     * Read only once, when the class loads; init() instantiates it by reflection, so it must name
     * a class with a public no-argument constructor that implements AnnexTransactor.
     */
    private static String transactor = 
       XSystemConfig.config().getProperty("XSYSTEM_ANNEX_TRANSACTOR");

    // 公共附件地址 
    private static String FREEHOME;

    /**
     * Web context prefix, used for restricted-link fallbacks and for thumbnail URLs.
     */
    private static String CONTEXT = 
       XSystemConfig.config().getProperty("XSYSTEM_CONTEXT"); 
    

    // 私有附件地址 
    private static String RESTRICTHOME;

    // 真实地址 
    private static String REALPATH;

    static {
        // The three home paths are assigned only here, so configuration changes made after class
        // loading are not picked up.
        FREEHOME = 
           XSystemConfig.config().getProperty("XSYSTEM_ANNEX_FREEHOME");
        RESTRICTHOME = 
           XSystemConfig.config().getProperty("XSYSTEM_ANNEX_RESTRICTHOME");
        REALPATH = 
           XSystemConfig.config().getProperty("XSYSTEM_REALPATH");
    }

    /**
      * AnnexTool
      * 
      * @param conn Connection
      */
    public AnnexTool(Connection conn) {
        init(conn);
    }

    /**
      * 初始化.
      * @param conn Connection
      */
    private void init(Connection conn) {
        try {
            // Any failure here goes to ISystem.catchException instead of being thrown, so the
            // constructor still returns; if instantiation itself failed, trans stays null.
            trans = 
                (AnnexTransactor)Class.forName(transactor).newInstance();
            // The connection is handed over before the homes are set, and the same home values are
            // applied again before every delete.
            trans.needHelp(conn);
            trans.setHome(REALPATH, RESTRICTHOME, FREEHOME);
        } catch (Exception ex) {
            ISystem.catchException(this, ex);
        }
    }

    /**
      * 以 file为基础存储附件.
      * 
      * @param file   实体
      * @param oid    关联ID
      * @param oname  关联对型
      * @param free   false,私有
      * @return List
      * @throws AnnexTransactorException
      */
    public List saveAnnex(File file,String oid, String oname,
                          boolean free) throws AnnexTransactorException {
        // Wraps the disk file, with UTF-8 as its encoding, as a single upload entry under the key
        // "file1", the same shape as a parsed upload request.
        AttDiscFileItemImpl impl = 
            new AttDiscFileItemImpl(file, "UTF-8");
        Map annexInfo = new HashMap();
        annexInfo.put("file1", impl);
        AnnexItem annexitem = new AnnexItemImpl(annexInfo);
        annexitem.setObjectId(oid);
        annexitem.setObjectName(oname);
        // The flag stays on the shared transactor after this call, so every save overload sets it
        // again rather than inheriting the previous call's value.
        trans.setFreeHome(free);
        List list = trans.save(annexitem);
        return list;
    }

    /**
      * 保存附件.
      * 
      * @param annexitem AnnexItem
      * @param free boolean
      * @return List
      * @throws AnnexTransactorException
      */
    public List saveAnnex(AnnexItem annexitem, 
                                 boolean free) throws AnnexTransactorException {
        trans.setFreeHome(free);
        List list = trans.save(annexitem);
        return list;
    }

    /**
      * 保存附件.
      * 
      * @param annexitem AnnexItem
      * @param fieldName String
      * @param free boolean
      * @return List
      * @throws AnnexTransactorException
      */
    public List saveAnnex(AnnexItem annexitem, 
                                 String fieldName, 
                                 boolean free) throws AnnexTransactorException {
        trans.setFreeHome(free);
        List list = trans.save(annexitem, fieldName);
        return list;
    }

    /**
      * 附件复制，并返回附件的副本信息
      * 
      * @param id String
      * @return AnnexInfo
      * @throws AnnexTransactorException
      */
    public AnnexInfo cloneAnnex(String id) throws AnnexTransactorException {
        // Only the record copy is made here; copyAnnex() must then be called with the returned
        // info to copy the stored bytes.
        AnnexInfo info = trans.clone(id);
        return info;
    }

    /**
      * 复制实际的附件文本
      * 
      * @param info AnnexInfo
      * @throws AnnexTransactorException
      */
    public void copyAnnex(AnnexInfo info) throws AnnexTransactorException {
        // Reads the bytes stored under the info's ID and attaches them to it; the location "free"
        // selects the free home, and any other value, including null, selects the restricted home.
        byte[] content = trans.annexConent(info.getID());
        info.setContent(content);
        trans.setFreeHome("free".equals(info.getLocation()));
        trans.copy(info);
    }

    /**
      * 删除Annex中的一个
      * 
      * @param id String
      * @throws AnnexTransactorException
      */
    public void deleteAnnex(String id) throws AnnexTransactorException {
        AnnexInfo info = trans.select(id);
        delete(info, trans);
    }

    /**
      * 删除以oname为名的所有Object
      * 
      * @param oid String
      * @param obj String
      * @throws AnnexTransactorException
      */
    public void deleteAnnex(String oid, 
                            String obj) throws AnnexTransactorException {
        // The transactor takes the object name first and the ID second, the reverse of this
        // method's parameters; each match is removed through delete().
        List list = trans.select(obj, oid);
        for (int i = 0; i < list.size(); i++) {
            AnnexInfo info = (AnnexInfo)list.get(i);
            delete(info, trans);
        }
    }

    /**
      * 删除以name为名等于field的Object
      * 
      * @param oid String
      * @param obj String
      * @param fieldName String
      * @throws AnnexTransactorException
      */
    public void deleteAnnex(String oid, String obj, 
                            String fieldName) throws AnnexTransactorException {

        // The three-argument select returns a single match, which may be null; delete() then does
        // nothing.
        AnnexInfo info = trans.select(obj, fieldName, oid);
        delete(info, trans);
    }

    /**
      * 根据ID获取.
      * @param id String
      * @return AnnexInfo
      */
    public AnnexInfo getAnnex(String id) {
        // The result has its link string prefixed by get(), or is null when nothing matches.
        return get(trans.select(id));
    }

    /**
      * 根据ID获取附件实体字节.
      * @param id String
      * @return byte[]
      * @throws AnnexTransactorException
      */
    public byte[] getAnnexConent(String id) throws AnnexTransactorException {
        return trans.annexConent(id);
    }

    /**
      * 根据annex获取附件实体字节.
      * @param annex AnnexInfo
      * @return byte[]
      * @throws AnnexTransactorException
      */
    public byte[] getAnnexConent(AnnexInfo annex) throws AnnexTransactorException {
        return trans.annexConent(annex.getID());
    }

    /**
      * 根据oname与oid获取满足条件的所有附件
      * 
      * @param oid String
      * @param obj String
      * @return AnnexInfo[]
      */
    public AnnexInfo[] getAnnexs(String oid, String obj) {
        // Every entry passes through get(), so the links carry their prefix; an empty result gives
        // a zero-length array.
        List list = trans.select(obj, oid);
        AnnexInfo[] annexs = new AnnexInfo[list.size()];
        for (int i = 0; i < list.size(); i++) {
            annexs[i] = get((AnnexInfo)list.get(i));
        }
        return annexs;
    }

    /**
      * 根据oname+field+oid获取满足条件的所有附件
      * 
      * @param oid  String
      * @param obj  String
      * @param field String
      * @return AnnexInfo[]
      */
    public AnnexInfo[] getAnnexs(String oid, String obj, 
                                 String field) {

        // selects(), unlike select(), returns every match for the object, field and ID.
        List list = trans.selects(obj, field, oid);
        AnnexInfo[] annexs = new AnnexInfo[list.size()];
        for (int i = 0; i < list.size(); i++) {
            annexs[i] = get((AnnexInfo)list.get(i));
        }
        return annexs;
    }

    /**
      * 根据oname+field+oid获取单个附件
      * 
      * @param oid   String
      * @param obj      String
      * @param field      String
      * @return AnnexInfo
      */
    public AnnexInfo getAnnex(String oid, String obj, String field) {
        AnnexInfo info = trans.select(obj, field, oid);
        return get(info);
    }

    /**
      * 下载ID对应的附件到Response输出流.
      * 
      * @param id String
      * @param response HttpServletResponse
      */
    public void download(String id, HttpServletResponse response) {
        try {
            // Failures are only printed to standard output, so the caller cannot tell whether
            // anything was sent.
            trans.download(id, response);
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
    }

     /**
       * 下载这个文件
       * 
       * @param file  File
       * @param response HttpServletResponse
       */
      public static void download(File file, HttpServletResponse response) {
          BufferedInputStream input = null;
          OutputStream output = null;
          try {
              // Does not use the transactor; it works only on the given file.
              input = 
                  new BufferedInputStream(new FileInputStream(file));
              // The name is URL-encoded as UTF-8, so "a b.txt" is sent as "a+b.txt".
              String head = 
                  "attachment; filename=" + URLEncoder.encode(file.getName(), 
                                                              "UTF-8");
              response.setHeader("Content-Disposition", head);
              response.setContentType("application/x-msdownload");

              response.setContentLength(input.available());
              output = 
                  new BufferedOutputStream(response.getOutputStream());

              int count = 0;
              byte[] b = new byte[8192];
              while ((count = input.read(b)) != -1) {
                  output.write(b, 0, count);
              }
              input.close();
              output.flush();
              output.close();
          } catch (FileNotFoundException ex) {
              try {
                  response.setContentType("text/html;charset=UTF-8");
                  response.getWriter().println("<script>");
                  response.getWriter().println("alert(\"您要下载的文件并不存在\");");
                  response.getWriter().println("</script>");
              } catch (IOException ex1) {
                  ex1.printStackTrace(System.out);
              }
          } catch (IOException e) {
              e.printStackTrace(System.out);
          } finally {
              // The streams are closed again here so that they are released on every error path;
              // close() ignores null.
              close(input);
              close(output);
          }
      }


    /**
      * 下载这个文件
      * 
      * @param annex  AnnexInfo
      * @param downLoadFolder  File
      */
     public void download(AnnexInfo annex,File  downLoadFolder) {

         // A null annex or a missing physical file returns without writing anything.
         if (annex != null) {
             File file = 
                 new File(annex.getPhysicalPath());
             if (file.exists()) {
                 BufferedInputStream input = null;
                 BufferedOutputStream output = null;
                 try {
                     // Both paths are made canonical before the check, so a full name such as
                     // "../x.txt" resolves outside the folder and is rejected; the IOException is
                     // caught below and only printed.
                     File tempFile = new File(downLoadFolder,annex.getFullName());
                     if (!isInsideFolder(downLoadFolder, tempFile)) {
                         throw new IOException("invalid file name: " + annex.getFullName());
                     }
                     input = 
                         new BufferedInputStream(new FileInputStream(file));
                         
                     // If the file already exists, createNewFile() leaves it alone, and the
                     // FileOutputStream then truncates it, so the file is overwritten.
                     tempFile.createNewFile();
                     output = 
                         new BufferedOutputStream(new FileOutputStream(tempFile));
                     int count = 0;
                     byte[] b = new byte[8192];
                     while ((count = input.read(b)) != -1) {
                         output.write(b, 0, count);
                     }
                     input.close();
                     output.flush();
                     output.close();
                 } catch (Exception ex) {
                     ex.printStackTrace();
                 } finally {
                     close(input);
                     close(output);
                 }
             }
         }
     }
     
     
       /**
         * 下载这个文件
         * 
         * @param annex  AnnexInfo
         * @param downLoadFolder  File
         */
       public void downloadas(AnnexInfo annex,File  downLoadFolder) {

           if (annex != null) {
               File file = 
                   new File(annex.getPhysicalPath());
               if (file.exists()) {
                   BufferedInputStream input = null;
                   BufferedOutputStream output = null;
                   try {
                       // The saved name ignores the original file name, e.g. ID "42" with type
                       // "pdf" gives "42.pdf".
                       File tempFile = new File(downLoadFolder,annex.getID()+"."+annex.getType());
                       if (!isInsideFolder(downLoadFolder, tempFile)) {
                           throw new IOException("invalid file name: " + tempFile.getName());
                       }
                       input = 
                           new BufferedInputStream(new FileInputStream(file));
                           
                       tempFile.createNewFile();
                       output = 
                           new BufferedOutputStream(new FileOutputStream(tempFile));
                       int count = 0;
                       byte[] b = new byte[8192];
                       while ((count = input.read(b)) != -1) {
                           output.write(b, 0, count);
                       }
                       input.close();
                       output.flush();
                       output.close();
                   } catch (Exception ex) {
                       ex.printStackTrace();
                   } finally {
                       close(input);
                       close(output);
                   }
               }
           }
       }

    /**
      * 关闭流,关闭失败只打印
      * 
      * @param stream Closeable
      */
    private static void close(Closeable stream) {
        // Null streams are skipped, and close failures are printed rather than thrown, so a
        // finally block can call this on every stream.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ex) {
                ex.printStackTrace(System.out);
            }
        }
    }

    /**
      * 判断文件是否位于指定目录之内
      * 
      * @param folder File
      * @param target File
      * @return boolean
      * @throws IOException
      */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        // A null folder falls back to the canonical working directory; the trailing separator
        // keeps "/data/output/a" from matching the base "/data/out", and the folder itself never
        // matches its own prefix.
        String base = (folder != null ? folder : new File("")).getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    /**
      * 存储这个文件
      * 
      * @param file  File
      * @param item  AttFileItem
      * @throws Exception
      */
    public static void store(File file, AttFileItem item) throws Exception {

        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        try {
            // Parent directories are not created, so a missing parent makes createNewFile() throw;
            // an existing file is truncated by the stream below.
            if (!file.exists()) {
                file.createNewFile();
            }
            is = new BufferedInputStream(item.getInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));
            int count = 0;
            byte[] b = new byte[8192];
            while ((count = is.read(b)) != -1) {
                os.write(b, 0, count);
            }
        } catch (Exception ex) {
             // Every failure reaches the caller as a plain Exception, with the original exception
             // as its cause.
             throw new Exception(ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace(System.out);
                }
            }
            if (os != null) {
                try {
                    // The flush writes out the bytes still in the buffer; if it fails, the error
                    // is only printed, so the caller is not told.
                    os.flush();
                    os.close();
                } catch (Exception ex) {
                    ex.printStackTrace(System.out);
                }
            }
        }
    }

    /**
      * 只获取上传文件.
      * @param req CommonBean4HSQ
      * @return List
      */
    public static List parseRequest(CommonBean4HSQ req) {
        // The parsed upload item sits in the bean's resource map under this fixed key; when the
        // key is absent, null is returned, not an empty list.
        Map param = req.getResource();
        List list = null;
        if (param.containsKey("org.limp.mine.tools.annex.AnnexItem")) {
            AnnexItem item = 
                (AnnexItem)param.get("org.limp.mine.tools.annex.AnnexItem");
            list = item.getAnnexFileList();
        }
        return list;
    }

    /**
      * 只获取上传文件.
      * 
      * @param req CommonBean4HSQ
      * @param fileName String
      * @return AttFileItem
      */
    public static AttFileItem parseRequest(CommonBean4HSQ req,
                                                  String fileName) {
        Map param = req.getResource();
        AttFileItem afitem = null;
        if (param.containsKey("org.limp.mine.tools.annex.AnnexItem")) {
            AnnexItem item = 
                (AnnexItem)param.get("org.limp.mine.tools.annex.AnnexItem");
            // Returns null when the request carried no upload item.
            afitem = item.getAnnexFile(fileName);
        }
        return afitem;
    }

    /**
      * 执行删除操作
      * 
      * @param info AnnexInfo
      * @param trans AnnexTransactor
      * @throws org.limp.mine.annex.transactor.AnnexTransactorException
      */
    private void delete(AnnexInfo info, 
                               AnnexTransactor trans) throws AnnexTransactorException {
        if (info != null) {
            // The homes are reapplied before deleting, with the same static values init() used.
            trans.setHome(REALPATH, RESTRICTHOME, FREEHOME);
            trans.delete(info.getID());
        }
    }

    /**
      * 更新附件属性
      * 
      * @param info AnnexInfo
      * @return AnnexInfo
      */
    private AnnexInfo get(AnnexInfo info) {
        // The passed object itself is changed, so sending the same instance through twice adds the
        // prefix twice.
        if (info != null) {
            //加入代理服务器信息
            if ("free".equals(info.getLocation())) {
                // Free attachments take the image-service entry of the proxy-service wordbook as
                // their prefix, and FREEHOME when that entry is empty.
                String serviceURL = 
                    StringTool.checkString(WordBookInXML.getWordBookItemName("proxy-service",
                                                                            "image-service"));
                if (serviceURL.equals("")) {
                    serviceURL = AnnexTool.FREEHOME;
                }
                info.setLinkString(serviceURL + info.getLinkString());

            } else if ("restrict".equals(info.getLocation())) {
                String serviceLocalURL = 
                    StringTool.checkString(WordBookInXML.getWordBookItemName("proxy-service",
                                                                            "image-localservice"));
                if (serviceLocalURL.equals("")) {
                    // The fallback normalises RESTRICTHOME into a URL path: "files\restrict\"
                    // becomes "files/restrict/", then "/files/restrict/", then "/files/restrict",
                    // and with CONTEXT "/app" the prefix is "/app/files/restrict".
                    String restrictHome = 
                        AnnexTool.RESTRICTHOME.replaceAll("\\\\", "/"); 
                    if (!restrictHome.startsWith("/")){
                        restrictHome = "/" + restrictHome;
                    }
                    if(restrictHome.lastIndexOf("/")==restrictHome.length()-1){
                        restrictHome = restrictHome.substring(0,restrictHome.length()-1);
                    }
                    serviceLocalURL = 
                            AnnexTool.CONTEXT + restrictHome;
                }
                info.setLinkString(serviceLocalURL + 
                                   info.getLinkString());
            }
            // Locations other than "free" and "restrict" are returned with the link unchanged.
            return info;
        }
        return null;
    }



    /**
      * 将附件信息转换为Map,以方便用于JSON转换
      * 
      * @param ai AnnexInfo
      * @return Map
      */
    public static Map getAnnexInfo4JSONMap(AnnexInfo ai){
        
        // The key names here are what JSON consumers read; status and thumb are copied as they
        // are.
        Map annexInfo = new HashMap();
        annexInfo.put("id",ai.getID());
        annexInfo.put("name",ai.getName());   
        annexInfo.put("fieldname",ai.getFieldName());
        annexInfo.put("type",ai.getType());     
        annexInfo.put("folder",ai.getRepository());
        annexInfo.put("url",ai.getLinkString());
        annexInfo.put("thumb",ai.getThumb());
        annexInfo.put("status",ai.getStatus());
        //附加缩略图地址
        if (ImageTool.isImage(ai.getType())) {
            // Only image types get thumburl and httpurl; the thumbnail URL joins CONTEXT,
            // "/temp-store", the annex path and the thumb name.
            annexInfo.put("thumburl",
                          AnnexTool.CONTEXT + "/temp-store" + 
                          ai.getPath() + ai.getThumb());
            annexInfo.put("httpurl",ai.getLinkString());
        }
        
        return annexInfo;
    }
}
