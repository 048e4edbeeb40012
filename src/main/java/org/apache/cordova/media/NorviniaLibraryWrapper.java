/*
 * Runs library requests from Java code without coroutines: each public method passes the library
 * object an anonymous Continuation, and that Continuation's resumeWith sends the result through
 * wrapIntoListener to the caller's listener. Results arrive through the listener only, never as
 * return values.
 */
package org.apache.cordova.media;

import com.norvinia.library.a;
import com.norvinia.library.g.c0;
import com.norvinia.library.g.d0;
import com.norvinia.library.g.f_2;
import com.norvinia.library.g.g0;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.w0;

/**
 * Hands each library request a callback object and passes its result to an
 * NorviniaLibraryListener.
 */
public class NorviniaLibraryWrapper {
    /**
     * Created once per wrapper and returned by every Continuation's getContext, so all requests
     * share it.
     */
    private final CoroutineContext coroutineContext;
    private final a library;

    /**
     * Package-private, so only classes in org.apache.cordova.media can create a wrapper.
     */
    NorviniaLibraryWrapper(a library) {
        this.coroutineContext = w0.b();
        this.library = library;
    }

    // Dispatches a library result to the listener: data on success, error on failure.
    private <T> void wrapIntoListener(Object result, NorviniaLibraryListener<T> listener) {
        // A result of any other class reaches neither listener method.
        if (result instanceof g0.a) {
            g0.a complete = (g0.a) result;
            // The cast is unchecked, so T must match the type the request produces, or a
            // ClassCastException appears later in the listener's code.
            listener.onData((T)complete.a());
        } else if (result instanceof g0.b) {
            g0.b failure = (g0.b) result;
            listener.onError(failure.a());
        }
    }

    public void getAdUrl(f_2 dataSource, NorviniaLibraryListener<String> listener) {
        // The listener runs on whatever thread the library calls resumeWith from, which need not
        // be the caller's.
        library.b(dataSource, new Continuation<g0<? extends String>>() {
            @Override
            public CoroutineContext getContext() {
                return coroutineContext;
            }

            @Override
            public void resumeWith(Object result) {
                wrapIntoListener(result, listener);
            }
        });
    }

    /**
     * Same pattern as getAdUrl; only the library call and the listener's value type differ.
     */
    public void getPlaylist(d0 dataSource, NorviniaLibraryListener<c0> listener) {
        library.c(dataSource, new Continuation<g0<? extends c0>>() {
            @Override
            public CoroutineContext getContext() {
                return coroutineContext;
            }

            @Override
            public void resumeWith(Object result) {
                wrapIntoListener(result, listener);
            }
        });
    }

    public void getPlaylists(NorviniaLibraryListener<List<d0>> listener) {
        library.d(new Continuation<g0<? extends List<d0>>>() {
            @Override
            public CoroutineContext getContext() {
                return coroutineContext;
            }

            @Override
            public void resumeWith(Object result) {
                wrapIntoListener(result, listener);
            }
        });
    }
}
