/* Replacement for the Notes client's IPC request (com.ibm.workplace.notes.ipc.common.requests): a Notes command with
 * its parameters, written as XML. */
package com.ibm.workplace.notes.ipc.common.requests;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;

public class ExecuteCommandRequest {

    private final int command;
    private final Map parameters = new LinkedHashMap();

    public ExecuteCommandRequest(int command) {
        this.command = command;
    }

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    public String toXmlString() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><executecommand command=\"0x");
        sb.append(Integer.toHexString(command).toUpperCase()).append("\">");
        for (Object o : parameters.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            sb.append("<parameter name=\"").append(StringEscapeUtils.escapeXml10((String) e.getKey()))
              .append("\" value=\"").append(StringEscapeUtils.escapeXml10(String.valueOf(e.getValue()))).append("\"/>");
        }
        return sb.append("</executecommand></request>").toString();
    }
}
