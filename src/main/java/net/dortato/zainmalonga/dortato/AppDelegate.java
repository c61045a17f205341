/*
 * Application subclass that owns process-wide objects and exposes them through a static instance.
 * In onCreate it records itself, then builds the local storage service, a Retrofit client with
 * Gson conversion, and the Room database. Other classes, such as ApiErrorUtils, reach these
 * through getInstance(). Before onCreate runs, the instance and every getter result are null.
 */
package net.dortato.zainmalonga.dortato;

import android.arch.persistence.room.Room;
import android.support.multidex.MultiDexApplication;

import net.dortato.zainmalonga.dortato.model.api.ApiService;
import net.dortato.zainmalonga.dortato.model.room.AppDatabase;
import net.dortato.zainmalonga.dortato.services.LocalStorageService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppDelegate extends MultiDexApplication {
    private static AppDelegate mInstance;
    private static LocalStorageService localStorageService ;
    private static Retrofit apiServiceBuilder ;
    private static AppDatabase appDatabase;

    public static synchronized AppDelegate getInstance() {
        return mInstance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything started below can already call getInstance().
        mInstance = this;

        localStorageService = new LocalStorageService(this);

        apiServiceBuilder = new Retrofit.Builder()
                .baseUrl(ApiConfig.API_BASE_URI)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // The static field outlives a single instance, so the database is built only while none
        // exists. onTerminate clears it.
        if(appDatabase == null){
            // When the schema version changes and no migration is given, Room drops and recreates
            // the tables, so local data is lost.
            appDatabase = Room.databaseBuilder(this, AppDatabase.class, "appdatabase")
                    .fallbackToDestructiveMigration()
                    .build();
        }
    }

    @Override
    public void onTerminate() {
        appDatabase = null;
        super.onTerminate();
    }

    public Retrofit getApiServiceBuilder() {
        return apiServiceBuilder;
    }
    public LocalStorageService getLocalStorageService() {
        return localStorageService;
    }
    /**
     * Retrofit.create builds a new proxy on each call. Callers can keep the result.
     */
    public ApiService getApiService() {
        return apiServiceBuilder.create(ApiService.class);
    }
    public AppDatabase getAppDatabase() {
        return appDatabase;
    }
}
