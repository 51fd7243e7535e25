// Stand-in: boolean operation for combining shapes.
package net.minecraft.world.phys.shapes;

@FunctionalInterface
public interface BooleanOp {
    /**
     * Minecraft defines all sixteen operations, OR among them.
     */
    BooleanOp AND = (first, second) -> first && second;
    BooleanOp ONLY_FIRST = (first, second) -> first && !second;

    boolean apply(boolean first, boolean second);
}
