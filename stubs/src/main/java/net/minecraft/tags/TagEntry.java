// Stand-in for Minecraft's TagEntry: one value of a tag file: an element or a nested tag, required or optional.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import net.minecraft.resources.ResourceLocation;

public record TagEntry(ResourceLocation id, boolean tag, boolean required) {
    public static TagEntry element(ResourceLocation id) { return new TagEntry(id, false, true); }
    public static TagEntry optionalElement(ResourceLocation id) { return new TagEntry(id, false, false); }
    public static TagEntry tag(ResourceLocation id) { return new TagEntry(id, true, true); }
    public static TagEntry optionalTag(ResourceLocation id) { return new TagEntry(id, true, false); }

    /** "ns:path" or "#ns:path", or {"id": ..., "required": false} when optional. */
    public JsonElement toJson() {
        String name = (this.tag ? "#" : "") + this.id;
        if (this.required) return new JsonPrimitive(name);
        JsonObject object = new JsonObject();
        object.addProperty("id", name);
        object.addProperty("required", false);
        return object;
    }

    public static TagEntry fromJson(JsonElement json) {
        String name = json.isJsonObject() ? json.getAsJsonObject().get("id").getAsString() : json.getAsString();
        boolean required = !json.isJsonObject() || !json.getAsJsonObject().has("required") || json.getAsJsonObject().get("required").getAsBoolean();
        boolean tag = name.startsWith("#");
        return new TagEntry(ResourceLocation.parse(tag ? name.substring(1) : name), tag, required);
    }
}
