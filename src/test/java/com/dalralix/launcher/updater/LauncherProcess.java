package com.dalralix.launcher.updater;

import com.dalralix.login.controller.LoginDialogController;
import com.dalralix.login.ui.advancedsettings.AdvancedSettingsDialogNew;
import com.dalralix.login.ui.advancedsettings.MemoryPanel;
import com.dalralix.login.ui.components.button.CommonButton;
import com.dalralix.login.ui.components.radiobutton.CommonRadioButton;
import com.dalralix.login.ui.components.textfield.CommonTextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * The launcher started by its main in a JVM of its own, for the jobs that end the process:
 * "close" types a login name and closes the window; "restart" gives a new heap in the advanced
 * settings, the restart command being a script that writes its arguments to a file "restarted".
 */
public class LauncherProcess {

    /**
     * Runs the launcher in a new JVM whose user.home and working folder are home.
     *
     * @return its exit code, -1 when it still runs after a minute
     */
    public static int run(Path home, String mode) throws Exception {
        String java = ProcessHandle.current().info().command().orElse("java");
        Process process = new ProcessBuilder(java, "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
                LauncherProcess.class.getName(), mode).directory(home.toFile()).inheritIO().start();
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            return -1;
        }
        return process.exitValue();
    }

    public static void main(String[] args) throws Exception {
        Path home = Paths.get(System.getProperty("user.home"));
        if ("restart".equals(args[0])) {
            Path script = home.resolve("start.sh");
            Files.writeString(script, "#!/bin/sh\necho \"$@\" > \"$(dirname \"$0\")/restarted\"\n");
            script.toFile().setExecutable(true);
            System.setProperty("exe4j.moduleName", script.toString());
        }
        UpdateManager.main(new String[0]);
        SwingUtilities.invokeLater(() -> {
            List<com.dalralix.login.ui.ButtonsPanel> panels = new ArrayList<>();
            for (Window window : Window.getWindows()) {
                panels.addAll(find(window, com.dalralix.login.ui.ButtonsPanel.class, com.dalralix.login.ui.ButtonsPanel.class));
            }
            LoginDialogController controller = panels.get(0).getLoginDialogController();
            if ("close".equals(args[0])) {
                controller.setLoginName("closer");
                controller.closeLoginDialog();
            } else {
                AdvancedSettingsDialogNew dialog = new AdvancedSettingsDialogNew(controller);
                find(dialog, MemoryPanel.class, CommonRadioButton.class).get(1).doClick();
                find(dialog, MemoryPanel.class, CommonTextField.class).get(0).setText("256");
                find(dialog, com.dalralix.login.ui.advancedsettings.ButtonsPanel.class, CommonButton.class).get(0).doClick();
            }
        });
        Thread.sleep(30_000);
        System.exit(2);
    }

    /**
     * The components of the given type, in the order they were added, within the first container
     * of panelType in the tree of root (itself included); none without such a container.
     */
    public static <T> List<T> find(Component root, Class<? extends Container> panelType, Class<T> type) {
        List<T> result = new ArrayList<>();
        if (panelType.isInstance(root)) {
            collect(root, type, result);
        } else if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                result = find(child, panelType, type);
                if (!result.isEmpty()) {
                    break;
                }
            }
        }
        return result;
    }

    private static <T> void collect(Component component, Class<T> type, List<T> result) {
        if (type.isInstance(component)) {
            result.add(type.cast(component));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collect(child, type, result);
            }
        }
    }
}
