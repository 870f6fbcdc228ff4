/*
 * Keeps three kinds of hook, URL resolvers, request header listeners and response header
 * interceptors, each in one global list and in a map from path to list. Every public method is
 * synchronized on the manager, so adds, removes and reads from different threads are applied one
 * at a time. Each list and map is created lazily on its first add, so until then the readers
 * return false or null. The getters return fresh copies, so a caller can iterate a snapshot while
 * other threads keep registering or removing. Null arguments are ignored, and a hook already
 * present (by equals) is not added twice.
 */
package com.jalnelix.android.lib.client.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * 1.管理拦截器
 * 2.管理全局拦截器和path拦截器
 */
public class InterceptorManager {

    /**
     * Global URL resolvers; null until the first addGlobalUrlRewriter, and an empty list (not
     * null) after removeAllGlobalUrlRewriters.
     */
    private List<UrlResolver>           globalUrlRewriters;
    /**
     * Per-path URL resolvers, keyed by the exact path string with no normalisation; a key can be
     * left holding an empty list after its last resolver is removed.
     */
    private Map<String, List<UrlResolver>> pathUrlRewriters;

    /**
     * Appends the resolver to the path's list, creating the map and the list on first use; e.g.
     * adding the same resolver twice for "/a" leaves one entry.
     */
    public synchronized void addUrlRewriter(String path, UrlResolver urlResolver) {
        if (path == null)
            return;
        if (urlResolver == null)
            return;

        if (pathUrlRewriters == null) {
            pathUrlRewriters = new HashMap<String, List<UrlResolver>>();
        }
        List<UrlResolver> interceptors = pathUrlRewriters.get(path);
        if (interceptors == null) {
            interceptors = new ArrayList<UrlResolver>();
        }

        if (!interceptors.contains(urlResolver)) {
            interceptors.add(urlResolver);
            // The put is what stores a newly created list in the map; for a list already in the
            // map it only re-stores the same object.
            pathUrlRewriters.put(path, interceptors);
        }
    }

    /**
     * Drops the whole entry for the path, so hasUrlRewriters then returns false and
     * getAllUrlRewriters returns null.
     */
    public synchronized void removeAllUrlRewriters(String path) {
        if (path == null)
            return;
        if (pathUrlRewriters == null)
            return;

        pathUrlRewriters.remove(path);
    }

    public synchronized void removeUrlRewriter(String path, UrlResolver urlResolver) {
        if (path == null)
            return;
        if (pathUrlRewriters == null)
            return;

        // A null resolver clears every resolver for the path, the same as removeAllUrlRewriters.
        if (urlResolver == null) {
            if (pathUrlRewriters.containsKey(path)) {
                pathUrlRewriters.remove(path);
            }
            return;
        }

        List<UrlResolver> interceptors = pathUrlRewriters.get(path);
        if (interceptors == null)
            return;

        // Removing the last resolver keeps the key with an empty list: hasUrlRewriters then
        // returns false, but getAllUrlRewriters returns an empty list rather than null.
        if (interceptors.contains(urlResolver)) {
            interceptors.remove(urlResolver);
            pathUrlRewriters.put(path, interceptors);
        }
    }

    /**
     * True only when the path maps to a non-empty list; a missing path and an emptied list both
     * give false.
     */
    public synchronized boolean hasUrlRewriters(String path) {
        if (path == null)
            return false;
        if (pathUrlRewriters == null || pathUrlRewriters.size() == 0)
            return false;
        if (!pathUrlRewriters.containsKey(path))
            return false;
        List<UrlResolver> interceptors = pathUrlRewriters.get(path);
        if (interceptors == null || interceptors.size() == 0)
            return false;
        return true;
    }

    /**
     * Returns null when nothing was ever registered for the path, otherwise a copy in registration
     * order that later adds and removes do not change.
     */
    public synchronized List<UrlResolver> getAllUrlRewriters(String path) {
        if (path == null)
            return null;
        if (pathUrlRewriters == null)
            return null;
        if (!pathUrlRewriters.containsKey(path))
            return null;
        List<UrlResolver> interceptors = pathUrlRewriters.get(path);
        if (interceptors == null)
            return null;

        return new ArrayList<UrlResolver>(interceptors);
    }


