/*
 * Builds an IPlatformAuthorizationController for tests. Its lifecycle, cancel and dialog methods
 * do nothing, and it always reports the PREDEMO environment. Its getCaptcha blocks for five
 * seconds and then loads one image from the classpath. A static counter shared by every controller
 * this provider returns makes the third getCaptcha call return null.
 */
package com.dalralix.login.controller;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class PlatformAuthorizationControllerProvider {

    /**
     * Counts getCaptcha calls across all controllers from this provider; it is never reset, and
     * only the value 3 is tested.
     */
    private static int captchaIndex = 0;

    public static IPlatformAuthorizationController getTestPlatformAuthorizationController() {
        return new IPlatformAuthorizationController() {

            @Override
            public void initialize() {
            }

            @Override
            public void connect() {
            }

            @Override
            public void cancel() {
            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public boolean isCanceling() {
                return false;
            }

            @Override
            public void setCanceled(
                    boolean canceled) {
            }

            @Override
            public void setCanceling(
                    boolean canceling) {
            }

            @Override
            public void setLoginDialogController(
                    ILoginDialogController loginDialogController) {
            }

            @Override
            public void showWiki(
                    WikiParametersBean wikiParametersBean) {
            }

            @Override
            public PlatformEnvironment getPlatformEnvironment() {
                return PlatformEnvironment.PREDEMO;
            }

            @Override
            public Map<String, BufferedImage> getCaptcha() {
                try {
                    // Blocks the calling thread for 5000 ms before loading; an interruption is
                    // printed and loading continues.
                    Thread.sleep(5000);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                Map<String, BufferedImage> result = null;
                try {
                    BufferedImage bufferedImage;
                    // Try-with-resources closes the stream after reading. If the resource is
                    // absent, ImageIO.read rejects the null stream, and the catch below leaves
                    // result null.
                    try (InputStream stream = PlatformAuthorizationControllerProvider.class.getClassLoader().getResourceAsStream("test_captcha1.png")) {
                        bufferedImage = ImageIO.read(stream);
                    }
                    result = new HashMap<String, BufferedImage>();
                    // The map holds a single entry, under key "1".
                    result.put("1", bufferedImage);
                    captchaIndex++;
                    // Traced: calls 1 and 2 return the map, call 3 returns null, and calls 4
                    // onward return the map again because the counter keeps rising past 3.
                    if (captchaIndex == 3) {
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        };
    }
}
