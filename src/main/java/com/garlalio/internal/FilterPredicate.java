/*
 * A single Predicate class whose kind selects one of nine tests against the operand captured at
 * construction, so callers such as removeIf or filter can pass a ready-made matcher. Kinds 0 to 3
 * check a service feature mode, a granted permission, a matching service component and a matching
 * URI. Kind 4 filters media by type, and kinds 5 to 7 match callback entries by identity. Any
 * other kind matches a map entry by its key.
 */
package com.garlalio.internal;

import android.net.Uri;

import androidx.car.app.CarContext;

import com.garlalio.youtube.DirectDuoActivity;
import com.garlalio.youtube.OfflineMediaService;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class FilterPredicate implements Predicate {
    public final int kind;
    public final Object operand;

    public FilterPredicate(Object obj, int i) {
        this.kind = i;
        this.operand = obj;
    }

    @Override
    public final boolean test(Object obj) {
        boolean z = true;
        int i = this.kind;
        Object obj2 = this.operand;
        switch (i) {
            case 0:
                return LauncherState.isModeEnabled((CarContext) obj2, (ServiceFeature) obj);
            case 1:
                String str = (String) obj;
                DirectDuoActivity directDuoActivity = (DirectDuoActivity) obj2;
                // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the permission is held,
                // so the test is true only for granted permissions.
                if (directDuoActivity.checkSelfPermission(str) != 0) {
                    z = false;
                }
                return z;
            case 2:
                // Compares only the first element of the list, so an empty list throws
                // IndexOutOfBoundsException.
                return ((ServiceInfo2) ((List) obj).get(0)).component.equals(((ServiceInfo2) obj2).component);
            case 3:
                return ((MediaItem) obj).uri.equals((Uri) obj2);
            case 4:
                // with removeIf, filter type 1 keeps video items and filter type 2 keeps the others
                MediaItem mediaItem = (MediaItem) obj;
                OfflineMediaService offlineMediaService = (OfflineMediaService) obj2;
                if (offlineMediaService.filterType != 1 || mediaItem.isVideo()) {
                    if (offlineMediaService.filterType != 2 || !mediaItem.isVideo()) {
                        return false;
                    }
                }
                return z;
            case 5:
                // Uses reference equality, so only the exact listener instance matches, not an
                // equal copy.
                if (((CallbackEntry) obj).callback != ((PairingStateListener) obj2)) {
                    z = false;
                }
                return z;
            case 6:
                if (((CallbackEntry) obj).callback != ((ViewActionRunner) obj2)) {
                    return false;
                }
                return z;
            case 7:
                if (((CallbackEntry) obj).callback != ((ClickDispatcher) obj2)) {
                    z = false;
                }
                return z;
            default:
                BookmarksView customPlayerView = (BookmarksView) obj2;
                // Any unlisted kind lands here and expects Map.Entry items with String keys.
                if (!((String) ((Map.Entry) obj).getKey()).equals(customPlayerView.url)) {
                    z = false;
                }
                return z;
        }
    }
}
