// Stand-in for Minecraft's ItemStack: an item, a count and the components CUSTOM_NAME, LORE and STORED_ENCHANTMENTS.
package net.minecraft.world.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    /** id, count, custom name, lore and stored enchantments. */
    public static final Codec<ItemStack> CODEC = Codec.of(stack -> {
        // Flat JSON of these fields, not the game's id, count and components layout.
        JsonObject json = new JsonObject();
        json.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        json.addProperty("count", stack.getCount());
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        if (name != null) json.addProperty("custom_name", name.getString());
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) {
            JsonArray lines = new JsonArray();
            lore.lines().forEach(line -> lines.add(line.getString()));
            json.add("lore", lines);
        }
        ItemEnchantments stored = stack.get(DataComponents.STORED_ENCHANTMENTS);
        if (stored != null) {
            JsonObject levels = new JsonObject();
            stored.levels().forEach((enchantment, level) -> levels.addProperty(enchantment.getRegisteredName(), level));
            json.add("stored_enchantments", levels);
        }
        return json;
    }, element -> {
        JsonObject json = element.getAsJsonObject();
        // A missing count fails here; Minecraft's codec defaults it to 1.
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(json.get("id").getAsString())),
                json.get("count").getAsInt());
        if (json.has("custom_name")) stack.set(DataComponents.CUSTOM_NAME, Component.literal(json.get("custom_name").getAsString()));
        if (json.has("lore")) {
            List<Component> lines = new ArrayList<>();
            for (JsonElement line : json.getAsJsonArray("lore")) lines.add(Component.literal(line.getAsString()));
            stack.set(DataComponents.LORE, new ItemLore(lines));
        }
        if (json.has("stored_enchantments")) {
            var registry = ServerLifecycleHooks.getCurrentServer().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            json.getAsJsonObject("stored_enchantments").asMap().forEach((id, level) -> stack.enchant(
                    registry.getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, Identifier.parse(id))), level.getAsInt()));
        }
        return stack;
    });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void shrink(int amount) { setCount(count - amount); }
    public void grow(int amount) { setCount(count + amount); }
    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    /**
     * Item default only; Minecraft reads the stack's max-stack-size component.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    public <T> T set(DataComponentType<T> type, T value) {
        @SuppressWarnings("unchecked") T old = (T) components.put(type, value);
        return old;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }

    /** As the game does for an enchanted book, the only item the mod enchants: the enchantment is stored, at the higher level. */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments stored = get(DataComponents.STORED_ENCHANTMENTS);
        Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>(stored == null ? Map.of() : stored.levels());
        levels.merge(enchantment, level, Math::max);
        set(DataComponents.STORED_ENCHANTMENTS, new ItemEnchantments(levels));
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName();
    }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        // Compares components by their rendered text; Minecraft compares the component values
        // themselves.
        return a.getItem() == b.getItem() && Objects.equals(text(a), text(b));
    }

    private static String text(ItemStack stack) {
        StringBuilder text = new StringBuilder();
        stack.components.forEach((type, value) -> text.append(type).append('=')
                .append(value instanceof Component c ? c.getString()
                        : value instanceof ItemLore lore ? lore.lines().stream().map(Component::getString).toList() : value).append(';'));
        return text.toString();
    }
}
