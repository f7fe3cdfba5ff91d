package de.obraRa.tools.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Erleichtert das Debuggen.
 */
public abstract class Logger {

	/**
	 * Concatenated directly with the file name, so a directory needs a trailing separator; empty
	 * means the working directory.
	 */
	private static String _logFilePath = "";
	private static String _logFileName = "dataMiningLog.txt";

	/*
	 * Je nach Einstellung ist hier das Level des Loggings ablesbar
	 */
	private static LogLevel _currentLogLevel = LogLevel.INFO;

	private static boolean graphicalLog = true;

	/**
	 * Loggt nach eigenem Ermessen eine Nachricht
	 * 
	 * @param pLogLevel
	 *            - Debug, Info, Error
	 * @param pLogMessage
	 *            - Nachricht, die via Textfile geloggt werden soll
	 */
	public static void log(LogLevel pLogLevel, String pLogMessage) {

		String logMessageToPrint = pLogLevel.toString() + ": " + pLogMessage;

		// ERROR has the highest ordinal and always passes this check, whatever the threshold.
		if (pLogLevel.ordinal() >= _currentLogLevel.ordinal()) {
			System.out.println(logMessageToPrint);
			logToFile(logMessageToPrint);
		}
		// The dialog does not depend on the threshold; every ERROR message triggers it while
		// graphicalLog is set.
		if (pLogLevel.equals(LogLevel.ERROR))
			showSWTErrorMessage(logMessageToPrint, "Fehler in der Anwendung");
	}

	/**
	 * Loggt nach eigenem Ermessen eine Exception oder irgendwas
	 * 
	 * @param pLogLevel
	 *            - Debug Info Error
	 * @param pLogMessage
	 *            - Text-Log
	 * @param pGuiTitle
	 *            - Titel des Fehlerfensters
	 * @param pClassName
	 *            - Klassenname
	 * @param pExceptionParameter
	 *            - Exception
	 */
	public static void log(LogLevel pLogLevel, String pLogMessage,
			String pGuiTitle, String pClassName, Exception pExceptionParameter) {
		StringBuffer logMessageToPrint = new StringBuffer();
		logMessageToPrint.append(pLogLevel.toString() + ": " + pLogMessage);
		if (!stringIsNullOrEmpty(pClassName)) {
			logMessageToPrint.append("\nIn der Klasse: \n" + pClassName);
		}
		if (pExceptionParameter != null) {
			logMessageToPrint
					.append("\nEs wurde folgende Exception ausgelöst: \n"
							+ pExceptionParameter);

			// Each stack frame goes on its own line; logToFile timestamps only the first line.
			for (int i = 0; i < pExceptionParameter.getStackTrace().length; i++) {
				logMessageToPrint.append("\n"
						+ pExceptionParameter.getStackTrace()[i].toString());
			}
		}

		if (pLogLevel.ordinal() >= _currentLogLevel.ordinal()) { // Je nachdem
																	// was
																	// gedruckt
																	// werden
																	// soll
			System.out.println(logMessageToPrint.toString());
			logToFile(logMessageToPrint.toString());
		}

		if (pLogLevel.equals(LogLevel.ERROR)) {
			String guiHeader = "Fehler in der Anwendung";
			if (!stringIsNullOrEmpty(pGuiTitle)) {
				guiHeader = pGuiTitle;
			}
			showSWTErrorMessage(logMessageToPrint.toString(), guiHeader);
		}

	}

	/**
	 * Schreibt die übergebene Nachricht mit aktueller Systemzeit in ein
	 * Textfile
	 * 
	 * @param pLogMessage
	 *            messageToLog
	 */
	private static void logToFile(String pLogMessage) {

		File file = new File(_logFilePath + _logFileName);
		if (!file.exists()) {
			try {
				PrintWriter pw = new PrintWriter(new FileWriter(file, false),
						true);
				pw.close();
			} catch (IOException e) {
				System.out
						.println("ERROR: Konnte kein LogFile erstellen! Pfad: "
								+ _logFilePath + _logFileName);
			}

		}

		try {
			// The file is reopened in append mode for every message, so entries persist even if
			// the program ends abruptly.
			PrintWriter pw = new PrintWriter(new FileWriter(file, true), true);
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"dd.MM.yyyy HH:mm:ss");
			Date nowDate = new Date(System.currentTimeMillis());

			// Example: "ERROR: x\nIn der Klasse: \nFoo" becomes one stamped line followed by two
			// bare lines.
			if (pLogMessage.contains("\n")) {
				pw.println(dateFormat.format(nowDate) + ": "
						+ pLogMessage.split("\n")[0]);
				for (int i = 1; i < pLogMessage.split("\n").length; i++) {
					pw.println(pLogMessage.split("\n")[i]);
				}
			} else {
				pw.println(dateFormat.format(nowDate) + ": " + pLogMessage);
			}

			// The blank line separates consecutive entries in the file.
			pw.println();
			pw.close();

		} catch (IOException e) {
			System.out.println("ERROR: Konnte nichts loggen!");
		}

	}

	private static void showSWTErrorMessage(String pLogMessage, String pFrameHeader) {
		
		// With graphicalLog false, ERROR messages go only to the console and the log file.
		if(graphicalLog){
			if (!isNotNull(Display.getCurrent())) {
				// Es gibt nur ein Display: gehört es schon einem anderen Thread, zeigt dieser den Dialog
				Display display = Display.getDefault();
				if (display.getThread() != Thread.currentThread()) {
					display.syncExec(() -> showSWTErrorMessage(pLogMessage, pFrameHeader));
					return;
				}
				Shell shell = new Shell(display);
				MessageBox msgBox = new MessageBox(shell, SWT.ICON_ERROR);
				msgBox.setMessage(pLogMessage);
				msgBox.setText(pFrameHeader);
				msgBox.open();
				// Gibt Display und Shell wieder frei; erst dann lässt sich ein neues Display anlegen
				display.dispose();
			} else {
				// Ohne aktive Shell (noch kein Fenster oder keins im Vordergrund) eine eigene, danach wieder weg
				Shell shell = Display.getCurrent().getActiveShell();
				MessageBox msgBox = new MessageBox(isNotNull(shell) ? shell
						: new Shell(Display.getCurrent()), SWT.ICON_ERROR);
				msgBox.setMessage(pLogMessage);
				msgBox.setText(pFrameHeader);
				msgBox.open();
				if (!isNotNull(shell))
					msgBox.getParent().dispose();
			}
		}
	}

	public static String getLogFilePath() {
		return _logFilePath;
	}

	public static void setLogFilePath(String logFilePath) {
		_logFilePath = logFilePath;
	}

	public static String getLogFileName() {
		return _logFileName;
	}

	public static void setLogFileName(String logFileName) {
		_logFileName = logFileName;
	}

	public static LogLevel getCurrentLogLevel() {
		return _currentLogLevel;
	}

	public static void setCurrentLogLevel(LogLevel currentLogLevel) {
		_currentLogLevel = currentLogLevel;
	}

	private static boolean isNotNull(Object pObject) {
		try {
			pObject.getClass();
			return true;
		} catch (Exception e) {
		}
		return false;
	}
	public static boolean isGraphicalLog() {
		return graphicalLog;
	}

	public static void setGraphicalLog(boolean graphicalLog) {
		Logger.graphicalLog = graphicalLog;
	}

	private static boolean stringIsNullOrEmpty(String pTestString) {
		// Whitespace-only counts as empty, so a blank GUI title falls back to the default header.
		if (pTestString == null || pTestString.trim().equals("")) {
			return true;
		} else {
			return false;
		}
	}

}
