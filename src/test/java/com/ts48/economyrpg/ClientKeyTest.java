/*
 * Runs one server built with a client player and one without, and checks that only the client
 * binds the M key and that pressing it opens the main menu.
 */
package com.ts48.economyrpg;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientKeyTest {
    @TempDir Path dir;

    @Test void pressingMOpensTheMainMenuOnTheClient() throws Exception {
        try (TestServer client = new TestServer(dir, "Alice")) {
            assertTrue(client.run().contains("[client] key \"Open Menu\" in \"EconomyRPG\" bound to M"));
            assertTrue(client.run("press M").contains("[Alice] menu \"⚙ EconomyRPG Menu\""));
            // A plain command such as /bal must not open a menu, so the menu text seen above came
            // from the key press alone.
            assertFalse(client.run("Alice /bal").contains("menu \""));
        }
    }

    @Test void aDedicatedServerRegistersNoKey() throws Exception {
        try (TestServer server = new TestServer(dir)) {
            assertFalse(server.run().contains("[client]"));
            // With no client, pressing M after a join still opens nothing.
            assertFalse(server.run("join Alice", "press M").contains("menu \""));
        }
    }
}
