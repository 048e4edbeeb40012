/*
 * Callback contract for results or errors from the library wrapper.
 */
package org.apache.cordova.media;

import com.norvinia.library.g.s;

public interface NorviniaLibraryListener<T> {
    void onData(T data);
    void onError(s error);
}
