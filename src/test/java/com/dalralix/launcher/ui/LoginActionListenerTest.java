package com.dalralix.launcher.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.IPlatformAuthorizationController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.PlatformEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/**
 * Login through the program's own LoginActionListener and PlatformInitializer: the stand-in
 * platform (stubs/platform) is installed as an update leaves it, loaded in its class loader and
 * signs in against the accounts beside its JNLP URL.
 */
class LoginActionListenerTest {

    @TempDir
    static Path appDir;

    private static final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private static final LoginDialogBean bean = new LoginDialogBean();
    private static IPlatformAuthorizationController platform;

    @BeforeAll
    static void installStandInPlatform() throws Exception {
        System.setProperty("install4j.appDir", appDir.toString());
        Path classes = Files.createDirectories(appDir.resolve("classes"));
        String classPath = Paths.get(ILoginDialogController.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                + File.pathSeparator + Paths.get(LoggerFactory.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> args = new ArrayList<>(List.of("-encoding", "UTF-8", "-d", classes.toString(), "-cp", classPath));
        try (Stream<Path> sources = Files.walk(Paths.get("stubs/platform/src"))) {
            sources.filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));

        Path version = Files.createDirectories(appDir.resolve("libs/demo/1.0.0"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(version.resolve("platform.jar")));
                Stream<Path> files = Files.walk(classes)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                jar.putNextEntry(new ZipEntry(classes.relativize(file).toString().replace('\\', '/')));
                jar.write(Files.readAllBytes(file));
            }
        }
        Files.writeString(version.resolve("jforex-demo.jnlp"), "<jnlp version=\"1.0.0\"><resources>"
                + "<property name=\"jnlp.client.version\" value=\"1.0.0\"/></resources>"
                + "<application-desc main-class=\"com.dalralix.stubs.platform.StandInPlatform\"/></jnlp>");
        Path site = Files.createDirectories(appDir.resolve("site"));
        Files.copy(Paths.get("stubs/accounts.properties"), site.resolve("accounts.properties"));
        PlatformEnvironment.DEMO.setJnlpUrl(site.resolve("jforex-demo.jnlp").toUri().toString());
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
                        if (args[0] == ILoginDialogController.LoginDialogState.AUTHORIZATION_READY) {
                            answers.add("ready");
                        }
                        return null;
                    default:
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
        assertEquals("addErrorMessage Wrong user name or password", answers.poll(30, TimeUnit.SECONDS));
        assertEquals("ready", answers.poll(5, TimeUnit.SECONDS));
        assertTrue(PlatformInitializer.isInitialized());

        bean.setPassword("demo1234");
        loginActionListener.doAction();
        assertEquals("setVisible false", answers.poll(30, TimeUnit.SECONDS));
    }
}
