/*
 * Severity levels that Logger filters by comparing their ordinals.
 */
package de.obraRa.tools.logger;

public enum LogLevel {
	/**
	 * Order matters: reordering changes which messages pass the threshold.
	 */
	DEBUG, INFO, ERROR;
}
