/*
 * Singleton that parses wobject.xml once, on the first getInstance. It turns each wobject
 * element's key and four view attributes into a WObject stored under that key. findWObject throws
 * for a key that was never registered.
 */
package jt.classic.system.workflow;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.limp.basework.console.XSystemConfig;
import org.limp.mine.StringTool;

/**
 * 工作流对象注册：系统目录下conf/wobject.xml中的每个wobject元素。
 */
public class WObjectRegister {
	private static WObjectRegister register;
	private Map objects = new HashMap();

	public static synchronized WObjectRegister getInstance() {
		if(register == null) {
			register = new WObjectRegister();
		}
		return register;
	}

	private WObjectRegister() {
		File file = new File(new File(XSystemConfig.config().getProperty("XSYSTEM_SYSTEM_HOME"), "conf"), "wobject.xml");
		try {
			Document document = new SAXReader().read(file);
			Iterator iter = document.getRootElement().elementIterator("wobject");
			while(iter.hasNext()) {
				Element e = (Element)iter.next();
				String key = e.attributeValue("key");
				// Only the view attributes pass through checkString; the key is stored as read. A
				// repeated key keeps the last element.
				objects.put(key, new WObject(key, StringTool.checkString(e.attributeValue("pending")),
						StringTool.checkString(e.attributeValue("done")), StringTool.checkString(e.attributeValue("encyclic")),
						StringTool.checkString(e.attributeValue("cc"))));
			}
		} catch(Exception ex) {
			// Any read or parse failure makes the constructor throw. The singleton stays null, so
			// the next getInstance tries again.
			throw new IllegalStateException("workflow object file(" + file.getAbsolutePath() + ") can not be read.", ex);
		}
	}

	public WObject findWObject(String key) throws WorkflowException {
		if(!objects.containsKey(key)) {
			throw new WorkflowException("workflow object(" + key + ") is not registered.");
		}
		return (WObject)objects.get(key);
	}
}
