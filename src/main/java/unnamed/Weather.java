package unnamed;

import weatherservice.WeatherService;

/**
 * The weather at one place and time, as the weather service reported it.
 */
public class Weather {

    private final double temperatureCelsius;
    private final String[] conditions;
    private final boolean daytime;
    private final long time;

    public Weather(WeatherService.Report report, long time) {
        this.temperatureCelsius = report.temperatureCelsius;
        // conditions() returns this array. WeatherProvider reads its first entry, so it must hold
        // at least one.
        this.conditions = report.conditions;
        this.daytime = report.daytime;
        // The time comes from the caller, the moment of the fetch, not from the report.
        this.time = time;
    }

    public double getTemperatureCelsius() {
        return temperatureCelsius;
    }

    public String[] conditions() {
        return conditions;
    }

    public boolean isDaytime() {
        return daytime;
    }

    /** When it was fetched, in milliseconds since the epoch. */
    public long getTime() {
        return time;
    }
}
