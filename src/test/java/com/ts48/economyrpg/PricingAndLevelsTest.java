/*
 * Checks two pieces of arithmetic directly, without a server: the wealth-tax multiplier at three
 * balances and the XP thresholds for job levels.
 */
package com.ts48.economyrpg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class PricingAndLevelsTest {

    @Test void wealthTaxMultiplierStaysWithinOneAndTwo() {
        assertEquals(1.0, PricingUtil.getTaxMultiplier(200.0));
        assertEquals(1.5, PricingUtil.getTaxMultiplier(200.0 + 10_000.0));
        assertEquals(2.0, PricingUtil.getTaxMultiplier(1e9));
    }

    @Test void jobLevelRisesAtEachThreshold() {
        EconomyData data = new EconomyData();
        UUID player = UUID.randomUUID();
        data.addJobXP(player, "Miner", 99);
        assertEquals(0, data.getJobLevel(player, "Miner"));
        data.addJobXP(player, "Miner", 1);
        assertEquals(1, data.getJobLevel(player, "Miner"));
        // Level 1 begins at 100 total XP and level 2 at 250, so 249 stays at level 1.
        data.addJobXP(player, "Miner", 149);
        assertEquals(1, data.getJobLevel(player, "Miner"));
        data.addJobXP(player, "Miner", 1);
        assertEquals(2, data.getJobLevel(player, "Miner"));
    }
}
