// Stand-in for Forge 47 (not the real loader): the loaded mods (minecraft, forge, then each mod).
package net.minecraftforge.fml;

import java.util.List;
import java.util.stream.Stream;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private List<IModInfo> mods;

    private ModList() {
        setMods(List.of());
    }

    public static ModList get() {
        return INSTANCE;
    }

    public List<IModInfo> getMods() {
        return mods;
    }

    void setMods(List<String> modIds) {
        mods = Stream.concat(Stream.of("minecraft", "forge"), modIds.stream()).map(id -> (IModInfo) () -> id).toList();
    }
}
