package com.dalralix.dmanager.util.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An element of a parsed XML document: its name, attributes and child elements (text is not kept).
 */
public class XMLNode {

    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private final List<XMLNode> nodes = new ArrayList<>();

    public XMLNode(String name) {
        this.name = name;
    }

    void setAttributeValue(String attributeName, String value) {
        attributes.put(attributeName, value);
    }

    void addNode(XMLNode node) {
        nodes.add(node);
    }

    /**
     * The attribute's value, or null when the element has no such attribute.
     */
    public String getAttributeValue(String attributeName) {
        return attributes.get(attributeName);
    }

    /**
     * The first child element of that name, or null.
     */
    public XMLNode getNode(String nodeName) {
        for (XMLNode node : nodes) {
            if (node.name.equals(nodeName)) {
                return node;
            }
        }
        return null;
    }

    /**
     * The child elements of that name, in document order.
     */
    public List<XMLNode> getNodes(String nodeName) {
        List<XMLNode> result = new ArrayList<>();
        for (XMLNode node : nodes) {
            if (node.name.equals(nodeName)) {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * Looks up a child element by the value of one attribute and returns another attribute of it, or
     * null when there is no such child. For example ("property", "name", "jnlp.client.mode", "value")
     * gives the value of &lt;property name="jnlp.client.mode" value="DEMO"/&gt;.
     */
    public String getAttributeValue(String nodeName, String keyAttributeName, String keyAttributeValue, String attributeName) {
        for (XMLNode node : getNodes(nodeName)) {
            if (keyAttributeValue.equals(node.getAttributeValue(keyAttributeName))) {
                return node.getAttributeValue(attributeName);
            }
        }
        return null;
    }
}
