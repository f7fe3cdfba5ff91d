package de.obraRa.tools.configManager;

import de.obraRa.tools.logger.LogLevel;
import de.obraRa.tools.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * All state is static and shared by the whole program; the file and map are those of the most
 * recent readConfigFromFile call.
 */
public abstract class ConfigManager {



	public static final String STANDARD_CONFIG_PATH = "project.conf";
	private static File _file;
	/**
	 * Starts empty; getValueFromKey treats an empty map as not loaded yet and reads the standard
	 * file.
	 */
	private static Map<String, String> _configurationMap = new HashMap<String, String>();

	/**
	 * liest Configuration aus Standarddatei, hier: project.conf
	 * 
	 * @return NULL bei Fehlern
	 */
	public static Map<String, String> readConfigFromStandardFile() {
		return readConfigFromFile(new File(STANDARD_CONFIG_PATH));
	}

	/**
	 * Liest Konfiguration aus einer Datei
	 * 
	 * @param pFile
	 *            - Datei aus der die Konfiguration ausgelesen werden sollte
	 * @return Map < Konfigurationseintrag, Wert >
	 */

	public static Map<String, String> readConfigFromFile(File pFile) {

		// _file must be set before writeFile runs, because writeFile writes to _file. A missing
		// file is created with the comment header plus whatever the current map holds.
		_file = pFile;

		if (!_file.exists()) // Datei existiert nicht
		{
			writeFile(); // -> erzeuge DefaultFile
		}

		try {
			BufferedReader br = new BufferedReader(new FileReader(pFile));

			Map<String, String> configurations = new HashMap<String, String>();
			String tempLine;
			while ((tempLine = br.readLine()) != null) {
				// readConfigLine returns null for comments, blank lines and lines without exactly
				// one "="; if a key appears twice, the later line wins.
				if (readConfigLine(tempLine) != null) {
					configurations.putAll(readConfigLine(tempLine));
				}
			}
			br.close();

			// The map is replaced only after the whole file was read; on an exception the previous
			// map stays and null is returned.
			_configurationMap = configurations;

			return configurations;
		} catch (Exception e) {
			Logger.log(LogLevel.ERROR, "Konnte keine Konfiguration lesen von: "
					+ _file);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Liest eine Zeile der Konfigurationsdatei aus
	 * 
	 * @param line
	 *            Die Zeile, die dekodiert werden soll
	 * @return Konfigurationseintrag
	 */
	private static Map<String, String> readConfigLine(String line) {

		Map<String, String> configuration = new HashMap<String, String>();
		LinkedList<String> lineArguments = cutStringLine(line);

		// The "#" test runs on the trimmed first part, so indented comment lines are skipped too.
		if (lineArguments.isEmpty() || lineArguments.getFirst().startsWith("#")) {
			Logger.log(LogLevel.DEBUG, "Ignoriere: " + line);
			return null;
		} else if (lineArguments.size() == 2) {
			configuration.put(lineArguments.get(0), lineArguments.get(1));
			return configuration;
		} else {
			// A blank line splits into one empty part and ends up here; this check keeps it out of
			// the INFO log.
			if(!line.trim().equals("")){
				Logger.log(LogLevel.INFO, "Konnte Konfiguration nicht verarbeiten: " + line);
			}
			return null;
		}
	}

	/**
	 * 
	 * Schreibt einen Konfigeintrag in die Datei
	 * 
	 * @param pConfigName
	 * @param pConfigValue
	 * @return gibt false zurück, wenn der Eintrag schon vorhanden ist und dann
	 *         nicht überschrieben wird, true bei vollem Erfolg
	 */
	public static boolean addConfigValue(String pConfigName,
			String pConfigValue) {

		// Works only after a file was read or created; an existing key is never overwritten, that
		// is editConfigValue's job.
		if (_file == null || !_file.exists()) { // Pruefen ob Config-Datei
												// existiert
			return false;
		} else if (_configurationMap.containsKey(pConfigName)) {
			return false;
		} else {
			_configurationMap.put(pConfigName, pConfigValue); // Config Eintrag
																// wird
																// hinzugefuegt
																// und File neu
																// geschrieben
			return writeFile();
		}
	}

	/**
	 * Counterpart of addConfigValue: only replaces a key that is already present, then rewrites
	 * the whole file.
	 */
	public static boolean editConfigValue(String pConfigName,
			String pConfigValue) {

		if (_file == null || !_file.exists()) { // Pruefen ob Config-Datei
												// existiert
			return false;
		} else if (!_configurationMap.containsKey(pConfigName)) {
			return false;
		} else {
			_configurationMap.remove(pConfigName);
			_configurationMap.put(pConfigName, pConfigValue); // Config Eintrag
																// wird
																// ersetzt
																// und File neu
																// geschrieben
			return writeFile();
		}
	}

	/**
	 * Schreibt einen Key-Value-String in die datei
	 * 
	 * @param pKey
	 *            der zu speichernde Key
	 * @param pValue
	 *            der zu speichernde Value
	 * @return erfolgreich/nicht erfolgreich geschrieben
	 */
	private static boolean writeConfigLine(String pKey, String pValue) {

		// Entries with an empty key or value are logged and not written; they remain only in the
		// in-memory map.
		if (pKey == null || pKey.equals(""))
			Logger.log(LogLevel.INFO, "writeConfigLine: Key ist leer");
		else if (pValue == null || pValue.equals(""))
			Logger.log(LogLevel.INFO, "writeConfigLine: Value ist leer");
		else {
			try {
				// Only keys present in _configurationMap are appended to the file.
				if (getValueFromKey(pKey) == null) {
					return false;
				} else if (!_file.exists()) {
					return false;
				} else {
					PrintWriter pw = new PrintWriter(new FileWriter(_file,
							true));
					// Written in the "key = value" form that cutStringLine reads back; println
					// plus "\n" leaves a blank line after each entry.
					pw.println(pKey + " = " + pValue + "\n");
					pw.close();
					return true;
				}

			} catch (Exception e) {
				Logger.log(LogLevel.INFO,
						"Fehler beim Schreiben eines Konfigeintrags: "
								+ pValue + " in " + _file);
				e.printStackTrace();
				return false;
			}
		}
		return false;

	}

	/**
	 * 
	 * @param pKey
	 *            der angefragte Wert mit diesem Namen
	 * @return Value, der gesucht wurde NULL, falls Eintrag nicht vorhanden
	 */
	public static String getValueFromKey(String pKey) {

		if (_configurationMap.size() == 0) {
			Logger.log(LogLevel.INFO,
					"getValueFromKey: Config Liste Leer, versuche Standarddatei zu lesen");
			readConfigFromStandardFile();
		}
		return _configurationMap.get(pKey);
	}

	/**
	 * 
	 * Schreibt das File neu
	 * 
	 * @return true -> File wurde geschrieben und bereits vorhandene Liste wird
	 *         hinzugefuegt, sonst false
	 */
	private static boolean writeFile() {
		// Every header line starts with "#", so readConfigLine skips it when the file is read
		// again.
		LinkedList<String> configLines = new LinkedList<String>();
		configLines
				.add("#############################################################################");
		configLines
				.add("#Diese Datei beinhaltet verschiedene Konfigurationsmöglichkeiten            #");
		configLines
				.add("#Eine Einstellung muss dem Schema: NameDerEinstellung = Wert entsprechen    #");
		configLines
				.add("#Jede Abweichung von dieser Konvention wird ignoriert                       #");
		configLines
				.add("#Eine Raute (#) am Zeilenanfang wird ignoriert                              #");
		configLines
				.add("#############################################################################");
		configLines.add("");

		try {
			// Opened without append, so the file is truncated. The header is written and closed
			// first, then each entry is appended by writeConfigLine in HashMap order.
			PrintWriter pw = new PrintWriter(new FileWriter(_file));

			for (int i = 0; i < configLines.size(); i++) {
				pw.println(configLines.get(i));
			}
			pw.close();
			if (_configurationMap.size() > 0) {
				for (Map.Entry<String, String> configEntry : _configurationMap
						.entrySet()) {
					writeConfigLine(configEntry.getKey(),
							configEntry.getValue());
				}

				// Returns true even if single entries could not be written.
				return true;
			} else {
				return true;
			}

		} catch (Exception e) {
			Logger.log(LogLevel.ERROR,
					"Fehler beim Schreiben einer Default-Config: " + _file);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 
	 * Extrahiert die einzelnen Argumente, die in der Zeile durch "=" getrennt sind
	 * 
	 * @param line
	 * @return LinkList der Argumente
	 */
	private static LinkedList<String> cutStringLine(String line) {

		LinkedList<String> strings = new LinkedList<String>();

		// Example: "  port = 8080 " becomes ["port", "8080"].
		for (int i = 0; i < line.trim().split("=").length; i++) {
			strings.add(line.trim().split("=")[i].trim());
		}

		return strings;
	}

}
