// Stand-in: a player: a named living entity that only moves when told.
package net.minecraft.world.entity.player;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(UUIDUtil.createOfflinePlayerUUID(name));
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Only movement speed is added, while the library's player also gets attack damage, attack
        // speed and luck.
        return createLivingAttributes().add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }
}
