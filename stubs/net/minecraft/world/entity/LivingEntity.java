/*
 * Stand-in for Minecraft's LivingEntity: health, clamped to 0..20, and effects.
 */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LivingEntity extends Entity {
    private float health = 20.0F;
    /** (host) The names of the active effects. */
    public final List<String> effects = new ArrayList<>();

    public LivingEntity(UUID uuid, String name) {
        super(uuid, name);
    }

    public float m_21233_() {
        return 20.0F;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public float m_21223_() {
        return health;
    }

    public boolean m_21219_() {
        boolean hadEffects = !effects.isEmpty();
        effects.clear();
        return hadEffects;
    }
}
