/*
 * Checks a vanilla respawn through the shared test game: it clears the death penalty state and
 * sets the configured health and hunger two ticks later, and after a completed penalty the respawn
 * is cleaned up once.
 */
package com.dradelia.deathpenalty;

import static com.dradelia.deathpenalty.TestGame.join;
import static com.dradelia.deathpenalty.TestGame.joinClient;
import static com.dradelia.deathpenalty.TestGame.log;
import static com.dradelia.deathpenalty.TestGame.name;
import static com.dradelia.deathpenalty.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;

class RespawnTest {
    /**
     * Tests set static Config fields directly, so the config is reloaded after each one.
     */
    @AfterEach
    void reloadConfig() {
        run("reload");
    }

    @Test
    void aVanillaRespawnClearsThePenaltyAndResetsHealthAndHungerTwoTicksLater() {
        ServerPlayer player = joinClient();
        String name = name(player);
        Config.enableRespawnHealth = true;
        Config.respawnHealth = "50%";
        Config.enableRespawnHunger = true;
        Config.respawnHungerLevel = 6;
        run("die " + name + " fall", "die " + name + " outOfWorld");

        assertTrue(log("respawn " + name).contains("Received ConfigSyncPacket"));
        assertNull(DeathPenaltyMod.getDeathStateManager().getDeathState(player.m_20148_()));
        assertFalse(player.m_20147_());
        // One tick in, health and food are still the full 20; the second tick applies the config:
        // 50% of 20 health is 10, and food becomes 6.
        run("tick 1");
        assertEquals(20.0f, player.m_21223_());
        assertEquals(20, player.m_36324_().m_38702_());
        run("tick 1");
        assertEquals(10.0f, player.m_21223_());
        assertEquals(6, player.m_36324_().m_38702_());
    }

    @Test
    void vanillaRespawnAfterACompletedPenaltyIsHandledOnce() {
        ServerPlayer player = join();
        String name = name(player);
        run("die " + name + " fall", "tick 200", "die " + name + " outOfWorld");

        String logged = log("respawn " + name);

        // With limit -1 the split keeps trailing empty pieces, so the piece count minus one is the
        // exact number of times the message appears, even when it ends the log.
        assertEquals(1, logged.split("Player " + name + " respawned - death penalty state cleaned up", -1).length - 1);
    }
}
