// Stand-in: a single number, string or int array in saved data.
package net.minecraft.nbt;

record ValueTag(byte id, Object value) implements Tag {
    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return value instanceof int[] array ? new ValueTag(id, array.clone()) : this;
    }
}
