/*
 * Drives two sign-ins through LoginActionListener against the platform that PlatformSite installs
 * into a temporary app folder, and watches the answers through a proxy dialog. The proxy hands out
 * one shared LoginDialogBean and keeps whatever authorization controller the listener sets, so the
 * second doAction works with the platform reached by the first. Answers are queued as text, and
 * the test polls them in the order it expects. PlatformInitializer stays initialized between the
 * two calls and is freed once, after all tests.
 */
package com.dalralix.launcher.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.launcher.PlatformSite;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.IPlatformAuthorizationController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.PlatformEnvironment;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Login through the program's own LoginActionListener and PlatformInitializer: the stand-in
 * platform (stubs/platform) is installed as an update leaves it, loaded in its class loader and
 * signs in against the accounts beside its JNLP URL.
 */
class LoginActionListenerTest {

    @TempDir
    static Path appDir;

    /**
     * The queue is thread-safe, so answers may come from any thread while the test blocks in poll
     * with a timeout instead of sleeping for a fixed time.
     */
    private static final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private static final LoginDialogBean bean = new LoginDialogBean();
    /**
     * The field is static so that the controller the listener sets on the first login is what
     * getPlatformAuthorizationController returns on every later call.
     */
    private static IPlatformAuthorizationController platform;

    @BeforeAll
    static void installStandInPlatform() throws Exception {
        PlatformSite.installStandInPlatform(appDir);
        // The bean is static and every proxy returns it, so this environment holds for all logins
        // in the class.
        bean.setPlatformEnvironment(PlatformEnvironment.DEMO);
    }

    @AfterAll
    static void freePlatform() {
        PlatformInitializer.freeResources();
    }

    /** A dialog that records how the platform answers: a message, a state, or hiding on success. */
    private static ILoginDialogController dialog() {
        return (ILoginDialogController) Proxy.newProxyInstance(LoginActionListenerTest.class.getClassLoader(),
                new Class<?>[] {ILoginDialogController.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getLoginDialogBean":
                        return bean;
                    case "getPlatformAuthorizationController":
                        return platform;
                    case "setPlatformAuthorizationController":
                        platform = (IPlatformAuthorizationController) args[0];
                        return null;
                    case "addErrorMessage":
                    case "setVisible":
                        answers.add(method.getName() + " " + args[0]);
                        return null;
                    case "setLoginDialogState":
                        // Only AUTHORIZATION_READY is recorded and every other state is dropped,
                        // so after a refused password the queue holds just the error and then
                        // "ready".
                        if (args[0] == ILoginDialogController.LoginDialogState.AUTHORIZATION_READY) {
                            answers.add("ready");
                        }
                        return null;
                    default:
                        // Every other method gets false for boolean, 0 for int and null otherwise,
                        // because a proxy that returns null for a primitive return type throws
                        // NullPointerException.
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
                    }
                });
    }

    @Test
    void wrongPasswordIsRefusedAndTheRightOneSignsIn() throws Exception {
        LoginActionListener loginActionListener = new LoginActionListener(dialog());

        bean.setLoginName("demo");
        bean.setPassword("wrong");
        loginActionListener.doAction();
        // The first answer gets a longer wait than the follow-up one, since this call is the first
        // to reach the platform.
        assertEquals("addErrorMessage Wrong user name or password", answers.poll(30, TimeUnit.SECONDS));
        assertEquals("ready", answers.poll(5, TimeUnit.SECONDS));
        assertTrue(PlatformInitializer.isInitialized());

        bean.setPassword("demo1234");
        loginActionListener.doAction();
        // The same listener and bean are reused with the right password, and success shows as the
        // dialog being hidden.
        assertEquals("setVisible false", answers.poll(30, TimeUnit.SECONDS));
    }
}
