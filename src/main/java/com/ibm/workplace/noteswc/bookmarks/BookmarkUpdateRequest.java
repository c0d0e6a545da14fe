/*
 * Holds a request string and an argument map, each with a getter and setter.
 */
package com.ibm.workplace.noteswc.bookmarks;

import java.util.HashMap;

public interface BookmarkUpdateRequest {

    String getRequest();
    void setRequest(String xmlRequest);
    HashMap getArgs();
    void setArgs(HashMap args);
    
}
