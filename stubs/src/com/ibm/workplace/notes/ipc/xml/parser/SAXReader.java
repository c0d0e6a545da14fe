/* Replacement for the Notes client's IPC XML reader (com.ibm.workplace.notes.ipc.xml.parser): parses a response with
 * the JDK's SAX parser into the subclass's handler methods. */
package com.ibm.workplace.notes.ipc.xml.parser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public abstract class SAXReader extends DefaultHandler {

    private final InputStream input;

    public SAXReader(String xml) throws ParserException {
        this(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    public SAXReader(InputStream input) throws ParserException {
        if (input == null) {
            throw new ParserException("no input", null);
        }
        this.input = input;
    }

    public void Parse() throws ParserException {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(input, this);
        } catch (Exception e) {
            throw new ParserException("cannot read the response: " + e.getMessage(), e);
        }
    }

    public abstract Object getResultObject();
}
