/*
 * Tests the client side of the penalty through commands run by TestGame, checking the text that
 * render and screen print and the position that tick gives the client's player. Each test joins
 * the client's player, lets it die of a fall, checks the effect, and ends the penalty with
 * forceend to show the normal state returns.
 */
package com.dradelia.deathpenalty;

import static com.dradelia.deathpenalty.TestGame.joinClient;
import static com.dradelia.deathpenalty.TestGame.name;
import static com.dradelia.deathpenalty.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

class ClientTest {
    /**
     * reload reads the file back into Config, undoing the Config fields each test sets by hand.
     */
    @AfterEach
    void reloadConfig() {
        run("reload");
    }

    @Test
    void theHudShowsTheCountdownInsteadOfTheVanillaOverlays() {
        String name = name(joinClient());
        run("die " + name + " fall");

        String drawn = run("render");
        // render prints the overlay lines before posting the Post event, so all three hidden
        // vanilla overlays come first.
        assertTrue(drawn.startsWith("minecraft:hotbar hidden\nminecraft:player_health hidden\nminecraft:food_level hidden\n"));
        assertTrue(drawn.contains("text \"Death Penalty\" at 174,60 colour #FF0000 scale 1.0\n"), drawn);
        assertTrue(drawn.contains("text \"Time remaining: 10.0s\" at 150,100 colour #FFFFFF scale 1.0\n"), drawn);
        assertTrue(drawn.contains("text \"Cause of death: Fall Damage\" at 132,130 colour #FFFFFF scale 1.0\n"), drawn);
        assertFalse(drawn.contains("Death position"));
        // post returns false, so an overlay from another namespace is not cancelled.
        assertFalse(MinecraftForge.EVENT_BUS.post(
                new RenderGuiOverlayEvent.Pre(new NamedGuiOverlay(new ResourceLocation("othermod", "bar")))));

        Config.uiScale = 2.0;
        Config.debugMode = true;
        Config.showDebugInfo = true;
        drawn = run("render");
        // 213,120 is the 427x240 window halved at uiScale 2.0, with integer division for 427/2.
        assertTrue(drawn.contains("fill 0,0 to 213,120 colour #80000000 scale 2.0\n"), drawn);
        assertTrue(drawn.contains("text \"Death position: 0.0, 64.0, 0.0\" at 16,140 colour #FFFF00 scale 2.0\n"), drawn);
        Config.showDebugInfo = false;
        assertFalse(run("render").contains("Death position"));

        run("forceend " + name);
        // After forceend, render prints only the three drawn overlays and nothing from the
        // countdown.
        assertEquals("minecraft:hotbar drawn\nminecraft:player_health drawn\nminecraft:food_level drawn\n", run("render"));
    }

    @Test
    void onlyChatPauseAndOptionsOpenDuringThePenalty() {
        String name = name(joinClient());
        assertEquals("inventory opened\nchat opened\npause opened\noptions opened\n",
                run("screen inventory", "screen chat", "screen pause", "screen options"));
        run("die " + name + " fall");
        assertEquals("inventory blocked\nchat opened\npause opened\noptions opened\n",
                run("screen inventory", "screen chat", "screen pause", "screen options"));
        run("forceend " + name);
        assertEquals("inventory opened\n", run("screen inventory"));
    }

    @Test
    void theClientPlayerCannotMoveDuringThePenalty() {
        String name = name(joinClient());
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // x is read only after the first tick after death, and five more ticks of move 1 leave it
        // where it was.
        run("die " + name + " fall", "move 1 0 0", "tick 1");
        double x = player.m_20185_();
        run("move 1 0 0", "tick 5");
        assertEquals(x, player.m_20185_());

        run("forceend " + name, "move 1 0 0", "tick 2");
        // After forceend, the same delta moves the player by 1 per tick, so two ticks add 2.
        assertEquals(x + 2, player.m_20185_());
    }
}
