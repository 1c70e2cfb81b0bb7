package com.telravio.auth.aidl;

public final class ResultCode {
    /**
     * The requested operation was successful
     */
    public final static int SUCCESS = 0;

    /**
     * The operation failed.
     */
    public final static int FAILURE = 1;

    /**
     * The operation failed because the user is not enrolled.
     */
    public final static int FAILURE_NOT_ENROLLED = 2;

    /**
     * Private so that the class only serves as a holder for int constants.
     */
    private ResultCode() {
        //do nothing. Only static constants
    }

}
