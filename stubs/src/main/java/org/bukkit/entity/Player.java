// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	public Location location;

	public Player(String name, boolean op, Location location) {
		super(name, op);
		this.location = location;
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
	}

	public boolean isOp() {
		return op;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location;
	}

	public BlockFace getFacing() {
		return BlockFace.values()[Math.round(location.getYaw() / 90) & 3];
	}

	/**
	 * Returns the player itself here, unlike Bukkit, whose spigot() gives a separate Player.Spigot
	 * object.
	 */
	public Player spigot() {
		return this;
	}

	public void sendMessage(String message) {
		show(" chat", message);
	}

	public void sendMessage(ChatMessageType type, BaseComponent... components) {
		show(" " + type.name().toLowerCase().replace('_', ' '), TextComponent.toLegacyText(components));
	}
}
