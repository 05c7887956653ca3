// Stand-in for Yandex AppMetrica, whose service can't be reached here: it takes the key and config as they are.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class YandexMetrica {
    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i("AppMetrica", "Activated with API key " + config.apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i("AppMetrica", "Activity auto-tracking enabled for " + application.getPackageName());
    }
}
