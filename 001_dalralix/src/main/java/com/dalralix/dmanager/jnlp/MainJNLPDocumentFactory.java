/*
 * Each createJNLPDocument call builds a new document with its own JNLPDownloader, while all of
 * them share the one IDownloader and the ignorePackEnabled flag given to the constructor.
 */
package com.dalralix.dmanager.jnlp;

import com.dalralix.dmanager.downloader.IDownloader;

/**
 * Creates documents that load their JNLP files through the given downloader.
 */
public class MainJNLPDocumentFactory extends AbstractJNLPDocumentFactory {

    private final IDownloader downloader;
    private final boolean ignorePackEnabled;

    public MainJNLPDocumentFactory(IDownloader downloader, boolean ignorePackEnabled) {
        this.downloader = downloader;
        this.ignorePackEnabled = ignorePackEnabled;
    }

    @Override
    public IJNLPDocument createJNLPDocument(String mainJnlpUrl) {
        return new JNLPDocument(mainJnlpUrl, new JNLPDownloader(downloader, ignorePackEnabled));
    }
}
