/*
 * Stand-in for Minecraft's Entity: the state that the mod sets and reads, and that the host moves.
 */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final UUID uuid;
    private final String name;
    private boolean invulnerable;
    private boolean invisible;
    private double x;
    private double y;
    private double z;
    protected float yRot;
    protected float xRot;
    // noPhysics
    public boolean f_19794_;
    // xo, yo, zo: the position at the previous tick
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    /** (host) */
    public Level level;
    public Vec3 deltaMovement = new Vec3(0, 0, 0);
    public int airSupply = 300;
    public int remainingFireTicks;

    public Entity(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean m_20147_() {
        return invulnerable;
    }

    public boolean m_20145_() {
        return invisible;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public void m_20301_(int airSupply) {
        this.airSupply = airSupply;
    }

    public int m_6062_() {
        return 300;
    }

    public void m_7311_(int remainingFireTicks) {
        this.remainingFireTicks = remainingFireTicks;
    }

    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    /**
     * Only stores the coordinates; Minecraft's also moves the bounding box, which this stub lacks.
     */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
