// Stand-in for the Bukkit API.
package org.bukkit;

public class World {
	String biome = "PLAINS";
	long time;

	/**
	 * Always 0 here, unlike Bukkit, which returns the world's seed.
	 */
	public long getSeed() {
		return 0;
	}

	public String getBiome() {
		return biome;
	}

	public long getTime() {
		return time;
	}

	public Chunk getChunkAt(Location location) {
		return new Chunk((int) Math.floor(location.getX()) >> 4, (int) Math.floor(location.getZ()) >> 4);
	}
}
