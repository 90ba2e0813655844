// Stand-in for NeoForge's FMLEnvironment: the side the game runs as, set by the stand-in server.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    private static Dist dist = Dist.DEDICATED_SERVER;

    public static Dist getDist() { return dist; }
    public static void setDist(Dist side) { dist = side; }
}
