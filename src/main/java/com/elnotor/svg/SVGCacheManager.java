/*
 * Keeps one Paths list per raw resource id in a process-wide singleton. initialize must run before
 * getPaths, since it creates the map; it also starts a thread that parses raw resources in
 * advance. getPaths returns the cached list, or parses on the calling thread and stores the
 * result, so each id is parsed once and callers share the same Paths object. Both routes lock the
 * manager, so a getPaths call waits while the preload thread parses a resource.
 */
package com.elnotor.svg;

import android.content.Context;

import com.pribetix.sevenworkout.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SVGCacheManager {

    private static SVGCacheManager manager;

    private Context context;
    private Map<Integer, Paths> pathsMap;

    private SVGCacheManager() {

    }

    public static SVGCacheManager getManager() {
        if (manager == null) {
            manager = new SVGCacheManager();
        }
        return manager;
    }

    public void initialize(final Context context) {
        this.context = context;
        // Calling initialize again replaces the map, dropping earlier entries, and starts another
        // preload thread.
        pathsMap = new HashMap<Integer, Paths>();

        // preload every raw resource whose name does not start with "action"
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Runs on a separate thread so initialize returns at once; ids already in the map
                // are not parsed again. The map is only touched while holding this manager.
                Field[] fields = R.raw.class.getFields();
                for (Field field : fields) {
                    if (!field.getName().startsWith("action")) {
                        try {
                            int resId = field.getInt(null);
                            synchronized (SVGCacheManager.this) {
                                if (!pathsMap.containsKey(resId)) {
                                    Paths paths = new Paths(context, resId);
                                    pathsMap.put(resId, paths);
                                }
                            }
                        } catch (IllegalAccessException e) {
                        }
                    }
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    public synchronized Paths getPaths(int resId) {
        Paths paths;
        if (pathsMap.containsKey(resId)) {
            paths = pathsMap.get(resId);
        } else {
            paths = new Paths(context, resId);
            pathsMap.put(resId, paths);
        }

        return paths;
    }

}
