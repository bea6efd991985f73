package cn.com.syrabex.common.api;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.ParameterizedType;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * A Retrofit client for the service interface T that a subclass names. The system property
 * "hi.api.url", where set, replaces the base URL that the subclass gives.
 */
public class Api<T> {
    public static final String URL_SETTING = "hi.api.url";
    private final T apiService;

    @SuppressWarnings("unchecked")
    public Api(String baseUrl) {
        Class<T> service = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        Handler main = new Handler(Looper.getMainLooper());
        apiService = new Retrofit.Builder()
                .baseUrl(System.getProperty(URL_SETTING, baseUrl))
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(main::post)
                .build()
                .create(service);
    }

    public T getApiService() {
        return apiService;
    }
}
