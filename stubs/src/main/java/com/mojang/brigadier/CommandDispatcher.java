// Stand-in for Brigadier's CommandDispatcher: parses a command line through the node tree and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true, null, null);

    public CommandNode<S> getRoot() { return root; }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        Command<S> command = null;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw CommandSyntaxException.unknown();
                reader.skip();
            }
            CommandNode<S> next = null;
            CommandSyntaxException argumentError = null;
            int start = reader.getCursor();
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                reader.setCursor(start);
                if (child.getType() == null) {
                    if (reader.readUnquotedString().equals(child.getName())) { next = child; break; }
                } else {
                    try {
                        arguments.put(child.getName(), child.getType().parse(reader));
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        argumentError = e;
                    }
                }
            }
            if (next == null) throw argumentError != null ? argumentError : CommandSyntaxException.unknown();
            command = next.getCommand();
            node = next.getRedirect() != null ? next.getRedirect() : next;
        }
        if (command == null) throw CommandSyntaxException.unknown();
        return command.run(new CommandContext<>(source, arguments));
    }

    /** The suggestions for the last word of the input: the next word when the input ends on a whole literal or a space. */
    public List<String> getCompletionSuggestions(String input, S source) {
        // Takes the raw text and returns plain strings, where Brigadier's method takes a
        // ParseResults and a cursor and returns a future of Suggestions.
        String[] words = input.split(" ", -1);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        // Each space-separated word is matched on its own, so a greedy string argument takes only
        // one word here, while Brigadier's parse lets it run to the end of the input.
        for (int i = 0; i < words.length - 1 && node != null; i++) node = next(node, words[i], source, arguments);
        if (node == null) return List.of();
        String partial = words[words.length - 1];
        CommandNode<S> literal = node.getChild(partial);
        if (literal != null && literal.getType() == null && literal.canUse(source)) {
            node = literal.getRedirect() != null ? literal.getRedirect() : literal;
            partial = "";
        }
        List<String> suggestions = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child.getType() == null) {
                // The prefix match is case-sensitive, where Brigadier lowercases both the literal
                // and the typed text.
                if (child.getName().startsWith(partial)) suggestions.add(child.getName());
            } else if (child.getSuggestions() != null) {
                try {
                    suggestions.addAll(child.getSuggestions()
                            .getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder(partial))
                            .get().getList());
                } catch (Exception ignored) { }
            }
        }
        return suggestions;
    }

    /** The child that takes the word, followed through its redirect; null when none does. */
    private CommandNode<S> next(CommandNode<S> node, String word, S source, Map<String, Object> arguments) {
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child.getType() == null ? child.getName().equals(word) : parses(child, word, arguments)) {
                return child.getRedirect() != null ? child.getRedirect() : child;
            }
        }
        return null;
    }

    private boolean parses(CommandNode<S> child, String word, Map<String, Object> arguments) {
        try {
            arguments.put(child.getName(), child.getType().parse(new StringReader(word)));
            return true;
        } catch (CommandSyntaxException e) {
            return false;
        }
    }
}
