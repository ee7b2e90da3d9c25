package db;

import android.app.Application;

/**
 * Makes the AssetArchive of the application's assets.
 */
public final class AssetArchiveFactory {
    private AssetArchiveFactory() {
    }

    public static AssetArchive create(Application application) {
        return new AssetArchive(application.getAssets());
    }
}
