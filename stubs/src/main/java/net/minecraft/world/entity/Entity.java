// Stand-in: the base of every entity: position, box, movement against block collision, removal and saving.
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    private final int id = IDS.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private boolean onGround;
    public boolean horizontalCollision;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private Component customName;
    private boolean invulnerable;
    @Nullable
    private Entity vehicle;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getEyeY() {
        // Eyes sit at 0.85 of the box height for every entity here; vanilla takes eye height from
        // each type's dimensions, so a standing player's eyes are at 1.62.
        return position.y + getBbHeight() * 0.85;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        // xRot is ignored, as this stub keeps no pitch; vanilla stores it.
        this.yRot = yRot;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public boolean onGround() {
        return onGround;
    }

    public float maxUpStep() {
        // Every entity steps up 0.6 here; vanilla's base entity steps 0, and living entities read
        // a step-height attribute.
        return 0.6F;
    }

    public float getScale() {
        return 1.0F;
    }

    public float getBbWidth() {
        return type.getWidth() * getScale();
    }

    public float getBbHeight() {
        return type.getHeight() * getScale();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(position.x - half, position.y, position.z - half, position.x + half, position.y + getBbHeight(), position.z + half);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    public double distanceToSqr(Vec3 point) {
        return position.distanceToSqr(point);
    }

    public boolean hasLineOfSight(Entity other) {
        Vec3 from = new Vec3(getX(), getEyeY(), getZ());
        Vec3 to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        // Points every quarter block along the eye line are tested against collision boxes.
        // Vanilla instead casts a ray against block shapes and returns false beyond 128 blocks or
        // between different levels.
        int steps = (int) Math.ceil(from.distanceTo(to) * 4);
        for (int i = 1; i < steps; i++) {
            Vec3 at = from.add(to.subtract(from).scale(i / (double) steps));
            if (!level.collisionBoxes(new AABB(at.x, at.y, at.z, at.x, at.y, at.z).inflate(0.01)).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    @Nullable
    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            level.removeEntity(this);
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        // Always succeeds and ignores force; vanilla checks whether riding is allowed and adds the
        // entity to the vehicle's passengers.
        this.vehicle = vehicle;
        return true;
    }

    public boolean canUsePortal(boolean allowPassengers) {
        return isAlive() && (allowPassengers || !isPassenger());
    }

    public Component getName() {
        // Without a custom name this gives the type's toString, where vanilla gives the type's
        // translated name.
        return customName != null ? customName : Component.literal(type.toString());
    }

    public Component getDisplayName() {
        return getName();
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomName(@Nullable Component name) {
        customName = name;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void tick() {
        tickCount++;
    }

    public void move(Vec3 delta) {
        AABB box = getBoundingBox();
        // Blocks the entity is already inside do not hold it, so it can always walk out of them.
        List<AABB> blocks = level.collisionBoxes(box.expandTowards(delta.x, delta.y, delta.z).inflate(0, maxUpStep(), 0));
        blocks.removeIf(block -> block.intersects(box));
        Vec3 moved = collide(box, delta, blocks);
        if ((onGround || delta.y < 0 && moved.y != delta.y) && (moved.x != delta.x || moved.z != delta.z)) {
            double up = clip(Direction.Axis.Y, box, blocks, maxUpStep());
            Vec3 step = collide(box.move(0, up, 0), new Vec3(delta.x, 0, delta.z), blocks);
            double down = clip(Direction.Axis.Y, box.move(step.x, up, step.z), blocks, -up + Math.min(0, delta.y));
            if (step.horizontalDistanceSqr() > moved.horizontalDistanceSqr()) {
                moved = new Vec3(step.x, up + down, step.z);
            }
        }
        setPos(position.x + moved.x, position.y + moved.y, position.z + moved.z);
        horizontalCollision = moved.x != delta.x || moved.z != delta.z;
        onGround = delta.y < 0 && moved.y != delta.y;
        deltaMovement = new Vec3(moved.x != delta.x ? 0 : deltaMovement.x, moved.y != delta.y ? 0 : deltaMovement.y,
                moved.z != delta.z ? 0 : deltaMovement.z);
    }

    private static Vec3 collide(AABB box, Vec3 delta, List<AABB> blocks) {
        double y = clip(Direction.Axis.Y, box, blocks, delta.y);
        box = box.move(0, y, 0);
        if (Math.abs(delta.x) < Math.abs(delta.z)) {
            double z = clip(Direction.Axis.Z, box, blocks, delta.z);
            return new Vec3(clip(Direction.Axis.X, box.move(0, 0, z), blocks, delta.x), y, z);
        }
        double x = clip(Direction.Axis.X, box, blocks, delta.x);
        return new Vec3(x, y, clip(Direction.Axis.Z, box.move(x, 0, 0), blocks, delta.z));
    }

    private static double clip(Direction.Axis axis, AABB box, List<AABB> blocks, double distance) {
        for (AABB block : blocks) {
            boolean across = true;
            for (Direction.Axis other : Direction.Axis.values()) {
                across &= other == axis || block.max(other) > box.min(other) && block.min(other) < box.max(other);
            }
            if (!across) {
                continue;
            }
            if (distance > 0 && block.min(axis) >= box.max(axis) - 1.0E-7) {
                distance = Math.min(distance, block.min(axis) - box.max(axis));
            } else if (distance < 0 && block.max(axis) <= box.min(axis) + 1.0E-7) {
                distance = Math.max(distance, block.max(axis) - box.min(axis));
            }
        }
        return distance;
    }

    public boolean save(CompoundTag tag) {
        if (removalReason != null && !removalReason.shouldSave() || isPassenger()) {
            return false;
        }
        tag.putString("id", type.toString());
        // Vanilla saves the position as a Pos list, yaw and pitch as a Rotation list, and the
        // custom name as JSON text, so these tags differ from its format.
        tag.putDouble("PosX", position.x);
        tag.putDouble("PosY", position.y);
        tag.putDouble("PosZ", position.z);
        tag.putFloat("Yaw", yRot);
        tag.putUUID("UUID", uuid);
        if (customName != null) {
            tag.putString("CustomName", customName.getString());
        }
        if (invulnerable) {
            tag.putBoolean("Invulnerable", true);
        }
        addAdditionalSaveData(tag);
        return true;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"));
        yRot = tag.getFloat("Yaw");
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        customName = tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null;
        invulnerable = tag.getBoolean("Invulnerable");
        readAdditionalSaveData(tag);
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
