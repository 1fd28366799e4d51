/*
 * Keeps the launcher's recorded sign-ins per environment in a small XML file. Each query goes
 * through loadUsers, which parses the file anew into a fresh Users object, so lookups see the
 * latest save. saveLogin parses the same file, edits or adds the environment and user elements,
 * and writes the whole document back. loadUsers and saveLogin, the only two methods that touch the
 * file, are synchronized on the service, so through one instance a read never overlaps a save.
 * Read and write failures are logged rather than thrown.
 */
package com.dalralix.login.service.account.storage;

import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.service.account.UserBean;
import com.dalralix.login.service.account.Users;
import com.dalralix.login.service.account.storage.api.IAccountService;
import com.dalralix.login.util.EncoderUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The accounts in a local XML file:
 * <pre>
 * &lt;accounts&gt;
 *     &lt;environment name="DEMO" lastLogin="user1"&gt;
 *         &lt;user name="user1" rememberMe="true" rememberMeToken="(encoded)"/&gt;
 *     &lt;/environment&gt;
 * &lt;/accounts&gt;
 * </pre>
 * The remember-me token is kept encoded with {@link EncoderUtil}, under a key of the operating
 * system's user, the environment and the user name. The file is read again on every query, so a
 * sign-in the platform records shows at once.
 */
