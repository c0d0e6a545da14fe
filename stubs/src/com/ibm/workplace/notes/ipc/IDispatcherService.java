/* Stand-in for the Notes client's IPC (com.ibm.workplace.notes.ipc): the service that sends a request to Notes and
 * waits for its answer. */
package com.ibm.workplace.notes.ipc;

public interface IDispatcherService {

    /** Sends an XML request to Notes; outPayload[0] receives the XML answer. Returns 0 on success. */
    int sendMessage(String xmlRequest, byte[][] outPayload);
}
