package com.dalralix.dmanager.validator;

import com.dalralix.dmanager.jnlp.IJNLPDocument;
import com.dalralix.dmanager.util.FileSizeValidationResultBean;
import com.dalralix.dmanager.util.MD5ValidationResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a platform validation: valid or not, why not (an error or a plain state such as "not
 * downloaded yet"), the validated document, and what an online validation found per file.
 */
public class PlatformValidationResultBean {

    private final IJNLPDocument jnlpDocument;
    private final boolean valid;
    private final String message;
    private final boolean errorMessage;
    private final List<FileSizeValidationResultBean> fileSizeValidationResultBeans = new ArrayList<>();
    private final List<MD5ValidationResultBean> md5ValidationResultBeans = new ArrayList<>();

    public PlatformValidationResultBean(IJNLPDocument jnlpDocument, boolean valid) {
        this(jnlpDocument, valid, null, false);
    }

    public PlatformValidationResultBean(IJNLPDocument jnlpDocument, boolean valid, String message, boolean errorMessage) {
        this.jnlpDocument = jnlpDocument;
        this.valid = valid;
        this.message = message;
        this.errorMessage = errorMessage;
    }

    public boolean isValid() {
        return valid;
    }

    public String getMessage() {
        return message;
    }

    public boolean isErrorMessage() {
        return errorMessage;
    }

    /**
     * The version of the validated document, or null without one.
     */
    public String getPlatformVersion() {
        return jnlpDocument != null ? jnlpDocument.getPlatformVersion() : null;
    }

    public List<FileSizeValidationResultBean> getFileSizeValidationResultBeans() {
        return fileSizeValidationResultBeans;
    }

    public List<MD5ValidationResultBean> getMd5ValidationResultBeans() {
        return md5ValidationResultBeans;
    }
}
