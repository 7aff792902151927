package com.elrinex.Adaptors;

import com.elrinex.R;

/**
 * Maps the server's weather icon names, such as "partly-cloudy-day", to drawables. Shared by
 * MainPageAdaptor, WeatherDailyAdaptor and WeatherHourlyAdaptor.
 */
public final class WeatherIcons {

    private WeatherIcons() {
    }

    /** Returns the drawable for the icon name; null or an unknown name gives weather_unknown. */
    public static int drawableFor(String icon) {
        if (icon == null) {
            return R.drawable.weather_unknown;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.weather_clear_day;
            case "clear-night":
                return R.drawable.weather_clear_night;
            case "rain":
                return R.drawable.weather_rain;
            case "snow":
                return R.drawable.weather_snow;
            case "sleet":
                return R.drawable.weather_sleet;
            case "wind":
                return R.drawable.weather_wind;
            case "fog":
                return R.drawable.weather_fog;
            case "cloudy":
                return R.drawable.weather_cloudy;
            case "partly-cloudy-day":
                return R.drawable.weather_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.weather_partly_cloudy_night;
            default:
                return R.drawable.weather_unknown;
        }
    }
}
