package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * What every area of the backend's stand-in shares: the app's settings file (the same one the app
 * reads, for its keys and secrets), the data files, and the accounts with their tokens and sessions.
 */
final class Backend {
	final Properties settings = new Properties();
	final Path dataDir;
	final Accounts accounts;
	private final Map<String, JsonElement> files = new HashMap<>();

	Backend(Path settingsFile, Path dataDir) {
		this.dataDir = dataDir;
		try (InputStream in = Files.newInputStream(settingsFile)) {
			settings.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		accounts = new Accounts(this);
	}

	/** A data file (JSON) under the data folder, read once. */
	synchronized JsonElement data(String name) {
		return files.computeIfAbsent(name, n -> {
			try (Reader in = Files.newBufferedReader(dataDir.resolve(n), StandardCharsets.UTF_8)) {
				return JsonParser.parseReader(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}
}
