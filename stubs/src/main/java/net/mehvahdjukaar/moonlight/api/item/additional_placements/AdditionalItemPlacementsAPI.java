// Stand-in for Moonlight's AdditionalItemPlacementsAPI: the extra placements registered for items, each also found from
// the block item it places through.
package net.mehvahdjukaar.moonlight.api.item.additional_placements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

public final class AdditionalItemPlacementsAPI {
    private static final Map<Item, AdditionalItemPlacement> BEHAVIORS = new ConcurrentHashMap<>();

    private AdditionalItemPlacementsAPI() {
    }

    public static void register(Item item, AdditionalItemPlacement placement) {
        BEHAVIORS.put(item, placement);
        BEHAVIORS.put(placement.placer, placement);
    }

    @Nullable
    public static AdditionalItemPlacement getBehavior(Item item) {
        return BEHAVIORS.get(item);
    }
}