public class LocalXMLAccountService implements IAccountService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalXMLAccountService.class);

    private static final String ACCOUNTS = "accounts";
    private static final String ENVIRONMENT = "environment";
    private static final String USER = "user";
    private static final String NAME = "name";
    private static final String LAST_LOGIN = "lastLogin";
    private static final String REMEMBER_ME = "rememberMe";
    private static final String REMEMBER_ME_TOKEN = "rememberMeToken";
    /**
     * Length of the placeholder password for a remembered user, which is cut from the encoded
     * token in loadUsers.
     */
    private static final int FICTIVE_PASSWORD_LENGTH = 12;

    /**
     * The file need not exist yet: the first saveLogin creates it and its parent folders.
     */
    private final Path accountsFile;

    public LocalXMLAccountService(Path accountsFile) {
        this.accountsFile = accountsFile;
    }

    @Override
    public boolean isRememberMeSupported() {
        return true;
    }

    /**
     * An absent or unreadable file gives no users. A token that cannot be decoded (e.g. of another
     * system user) counts as absent.
     */
    @Override
    public synchronized Users loadUsers() {
        Users users = new Users();
        Document document = readDocument();
        if (document == null) {
            return users;
        }
        // Only direct environment children of the root are read, and each adds to maps keyed by
        // environment.
        for (Element environmentElement : getChildren(document.getDocumentElement(), ENVIRONMENT)) {
            PlatformEnvironment platformEnvironment;
            try {
                // The name attribute goes through fromValue, while saveLogin writes
                // getEnvironment(), so the two round-trip. A name that fromValue rejects with an
                // IllegalArgumentException is logged, and that environment's users are skipped.
                platformEnvironment = PlatformEnvironment.fromValue(environmentElement.getAttribute(NAME));
            } catch (IllegalArgumentException e) {
                LOGGER.error(e.getMessage());
                continue;
            }
            String lastLogin = environmentElement.getAttribute(LAST_LOGIN);
            // DOM's getAttribute gives an empty string for a missing attribute, so a missing
            // lastLogin leaves the last login null rather than empty.
            if (!lastLogin.isEmpty()) {
                users.getLastLoginBean().setUserName(platformEnvironment, lastLogin);
            }
            for (Element userElement : getChildren(environmentElement, USER)) {
                String userName = userElement.getAttribute(NAME);
                boolean rememberMe = Boolean.parseBoolean(userElement.getAttribute(REMEMBER_ME));
                String encodedToken = userElement.getAttribute(REMEMBER_ME_TOKEN);
                String token = null;
                String fictivePassword = null;
                // A token is decoded only when rememberMe is true and the attribute is not empty.
                // Otherwise the bean has neither a token nor a placeholder.
                if (rememberMe && !encodedToken.isEmpty()) {
                    // The key is built from the name as stored, which saveLogin trimmed. Example:
                    // a 44-character encoded token gives its first 12 characters as the
                    // placeholder, and a 7-character one gives all 7. If decoding fails, both stay
                    // null.
                    token = decodeToken(encodedToken, platformEnvironment, userName);
                    // The placeholder is a piece of the encoded token: stable, and never the token.
                    fictivePassword = token == null ? null : encodedToken.substring(0, Math.min(FICTIVE_PASSWORD_LENGTH, encodedToken.length()));
                }
                // addUser keys by name, so a later user element with the same name in one
                // environment replaces the earlier one.
                users.addUser(platformEnvironment, new UserBean(userName, rememberMe, token, fictivePassword));
            }
        }
        return users;
    }

    @Override
    public UserBean getUserBean(String userName, String environment) {
        // A null name gives null. Other names are trimmed, so " user1 " finds user1.
        if (userName == null) {
            return null;
        }
        return loadUsers().getUser(PlatformEnvironment.fromValue(environment), userName.trim());
    }

    @Override
    public UserBean getLastLoggedInUserAsRememberMe(PlatformEnvironment platformEnvironment) {
        // One load serves both lookups, so the last login and its user come from the same read of
        // the file.
        Users users = loadUsers();
        String lastLoginName = users.getLastLoginBean().getUserName(platformEnvironment);
        UserBean userBean = lastLoginName == null ? null : users.getUser(platformEnvironment, lastLoginName);
        // Null when the environment has no last login, that user has no element, or no usable
        // token was decoded.
        return userBean != null && userBean.isAutoLoginAsRememberMePossible() ? userBean : null;
    }

    @Override
    public boolean isRememberMeAuthorizationPossible(String userName, PlatformEnvironment platformEnvironment) {
        if (userName == null) {
            return false;
        }
        UserBean userBean = loadUsers().getUser(platformEnvironment, userName.trim());
        return userBean != null && userBean.isAutoLoginAsRememberMePossible();
    }

    @Override
    public synchronized void saveLogin(String userName, PlatformEnvironment platformEnvironment, boolean rememberMe, String rememberMeToken) {
        try {
            // The name is trimmed once and used for lastLogin, the user element and the token key,
            // so loadUsers derives the same key from the stored name. A null name throws here and
            // ends in the logged failure below.
            String name = userName.trim();
            Document document = readDocument();
            // With no file, or one that does not parse, a new document with an empty accounts root
            // is started. The write below then replaces the file with just this login.
            if (document == null) {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                document.appendChild(document.createElement(ACCOUNTS));
            }
            // The element is found by its name attribute or created. Example: a first login of
            // user1 to DEMO adds an environment element named DEMO with a user element named user1
            // inside it.
            Element environmentElement = getOrCreateChild(document.getDocumentElement(), ENVIRONMENT, platformEnvironment.getEnvironment());
            environmentElement.setAttribute(LAST_LOGIN, name);
            Element userElement = getOrCreateChild(environmentElement, USER, name);
            userElement.setAttribute(REMEMBER_ME, String.valueOf(rememberMe));
            if (!rememberMe) {
                userElement.removeAttribute(REMEMBER_ME_TOKEN);
            } else if (rememberMeToken != null) {
                // Encoded under the key that decodeToken derives from the same system user,
                // environment and name.
                userElement.setAttribute(REMEMBER_ME_TOKEN, EncoderUtil.encode(rememberMeToken, getTokenKey(platformEnvironment, name)));
            }
            writeDocument(document);
        } catch (Exception e) {
            LOGGER.error("Cannot save the login of the user " + userName + " to " + accountsFile);
            LOGGER.error(e.getMessage(), e);
        }
    }

    private Document readDocument() {
        if (!Files.isRegularFile(accountsFile)) {
            return null;
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(accountsFile.toFile());
        } catch (Exception e) {
            LOGGER.error("Cannot read the accounts file " + accountsFile);
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    private void writeDocument(Document document) throws Exception {
        // toAbsolutePath makes sure a bare file name still has a parent folder to create.
        Files.createDirectories(accountsFile.toAbsolutePath().getParent());
        // The indenting adds to the blank text read back from the file: without these the file
        // grows by blank lines at each save.
        NodeList blanks = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//text()[normalize-space()='']", document, XPathConstants.NODESET);
        for (int i = 0; i < blanks.getLength(); i++) {
            blanks.item(i).getParentNode().removeChild(blanks.item(i));
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(document), new StreamResult(accountsFile.toFile()));
    }

    private static List<Element> getChildren(Element parent, String tagName) {
        List<Element> children = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Only element children with exactly this tag count. Indentation text nodes are
            // skipped, and grandchildren are not searched.
            if (node instanceof Element && tagName.equals(node.getNodeName())) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private static Element getOrCreateChild(Element parent, String tagName, String name) {
        for (Element child : getChildren(parent, tagName)) {
            // The first child whose name attribute matches wins. A new child is appended after the
            // existing ones.
            if (name.equals(child.getAttribute(NAME))) {
                return child;
            }
        }
        Element child = parent.getOwnerDocument().createElement(tagName);
        child.setAttribute(NAME, name);
        parent.appendChild(child);
        return child;
    }

    private static String decodeToken(String encodedToken, PlatformEnvironment platformEnvironment, String userName) {
        try {
            return EncoderUtil.decode(encodedToken, getTokenKey(platformEnvironment, userName));
        } catch (Exception e) {
            // Only the message is logged, not the exception. The user then loads with no token, so
            // isAutoLoginAsRememberMePossible is false.
            LOGGER.error("Cannot decode the remember-me token of the user " + userName + ", it is ignored.");
            return null;
        }
    }

    private static String getTokenKey(PlatformEnvironment platformEnvironment, String userName) throws Exception {
        // The key source joins the system user, environment and user name with slashes, e.g.
        // "<system user>/DEMO/user1". It is hashed with SHA-256 and given as 64 lowercase hex
        // characters, so changing any of the three parts changes the key.
        String keySource = System.getProperty("user.name", "") + "/" + platformEnvironment.getEnvironment() + "/" + userName;
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(keySource.getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(digest);
    }
}
