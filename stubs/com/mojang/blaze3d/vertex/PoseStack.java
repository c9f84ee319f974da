/*
 * Stand-in for Minecraft's PoseStack: a stack of scales (the renderer's transforms are left out).
 */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new float[] { 1.0f, 1.0f, 1.0f });
    }

    public void m_85836_() {
        poses.push(poses.peek().clone());
    }

    public void m_85841_(float x, float y, float z) {
        float[] pose = poses.peek();
        pose[0] *= x;
        pose[1] *= y;
        pose[2] *= z;
    }

    public void m_85849_() {
        poses.pop();
    }

    /** (host) The current horizontal scale. */
    public float scale() {
        return poses.peek()[0];
    }
}
