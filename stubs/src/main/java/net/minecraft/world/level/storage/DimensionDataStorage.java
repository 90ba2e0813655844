// Stand-in for Minecraft's DimensionDataStorage: saved data kept in world/data/<id>.json through each type's codec.
package net.minecraft.world.level.storage;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class DimensionDataStorage {
    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) { this.folder = folder; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, t -> {
            // JSON here; Minecraft stores each as NBT in <id>.dat.
            Path file = folder.resolve(type.id() + ".json");
            if (!Files.exists(file)) return type.constructor().get();
            try {
                return type.codec().decode(JsonParser.parseString(Files.readString(file)));
            } catch (IOException e) {
                // Read failures throw; Minecraft logs them and builds fresh data.
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Writes the data marked dirty. */
    @SuppressWarnings("unchecked")
    public void saveAndJoin() {
        // Synchronous; Minecraft's version schedules the writes, then waits.
        cache.forEach((type, data) -> {
            if (!data.isDirty()) return;
            try {
                Files.createDirectories(folder);
                Files.writeString(folder.resolve(type.id() + ".json"), new GsonBuilder().setPrettyPrinting().create()
                        .toJson(((SavedDataType<SavedData>) type).codec().encode(data)));
                data.setDirty(false);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
