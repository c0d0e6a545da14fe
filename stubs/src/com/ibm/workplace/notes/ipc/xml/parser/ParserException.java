/* Replacement for the Notes client's IPC XML reader (com.ibm.workplace.notes.ipc.xml.parser): a response that could
 * not be read. */
package com.ibm.workplace.notes.ipc.xml.parser;

public class ParserException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
