/*
 * Stores every auction listing in the world's saved data, keyed by listing id, and writes the map
 * through a codec that turns UUIDs into strings. Callers fetch the shared instance with get, then
 * add, remove, query or expire listings. Each call that changes the map calls setDirty so the game
 * saves it. A listing expires seven days after its timestamp, and expired listings are handed back
 * to the caller rather than dropped.
 */
package com.ts48.economyrpg;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class AuctionData extends SavedData {
    /**
     * The map is keyed by Auction.id. HashMap order is not defined, so any listing shown in order
     * must be sorted by the caller.
     */
    private final Map<UUID, Auction> auctions = new HashMap<>();
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    private static final long EXPIRY_MS = 7L * 24 * 60 * 60 * 1000; // 7 days

    /**
     * The saved map uses string keys; when loading, the decoded entries are copied into a fresh
     * AuctionData because the auctions field is final.
     */
    public static final SavedDataType<AuctionData> TYPE = new SavedDataType<>(
            "economyrpg_auctions",
            AuctionData::new,
            Codec.unboundedMap(Codec.STRING.xmap(UUID::fromString, UUID::toString), Auction.CODEC)
                    .xmap(
                            map -> {
                                AuctionData data = new AuctionData();
                                data.auctions.putAll(map);
                                return data;
                            },
                            data -> data.auctions
                    ),
            null
    );

    public static AuctionData get(ServerLevel level) {
        // Returns the instance already held by this level's data storage, loading or creating it
        // first if needed, so every caller works on the same map.
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * A listing with an existing id overwrites the older entry.
     */
    public void addAuction(Auction auction)     { auctions.put(auction.id, auction); setDirty(); }
    /**
     * The return value reports whether this call removed the entry, so callers can use it as a
     * one-time claim on a listing. The data is marked dirty only when something was removed.
     */
    public boolean removeAuction(UUID id)        { boolean r = auctions.remove(id) != null; if (r) setDirty(); return r; }
    public Auction getAuction(UUID id)           { return auctions.get(id); }
    /**
     * A read-only live view of the map values, so it cannot be sorted in place; callers copy it
     * first.
     */
    public Collection<Auction> getAllAuctions()  { return Collections.unmodifiableCollection(auctions.values()); }

    // Sorted newest first
    public List<Auction> getAuctionsBySeller(UUID seller) {
        return auctions.values().stream()
                .filter(a -> a.seller.equals(seller))
                .sorted(Comparator.comparingLong((Auction a) -> a.timestamp).reversed())
                .collect(Collectors.toList());
    }

    public int getAuctionCount()                    { return auctions.size(); }
    /**
     * Counts every listing the seller still has in the map, including expired ones that have not
     * been cleaned yet.
     */
    public int getActiveAuctionCount(UUID seller)   { return (int) auctions.values().stream().filter(a -> a.seller.equals(seller)).count(); }

    public List<Auction> cleanExpiredAuctions(ServerLevel level) {
        long now = System.currentTimeMillis();
        List<Auction> expired = new ArrayList<>();
        Iterator<Map.Entry<UUID, Auction>> it = auctions.entrySet().iterator();
        while (it.hasNext()) {
            Auction a = it.next().getValue();
            // Uses the iterator's remove so the map can change while it is walked. A listing made
            // at time T stays until now − T exceeds 604,800,000, so one exactly seven days old is
            // kept.
            if (now - a.timestamp > EXPIRY_MS) { expired.add(a); it.remove(); }
        }
        if (!expired.isEmpty()) setDirty();
        return expired;
    }

    /**
     * ItemStack is mutable, so code that gives the item to a player or changes it for display
     * works on a copy.
     */
    public static class Auction {
        public final UUID id;
        public final UUID seller;
        public final String sellerName;
        public final ItemStack item;
        public final double price;
        public final long timestamp;

        public Auction(UUID id, UUID seller, String sellerName, ItemStack item, double price, long timestamp) {
            this.id = id; this.seller = seller; this.sellerName = sellerName;
            this.item = item; this.price = price; this.timestamp = timestamp;
        }

        /**
         * The field order in group matches the constructor's parameter order, which Auction::new
         * relies on.
         */
        public static final Codec<Auction> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        Codec.STRING.xmap(UUID::fromString, UUID::toString).fieldOf("id").forGetter(a -> a.id),
                        Codec.STRING.xmap(UUID::fromString, UUID::toString).fieldOf("seller").forGetter(a -> a.seller),
                        Codec.STRING.fieldOf("sellerName").forGetter(a -> a.sellerName),
                        ItemStack.CODEC.fieldOf("item").forGetter(a -> a.item),
                        Codec.DOUBLE.fieldOf("price").forGetter(a -> a.price),
                        Codec.LONG.fieldOf("timestamp").forGetter(a -> a.timestamp)
                ).apply(instance, Auction::new)
        );
    }
}
