/*
 * Turns an operation's outcome into a JSON string with fastjson and stores it as the request
 * attribute "result", for a later view to render. Each helper builds one map shape: a success flag
 * with an optional payload, a success flag with an optional error, a list with its count, or a map
 * either at the top level or wrapped under a key. A later call on the same request replaces the
 * attribute written by an earlier one.
 */
package jt.classic.system.utils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.limp.mine.StringTool;

/**
 * 结果JSON加载器
 */
public class ResultJsonLoader {

    /**
      * 把执行成功后的信息填入到请求对象中
      * 
      * @param request HttpServletRequest
      * @param object Object
      */
    public static void loadSuccessJson(HttpServletRequest request,
                                       Object object) {
        
        Map exMap = new HashMap();
        // A null object leaves out resultData, giving {"success":true}.
        exMap.put("success", true);
        if (object != null) {
            exMap.put("resultData", object);
        }
        request.setAttribute("result", JSON.toJSONString(exMap));

    }

    /**
      * 把执行异常后的信息填入到请求对象中
      * 
      * @param request HttpServletRequest
      * @param object Object
      */
    public static void loadErrorJson(HttpServletRequest request, 
                                     Object object) {
        Map exMap = new HashMap();
        exMap.put("success", false);
        if (object != null) {
            // A null object leaves out errorMsg, giving {"success":false}.
            exMap.put("errorMsg", object);
        }
        request.setAttribute("result", JSON.toJSONString(exMap));
    }

    /**
      * 把返回的List信息填入到请求对象中.
      * @param request HttpServletRequest
      * @param renderRoot String
      * @param list List
      */
    public static void loadReturnListJson(HttpServletRequest request,
                                          String renderRoot, List list){
        Map exMap = new HashMap();
        // A null list still produces a full shape, e.g. renderRoot "rows" gives
        // {"totalCount":0,"rows":[]}.
        exMap.put("totalCount", (list != null ? list.size() : 0));
        exMap.put(renderRoot, (list != null ? list : new ArrayList()));
        request.setAttribute("result", JSON.toJSONString(exMap));
        
    }
    
    /**
      * 把返回的Map信息填入到请求对象中.
      * @param request HttpServletRequest
      * @param renderRoot String
      * @param map Map
      */
    public static void loadReturnMapJson(HttpServletRequest request,
                           String renderRoot,Map map){
                               
        
        if(map == null){
            // A null map is rendered as the empty object {}.
            request.setAttribute("result", JSON.toJSONString(new HashMap()));
        }else{

            String key = StringTool.checkString(renderRoot);
            
            // An empty root serialises the map at the top level; otherwise the map is nested under
            // that key.
            if(key.equals("")){
                request.setAttribute("result", JSON.toJSONString(map));
            }else{
                Map exMap = new HashMap();
                exMap.put(key,map);
                request.setAttribute("result", JSON.toJSONString(exMap));
            }
        }

    }
}
