// Stand-in for Minecraft's Scoreboard: objectives, display slots and scores; each score set on the sidebar is shown.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<DisplaySlot, Objective> displayed = new EnumMap<>(DisplaySlot.class);
    private final Map<String, Integer> scores = new HashMap<>();
    private final Consumer<String> display;

    public Scoreboard(Consumer<String> display) { this.display = display; }

    public Objective getObjective(String name) { return objectives.get(name); }

    public Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName,
                                  ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, Object numberFormat) {
        // Returns any existing objective; Minecraft throws if the name is taken.
        return objectives.computeIfAbsent(name, Objective::new);
    }

    public Objective getDisplayObjective(DisplaySlot slot) { return displayed.get(slot); }
    public void setDisplayObjective(DisplaySlot slot, Objective objective) { displayed.put(slot, objective); }

    public Score getOrCreatePlayerScore(Entity holder, Objective objective) {
        return value -> {
            scores.put(objective.getName() + "/" + holder.getScoreboardName(), value);
            if (objective == displayed.get(DisplaySlot.SIDEBAR)) {
                display.accept("[sidebar] " + objective.getName() + ": " + holder.getScoreboardName() + " = " + value);
            }
        };
    }

    public interface Score { void set(int value); }
}
