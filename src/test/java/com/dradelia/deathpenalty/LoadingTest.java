/*
 * Checks that loading fills Config with the default values and creates the four components. It
 * also checks that packets from NetworkHandler reach DeathPenaltyUI, and that the config file is
 * written with comments and defaults, read again on reload, and repaired when edited by hand.
 */
package com.dradelia.deathpenalty;

import static com.dradelia.deathpenalty.TestGame.CONFIG;
import static com.dradelia.deathpenalty.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;

class LoadingTest {
    @Test
    void loadingReadsTheConfigCreatesTheComponentsAndRegistersTheChannel() {
        TestGame.run();
        assertTrue(Config.enableMod);
        assertEquals(10, Config.deathPenaltyDuration);
        assertNotNull(DeathPenaltyMod.getDeathStateManager());
        assertNotNull(DeathPenaltyMod.getCountdownController());
        assertNotNull(DeathPenaltyMod.getNetworkHandler());
        assertNotNull(DeathPenaltyMod.getRespawnHandler());

        // The start packet carries 7 seconds, and the client UI shows 7 remaining until the end
        // packet turns it off.
        NetworkHandler.sendToAllClients(new NetworkHandler.DeathPenaltyStartPacket(7, new BlockPos(1, 2, 3), "cause"));
        assertTrue(DeathPenaltyUI.isInDeathPenalty());
        assertEquals(7, DeathPenaltyUI.getRemainingTime());
        NetworkHandler.sendToAllClients(new NetworkHandler.DeathPenaltyEndPacket());
        assertFalse(DeathPenaltyUI.isInDeathPenalty());
    }

    @Test
    void theConfigFileIsWrittenReadAndReloaded() throws Exception {
        String original = Files.readString(CONFIG);
        assertTrue(original.contains("# Death penalty countdown duration in seconds\n"));
        assertTrue(original.contains("# Custom Death Message Settings\n"));
        for (String option : new String[] { "enableMod = true", "deathPenaltyDuration = 10", "showDeathCause = true",
                "allowRespawnInVoid = false", "damageTypeNames = [\"fall=Fall Damage\"",
                "deathMessageTemplates = [\"Cause of death: %cause%\"]", "enableRespawnHealth = false",
                "respawnHealth = \"10\"", "enableRespawnHunger = false", "respawnHungerLevel = 20",
                "respawnSaturationLevel = 5.0", "uiScale = 1.0", "textColor = \"#FFFFFF\"", "titleColor = \"#FF0000\"",
                "timeRemainingLabel = \"Time remaining: \"", "debugMode = false", "showDebugInfo = false" }) {
            assertTrue(original.contains(option), option);
        }
        try {
            // 30 is kept as written, uiScale 5.0 is clamped to 2.0, and the removed showDeathCause
            // line is restored with its comment, so the repaired file is saved.
            Files.writeString(CONFIG, original.replace("deathPenaltyDuration = 10", "deathPenaltyDuration = 30")
                    .replace("uiScale = 1.0", "uiScale = 5.0")
                    .replace("showDeathCause = true", ""));
            run("reload");
            assertEquals(30, Config.deathPenaltyDuration);
            assertEquals(2.0, Config.uiScale);
            String corrected = Files.readString(CONFIG);
            assertTrue(corrected.contains("# Whether to show death cause in the UI\n"));
            assertTrue(corrected.contains("showDeathCause = true"));
            assertTrue(corrected.contains("uiScale = 2.0"));
        } finally {
            // The file is put back and reloaded even when an assertion fails, so later tests see
            // the defaults.
            Files.writeString(CONFIG, original);
            run("reload");
        }
        assertEquals(10, Config.deathPenaltyDuration);
    }
}
