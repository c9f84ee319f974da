package com.dradelia.deathpenalty;

import static com.dradelia.deathpenalty.TestGame.join;
import static com.dradelia.deathpenalty.TestGame.log;
import static com.dradelia.deathpenalty.TestGame.name;
import static com.dradelia.deathpenalty.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;

class RespawnTest {
    @Test
    void vanillaRespawnAfterACompletedPenaltyIsHandledOnce() {
        ServerPlayer player = join();
        String name = name(player);
        run("die " + name + " fall", "tick 200", "die " + name + " void");

        String logged = log("respawn " + name);

        assertEquals(1, logged.split("Player " + name + " respawned - death penalty state cleaned up", -1).length - 1);
    }
}
