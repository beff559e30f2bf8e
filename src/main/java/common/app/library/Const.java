/*
 * Holds shared string constants for reading network results: the JSON keys for the status code and
 * the message, and the codes for success and maintenance mode.
 */
package common.app.library;

import android.app.Application;

public class Const extends Application{

	/**
	 * Application constants
	 */

	/* Network */
	public static final String RESULT_COLUMN_STATUSCODE = "statusCode";
	public static final String RESULT_COLUMN_MESSAGE = "message";
	
	public static final String RESULT_STATUSCODE_OK = "000";
	public static final String RESULT_STATUSCODE_MAINTENANCE_MODE = "801";

}
