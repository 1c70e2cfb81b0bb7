package com.telravio.directcontrol;

import android.app.Activity;
import android.app.Application;

import com.telravio.directcontrol.reporting.ReportingService;
import com.telravio.directcontrol.samsung.MDMUtils;
import com.telravio.server.ManagementServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/** The management server stand-in serving a queue file that a test adds commands to. */
final class ServerQueue {
    final ManagementServer server;
    private final Path file;
    private final List<Path> copies = new ArrayList<Path>();
    /** The app on the device that enrolledDevice set up. */
    Application app;

    ServerQueue() throws IOException {
        file = Files.createTempFile(Paths.get("stubs/com/telravio/server"), "queue", ".txt");
        server = new ManagementServer(0, Paths.get("stubs/com/telravio/server/users.csv"), file);
    }

    /** A device (SSO: the app in container 1; else MCM) provisioned for acme, its admin active, alice enrolled. */
    static ServerQueue enrolledDevice(boolean sso) throws Exception {
        ServerQueue queue = new ServerQueue();
        queue.app = StandInDevice.start(sso, "alice@example.com");
        StandInDevice.provision("acme");
        StandInDevice.activateAdmin();
        queue.enroll();
        return queue;
    }

    /**
     * alice logs in on the device as the test has set it up (enrollment checks in once, with the
     * queue still empty); then its MDM is enabled (nothing in the app enables it:
     * MDMUtils.setMDMEnabled has no caller). Returns the screen in front.
     */
    Activity enroll() throws Exception {
        Activity screen = StandInDevice.logIn("http://localhost:" + server.port() + "/", "alice", "secret");
        MDMUtils.setMDMEnabled(true, RuntimeEnvironment.getApplication());
        return screen;
    }

    /** The server queues the commands; the device checks in. */
    void checkInWith(String... lines) throws Exception {
        Files.write(file, (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        ReportingService.callhome(RuntimeEnvironment.getApplication());
        StandInDevice.runServices();
    }

    /** A copy of a profile file beside the queue, its texts replaced (pairs: old, new); its name. */
    String variant(String profile, String... replacements) throws IOException {
        String text = new String(Files.readAllBytes(file.resolveSibling(profile)), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        Path copy = Files.createTempFile(file.getParent(), "profile", ".plist");
        copies.add(copy);
        Files.write(copy, text.getBytes(StandardCharsets.UTF_8));
        return copy.getFileName().toString();
    }

    void stop() throws IOException {
        server.stop();
        Files.deleteIfExists(file);
        for (Path copy : copies) {
            Files.deleteIfExists(copy);
        }
    }
}
