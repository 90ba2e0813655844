/*
 * Computes a wealth tax that raises prices for rich players, as a multiplier from 1.0 to 2.0 on a
 * base price, plus a colored percentage label for GUIs.
 */
package com.ts48.economyrpg;

import java.util.UUID;

public final class PricingUtil {

    // wealth above the tax-free threshold that reaches the maximum bonus
    private static final double WEALTH_SCALE = 20_000.0;
    
    // max tax bonus (100%)
    private static final double MAX_TAX_BONUS = 1.0;
    
    private static final double MIN_MULTIPLIER = 1.0;
    private static final double MAX_MULTIPLIER = 2.0;

    private PricingUtil() {}

    /** multiplier (1.0 to 2.0) based on balance */
    public static double getTaxMultiplier(double balance) {
        if (!Config.WEALTH_TAX_ENABLED) return 1.0;

        // Example: with a starting balance of 1000 the threshold is 2000; a balance of 12000
        // leaves 10000 taxable, giving bonus 0.5 and multiplier 1.5, so a 10.0 price becomes 15.0.
        // Balances of 22000 or more reach the 2.0 cap.
        double taxFreeThreshold = Config.STARTING_BALANCE * 2.0;

        if (balance <= taxFreeThreshold) return 1.0;

        double taxableWealth = balance - taxFreeThreshold;
        double bonus         = Math.min(MAX_TAX_BONUS, taxableWealth / WEALTH_SCALE);
        double multiplier    = 1.0 + bonus;

        return Math.max(MIN_MULTIPLIER, Math.min(MAX_MULTIPLIER, multiplier));
    }

    /** price adjusted for wealth tax */
    public static double getDynamicPrice(double basePrice, UUID playerUUID, EconomyData data) {
        double balance    = data.getBalance(playerUUID);
        double multiplier = getTaxMultiplier(balance);
        double finalPrice = basePrice * multiplier;
        return Math.round(finalPrice * 100.0) / 100.0;
    }

    /** color coded GUI tax tag */
    public static String getTaxLabel(double balance) {
        if (!Config.WEALTH_TAX_ENABLED) return "§7Disabled";
        
        double multiplier = getTaxMultiplier(balance);
        int percent       = (int) Math.round((multiplier - 1.0) * 100);

        // Bands are 0 green, 1 to 29 yellow, 30 to 69 gold, and 70 or more red; a 1.5 multiplier
        // gives 50 and the gold tag.
        if (percent <= 0)  return "§a+0%";
        if (percent < 30)  return "§e+" + percent + "%";
        if (percent < 70)  return "§6+" + percent + "%";
        return                    "§c+" + percent + "%";
    }
}
