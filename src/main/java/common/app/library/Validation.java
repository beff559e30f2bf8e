/*
 * Treats a string as empty when it is null, "" or the JSON literal "null", by normalising it
 * through StringUtil.null2string before comparing.
 */
package common.app.library;

public class Validation {

    /**
     * check empty
     */
    public static boolean isEmpty(String str) {

        // null to empty
        str = StringUtil.null2string(str);

        return (str.equals(StringUtil.Empty)) ? true : false;
    }

}
