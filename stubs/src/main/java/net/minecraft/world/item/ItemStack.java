// Stand-in for Minecraft 1.20.1 (not the real game): a held stack of one item.
package net.minecraft.world.item;

import javax.annotation.Nullable;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    @Nullable private final Item item;

    public ItemStack(@Nullable Item item) {
        this.item = item;
    }

    @Nullable
    public Item getItem() {
        return item;
    }
}
