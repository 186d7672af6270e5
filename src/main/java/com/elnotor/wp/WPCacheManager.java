package com.elnotor.wp;

import android.content.Context;

import com.pribetix.sevenworkout.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * A lazily created singleton that caches one Action per raw resource id.
 */
public class WPCacheManager {
    private static WPCacheManager manager;

    private Map<Integer, Action> actionMap;
    private Context context;

    public static WPCacheManager getManager() {
        if (manager == null) {
            manager = new WPCacheManager();
        }
        return manager;
    }

    private WPCacheManager() {

    }

    /**
     * Must run before getAction, which reads the map created here. A background thread preloads
     * every R.raw field whose name starts with "action". It skips ids already present and passes
     * over fields that cannot be read. The map is only touched while holding this manager.
     */
    public void initialize(Context context) {
        this.context = context;
        this.actionMap = new HashMap<Integer, Action>();

        final Context innerContext = context;
        Runnable loadWPCache = new Runnable() {
            @Override
            public void run() {
                Field[] fields = R.raw.class.getFields();
                for(Field field :fields) {
                    if (field.getName().startsWith("action")) {
                        int fieldValue = 0;
                        try {
                            fieldValue = field.getInt(null);
                            synchronized (WPCacheManager.this) {
                                if (!actionMap.containsKey(fieldValue)) {
                                    Action action = new Action(innerContext, fieldValue);
                                    actionMap.put(fieldValue, action);
                                }
                            }
                        } catch (IllegalAccessException e) {

                        }
                    }
                }
            }
        };
        new Thread(loadWPCache).start();
    }

    /**
     * Returns the cached Action, or builds and caches it on first request.
     */
    public synchronized Action getAction(int resourceID) {
        if (this.actionMap.containsKey(resourceID)) {
            return this.actionMap.get(resourceID);
        } else {
            Action action = new Action(this.context, resourceID);
            this.actionMap.put(resourceID, action);
            return action;
        }
    }
}
