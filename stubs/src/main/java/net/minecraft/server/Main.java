// Stand-in: the console program: starts the game with the mods on the class path in a game folder (default run/), then runs each line of standard input as a console command until `stop` or the end of the input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.neoforged.fml.ModLoader;

public final class Main {
    private Main() {
    }

    public static MinecraftServer start(Path gameDir) {
        ModLoader.load(gameDir);
        return new MinecraftServer(gameDir);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        MinecraftServer server = start(Path.of(args.length > 0 ? args[0] : "run"));
        Thread thread = new Thread(server::runServer, "Server thread");
        thread.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; thread.isAlive() && (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank()) {
                server.enqueueCommand(line.trim());
            }
        }
        server.enqueueCommand("stop");
        thread.join();
        System.exit(0);
    }
}
