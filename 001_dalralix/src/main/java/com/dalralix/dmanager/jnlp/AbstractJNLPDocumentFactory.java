package com.dalralix.dmanager.jnlp;

/**
 * Creates the JNLP document of a main JNLP URL.
 */
public abstract class AbstractJNLPDocumentFactory {

    public abstract IJNLPDocument createJNLPDocument(String mainJnlpUrl);
}
