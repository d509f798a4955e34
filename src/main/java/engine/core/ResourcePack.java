package engine.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * A resource pack "/rN": the classpath folder rN/, one file per name. Files come back in the
 * order of the names asked for.
 */
public class ResourcePack {
    /**
     * Shared by all packs and keyed by full path, so the same name in two packs is two entries.
     */
    private static boolean cacheEnabled;
    private static final Hashtable cache = new Hashtable();

    private final String path;

    public ResourcePack(String path, boolean flag) {
        this.path = path;
    }

    /** Keeps the bytes of every file read, so later loads do not read them again. */
    public static void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
        if (!enabled) {
            // Turning the cache off also frees every cached file.
            cache.clear();
        }
    }

    public Resource load(String name) {
        String full = path + "/" + name;
        // Looked up even when disabled; the cache is empty then.
        byte[] bytes = (byte[]) cache.get(full);
        if (bytes == null) {
            bytes = read(full);
            if (cacheEnabled) {
                cache.put(full, bytes);
            }
        }
        return new Resource(name, bytes);
    }

    public Resource[] loadAll(String[] names) {
        Resource[] result = new Resource[names.length];
        for (int i = 0; i < names.length; i++) {
            result[i] = load(names[i]);
        }
        return result;
    }

    private static byte[] read(String full) {
        InputStream in = ResourcePack.class.getResourceAsStream(full);
        if (in == null) {
            // A missing file throws instead of giving a null Resource, so loadAll stops at the
            // first one.
            throw new IllegalArgumentException("missing resource " + full);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            // Read errors are reported the same way as a missing file.
            throw new IllegalArgumentException("cannot read " + full);
        }
    }
}
