/*
 * Builds an XMLNode tree from SAX events. Each start tag makes a node with its attributes,
 * attaches it under the innermost open element and pushes it on a stack; each end tag pops it.
 * getRootNode returns the tree once parsing ends.
 */
package com.dalralix.dmanager.util.xml;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that builds the tree of {@link XMLNode}s of a document.
 */
public class XMLNodesHandler extends DefaultHandler {

    private final Deque<XMLNode> openNodes = new ArrayDeque<>();
    private XMLNode rootNode;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // The qualified name, with any prefix, names the node, not the local name.
        XMLNode node = new XMLNode(qName);
        for (int i = 0; i < attributes.getLength(); i++) {
            node.setAttributeValue(attributes.getQName(i), attributes.getValue(i));
        }
        // An empty stack means no element is open yet, so this node is the document element.
        if (openNodes.isEmpty()) {
            rootNode = node;
        } else {
            openNodes.peek().addNode(node);
        }
        openNodes.push(node);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        openNodes.pop();
    }

    public XMLNode getRootNode() {
        return rootNode;
    }
}
