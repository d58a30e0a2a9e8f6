package co.pritetix.redffinanciers.model;

/**
 * Error body of every request: {"message": "...", "errorCode": "1201"}; codes 1201..1206 mean the
 * session has expired.
 */
public class ErrorModel extends ResponseModel {
    /**
     * Read-only here; this class gives no setter for it.
     */
    private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }
}
