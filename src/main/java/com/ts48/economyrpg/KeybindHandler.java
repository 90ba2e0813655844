/*
 * Defines the client key mapping that opens the menu, defaulting to M and active only in game,
 * under its own Controls category, and registers both when the key-mapping event fires.
 */
package com.ts48.economyrpg;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import org.lwjgl.glfw.GLFW;

public class KeybindHandler {

    // category in Options > Controls
    public static final KeyMapping.Category CATEGORY =
            new KeyMapping.Category(Identifier.parse("economyrpg:general"));

    // default keybind (M)
    public static final KeyMapping OPEN_MENU_KEY = new KeyMapping(
            "key.economyrpg.open_menu",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_M,
            CATEGORY
    );

    /** Called from ModMain's FML mod bus listener. */
    public static void register(RegisterKeyMappingsEvent event) {
        // The category is registered before the mapping that refers to it.
        event.registerCategory(CATEGORY);
        event.register(OPEN_MENU_KEY);
    }
}
