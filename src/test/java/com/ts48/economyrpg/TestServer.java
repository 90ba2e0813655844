package com.ts48.economyrpg;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;

/** The stand-in server with the mod loaded, in a temporary folder, fed console lines as the README's start command is. */
final class TestServer implements AutoCloseable {
    private final Path dir;
    private final String client;
    private MinecraftServer server;
    private int read;

    TestServer(Path dir) throws Exception { this(dir, null); }

    TestServer(Path dir, String client) throws Exception {
        this.dir = dir;
        this.client = client;
        start();
    }

    private void start() throws Exception {
        // Console printing goes nowhere; run() reads the server's own output list.
        server = MinecraftServer.start(dir, client, new PrintStream(OutputStream.nullOutputStream()));
        // A fresh server has fresh output, so nothing counts as read yet.
        read = 0;
    }

    /** Runs the lines; answers what they showed, one string. */
    String run(String... lines) {
        for (String line : lines) server.handle(line);
        List<String> out = server.output();
        // read marks the lines returned earlier, so each call gives only the lines its own
        // commands produced.
        String shown = String.join("\n", out.subList(read, out.size()));
        read = out.size();
        return shown;
    }

    void restart() throws Exception {
        // The old server stops before a new one starts in the same folder.
        server.stop();
        start();
    }

    Path file(String name) { return dir.resolve(name); }

    /** Sets one `key = value` line of config/economyrpg.toml. */
    void setConfig(String key, String value) throws IOException {
        Path file = file("config/economyrpg.toml");
        // (?m) lets ^ and $ match at each line; a key not in the file changes nothing.
        Files.writeString(file, Files.readString(file).replaceAll("(?m)^" + key + " = .*$", key + " = " + value));
    }

    @Override
    public void close() { server.stop(); }
}
