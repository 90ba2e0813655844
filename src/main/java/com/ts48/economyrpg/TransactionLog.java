/*
 * Defines a transaction record holding a millisecond timestamp, a description and a signed amount,
 * a Codec that stores it under the keys ts, desc and amt, and a method that renders it as a
 * coloured chat line with a relative age.
 */
package com.ts48.economyrpg;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public final class TransactionLog {
    private TransactionLog() {}

    public static final class Entry {
        public final long timestamp;
        public final String description;
        public final double amount;

        public Entry(long timestamp, String description, double amount) {
            this.timestamp = timestamp;
            this.description = description;
            this.amount = amount;
        }

        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.LONG.fieldOf("ts").forGetter(e -> e.timestamp),
                Codec.STRING.fieldOf("desc").forGetter(e -> e.description),
                Codec.DOUBLE.fieldOf("amt").forGetter(e -> e.amount)
        ).apply(inst, Entry::new));

        public String format() {
            // Zero counts as a gain and gets "+". Negatives rely on %.2f for the minus sign, so
            // -3.5 renders as "§c$-3.50".
            String sign = amount >= 0 ? "§a+" : "§c";
            String money = sign + String.format("$%.2f", amount);
            return "§7" + formatRelative(timestamp) + " §f" + description + " " + money;
        }

        private static String formatRelative(long ts) {
            // Integer division truncates: 119 seconds gives "1m ago" and 7,200,000 ms gives "2h
            // ago". A timestamp in the future gives a negative diff and shows "just now".
            long diff = System.currentTimeMillis() - ts;
            if (diff < 60_000) return "just now";
            if (diff < 3_600_000) return (diff / 60_000) + "m ago";
            if (diff < 86_400_000) return (diff / 3_600_000) + "h ago";
            return (diff / 86_400_000) + "d ago";
        }
    }
}
