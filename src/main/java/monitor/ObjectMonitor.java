package monitor;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import logging.Logger;

/**
 * Debug aid of the reader: keeps weak references to the objects it is given (pages, textures,
 * bitmaps, packages ...) and logs how many of each class are still alive, to spot leaks. It never
 * keeps an object alive.
 */
public class ObjectMonitor {
    private final List<WeakReference<Object>> mObjects = new ArrayList<>();

    ObjectMonitor() {
    }

    /** Starts watching the object. */
    public synchronized void add(@NonNull Object object) {
        mObjects.add(new WeakReference<>(object));
        Logger.debug("ObjectMonitor: %s alive: %d", object.getClass().getSimpleName(), countAlive(object.getClass()));
    }

    /** Same as add. */
    public void register(@NonNull Object object) {
        add(object);
    }

    /** Same as add. */
    public void track(@NonNull Object object) {
        add(object);
    }

    /** Live watched objects of exactly this class; collected ones are dropped on the way. */
    private int countAlive(Class<?> cls) {
        int n = 0;
        for (Iterator<WeakReference<Object>> it = mObjects.iterator(); it.hasNext(); ) {
            Object o = it.next().get();
            if (o == null) {
                it.remove();
            } else if (o.getClass() == cls) {
                n++;
            }
        }
        return n;
    }
}
