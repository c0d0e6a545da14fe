/* Replacement for the Notes client's image helper (com.ibm.workplace.noteswc.util): scales with SWT. */
package com.ibm.workplace.noteswc.util;

import org.eclipse.swt.graphics.ImageData;

public class NoteswcPluginUtil {

    public static ImageData scaleImageData(ImageData data, int width, int height) {
        return data.scaledTo(width, height);
    }
}
