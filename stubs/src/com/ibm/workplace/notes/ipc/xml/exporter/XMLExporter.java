/* Replacement for the Notes client's IPC XML writer (com.ibm.workplace.notes.ipc.xml.exporter): writes a request into
 * a byte stream; export hands the object to the subclass's export<SimpleClassName> method. */
package com.ibm.workplace.notes.ipc.xml.exporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.text.StringEscapeUtils;

public abstract class XMLExporter {

    private ByteArrayOutputStream stream = new ByteArrayOutputStream();

    public void resetStream() {
        stream = new ByteArrayOutputStream();
    }

    protected void writeToStream(String text) throws IOException {
        stream.write(text.getBytes(StandardCharsets.UTF_8));
    }

    public OutputStream export(Object obj) throws IOException {
        String name = "export" + obj.getClass().getSimpleName();
        try {
            Method method = getClass().getMethod(name, obj.getClass());
            method.invoke(this, obj);
        } catch (NoSuchMethodException e) {
            throw new IOException("no " + name + " in " + getClass().getName());
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new IOException(e.getCause());
        }
        return stream;
    }

    /** An element with the given arguments as attributes, in the order of their names; closed when close is true. */
    protected String addElement(String name, HashMap args, boolean close) {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (Iterator i = new TreeMap(args).entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            sb.append(' ').append(e.getKey()).append("=\"")
              .append(StringEscapeUtils.escapeXml10(String.valueOf(e.getValue()))).append('"');
        }
        return sb.append(close ? "/>" : ">").toString();
    }
}