    /**
     * Per-path request header listeners, following the same lazy creation, duplicate and
     * empty-list rules as the URL resolver map.
     */
    private Map<String, List<HeadersListener>> pathRequestHeaderInterceptors;

    /**
     * Same steps as addUrlRewriter: nulls are ignored, the list is created on demand and an equal
     * listener already present is skipped.
     */
    public synchronized void addRequestHeaderInterceptor(String path, HeadersListener headersListener) {
        if (path == null)
            return;
        if (headersListener == null)
            return;

        if (pathRequestHeaderInterceptors == null) {
            pathRequestHeaderInterceptors = new HashMap<String, List<HeadersListener>>();
        }

        List<HeadersListener> interceptors = pathRequestHeaderInterceptors.get(path);
        if (interceptors == null) {
            interceptors = new ArrayList<HeadersListener>();
        }

        if (!interceptors.contains(headersListener)) {
            interceptors.add(headersListener);
            pathRequestHeaderInterceptors.put(path, interceptors);
        }
    }

    public synchronized void removeAllRequestHeaderInterceptors(String path) {
        if (path == null)
            return;
        if (pathRequestHeaderInterceptors == null)
            return;

        pathRequestHeaderInterceptors.remove(path);
    }

    /**
     * A null listener removes the path's whole entry; otherwise the list stays under its key even
     * once it becomes empty.
     */
    public synchronized void removeRequestHeaderInterceptor(String path, HeadersListener headersListener) {
        if (path == null)
            return;
        if (pathRequestHeaderInterceptors == null)
            return;

        if (headersListener == null) {
            if (pathRequestHeaderInterceptors.containsKey(path)) {
                pathRequestHeaderInterceptors.remove(path);
            }
            return;
        }

        List<HeadersListener> interceptors = pathRequestHeaderInterceptors.get(path);
        if (interceptors == null)
            return;

        if (interceptors.contains(headersListener)) {
            interceptors.remove(headersListener);
            pathRequestHeaderInterceptors.put(path, interceptors);
        }
    }

    /**
     * False for a missing path or for one whose list has been emptied by removals.
     */
    public synchronized boolean hasRequestHeaderInterceptors(String path) {
        if (path == null)
            return false;
        if (pathRequestHeaderInterceptors == null || pathRequestHeaderInterceptors.size() == 0)
            return false;
        if (!pathRequestHeaderInterceptors.containsKey(path))
            return false;
        List<HeadersListener> interceptors = pathRequestHeaderInterceptors.get(path);
        if (interceptors == null || interceptors.size() == 0)
            return false;
        return true;
    }

    /**
     * Null when the path has no entry; otherwise a snapshot copy of its listeners in the order
     * they were added.
     */
    public synchronized List<HeadersListener> getAllRequestHeaderInterceptors(String path) {
        if (path == null)
            return null;
        if (pathRequestHeaderInterceptors == null)
            return null;
        if (!pathRequestHeaderInterceptors.containsKey(path))
            return null;
        List<HeadersListener> interceptors = pathRequestHeaderInterceptors.get(path);
        if (interceptors == null)
            return null;

        return new ArrayList<HeadersListener>(interceptors);
    }


    /**
     * Per-path response header interceptors, with the same lazy creation, duplicate and empty-list
     * rules as the other two maps.
     */
    private Map<String, List<ResponseHeaderInterceptor>> pathResponseHeaderInterceptors;

