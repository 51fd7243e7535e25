// Stand-in: an entity with health, attributes, walking physics, sleep and death.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private float health;
    private int deathTime;
    private float speed;
    protected float zza;
    protected boolean jumping;
    private int noJumpDelay;
    private float yHeadRot;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTime;
    @Nullable
    private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        DefaultAttributes.getSupplier(type).values().forEach((attribute, value) -> attributes.put(attribute, new AttributeInstance(value)));
        health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return new AttributeSupplier.Builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED).add(Attributes.SCALE);
    }

    /**
     * Defines nothing here; the game registers health and other living-entity values as synced
     * data, while this stub keeps health in a plain field.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Nullable
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.name());
        }
        return instance.getValue();
    }

    @Override
    public float getScale() {
        AttributeInstance scale = attributes.get(Attributes.SCALE);
        return scale == null ? 1.0F : (float) scale.getValue();
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        zza = speed;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    /**
     * Unlike the game, a hit here takes the full amount off health at once, with no armor, no
     * invulnerability ticks after a hit, no knockback and no hurt sound.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerable() || isDeadOrDying()) {
            return false;
        }
        if (isSleeping()) {
            stopSleeping();
        }
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTime = tickCount;
        }
        health = Math.max(0, health - amount);
        return true;
    }

    @Override
    public void kill() {
        health = 0;
    }

    /**
     * Empty in this stub, while the game's swing starts the arm-swing animation and tells nearby
     * clients.
     */
    public void swing(InteractionHand hand) {
    }

    /**
     * Null here, where the game returns its generic hurt sound; getDeathSound likewise gives null
     * instead of the generic death sound.
     */
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    protected SoundEvent getDeathSound() {
        return null;
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    public void startSleeping(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        if (state.getBlock() instanceof BedBlock) {
            level().setBlockAndUpdate(pos, state.setValue(BedBlock.OCCUPIED, true));
        }
        setPos(pos.getX() + 0.5, pos.getY() + 0.5625, pos.getZ() + 0.5);
        setDeltaMovement(Vec3.ZERO);
        sleepingPos = pos;
    }

    public void stopSleeping() {
        if (sleepingPos != null) {
            BlockState state = level().getBlockState(sleepingPos);
            if (state.getBlock() instanceof BedBlock) {
                level().setBlockAndUpdate(sleepingPos, state.setValue(BedBlock.OCCUPIED, false));
            }
            sleepingPos = null;
        }
    }

    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    @Override
    public void tick() {
        super.tick();
        if (lastHurtByMob != null && tickCount - lastHurtByMobTime > 100) {
            lastHurtByMob = null;
        }
        if (isDeadOrDying() && ++deathTime >= 20) {
            remove(RemovalReason.KILLED);
        }
        if (!isRemoved()) {
            aiStep();
        }
    }

    public void aiStep() {
        if (noJumpDelay > 0) {
            noJumpDelay--;
        }
        if (isImmobile()) {
            jumping = false;
            zza = 0;
        } else {
            serverAiStep();
        }
        if (jumping && onGround() && noJumpDelay == 0) {
            setDeltaMovement(getDeltaMovement().multiply(1, 0, 1).add(0, 0.42, 0));
            noJumpDelay = 10;
        }
        travel(zza);
    }

    protected void serverAiStep() {
    }

    // Walks forward along the body's yaw: ground friction and air drag as in the game, gravity 0.08 a tick.
    private void travel(float forward) {
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        float push = onGround() ? speed * 0.216F / (friction * friction * friction) : 0.02F;
        if (forward != 0) {
            double amount = Math.min(1, Math.abs(forward)) * Math.signum(forward) * push;
            double yaw = Math.toRadians(getYRot());
            setDeltaMovement(getDeltaMovement().add(-Math.sin(yaw) * amount, 0, Math.cos(yaw) * amount));
        }
        move(getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(new Vec3(motion.x * friction, (motion.y - 0.08) * 0.98, motion.z * friction));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            health = tag.getFloat("Health");
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
    }
}
