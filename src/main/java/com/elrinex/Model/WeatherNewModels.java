/*
 * One forecast entry. WeatherHourlyAdaptor shows temperatureMax as the hourly temperature.
 */
package com.elrinex.Model;

public class WeatherNewModels {
    public String date;
    public String icon;
    public double temperatureMax;
    public double temperatureMin;
}
