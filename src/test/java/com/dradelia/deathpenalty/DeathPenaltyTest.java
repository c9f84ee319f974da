/*
 * Tests the server side of the penalty through TestGame commands and DeathPenaltyMod's components.
 * It covers a death taken over, the timed revival with the respawn settings from Config, blocked
 * actions, void deaths, cleanup on logout and login, a dimension change, and the public calls that
 * end or clear a penalty. Countdown counts are compared with the value at a test's start, since
 * other tests can leave countdowns running.
 */
package com.dradelia.deathpenalty;

import static com.dradelia.deathpenalty.TestGame.join;
import static com.dradelia.deathpenalty.TestGame.joinClient;
import static com.dradelia.deathpenalty.TestGame.name;
import static com.dradelia.deathpenalty.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

class DeathPenaltyTest {
    /**
     * Every action word that act accepts.
     */
    private static final String[] ACTIONS = { "break", "place", "leftclick", "rightclick", "useitem", "interact", "attack" };

    @AfterEach
    void reloadConfig() {
        run("reload");
    }

    private static DeathStateManager states() {
        return DeathPenaltyMod.getDeathStateManager();
    }

    @Test
    void aDeathIsTakenOverByThePenalty() {
        ServerPlayer player = joinClient();

        assertTrue(run("die " + name(player) + " fall").contains("taken over (event cancelled)"));

        // die sets health to 0 before posting, so 0.1f shows the penalty changed it.
        assertEquals(0.1f, player.m_21223_());
        assertTrue(player.m_20147_());
        assertTrue(player.m_20145_());
        assertTrue(player.f_19794_);
        assertTrue(DeathPenaltyUI.isInDeathPenalty());
        // The default deathPenaltyDuration is 10 seconds.
        assertEquals(10, DeathPenaltyUI.getRemainingTime());
        String drawn = run("render");
        assertTrue(drawn.contains("\"Cause of death: Fall Damage\""), drawn);
        run("forceend " + name(player));
    }

    @Test
    void theCountdownRevivesThePlayer() {
        ServerPlayer atRespawnPoint = joinClient();
        ServerPlayer atWorldSpawn = join();
        // One player gets an overworld respawn point at 10 70 -5; the other goes to the nether at
        // 100,30,100 with no respawn point set.
        run("spawnpoint " + name(atRespawnPoint) + " 10 70 -5", "dimension " + name(atWorldSpawn) + " nether");
        atWorldSpawn.m_6034_(100, 30, 100);
        Config.enableRespawnHealth = true;
        // "50%" of the player's maximum health; the revived health of 10.0f is checked below.
        Config.respawnHealth = "50%";
        Config.enableRespawnHunger = true;
        Config.respawnHungerLevel = 6;
        Config.respawnSaturationLevel = 2.0;
        for (ServerPlayer player : new ServerPlayer[] { atRespawnPoint, atWorldSpawn }) {
            // The effect and the values given to m_20301_ and m_7311_ are set before death, and
            // the checks after revival on effects, airSupply and remainingFireTicks show they are
            // cleared.
            player.effects.add("poison");
            player.m_20301_(10);
            player.m_7311_(100);
            run("die " + name(player) + " lava");
        }

        // The remaining seconds step down once every 20 ticks: 10 after tick 1, 9 after tick 20, 8
        // after tick 40.
        run("tick 1");
        assertEquals(10, DeathPenaltyUI.getRemainingTime());
        run("tick 19");
        assertEquals(9, DeathPenaltyUI.getRemainingTime());
        run("tick 20");
        assertEquals(8, DeathPenaltyUI.getRemainingTime());
        // After 199 ticks the player is still in the penalty, and tick 200 (10 s × 20 ticks)
        // revives both players.
        run("tick 159");
        assertTrue(atRespawnPoint.m_20145_());
        run("tick 1");

        for (ServerPlayer player : new ServerPlayer[] { atRespawnPoint, atWorldSpawn }) {
            assertFalse(player.m_20145_());
            assertFalse(player.f_19794_);
            assertFalse(player.m_20147_());
            assertEquals(10.0f, player.m_21223_());
            assertEquals(6, player.m_36324_().m_38702_());
            assertEquals(2.0f, player.m_36324_().m_38722_());
            assertTrue(player.effects.isEmpty());
            assertEquals(300, player.airSupply);
            assertEquals(0, player.remainingFireTicks);
            assertNull(states().getDeathState(player.m_20148_()));
        }
        // The respawn block 10 70 -5 is centred on x and z, giving 10.5 70.0 -4.5.
        assertEquals("10.5 70.0 -4.5 minecraft:overworld", position(atRespawnPoint));
        // Without a respawn point, the nether player comes back to the overworld spawn centre.
        assertEquals("0.5 64.0 0.5 minecraft:overworld", position(atWorldSpawn));
        assertFalse(DeathPenaltyUI.isInDeathPenalty());
    }

    private static String position(ServerPlayer player) {
        return player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_() + " " + player.level.dimension;
    }

