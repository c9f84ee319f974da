/*
 * Checks single rules of the mod in the shared test game: how respawn health is read from its
 * config string, how a death cause is named and formatted, how the title colour is parsed, that a
 * death during completion starts no new penalty, and that an over-long cause is refused on decode.
 */
package com.dradelia.deathpenalty;

import static com.dradelia.deathpenalty.TestGame.join;
import static com.dradelia.deathpenalty.TestGame.joinClient;
import static com.dradelia.deathpenalty.TestGame.name;
import static com.dradelia.deathpenalty.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

class RulesTest {
    @AfterEach
    void reloadConfig() {
        run("reload");
    }

    /**
     * Each row gives a config value and the health expected after a forced respawn from 3: 40 is
     * capped at the 20 maximum, 0 gives 1, 25% of 20 is 5, and text that is neither a number nor a
     * percentage gives full health.
     */
    @ParameterizedTest
    @CsvSource({ "40, 20.0", "0, 1.0", "25%, 5.0", "lots, 20.0" })
    void respawnHealthIsAFixedValueOrAPercentageElseFull(String respawnHealth, float expected) {
        ServerPlayer player = join();
        Config.enableRespawnHealth = true;
        Config.respawnHealth = respawnHealth;
        player.m_21153_(3.0f);
        run("forcerespawn " + name(player));
        assertEquals(expected, player.m_21223_());
    }

    @Test
    void theCauseComesFromTheConfiguredNamesThenTheBuiltInOnesThenTheId() {
        ServerPlayer player = join();
        ServerPlayer killer = join();
        // The expected name keeps '=far', so an entry is split only at its first '=', and '&'
        // codes come out as '§'.
        Config.damageTypeNames = List.of("fall=&bFalling=far", "no mapping");
        Config.deathMessageTemplates = List.of("&c%cause% by %player%");
        DeathStateManager states = new DeathStateManager();
        states.shouldApplyDeathPenalty(player, null);

        assertEquals("§c§bFalling=far by " + name(killer),
                states.createDeathState(player, new DamageSource("fall", killer)).getDeathCause());
        // A null source entity leaves %player% empty, hence the trailing space.
        assertEquals("§cMonster attack by ", states.createDeathState(player, new DamageSource("mob", null)).getDeathCause());
        assertEquals("§cmod.laser by ", states.createDeathState(player, new DamageSource("mod.laser", null)).getDeathCause());
    }

    @ParameterizedTest
    @CsvSource({ "#00FF00, #00FF00", "00ff00, #00FF00", "#80FF0000, #80FF0000", "red, #FFFFFF" })
    void colorsAreHexWithOrWithoutHashElseWhite(String titleColor, String drawn) {
        String name = name(joinClient());
        run("die " + name + " fall");
        // The graphics stub prints colours with %06X, so the eight-digit #80FF0000 keeps its
        // alpha, and 'red' is not hex, so white is drawn.
        Config.titleColor = titleColor;
        assertTrue(run("render").contains("text \"Death Penalty\" at 174,60 colour " + drawn + " "));
        run("forceend " + name);
    }

    @Test
    void aDeathWhileCompletingThePenaltyStartsNoNewOne() {
        ServerPlayer player = join();
        DeathStateManager states = DeathPenaltyMod.getDeathStateManager();
        states.createDeathState(player, null);
        states.setCompletingPenalty(player.m_20148_());
        Config.allowRespawnInVoid = true;

        assertTrue(run("die " + name(player) + " fall").contains("died"));
        assertFalse(states.shouldApplyDeathPenalty(player, new DamageSource("outOfWorld", null)));
        // This is the mod's shared manager, so the state made here is removed by hand.
        states.removeDeathState(player.m_20148_());
    }

    @Test
    void aCauseLongerThanTheReadLimitIsRefused() {
        ByteBuf bytes = Unpooled.buffer();
        // 32768 characters is over the packet's read limit, so one of the two length checks in the
        // string read throws.
        NetworkHandler.DeathPenaltyStartPacket.encode(
                new NetworkHandler.DeathPenaltyStartPacket(10, new BlockPos(0, 0, 0), "x".repeat(32768)), new FriendlyByteBuf(bytes));
        assertThrows(IllegalStateException.class, () -> NetworkHandler.DeathPenaltyStartPacket.decode(new FriendlyByteBuf(bytes)));
    }
}
