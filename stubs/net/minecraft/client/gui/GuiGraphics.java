/*
 * Stand-in for Minecraft's GuiGraphics, the renderer's part: each fill and each string drawn is
 * printed as one line, with its position, its colour in hex and the pose's current scale.
 */
package net.minecraft.client.gui;

import java.io.PrintStream;

import com.mojang.blaze3d.vertex.PoseStack;

public class GuiGraphics {
    private final PrintStream out;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(PrintStream out) {
        this.out = out;
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int colour) {
        out.printf("fill %d,%d to %d,%d colour #%06X scale %s%n", x1, y1, x2, y2, colour, pose.scale());
    }

    public int m_280056_(Font font, String text, int x, int y, int colour, boolean shadow) {
        out.printf("text \"%s\" at %d,%d colour #%06X scale %s%n", text, x, y, colour, pose.scale());
        return x + font.m_92895_(text);
    }
}