    @Test
    void actionsAreBlockedDuringThePenaltyOnly() {
        String name = name(join());
        for (String action : ACTIONS) {
            assertEquals(action + " allowed\n", run("act " + name + " " + action));
        }
        run("die " + name + " fall");
        for (String action : ACTIONS) {
            assertEquals(action + " cancelled\n", run("act " + name + " " + action));
        }
        // 200 ticks use up the 10-second countdown, so the actions are allowed again.
        run("tick 200");
        for (String action : ACTIONS) {
            assertEquals(action + " allowed\n", run("act " + name + " " + action));
        }
    }

    @Test
    void voidDeathsAreTakenOverOnlyWhenAllowed() {
        ServerPlayer player = join();
        // By default a death by outOfWorld is not taken over, so the player joins dead and must
        // respawn before die is accepted again.
        assertTrue(run("die " + name(player) + " outOfWorld").contains("died (health 0, waiting to respawn)"));
        assertFalse(states().isPlayerInDeathPenalty(player.m_20148_()));
        run("respawn " + name(player));

        Config.allowRespawnInVoid = true;
        assertTrue(run("die " + name(player) + " outOfWorld").contains("taken over"));
        assertTrue(states().isPlayerInDeathPenalty(player.m_20148_()));
        run("forceend " + name(player));
    }

    @Test
    void logoutAndLoginClearTheStateAndTheCountdown() {
        CountdownController countdowns = DeathPenaltyMod.getCountdownController();
        int before = countdowns.getActiveCountdownCount();
        ServerPlayer leaving = join();
        run("die " + name(leaving) + " fall");
        assertEquals(before + 1, countdowns.getActiveCountdownCount());
        run("leave " + name(leaving));
        assertNull(states().getDeathState(leaving.m_20148_()));
        assertEquals(before, countdowns.getActiveCountdownCount());

        ServerPlayer returning = join();
        run("die " + name(returning) + " fall");
        // LoggedIn is posted for a player still in the penalty, without leaving, and it also
        // clears the state and the countdown.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(returning));
        assertNull(states().getDeathState(returning.m_20148_()));
        assertFalse(returning.m_20147_());
        assertEquals(before, countdowns.getActiveCountdownCount());
    }

    @Test
    void changingDimensionDuringThePenaltyKeepsThePlayerInvulnerable() {
        ServerPlayer player = join();
        run("die " + name(player) + " fall");
        // Even after m_20331_(false), m_20147_ is true again once the dimension has changed.
        player.m_20331_(false);
        run("dimension " + name(player) + " nether");
        assertTrue(player.m_20147_());
        run("forceend " + name(player));
    }

    @Test
    void thePublicCallsEndAndClearPenalties() {
        ServerPlayer ended = joinClient();
        ServerPlayer respawned = join();
        ServerPlayer cleared = join();
        UUID endedId = ended.m_20148_();
        CountdownController countdowns = DeathPenaltyMod.getCountdownController();
        int before = countdowns.getActiveCountdownCount();
        for (ServerPlayer player : new ServerPlayer[] { ended, respawned, cleared }) {
            run("die " + name(player) + " fall");
        }
        assertEquals(before + 3, countdowns.getActiveCountdownCount());

        run("forceend " + name(ended));
        assertFalse(ended.m_20147_());
        assertFalse(ended.m_20145_());
        assertFalse(ended.f_19794_);
        assertFalse(states().isPlayerInDeathPenalty(endedId));
        assertFalse(DeathPenaltyUI.isInDeathPenalty());
        assertEquals(before + 2, countdowns.getActiveCountdownCount());

        Config.enableRespawnHealth = true;
        run("forcerespawn " + name(respawned));
        assertNull(states().getDeathState(respawned.m_20148_()));
        assertFalse(respawned.m_20147_());
        assertEquals(10.0f, respawned.m_21223_());

        var copy = states().getAllDeathStates();
        // Removing an entry from the returned map leaves the manager's own entry in place.
        assertNotNull(copy.remove(cleared.m_20148_()));
        assertTrue(states().isPlayerInDeathPenalty(cleared.m_20148_()));
        // ended dies again, so clearAllDeathStates clears two penalties at once.
        run("die " + name(ended) + " fall");
        states().clearAllDeathStates();
        assertTrue(states().getAllDeathStates().isEmpty());
        // One tick is needed before the cleared player, the client UI and the count reflect the
        // cleared states.
        run("tick 1");
        assertFalse(cleared.m_20145_());
        assertFalse(DeathPenaltyUI.isInDeathPenalty());
        assertEquals(before, countdowns.getActiveCountdownCount());

        // Once allowRespawnInVoid is back at its default, outOfWorld is excluded, a null source
        // still counts, and enableMod=false turns the penalty off for every cause.
        assertFalse(states().shouldApplyDeathPenalty(new DamageSource("outOfWorld", null)));
        assertTrue(states().shouldApplyDeathPenalty(new DamageSource("fall", null)));
        assertTrue(states().shouldApplyDeathPenalty((DamageSource) null));
        Config.enableMod = false;
        assertFalse(states().shouldApplyDeathPenalty(new DamageSource("fall", null)));
    }
}
