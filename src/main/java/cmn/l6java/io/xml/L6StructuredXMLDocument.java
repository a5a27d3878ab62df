package cmn.l6java.io.xml;

import java.io.File;
import java.util.NoSuchElementException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An XML file read as a tree whose elements are found by dotted paths of element names,
 * e.g. "monkey.main.last_run_path" for &lt;monkey&gt;&lt;main&gt;&lt;last_run_path&gt;.
 */
public class L6StructuredXMLDocument {

    /**
     * One element of the document.
     */
    public static class Element {

        private org.w3c.dom.Element m_element;

        /**
         * Package-private, so only FindElement creates these wrappers.
         */
        Element(org.w3c.dom.Element e) { m_element = e; }

        /**
         * @return the element's text, trimmed, or null if it has none
         */
        public String GetData() {
            // getTextContent joins the text of all descendants, not only direct text.
            String s = m_element.getTextContent();
            if (s == null) return null;
            s = s.trim();
            return (s.length() == 0) ? null : s;
        }
    }

    private Document m_document = null;

    public L6StructuredXMLDocument() {}

    public void Read(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Entity references stay as reference nodes instead of being replaced by their text.
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // The field is set only after a successful parse, so a failed Read keeps any earlier
        // document.
        m_document = builder.parse(file);
    }

    /**
     * @param path element names separated by dots; the first one may name the root element
     * @throws NoSuchElementException if there is no such element (or nothing was read)
     */
    public Element FindElement(String path) {
        if (m_document == null)
            throw new NoSuchElementException("No document read");

        // The dot is escaped because split takes a regular expression.
        String[] names = path.split("\\.");
        org.w3c.dom.Element e = m_document.getDocumentElement();
        // The root name is optional: under root <monkey>, "monkey.main" and "main" find the same
        // element. If a path starts with the root's name, that name is always taken as the root.
        int i = e.getTagName().equals(names[0]) ? 1 : 0;

        for (; i < names.length; i++) {
            org.w3c.dom.Element child = null;
            // Only direct children are searched, and the first match in document order wins.
            for (Node n = e.getFirstChild(); n != null && child == null; n = n.getNextSibling()) {
                if (n instanceof org.w3c.dom.Element && ((org.w3c.dom.Element)n).getTagName().equals(names[i]))
                    child = (org.w3c.dom.Element)n;
            }
            if (child == null)
                throw new NoSuchElementException("No element '" + path + "'");
            e = child;
        }
        return new Element(e);
    }

}
