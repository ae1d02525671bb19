package lu.jalnofen.webdav;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Simple console logger with a configurable log level.
 */
public class JalnofenWebdavLog
{
	private String _program_name = "";
	private String _program_verison = "";
	
	private int _log_level = LOG_LEVEL_LOW;
		
	/** Version of the Jalnofen Log Version */
	public static final String VERSION = "1.0";
	
	/** Log only warnings and errors */
	public static final int LOG_LEVEL_LOW = 0;
	
	/** Log also information */	
	public static final int LOG_LEVEL_MEDIUM = 1;
	
	/** Log also trace information */
	public static final int LOG_LEVEL_TRACE = 2;
	
	/**
	 * Constructs the JalnofenWebdavLog
	 * @param program_name name of the Program with this Log
	 * @param program_verison version of this programm
	 * @param log_level the initial Log Level
	 */
	public JalnofenWebdavLog(String program_name, String program_verison, int log_level)
	{
		_program_name = program_name;
		_program_verison = program_verison;
		_log_level = log_level;
	}
	
	/**
	 * Sets the new LogLevel
	 * @param log_level can be LOG_LEVEL_LOW, LOG_LEVEL_MEDIUM or LOG_LEVEL_TRACE
	 */
	public void setLogLevel(int log_level)
	{
		_log_level = log_level;
	}
	
	/**
	 * Logs an error
	 * @param message message of the error 
	 */
	public void logError(String message)
	{
		// Errors ignore the log level and are always printed.
		System.out.println("[" + _program_name + "-v." + _program_verison + "][" + getLogTime() + "] ERROR: " + message);
	}
	
	/**
	 * Logs a Warning
	 * @param message message of the warning
	 */
	public void logWarning(String message)
	{
		// True for every level of zero or more, so only a negative level hides warnings.
		if(_log_level == LOG_LEVEL_LOW || _log_level >= LOG_LEVEL_MEDIUM)
			System.out.println("[" + _program_name + "-v." + _program_verison + "][" + getLogTime() + "] WARNING: " + message);
	}
	
	/**
	 * Logs an Information
	 * @param message message of the information
	 */
	public void logInfo(String message)
	{		
		// Printed at MEDIUM and TRACE; LOW or negative levels skip information.
		if(_log_level == LOG_LEVEL_MEDIUM || _log_level >= LOG_LEVEL_TRACE)
			System.out.println("[" + _program_name + "-v." + _program_verison + "][" + getLogTime() + "] INFO: " + message);
	}
	
	/**
	 * Logs an Trace/Debug
	 * @param message message of debug
	 */
	public void logTrace(String message)
	{
		// Trace output appears only at TRACE or above.
		if(_log_level >= LOG_LEVEL_TRACE)
			System.out.println("[" + _program_name + "-v." + _program_verison + "][" + getLogTime() + "] TRACE: " + message);
	}
	
	/**
	 * Like errors, these messages are printed whatever the log level.
	 */
	public void logAlways(String message)
	{
		System.out.println("[" + _program_name + "-v." + _program_verison + "][" + getLogTime() + "] MESSAGE: " + message);
	}
	
	private static String getLogTime()
	{
		// A new formatter per call, since SimpleDateFormat is not thread-safe and must not be
		// shared.
		final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		
		return sdfDate.format(new Date());
	}
}
