package com.garlalio.youtube;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.garlalio.internal.MediaItem;
import com.garlalio.internal.OfflineMediaBinder;
import com.garlalio.internal.OfflineMediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The OFFLINE feature's entry in the car's media apps: lists the stored files as playable items
 * and lends the car host the session of OfflineMediaService, which it keeps bound.
 */
public final class OfflineMediaCarService extends MediaBrowserServiceCompat {
    static final String ROOT_ID = "offline_root";
    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Browser connections wait until the token is set.
            setSessionToken(((OfflineMediaBinder) binder).service.session.getSessionToken());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public final void onCreate() {
        super.onCreate();
        bindService(new Intent(this, OfflineMediaService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public final BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return new BrowserRoot(ROOT_ID, null);
    }

    @Override
    public final void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(ROOT_ID.equals(parentId) ? buildItems(this) : new ArrayList<>());
    }

    /** The media id of each item is its uri, the key OfflineMediaStore.findItem takes. */
    static ArrayList<MediaBrowserCompat.MediaItem> buildItems(Context context) {
        ArrayList<MediaBrowserCompat.MediaItem> out = new ArrayList<>();
        for (MediaItem item : OfflineMediaStore.loadItems(context)) {
            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                    .setMediaId(item.uri.toString())
                    .setTitle(item.title)
                    .setMediaUri(item.uri)
                    .build();
            out.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        return out;
    }
}
