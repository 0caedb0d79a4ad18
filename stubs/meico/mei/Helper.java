// Plain stand-in for meico's Helper: look-ups by local name, in any namespace.
package meico.mei;

import nu.xom.*;

public class Helper {
    public static Element getFirstChildElement(Element parent, String name) {
        for (Element child : parent.getChildElements()) {
            if (child.getLocalName().equals(name)) return child;
        }
        return null;
    }

    public static String getAttributeValue(String name, Element element) {
        for (int i = 0; i < element.getAttributeCount(); i++) {
            if (element.getAttribute(i).getLocalName().equals(name)) return element.getAttribute(i).getValue();
        }
        return "";
    }
}
