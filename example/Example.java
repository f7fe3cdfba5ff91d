/*
 * Demonstrates the configuration and logging API end to end. It sends the log to target/ with INFO
 * as the threshold, then writes, reads and changes a small config file. Finally it logs at DEBUG,
 * INFO and ERROR, one entry carrying an exception.
 */
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import de.obraRa.tools.configManager.ConfigManager;
import de.obraRa.tools.logger.LogLevel;
import de.obraRa.tools.logger.Logger;

/** Kurzes Beispiel: Konfiguration lesen und ändern, auf mehreren Leveln loggen. */
public class Example {
	public static void main(String[] args) throws Exception {
		Logger.setLogFilePath("target/");
		Logger.setCurrentLogLevel(LogLevel.INFO);
		// Der Fehlerdialog braucht eine Anzeige
		Logger.setGraphicalLog(System.getenv("DISPLAY") != null);

		// The file is written first so that readConfigFromFile finds an existing file; writeString
		// throws if target/ does not exist, and main passes that on.
		File file = Files.writeString(Path.of("target/example.conf"), "# Beispiel\nsprache = deutsch\n").toFile();
		Map<String, String> config = ConfigManager.readConfigFromFile(file);
		System.out.println("Gelesen: " + config);
		System.out.println("sprache = " + ConfigManager.getValueFromKey("sprache"));
		System.out.println("add farbe: " + ConfigManager.addConfigValue("farbe", "blau"));
		System.out.println("edit farbe: " + ConfigManager.editConfigValue("farbe", "rot"));
		System.out.println("farbe = " + ConfigManager.getValueFromKey("farbe"));

		Logger.log(LogLevel.INFO, "Beispiel gestartet");
		// This call is filtered out because DEBUG ranks below the INFO threshold set above.
		Logger.log(LogLevel.DEBUG, "unter INFO: erscheint nicht");
		Logger.log(LogLevel.INFO, "Mit Ausnahme", null, Example.class.getName(),
				new IllegalStateException("Beispiel"));
		Logger.log(LogLevel.ERROR, "Beispielfehler");
		System.out.println("Logdatei: " + Logger.getLogFilePath() + Logger.getLogFileName());
	}
}
