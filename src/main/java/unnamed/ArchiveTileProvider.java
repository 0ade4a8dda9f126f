package unnamed;

import android.content.Context;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;

import java.io.File;

/**
 * Map tiles read from offline archive files (e.g. .mbtiles) on the device, on osmdroid's
 * OfflineTileProvider.
 */
public class ArchiveTileProvider extends OfflineTileProvider {
    /**
     * Declared to throw because OfflineTileProvider's constructor does; context is not kept.
     */
    public ArchiveTileProvider(IRegisterReceiver receiver, File[] archives, Context context) throws Exception {
        super(receiver, archives);
    }
}
