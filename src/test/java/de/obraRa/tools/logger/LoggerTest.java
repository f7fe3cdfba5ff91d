/*
 * Tests Logger, whose settings are static, so setUp resets path, file name and the INFO threshold
 * before each test. The first two tests read the log file back and check its layout. The dialog
 * tests turn graphical logging on and rely on a background thread that finds SWT windows with
 * xdotool and presses Return, so they need an X display and xdotool.
 */
package de.obraRa.tools.logger;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class LoggerTest {

	/**
	 * Matches the stamp on the first line of an entry: day.month.year hour:minute:second, then a
	 * colon and a space.
	 */
	private static final String STAMP = "\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d: ";

	@TempDir
	Path dir;

	@BeforeEach
	void setUp() {
		Logger.setLogFilePath(dir + File.separator);
		Logger.setLogFileName("test.log");
		Logger.setCurrentLogLevel(LogLevel.INFO);
	}

	private List<String> logLines() throws Exception {
		return Files.readAllLines(Path.of(Logger.getLogFilePath() + Logger.getLogFileName()));
	}

	@Test
	void logWritesConsoleAndStampedFileFromCurrentLevelOn() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			Logger.log(LogLevel.DEBUG, "unten");
			Logger.log(LogLevel.INFO, "oben");
		} finally {
			System.setOut(console);
		}
		// Only the INFO line reaches the console, without a stamp; the DEBUG call produces no
		// output at all.
		assertEquals("INFO: oben" + System.lineSeparator(), out.toString());
		List<String> lines = logLines();
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).matches(STAMP + "INFO: oben"), lines.get(0));
		// Every entry ends with an empty line, so one entry gives exactly two lines.
		assertEquals("", lines.get(1));
	}

	@Test
	void logWithExceptionStampsOnlyFirstLine() throws Exception {
		Exception exception = new IllegalStateException("kaputt");
		Logger.log(LogLevel.INFO, "Meldung", "", "my.Klasse", exception);
		List<String> lines = logLines();
		assertTrue(lines.get(0).matches(STAMP + "INFO: Meldung"), lines.get(0));
		assertEquals(List.of("In der Klasse: ", "my.Klasse"), lines.subList(1, 3));
		assertTrue(lines.get(3).startsWith("Es wurde folgende Exception"));
		assertEquals(exception.toString(), lines.get(4));
		assertEquals(exception.getStackTrace()[0].toString(), lines.get(5));
		// Traced layout: stamped message, "In der Klasse: ", class name, the exception intro, the
		// exception's toString, one line per stack frame and a closing empty line, hence 6 plus
		// the frame count.
		assertEquals(6 + exception.getStackTrace().length, lines.size());
		assertEquals("", lines.get(lines.size() - 1));
	}

	/** Runs the calls with graphical logging on, closes each SWT dialog with Return and counts it. */
	private static int dialogsShownBy(Executable calls) {
		Logger.setGraphicalLog(true);
		AtomicInteger dialogs = new AtomicInteger();
		// The loop runs until interrupted; any exception, including the InterruptedException
		// caused by interrupt, ends the thread silently.
		Thread closer = new Thread(() -> {
			try {
				while (true) {
					String found = xdotool("search", "--onlyvisible", "--classname", "SWT");
					if (!found.isEmpty()) {
						// Only the first window found is handled per pass, and it is counted
						// before Return is sent.
						String id = found.split("\n")[0];
						dialogs.incrementAndGet();
						xdotool("windowfocus", "--sync", id, "key", "Return");
						// Waits until this window has disappeared so the same dialog is not
						// counted twice.
						while (Arrays.asList(xdotool("search", "--onlyvisible", "--classname", "SWT").split("\n")).contains(id))
							Thread.sleep(100);
					}
					Thread.sleep(100);
				}
			} catch (Exception e) {
			}
		});
		// Daemon, so a closer still waiting on xdotool cannot keep the JVM running.
		closer.setDaemon(true);
		closer.start();
		try {
			// Runs the calls on another thread and aborts after 30 seconds, so a dialog that never
			// closes fails the test instead of hanging it.
			assertTimeoutPreemptively(Duration.ofSeconds(30), calls);
		} finally {
			closer.interrupt();
			Logger.setGraphicalLog(false);
		}
		return dialogs.get();
	}

	@Test
	void everyErrorShowsItsDialogAndReturns() {
		assertEquals(2, dialogsShownBy(() -> {
			Logger.log(LogLevel.ERROR, "erster Fehler");
			Logger.log(LogLevel.ERROR, "zweiter Fehler", "Eigener Titel", null, null);
		}));
	}

	@Test
	void errorsInAProgramWithItsOwnDisplayShowTheirDialog() {
		assertEquals(2, dialogsShownBy(() -> {
			Display display = new Display();
			try {
				// on the UI thread before any window is open
				Logger.log(LogLevel.ERROR, "ohne Fenster");
				// from a worker thread while the UI thread keeps the Display
				Thread worker = new Thread(() -> Logger.log(LogLevel.ERROR, "aus dem Arbeitsthread"));
				worker.start();
				// Keeps this thread's event loop running until the worker's log call has returned.
				while (worker.isAlive())
					display.readAndDispatch();
			} finally {
				display.dispose();
			}
		}));
	}

	private static String xdotool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = "xdotool";
		System.arraycopy(args, 0, command, 1, args.length);
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// The output is trimmed, so a search without matches yields an empty string, which the
		// closer treats as no window.
		String out = new String(process.getInputStream().readAllBytes()).trim();
		process.waitFor();
		return out;
	}
}