    /**
     * Ignores null path or interceptor, creates the map and list on demand, and appends the
     * interceptor only when no equal one is there.
     */
    public synchronized void addResponseHeaderInterceptor(String path, ResponseHeaderInterceptor interceptor) {
        if (path == null)
            return;
        if (interceptor == null)
            return;

        if (pathResponseHeaderInterceptors == null) {
            pathResponseHeaderInterceptors = new HashMap<String, List<ResponseHeaderInterceptor>>();
        }

        List<ResponseHeaderInterceptor> interceptors = pathResponseHeaderInterceptors.get(path);
        if (interceptors == null) {
            interceptors = new ArrayList<ResponseHeaderInterceptor>();
        }

        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
            pathResponseHeaderInterceptors.put(path, interceptors);
        }
    }

    public synchronized void removeAllResponseHeaderInterceptors(String path) {
        if (path == null)
            return;
        if (pathResponseHeaderInterceptors == null)
            return;

        pathResponseHeaderInterceptors.remove(path);
    }

    /**
     * Passing null for the interceptor clears the path, like removeAllResponseHeaderInterceptors.
     */
    public synchronized void removeResponseHeaderInterceptor(String path, ResponseHeaderInterceptor interceptor) {
        if (path == null)
            return;
        if (pathResponseHeaderInterceptors == null)
            return;

        if (interceptor == null) {
            if (pathResponseHeaderInterceptors.containsKey(path)) {
                pathResponseHeaderInterceptors.remove(path);
            }
            return;
        }

        List<ResponseHeaderInterceptor> interceptors = pathResponseHeaderInterceptors.get(path);
        if (interceptors == null)
            return;

        if (interceptors.contains(interceptor)) {
            interceptors.remove(interceptor);
            pathResponseHeaderInterceptors.put(path, interceptors);
        }
    }

    /**
     * True only when the path's list holds at least one interceptor.
     */
    public synchronized boolean hasResponseHeaderInterceptors(String path) {
        if (path == null)
            return false;
        if (pathResponseHeaderInterceptors == null || pathResponseHeaderInterceptors.size() == 0)
            return false;
        if (!pathResponseHeaderInterceptors.containsKey(path))
            return false;
        List<ResponseHeaderInterceptor> interceptors = pathResponseHeaderInterceptors.get(path);
        if (interceptors == null || interceptors.size() == 0)
            return false;
        return true;
    }

    /**
     * Returns null for an unknown path and a copy otherwise, so callers can iterate it while
     * registrations change.
     */
    public synchronized List<ResponseHeaderInterceptor> getAllResponseHeaderInterceptors(String path) {
        if (path == null)
            return null;
        if (pathResponseHeaderInterceptors == null)
            return null;
        if (!pathResponseHeaderInterceptors.containsKey(path))
            return null;
        List<ResponseHeaderInterceptor> interceptors = pathResponseHeaderInterceptors.get(path);
        if (interceptors == null)
            return null;

        return new ArrayList<ResponseHeaderInterceptor>(interceptors);
    }

    /**
     * Global request header listeners and response header interceptors; each stays null until its
     * first add and becomes an empty list, not null, once cleared.
     */
    private List<HeadersListener>      globalRequestHeaderInterceptors;
    private List<ResponseHeaderInterceptor> globalResponseHeaderInterceptors;

    /**
     * Adds to the global list once; a resolver equal to one already there is skipped.
     */
    public synchronized void addGlobalUrlRewriter(UrlResolver urlResolver) {
        if (urlResolver == null)
            return;

        if (globalUrlRewriters == null) {
            globalUrlRewriters = new ArrayList<UrlResolver>();
        }

        if (!globalUrlRewriters.contains(urlResolver)) {
            globalUrlRewriters.add(urlResolver);
        }
    }

    /**
     * A resolver that is not registered, null included, leaves the list unchanged.
     */
    public synchronized void removeGlobalUrlRewriter(UrlResolver urlResolver) {
        if (globalUrlRewriters == null)
            return;

        if (globalUrlRewriters.contains(urlResolver)) {
            globalUrlRewriters.remove(urlResolver);
        }
    }

    /**
     * Clears in place, so the getter afterwards returns an empty list instead of null.
     */
    public synchronized void removeAllGlobalUrlRewriters() {
        if (globalUrlRewriters == null)
            return;

        globalUrlRewriters.clear();
    }

    public synchronized boolean hasGlobalUrlRewriters() {
        if (globalUrlRewriters == null || globalUrlRewriters.size() == 0)
            return false;
        return true;
    }

    /**
     * Null if no global resolver was ever added; otherwise a copy that the caller may change
     * without affecting the manager.
     */
    public synchronized List<UrlResolver> getAllGlobalUrlRewriters() {
        if (globalUrlRewriters == null)
            return null;
        return new ArrayList<UrlResolver>(globalUrlRewriters);
    }


    /**
     * Adds the listener to the global list unless an equal one is already registered; nulls are
     * ignored.
     */
    public synchronized void addGlobalRequestHeaderInterceptor(HeadersListener headersListener) {
        if (headersListener == null)
            return;

        if (globalRequestHeaderInterceptors == null) {
            globalRequestHeaderInterceptors = new ArrayList<HeadersListener>();
        }

        if (!globalRequestHeaderInterceptors.contains(headersListener)) {
            globalRequestHeaderInterceptors.add(headersListener);
        }
    }

    /**
     * A no-op when the list was never created or does not contain the listener.
     */
    public synchronized void removeGlobalRequestHeaderInterceptor(HeadersListener headersListener) {
        if (globalRequestHeaderInterceptors == null)
            return;

        if (globalRequestHeaderInterceptors.contains(headersListener)) {
            globalRequestHeaderInterceptors.remove(headersListener);
        }
    }

    /**
     * Keeps the list object, so hasGlobalRequestHeaderInterceptors turns false while the getter
     * returns an empty copy.
     */
    public synchronized void removeAllGlobalRequestHeaderInterceptors() {
        if (globalRequestHeaderInterceptors == null)
            return;

        globalRequestHeaderInterceptors.clear();
    }

    public synchronized boolean hasGlobalRequestHeaderInterceptors() {
        if (globalRequestHeaderInterceptors == null || globalRequestHeaderInterceptors.size() == 0)
            return false;

        return true;
    }

    /**
     * Null before any global listener was added, else a snapshot copy.
     */
    public synchronized List<HeadersListener> getAllGlobalRequestHeaderInterceptors() {
        if (globalRequestHeaderInterceptors == null)
            return null;

        return new ArrayList<HeadersListener>(globalRequestHeaderInterceptors);
    }


    /**
     * Same as the other global adds: nulls skipped, list created on first use, duplicates by
     * equals ignored.
     */
    public synchronized void addGlobalResponseHeaderInterceptor(ResponseHeaderInterceptor interceptor) {
        if (interceptor == null)
            return;

        if (globalResponseHeaderInterceptors == null) {
            globalResponseHeaderInterceptors = new ArrayList<ResponseHeaderInterceptor>();
        }

        if (!globalResponseHeaderInterceptors.contains(interceptor)) {
            globalResponseHeaderInterceptors.add(interceptor);
        }
    }

    /**
     * Removes the interceptor only when present; an unknown or never-added one changes nothing.
     */
    public synchronized void removeGlobalResponseHeaderInterceptor(ResponseHeaderInterceptor interceptor) {
        if (globalResponseHeaderInterceptors == null)
            return;

        if (globalResponseHeaderInterceptors.contains(interceptor)) {
            globalResponseHeaderInterceptors.remove(interceptor);
        }
    }

    /**
     * Clears without dropping the list, so later reads see an empty list rather than null.
     */
    public synchronized void removeAllGlobalResponseHeaderInterceptors() {
        if (globalResponseHeaderInterceptors == null)
            return;

        globalResponseHeaderInterceptors.clear();
    }

    public synchronized boolean hasGlobalResponseHeaderInterceptors() {
        if (globalResponseHeaderInterceptors == null || globalResponseHeaderInterceptors.size() == 0)
            return false;

        return true;
    }

    /**
     * Null before the first add, otherwise a snapshot copy of the global interceptors.
     */
    public synchronized List<ResponseHeaderInterceptor> getAllGlobalResponseHeaderInterceptors() {
        if (globalResponseHeaderInterceptors == null)
            return null;
        return new ArrayList<ResponseHeaderInterceptor>(globalResponseHeaderInterceptors);
    }
}
