/*
 * Keeps wordbook types in two separate places: rows of the ISYS_WORDBOOK table, and an in-memory
 * map from type name to a list of XWordbook items. The insert, update and delete methods work only
 * on the table, through the bwutil, bwselectutil and conn members inherited from SimpleManager.
 * Update and delete first look up the row whose WB_KEY equals the type, then act on its WB_ID. The
 * lookup methods read only the map; they trim the type, scan its list in order, and take the first
 * item whose ID equals the given id.
 */
package jt.classic.system.wordbook;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jt.classic.system.ISystemException;
import jt.classic.system.SimpleManager;
import jt.classic.system.wordbook.impl.XWordbookQueryImpl;

import org.limp.basework.SimpleBean4Table;
import org.limp.basework.impl.SimpleBean4TableImpl;

public class WordBookInDB extends SimpleManager {
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static WordBookInDB wbindb = null;
    /**
     * Type name to List of XWordbook; only the private constructor creates it, so the map exists
     * on the instance that getInstance returns.
     */
    private Map                 wbmap  = null;
    
    /**
     * Synchronized so two threads calling this first cannot each create an instance.
     */
    public static synchronized WordBookInDB getInstance() {
        if(wbindb == null) {
            wbindb = new WordBookInDB();
        }
        
        return wbindb;
    }
    
    private WordBookInDB() {
        super();
        wbmap = new HashMap();
    }
    
    /**
     * Hands the connection to SimpleManager; the insert, update and delete methods pass the
     * inherited conn to the table helpers.
     */
    public WordBookInDB(Connection conn) {
        super(conn);
    }
    
    /**
     * Saves a new row with wbkey set to the type and wbstatus set to "1", then returns the WB_ID
     * entry of the map the save call gives back; any failure is rethrown wrapped in
     * ISystemException.
     */
    public String insertWordbook(String type, String desc) throws ISystemException {
        String id = null;
        
        try {
            SimpleBean4Table bean = new SimpleBean4TableImpl("ISYS_WORDBOOK");
            bean.getResource().put("wbkey", type);
            bean.getResource().put("wbdesc", desc);
            bean.getResource().put("wbstatus", "1");
            Map info = bwutil.manualSave1(bean, conn);
            id = (String)info.get("WB_ID");
        } catch(Exception ex) {
            throw new ISystemException(ex);
        }
        
        return id;
    }
    
    /**
     * Does nothing when no row has WB_KEY equal to type; otherwise it rewrites the description and
     * also sets wbstatus back to "1", so a row that had another status becomes status "1" again.
     */
    public void updateWordbook(String type, String desc) throws ISystemException {
        Map info = bwselectutil.selectSingleData("ISYS_WORDBOOK", 
                                                 "WB_KEY", type);
        
        if(info != null) {
            try {
                SimpleBean4Table bean = new SimpleBean4TableImpl("ISYS_WORDBOOK");
                bean.getResource().put("wbid", 
                                       info.get("WB_ID"));
                bean.getResource().put("wbdesc", desc);
                bean.getResource().put("wbstatus", "1");
                bwutil.manualUpdate1(bean, conn);
            } catch(Exception ex) {
                throw new ISystemException(ex);
            }
        }
    }
    
    /**
     * Writes only the status of the row found by type and leaves its description as it was; an
     * unknown type changes nothing.
     */
    public void updateWordbook(String type, int status) throws ISystemException {
        Map info = bwselectutil.selectSingleData("ISYS_WORDBOOK", 
                                                 "WB_KEY", type);
        
        if(info != null) {
            try {
                SimpleBean4Table bean = new SimpleBean4TableImpl("ISYS_WORDBOOK");
                bean.getResource().put("wbid", 
                                       info.get("WB_ID"));
                bean.getResource().put("wbstatus", status);
                bwutil.manualUpdate1(bean, conn);
            } catch(Exception ex) {
                throw new ISystemException(ex);
            }
        }
    }
    
    /**
     * Removes the row by the WB_ID found for this type; an unknown type is ignored without error.
     */
    public void deleteWordbook(String type) throws ISystemException {
        Map info = bwselectutil.selectSingleData("ISYS_WORDBOOK", 
                                                 "WB_KEY", type);
        
        if(info != null) {
            try {
                SimpleBean4Table bean = new SimpleBean4TableImpl("ISYS_WORDBOOK");
                bean.getResource().put("wbid", 
                                       info.get("WB_ID"));
                bwutil.manualDelete1(bean, conn);
            } catch(Exception ex) {
                throw new ISystemException(ex);
            }
        }
    }
    
