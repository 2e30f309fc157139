package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

import okio.Okio;
import okio.Source;

class b_2 extends RequestHandler {

    private static final int d = ("file:///android_asset/").length();

    private final Context a;

    private AssetManager c;
    private final Object b = new Object();

    b_2(Context context) {
        this.a = context;
    }

    static String j(Request request) {
        return request.uri.toString()
                .substring(d);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        Uri uri = data.uri;
        return ("file".equals(uri.getScheme()) && ( ! uri.getPathSegments()
                .isEmpty()) && "android_asset".equals(uri.getPathSegments()
                                                            .get(0)));
    }

    @Override
    public RequestHandler.Result load(Request data, int networkPolicy)
            throws IOException {
        // The AssetManager is fetched only on the first load, under lock b, so concurrent first
        // loads do one lookup.
        if (c == null) {
            synchronized (b) {
                if (c == null) {
                    c = a.getAssets();
                }
            }
        }
        Source source = Okio.source(c.open(j(data)));
        return new RequestHandler.Result(source, Picasso.LoadedFrom.DISK);
    }
}
