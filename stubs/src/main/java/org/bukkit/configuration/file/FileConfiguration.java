// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Keys are looked up flat here, so a dotted path does not reach nested sections as it does in
 * Bukkit.
 */
public class FileConfiguration extends HashMap<String, Object> {
	public void load(InputStream in) throws IOException {
		try (InputStream yaml = in) {
			putAll(new Yaml().<Map<String, Object>>load(yaml));
		}
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	@SuppressWarnings("unchecked")
	public List<String> getStringList(String path) {
		return (List<String>) getOrDefault(path, new ArrayList<>());
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}
}
