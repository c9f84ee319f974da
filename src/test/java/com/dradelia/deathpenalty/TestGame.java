package com.dradelia.deathpenalty;

import com.dradelia.deathpenalty.example.ExampleGame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

/**
 * The mod keeps static state, so every test shares one game, loaded once by the example host, and
 * gives each test players of its own.
 */
final class TestGame {
    static final Path DIR;
    static final Path CONFIG;
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static final ExampleGame GAME;
    private static int players;

    static {
        try {
            DIR = Files.createTempDirectory("death-penalty");
            CONFIG = DIR.resolve("config/death_penalty-common.toml");
            GAME = new ExampleGame(DIR, new PrintStream(OUT, true, StandardCharsets.UTF_8));
            GAME.load();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private TestGame() {
    }

    /** Runs the commands; returns what they printed. */
    static String run(String... commands) {
        OUT.reset();
        try {
            for (String command : commands) {
                GAME.run(command);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /** Runs the commands; returns what the mod logged meanwhile. */
    static String log(String... commands) {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            run(commands);
        } finally {
            System.setErr(err);
        }
        return log.toString(StandardCharsets.UTF_8);
    }

    /** A new player who has joined the server. */
    static ServerPlayer join() {
        String name = "Player" + ++players;
        run("join " + name);
        return GAME.player(name);
    }

    /** A new player who has joined as the client's own, with the client's view reset. */
    static ServerPlayer joinClient() {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ != null) {
            run("leave " + client.f_91074_.m_7755_().getString());
        }
        DeathPenaltyUI.setInDeathPenalty(false);
        return join();
    }

    static String name(ServerPlayer player) {
        return player.m_7755_().getString();
    }
}
