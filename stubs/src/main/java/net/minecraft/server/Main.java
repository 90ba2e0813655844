// Stand-in for Minecraft's server main: starts the stand-in server in this folder (mods/ holds the mods) and reads
// console lines from standard input until `stop` or the end of input. `--client NAME` starts a single-player game.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public class Main {
    public static void main(String[] args) throws Exception {
        String client = args.length >= 2 && args[0].equals("--client") ? args[1] : null;
        MinecraftServer server = MinecraftServer.start(Path.of("."), client, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !server.isStopped() && (line = in.readLine()) != null; ) server.handle(line);
        server.stop();
        System.exit(0);
    }
}