    /**
     * Stores the name exactly as given, while the lookups trim theirs, so a list stored as " color
     * " is never found by "color". The list itself is stored, so later changes the caller makes to
     * it show up in the lookups.
     */
    public synchronized void setWord(String name, List list) {
        wbmap.put(name, list);
    }
    
    /**
     * The query gets a new ArrayList holding the same items, so it cannot change the map's list; a
     * null or unknown type returns null.
     */
    public synchronized XWordbookQuery getWordbookQuery(String type) {
        if(type != null && wbmap.containsKey(type.trim())) {
            return new XWordbookQueryImpl(new ArrayList((List)wbmap.get(type.trim())));
        } else {
            return null;
        }
    }
    
    /**
     * Returns null when the type is null or unknown, its list is empty, or no item matches.
     */
    public synchronized XWordbook getWordBookItem(String tp, String id) {
        XWordbook wb = null;
        
        if(tp != null && wbmap.containsKey(tp.trim())) {
            List items = (List)wbmap.get(tp.trim());
            
            if(items != null && !items.isEmpty()) {
                for(int i = 0; i < items.size(); i++) {
                    XWordbook item = (XWordbook)items.get(i);
                    
                    // A null id matches nothing, since equals(null) is false.
                    if(item.getID().equals(id)) {
                        wb = item;
                        break;
                    }
                }//end for.
            }//end if.
        }//end if.
        
        return wb;
    }
    
    /**
     * Same search as getWordBookItem, but a miss gives an empty string instead of null.
     */
    public synchronized String getWordBookItemName(String tp, String id) {
        XWordbook wb = null;
        
        if(tp != null && wbmap.containsKey(tp.trim())) {
            List items = (List)wbmap.get(tp.trim());
            
            if(items != null && !items.isEmpty()) {
                for(int i = 0; i < items.size(); i++) {
                    XWordbook item = (XWordbook)items.get(i);
                    
                    if(item.getID().equals(id)) {
                        wb = item;
                        break;
                    }
                }//end for.
            }//end if.
        }//end if.
        
        return wb != null ? wb.getName() : "";
    }
    
    /**
     * On a miss this returns defaultValue as given, which may itself be null.
     */
    public synchronized String getWordBookItemName(String tp, String id, 
                                                   String defaultValue) {
        XWordbook wb = null;
        
        if(tp != null && wbmap.containsKey(tp.trim())) {
            List items = (List)wbmap.get(tp.trim());
            
            if(items != null && !items.isEmpty()) {
                for(int i = 0; i < items.size(); i++) {
                    XWordbook item = (XWordbook)items.get(i);
                    
                    if(item.getID().equals(id)) {
                        wb = item;
                        break;
                    }
                }//end for.
            }//end if.
        }//end if.
        
        return wb != null ? wb.getName() : defaultValue;
    }
    
    /**
     * defaultValue is used only when no item is found; a found item with no "desc" content returns
     * whatever getContent gives for it.
     */
    public synchronized String getWordBookItemDesc(String tp, String id, 
                                                   String defaultValue) {
        XWordbook wb = null;
        
        if(tp != null && wbmap.containsKey(tp.trim())) {
            List items = (List)wbmap.get(tp.trim());
            
            if(items != null && !items.isEmpty()) {
                for(int i = 0; i < items.size(); i++) {
                    XWordbook item = (XWordbook)items.get(i);
                    
                    if(item.getID().equals(id)) {
                        wb = item;
                        break;
                    }
                }//end for.
            }//end if.
        }//end if.
        
        return wb != null ? wb.getContent("desc") : defaultValue;
    }
    
    /**
     * Unlike getWordBookItemDesc, this also falls back to defaultValue when the item exists but
     * getContent returns null for attName.
     */
    public synchronized String getWordBookItemAttribute(String tp, String id, 
                                                        String attName, 
                                                        String defaultValue) {
        XWordbook wb = null;
        
        if(tp != null && wbmap.containsKey(tp.trim())) {
            List items = (List)wbmap.get(tp.trim());
            
            if(items != null && !items.isEmpty()) {
                for(int i = 0; i < items.size(); i++) {
                    XWordbook item = (XWordbook)items.get(i);
                    
                    if(item.getID().equals(id)) {
                        wb = item;
                        break;
                    }
                }//end for.
            }//end if.
        }//end if.
        
        return wb != null && wb.getContent(attName) != null ? wb.getContent(attName) : 
               defaultValue;
    }
}
