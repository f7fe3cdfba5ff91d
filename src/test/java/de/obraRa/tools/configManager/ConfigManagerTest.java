/*
 * Tests ConfigManager, whose loaded map is static and shared by getValueFromKey, addConfigValue
 * and editConfigValue. Each test therefore loads its own file first. setUp turns dialogs off and
 * sends the log into the temporary directory so error entries can be read back.
 */
package de.obraRa.tools.configManager;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.obraRa.tools.logger.Logger;

class ConfigManagerTest {

	@TempDir
	Path dir;

	@BeforeEach
	void setUp() {
		Logger.setGraphicalLog(false);
		Logger.setLogFilePath(dir + File.separator);
	}

	private File write(String name, String content) throws Exception {
		return Files.writeString(dir.resolve(name), content).toFile();
	}

	@Test
	void readsEntriesAndSkipsCommentsBlankAndBadLines() throws Exception {
		// Traced: the two comment lines and the blank line are skipped, and " name = wert " is
		// trimmed. "ohne gleich" has no "=", "a = b = c" has two and "leer=" has no value, so all
		// three drop out. The later "name = neu" then replaces wert.
		File file = write("a.conf", "# kommentar\n   # eingerueckt = x\n name = wert \n\nohne gleich\na = b = c\nleer=\nname = neu\nport=80\n");
		assertEquals(Map.of("name", "neu", "port", "80"), ConfigManager.readConfigFromFile(file));
		assertEquals("80", ConfigManager.getValueFromKey("port"));
	}

	@Test
	void missingFileIsCreatedWithHeaderAndCurrentEntries() throws Exception {
		ConfigManager.readConfigFromFile(write("a.conf", "k = v"));
		File missing = dir.resolve("neu.conf").toFile();
		assertEquals(Map.of("k", "v"), ConfigManager.readConfigFromFile(missing));
		assertTrue(Files.readString(missing.toPath()).startsWith("#"));
	}

	@Test
	void unusablePathGivesNullLogsErrorAndKeepsMap() throws Exception {
		ConfigManager.readConfigFromFile(write("a.conf", "k = v"));
		// The parent directory does not exist, so the result is null while the earlier map stays
		// usable. addConfigValue then reports false even for a new key.
		assertNull(ConfigManager.readConfigFromFile(dir.resolve("fehlt/x.conf").toFile()));
		assertEquals("v", ConfigManager.getValueFromKey("k"));
		assertFalse(ConfigManager.addConfigValue("neu", "1"));
		assertTrue(Files.readString(dir.resolve(Logger.getLogFileName())).contains("ERROR: Konnte keine Konfiguration lesen"));
	}

	@Test
	void getValueFromKeyReadsStandardFileWhenNothingIsLoaded() throws Exception {
		// With the standard file deleted and an empty map loaded, getValueFromKey falls back to
		// STANDARD_CONFIG_PATH. It creates that file and finds nothing; once a value is written
		// there and an empty map is loaded again, the value is found.
		File standard = new File(ConfigManager.STANDARD_CONFIG_PATH);
		standard.delete();
		File empty = write("leer.conf", "# nichts");
		ConfigManager.readConfigFromFile(empty);
		assertNull(ConfigManager.getValueFromKey("name"));
		assertTrue(standard.exists());
		Files.writeString(standard.toPath(), "name = standard\n");
		ConfigManager.readConfigFromFile(empty);
		assertEquals("standard", ConfigManager.getValueFromKey("name"));
	}

	@Test
	void addConfigValueAddsOnlyNewKeysAndRewritesFile() throws Exception {
		File file = write("a.conf", "a = 1");
		ConfigManager.readConfigFromFile(file);
		assertTrue(ConfigManager.addConfigValue("b", "2"));
		// An existing key is never overwritten: the reread map still has a = 1.
		assertFalse(ConfigManager.addConfigValue("a", "9"));
		assertEquals(Map.of("a", "1", "b", "2"), ConfigManager.readConfigFromFile(file));
	}

	@Test
	void editConfigValueReplacesOnlyKnownKeysAndRewritesFile() throws Exception {
		File file = write("a.conf", "a = 1");
		ConfigManager.readConfigFromFile(file);
		assertTrue(ConfigManager.editConfigValue("a", "3"));
		assertFalse(ConfigManager.editConfigValue("x", "1"));
		assertEquals(Map.of("a", "3"), ConfigManager.readConfigFromFile(file));
	}
}
